/*
 * Caches statistic items in memory per app package, split into AppDataCache buckets. Each bucket
 * is keyed by statistic day and source type. cacheItem fills in a missing source type and time,
 * finds or creates the matching bucket, and counts items the bucket accepts as new entries.
 * getAllAppCaches returns every bucket in one list, and clear empties the buckets and the map
 * together.
 */
package qrom.component.statistic.basic.cache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.PhoneUtils;

public class DataCacheProcesser {
    /**
     * Within each package's list, no two buckets share a statistic time and source type, because
     * cacheItem reuses a matching bucket before creating one.
     */
    private HashMap<String, List<AppDataCache>> appCaches = new HashMap<String, List<AppDataCache>>();
    private String logTag = "QStatisticDataCacheProcesser";
    /*** 缓存中存储的数量 */
    private int cachedCount = 0;

    public final void cacheItem(QStatisticItemData data) {
        String appPkg = data == null ? null : data.getAppPkg();
        // Items that are null or have no package are dropped with a warning.
        if (TextUtils.isEmpty(appPkg)) {
            StatLog.logWarn(this.logTag, "cache data appInfo empty, don't cache");
            return;
        }

        StatLog.logDebug(this.logTag, "data source type: " + data.getSourceType());

        // A source type of 0 is replaced on the caller's object: 1 when data type equals base
        // type, otherwise 2. For example, data type 13 with base type 0 becomes 2.
        if (data.getSourceType() == 0) {
            if (data.getDataType() == data.getBaseType()) {
                data.setSourceType(1);
            }
            else {
                data.setSourceType(2);
            }
        }

        List<AppDataCache> items = appCaches.get(appPkg);

        if (items == null) {
            // 限制数组的最初长度为2，当需要时才增加
            items = new ArrayList<AppDataCache>(2);
            appCaches.put(appPkg, items);
        }

        AppDataCache item = null;
        int i = 0;
        int cnt = 0;
        long statisTime = data.getStatisTime();
        int sourceType = data.getSourceType();

        // A statistic time of zero or less is replaced by today's start seconds. This only chooses
        // the bucket; the item's own statis time is not changed.
        if (statisTime <= 0) {
            statisTime = PhoneUtils.getTodayStartSeconds();
        }

        AppDataCache tmp = null;
        cnt = items.size();

        // A linear search; null slots are skipped.
        for (i = 0; i < cnt; i++) {
            tmp = items.get(i);

            if (tmp == null) {
                continue;
            }

            if (statisTime == tmp.getStatisTime() && sourceType == tmp.getSourceType()) {
                item = tmp;
                break;
            }
        }

        if (item == null) {
            item = new AppDataCache(appPkg, statisTime, sourceType);
            items.add(item);
        }

        // Only new bucket entries raise cachedCount; replacements and count merges inside
        // AppDataCache leave it unchanged.
        if (item.addItem(data)) {
            this.cachedCount += 1;
        }
    }

    /**
     * 获取所有缓存的数据
     * 
     * 
     */
    public final List<AppDataCache> getAllAppCaches() {
        // Returns null rather than an empty list, including after clear has run.
        if (appCaches == null || appCaches.isEmpty()) {
            StatLog.logInfo(logTag, "getAllAppCaches -> cache is empty");
            return null;
        }

        List<AppDataCache> result = new ArrayList<AppDataCache>();
        AppDataCache item = null;
        List<AppDataCache> list = null;
        int i = 0;

        for (Map.Entry<String, List<AppDataCache>> entry : appCaches.entrySet()) {
            if (entry == null) {
                continue;
            }

            list = entry.getValue();
            if (list == null || list.isEmpty()) {
                continue;
            }

            // The result holds the live bucket objects, not copies.
            for (i = 0; i < list.size(); i++) {
                item = list.get(i);
                if (item != null) {
                    result.add(item);
                }
            }
        }

        return result;
    }

    /**
     * Counts items accepted since the last clear, summed over all packages and buckets.
     */
    public final int getCachedCount() {
        return cachedCount;
    }

    /**
     * Each bucket is emptied before its list is dropped, so callers still holding buckets from
     * getAllAppCaches see them emptied too.
     */
    public final void clear() {
        List<AppDataCache> caches = null;

        for (Map.Entry<String, List<AppDataCache>> entry : appCaches.entrySet()) {
            caches = entry.getValue();

            if (caches == null) {
                continue;
            }

            for (int i = 0; i < caches.size(); i++) {
                AppDataCache item = caches.get(i);
                if (item != null) {
                    item.clear();
                }
            }

            caches.clear();
        }

        appCaches.clear();
        cachedCount = 0;
    }
}
