package qrom.component.statistic.basic.aidl;

import android.os.Bundle;

/**
 * Binder of the ROM framework's statistics service, registered as system service
 * "qrom_framework_stat" and implemented by QStatRomSysBinderService.
 */
interface IQRomStatSysService {
    int destroyStat(in Bundle reqBundle);
    String getQIMEI();
    String getTmsVersion();
    int reportAllStatDatas();
    int initBeacon();
    int triggerStatisticUserData(in Bundle reqData);
    int synStatisticData2Rom(int reqType, in Bundle reqData);
    int saveStatCacheImmediatyly();
    int deleteRomInvalidData(in Bundle reqValues);
    int triggerDataByType(int reqType, in Bundle reqData);
    byte[] getDatas(int resType);
}
