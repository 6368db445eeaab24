/*
 * Crash-data handler for the in-app reporting mode; it keeps the base crash reporting as is and
 * only sets its own log tag.
 */
package qrom.component.statistic.app;

import qrom.component.statistic.basic.database.StatisticDataDbProcesser;
import qrom.component.statistic.basic.report.CrashReportManager;

/**
 * 应用端的crash数据处理类
 *
 */
public final class AppCrashProcesser extends CrashReportManager{

	public AppCrashProcesser(StatisticDataDbProcesser cacheDatabase) {
		super(cacheDatabase);
		tag = "QstatAppCrashProcesser";
	}
}
