/*
 * Wraps the CrashReport library behind static calls: init keeps the first non-null context and
 * listener, then initRqd runs the library's Java crash setup once and, if asked, native crash
 * setup through NativeLibLoader. The crashHandleListener handed to the library keeps running
 * counters in StatisticSharePreference. onCrashHandleStart saves the library's stored-record count
 * in storedRecordCount, and onCrashHandleEnd writes that value into a flow entry. Each callback
 * then forwards to the optional QStatCrashListener. All state lives in static fields, and the
 * callbacks record counts only once init has set appContext.
 */
package qrom.component.statistic.basic.crash;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.feedback.eup.CrashHandleListener;
import com.tencent.feedback.eup.CrashReport;

import java.io.File;

import qrom.component.statistic.QStatCrashListener;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.prefs.PhoneUtils;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.uri.ProviderUtils;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.impl.QStatisticImpl;
import qrom.component.statistic.romSys.RomSysProxy;

/**
 * 异常上报管理器， 对异常上报的全部接口进行管理，简化复杂的逻辑， 对RQD接口的进行包装
 * <ul>
 * <li>初始化、设置UserId</li>
 * <li>RQD记录的数量</li>
 * <li>获取RQD记录</li>
 * <li>提交Catch的异常</li>
 * </ul>
 */
public final class CrashReporter {

    /**
     * Becomes true only after initCrashReport returns without throwing. Native setup failures are
     * caught inside initNativeCrash, so they do not keep it false.
     */
    private static boolean crashInited = false;
    /**
     * 是否设置了qimei
     */
    private static boolean userIdSet = false;

    /**
     * 设置回调
     */
    private static QStatCrashListener crashListener = null;
    /**
     * 每次产生崩溃时，DB中记录的条数
     */
    private static int storedRecordCount = 0;
    /**
     * 全局Context, 用于获取异常记录的条数
     */
    private static Context appContext = null;

    /**
     * 返回RQD里DB里的数量
     */
    public static int countCrashRecords(Context context) {
        // Read straight from the library each call; nothing is cached here, so the value reflects
        // the library's store at call time.
        return CrashReport.countExceptionDatas(context);
    }

    /**
     * 获取RQD里DB里的崩溃信息
     */
    public static byte[] getCrashRecords(Context context) {
        return CrashReport.getExceptionDatas(context);
    }

    /**
     * 提交异常
     *
     * @param e         异常
     * @param tag       标签
     * @param extraInfo 额外信息
     */
    public static void reportCatchedException(Throwable e, String tag,
                                              byte[] extraInfo) {
        // The exception is wrapped in a RuntimeException with message "CatchedExcetpion" and the
        // original as its cause. The calling thread is reported.
        CrashReport.handleCatchException(Thread.currentThread(), wrapException(e), tag, extraInfo);
    }

    public static void initCrashSdk(Context context) {
        // Passes no listener and leaves native crash reporting off. Because init only fills empty
        // fields, a later init call can still supply a listener.
        init(context, null, false);
    }

    public static void init(Context context, QStatCrashListener listener, boolean enableNativeCrash) {
        // Only the first non-null context is kept; later contexts are ignored, so the callbacks
        // and the ROM branch of setUserId always use the first one given.
        if (appContext == null) {
            appContext = context;
        }
        if (crashListener == null) {
            crashListener = listener;
        }
        // isAppOnly is worked out from this call's context and forwarded to the library init as
        // is.
        initRqd(context, BuildConfig.isAppOnly(context), true, enableNativeCrash);
    }

    /**
     * 初始化crash
     *
     * @param context
     * @param isAppOnly
     * @param enableCatchAnrTrace
     * @param enableNativeCrash   是否开启原生层的crash上报
     */
    private static void initRqd(Context context, boolean isAppOnly, boolean enableCatchAnrTrace, boolean enableNativeCrash) {
        // After one successful init, further calls only log; the context and listener fields above
        // may still have been filled by this call.
        if (crashInited) {
            // 已经初始化过，不再调用
            StatLog.logInfoAlt("QRomStatCrashReport", "initRQD -> already init rqd");
        } else {
            try {
                StatLog.logInfoAlt("QRomStatCrashReport", "initRQD ->initCrashReport");
                // 初始化crashReport
                initCrashReport(context, isAppOnly);
                // 如果开启原生层的crash上报
                if (enableNativeCrash) {
                    // initNativeCrash reports failure by returning false rather than throwing, so
                    // crashInited still becomes true and later init calls do not retry native
                    // setup.
                    initNativeCrash(context, true);
                }
                crashInited = true;
            } catch (Exception e) {
                // A throw from the library init is logged and swallowed; crashInited stays false,
                // so the next init call tries again.
                StatLog.logWarn("QRomStatCrashReport", e.getMessage());
            }
        }
    }

