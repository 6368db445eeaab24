/*
 * Server side of the IQRomStatSysService Binder interface: each call unpacks its Bundle into
 * ContentValues or plain values and forwards them to the StatisticProviderImpl singleton. Most
 * methods return 0 right after forwarding, while synStatisticData2Rom, deleteRomInvalidData and
 * triggerDataByType return the provider's result or a negative code for bad input. RomSysProxy
 * fills the Bundles on the client side with the same key strings, so a key renamed here must be
 * renamed there too.
 */
package qrom.component.statistic.romSys;

import android.content.ContentValues;
import android.os.Bundle;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.aidl.IQRomStatSysService;
import qrom.component.statistic.basic.log.StatLog;

/**
 * Binder 接口实现类
 */
public class QStatRomSysBinderService extends IQRomStatSysService.Stub {

    private String TAG = "QStatRomSysBinderService";

    @Override
    public int destroyStat(Bundle reqBundle) {
        StatLog.logInfoAlt(TAG, "destroyStat -> start");

        // With a null Bundle the pid stays -1 and is still forwarded; with a Bundle that lacks the
        // key, getInt yields 0.
        int instance_pid = -1;
        if (reqBundle != null) {
            instance_pid = reqBundle.getInt("instance_pid");
        }

        ContentValues reqValues = new ContentValues();
        reqValues.put("instance_pid", instance_pid);
        StatisticProviderImpl.getInstance().requestDestroy(reqValues);
        return 0;
    }

    @Override
    public String getQIMEI() {
        StatLog.logInfoAlt(TAG, "getQIMEI -> start");
        return StatisticProviderImpl.getInstance().getQImei();
    }

    @Override
    public String getTmsVersion() {
        return StatisticProviderImpl.getInstance().getTmsVer();
    }

    @Override
    public int reportAllStatDatas() {
        StatLog.logInfoAlt(TAG, "reportAllStatDatas -> start");
        StatisticProviderImpl.getInstance().requestReportDataState();
        // 立即调用，这里无法返回服务器结果
        return 0;
    }

    @Override
    public int initBeacon() {
        StatLog.logInfoAlt(TAG, "initBeacon -> start");
        // A Beacon init request is served by asking the provider to flush its engine.
        StatisticProviderImpl.getInstance().requestEngineFlush();
        return 0;
    }

    @Override
    public int triggerStatisticUserData(Bundle reqData) {
        StatLog.logInfoAlt(TAG, "triggerStatisticUserData -> start");
        return 0;
    }

    @Override
    public int synStatisticData2Rom(int reqType, Bundle reqData) {
        StatLog.logInfoAlt(TAG, "synStatisticData2Rom -> start");

        // Only reqType 0 is handled; any other reqType, or a dataType other than 0 or 1, falls
        // through to -99.
        if (reqType == 0) {
            // Input is checked before any provider call: -1 for a null Bundle, -2 for an absent or
            // empty payload.
            if (reqData == null) {
                return -1;
            }
            // A missing "type" key reads as 0, so such a Bundle is treated as statistic data.
            int dataType = reqData.getInt("type");

            byte[] datas = reqData.getByteArray("data");
            if (datas == null || datas.length == 0) {
                return -2;
            }

            StatLog.logInfoAlt(TAG, "synStatisticData2Rom -> dataType = " + dataType);

            ContentValues reqValues = new ContentValues();
            // The raw bytes go to the provider under one key; dataType 0 routes to
            // triggerStatistic and 1 to triggerCrash, the values RomSysProxy.synStatData and
            // synCrashData put into "type".
            reqValues.put("translateStatDatas", datas);

            switch (dataType) {
                case 0: {
                    return StatisticProviderImpl.getInstance().triggerStatistic(reqValues);
                }
                case 1: {
                    return StatisticProviderImpl.getInstance().triggerCrash(reqValues);
                }
            }
        }

        return -99;
    }

    @Override
    public int saveStatCacheImmediatyly() {
        StatLog.logInfoAlt(TAG, "saveStatCacheImmediatyly -> start");
        StatisticProviderImpl.getInstance().saveCacheToDb();
        return 0;
    }

    @Override
    public int deleteRomInvalidData(Bundle reqValues) {
        StatLog.logInfoAlt(TAG, "deleteRomInvalidData -> start");

        if (reqValues == null) {
            StatLog.logInfoAlt(TAG, "deleteRomInvalidData -> reqValues is null");
            return -1;
        }

        String app_package = reqValues.getString("app_package");
        String app_version = reqValues.getString("app_version");
        String extra_data = reqValues.getString("extra_data");

        // The strings are passed by position as package, version and extra data, and any of them
        // is null if the caller left that key out.
        return StatisticProviderImpl.getInstance().requestDeleteInvalidVerData(new String[]{
                app_package,
                app_version,
                extra_data});
    }

    @Override
    public int triggerDataByType(int reqType, Bundle reqData) {

        // A null Bundle gives -4 here, unlike the -1 the other methods use for the same case.
        if (reqData == null) {
            StatLog.logInfoAlt(TAG, "triggerDataByType -> reqData is null");
            return -4;
        }

        String key = reqData.getString("key");
        String data = reqData.getString("data");
        // Missing keys take defaults: type and base_type -1, report_type 1, statis_time -1,
        // report_base_type 0; source_type and values_key_immediately_report read as 0 through
        // getInt without a default.
        int type = reqData.getInt("type", -1);
        int base_type = reqData.getInt("base_type", -1);
        int source_type = reqData.getInt("source_type");
        int report_type = reqData.getInt("report_type", 1);
        long statis_time = reqData.getLong("statis_time", -1);

        String app_package = reqData.getString("app_package");
        String app_version = reqData.getString("app_version");
        String extra_data = reqData.getString("extra_data");

        int values_key_immediately_report = reqData.getInt("values_key_immediately_report");

        int report_base_type = reqData.getInt("report_base_type", 0);

        // Every value is copied under the same key it arrived with, so the provider sees the
        // client's key names unchanged.
        ContentValues reqValues = new ContentValues();
        reqValues.put("app_package", app_package);
        reqValues.put("app_version", app_version);
        reqValues.put("key", key);
        reqValues.put("type", type);
        reqValues.put("data", data);
        reqValues.put("statis_time", statis_time);
        reqValues.put("report_type", report_type);
        reqValues.put("extra_data", extra_data);
        reqValues.put("base_type", base_type);
        reqValues.put("source_type", source_type);
        reqValues.put("values_key_immediately_report", values_key_immediately_report);
        reqValues.put("report_base_type", report_base_type);
        return StatisticProviderImpl.getInstance().insertItem(reqValues);
    }

    @Override
    public byte[] getDatas(int resType) {
        StatLog.logInfoAlt(TAG, "getDatas -> start");
        return null;
    }

}
