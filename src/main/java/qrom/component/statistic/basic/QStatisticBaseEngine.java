/*
 * Abstract base for a statistics engine that gathers report items and crash data and hands them to
 * a data manager that the subclass creates. init binds the application context and the provider,
 * creates the data manager once and registers one broadcast receiver. Items enter through
 * saveData2Cache: report type 3 items also go at once to ImmediateReporter. WUP responses return
 * through onReceiveAllData and onReceiveError, where operation type 601 is handled here and other
 * types go to the data manager. Most methods read appContext or dataManager, which init sets and
 * destroy clears, and many return early while dataManager is null.
 */
package qrom.component.statistic.basic;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.util.List;

import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.beacon.BeaconLog;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.crash.CrashReporter;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.report.BaseDataManager;
import qrom.component.statistic.basic.report.ImmediateReporter;
import qrom.component.statistic.basic.report.TimerManager;
import qrom.component.statistic.basic.prefs.NetworkUtils;
import qrom.component.statistic.basic.prefs.PhoneUtils;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.report2.StatWupEngine;
import qrom.component.statistic.basic.reporttools.ReportToolsPaths;
import qrom.component.statistic.basic.util.TmsVersionParser;
import qrom.component.wup.QRomWupReqExtraData;
import qrom.component.wup.QRomWupRspExtraData;

public abstract class QStatisticBaseEngine 
{
	/**
	 * Tag for every log line written by this class; it is protected so subclasses can set their
	 * own tag.
	 */
	protected String logTag						= "QStatisticBaseEngine";
	protected StatisticProviderImpl statisticManager;
	protected Context appContext;
	
	protected BaseDataManager dataManager;
	protected TimerManager reporter;
	/**
	 * The filter and receiver are built together on the first registration, and a non-null
	 * receiver means it is currently registered.
	 */
	private IntentFilter intentFilter			= null;
	private BroadcastReceiver receiver			= null;

	
	
	public BaseDataManager getDataManager()
	{
		return dataManager;
	}
	
	public TimerManager getReporter()
	{
		return reporter;
	}
	
	public final StatisticProviderImpl getStatisticManager() 
	{
		return statisticManager;
	}
	
	/**
	 * Synchronized so that two concurrent init calls cannot both see a null dataManager or
	 * receiver and create or register twice. A null context returns before any field changes.
	 */
	public synchronized void init(Context context, StatisticProviderImpl manager) 
	{
		if (context == null)
		{
			return;
		}

		statisticManager = manager;
		appContext = context.getApplicationContext();
		
		// 某些环境会得不到ApplicationContext
		if (appContext == null)
		{
			appContext = context;
		}
		
		// The data manager is created only while it is null, so later init calls keep the existing
		// manager and its cached items. It is given the caller's context, not appContext.
		if (dataManager == null)
		{
			createDataManager(context);
		}

		StatLog.logDebug(logTag, "start init, mDataManager:" + dataManager);

		StatLog.logError(logTag, "init -> end");
		
		// Registration uses getAppContext, so it must come after appContext is assigned above.
		registerBroadcastReceiver();
	}
	
	/**
	 * Reports and resets only when no version is stored yet, or when the current version is
	 * non-null and differs. Example: stored "1.0" and current "1.1" forces a daily-active report,
	 * then stores "1.1" and zeroes the next-report time and the daily count. Stored "1.1" and
	 * current "1.1" returns at once.
	 */
	public final void checkVersionChange()
	{
		String oldCurrentVersion = StatisticSharePreference.getCurrentSdkVersion(appContext);
		String currentVersion = TmsVersionParser.getVersion(appContext);
		
		if (!TextUtils.isEmpty(oldCurrentVersion) && (currentVersion == null || currentVersion.equals(oldCurrentVersion)))
		{
			return;
		}
	
		// 汇报前一个的DA
		reportDailyActiveForce();
		
		// Once the new version is stored, a later call with the same version returns early, so the
		// forced report is sent once per version change.
		StatisticSharePreference.setCurrentSdkVersion(appContext, currentVersion);
		// 重置汇报时间和次数
		StatisticSharePreference.setCacheNextReportDataTime(appContext, 0);
		StatisticSharePreference.setReportDataTimesDaily(appContext, 0); 
		
	}
	
	
	/** 由子类创建BaseDataManager */
	protected abstract void createDataManager(Context context);
	
	
	
	
	public final void flushCache()
	{
		if (dataManager == null)
		{
			return;
		}
		this.dataManager.cacheToDbNow();
	}
	
