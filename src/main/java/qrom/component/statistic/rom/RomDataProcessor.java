/*
 * Keeps per-package version records and decides whether incoming statistic items may be cached.
 * updateTmsVersion inserts the first version seen for a package and afterwards replaces it only on
 * a -1 comparison. isTmsVersionMatch compares an item's version with the oldest stored row for
 * that package in both the stat and the special tables.
 */
package qrom.component.statistic.rom;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.database.StatisticDataDbProcesser;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.report.StatisticDataProcessor;
import qrom.component.statistic.basic.util.TmsRecord;
import qrom.component.statistic.basic.util.TmsVersionParser;

public final class RomDataProcessor extends StatisticDataProcessor {
    public RomDataProcessor(final StatisticDataDbProcesser dataStore) {
        super(dataStore);
        tag = "QStatRomDataProcesser";
    }

    /**
     * store app info into DB
     */
    public void updateTmsVersion(final String packageName, final String tmsVersion) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(tmsVersion)) {
            return;
        }

        final String whereCond = "app_package = ?";
        final String[] selectArgs = { packageName };
        final List<TmsRecord> versions = dataStore.queryTmsVersions(whereCond, selectArgs);
        // A null or empty query result means there is no record yet, so the given version is
        // stored as is, with empty extra data.
        if (null == versions || versions.size() <= 0) {
            final TmsRecord recordItem = new TmsRecord();
            recordItem.setAppPackage(packageName);
            recordItem.setTmsVersion(tmsVersion);
            recordItem.setExtraData("");
            dataStore.insertTmsVersion(recordItem);
            StatLog.logDebug(tag, "insert app tms ver by:" + recordItem.getAppPackage());
        } else {
            final TmsRecord recordItem = versions.get(0);
            // Only a result of -1 from comparing the stored version with the new one replaces the
            // stored version; any other result leaves the record unchanged.
            final int vCheck = TmsVersionParser.compareVersion(recordItem.getTmsVersion(), tmsVersion);

            if (vCheck == -1) {
                recordItem.setTmsVersion(tmsVersion);
                dataStore.updateTmsVersion(recordItem);
                StatLog.logDebug(tag, "update app tms ver by:" + recordItem.getAppPackage());
            }
        }
    }

    /**
     * judge whether tms version is equal to record in DB
     *
     * @return true-匹配
     */
    public boolean isTmsVersionMatch(final String packageName, final String tmsVersion) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(tmsVersion)) {
            return false;
        }

        // 检查Stat表
        final int statCheck = queryStatVersionMatch(packageName, tmsVersion);

        // 检查Special表
        final int specialCheck = querySpecialVersionMatch(packageName, tmsVersion);

        // Each table blocks the item only when its oldest row for the package carries a different
        // version; a null result (-1) or the same version (0) does not block it. Both tables are
        // queried even when the first one already decides.
        if (statCheck == 1) {
            return false;
        } else if (specialCheck == 1) {
            return false;
        } else {
            return true;
        }
    }

    private int queryStatVersionMatch(final String packageName, final String tmsVersion) {
        final ArrayList<QStatisticItemData> statList = dataStore.queryStatisItems("app_package=?",
                new String[] {
                    packageName
                }, "_id ASC LIMIT 1");

        return checkTmsVersion(statList, tmsVersion);
    }

    private int querySpecialVersionMatch(final String packageName, final String tmsVersion) {
        final ArrayList<QStatisticItemData> specialList = dataStore.querySpecialItems(
                "app_package=?", new String[] {
                    packageName
                }, "_id ASC LIMIT 1");

        return checkTmsVersion(specialList, tmsVersion);
    }

    /**
     * Returns -1 for a null list, 0 when the first row's version equals tmsVersion, and 1
     * otherwise. tmsVersion must be non-null, which isTmsVersionMatch ensures.
     */
    private static int checkTmsVersion(final ArrayList<QStatisticItemData> list, final String tmsVersion) {
        if (list == null) {
            return -1;
        }

        final String tmsVer = list.get(0).getAppVer();
        if (tmsVersion.equals(tmsVer)) {
            return 0;
        }

        return 1;
    }
}
