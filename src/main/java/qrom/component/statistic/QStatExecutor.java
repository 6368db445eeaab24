/*
 * Static entry points for the statistics component, where every public method calls
 * QStatisticImpl.getInstance() and forwards to that instance. Most methods fix a preset event key
 * string, data type, source type and base type, so callers pass only a key or a payload. The init
 * overloads chain down to the three-argument one, filling in a null crash listener and false for
 * the mount flag. Count, state, flow, map, push, crash and monitor events all take this one path.
 */
package qrom.component.statistic;

import android.content.Context;

import java.util.Map;

import qrom.component.statistic.QStatisticConstant.STAT_BASE_TYPE;
import qrom.component.statistic.QStatisticConstant.STAT_DATA_TYPE;
import qrom.component.statistic.QStatisticConstant.STAT_REPORT_BASE_TYPE;
import qrom.component.statistic.QStatisticConstant.STAT_REPORT_TYPE;
import qrom.component.statistic.QStatisticConstant.STAT_SOURCE_TYPE;
import qrom.component.statistic.impl.QStatisticImpl;

/**
 * @Description Description:外部调用统计的静态类
 */
public final class QStatExecutor {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private QStatExecutor() {
    }

    /**
     * @Description 统计核心API，初始化应该在所有面向用户操作的Activity初始化时调用
     * @param： application Context
     */
    public static void init(Context context) {
        // Supplies a null crash listener, then falls through to the two-argument overload.
        QStatExecutor.init(context, null);
    }

    /**
     * @param listener：QStatCrashListener，崩溃事件的回调
     * @Description 统计核心API，初始化应该在所有面向用户操作的Activity初始化时调用
     */
    public static void init(Context context, QStatCrashListener listener) {
        // Uses false as the default mount flag, so both shorter overloads end in the same call
        // below.
        init(context, listener, false);
    }

    /**
     * @param listener：QStatCrashListener，崩溃事件的回调
     * @Description 统计核心API，初始化应该在所有面向用户操作的Activity初始化时调用
     */
    public static void init(Context context, QStatCrashListener listener, boolean isSdcardMounted) {
        // Hands the context, listener and mount flag to the same instance that every other method
        // here calls into.
        QStatisticImpl.getInstance().init(context, listener, isSdcardMounted);
    }

    /**
     * @Description 销毁统计
     */
    @Deprecated
    public static void destory() {
        // Same call as destroy(). The deprecated name is kept so existing callers still compile.
        QStatisticImpl.getInstance().destroy();
    }

    /**
     * 销毁统计
     */
    public static void destroy() {
        QStatisticImpl.getInstance().destroy();
    }

    /**
     * @Description 返回QIMEI信息
     */
    public static String getQIMEI() {
        // The string comes back unchanged from the shared instance.
        return QStatisticImpl.getInstance().getQimei();
    }

    /**
     * Has no Javadoc. Like getQIMEI, it returns the shared instance's value unchanged.
     */
    public static String getTmsVersion() {
        return QStatisticImpl.getInstance().getTmsVersion();
    }

    /**
     * @Description 主动调用写入统计缓存信息至存储
     */
    @Deprecated
    public static void saveStatCacheImmediatyly() {
        // Same call as saveStatCacheImmediately(), kept under the deprecated name.
        QStatisticImpl.getInstance().saveCacheImmediately();
    }

    /**
     * @Description 主动调用写入统计缓存信息至存储
     */
    public static void saveStatCacheImmediately() {
        QStatisticImpl.getInstance().saveCacheImmediately();
    }

    /**
     * @param itemKey：次数统计key
     * @Description 触发次数统计
     */
    public static void triggerUserActionCntByWifi(String itemKey) {
        // Unlike the ByWifi overload that takes a count, this goes to triggerEvent, which counts 1
        // on Wi-Fi.
        QStatisticImpl.getInstance().triggerEvent(itemKey);
    }

    /**
     * @param itemKey：次数统计key
     * @param netType：1表示wifi成功后，2表示网络联通时
     * @Description 触发次数统计
     */
    public static void triggerUserActionCnt(String itemKey, int netType) {
        // Per the Javadoc, netType 1 and 2 match STAT_REPORT_TYPE.REPORT_TYPE_NET_WIFI and
        // REPORT_TYPE_NET_ALL.
        QStatisticImpl.getInstance().triggerEvent(itemKey, netType);
    }

