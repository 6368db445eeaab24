/*
 * Keeps a repeating 30-minute flush timer and a one-shot 10-second report check on the shared
 * StatisticTimer looper. start creates the handler once and queues the first flush; each flush
 * message calls engine.forceFlush and queues the next one. scheduleCheck queues a message that
 * calls engine.reportNow. stop removes all messages and clears the handler, which also ends
 * rescheduling, and a later start creates a fresh handler.
 */
package qrom.component.statistic.basic.report;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import qrom.component.statistic.basic.QStatisticBaseEngine;
import qrom.component.statistic.basic.StatisticTimer;
import qrom.component.statistic.basic.log.StatLog;

public class TimerManager implements Handler.Callback {

	protected String tag = "QStatisticBseTimerManager";
	/**定时器*/
	protected Handler handler;
	
	/**统计引擎*/
	protected QStatisticBaseEngine engine = null;
	
	public TimerManager(QStatisticBaseEngine engine) {
		this.engine = engine;
	}
	
	/**启动定时器*/
	public final synchronized void start(Context context) {
		// A second start while running does nothing, so only one flush chain exists.
		if(handler == null) {
			handler = new Handler(StatisticTimer.getInstance().getLooper(), this);
			scheduleReport();
			onStart(context);
		}
	}
	
	/**启动*/
	protected void onStart(Context context) {
		
	}

	private void scheduleReport() {
		// 1000 * 60 * 30 = 1,800,000 ms between flushes.
		long delay = 1000 * 60 * 30;
		scheduleReportDelayed(delay);
	}
	
	private void scheduleReportDelayed(long delay) {
		handler.sendEmptyMessageDelayed(1, delay);
	}

	private void cancelReport() {
		handler.removeMessages(1);
	}
	
	public void onReset() {
		StatLog.logInfoAlt(tag,
				"resetReportTimer ->  start ");
	}
	
	/**调度检查*/
	public final synchronized void scheduleCheck() {
		if(handler == null) {
			return;
		}
		
		long delay = 1000 * 10;
		// Repeated calls within 10 s queue several messages; the first one handled removes the
		// rest through cancelCheck, so reportNow runs once.
		handler.sendEmptyMessageDelayed(4, delay);
	}

	private synchronized void cancelCheck() {
		if(handler == null) {
			return;
		}
		
		handler.removeMessages(4);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean isHandle = false;
		
		switch (msg.what) {
			case 1:
				StatLog.logDebug(tag, "时间到，保存cache到Db");
				if(engine != null) {
					engine.forceFlush();
				} else {
					StatLog.logWarn(tag, "时间到，保存cache到Db mBaseEngine is null ");
				}
				// Clears any duplicate before rescheduling, so exactly one flush stays pending;
				// after stop() there is no handler and nothing is rescheduled.
				synchronized (this) {
					if(handler != null) {
						cancelReport();
						scheduleReport();
					}
				}
				isHandle = true;
				break;
				
			case 4 :
				cancelCheck();
				if(engine != null) {
					isHandle = engine.reportNow();
				}
				break;
			
			default:
				// Other ids are only logged, and only when arg1 is -1; an id offset by 10000 is
				// shown without it, e.g. 10005 logs 5 and -10003 logs -3. Such messages return
				// false.
				int type = msg.arg1;
				
				if(engine != null && type == -1) {
					int msgId = msg.what;
					if(msgId >= 10000) {
						msgId = msgId - 10000;
					} else if(msgId <= -10000) {
						msgId = msgId + 10000;
					}
					StatLog.logInfoAlt(tag, "handlemsg -> self msg = " + msgId);
				}
		}

		return isHandle;
	}
	
	/**停止*/
	public final synchronized void stop() {
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

}
