/*
 * Persists the statistics module's report timestamps, retry and crash counters, and cached version
 * strings in a single process-wide PrefStore, one fixed key per value. Every accessor first calls
 * ensureInitialized, which opens the store on first use in a directory chosen by
 * BuildConfig.isBuildMatchRom. If opening fails, setters silently drop the value, numeric getters
 * return 0, and the string getters fall back to TmsVersionParser.getVersion. Once the store is
 * open, its location stays fixed for the rest of the process, even if a later build check would
 * choose differently.
 */
package qrom.component.statistic.basic.prefs;

import android.content.Context;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.util.TmsVersionParser;
import qrom.component.statistic.basic.log.StatLog;

public final class StatisticSharePreference {
    /**
     * Set only after PrefStore.initialize() returns normally, so a failed open is retried on the
     * next accessor call.
     */
    private static boolean         initialized;
    /**
     * Shared by every accessor below; it is null until the first successful ensureInitialized
     * call.
     */
    private static PrefStore    preferences;

    public static long getLastReportSuccessTime(Context context) {
        if (ensureInitialized(context)) {
            // Key strings are the persisted identifiers, so changing the spelling of any key here
            // or below makes values stored under the old key unreachable.
            return preferences.getLong("key_last_report_data_sucess_time", 0);
        }
        // Also returned when the store cannot be opened, so callers cannot tell "never recorded"
        // from "storage unavailable".
        return 0;
    }

    public static void setLastReportSuccessTime(Context context, long value) {
        if (ensureInitialized(context)) {
            // The write is lost without any error when the store cannot be opened; the caller gets
            // no return value to check.
            preferences.putLong("key_last_report_data_sucess_time", value);
        }
    }

