/*
 * Timer for the ROM-sync mode. Starting posts message 2 to the handler 30 minutes ahead. Each time
 * message 2 arrives, it requests a sync through the engine and posts the next message, so syncs
 * repeat every 30 minutes while the handler exists.
 */
package qrom.component.statistic.app2rom;

import android.content.Context;
import android.os.Message;

import qrom.component.statistic.basic.QStatisticBaseEngine;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.report.TimerManager;

/**
 * 定时同步数据到Rom的机制
 *
 */
public final class App2RomSyncHandler extends TimerManager {

	public App2RomSyncHandler(QStatisticBaseEngine engine) {
		super(engine);
	}
	
	@Override
	protected final void onStart(Context context) {
		super.onStart(context);
		scheduleReport();
	}

	/**
	 * 设置30分钟倒计时
	 */
	private void scheduleReport() {
		scheduleReportDelayed(1800000L);
	}
	
	/**
	 * 设置定时器，触发需要倒计时的事件（固定30分钟）
	 * @param duringTime 倒计时时间
	 */
	private void scheduleReportDelayed(final long duringTime) {
		handler.sendEmptyMessageDelayed(2, 1800000L);
	}
	
	/**
	 * 取消倒计时
	 */
	private void cancelReport() {
		handler.removeMessages(2);
	}
	
	/**
	 * 监听handler是否出现倒计时事件
	 */
	@Override
	public final boolean handleMessage(Message msg) {
		// The base handler is asked first, and only messages it does not consume reach the switch
		// here.
		final boolean res = super.handleMessage(msg);
		StatLog.logDebug(tag, "handleMessage -> super res = "+res);
		if (res) {
			return true;
		}
		switch(msg.what) {
		//倒计时到时同步数据到Rom，并重新计时
		case 2:
			StatLog.logDebug(tag, "时间到，同步数据到Rom");
			// A null engine skips this sync, but the timer is still rescheduled below.
			if (null != getEngine()) {
				getEngine().syncToRom();
			} else {
				StatLog.logWarn(tag, "时间到，同步数据到Rom, app2rom engine is null");
			}
			// Cancel before rescheduling so at most one timer message is pending; after stop()
			// there is no handler and nothing is rescheduled.
			synchronized (this) {
				if (handler != null) {
					cancelReport();
					scheduleReport();
				}
			}
			return false;
		default:
			return false;
		}
	}
	
	/**
	 * 获取App2RomEngine
	 */
	private App2RomEngine getEngine() {
		return (App2RomEngine)engine;
	}

}
