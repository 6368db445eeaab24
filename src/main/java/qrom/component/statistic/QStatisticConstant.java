/*
 * Shared integer and string constants for the statistics component, grouped in nested static
 * classes. These cover base types, storage column names, source types, data types, report timing,
 * report base types and QIMEI error codes. Callers such as QStatExecutor combine one value from
 * several groups in each call, so the numbering of related groups must stay aligned.
 */
package qrom.component.statistic;

/**
 * @Description 统计中使用的常量
 */
public class QStatisticConstant {
    /* 数据基础类型 */
    public static class STAT_BASE_TYPE {
        /**
         * For the first four values, each STAT_REPORT_BASE_TYPE is one more than its base type:
         * 0→1, 1→2, 2→3, 3→4. QStatSysFramworkProxyer.triggerDataByType relies on this by sending
         * baseType + 1.
         */
        public static final int BASE_TYPE_CNT = 0;
        public static final int BASE_TYPE_FLOW = 1;
        public static final int BASE_TYPE_STATE = 2;
        public static final int BASE_TYPE_ONLY_VALUE = 3;
    }

    /* 统计数据存储表内存储的数据结构 */
    public static class STAT_STATISTIC_DATA_ITEM_COLUMN {
        /**
         * Column names in the statistics storage table. Renaming one changes the column it refers
         * to.
         */
        public static final String VALUES_KEY_KEY = "key";
        public static final String VALUES_KEY_DATA = "data";
        public static final String VALUES_KEY_DATA_TYPE = "type";
        public static final String VALUES_KEY_DATA_BASETYPE = "base_type";
        public static final String VALUES_KEY_APP_PACKAGE = "app_package";
        public static final String VALUES_KEY_APP_VERSION = "app_version";
        public static final String VALUES_KEY_EXTRA_DATA = "extra_data";
        public static final String VALUES_KEY_REPORT_TYPE = "report_type";
        public static final String VALUES_KEY_SOURCE_TYPE = "source_type";
        public static final String VALUES_KEY_STATIS_TIME = "statis_time";
    }

    /* 数据来源的类型 */
    public static class STAT_SOURCE_TYPE {
        /**
         * Source type values start at 1, so 0 is not a defined source.
         */
        public static final int STAT_DATA_SOURCETYPE_DEFAULT = 0x1;     /* 默认来源 */
        public static final int STAT_DATA_SOURCETYPE_SPECIAL = 0x2;     /* 特殊来源 */
    }

    public static class STAT_DATA_TYPE {
        /**
         * Values 3 to 5 and 15 are not defined, so the numbering has gaps.
         */
        public static final int DATA_TYPE_ACTION_CNT = 0;       /* 数据类型：动作次数 */
        public static final int DATA_TYPE_FLOW_LIST = 1;        /* 数据类型：流量列表 */
        public static final int DATA_TYPE_STATE_NEW = 2;        /* 数据类型：最新状态 */
        public static final int DATA_TYPE_SPE = 6;              /* 数据类型：自定义数据 */
        public static final int DATA_TYPE_PUSH_MONITOR = 7;     /* 数据类型：PUSH监控 */
        public static final int DATA_TYPE_WUP = 8;              /* 数据类型：WUP监控 */
        public static final int DATA_TYPE_APP_DETAIL = 9;       /* 数据类型：app详细信息 */
        public static final int DATA_TYPE_AUTH_CAPTURE = 10;    /* 数据类型：权限捕获 */
        public static final int DATA_TYPE_COUNT_CONTENT = 11;   /* 数据类型：结果次数值 */
        public static final int DATA_TYPE_APP_CRASH= 12;        /* 数据类型：APP崩溃 */
        public static final int DATA_TYPE_CRASH_MONITOR = 13;   /* 数据类型：崩溃监控 */
        public static final int DATA_TYPE_APP_NET_MAG = 14;     /* 应用全局流量管理 */
        public static final int DATA_TYPE_STAT_SDK_MONITOR = 16;    /* 统计内部监控使用 */
        public static final int DATA_TYPE_CONTENT_AVG = 17;         /* 统计内容的平均值 */
        public static final int DATA_TYPE_DATA_TENDENCY = 18;           /* 数据的趋势 */
    }

    /**
     * REPORT_TYPE_DA_NET_ALL_NOW (3) is used only by QStatExecutor.triggerDailyActived.
     */
    public static class STAT_REPORT_TYPE {
        /**
         * 上报时机 wifi成功后还是网络通畅
         */
        public static final int REPORT_TYPE_NET_WIFI = 0x1;
        public static final int REPORT_TYPE_NET_ALL = 0x2;
        public static final int REPORT_TYPE_DA_NET_ALL_NOW = 0x3;
    }

    /**
     * REPORT_BASE_TYPE_ONE_ITEM (5) has no matching STAT_BASE_TYPE value, so the plus-one rule
     * stops at ONLY_VALUE.
     */
    public static class STAT_REPORT_BASE_TYPE {
        /* 数据基础类型 */
        public static final int REPORT_BASE_TYPE_CNT = 0x1;                  /* 次数 */
        public static final int REPORT_BASE_TYPE_FLOW = 0x2;                 /* 流量 */
        public static final int REPORT_BASE_TYPE_STATE = 0x3;                /* 状态 */
        public static final int REPORT_BASE_TYPE_ONLY_VALUE = 0x4;           /* 只存储VALUE */
        public static final int REPORT_BASE_TYPE_ONE_ITEM = 0x5;             /* 单条数据 */
    }

    /**
     * Error codes are kept as negative numbers in string form. Codes "-10000" to "-10011" form one
     * run, and the separate run starts at "-10102", with "-10100" and "-10101" not defined.
     */
    public static class STAT_GET_QIMEI_ERROR_TYPE {
        public static final String GET_QIMEI_ERROR_CODE_DEFAULT = "-10000";
        public static final String GET_QIMIE_ERROR_CODE_ROM_PACKAGE_NULL = "-10001";
        public static final String GET_QIMEI_ERROR_CODE_CONTEXT_NULL = "-10002";
        public static final String GET_QIMEI_ERROR_CODE_CURSOR_NULL = "-10003";
        public static final String GET_QIMEI_ERROR_CODE_APP_SELF_MODE = "-10004";
        public static final String GET_QIMEI_ERROR_CODE_USERACTIONENGINE_NULL = "-10005";
        public static final String GET_QIMEI_ERROR_CODE_IMEI_NULL = "-10006";                       /* imei为空 */
        public static final String GET_QIMEI_ERROR_CODE_NO_READY = "-10007";                       /* 未准备好 */
        public static final String GET_QIMEI_ERROR_CODE_RSP_EMPTY = "-10008";
        public static final String GET_QIMEI_ERROR_CODE_FIRST_INIT = "-10009";                      /* 首次初始化 */
        public static final String GET_QIMEI_ERROR_PROVIDER_QUERY_METHOD = "-10010";
        public static final String GET_QIMEI_ERROR_BEACON_RETURN_INVALID_QIMEI = "-10011";          /* BEACON返回无效QIMEI */

        /**
         * This second run of codes is separate from the one above.
         */
        public static final String GET_QIMEI_ERROR_CODE_SYS_ROM_BINDER_ERR = "-10102";
        public static final String GET_QIMEI_ERROR_CODE_SYS_ROM_RSP_ERR = "-10103";
        public static final String GET_QIMEI_ERROR_CODE_SYS_ROM_NULL = "-10104";

    }
}