    /**
     * @param itemKey：次数统计key
     * @Description 触发次数统计
     */
    public static void triggerUserActionCntByWifi(String itemKey, int count) {
        // The caller-supplied count goes straight to triggerEventByWifi instead of the
        // one-argument triggerEvent.
        QStatisticImpl.getInstance().triggerEventByWifi(itemKey, count);
    }

    /**
     * @param netType：1表示wifi成功后，2表示网络联通时
     * @Description 触发次数统计
     */
    public static void triggerUserActionCnt(String itemKey, int netType, int baseType) {
        // This is the only count overload that also lets the caller choose the base type, for
        // example a STAT_BASE_TYPE value.
        QStatisticImpl.getInstance().triggerEvent(itemKey, netType, baseType);
    }

    /**
     * @Description 触发状态统计，统计该item最新上报的状态
     */
    public static void triggerUserStateNewByWifi(String itemKey, String data) {
        // Because data is a String, this resolves to the triggerEvent(String, String) overload,
        // not the count overload that takes an int.
        QStatisticImpl.getInstance().triggerEvent(itemKey, data);
    }

    /**
     * @Description 触发状态统计，统计该item最新上报的状态
     */
    public static void triggerUserStateNew(String itemKey, String data, int netType) {
        // The state value and netType are passed as given, with no default filled in.
        QStatisticImpl.getInstance().triggerEvent(itemKey, data, netType);
    }

    /**
     * @Description 触发流量统计
     */
    public static void triggerUserFlowListByWifi(String key, String data) {
        // Flow data goes to triggerFlowEvent, not triggerEvent, so it is kept apart from count and
        // state events.
        QStatisticImpl.getInstance().triggerFlowEvent(key, data);
    }

    /**
     * @Description 触发流量统计
     */
    public static void triggerUserFlowList(String key, String data, int netType) {
        // Same as the Wi-Fi variant, except that the caller picks netType.
        QStatisticImpl.getInstance().triggerFlowEvent(key, data, netType);
    }


    /**
     * @Description 触发日活跃统计
     */
    public static void triggerDailyActived() {
        // Fixed key "T_DAILY_ACTIVE" with value "1". This is the only method here using
        // REPORT_TYPE_DA_NET_ALL_NOW (3), and it passes 16 where the push calls pass -1.
        QStatisticImpl.getInstance().triggerData("T_DAILY_ACTIVE", "1",
                STAT_DATA_TYPE.DATA_TYPE_ACTION_CNT, STAT_REPORT_TYPE.REPORT_TYPE_DA_NET_ALL_NOW,
                STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_DEFAULT,
                STAT_BASE_TYPE.BASE_TYPE_CNT,
                true,
                16,
                STAT_REPORT_BASE_TYPE.REPORT_BASE_TYPE_CNT
        );
    }

    /**
     * @Description 特殊数据存储
     */
    @Deprecated
    public static void triggerSelfStatData(String key, String data, int typeOrFreq) {
        // typeOrFreq lands in the third slot of triggerEventWithBase, where triggerPushData and
        // triggerWupMonitorData pass a STAT_BASE_TYPE value.
        QStatisticImpl.getInstance().triggerEventWithBase(key, data, typeOrFreq,
                STAT_DATA_TYPE.DATA_TYPE_SPE, STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_SPECIAL,
                1);
    }

    /**
     * @param：Map类型的数据
     * @Description Map类型的自定义通用上报
     */
    public static void triggerSelfStatData(Map userMap) {
        // Every map sent here shares the fixed key "self-100002" and DATA_TYPE_SPE (6).
        QStatisticImpl.getInstance().triggerMapEvent("self-100002", userMap,
                STAT_DATA_TYPE.DATA_TYPE_SPE,
                STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_SPECIAL,
                1);
    }

    /**
     * @param key       ：类型int
     * @param userData : 详细信息
     * @Description Map类型的自定义通用上报，支持不同业务类型的设定
     */
    public static void triggerSelfTypeStatData(int key, Map userData) {
        // The int key is used twice: in the event key and as the data type. For example, key 9
        // gives "self-100003-9" with data type 9, which is DATA_TYPE_APP_DETAIL.
        QStatisticImpl.getInstance().triggerMapEvent("self-100003-" + key, userData, key,
                STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_SPECIAL,
                1);
    }

