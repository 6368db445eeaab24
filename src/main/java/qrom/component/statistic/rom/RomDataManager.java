/*
 * Drives ROM-side collection on a work handler. Startup builds the data and crash processors over
 * one shared database. Ticks and lost connections broadcast a pull request so other processes push
 * their data, and the cache flush and report then wait 10 s. Pushed lists arrive as message 12
 * (stats) or 13 (crashes) and are filtered by version before storage; message 14 records an app's
 * version. The processors live in the base fields cacheProcess and crashReporter, which are set in
 * onStartUp and used by handleMessage and onReady.
 */
package qrom.component.statistic.rom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;

import qrom.component.statistic.basic.QStatisticBaseEngine;
import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.report.BaseDataManager;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;

public final class RomDataManager extends BaseDataManager {
    /**
     * Construction method
     */
    public RomDataManager(final QStatisticBaseEngine engine, final String dbName) {
        super(engine, dbName);
        tag = "QStatisticRomDataManager";
    }

    @Override
    protected final void onStartUp(final Context context) {
        // 初始化上报数据处理模块
        cacheProcess = new RomDataProcessor(cacheDatabase);
        cacheProcess.setContext(context);

        // 初始化上报crash处理模块
        crashReporter = new RomCrashProcessor(cacheDatabase);
        crashReporter.setContext(context);

        sendAppInfoDelayed(BuildConfig.getAppPackageName(), BuildConfig.getQua(context));
    }

    @Override
    protected final void onReport() {
        // 发送广播，让其他进程同步数据
        StatLog.logStatInfo("上报: ", "rom上报数据开始，发送同步数据的广播并延迟2分钟执行上报数据");
        // The cache flush and the report wait 10 s so that data pushed in reply to the broadcast
        // can arrive first.
        broadcastPullData();
        cacheToDbDelayed(10 * 1000L);
        reportDelayed(10 * 1000L);
    }

