/*
 * Receives statistic and crash requests as ContentValues or string arrays, answers queries with
 * MatrixCursor, and does the real work one message at a time on a single worker thread. Most
 * public request methods only post a Message to a Handler on the StatisticTimer looper and return
 * whether posting worked. handleMessage then sends each message code to a private worker that uses
 * the shared engine. initMainProcess has to come first: it attaches the timer thread so a looper
 * exists, and its queued init message creates the engine the later workers use. A list of
 * registered process ids decides when destroy really tears the engine down.
 */
package qrom.component.statistic.basic;

import android.content.ContentValues;
import android.content.Context;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qrom.component.statistic.app.AppEngine;
import qrom.component.statistic.app2rom.App2RomEngine;
import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.crash.CrashReporter;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.PhoneUtils;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.prefs.StatisticStringUtils;
import qrom.component.statistic.basic.report.ImmediateReporter;
import qrom.component.statistic.basic.serialize.StatSerializUtils;
import qrom.component.statistic.basic.engine.UserActionEngineFactory;
import qrom.component.statistic.basic.util.TmsVersionParser;
import qrom.component.statistic.basic.report2.StatWupEngine;
import qrom.component.statistic.rom.RomEngine;
import qrom.component.statistic.romSys.RomSysStatEngine;

/**
 * Implements Handler.Callback so the same object both posts work and handles it on the timer
 * thread. pidList is only read and changed by workers on that thread, so it needs no lock.
 */
public class StatisticProviderImpl implements Handler.Callback {
    // 插入统计数据
    private static final int MSG_ID_INSERT_DATA = 101;
    // 将缓存数据写入数据库
    private static final int MSG_ID_SAVE_CACHE_DB = 102;
    // 主进程初始化
    private static final int MSG_ID_MAIN_PROCESS_INIT = 100;
    private static final int MSG_ID_DELETE_INVALID_VER_DATA = 103;
    private static final int MSG_ID_TRIGGER_CRASH_ACTION = 104;
    private static final int MSG_ID_TRIGGER_STAT_ACTION = 105;
    private static final int MSG_ID_SAVE_CRASH_DATA = 201;
    private static final int MSG_ID_REQUEST_DATA_STATE = 106;
    private static final int MSG_ID_REQUEST_ENGINE_FLUSH = 107;
    private static final int MSG_ID_DESTROY = 108;
    /**
     * Cleared by destroy, so the next getInstance builds a fresh provider with no engine and no
     * pid list.
     */
    private static StatisticProviderImpl instance = null;
    /**
     * Process ids that sent init with a real pid. It is null until the first init message is
     * handled.
     */
    private ArrayList<Integer> pidList = null;
    private Context mContext = null;
    /**
     * Chosen once by createEngine when the first init message is handled. getQImei and getTmsVer
     * run on the caller's thread and check it for null, because they can run before that.
     */
    private QStatisticBaseEngine engine = null;

    private StatisticProviderImpl() {
    }

    /**
     * Lazily creates the single instance, using double-checked locking on the class.
     */
    public static StatisticProviderImpl getInstance() {
        if (instance == null) {
            synchronized (StatisticProviderImpl.class) {
                if (instance == null) {
                    instance = new StatisticProviderImpl();
                }
            }
        }
        return instance;
    }

    public final Context getContext() {
        return mContext;
    }

    public final void init(Context context) {
        initMainProcess(context, null);
    }

