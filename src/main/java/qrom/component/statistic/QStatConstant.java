/*
 * Deprecated constants whose values equal the first two STAT_REPORT_TYPE values and the first
 * three STAT_BASE_TYPE values in QStatisticConstant.
 */
package qrom.component.statistic;

@Deprecated
public class QStatConstant {
    /* 上报时机 wifi成功后还是网络通畅 */
    public static final int REPORT_TYPE_NET_WIFI = 1;
    public static final int REPORT_TYPE_NET_ALL = 2;

    /* 数据基础类型 */
    public static final int BASE_TYPE_CNT = 0;  /* 次数 */
    public static final int BASE_TYPE_FLOW = 1; /* 流量 */
    public static final int BASE_TYPE_STATE = 2; /* 状态 */
}
