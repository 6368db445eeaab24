/*
 * Collects the statistic items of one app package, one statistic time and one source type, grouped
 * by key, and applies a merge rule chosen by each item's base type. Callers add items one at a
 * time with addItem, read them back as one flat list with getItems, and empty the cache with
 * clear, which keeps the package, time and source type. itemCount grows only when an item becomes
 * a new list entry, so replacements and count merges do not raise it.
 */
package qrom.component.statistic.basic.cache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.log.StatLog;

public final class AppDataCache {
    private long mStatisTime = -1L;
    private int mSourceType = -1;
    private String appPkg = null;
    /*** 缓存数据 */
    HashMap<String, List<QStatisticItemData>> dataMap;
    /*** 缓存数量 */
    int itemCount;

    public AppDataCache(String appPkg, long statisTime, int sourceType) {
        dataMap = new HashMap<String, List<QStatisticItemData>>();

        this.appPkg = appPkg;
        mStatisTime = statisTime;
        mSourceType = sourceType;
    }

    public final boolean addItem(QStatisticItemData data) {
        String key = data == null ? null : data.getKey();
        // Rejects a null item, an empty key or an empty value with false.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data.getData())) {
            return false;
        }

        boolean result = false;
        List<QStatisticItemData> items = this.dataMap.get(key);

        // The list is created and stored before the base type is checked, so an unknown base type
        // still leaves an empty list under its key; getItems skips such lists.
        if (items == null) {
            items = new ArrayList<QStatisticItemData>();
            dataMap.put(key, items);
        }

        // Base types 1 and 3 append every item; 2 keeps only the newest item per key; 0 keeps one
        // item and sums its value as a count. The method returns true only when a new entry was
        // added.
        switch (data.getBaseType()) {
            case 3:
            case 1:
                items.add(data);
                itemCount++;
                result = true;
                break;
            case 2:
                // 只保留最新的一条
                if (items.isEmpty()) {
                    items.add(data);
                    itemCount++;
                    result = true;
                } else {
                    // Replacing the old item keeps the entry count the same, so itemCount stays as
                    // it is and the result stays false.
                    items.clear();
                    items.add(data);
                }
                break;
            case 0://量化     
                if (items.isEmpty()) {
                    items.add(data);
                    itemCount++;
                    result = true;
                } else {
                    // Merges into the first stored item; for example a stored "3" and an incoming
                    // "4" leave "7", and the incoming object itself is not kept.
                    mergeCount(items.get(0), data);
                }   
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * If either value is empty, a warning is logged and the stored value is kept. A value that
     * does not parse as an int resets the stored value to "0". A sum beyond the int range wraps to
     * a negative number.
     */
    private static void mergeCount(QStatisticItemData orgData, QStatisticItemData curData) {
        if (TextUtils.isEmpty(curData.getData()) || TextUtils.isEmpty(orgData.getData())) {
            StatLog.logWarn("QAppDataCachePool", "saveActionCntData empty");
            return;
        }

        try {
            int cnt = Integer.parseInt(curData.getData());
            int orgCnt = Integer.parseInt(orgData.getData());

            cnt += orgCnt;
            orgData.setData(String.valueOf(cnt));
        }
        catch (Exception e) {
            StatLog.logError("QAppDataCachePool", "cacheItem error,stat count value key:" + orgData.getKey()
                    + ", curData:" + curData.getData() + ",orgData:" + orgData.getData());
            StatLog.logWarnException("QAppDataCachePool", e);
            orgData.setData("0");
        }
    }

    public final List<QStatisticItemData> getItems() {
        // Returns null rather than an empty list when nothing has been cached.
        if (dataMap == null || dataMap.isEmpty()) {
            return null;
        }

        List<QStatisticItemData> result = new ArrayList<QStatisticItemData>();
        List<QStatisticItemData> items = null;

        for (Map.Entry<String, List<QStatisticItemData>> entry : dataMap.entrySet()) {
            if (entry == null || entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }

            items = entry.getValue();
            // The result holds the cached item objects themselves; their order follows HashMap
            // iteration, not insertion order.
            result.addAll(items);
        }

        return result;
    }

    public final long getStatisTime() {
        return this.mStatisTime;
    }

    public final String getAppPackage() {
        return this.appPkg;
    }

    public final void clear() {
        dataMap.clear();
        this.itemCount = 0;
    }

    public final int getSourceType() {
        return this.mSourceType;
    }
}
