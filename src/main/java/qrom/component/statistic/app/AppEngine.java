/*
 * Engine for the in-app mode. createDataManager builds the data manager before the timed report
 * handler, so a timer that fires can already reach reportData. The connectivity and screen-on
 * broadcast hooks forward to the data manager's retry and tick methods.
 */
package qrom.component.statistic.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import qrom.component.statistic.basic.QStatisticBaseEngine;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.report.TimerManager;

/**
 * 应用端的统计引擎，负责统计的数据的处理和上报
 *
 */
public final class AppEngine extends QStatisticBaseEngine {
	
	public AppEngine(){
		logTag = "QStateAppEngine";
	}
	
	/**
	 * 初始化数据管理类和定时上报类
	 */
	@Override
    protected final void createDataManager(Context context) {
    	StatLog.logDebug(logTag, "app initByMainDataProcess threadid = "+Thread.currentThread().getId());
        dataManager = new AppDataManager(this);
        dataManager.startUp(context);
        reporter = new AppReportHandler(this);
        reporter.start(context);
    }
	
	/**
	 * 注册广播Intent
	 */
	@Override
    protected final void registerActions(IntentFilter filter) {
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
    }

	/**
	 * 监听网络变化
	 */
    @Override
    protected final void onConnectivityChanged() {
        // A connectivity change first retries a blocked report through onReady, then flushes and
        // queues the delayed tick; screen-on only does the tick.
        super.onConnectivityChanged();
        getDataManager().onReady();
        getDataManager().onTick();
    }

    /**
     * 屏幕唤醒监听
     */
    @Override
    protected final void onScreenOn() {
        super.onScreenOn();
        getDataManager().onTick();
    }

    /**
     * 获取用于定时上报的ReportHandler
     */
    private AppReportHandler getReportHandler() {
        // createDataManager stores an AppReportHandler in reporter, and this cast and getReporter
        // depend on that.
        return (AppReportHandler) reporter;
    }

    @Override
    public final TimerManager getReporter() {
    	return getReportHandler();
    }
}