    /**
     * 将qimei设置为RQD的UserId
     *
     * @param context
     */
    public static void setUserId(Context context) {
        // Returns before touching the flag, so a null context never counts as the one-time set.
        if (context == null) {
            return;
        }
        // 这里只设置一次
        if (userIdSet) {
            StatLog.logDebug("QRomStatCrashReport", " had setUserId");
            return;
        }
        // 设置qimei
        String qimei = null;
        // ROM and App2Rom modes read the id through RomSysProxy using the stored appContext.
        // Otherwise an app-only build reads it from ProviderUtils and any other build falls back
        // to the IMEI, both using the passed context.
        if (BuildConfig.isRomAvailable(appContext) || BuildConfig.isApp2Rom(appContext)) {
            qimei = RomSysProxy.getInstance().getQimei(appContext);
        } else {
            if (BuildConfig.isAppOnly(context)) {
                qimei = ProviderUtils.getQimei(context);
            } else {
                qimei = PhoneUtils.getImei(context);
            }
        }
        // An empty id or one containing '-' (for example "abc-123") is skipped without setting the
        // flag, so a later call can try again once a usable id is available.
        if (!TextUtils.isEmpty(qimei) && !qimei.contains("-")) {
            StatLog.logDebug("QRomStatCrashReport", new StringBuilder().append("qimei:").append(qimei).toString());
            // The flag is set before the library call, so this branch runs at most once per
            // process.
            userIdSet = true;
            CrashReport.setUserId(context, qimei);
            StatLog.logDebug("QRomStatCrashReport", "set user id success");
        }
    }

    /**
     * 打开日志
     */
    public static void enableLog() {
        CrashReport.setLogAble(true, false);
    }

    private static void initCrashReport(Context context, boolean isAppOnly) {
        // Locks on the shared listener object so two threads are never inside the library's init
        // at the same moment.
        synchronized (crashHandleListener) {
            // The listener passed here is what receives the start, end and saving callbacks
            // defined below.
            CrashReport.initCrashReport(context, crashHandleListener, null, isAppOnly, null);
        }
    }

    /**
     * Returns true only when a library path was resolved and the native init call did not throw.
     * Install type 1 (system flag) copies the .so into files/libs. Type 2 expects it under
     * /data/data/<package>/lib. Type 0 or -1 returns false without native init.
     */
    private static boolean initNativeCrash(Context context, boolean enableCatchAnrTrace) {
        try {
            StringBuilder tombLocation = new StringBuilder();
            // getDir creates the private "tomb" directory if needed; its absolute path is handed
            // to the native init as the tomb location.
            tombLocation.append(context.getDir("tomb", Context.MODE_PRIVATE).getAbsolutePath());
            StatLog.logDebug("QRomStatCrashReport", new StringBuilder().append("init crash native, tomb file location:").append(tombLocation.toString()).toString());
            File tmsLibPath = null;
            // 系统应用：从apk中拷贝so到files/libs下
            if (NativeLibLoader.getAppInstallType(context) == 1) {
                // ensureNativeLib copies the file out of the APK only when it is not already in
                // files/libs.
                if (!NativeLibLoader.ensureNativeLib(context)) {
                    return false;
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(context.getFilesDir()).append(File.separator).append("libs").append(File.separator)
                            .append("libNativeRQDTMS_1_8_3.so");
                    tmsLibPath = new File(sb.toString());
                }
            } else {
                // 其余应用：so位于/data/data/包名/lib下
                if (NativeLibLoader.getAppInstallType(context) == 2) {
                    StringBuilder libName = new StringBuilder();
                    // Built from BuildConfig.getAppPackageName(), giving
                    // /data/data/<package>/lib/libNativeRQDTMS_1_8_3.so.
                    libName.append(File.separator).append("data").append(File.separator).append("data")
                            .append(File.separator).append(BuildConfig.getAppPackageName()).append(File.separator)
                            .append("lib").append(File.separator)
                            .append("libNativeRQDTMS_1_8_3.so");
                    tmsLibPath = new File(libName.toString());
                    // 确保该文件存在
                    if (!tmsLibPath.exists()) {
                        StatLog.logWarn("QRomStatCrashReport", "您开启了Native层Crash上报但libNativeRQDTMS_1_8_3.so文件不存在, 请确保改文件已加入工程libs/armeabi/下");
                        return false;
                    }
                } else {
                    return false;
                }
            }
            CrashReport.initNativeCrashReport(context, tombLocation.toString(), true, null,
                    tmsLibPath);
            return true;
        } catch (Exception e) {
            StatLog.logWarn("QRomStatCrashReport", e.getMessage());
            return false;
        }
    }

