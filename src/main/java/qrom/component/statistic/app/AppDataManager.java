/*
 * Connects the in-app reporting mode to the base data manager. On startup it creates the statistic
 * processor and the crash processor over the shared cache database. Each event hook first flushes
 * cached items to the database at the front of the queue, then posts a numbered message to the
 * work handler, so the base class does the work on that handler.
 */
package qrom.component.statistic.app;

import android.content.Context;
import android.os.Message;

import qrom.component.statistic.basic.QStatisticBaseEngine;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.report.BaseDataManager;

/**
 * 应用端的数据管理机制
 *
 */
public final class AppDataManager extends BaseDataManager {
    
	public AppDataManager(QStatisticBaseEngine engine) {
		super(engine);
		tag = "QStatisticAppDataManager";
	}
	
	/** 初始化统计数据和crash数据的处理类**/
	@Override
    protected final void onStartUp(Context context) {
		// Both processors get the context at once because their database and preference calls read
		// it through getContext.
		cacheProcess = new AppReportTimer(cacheDatabase);
		cacheProcess.setContext(context);
		crashReporter = new AppCrashProcesser(cacheDatabase);
		crashReporter.setContext(context);
		sendAppInfoDelayed(BuildConfig.getAppPackageName(), BuildConfig.getQua(context));
    }

	/**
	 * 将数据库中的数据进行上报
	 */
    @Override
    protected final void onReport() {
        cacheToDbAtFront();
        Message m = workHandler.obtainMessage(4);
        workHandler.sendMessage(m);
    }
    
    /**
     * 监听网络
     */
    @Override
    public final void onConnectionChanged(final boolean available) {
        cacheToDbAtFront();
        Message m = workHandler.obtainMessage(8);
        workHandler.sendMessage(m);
    }
    
    /**
     * 网络变化或屏幕唤醒时延迟处理
     */
    @Override
    public final void onTick() {
        cacheToDbAtFront();
        Message m = workHandler.obtainMessage(9);
        // Message 9 runs 3 s later, while messages 4 and 8 are sent at once.
        workHandler.sendMessageDelayed(m, 3 * 1000);
    }

    /**
     * 监听网络，有网时重新上报
     */
    @Override
    public final void onReady() {
        // 联网成功->判断是否上报
        final boolean isBlocked = cacheProcess.isReportBlocked();
        // Retries only when the last report was blocked by the screen or the network; the report
        // runs 1 s later.
        if (isBlocked) {
            StatLog.logInfoAlt(tag, "onConnectivityChanged ->checkReportOnNetChanged, retry report  ");
            reportDelayed(1 * 1000);
        }
    }
}
