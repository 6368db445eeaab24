/*
 * Statistic processor for the in-app mode. Whenever a report ends with no data or returns to idle,
 * it stores the current time as both the last send time and the last success time, then restarts
 * the engine's report timer.
 */
package qrom.component.statistic.app;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.database.StatisticDataDbProcesser;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.report.StatisticDataProcessor;
import qrom.component.statistic.basic.report.TimerManager;

/**
 * 应用端的统计数据处理类，上报结束后重置上报定时器
 *
 */
public final class AppReportTimer extends StatisticDataProcessor{
    
	public AppReportTimer(StatisticDataDbProcesser cacheDatabase) {
        super(cacheDatabase);
    }

    @Override
    public final int onNoDataReport() {
        resetReportState();
        return super.onNoDataReport();
    }

    @Override
    public final void setReportStateIdle() {
        super.setReportStateIdle();
        resetReportState();
    }
    
	private void resetReportState() {
		// 更新上报时间
		StatisticSharePreference.setLastSendReportDataTime(getContext(),
				System.currentTimeMillis());
		StatisticSharePreference.setLastReportSuccessTime(getContext(),
				System.currentTimeMillis());
		StatLog.logDebug(tag, "resetTimer");

		// 重set定时器
		TimerManager timerManager = StatisticProviderImpl.getInstance()
				.getEngine().getReporter();
		// With the in-app engine, onReset cancels the pending timer message and schedules a new
		// one 60 s later, so the next report counts from this moment.
		timerManager.onReset();
	}
}
