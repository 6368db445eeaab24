/*
 * Client side of the ROM statistics service: looks up the "qrom_framework_stat" system service as
 * an IQRomStatSysService and wraps each remote call, and also sets up the main-process provider
 * and hands out the local Binder implementation. Every remote wrapper calls getRomService first,
 * so the service is looked up anew on each call instead of being cached. Failures map to fixed
 * results: int methods return -1 when no Binder is found and -2 when the call throws, while the
 * string getters return sentinel strings. One lazily created instance holds the single
 * QStatRomSysBinderService it returns.
 */
package qrom.component.statistic.romSys;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import java.util.Map;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.aidl.IQRomStatSysService;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.PhoneUtils;
import qrom.component.statistic.basic.prefs.StatisticStringUtils;
import qrom.component.statistic.impl.QStatisticImpl;

/**
 * 获取RomSys服务.
 */
public final class RomSysProxy {

    private String logTag = "QStatRomSysProxyer";

    /**
     * Set on the first getInstance call and returned on every later one.
     */
    private static RomSysProxy instance = null;

    /**
     * Created by the first initService call and returned again afterwards, so the same Binder
     * object is handed out each time.
     */
    private QStatRomSysBinderService binderService;

    private RomSysProxy() {
        super();
    }

    public static RomSysProxy getInstance() {
        if (instance == null) {
            instance = new RomSysProxy();
        }
        return instance;
    }

    /**
     * 初始化主进程实例并返回Binder服务.
     */
    public final QStatRomSysBinderService initService(Context context) {
        // 主进程初始化上报实例.
        ContentValues reqValues = new ContentValues();
        // The current pid is registered with the provider; destroyStat later sends the same
        // Process.myPid() value under the same key.
        reqValues.put("instance_pid", Process.myPid());
        // Provider and QStatisticImpl setup run on every initService call, even when the Binder
        // already exists; only the Binder object is reused.
        StatisticProviderImpl.getInstance().initMainProcess(context, reqValues);
        QStatisticImpl.getInstance().attachContext(context);

        if (binderService == null) {
            binderService = new QStatRomSysBinderService();
        }
        return binderService;
    }

    /**
     * 获取Rom的Binder服务.
     */
    public final IQRomStatSysService getRomService(Context context) {
        IQRomStatSysService romStatSysService = null;
        try {
            // Any failure ends in null: asInterface on a null Binder gives null, and a failed cast
            // or other exception is caught and logged, so callers only need a null check.
            IBinder binder = (IBinder) context.getSystemService("qrom_framework_stat");
            romStatSysService = IQRomStatSysService.Stub.asInterface(binder);
        }
        catch (Exception e) {
            romStatSysService = null;
            StatLog.logWarnWithError(logTag, "getQRomBinderServiceForSdk", e);
        }
        return romStatSysService;
    }

    /**
     * 删除Rom中过期数据.
     */
    public final int deleteInvalidData(Context context, String app_package, String app_version, String extra_data) {
        int result = -1;

        IQRomStatSysService romStatSysService = getRomService(context);
        if (romStatSysService == null) {
            StatLog.logWarn(logTag, "deleteRomInvalidData ->binder is null ");
            return result;
        }

        try {
            Bundle reqValues = new Bundle();
            reqValues.putString("app_package", app_package);
            reqValues.putString("app_version", app_version);
            reqValues.putString("extra_data", extra_data);
            // On QStatRomSysBinderService this returns -1 for a null Bundle, otherwise the
            // provider's delete result, and that value is passed back unchanged.
            result = romStatSysService.deleteRomInvalidData(reqValues);
            return result;
        }
        catch (Exception e) {
            StatLog.logWarnWithError(logTag, "deleteRomInvalidData ->binder get data fails", e);
            result = -2;
        }
        return result;
    }

    /**
     * 把统计数据同步到ROM.
     */
    public final int synStatData(Context context, byte[] datas) {
        // Type 0 makes QStatRomSysBinderService hand the bytes to triggerStatistic.
        return sendStatData(context, 0, datas);
    }

