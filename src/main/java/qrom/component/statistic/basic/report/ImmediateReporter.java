/*
 * Sends one daily-active statistic straight to the server instead of waiting for the batched
 * report, under a rate limit. reportImmediately validates the item and asks canReportDailyActive
 * whether the key and timing allow a send. It then rewrites the payload under the forced
 * daily-active key and hands it to sendImmediately, which checks screen and network, wraps the
 * item in a one-module request and fires it through StatWupEngine. A successful send bumps the
 * daily counter kept in StatisticSharePreference and triggers a flush and delayed report of cached
 * data.
 */
package qrom.component.statistic.basic.report;

import TRom.APPInfo;
import TRom.ModuleData;
import TRom.StatSrcData;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.qq.jce.wup.UniPacket;

import java.util.ArrayList;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.NetworkUtils;
import qrom.component.statistic.basic.prefs.PhoneUtils;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.report2.StatReqExtraData;
import qrom.component.statistic.basic.report2.StatWupDataFactory;
import qrom.component.statistic.basic.report2.StatWupEngine;

public class ImmediateReporter {
    private static ImmediateReporter instance;
    /**
     * Set when an immediate send was dropped because the screen was off or no network was
     * connected; being static, it survives resetInstance and is cleared only by
     * clearReportPending.
     */
    private static boolean reportPending = false;
    /**
     * Wall-clock time of the last attempt that passed the rate check; it is set before sending, so
     * even a failed send starts the 5-second window, and it is 0 on a fresh instance, so the first
     * call is never throttled.
     */
    private long lastImmediateTime;
    private ImmediateReporter() {
    }

    /**
     * Lazily creates the singleton with double-checked locking on the class; after resetInstance
     * the next call builds a new instance whose lastImmediateTime is back at 0.
     */
    public static ImmediateReporter getInstance() {
        if (instance == null) {
            synchronized (ImmediateReporter.class) {
                if (instance == null)
                    instance = new ImmediateReporter();
            }
        }
        return instance;
    }