    /**
     * @param key       ：类型int
     * @param userData : 详细信息
     * @Description Map类型的default自定义通用上报，支持不同业务类型的设定
     */
    public static void triggerSelfTypeStatDataByDefault(int key, Map userData) {
        // Differs from triggerSelfTypeStatData only in the key prefix and the default source type;
        // key 5 gives "self-default-100003-5".
        QStatisticImpl.getInstance().triggerMapEvent("self-default-100003-" + key, userData, key,
                STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_DEFAULT,
                1);
    }

    /**
     * @param：Map类型的数据
     * @Description Map类型的自定义通用上报
     */
    public static void triggerAppNetManageStatData(Map userMap) {
        // This is the only map call here that goes through triggerMapEventWithBase, which also
        // fixes the base type as BASE_TYPE_FLOW.
        QStatisticImpl.getInstance().triggerMapEventWithBase("app-net-mag-100006", userMap,
                STAT_DATA_TYPE.DATA_TYPE_APP_NET_MAG,
                STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_SPECIAL,
                STAT_BASE_TYPE.BASE_TYPE_FLOW,
                1);
    }

    /**
     * @param：KEY
     * @param：VALUE:逗号分隔的string
     * @Description App详细信息上报
     */
    @Deprecated
    public static void triggerApplicationDetialData(String key, String packageNames) {
        // Same call as triggerApplicationDetailData. The comma-separated string is passed unsplit.
        QStatisticImpl.getInstance().triggerStringEvent(key, packageNames);
    }


    /**
     * @param：KEY
     * @param：VALUE:逗号分隔的string
     * @Description App详细信息上报
     */
    @Deprecated
    public static void triggerApplicationDetailData(String key, String packageNames) {
        // The key and string go unchanged to triggerStringEvent, with no preset data or source
        // type.
        QStatisticImpl.getInstance().triggerStringEvent(key, packageNames);
    }

    /**
     * @param：PUSH的key
     * @Description PUSH的次数统计
     */
    public static void triggerPushCntData(String Key) {
        // Always sends value "1". Compared with triggerPushStateData, only the base and report base
        // types differ: count here, state there.
        QStatisticImpl.getInstance().triggerData(Key, "1",
                STAT_DATA_TYPE.DATA_TYPE_PUSH_MONITOR, STAT_REPORT_TYPE.REPORT_TYPE_NET_WIFI,
                STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_SPECIAL,
                STAT_BASE_TYPE.BASE_TYPE_CNT,
                true,
                -1,
                STAT_REPORT_BASE_TYPE.REPORT_BASE_TYPE_CNT
        );
    }

    /**
     * @param：PUSH的状态
     * @Description PUSH的状态统计
     */
    public static void triggerPushStateData(String key, String value) {
        // The caller's value is passed as given, with state base types on both base-type
        // arguments.
        QStatisticImpl.getInstance().triggerData(key, value,
                STAT_DATA_TYPE.DATA_TYPE_PUSH_MONITOR, STAT_REPORT_TYPE.REPORT_TYPE_NET_WIFI,
                STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_SPECIAL,
                STAT_BASE_TYPE.BASE_TYPE_STATE,
                true,
                -1,
                STAT_REPORT_BASE_TYPE.REPORT_BASE_TYPE_STATE
        );
    }

    /**
     * @param：Map类型的数据
     * @Description Map类型的自定义通用上报
     */
    public static void triggerPushData(Map userMap) {
        // Uses the same key, "push-100001", as the String overload below, but through the map
        // path.
        QStatisticImpl.getInstance().triggerMapEvent("push-100001", userMap,
                STAT_DATA_TYPE.DATA_TYPE_PUSH_MONITOR,
                STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_SPECIAL,
                1);
    }

    /**
     * @param：String类型的数据
     * @Description String类型的PUSH数据上报
     */
    public static void triggerPushData(String dat) {
        // The string is stored under BASE_TYPE_ONLY_VALUE, so it is sent as the value with no
        // count or state base type.
        QStatisticImpl.getInstance().triggerEventWithBase("push-100001", dat,
                STAT_BASE_TYPE.BASE_TYPE_ONLY_VALUE,
                STAT_DATA_TYPE.DATA_TYPE_PUSH_MONITOR,
                STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_SPECIAL,
                1);
    }