    private static RuntimeException wrapException(Throwable e) {
        return new RuntimeException("CatchedExcetpion", e);
    }

    /**
     * Callbacks given to the library. The extra-message and extra-data hooks return null, so
     * nothing extra is attached to a record. Every other callback catches its own exceptions and
     * calls crashListener in a separate try, so a failure in the statistics step cannot stop the
     * listener from being notified.
     */
    private static CrashHandleListener crashHandleListener = new CrashHandleListener() {

        @Override
        public String getCrashExtraMessage(boolean isNativeCrashed,
                                           String crashType, String crashAddress, String crashStack, int crashId, long crashTime) {
            return null;
        }

        @Override
        public byte[] getCrashExtraData(boolean isNativeCrashed, String crashType,
                                        String crashAddress, String crashStack, int crashId, long crashTime) {
            return null;
        }

        @Override
        public boolean onCrashHandleEnd(boolean isNativeCrashed) {
            int countStored = 0;
            // Stays -101 in the log line when appContext is null or an exception occurs before the
            // count is read.
            int crashEndRqdDbCount = -101;
            try {
                if (appContext != null) {

                    // Time since the last recorded crash start; the sign is dropped so a clock set
                    // backwards still gives a positive gap.
                    long duration = System.currentTimeMillis()
                            - StatisticSharePreference.getCrashStartTime(appContext);
                    if (duration < 0) {
                        duration = -duration;
                    }

                    // Example: stored 10000, now 13000, gap 3000 < 5000, so the method returns at
                    // once. That skips the counters, the flow entry and
                    // crashListener.onCrashHandleEnd.
                    if (duration < 5000) { // 距上次记录不足5秒则直接返回
                        return true;
                    }

                    crashEndRqdDbCount = StatisticSharePreference.getCrashHandlerEndCrashCount(appContext);
                    countStored = CrashReport.countStoredRecord(appContext);
                    // Running total: a saved count of 3 plus 2 stored records is written back as
                    // 5.
                    StatisticSharePreference.setCrashHandlerEndCrashCount(appContext, crashEndRqdDbCount + countStored);
                    // Written after the count so that another end within 5 seconds takes the early
                    // return above.
                    StatisticSharePreference.setCrashStartTime(appContext, System
                            .currentTimeMillis());

                    // 记录DB数量的变化流水
                    StringBuffer flowBuffer = new StringBuffer();
                    // The flow string only grows here. Entries are joined by ';' and each is
                    // "time_startCount_endCount", so "T1_1_2" becomes "T1_1_2;T2_2_3".
                    String oldCrashFlow = StatisticSharePreference.getSdkRqdDbChangeFlow(appContext);
                    if (!TextUtils.isEmpty(oldCrashFlow)) {
                        flowBuffer.append(oldCrashFlow);
                        flowBuffer.append(";");
                    }
                    flowBuffer.append(System.currentTimeMillis());//时间戳
                    flowBuffer.append("_");
                    // Value set by the latest onCrashHandleStart in this process, or 0 if none has
                    // run.
                    flowBuffer.append(storedRecordCount);//开始处理时DB的数量
                    flowBuffer.append("_");
                    flowBuffer.append(countStored);//结束处理时DB的数量
                    String crashFlow = flowBuffer.toString();
                    StatisticSharePreference.setSdkRqdDbChangeFlow(appContext, crashFlow);
                    StatLog.logInfoAlt("QRomStatCrashReport",
                            new StringBuilder().append("crash flow:").append(crashFlow).toString());
                }

                StatLog.logInfoAlt("QRomStatCrashReport",
                        (isNativeCrashed ? "Native" : "Java")
                                + " handle end, mCrashEndRQDDBCount:"
                                + countStored
                                + ",  endCrashCount: "
                                + crashEndRqdDbCount);
            } catch (Exception e) {
                StatLog.logWarnException("QRomStatCrashReport", e);
            }

            try {
                if (crashListener != null) {
                    crashListener.onCrashHandleEnd();
                }
            } catch (Exception e) {
                StatLog.logWarnException("QRomStatCrashReport", e);
            }
            return true;
        }

        @Override
        public void onCrashHandleStart(boolean isNativeCrashed) {

            // Stays -100 in the log line when appContext is null or the read fails.
            int crashStartRqdCount = -100;

            try {
                if (appContext != null) {
                    //累计崩溃的次数，不去重
                    int crashStartSdkSelf = StatisticSharePreference.getCrashHandlerStartSdkSelf(appContext);
                    crashStartSdkSelf++;

                    // Running total: a saved count of 4 plus 1 stored record is written back as 5.
                    // storedRecordCount is also kept for the end callback's flow entry.
                    crashStartRqdCount = StatisticSharePreference.getCrashHandlerStartCrashCount(appContext);
                    //获取DB的数量
                    storedRecordCount = CrashReport.countStoredRecord(appContext);
                    StatisticSharePreference.setCrashHandlerStartSdkSelf(appContext, crashStartSdkSelf);
                    StatisticSharePreference.setCrashHandlerStartCrashCount(appContext, crashStartRqdCount
                            + storedRecordCount);
                }

                // When appContext is null this logs whatever storedRecordCount already held.
                StatLog.logInfoAlt("QRomStatCrashReport", (isNativeCrashed ? "Native" : "Java")
                        + " handle start, mCrashStartRQDDBCount:"
                        + storedRecordCount
                        + ", startCrashCount: "
                        + crashStartRqdCount);
            } catch (Exception e) {
                StatLog.logWarnException("QRomStatCrashReport", e);
            }
            try {
                if (crashListener != null) {
                    crashListener.onCrashHandleStart();
                }
            } catch (Exception e) {
                StatLog.logWarnException("QRomStatCrashReport", e);
            }
        }

        @Override
        public boolean onCrashSaving(boolean isNativeCrashed, String crashType,
                                     String crashAddress, String crashStack, int crashId, long crashTime,
                                     String extraMessage, String crashExtraData, String absoluteFilePath) {
            try {
                // QUA is taken using QStatisticImpl's context, not appContext. The message is
                // written once as an info log and once as a crash log wrapped in a new Exception.
                String qua = BuildConfig
                        .getQua(QStatisticImpl.getInstance().getContext());
                StringBuilder sb = new StringBuilder();
                sb.append("\n--> QUA:").append(qua)
                        .append("\n--> crashTime: ").append(crashTime)
                        .append(".\n--> isNativeCrashed: ").append(isNativeCrashed)
                        .append(".\n--> crashtype: ").append(crashType)
                        .append(".\n--> crashAddress: ").append(crashAddress)
                        .append(".\n--> crashStack: ").append(crashStack)
                        .append("\n Crash info end! --> The crash not cause by stat!");
                String moduleCrashMsg = sb.toString();
                StatLog.logInfoAlt("QRomStatCrashReport", crashType + " \n  package :" + BuildConfig.getAppPackageName() + "\n " + moduleCrashMsg);
                StatLog.logCrash("QRomStatCrashReport",
                        new Exception(moduleCrashMsg));

            } catch (Exception e) {
                StatLog.logWarnException("QRomStatCrashReport", e);
            }
            try {
                if (crashListener != null) {
                    crashListener.onCrashSaving(isNativeCrashed, crashType, crashAddress,
                            crashStack, crashId, crashTime, extraMessage, crashExtraData,
                            absoluteFilePath);
                }
            } catch (Exception e) {
                StatLog.logWarnException("QRomStatCrashReport", e);
            }
            // Returns true after the listener call whether or not the logging or the listener
            // threw.
            return true;
        }

    };
}