    /**
     * 把崩溃数据同步到ROM.
     */
    public final int synCrashData(Context context, byte[] datas) {
        // Type 1 makes QStatRomSysBinderService hand the bytes to triggerCrash.
        return sendStatData(context, 1, datas);
    }

    /**
     * 按数据类型把数据同步到ROM.
     */
    private int sendStatData(Context context, int dataType, byte[] datas) {
        int result = -1;

        IQRomStatSysService romStatSysService = getRomService(context);
        if (romStatSysService == null) {
            StatLog.logWarn(logTag, "synStatData2Rom ->binder is null, dataType =  " + dataType);
            return result;
        }
        try {
            StatLog.logWarn(logTag, "synStatData2Rom ->binder synStatisticData2Rom, dataType =  " + dataType);
            Bundle reqValues = new Bundle();
            reqValues.putInt("type", dataType);
            reqValues.putByteArray("data", datas);
            // reqType is 0 because synStatisticData2Rom only accepts that value; the real data
            // kind travels in the Bundle's "type". A null or empty datas comes back as -2 from
            // QStatRomSysBinderService, the same code used here for a thrown exception.
            result = romStatSysService.synStatisticData2Rom(0, reqValues);
            return result;
        }
        catch (Exception e) {
            StatLog.logWarnWithError(logTag, "synStatData2Rom ->binder get data fails, " + " dataType =  " + dataType, e);
            result = -2;
        }
        return result;
    }

    /**
     * 获取的QIMEI
     */
    public final String getQimei(Context context) {
        IQRomStatSysService romStatSysService = getRomService(context);
        // This start value is returned when no Binder is found; -10103 replaces it after a remote
        // exception and -10104 after an empty remote answer, so callers can tell these three
        // outcomes apart from a real QIMEI.
        String qimei = "-10102";
        if (romStatSysService != null) {
            try {
                StatLog.logInfoAlt(logTag, "getQimei-> romStatSysService");
                qimei = romStatSysService.getQIMEI();
            }
            catch (Exception e) {
                qimei = "-10103";
                StatLog.logWarnWithError(logTag, "getQimei ->binder get data fails", e);
                // Returning here keeps the exception code from being checked or replaced below.
                return qimei;
            }
        }

        // An empty value from the remote side becomes -10104.
        if (StatisticStringUtils.isEmpty(qimei)) {
            qimei = "-10104";
        }
        return qimei;
    }

    /**
     * 获取TMS版本
     */
    public final String getTmsVersion(Context context) {
        IQRomStatSysService romStatSysService = getRomService(context);
        // Uses the same three sentinel strings as getQimei, for the same cases.
        String tmsVersion = "-10102";
        if (romStatSysService != null) {
            try {
                tmsVersion = romStatSysService.getTmsVersion();
            }
            catch (Exception e) {
                tmsVersion = "-10103";
                StatLog.logWarnWithError(logTag, "getTmsVersion ->binder get data fails", e);
                return tmsVersion;
            }
        }

        if (StatisticStringUtils.isEmpty(tmsVersion)) {
            tmsVersion = "-10104";
        }
        return tmsVersion;
    }

    /**
     * 通知服务立即上报所有数据.
     */
    public final int reportAllStatDatas(Context context) {
        int result = -1;
        IQRomStatSysService romStatSysService = getRomService(context);
        if (romStatSysService == null) {
            StatLog.logWarn(logTag, "reportAllStatDatas ->binder is null ");
            return result;
        }
        else {
            try {
                // The result is whatever the remote service returns; -2 covers a RemoteException
                // or any other failure during the call.
                result = romStatSysService.reportAllStatDatas();
                return result;
            }
            catch (Exception e) {
                result = -2;
                StatLog.logWarnWithError(logTag, "reportAllStatDatas ->binder get data fails", e);
                return result;
            }

        }
    }

    /**
     * 服务销毁进程PID对应的实例.
     */
    public final int destroyStat(Context context) {
        IQRomStatSysService romStatSysService = getRomService(context);
        if (romStatSysService == null) {
            StatLog.logWarn(logTag, "destroyStat ->binder is null ");
            return -1;
        }
        else {
            try {
                Bundle reqValues = new Bundle();
                // Sends this process's pid, the same value initService registered with the
                // provider.
                reqValues.putInt("instance_pid", Process.myPid());

                return romStatSysService.destroyStat(reqValues);
            }
            catch (Exception e) {
                StatLog.logWarnWithError(logTag, "destroyStat ->binder get data fails", e);
            }
            // Reached only after an exception, since a successful call returns inside the try.
            return -2;

        }
    }