    /**
     * Synchronized so concurrent inits do not race on mContext. A null context returns with only a
     * warning. The pid comes from "instance_pid" and is -1 when values or the key is absent. The
     * real setup is posted, so it runs after any messages already queued.
     */
    public final synchronized void initMainProcess(Context context,
                                                   ContentValues values) {
        if (context == null) {
            StatLog.logWarn("QStatisticProviderImplment",
                    "initStatMainProcess -> context is null");
            return;
        }

        int pid = -1;
        if (values != null) {
            // ContentValues.getAsInteger gives null when the key is missing or cannot be
            // converted, which is mapped to -1 below.
            Integer val = values.getAsInteger("instance_pid");
            pid = val == null ? -1 : val.intValue();
        }

        // mContext is set only once, so later inits with other contexts keep the first. The
        // application context is preferred, with the given context used only when it has none.
        if (mContext == null) {
            mContext = context.getApplicationContext();
            if (mContext == null) {
                mContext = context;
            }
        }
        // The timer thread is attached before the init message is posted, because postMessage
        // builds its Handler from that thread's looper.
        StatLog.logWarn("QStatisticProviderImplment",
                "initStatMainProcess -> pid = " + pid
                        + ", pkg = " + mContext.getPackageName());
        //初始化定时器handlerthread
        StatisticTimer.getInstance().attach(this);
        //初始化参数
        BuildConfig.init(mContext);
        //发送消息处理中初始化数据
        sendMessageWithArg(MSG_ID_MAIN_PROCESS_INIT, pid);
    }

    /**
     * Posts with arg1 -1, no object and no delay.
     */
    private boolean sendMessage(int what) {
        return postMessage(what, -1, null, 0);
    }

    private boolean sendMessageWithArg(int what, int arg) {
        return postMessage(what, arg, null, 0);
    }

    /**
     * Never assigned in this class, so every request message is queued with no delay.
     */
    private int delayMillis = 0;

    /**
     * Created on the first post and then kept for every later message.
     */
    private Handler handler = null;

    /**
     * The Handler is bound to the timer looper, so handleMessage runs on that one thread in
     * posting order. The result is sendMessageDelayed's, which is false when the looper is
     * quitting, and the public request methods turn it into 1 or 0.
     */
    private boolean postMessage(int what, int arg, Object obj, long delayed) {
        if (handler == null) {
            handler = new Handler(StatisticTimer.getInstance()
                    .getLooper(), this);
        }

        Message msg = handler.obtainMessage(what);
        msg.arg1 = arg;
        msg.obj = obj;
        boolean res = handler.sendMessageDelayed(msg, delayed);
        return res;
    }

    private boolean postMessageDelayed(int what, Object obj, long delay) {
        return postMessage(what, -1, obj, delay);
    }

    //取消待处理的销毁消息
    private void cancelPendingDestroy(int pid) {
        if (handler == null || pid == -1)
            return;
        // Removes every queued destroy message, whichever pid sent it.
        handler.removeMessages(MSG_ID_DESTROY);
    }

    //初始化数据(handler发消息后执行)
    private void initWorkEnv(int pid) {
        //初始化rqd sdk
        CrashReporter.initCrashSdk(mContext);
        //初始化引擎
        if (engine == null) {
            // Repeated inits reuse the existing engine and only run engine.init again.
            engine = createEngine();
        }
        //初始化进程列表
        if (pidList == null) {
            pidList = new ArrayList<>();
        }
        // pid -1 is not recorded, so only real process ids keep the engine alive in destroy. The
        // contains check keeps each pid in once, so one destroy per pid is enough to remove it.
        if (pid != -1) {
            if (pidList != null && !pidList.contains(pid)) {
                StatLog.logDebug("QStatisticProviderImplment",
                        "initStatMainProcess-> cache pid:" + pid);
                pidList.add(pid);
            }
        }
        //初始化引擎参数
        engine.init(mContext, this);
        // 主进程负责rom的wup通信
        StatWupEngine.getInstance().init(mContext, engine);
        // The shared StatWupEngine gets the engine after engine.init has run on it.
        StatWupEngine.getInstance().ensureStarted();
        //版本校验
        engine.checkVersionChange();
        //上报rqd_sdk数据
        reportSdkStartState();
        
        //外置sdk与主框体数据同步检测
        checkSyncTime();

        StatLog.logInfoAlt("QStatisticProviderImplment",
                "initStatWorkEnv -> end");
    }

