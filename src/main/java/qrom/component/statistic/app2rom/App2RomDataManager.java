/*
 * Data manager for the mode that hands data to the ROM side instead of reporting it. Startup
 * creates the ROM-sync statistic and crash processors. syncToRom queues message 3 on the work
 * handler, and handling message 3 pushes crash, statistic and special rows to the ROM in that
 * order. The syncPending flag lets only one message 3 wait at a time and is cleared once that
 * message is handled. Message 7 tells the ROM side to delete invalid-version data, and message 2
 * calls wakeupTcmService on the engine.
 */
package qrom.component.statistic.app2rom;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Message;

import qrom.component.statistic.QStatSysFramworkProxyer;
import qrom.component.statistic.basic.QStatisticBaseEngine;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.report.BaseDataManager;
import qrom.component.statistic.basic.uri.ProviderUtils;
import qrom.component.statistic.basic.uri.UriFactory;
import qrom.component.statistic.basic.util.TmsVersionParser;
import qrom.component.statistic.romSys.RomSysProxy;

/**
 * 将数据同步到Rom的数据管理机制
 *
 */
public final class App2RomDataManager extends BaseDataManager {
	
	/**
	 * 是否已有同步消息在等待处理
	 */
	private boolean syncPending = false;
	
	public App2RomDataManager(QStatisticBaseEngine engine) { 
		super(engine);
		tag = "QStatApp2RomDataManager";
	}
	
	@Override
    protected final void onStartUp(Context context) {
        cacheProcess = new App2RomDataProcesser(cacheDatabase);
        cacheProcess.setContext(context);
        crashReporter = new App2RomCrashProcesser(cacheDatabase);
        crashReporter.setContext(context);
        sendAppInfoDelayed(BuildConfig.getAppPackageName(), BuildConfig.getQua(context));
    }
	
	public final void syncToRom() {
		StatLog.logInfo(tag, "sendSyncData2RomMsg ");
		// A zero delay queues the sync message at once; a second call made before it runs is
		// dropped by the pending flag.
		scheduleSync(0L);
	}
	
	/**
	 * 发送同步数据到Rom的消息
	 */
	private void scheduleSync(long duringTime) {
		StatLog.logInfo(tag, "sendSyncData2RomDelayMsg ");
		// 如果已经有一个同步动作在等待，则放弃此次做的同步操作
		if (!syncPending) {
			syncPending = true;
			// The flush to the database is requested before the sync message, so the sync that
			// follows reads cached items from the database.
			cacheToDbDelayed(0);
			Message m = workHandler.obtainMessage(3);
			workHandler.sendMessageDelayed(m, 0);
		}
	}
	
	@Override
    public final void onConnectionChanged(final boolean available) {
		// 为true时通知数据变化，否则将上报请求转到rom
		if (available) {
			cacheToDbAtFront();
			Message m = workHandler.obtainMessage(8);
			workHandler.sendMessage(m);
		} else {
			// When the flag is false, the report request is not run here but forwarded to the ROM
			// side. It uses the framework call when the ROM is available and the provider
			// otherwise; failures are only logged.
			final String defaultTips = "上报: ";
			StatLog.logStatInfo(defaultTips, "app2rom收到小工具上报请求，自动转到rom");
			try {
				if (BuildConfig.isRomAvailable(getContext())) {
					QStatSysFramworkProxyer
							.reportAllStatDatas(getContext());
				} else {
					ProviderUtils.reportData(getContext());
				}
			} catch (Exception e) {
				StatLog.logWarnException(tag, e);
			}
		}
	}
	
	@Override
	public final boolean handleMessage(final Message msg) {
		boolean res = super.handleMessage(msg);
		if (res) {
			return true;
		}
		switch(msg.what) {
		case 2:
			getEngine().wakeupTcmService();
			break;
		case 3:
			StatLog.logInfoAlt(tag,
					"handleMsg->Sync Data To Rom, Init Bind Aidl Service");
			// 翻译各crash Datas
			if (crashReporter.hasCrashData()) {
				StatLog.logDebug(tag, "translate crash datas start");
				getCrashProcesser().syncCrashesToRom();
			}
			// 翻译各StatisticV2 Datas
			if (cacheProcess.hasStatisticDatas()) {
				StatLog.logDebug(tag, "translate stat datas start");
				getDataProcesser().syncStatisticsToRom();
			}
			// 翻译各SpecialStat Datas
			if (cacheProcess.hasSpecialDatas()) {
				StatLog.logDebug(tag, "translate spe datas start");
				getDataProcesser().syncSpecialsToRom();
			}
			// The flag is cleared only after all three syncs have run, so sync requests that
			// arrive while this message is queued or running are dropped, not queued again.
			syncPending = false;
			break;
		case 7:
			StatLog.logDebug(tag, "handleMsg->Notify Rom DEL Invalid Version DB Data");
			// 通知Rom删除数据库中的无效版本数据
			final String pkgName = BuildConfig.getAppPackageName();
			final String qua = BuildConfig.getQua(getContext());
			final String tmsVersion = TmsVersionParser.getVersion(getContext());
			StatLog.logDebug(tag, "tms ver:"+tmsVersion);
            // Uses the framework call when the ROM is available, otherwise a provider delete when
            // running beside a ROM app; in any other case nothing happens.
            if (BuildConfig.isRomAvailable(getContext())) {
                RomSysProxy.getInstance().deleteInvalidData(getContext(), pkgName, qua, tmsVersion);
            } else if (BuildConfig.isApp2Rom(getContext())) {
                try {
                    ContentResolver cr = getContext().getContentResolver();
                    // The selection args carry package name, QUA and version in that order.
                    cr.delete(UriFactory.getDeleteInvalidVerDataUri(getContext()), null, new String[]{pkgName, qua, tmsVersion});
                } catch (Exception ex) {
                    StatLog.logWarn(tag, "Notify Rom DEL Invalid Version DB Data fail:" + ex.getMessage());
                }
            }
            break;
		}
		return false;
	}
	
	/**
	 * 获取App2RomEngine
	 */
	private App2RomEngine getEngine() {
		return (App2RomEngine) engine;
	}
	
	/**
	 * 获取统计数据处理类
	 */
	private App2RomDataProcesser getDataProcesser() {
		// These casts hold because onStartUp assigns exactly these processor types.
		return (App2RomDataProcesser)cacheProcess;
	}
	
    private App2RomCrashProcesser getCrashProcesser() {
        return (App2RomCrashProcesser) crashReporter;
    }
    
}
