/*
 * Static bridge methods that take a Context and forward each call to the instance returned by
 * RomSysProxy.getInstance(). Each int result comes back unchanged. Only triggerDataByType builds
 * extra arguments before forwarding.
 */
package qrom.component.statistic;

import android.content.Context;

import java.util.Map;

import qrom.component.statistic.romSys.QStatRomSysBinderService;
import qrom.component.statistic.romSys.RomSysProxy;

/**
 * @Description 系统框架调用类
 */
public class QStatSysFramworkProxyer {


    /**
     * Returns the service object produced by initService for the given context.
     */
    public static QStatRomSysBinderService getRomStatServiceInFramework(Context context) {
        return RomSysProxy.getInstance().initService(context);
    }

    public static String getQimei(Context context) {
        return RomSysProxy.getInstance().getQimei(context);
    }

    public static String getTmsVersion(Context context) {
        return RomSysProxy.getInstance().getTmsVersion(context);
    }

    public static int reportAllStatDatas(Context context) {
        return RomSysProxy.getInstance().reportAllStatDatas(context);
    }

    public static int initBeacon(Context context) {
        return RomSysProxy.getInstance().initBeacon(context);
    }

    /**
     * Despite its name, this forwards the map to the general triggerStatDataByMap call.
     */
    public static int triggerPushData(Context context, Map dataMapRelation) {
        return RomSysProxy.getInstance().triggerStatDataByMap(context, dataMapRelation);
    }

    /**
     * packageName, appVersion and tmsVersion pass through unchanged.
     */
    public static int deleteRomInvalidData(Context context,
                                           String packageName,
                                           String appVersion,
                                           String tmsVersion){
        return RomSysProxy.getInstance().deleteInvalidData(context, packageName, appVersion, tmsVersion);
    }

    /**
     * Stat bytes and crash bytes go to two separate RomSysProxy calls: synStatData here,
     * synCrashData below.
     */
    public static int synStatData2Rom(Context context, byte[] data) {
        return RomSysProxy.getInstance().synStatData(context,data);
    }

    public static int synCrashData2Rom(Context context, byte[] data) {
        return RomSysProxy.getInstance().synCrashData(context, data);
    }

    /**
     * reqType goes through unchanged ahead of key and data.
     */
    public static int triggerDataByType(Context context,
                                        int reqType,
                                        String key,
                                        String data,
                                        int dataType,
                                        int reportType,
                                        int sourceType,
                                        int baseType) {
        // Two extra arguments are added: a fixed -1 and baseType + 1, so base type 2 is sent with
        // report base type 3. dataType, reportType and sourceType pass through unchanged.
        return RomSysProxy.getInstance().triggerStatDataByType(context, reqType, key, data,
                dataType, reportType, sourceType, baseType,
                -1, baseType+1
        );
    }

    /**
     * Same int result as returned by RomSysProxy, like every method in this class.
     */
    public static int saveStatCacheImmediately(Context context) {
        return RomSysProxy.getInstance().saveStatCacheImmediately(context);
    }

    public static int destroyStat(Context context) {
        return RomSysProxy.getInstance().destroyStat(context);
    }
}