    /**
     * Returns false for a null context, a null item, an empty key or data, or when
     * canReportDailyActive refuses; once the check passes it returns true whether or not the send
     * itself succeeded.
     */
    public final boolean reportImmediately(QStatisticItemData itemData, Context context) {
        if ((context == null) || (itemData == null) || (TextUtils.isEmpty(itemData.getKey())) || (TextUtils.isEmpty(itemData.getData()))) {
            StatLog.logDebug("QStatisticReportImmediately", "context is null or reportStatDADataImmediately -> itemData's key or data is null, cancel immediately report");
            return false;
        }
        if (canReportDailyActive(itemData.getKey(), context)) {
            this.lastImmediateTime = System.currentTimeMillis();
            try {
                // A failure to wake the service is only logged and the send still goes ahead.
                StatisticProviderImpl.getInstance().getEngine().wakeupTcmService();
            } catch (Exception e)
            {
                StatLog.logWarn("QStatisticReportImmediately", "wake up tcm fail:" + e.getMessage());
            }
            // Whatever daily-active key the caller used, the payload is sent as the forced key
            // joined to the data, so data "abc" becomes the bytes of "T_DAILY_ACTIVE_FORCE=abc".
            String key = "T_DAILY_ACTIVE_FORCE";
            String data = itemData.getData();
            int dataType = itemData.getDataType();
            long statisTime = itemData.getStatisTime();
            StringBuffer buffer = new StringBuffer();
            buffer.append(key);
            buffer.append("=");
            buffer.append(data);
            StatSrcData statSrcData = StatWupDataFactory.buildStatSrcData(dataType, statisTime, buffer.toString().getBytes());
            boolean isok = sendImmediately(statSrcData, 1);
            if (isok) {
                // Only a successful send counts toward the daily limit that canReportDailyActive
                // checks.
                StatisticSharePreference.setReportDataTimesDaily(context, StatisticSharePreference.getReportDataTimesDaily(context) + 1);
                StatLog.logDebug("QStatisticReportImmediately", "start report data while report da data!");
                try {
                    StatisticProviderImpl.getInstance().getEngine().getDataManager().cacheToDbNow();
                    // Writes the cache to the database, then schedules a normal report 3000 ms later.
                    StatisticProviderImpl.getInstance().getEngine().getDataManager().reportDelayed(3000L);
                } catch (Exception e) {
                    StatLog.logWarnException("QStatisticReportImmediately", e);
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Applies three gates in order, and only to the two daily-active keys: at least 5 s since the
     * last attempt, no stored block whose end lies less than a day ahead, and no more than 3
     * counted sends.
     */
    private boolean canReportDailyActive(String key, Context context) {
        if (("T_DAILY_ACTIVE".equals(key)) || ("T_DAILY_ACTIVE_FORCE".equals(key))) {
            long subTime = System.currentTimeMillis() - this.lastImmediateTime;
            if (subTime < 5000L) {
                StatLog.logDebug("QStatisticReportImmediately", "sent time is in 5s, not send");
                return false;
            }
            long endTime = StatisticSharePreference.getCacheNextReportDataTime(context);
            long subDays = System.currentTimeMillis() - endTime;
            // Example: a stored next time 2 h ahead gives subDays = -7,200,000 ms, which is under
            // a day, so the send is refused; a stored time already past gives a positive
            // difference and passes.
            if ((subDays < 0L) && (-subDays < 86400000L)) {
                StatLog.logDebug("QStatisticReportImmediately", "today time is not ok");
                return false;
            }
            // too many immediate reports today: block until the end of the day
            int count = StatisticSharePreference.getReportDataTimesDaily(context);
            // After four counted sends the next check finds 4 > 3, sets the block to today's end
            // and restarts the counter at 0, which later sends can then use.
            if (count > 3) {
                long todayEndTime = PhoneUtils.getTodayEndMillis();
                StatisticSharePreference.setCacheNextReportDataTime(context, todayEndTime);
                StatisticSharePreference.setReportDataTimesDaily(context, 0);
                return false;
            }
            return true;
        }
        StatLog.logDebug("QStatisticReportImmediately", "key is not DA key");
        return false;
    }

    /**
     * Without screen and network it marks a pending report and returns false; otherwise it wraps
     * the item with the app info into one ModuleData and sends it asynchronously with command 601,
     * treating a positive sequence number as success.
     */
    private static boolean sendImmediately(StatSrcData statSrcData, int reportType) {
        if (statSrcData == null) {
            return false;
        }
        Context context = StatisticProviderImpl.getInstance().getContext();
        if (context == null) {
            StatLog.logDebug("QStatisticReportImmediately", "context is null, cancel immediately report");
            return false;
        }
        if (!checkScreenAndNetwork()) {
            reportPending = true;
            return false;
        }
        ArrayList statSrcDatas = new ArrayList();
        statSrcDatas.add(statSrcData);
        APPInfo appInfo = StatWupDataFactory.buildAppInfo(BuildConfig.getQua(context), BuildConfig.getAppPackageName());
        ModuleData moduleData = new ModuleData();
        moduleData.setStAPPInfo(appInfo);
        moduleData.setVcStatSrcData(statSrcDatas);
        ArrayList modules = new ArrayList();
        modules.add(moduleData);
        StatWupEngine engine = StatWupEngine.getInstance().ensureStarted();
        UniPacket uniPacket = StatWupDataFactory.buildReqPacket((byte) 0, 1, engine.fillRomInfo(), modules, StatisticSharePreference.getRomTmsMaxVer(context));

        StatReqExtraData extraData = new StatReqExtraData(false, 1, null);
        int seq = engine.sendWupRequest(601, uniPacket, extraData);
        if (seq > 0) {
            StatLog.logDebug("QStatisticReportImmediately", "report immediately data to wup: " + seq);
        } else {
            StatLog.logDebug("QStatisticReportImmediately", "report immediately data to wup: fail req");
            return false;
        }
        return true;
    }

    /**
     * Any exception, including a missing power service, is logged and turned into false, so the
     * check never throws to its caller.
     */
    private static boolean checkScreenAndNetwork() {
        try {
            Context context = StatisticProviderImpl.getInstance().getContext();
            if (context == null) {
                StatLog.logDebug("QStatisticReportImmediately", "context is null, cancel immediately report");
                return false;
            }
            PowerManager pm = (PowerManager)context.getSystemService("power");
            boolean isScreenOn = pm.isScreenOn();
            if (!isScreenOn) {
                StatLog.logDebug("QStatisticReportImmediately", "report fail: screen not on");
                return false;
            }
            boolean connected = NetworkUtils.isNetworkConnected(context);
            if (!connected) {
                StatLog.logDebug("QStatisticReportImmediately", "report fail: no network");
                return false;
            }
            return true;
        } catch (Exception e) {
            StatLog.logWarnException("QStatisticReportImmediately", e);
        }
        return false;
    }

    /**
     * Drops the singleton so the next getInstance starts over; the static pending flag keeps its
     * value.
     */
    public static void resetInstance() {
        instance = null;
    }

    public static boolean isReportPending() {
        return reportPending;
    }

    public static void clearReportPending() {
        reportPending = false;
    }
}
