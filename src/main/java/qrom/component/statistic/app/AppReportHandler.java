/*
 * Timer for in-app reporting. On start it schedules message 3 based on the last send time stored
 * in preferences, and when message 3 arrives it asks the engine to report. onReset, called after a
 * report finishes, replaces any pending message 3 with one 60 s away.
 */
package qrom.component.statistic.app;

import android.content.Context;
import android.os.Message;

import qrom.component.statistic.basic.QStatisticBaseEngine;
import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.report.TimerManager;

/**
 * 应用端的定时上报机制
 *
 */
public final class AppReportHandler extends TimerManager {

	public AppReportHandler(QStatisticBaseEngine engine) {
		super(engine);
	}

	@Override
	protected final void onStart(Context context) {
		super.onStart(context);
		scheduleReport();
	}

	private void scheduleReport() {
		final long lastTime = StatisticSharePreference
				.getLastSendReportDataTime(StatisticProviderImpl.getInstance()
						.getContext());
		long curTime = System.currentTimeMillis();
		// If less than 60 s have passed since the last send, only the remainder is waited: a send
		// 45,000 ms ago gives a 15,000 ms delay. Otherwise, or if the stored time lies in the
		// future, the report runs after 20 s.
		if (curTime >= lastTime) {
			long subTime = curTime - lastTime;
			StatLog.logDebug(tag, "subTime:" + subTime + ", QStatisticConstants.PERIOD_REPORT_DATA:60000");
			if (subTime < 60000L) {
				scheduleReportDelayed(60000L	- subTime);
			} else {
				scheduleReportDelayed(3000L + 17 * 1000L);
			}
		} else {
			scheduleReportDelayed(3000L + 17 * 1000L);
		}
	}

	private void scheduleReportDelayed(long duringTime) {
		handler.sendEmptyMessageDelayed(3, duringTime);
	}

	private void cancelReport() {
		handler.removeMessages(3);
	}

	@Override
	public final void onReset() {
		cancelReport();
		scheduleReportDelayed(60000L);
	}

	@Override
	public final boolean handleMessage(Message msg) {
		boolean res = super.handleMessage(msg);
		if (res) {
			return true;
		}
		switch (msg.what) {
		case 3:
			if (null != getAppEngine()) {
				getAppEngine().reportData();
			}
			StatLog.logDebug(tag, "时间到，上报数据");
			return true;
		}
		return false;
	}

	private AppEngine getAppEngine() {
		return (AppEngine) engine;
	}

}