    /**
     * @Description 直接上报所有统计数据
     */
    public static int reportAllStatDatasWithReturn() {
        // Returns the int result of reportAllStatData. reportAllStatDatas makes the same call but
        // drops that result.
        return QStatisticImpl.getInstance().reportAllStatData();
    }

    /**
     * @Description 直接上报所有统计数据
     */
    public static void reportAllStatDatas() {
        QStatisticImpl.getInstance().reportAllStatData();
    }

    /**
     * @Description 初始化beacon
     */
    public static void initBeacon() {
        QStatisticImpl.getInstance().initBeacon();
    }

    /**
     * @param data：崩溃的byte数组，处理由统计内部进行，外部只需要调用该接口
     * @Description 崩溃信息的存储接口
     */
    public static void triggerExternalCrashData(byte[] data) {
        // Raw crash bytes go to triggerCrashData as given. The CrashItemData overload instead goes
        // to triggerCrashItem.
        QStatisticImpl.getInstance().triggerCrashData(data);
    }

    /**
     * @param crashItem
     * @Description 崩溃信息的上报接口，不建议应用。
     */
    @Deprecated
    public static void triggerExternalCrashData(CrashItemData crashItem) {
        QStatisticImpl.getInstance().triggerCrashItem(crashItem);
    }

    /**
     * @Description 捕获异常上报
     */
    public static void recordCatchedCrash(Exception ex, String statTag, byte[] addInfo) {
        // 先确保统计实例已创建
        QStatisticImpl.getInstance();
        // reportException is static, so it is called on the class rather than on the instance
        // fetched above.
        QStatisticImpl.reportException(ex, statTag, addInfo);
    }

    /**
     * @Description WUP监控统计接口
     */
    public static void triggerWupMonitorData(Map userData) {
        // Fixed key "wup-100000" with DATA_TYPE_WUP (8). The String overload below reuses the same
        // key.
        QStatisticImpl.getInstance().triggerMapEvent("wup-100000", userData,
                STAT_DATA_TYPE.DATA_TYPE_WUP, STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_SPECIAL,
                1
        );
    }

    /**
     * @Description WUP监控统计接口
     */
    public static void triggerWupMonitorData(String itemKey) {
        // Despite its name, itemKey is sent as the data value under the fixed key "wup-100000",
        // with BASE_TYPE_ONLY_VALUE.
        QStatisticImpl.getInstance().triggerEventWithBase("wup-100000", itemKey,
                STAT_BASE_TYPE.BASE_TYPE_ONLY_VALUE,
                STAT_DATA_TYPE.DATA_TYPE_WUP, STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_SPECIAL,
                1
        );
    }

    /**
     * @Description 第三方app崩溃统计接口
     */
    public static void triggerThirdAppCrashTimes(Map userData) {
        // Unlike the other map monitors here, this uses the default source type rather than the
        // special one.
        QStatisticImpl.getInstance().triggerMapEvent("third-app-crash-time-100004", userData,
                STAT_DATA_TYPE.DATA_TYPE_APP_CRASH, STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_DEFAULT,
                1
        );
    }


    /**
     * @param:KEY
     * @param:VALUE
     * @Description 统计上报次数
     */
    public static void triggerCountContent(String keyWithValue, String value) {
        // Both strings go unchanged to triggerCountContent.
        QStatisticImpl.getInstance().triggerCountContent(keyWithValue,value);
    }

    /**
     * @param KEY
     * @param VALUE
     * @Description 统计上报内容平均值
     */
    public static void triggerContentAvg(String key, long value) {
        // The long value goes to triggerLongEvent with no data type chosen here.
        QStatisticImpl.getInstance().triggerLongEvent(key, value);
    }

    /**
     * @Description application usage 统计
     */
    public static void triggerAppUsageInfo(Map usageInfo) {
        // Fixed key "app-usage-info-100005" with DATA_TYPE_APP_DETAIL (9) and the default source
        // type.
        QStatisticImpl.getInstance().triggerMapEvent(
                "app-usage-info-100005", usageInfo,
                STAT_DATA_TYPE.DATA_TYPE_APP_DETAIL,
                STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_DEFAULT,
                1
        );
    }

    /**
     * @Description 数据趋势统计
     */
    public static void triggerDataTendency(String itemKey, long statusValue, int statusid) {
        // statusValue and statusid go to triggerLongIntEvent in the same order.
        QStatisticImpl.getInstance().triggerLongIntEvent(itemKey, statusValue, statusid);
    }
}
