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
     * Every method here forwards to the RomSysProxy singleton, passing the caller's context
     * through.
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

    public static int triggerPushData(Context context, Map dataMapRelation) {
        return RomSysProxy.getInstance().triggerStatDataByMap(context, dataMapRelation);
    }

    /**
     * packageName, dataType and key pass through unchanged; dataType is a String here.
     */
    public static int deleteRomInvalidData(Context context,
                                           String packageName,
                                           String dataType,
                                           String key){
        return RomSysProxy.getInstance().deleteInvalidData(context, packageName, dataType, key);
    }

    /**
     * The byte arrays here and in synCrashData2Rom are passed on as given.
     */
    public static int synStatData2Rom(Context context, byte[] data) {
        return RomSysProxy.getInstance().synStatData(context,data);
    }

    public static int synCrashData2Rom(Context context, byte[] data) {
        return RomSysProxy.getInstance().synCrashData(context, data);
    }

    public static int triggerDataByType(Context context,
                                        int type,
                                        String data,
                                        String statInfo,
                                        int ActionType,
                                        int baseType,
                                        int reportTimeType,
                                        int reportType) {
        // Two extra arguments are added: a fixed -1 and reportType + 1, so reportType 2 is sent
        // alongside 3. ActionType, baseType and reportTimeType pass through unchanged.
        return RomSysProxy.getInstance().triggerStatDataByType(context, type, data, statInfo,
                ActionType, baseType, reportTimeType, reportType,
                -1, reportType+1
        );
    }

    public static int saveStatCacheImmediately(Context context) {
        return RomSysProxy.getInstance().saveStatCacheImmediately(context);
    }

    public static int destroyStat(Context context) {
        return RomSysProxy.getInstance().destroyStat(context);
    }
}