	public final void reportData()
	{
		if (dataManager == null)
		{
			return;
		}
		this.dataManager.reportData();
	}

	/**
	 * A null item is logged and dropped. An item with report type 3 is sent immediately and is
	 * still added to the cache when a data manager exists, so it takes both paths.
	 */
	public final void saveData2Cache(QStatisticItemData data) 
	{
		if (data == null)
		{
			StatLog.logError(logTag, "saveData2Cache -> data is null");
			return;
		}
		
		if (data.getReportType() == 3)
		{
			ImmediateReporter.getInstance().reportImmediately(data, getAppContext());
		}
		
		if (dataManager == null)
		{
			StatLog.logDebug(logTag, "mDataManager is null, cache data cancel");
			return;
		}
		
		this.dataManager.addItem(data);
	}
	
	/**
	 * Crash items are silently dropped while there is no data manager.
	 */
	public final void saveCrashData(QCrashItemData crashData) 
	{
		if (dataManager == null)
		{
			return;
		}
		
		dataManager.queueCrashItem(crashData);
	}

	
	/**
	 * Returns -1 when there is no data manager, otherwise 1 after passing the pair to
	 * reportAppInfo.
	 */
	public final int saveKeyValue(String key, String value)
	{
		if (dataManager == null)
		{
			return -1;
		}
		dataManager.reportAppInfo(key, value);
		return 1;
	}


	/**
	 * Returns null here, and getTmsVersion below does the same; subclasses may override either.
	 */
	public String getQimei()
	{
		return null;
	}
	
	public String getTmsVersion()
	{
		return null;
	}

	public void onEngineStart()
	{
		flushCache();
	}

	public final void forceFlush()
	{
		this.dataManager.cacheToDbNow();
	}


	/**
	 * The receiver is unregistered first so that no broadcast can flush or report on a manager
	 * that is being shut down. Both managers are then nulled, so later calls to flushCache,
	 * reportData or saveData2Cache return early. appContext is kept.
	 */
	public void destroy() 
	{
		StatLog.logDebug(logTag, "sdkEngine destroy");
		
		StatLog.logError(logTag, "sdkEngine destroy");
		
		this.unregisterBroadcastReceiver();

		if (this.dataManager != null)
		{
			this.dataManager.shutdown();
			this.dataManager = null;
		}
		if (this.reporter != null)
		{
			this.reporter.stop();
			this.reporter = null;
		}
	}
	

	/**
	 * The base filter holds only the tools action. The receiver gets connectivity, screen-on or
	 * pull-data broadcasts only if the subclass adds those actions here.
	 */
	protected abstract void registerActions(IntentFilter filter);

	private void registerBroadcastReceiver()
	{
		StatLog.logDebug(logTag, "start registerBroadcastReceiver:" + receiver);
		
		if (receiver == null)
		{
			receiver = new QStatisticBaseBroadReceiver();
			intentFilter = new IntentFilter();
			
			intentFilter.addAction(ReportToolsPaths.toolsPath);
			registerActions(intentFilter);
			getAppContext().registerReceiver(receiver, intentFilter);
		}
	}
	
