/*
 * Gathers crash records from CrashReporter into a QCrashItemData tagged with this app's package
 * and QUA string. On every call it also records the crash count in the statistics database as two
 * rows: a daily counter that is summed across calls, and a flow row. collectCrashData saves the
 * count before checking it, so a zero count still writes the flow row.
 */
package qrom.component.statistic.basic.cache;

import android.content.Context;

import java.util.List;

import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.crash.CrashReporter;
import qrom.component.statistic.basic.database.StatisticDataDbProcesser;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.PhoneUtils;

public class CrashCacheProcesser {
    protected String tag = "====QStatisticCrashCacheProcesser";

    public final QCrashItemData collectCrashData(Context context, StatisticDataDbProcesser dbProcesser) {
        QCrashItemData result = null;
        int count = CrashReporter.countCrashRecords(context);

        // Runs before the early return, so a count of 0 still adds nothing to the daily total but
        // inserts a flow row "0_<millis>".
        saveCrashCount(context, dbProcesser, count);

        if (count <= 0) {
            StatLog.logInfo(tag, "getRQDCrashData crash cnt empty:" + count);
            return null;
        }

        // May be null; the log shows -1 in that case and the null array is passed to
        // QCrashItemData unchanged.
        byte[] datas = CrashReporter.getCrashRecords(context);

        StatLog.logInfo(tag, "getRQDCrashData crash cnt = " + count + ", datas cnt = "
                + (datas == null ? -1 : datas.length));

        result = new QCrashItemData(datas);
        result.setAppPkg(BuildConfig.getAppPackageName());
        // The version field is filled with the QUA string from BuildConfig, not a plain version
        // name.
        result.setAppVer(BuildConfig.getQua(context));
        result.setData(datas);

        return result;
    }

    private void saveCrashCount(Context context, StatisticDataDbProcesser dbProcesser, int count) {
        // Without a context or database processor, no count is recorded and no error is raised.
        if (context == null || dbProcesser == null) {
            return;
        }

        try {
            StatLog.logDebug(tag, "count: " + count);

            QStatisticItemData item = null;
            // Finds today's counter row by package, QUA, start-of-day seconds and the fixed key;
            // only the first match is used.
            List<QStatisticItemData> items = dbProcesser.queryStatisItems(
                    "app_package=? AND app_version=? AND statis_time= ? AND key= ?", new String[] {
                            BuildConfig.getAppPackageName(), BuildConfig.getQua(context),
                            String.valueOf(PhoneUtils.getTodayStartSeconds()), "T_SDK_CRASH_COUNT" }, null);

            if (items != null && items.size() > 0) {
                item = items.get(0);
                // For example, a stored "5" and count 2 give "7". A stored value that is not an
                // int throws; the catch below then skips both the update and the flow row.
                int cnt = count + Integer.parseInt(item.getData());
                StatLog.logDebug(tag, "cnt: " + cnt);
                item.setData(String.valueOf(cnt));
                dbProcesser.updateStatisItem(item);
            }
            else {
                // The daily counter is created with base type 0 (count) and source type 1, holding
                // this call's count.
                item = new QStatisticItemData();
                item.setAppPkg(BuildConfig.getAppPackageName());
                item.setAppVer(BuildConfig.getQua(context));
                item.setKey("T_SDK_CRASH_COUNT");
                item.setDataType(13);
                item.setStatisTime(PhoneUtils.getTodayStartSeconds());
                item.setReportType(1);
                item.setExtra("");
                item.setBaseType(0);//量化
                item.setSourceType(1);
                item.setData("" + count);
                item.setReportBaseType(1);

                dbProcesser.insertStatisItem(item);
            }

            // Reuses the same object, whether it was queried or just inserted, so the flow row
            // takes its package, version, statis time, data type and report type from the counter
            // row. Only key, data, base type and report base type change.
            item.setKey("T_SDK_CRASH_GETCOUNT_FLOW");
            // For example, a count of 2 gives "2_" followed by the current time in milliseconds.
            item.setData(count + "_" + System.currentTimeMillis());
            item.setBaseType(1);//流水
            item.setReportBaseType(2);
            dbProcesser.insertStatisItem(item);
        }
        catch (Exception e) {
            StatLog.logWarnException(tag, e);
        }
    }
}
