/*
 * Broadcast receiver for manual crash testing: it logs every action it receives, throws for the
 * test action, and otherwise logs the QIMEI read from the StatisticProviderImpl singleton.
 */
package qrom.component.statistic.romSys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.log.StatLog;

public class CrashTester extends BroadcastReceiver {

	static String logTag = "====CrashTester";

	private static boolean crashTestEnabled = false;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		StatLog.logError(logTag, "---- onReceive -> frame----" + " action = " + action);

		if ("com.test.qrom.CrashTester".equals(action)) {
			StatLog.logError(logTag, "---- onReceive -> TEST_CRASH_ACTION----");
			// Nothing catches this inside onReceive, so the exception escapes the receiver
			// callback and a real crash can be triggered on demand by broadcasting this action.
			throw new IllegalArgumentException("=== test crash ===");
		}
		String qimei = StatisticProviderImpl.getInstance().getQImei();
		StatLog.logWarn(logTag, "onReceive ->QStatisticImplment getQIMEI = " + qimei);

	}

}
