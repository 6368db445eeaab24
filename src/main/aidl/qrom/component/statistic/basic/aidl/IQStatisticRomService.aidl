package qrom.component.statistic.basic.aidl;

/**
 * Binder of the ROM app's statistics service, implemented by QStatisticRomServiceBinder.
 */
interface IQStatisticRomService {
    int triggerStatisticData(in List list);
    int triggerCrashData(in List list);
}
