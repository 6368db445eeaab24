/*
 * Statistics engine for the ROM process. On init it builds a RomDataManager, then a
 * RomTimerManager, and it turns connectivity and screen-on broadcasts into data-manager calls. It
 * also supplies the QIMEI and the stored maximum version, with fixed fallback codes when either is
 * unavailable.
 */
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

public class RomEngine extends QStatisticBaseEngine {
    /**
     * The database name given to RomDataManager; it defaults to null.
     */
    protected String dbName = null;
    /**
     * Set once in createDataManager and read by getQimei.
     */
    private UserActionEngine qimeiEngine;

    public RomEngine() {
        logTag = "QStateRomEngine";
    }

    @Override
    protected final void createDataManager(final Context context) {
        StatLog.logDebug(logTag, "rom initByMainDataProcess threadid = " + Thread.currentThread().getId());

        // dbName is still null here unless it was set before init ran. The data manager is
        // started before the reporter.
        dataManager = new RomDataManager(this, dbName);
        dataManager.startUp(context);

        reporter = new RomTimerManager(this);
        reporter.start(context);

        // The getAppContext() result is discarded. When qimeiEngine stays null, getQimei falls
        // back to -10005.
        qimeiEngine = UserActionEngineFactory.getInstance();
        if (qimeiEngine != null) {
            getAppContext();
        }

        StatLog.logInfoAlt(logTag, "initMainProcesser -> end");
    }

    @Override
    protected final void registerActions(final IntentFilter intentFilter) {
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    @Override
    protected final void onConnectivityChanged() {
        // A connectivity change first lets the data manager retry a blocked report, then runs the
        // same tick as screen-on, which may broadcast a pull and schedule a sync.
        super.onConnectivityChanged();

        getDataManager().onReady();
        getDataManager().onTick();
    }

    @Override
    protected final void onScreenOn() {
        super.onScreenOn();
        // Screen-on only ticks; the tick returns early when a report happened within the last
        // minute and a sync within the last 30 minutes.
        getDataManager().onTick();
    }

    @Override
    public final void onEngineStart() {
        super.onEngineStart();
    }

    /**
     * Fallbacks: -10005 without an action engine, -10008 when its QIMEI is empty.
     */
    @Override
    public final String getQimei() {
        String qimei;
        if (qimeiEngine == null) {
            qimei = "-10005";
        } else {
            qimei = qimeiEngine.getQimei();
        }

        // Only the action engine's result can be empty here, so -10008 means the engine exists but
        // has no QIMEI yet.
        if (TextUtils.isEmpty(qimei)) {
            qimei = "-10008";
            if (qimeiEngine != null) {
                getAppContext();
            }
        }

        return qimei;
    }

    @Override
    public final String getTmsVersion() {
        // The stored max ROM version, or -10008 when nothing is stored.
        final String tmsVersion = StatisticSharePreference.getRomTmsMaxVer(getAppContext());
        if (TextUtils.isEmpty(tmsVersion)) {
            return "-10008";
        }

        return tmsVersion;
    }

    @Override
    public final void onReceiveAllData(final int modelType, final int reqId, final int operType, final QRomWupReqExtraData reqExtraData,
                                       final QRomWupRspExtraData rspExtraData, final String extraMsg, final byte[] data) {
        // The base class handles the response first; the timer reset below only adds to that
        // handling.
        super.onReceiveAllData(modelType, reqId, operType, reqExtraData, rspExtraData, extraMsg, data);

        // A 501 report restarts the reporter's 24-hour max-period timer.
        if (operType == 501) {
            if (null != reporter) {
                reporter.onReset();
            }
        }
    }
}