    public static long getLastSendReportDataTime(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getLong("key_last_send_report_datas_time", 0);
        }
        return 0;
    }

    public static void setLastSendReportDataTime(Context context, long value) {
        if (ensureInitialized(context)) {
            preferences.putLong("key_last_send_report_datas_time", value);
        }
    }

    public static int getRetryReportDataCount(Context context) {
        if (ensureInitialized(context)) {
            // A missing key reads as 0 through the default passed to getInt, the same value
            // returned when the store is unavailable.
            return preferences.getInt("key_retry_report_data_cnt", 0);
        }
        return 0;
    }

    public static void setRetryReportDataCount(Context context, int value) {
        if (ensureInitialized(context)) {
            preferences.putInt("key_retry_report_data_cnt", value);
        }
    }

    public static long getLastReportCrashSuccessTime(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getLong("key_lasts_report_crash_suces_time", 0);
        }
        return 0;
    }

    public static void setLastReportCrashSuccessTime(Context context, long value) {
        if (ensureInitialized(context)) {
            preferences.putLong("key_lasts_report_crash_suces_time", value);
        }
    }

    public static long getLastSyncData(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getLong("key_last_sync_data", 0);
        }
        return 0;
    }

    public static void setLastSyncData(Context context, long value) {
        if (ensureInitialized(context)) {
            preferences.putLong("key_last_sync_data", value);
        }
    }

    public static long getLastSendReportCrashTime(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getLong("key_lasts_send_report_crash_time", 0);
        }
        return 0;
    }

    public static void setLastSendReportCrashTime(Context context, long value) {
        if (ensureInitialized(context)) {
            preferences.putLong("key_lasts_send_report_crash_time", value);
        }
    }

    public static int getRetryReportDataCrashCount(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getInt("key_retry_report_data_crash_cnt", 0);
        }
        return 0;
    }

    public static void setRetryReportDataCrashCount(Context context, int value) {
        if (ensureInitialized(context)) {
            preferences.putInt("key_retry_report_data_crash_cnt", value);
        }
    }

    public static void setSpeLastSendReportDataTime(Context context, long value) {
        if (ensureInitialized(context)) {
            // This key shares the "key_spe_" prefix with no other key, so it is stored separately
            // from the plain last-send time under "key_last_send_report_datas_time".
            preferences.putLong("key_spe_last_send_report_data_time", value);
        }
    }

    public static long getSpeLastSendReportDataTime(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getLong("key_spe_last_send_report_data_time", 0);
        }
        return 0;
    }

    public static void setRomTmsMaxVer(Context context, String value) {
        if (ensureInitialized(context)) {
            // A null or absent stored value makes getRomTmsMaxVer fall back to the parsed version.
            preferences.putString("key_rom_tms_max_ver", value);
        }

    }

    public static String getRomTmsMaxVer(Context context) {
        if (ensureInitialized(context)) {
            // The stored value wins whenever it is present; the null check below relies on
            // getString returning null for an absent key.
            String str = preferences.getString("key_rom_tms_max_ver");
            if (str == null) {
                // Covers a store that opened but has never had this key written, so callers get
                // the parsed version rather than null.
                str = TmsVersionParser.getVersion(context);
            }
            return str;
        }
        // Same fallback as the missing-key case, so this getter yields the parsed version both
        // when the store is unavailable and when the key is unset.
        return TmsVersionParser.getVersion(context);
    }

    public static void setCrashHandlerStartSdkSelf(Context context, int value) {
        if (ensureInitialized(context)) {
            preferences.putInt("key_crash_handler_start_sdk_self", value);
        }
    }

    public static int getCrashHandlerStartSdkSelf(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getInt("key_crash_handler_start_sdk_self", 0);
        }
        return 0;
    }

    public static void setCrashHandlerStartCrashCount(Context context, int value) {
        if (ensureInitialized(context)) {
            preferences.putInt("key_crash_handler_start_crash_count", value);
        }
    }

    public static int getCrashHandlerStartCrashCount(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getInt("key_crash_handler_start_crash_count", 0);
        }
        return 0;
    }

    public static void setCrashHandlerEndCrashCount(Context context, int value) {
        if (ensureInitialized(context)) {
            preferences.putInt("key_crash_handler_end_crash_count", value);
        }
    }

    public static int getCrashHandlerEndCrashCount(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getInt("key_crash_handler_end_crash_count", 0);
        }
        return 0;
    }

    public static void setCacheQimei(Context context, String value) {
        if (ensureInitialized(context)) {
            preferences.putString("key_cache_qimei", value);
        }
    }

    public static void setCacheQimeiTime(Context context, long value) {
        if (ensureInitialized(context)) {
            preferences.putLong("key_cache_qimei_time", value);
        }
    }

    public static long getCacheQimeiTime(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getLong("key_cache_qimei_time", 0);
        }
        return 0;
    }

    public static void setCacheNextReportDataTime(Context context, long value) {
        if (ensureInitialized(context)) {
            preferences.putLong("key_cache_next_report_da_time", value);
        }
    }

    public static long getCacheNextReportDataTime(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getLong("key_cache_next_report_da_time", 0);
        }
        return 0;
    }

    public static void setSdkRqdDbChangeFlow(Context context, String value) {
        if (ensureInitialized(context)) {
            preferences.putString("key_sdk_rqd_db_change_flow", value);
        }
    }

    public static String getSdkRqdDbChangeFlow(Context context) {
        if (ensureInitialized(context)) {
            // Unlike getRomTmsMaxVer, a missing key is returned as is, with no version fallback.
            // The fallback below is used only when the store cannot be opened.
            return preferences.getString("key_sdk_rqd_db_change_flow");
        }
        return TmsVersionParser.getVersion(context);
    }

    public static void setReportDataTimesDaily(Context context, int value) {
        if (ensureInitialized(context)) {
            preferences.putInt("key_report_da_times_daily", value);
        }
    }

    public static int getReportDataTimesDaily(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getInt("key_report_da_times_daily", 0);
        }
        return 0;
    }

    public static void setGetRqdCrashTime(Context context, long value) {
        if (ensureInitialized(context)) {
            preferences.putLong("key_get_rqd_crash_time", value);
        }
    }

    public static long getGetRqdCrashTime(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getLong("key_get_rqd_crash_time", 0);
        }
        return 0;
    }

    public static void setCurrentSdkVersion(Context context, String value) {
        if (ensureInitialized(context)) {
            preferences.putString("key_current_sdk_version", value);
        }
    }

    public static String getCurrentSdkVersion(Context context) {
        if (ensureInitialized(context)) {
            // As with getSdkRqdDbChangeFlow, an unset key is not replaced by the parsed version
            // here; only an unopened store falls back to it.
            return preferences.getString("key_current_sdk_version");
        }
        return TmsVersionParser.getVersion(context);
    }

    public static void setCrashStartTime(Context context, long value) {
        if (ensureInitialized(context)) {
            preferences.putLong("key_crash_start_time", value);
        }
    }

    public static long getCrashStartTime(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getLong("key_crash_start_time", 0);
        }
        return 0;
    }

    public static void setApp2romSyncDataSuccTime(Context context, long value) {
        if (ensureInitialized(context)) {
            preferences.putLong("key_app2rom_sync_data_succ_time", value);
        }
    }

    public static long getApp2romSyncDataSuccTime(Context context) {
        if (ensureInitialized(context)) {
            return preferences.getLong("key_app2rom_sync_data_succ_time", 0);
        }

        // Same 0 result as a missing key, per the default passed to getLong above.
        return 0;
    }

    /**
     * Only the first successful call takes effect; later calls with a different path or name are
     * ignored because initialized is already true.
     */
    private static void initPreferences(String pathName, String name) {
        if (!initialized) {
            // The field is assigned before initialize() runs, so if initialize() throws, the next
            // attempt replaces this instance with a fresh one.
            preferences = new PrefStore(pathName, name);
            preferences.initialize();
            // Reached only if initialize() did not throw, which keeps a broken store from being
            // marked ready.
            initialized = true;
        }

    }

    // Lazily opens the store once; returns false if it could not be opened.
    private static boolean ensureInitialized(Context context) {
        try {
            // The build check runs on every accessor call, but it changes nothing once initialized
            // is true, because initPreferences then returns at once.
            if (BuildConfig.isBuildMatchRom(context)) {
                initPreferences(StoragePaths.getStatDataDir(), "statistic_src_config");
            } else {
                // getFilesDir(context) depends on the context, so a context that cannot supply a
                // files directory throws here and is reported as failure below.
                initPreferences(StoragePaths.getFilesDir(context).getPath(), "statistic_normal_config");
            }
            return true;
        } catch (Exception e) {
            // Only the exception message is logged, with no stack trace, and the context's string
            // form is included to identify the caller.
            StatLog.logWarn("QStatisticSharePerference", "context:" + context + "message:" + e.getMessage());
        }
        return false;
    }
}