    @Override
    public final void onAppInfo(final String packageName, final String tmsVersion) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(tmsVersion)) {
            return;
        }

        // Message 14 hands the pair to the work handler, so the database write in updateTmsVersion
        // runs in handleMessage rather than here.
        final Message msg = workHandler.obtainMessage(14);
        final Bundle bundle = new Bundle();
        bundle.putString("key_app_package", packageName);
        bundle.putString("key_app_tms_version", tmsVersion);
        msg.setData(bundle);
        workHandler.sendMessage(msg);
    }

    @Override
    public final void onConnectionChanged(final boolean isConnected) {
        // On a lost connection, other processes are asked to push their data, and the cache flush
        // and message 8 wait 10 s. On a regained connection both happen at once.
        if (!isConnected) {
            broadcastPullData();
        }

        long delayTime = 0;
        if (!isConnected) {
            delayTime = 10 * 1000L;
        }
        cacheToDbDelayed(delayTime);

        final Message msg = workHandler.obtainMessage(8);
        workHandler.sendMessageDelayed(msg, delayTime);
    }

    private void broadcastPullData() {
        final Intent intent = new Intent();
        intent.setAction("qrom.component.statistic.action.PULL_DATA_TO_ROM");
        getContext().sendBroadcast(intent);
    }

    @Override
    public final void onTick() {
        // Absolute gaps are used, so a clock set back counts the same as one moved forward.
        // Example: last report 30 s ago and last sync 10 min ago are both under their limits, so
        // the tick returns; once the report gap reaches 60 s or the sync gap reaches 30 min, a
        // sync runs.
        long delay = System.currentTimeMillis() - StatisticSharePreference.getSpeLastSendReportDataTime(getContext());
        if (delay < 0) {
            delay = 0 - delay;
        }

        long syncTime = System.currentTimeMillis() - StatisticSharePreference.getLastSyncData(getContext());
        if (syncTime < 0) {
            syncTime = 0 - syncTime;
        }

        if (delay < 60 * 1000 && syncTime < 30 * 60 * 1000) {
            return;
        }

        // The sync time is stamped before broadcasting, but it limits repeats only while the last
        // report is under a minute old.
        StatisticSharePreference.setLastSyncData(getContext(), System.currentTimeMillis());

        broadcastPullData();
        cacheToDbDelayed(10 * 1000L);

        final Message msg = workHandler.obtainMessage(9);
        workHandler.sendMessageDelayed(msg, 10 * 1000L);
    }

    @Override
    public final boolean handleMessage(final Message msg) {
        try {
            // The base class sees each message first; only messages it does not consume reach the
            // cases below.
            if (super.handleMessage(msg)) {
                return true;
            }

            String pkgTag = null;
            boolean pkgMatch = false;

            switch (msg.what) {
            case 12: {
                // The existing cache is written to the database first, so the version checks,
                // which query the stored tables, also see cached items.
                cacheProcess.saveCacheToDb();

                StatLog.logDebug(tag, "handleMsg -> Sync Stat Data To Rom Cache");

                final List<QStatisticItemData> statList = (List<QStatisticItemData>) msg.obj;

                if (null != statList && statList.size() > 0) {

                    // The version check runs once per run of consecutive items with the same
                    // package, and the result is reused until the package changes. Example: items
                    // A, A, B check A once and B once, while A, B, A checks A twice.
                    for (final QStatisticItemData data : statList) {
                        if (null != data && !TextUtils.isEmpty(data.getAppPkg())) {
                            if (!data.getAppPkg().equals(pkgTag)) {
                                pkgMatch = getStatProcessor().isTmsVersionMatch(data.getAppPkg(), data.getAppVer());
                            }

                            if (pkgMatch) {
                                cacheProcess.addToCache(data);
                            }
                            pkgTag = data.getAppPkg();
                        }
                    }
                }

                break;
            }

            case 14: {
                final Bundle bundle = msg.getData();
                if (bundle != null) {
                    final String packageName = bundle.getString("key_app_package");
                    final String tmsVersion = bundle.getString("key_app_tms_version");
                    getStatProcessor().updateTmsVersion(packageName, tmsVersion);
                }

                break;
            }

            // Same per-run caching, keyed on the app package. Crash rows are saved only when
            // isCrashVersionSame holds.
            case 13: {
                StatLog.logInfoAlt(tag, "handleMsg -> Sync Crash Data To Rom DB");
                final List<QCrashItemData> statList = (List<QCrashItemData>) msg.obj;
                String crashPkgTag = null;
                boolean crashPkgMatch = false;
                if (null != statList && statList.size() > 0) {

                    for (final QCrashItemData data : statList) {
                        if (null != data && !TextUtils.isEmpty(data.getAppPkg())) {
                            if (!data.getAppPkg().equals(crashPkgTag)) {
                                crashPkgMatch = getCrashProcessor().isCrashVersionSame(data.getAppPkg(), data.getAppVer());
                            }

                            if (crashPkgMatch) {
                                getCrashProcessor().saveCrashData(data);
                            }
                            crashPkgTag = data.getAppPkg();
                        }
                    }
                }

                break;
            }

            default:
                break;
            }
        } catch (final Throwable e) {
            StatLog.logTrace(tag, e);
        }

        return false;
    }

    @Override
    public final void onReady() {
        // Retries the report after 1 s if either processor's last report was blocked by the screen or
        // the network.
        if (cacheProcess.isReportBlocked() || getCrashProcessor().isReportBlocked()) {
            StatLog.logInfoAlt(tag, "onConnectivityChanged ->checkReportOnNetChanged, retry report  ");
            reportDelayed(1000);
        }
    }

    /**
     * Both casts hold because onStartUp assigns these concrete processor types.
     */
    private RomDataProcessor getStatProcessor() {
        return (RomDataProcessor) cacheProcess;
    }

    private RomCrashProcessor getCrashProcessor() {
        return (RomCrashProcessor) crashReporter;
    }
}