    /**
     * Only for apps beside a ROM app. A syncTime of 0 means no sync has ever succeeded, so nothing
     * is done. For example, a last success 25 hours ago gives sub 90,000,000 > 86,400,000, so the
     * cache is written to the database and a report is scheduled 3000 ms later. Exceptions are
     * logged so init still finishes.
     */
    private void checkSyncTime() {
        if (BuildConfig.isApp2Rom(getContext())) {
            long syncTime = StatisticSharePreference.getApp2romSyncDataSuccTime(getContext());
            long sub = System.currentTimeMillis() - syncTime;
            StatLog.logDebug("QStatisticProviderImplment",
                    "check sync time for app 2 rom, syncTime:" + syncTime + ", sub:" + sub);

            if (syncTime > 0 && sub > 24 * 60 * 60 * 1000) {//超过一天未同步
                StatLog.logInfoAlt("QStatisticProviderImplment",
                        "app 2 rom 24 hours have not sync data, report now");
                try {
                    engine.getDataManager().cacheToDbNow();
                    engine.getDataManager().reportDelayed(3 * 1000);
                } catch (Exception e) {
                    StatLog.logErrorException("QStatisticProviderImplment", e);
                }
            }
        }
    }

    /**
     * Only reports when the crash handler recorded a self-start count above 0. Five items are
     * cached with data type 13, and then the stored counters are reset so the same values are not
     * reported on the next init. If caching throws, the reset is skipped and the counters remain.
     */
    private void reportSdkStartState() {
        int handlerStartSdkSelf = StatisticSharePreference.getCrashHandlerStartSdkSelf(mContext);

        int handlerStartCrashCount = StatisticSharePreference.getCrashHandlerStartCrashCount(mContext);
        int handlerEndCrashCount = StatisticSharePreference.getCrashHandlerEndCrashCount(mContext);
        long crashStartTime = StatisticSharePreference.getCrashStartTime(mContext);
        String sdkDbChange = StatisticSharePreference.getSdkRqdDbChangeFlow(mContext);
        
        StatLog.logDebug("QStatisticProviderImplment",
                "handlerStartSdkSelf:" + handlerStartSdkSelf + ", handlerStartCrashCount:"
                        + handlerStartCrashCount + ", handlerEndCrashCount:" + handlerEndCrashCount);

        if (handlerStartSdkSelf <= 0) {
            return;
        }

        // The three counter items use base type 0 and report base type 1. The DB change flow and
        // crash start time below use base type 1 and report base type 2.
        QStatisticItemData startCrashCount = buildItemData("T_SDK_RQD_START_COUNT",
                String.valueOf(handlerStartCrashCount), 0,
                13, 1);
        engine.saveData2Cache(startCrashCount);

        QStatisticItemData endCrashCount = buildItemData("T_SDK_RQD_END_COUNT",
                String.valueOf(handlerEndCrashCount), 0,
                13, 1);
        engine.saveData2Cache(endCrashCount);

        QStatisticItemData startSdkSelf = buildItemData("T_SDK_CRASH_START",
                String.valueOf(handlerStartSdkSelf), 0,
                13, 1);
        engine.saveData2Cache(startSdkSelf);

        QStatisticItemData dbChange = buildItemData("T_SDK_RQD_DB_CHANGE_FLOW",
                sdkDbChange, 1,
                13, 2);
        engine.saveData2Cache(dbChange);

        QStatisticItemData crashStart = buildItemData("T_SDK_CRASH_START_TIME",
                String.valueOf(crashStartTime), 1,
                13, 2);
        engine.saveData2Cache(crashStart);

        //重置持久化表中缓存的数据
        StatisticSharePreference.setCrashHandlerStartCrashCount(mContext, 0);
        StatisticSharePreference.setCrashHandlerEndCrashCount(mContext, 0);
        StatisticSharePreference.setSdkRqdDbChangeFlow(mContext, "");
        StatisticSharePreference.setCrashHandlerStartSdkSelf(mContext, 0);
    }

