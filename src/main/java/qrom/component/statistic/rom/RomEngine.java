package qrom.component.statistic.rom;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import qrom.component.statistic.basic.QStatisticBaseEngine;
import qrom.component.statistic.basic.engine.UserActionEngine;
import qrom.component.statistic.basic.engine.UserActionEngineFactory;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.wup.QRomWupReqExtraData;
import qrom.component.wup.QRomWupRspExtraData;

/**
 * Engine variant that builds the Rom data manager and timer during main-process init.
 */
public class RomEngine extends QStatisticBaseEngine {
    protected String processName = null;
    private UserActionEngine appConfig;

    public RomEngine() {
        logTag = "QStateRomEngine";
    }

    @Override
    protected final void createDataManager(final Context context) {
        StatLog.logDebug(logTag, "rom initByMainDataProcess threadid = " + Thread.currentThread().getId());

        // processName is still null here unless it was set before init ran. The data manager is
        // started before the reporter.
        dataManager = new RomDataManager(this, processName);
        dataManager.startUp(context);

        reporter = new RomTimerManager(this);
        reporter.start(context);

        // The getAppContext2() result is discarded. When appConfig stays null, getChannelId falls
        // back to -10005.
        appConfig = UserActionEngineFactory.getInstance();
        if (appConfig != null) {
            getAppContext2();
        }

        StatLog.logInfoAlt(logTag, "initMainProcesser -> end");
    }

    @Override
    protected final void registerActions(final IntentFilter intentFilter) {
        // Connectivity changes and screen-on are the extra actions; both lead to onTick.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    @Override
    protected final void onConnectivityChanged() {
        // Pending reports are retried through onReady first, then the throttled sync in onTick
        // runs.
        super.onConnectivityChanged();

        getDataManager().onReady();
        getDataManager().onTick();
    }

    @Override
    protected final void onScreenOn() {
        super.onScreenOn();
        getDataManager().onTick();
    }

    @Override
    public final void onEngineStart() {
        super.onEngineStart();
    }

    /**
     * Fallbacks: -10005 without an action engine, -10008 when its name is empty.
     */
    @Override
    public final String getChannelId() {
        String channel;
        if (appConfig == null) {
            channel = "-10005";
        } else {
            channel = appConfig.getName();
        }

        if (TextUtils.isEmpty(channel)) {
            channel = "-10008";
            if (appConfig != null) {
                getAppContext2();
            }
        }

        return channel;
    }

    @Override
    public final String getPluginId() {
        // Plugin id is the stored max ROM version, or -10008 when nothing is stored.
        final String pluginId = StatisticSharePreference.getRomTmsMaxVer(getAppContext2());
        if (TextUtils.isEmpty(pluginId)) {
            return "-10008";
        }

        return pluginId;
    }

    @Override
    public final void onReceiveAllData(final int version, final int connectId, final int result, final QRomWupReqExtraData reqExtraData,
                                       final QRomWupRspExtraData rspExtraData, final String pid, final byte[] content) {
        super.onReceiveAllData(version, connectId, result, reqExtraData, rspExtraData, pid, content);

        // A 501 result restarts the reporter's 24-hour max-period timer.
        if (result == 501) {
            if (null != reporter) {
                reporter.onReset();
            }
        }
    }
}