    /**
     * 服务将内存中的缓存写库
     */
    public final int saveStatCacheImmediately(Context context) {
        IQRomStatSysService romStatSysService = getRomService(context);
        if (romStatSysService == null) {
            StatLog.logWarn(logTag, "saveStatCacheImmediately ->binder is null ");
            return -1;
        }
        else {
            try {
                // The method is called under the interface's own spelling,
                // saveStatCacheImmediatyly.
                return romStatSysService.saveStatCacheImmediatyly();
            }
            catch (Exception e) {
                StatLog.logWarnWithError(logTag, "saveStatCacheImmediately ->binder get data fails,", e);
                return -2;
            }

        }
    }

    /**
     * 通知服务初始化Beacon.
     */
    public final int initBeacon(Context context) {
        IQRomStatSysService romStatSysService = getRomService(context);
        if (romStatSysService == null) {
            StatLog.logWarn(logTag, "initBeacon ->binder is null ");
            return -1;
        }
        else {
            try {
                return romStatSysService.initBeacon();
            }
            catch (Exception e) {
                StatLog.logWarnWithError(logTag, "initBeacon ->binder get data fails, ", e);
                return -2;
            }

        }
    }

    /**
     * 直接传递集合(应用在 push 中使用)
     */
    public final int triggerStatDataByMap(Context context, Map pushMap) {
        // The map is flattened into one query string; an empty result returns -3 before any Binder
        // lookup.
        String stringData = StatisticStringUtils.buildQueryString(pushMap);
        if (StatisticStringUtils.isEmpty(stringData)) {
            StatLog.logInfoAlt(logTag, "triggerStatDataByType -> data is empty！ ");
            return -3;
        }
        // Fixed push values in parameter order: reqType 7, key "push-100001", stat type 7, report
        // type 1, source type 2, base type 3, values_key_immediately_report -1, report base type
        // 4.
        return triggerStatDataByType(context, 7, "push-100001", stringData, 7, 1, 2, 3, -1, 4);
    }

    /**
     * 抛出数据给服务.
     */
    public final int triggerStatDataByType(Context context, int reqType, String key, String data, int dataStatType, int reportType, int sourceType, int base_type, int valuesKeyImmediatelyReport, int reportBaseType) {
        IQRomStatSysService romStatSysService = getRomService(context);
        if (romStatSysService == null) {
            StatLog.logWarn(logTag, "triggerStatDataByType ->binder is null, reqType =  " + reqType + ", dataStatType = " + dataStatType);
            return -1;
        }

        // These keys match the ones QStatRomSysBinderService.triggerDataByType reads; dataStatType
        // travels as "type", while reqType is passed separately as the call argument.
        Bundle reqValues = new Bundle();
        reqValues.putString("key", key);
        reqValues.putString("data", data);
        reqValues.putInt("type", dataStatType);
        reqValues.putInt("source_type", sourceType);
        reqValues.putInt("base_type", base_type);

        // extra_data is always empty and statis_time is whatever PhoneUtils.getTodayStartSeconds
        // returns, so callers cannot set either; package and version come from BuildConfig.
        reqValues.putString("extra_data", "");
        reqValues.putInt("report_type", reportType);
        reqValues.putLong("statis_time", PhoneUtils.getTodayStartSeconds());
        reqValues.putString("app_package", BuildConfig.getAppPackageName());
        reqValues.putString("app_version", BuildConfig.getQua(context));
        reqValues.putInt("values_key_immediately_report", valuesKeyImmediatelyReport);
        reqValues.putInt("report_base_type", reportBaseType);

        try {
            int result = romStatSysService.triggerDataByType(reqType, reqValues);
            return result;
        }
        catch (Exception e) {
            StatLog.logWarnWithError(logTag, "triggerStatDataByType ->binder get data fails", e);
            return -2;
        }

    }

}