    /**
     * Fills an item with this app's package and QUA, the start of today in seconds as the
     * statistic time, report type 1, source type 1 and an empty extra. The caller supplies the
     * key, the data and the three type codes.
     */
    public final QStatisticItemData buildItemData(String key, String data,
                                                  int baseType, int dataType, int reportBaseType) {
        QStatisticItemData itemData = new QStatisticItemData();
        itemData.setAppPkg(BuildConfig.getAppPackageName());
        itemData.setAppVer(BuildConfig.getQua(mContext));
        itemData.setDataType(dataType);
        itemData.setStatisTime(PhoneUtils.getTodayStartSeconds());
        itemData.setReportType(1);
        itemData.setExtra("");
        itemData.setBaseType(baseType);
        itemData.setSourceType(1);
        itemData.setKey(key);
        itemData.setData(data);
        itemData.setReportBaseType(reportBaseType);
        return itemData;
    }

    /**
     * The first matching check wins: a build that matches the ROM takes precedence over the SDK
     * and app-to-ROM checks. AppEngine is the fallback.
     */
    private QStatisticBaseEngine createEngine() {
        if (BuildConfig.isBuildMatchRom(getContext())) {
            return new RomSysStatEngine();
        } else if (BuildConfig.isRomSdkApp(getContext())) {
            return new RomEngine();
        } else if (BuildConfig.isApp2Rom(getContext())) {
            return new App2RomEngine();
        } else {
            return new AppEngine();
        }
    }

    public final QStatisticBaseEngine getEngine() {
        return engine;
    }

    /**
     * Returns 1 once the message is queued, not once the item is stored. The same ContentValues
     * object is read later on the timer thread.
     */
    public final int insertItem(ContentValues values) {
        boolean res = postMessageDelayed(MSG_ID_INSERT_DATA, values, delayMillis);
        return res ? 1 : 0;
    }
    
    /**
     * Copies each column from values into a new item and caches it through the engine.
     * handleMessage ignores the return value, which is always 0. The user id is pushed to
     * CrashReporter after each insert.
     */
    private int insertItemData(ContentValues values) {
        StatLog.logInfoAlt("QStatisticProviderImplment",
                "insertItemData- > PACKAGE: " + BuildConfig.getAppPackageName());

        QStatisticItemData data = new QStatisticItemData();
        data.setAppPkg(values.getAsString("app_package"));
        data.setAppVer(values.getAsString("app_version"));
        data.setKey(values.getAsString("key"));
        data.setDataType(values.getAsInteger("type"));
        data.setData(values.getAsString("data"));
        data.setStatisTime(values.getAsLong("statis_time"));
        data.setReportType(values.getAsInteger("report_type"));
        data.setExtra(values.getAsString("extra_data"));
        data.setBaseType(values.getAsInteger("base_type"));
        data.setSourceType(values.getAsInteger("source_type"));
        data.setReportBaseType(values.getAsInteger("report_base_type"));

        engine.saveData2Cache(data);

        CrashReporter.setUserId(getContext());
        return 0;
    }

    public final int triggerStatistic(ContentValues values) {
        boolean res = postMessageDelayed(MSG_ID_TRIGGER_STAT_ACTION, values,
                delayMillis);
        return res ? 1 : 0;
    }
    
    /**
     * "translateStatDatas" holds a serialized item array. When it decodes to null or to no items,
     * nothing is queued and the result is 0. Decoded items go to the data manager's queue instead
     * of saveData2Cache.
     */
    private int triggerStatisticData(ContentValues values) {
        byte[] translateData = values.getAsByteArray("translateStatDatas");
        // 序列化还原为对象
        QStatisticItemData[] datas = StatSerializUtils.deserializeStatItems(
                translateData);
        if (datas != null && datas.length != 0) {
            StatLog.logInfo("QStatisticProviderImplment",
                    "triggerStatisticData:" + datas.length);
            // Arrays.asList gives a fixed-size list backed by the decoded array.
            List<QStatisticItemData> list = Arrays.asList(datas);
            engine.getDataManager().queueItemList(list);
            return 1;
        }
        return 0;
    }

    public final int triggerCrash(ContentValues values) {
        boolean res = postMessageDelayed(MSG_ID_TRIGGER_CRASH_ACTION, values,
                delayMillis);
        return res ? 1 : 0;
    }