	/**
	 * The receiver is nulled after unregistering so that a later init can register it again.
	 */
	private void unregisterBroadcastReceiver()
	{
		StatLog.logDebug(logTag, "unregister broadcast receiver start mReceiver, getAppContext()=" + getAppContext());
		
		if (receiver != null && getAppContext() != null)
		{
			getAppContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	
	/** 设置是否开启汇报 */
	protected final void setReportEnabled(boolean enabled)
	{
        // dataManager must be non-null here. The tools broadcast routes its on/off flag here as a
        // connection change.
        getDataManager().onConnectionChanged(enabled);
	}
	
	
	/** 网络状态改变 */
	protected void onConnectivityChanged()
	{
		retryReport();
	}

	/** 屏幕点亮 */
	protected void onScreenOn()
	{
		retryReport();
	}
	
	/** 拉取数据广播 */
	protected void onPullData()
	{
		
	}
	

	/**
	 * Resends only when the network is connected and ImmediateReporter still has a pending report.
	 * The pending flag is cleared only by a type 601 success in onReceiveAllData.
	 */
	private void retryReport() 
	{
		if (NetworkUtils.isNetworkConnected(getAppContext())) 
		{
			if (ImmediateReporter.getInstance().isReportPending())
			{
				StatLog.logDebug(logTag, "retryReportDAOnScreenOrConnectivityChanged begin");
				this.reportNow();
			}
		}
	}
	
	
	
	
	/**
	 * Returns false in every case; the call only queues a forced daily-active item.
	 */
	public final boolean reportNow() 
	{
		this.reportDailyActiveForce();
		return false;
	}
	
	/**
	 * 强制汇报当日活跃数据
	 * */
	private void reportDailyActiveForce()
	{
		// The item has event T_DAILY_ACTIVE_FORCE and value "1". Setting report type 3 makes
		// saveData2Cache send it through ImmediateReporter as well as caching it.
		QStatisticItemData da = StatisticProviderImpl.getInstance().buildItemData("T_DAILY_ACTIVE_FORCE", "1", 0, 0, 1);
		da.setReportType(3);
		this.saveData2Cache(da);
	}
	
	/** 获取ApplicationContext */
	public final Context getAppContext()
	{
		return appContext;
	}
	
	
	/**
	 * When a type 601 response succeeds and a context exists, the next report time moves to the
	 * end of today, the daily count is reset and the pending flag is cleared, and the data manager
	 * is bypassed. Any other response goes to the data manager if one exists.
	 */
	public void onReceiveAllData(int modelType, int reqId, int operType, QRomWupReqExtraData reqExtra, QRomWupRspExtraData rspExtra, String extraMsg, byte[] data)
	{
		StatLog.logInfo(logTag, "onReceiveAllData -> modeType = " + modelType + ", operType = " + operType + " reqId = " + reqId);
		
		if (operType == 601 && getAppContext() != null)
		{
			StatLog.logDebug(logTag, "report da immediately success");
			StatisticSharePreference.setCacheNextReportDataTime(getAppContext(), PhoneUtils.getTodayEndMillis());
			StatisticSharePreference.setReportDataTimesDaily(getAppContext(), 0);
			ImmediateReporter.getInstance().clearReportPending();
			return;
		}

		if (getDataManager() == null)
		{
			StatLog.logWarn(logTag, "onReceiveAllData -> dataManager is null");
			return;
		}
		getDataManager().onWupResponse(modelType, reqId, operType, reqExtra, rspExtra, extraMsg, data);
	}
	
	
	/**
	 * A type 601 failure asks the reporter for a later check and leaves the pending flag set, so
	 * retryReport can resend on the next connectivity or screen-on broadcast. This branch needs
	 * reporter to be non-null. Other errors go to the data manager.
	 */
	public final void onReceiveError(int modelType, int reqId, int operType, QRomWupReqExtraData reqExtra, QRomWupRspExtraData rspExtra, String extraMsg, int errCode, String errDesc)
	{
		StatLog.logInfo(logTag, "onReceiveError -> modeType = " + modelType + ", operType = " + operType + " reqId = " + reqId + ", err desc = " + errDesc);

		if (operType == 601 && getDataManager() != null)
		{
			StatLog.logDebug(logTag, "report da immediately fail, 5 minutes later retry!");
			getReporter().scheduleCheck();
			return;
		}

		if (getDataManager() == null)
		{
			StatLog.logWarn(logTag, "onReceiveError -> dataManager is null");
			return;
		}
		getDataManager().onWupResponseWithCode(modelType, reqId, operType, reqExtra, rspExtra, extraMsg, errCode, errDesc);
	}
	
	
	/** 广播接受者 */
	protected class QStatisticBaseBroadReceiver extends BroadcastReceiver
	{
		/**
		 * For the tools action, the "tools_bundle_key" extra selects a cache flush, beacon logging
		 * or crash logging. Any other value switches reporting: on only for exactly "true", and
		 * off for anything else, including null.
		 */
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			String action = intent.getAction();
			
			StatLog.logDebug(logTag, "engine action:" + action);

			if (ReportToolsPaths.toolsPath.equals(action))
			{
				String str = intent.getStringExtra("tools_bundle_key");
				StatLog.logDebug(logTag, "str:" + str);
				
				if ("cache_to_db_immediately".equals(str))
				{
					StatLog.logDebug(logTag, "cache to db immediately by tools");
					StatLog.logStatInfo("入库: ", "小工具立即入库");
					flushCache();
				} 
				else if ("open_beacon_log".equals(str))
				{
					StatLog.logDebug(logTag, "open beacon log by tools");
					
					// Exceptions from BeaconLog.enable are caught and logged so that broadcast
					// handling continues.
					try
			        {
			            BeaconLog.enable();
			        }
			        catch(Exception exception)
			        {
			        	StatLog.logWarn(logTag, exception.getMessage());
			        }
				}
				else if ("open_rqd_log".equals(str))
				{
					StatLog.logDebug(logTag, "open rqd log by tools");
					CrashReporter.enableLog();
				}
				else
				{
					StatLog.logStatInfo("上报: ", "小工具上报数据开始");
					setReportEnabled("true".equals(str));
				}
			} 
			else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
			{
				onConnectivityChanged();
			}
			else if (Intent.ACTION_SCREEN_ON.equals(action))
			{
				onScreenOn();
			}
			else if ("qrom.component.statistic.action.PULL_DATA_TO_ROM".equals(action))
			{
				onPullData();
			}
		}

	}
	

	/**
	 * Does nothing when the ROM is available or the build matches the ROM. Otherwise it reports
	 * the GUID, then looks for the ROM service among up to 200 running services. A match reports
	 * the "on" events; no match starts the service through createRomIntent and reports the
	 * wake-success events. Any exception reports the wake-fail event.
	 */
	public final void wakeupTcmService()
	{
		if (BuildConfig.isRomAvailable(getAppContext())
				|| BuildConfig.isBuildMatchRom(getAppContext()))
		{
			StatLog.logError(logTag, "wakeupTcmService -> isSysRomSrcMode, don't wakeup service");
			return;
		}

		try 
		{
			this.reportEventWithParams("T_SDK_MONITOR_TCM_GUID", StatWupEngine.getInstance().getGUIDStr(), 2, 2, 3);
			
			// 查找TCM服务是否正在运行
			int flag = 0;
			// "activity" is the value of Context.ACTIVITY_SERVICE.
			ActivityManager myManager = (ActivityManager) this.getAppContext().getSystemService("activity");
			List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(200);
			for (int i = 0; i < runningService.size(); i++)
			{
				if (runningService.get(i).service.getPackageName().equals(BuildConfig.getRomPackageName())
						&& runningService.get(i).service.getClassName().toString().equals(BuildConfig.getRomServiceName()))
				{
					flag = 1;
					
					this.reportEvent("T_SDK_MONITOR_TCM_ON");
					this.reportEventWithParams("T_SDK_MONITOR_TCM_STATE_ON_PKG", BuildConfig.getRomPackageName(), 2, 2, 3);
					break;
				}
			}
			// The flag stays 0 only when no running service matched both the ROM package and the
			// ROM service class name.
			if (flag == 0)
			{
				// 启动TCM服务
				StatLog.logDebug(logTag, "try to wake up: " + BuildConfig.getRomPackageName());
				Intent serIntent = BuildConfig.createRomIntent();
				getAppContext().startService(serIntent);

				// The success event is recorded as soon as startService returns without throwing,
				// not after the service confirms that it is running.
				this.reportEvent("T_SDK_MONITOR_TCM_OFF_WAKE_SUCC");
				this.reportEventWithParams("T_SDK_MONITOR_TCM_STATE_OFF_PKG", BuildConfig.getRomPackageName(), 2, 2, 3);
			}
		} 
		catch (Exception e)
		{
			this.reportEvent("T_SDK_MONITOR_TCM_OFF_WAKE_FAIL");
			StatLog.logWarn(logTag, "wakeupTcmService() fail:" + e.getMessage());
		}
	}

	/**
	 * A plain event with value "1" and types 0, 0 and 1, the same arguments used for the forced
	 * daily-active item.
	 */
	private void reportEvent(String eventId)
	{
		this.reportEventWithParams(eventId, "1", 0, 0, 1);
	}

	private void reportEventWithParams(String eventId, String eventParams, int baseType, int dataType, int reportBaseType)
	{
		QStatisticItemData da = StatisticProviderImpl.getInstance().buildItemData(eventId, eventParams, baseType, dataType, reportBaseType);
		this.saveData2Cache(da);
	}
}