    /**
     * Same flow as triggerStatisticData, but the items are crash items and go to queueSpecialList.
     */
    private int triggerCrashData(ContentValues values) {
        byte[] translateData = values.getAsByteArray("translateStatDatas");
        // 序列化还原为对象
        QCrashItemData[] datas = StatSerializUtils.deserializeCrashItems(
                translateData);
        if (datas != null && datas.length != 0) {
            StatLog.logInfo("QStatisticProviderImplment",
                    "triggerCrashData:" + datas.length);
            List<QCrashItemData> list = Arrays.asList(datas);
            engine.getDataManager().queueSpecialList(list);
            return 1;
        }
        return 0;
    }

    public final void saveCacheToDb() {
        sendMessage(MSG_ID_SAVE_CACHE_DB);
    }

    /**
     * Runs on the timer thread, so it cannot interleave with a pending insert.
     */
    private void saveCacheImmediately() {
        StatLog.logDebug("QStatisticProviderImplment", "saveCache2DbImmediatyly");
        engine.flushCache();
    }

    public final void requestReportDataState() {
        sendMessage(MSG_ID_REQUEST_DATA_STATE);
    }
    
    /**
     * The item is cached and then a report is requested right away instead of waiting for the timer.
     */
    private void reportDataState() {
       
        QStatisticItemData packetState = buildItemData("T_SDK_REPORT_DATA_STATE_FLOW",
                String.valueOf(8), 1,
                16, 5);

        engine.saveData2Cache(packetState);
        engine.reportData();
    }

    public final void requestEngineFlush() {
        sendMessage(MSG_ID_REQUEST_ENGINE_FLUSH);
    }
    
    /**
     * A flush request is served by restarting the engine through onEngineStart.
     */
    private void flushEngine() {
        engine.onEngineStart();
    }

    /**
     * Runs directly on the caller's thread rather than through the handler, so the engine must
     * already exist. "type" becomes the data type and "baseType" the base type. The data is
     * escaped before storing, and source type 2 is set instead of 1. Only the cache save is inside
     * the try.
     */
    @Deprecated
    public final void saveSpecialData(ContentValues values) {
        long statisTime = PhoneUtils.getTodayStartSeconds();
        String data = values.getAsString("data");
        int baseType = values.getAsInteger("type").intValue();

        // 转换字符串
        data = StatisticStringUtils.escapeSpecialChars(data);

        QStatisticItemData itemData = new QStatisticItemData();
        itemData.setAppPkg(BuildConfig.getAppPackageName());
        itemData.setAppVer(BuildConfig.getQua(mContext));
        itemData.setKey(values.getAsString("key"));
        itemData.setDataType(baseType);
        itemData.setData(data);
        itemData.setStatisTime(statisTime);
        itemData.setReportType(1);
        itemData.setExtra("");
        itemData.setSourceType(2);
        itemData.setBaseType(values.getAsInteger("baseType"));
        try {
            engine.saveData2Cache(itemData);
        } catch (Exception e) {
            StatLog.logWarn("QStatisticProviderImplment",
                    "saveSpecialData err msg: " + e.getMessage() + ", e: " + e);
        }
    }

    /**
     * Builds a one-row, one-column "QIMEI" cursor, or returns null when the id is empty. getQImei
     * already returns "-10007" in place of an empty IMEI, so null only comes from an empty engine
     * value.
     */
    public final MatrixCursor queryQImeiCursor() {
        String qImeiStr = getQImei();
        MatrixCursor cursor = null;
        if (!TextUtils.isEmpty(qImeiStr)) {
            cursor = new MatrixCursor(new String[]{"QIMEI"});
            cursor.addRow(new String[]{qImeiStr});
            StatLog.logDebug("QStatisticProviderImplment",
                    "query QIMEI cursor:" + qImeiStr);
            return cursor;
        }

        if (UserActionEngineFactory.getInstance() != null) {
            UserActionEngineFactory.getInstance();
            getContext();
        }
        return null;
    }

    /**
     * Before the engine exists, the device IMEI from PhoneUtils is used. After that, the engine's
     * QIMEI is used. "-10007" replaces an empty IMEI or any exception, but an empty engine value
     * is returned as it is.
     */
    public final String getQImei() {
        String qImei = null;
        try {
            if (engine == null) {
                qImei = PhoneUtils.getImei(getContext());
                if (TextUtils.isEmpty(qImei)) {
                    qImei = "-10007";
                }
            } else {
                qImei = engine.getQimei();
            }
        } catch (Exception e) {
            StatLog.logInfoAlt("QStatisticProviderImplment",
                    "getQImeiStr -> err msg : " + e.getMessage() + ", e: " + e);
            qImei = "-10007";
        }
        return qImei;
    }

    /**
     * Returns null for an empty version. Before the engine exists, getTmsVer gives "-10007", so
     * the cursor is not null then.
     */
    public final MatrixCursor queryTmsVerCursor() {
        String tmsVerStr = getTmsVer();
        MatrixCursor cursor = null;
        if (!TextUtils.isEmpty(tmsVerStr)) {
            cursor = new MatrixCursor(
                    new String[]{"TMS_VERSION"});
            cursor.addRow(new String[]{tmsVerStr});
            StatLog.logDebug("QStatisticProviderImplment",
                    "query tmsVer cursor:" + tmsVerStr);
        }
        return cursor;
    }

    /**
     * Returns "-10007" when there is no engine yet or getTmsVersion throws.
     */
    public final String getTmsVer() {
        String tmsVer = "";

        if (engine == null) {
            return "-10007";
        } else {
            try {
                tmsVer = engine.getTmsVersion();
            } catch (Exception e) {
                StatLog.logInfoAlt("QStatisticProviderImplment",
                        "getTmsVerStr -> err msg : " + e.getMessage()
                                + ", e: " + e);
                tmsVer = "-10007";
            }
            return tmsVer;
        }
    }

    /**
     * The string array is posted as it is and read later on the timer thread.
     */
    public final int requestDeleteInvalidVerData(String[] params) {
        boolean res = postMessageDelayed(MSG_ID_DELETE_INVALID_VER_DATA,
                params, delayMillis);
        return res ? 1 : 0;
    }

    /**
     * params[0] is the key for onAppInfo and saveKeyValue, params[1] the value saved, and
     * params[2] the TMS version. Arrays shorter than two give -1. Otherwise the result is
     * saveKeyValue's.
     */
    private int deleteDbInvalidVerData(String[] params) {
        if (params != null && params.length >= 2) {
            try {
                String tmsVer = params[2];
                String romTmsVer = StatisticSharePreference.getRomTmsMaxVer(getContext());
                StatLog.logDebug("QStatisticProviderImplment",
                        params[0] + " tms ver:" + tmsVer + ", rom tms ver:" + romTmsVer);
                // The stored version is replaced when compareVersion gives -1 for the stored
                // version against the request's. This way the preference keeps the highest version
                // seen.
                if (TmsVersionParser.compareVersion(romTmsVer, tmsVer) == -1) {
                    StatisticSharePreference.setRomTmsMaxVer(getContext(), tmsVer);
                    StatLog.logDebug("QStatisticProviderImplment",
                            "current rom tms ver:" + StatisticSharePreference.getRomTmsMaxVer(getContext()));
                }
                engine.getDataManager().onAppInfo(params[0], tmsVer);
            } catch (Exception e) {
                engine.getDataManager().onAppInfo(params[0], "0.0.0.0");
                StatLog.logWarn("QStatisticProviderImplment",
                        "rom version not upgrade:" + e.getMessage());
            }
            return engine.saveKeyValue(params[0], params[1]);
        } else {
            StatLog.logWarn("QStatisticProviderImplment",
                    "deleteDbInvalidVerData -> req params is err");
        }
        return -1;
    }

    /**
     * Goes through the queue, so an init with a real pid that is handled before it can still
     * cancel it.
     */
    public final void requestDestroy(ContentValues values) {
        postMessageDelayed(MSG_ID_DESTROY, values, delayMillis);
    }

    /**
     * Each process that called init with a pid is held in pidList, and destroy removes it. The
     * engine is torn down only when no pid is left, so other processes keep it. If every init came
     * with pid -1 the list stays empty, and the first destroy tears the engine down. values must
     * carry "instance_pid". The singleton field is cleared together with the engine.
     */
    private void destroy(ContentValues values) {
        StatLog.logDebug("QStatisticProviderImplment", "start destroy");
        if (values == null) {
            StatLog.logWarn("QStatisticProviderImplment",
                    "destroy stat req values err");
            return;
        }
        // Here values must hold "instance_pid", or unboxing the null result throws.
        int pidKey = values.getAsInteger("instance_pid").intValue();
        if (pidList == null) {
            StatLog.logWarn("QStatisticProviderImplment",
                    "destroy stat without initMainDataProcess");
            return;
        }

        if (pidList.contains(pidKey)) {
            StatLog.logDebug("QStatisticProviderImplment",
                    "destroy called by pid:" + pidKey);
            // Integer.valueOf makes remove drop the pid by value. remove(int) would treat the pid
            // as an index.
            pidList.remove(Integer.valueOf(pidKey));
        }

        if (pidList.isEmpty()) {
            StatLog.logDebug("QStatisticProviderImplment",
                    "processer is empty completely destroy");
            engine.destroy();
            BuildConfig.resetInitMode();
            ImmediateReporter.getInstance();
            ImmediateReporter.resetInstance();
            instance = null;
        }
    }

    public final void requestSaveCrashData(ContentValues values) {
        postMessageDelayed(MSG_ID_SAVE_CRASH_DATA, values, delayMillis);
    }

    /**
     * Wraps the package, version and raw crash bytes and hands them to the engine on the timer
     * thread.
     */
    private void saveCrashData(ContentValues values) {
        QCrashItemData data = new QCrashItemData();
        data.setAppPkg(values.getAsString("app_package"));
        data.setAppVer(values.getAsString("app_version"));
        data.setData(values.getAsByteArray("crash_data"));
        engine.saveCrashData(data);
    }

    /**
     * Every branch returns false. With Handler.Callback, that lets the Handler's own handleMessage
     * also run. Unknown codes fall through and are ignored.
     */
    public boolean handleMessage(Message msg) {
        StatLog.logInfoAlt("QStatisticProviderImplment",
                "handleMessage -> msg what = " + msg.what);
        switch (msg.what) {
            case MSG_ID_INSERT_DATA:
                insertItemData((ContentValues) msg.obj);
                return false;
            case MSG_ID_SAVE_CACHE_DB:
                saveCacheImmediately();
                return false;
            // A process's init (pid other than -1) cancels a pending destroy, so that init is not
            // undone; the pid -1 init that every provider call posts first leaves it.
            case MSG_ID_MAIN_PROCESS_INIT:
                cancelPendingDestroy(msg.arg1);
                //此时 msg.arg1=pid
                initWorkEnv(msg.arg1);
                return false;
            case MSG_ID_DELETE_INVALID_VER_DATA:
                deleteDbInvalidVerData((String[]) msg.obj);
                return false;
            case MSG_ID_TRIGGER_CRASH_ACTION:
                triggerCrashData((ContentValues) msg.obj);
                return false;    
            case MSG_ID_TRIGGER_STAT_ACTION:
                triggerStatisticData((ContentValues) msg.obj);
                return false;
            case MSG_ID_SAVE_CRASH_DATA:
                saveCrashData((ContentValues) msg.obj);
                return false;
            case MSG_ID_REQUEST_DATA_STATE:
                reportDataState();
                return false;
            case MSG_ID_REQUEST_ENGINE_FLUSH:
                flushEngine();
                return false;
            case MSG_ID_DESTROY:
                destroy((ContentValues) msg.obj);
                return false;
        }
        return false;
    }
}
