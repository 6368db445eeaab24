/*
 * Moves statistics work onto one background Looper taken from StatisticTimer. Most public methods
 * only wrap their arguments in Messages on workHandler, and handleMessage runs the matching step
 * on that thread, so the cacheProcess and crashReporter supplied by subclasses are used from that
 * one thread. Items collect in cacheProcess and go to the database when more than 20 are held or a
 * cache-to-db message arrives. Report messages send crash, common and special data, and wup
 * results come back as front-of-queue messages routed by operType and request data type. startUp
 * must run before the posting methods, since it creates workHandler; shutdown drops pending work
 * and queues a final flush that releases resources.
 */
package qrom.component.statistic.basic.report;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

import qrom.component.statistic.basic.QStatisticBaseEngine;
import qrom.component.statistic.basic.StatisticTimer;
import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.prefs.StatisticStringUtils;
import qrom.component.statistic.basic.report2.StatReqExtraData;
import qrom.component.statistic.basic.database.StatisticDataDbProcesser;
import qrom.component.wup.QRomWupReqExtraData;
import qrom.component.wup.QRomWupRspExtraData;

/**
 * 数据管理器基类，在工作线程中处理数据的缓存、入库和上报
 */
public abstract class BaseDataManager implements Handler.Callback {

	/**
	 * Log tag passed to every StatLog call in this class; subclasses may replace it.
	 */
	protected String tag = "QStatisticBaseDataManager";

	/**
	 * Engine woken after each regular flush and whose statistic manager is handed to
	 * StatisticTimer on release; it is set to null once releaseResources has run.
	 */
	protected QStatisticBaseEngine engine = null;

	/**数据库操作线程*/
	protected Handler workHandler;
	
	/**缓存数据至数据库的处理器*/
	protected StatisticDataProcessor cacheProcess;

	/**数据cache库*/
	protected StatisticDataDbProcesser cacheDatabase;

	/**Crash数据管理器*/
	protected CrashReportManager crashReporter;
	
	/**数据库名*/
	protected String dbName = "qstatistic_database.db";
	
	/**
	 * Set by startUp and read through getContext when a flush decides whether to check for crash
	 * data.
	 */
	private Context context;
	
	/**
	 * Uses the default database file name.
	 */
	public BaseDataManager(QStatisticBaseEngine engine) {
		this(engine, null);
	}
	
	public BaseDataManager(QStatisticBaseEngine engine, String dbName) {
		this.engine = engine;
		// A null or empty name falls back to the default database file.
		if(StatisticStringUtils.isEmpty(dbName)) {
			dbName = "qstatistic_database.db";
		}
		this.dbName = dbName;
	}

	/**
	 * The database processor and work handler are created only when missing, so a repeated call
	 * keeps the existing ones and any queued messages; onStartUp runs last so subclasses can rely
	 * on both.
	 */
	public final void startUp(Context context) {
		this.context = context;
		if(cacheDatabase == null) {
			cacheDatabase = new StatisticDataDbProcesser(context, dbName);
		}
		
		if(workHandler == null) {
			StatLog.logInfo(tag, "=== startUp -> new mDataWorkHandler  ");
			// The handler runs on the shared StatisticTimer looper with this object as its
			// callback, so the message steps below run there one at a time, in queue order.
			workHandler = new Handler(StatisticTimer.getInstance().getLooper(), this);
		}

		onStartUp(context);
	}
	
	/**启动时的操作，在子类中实现*/
	protected abstract void onStartUp(Context context);
	
	/**dataManager 启动完成*/
	public void onReady() {
	}
	

	/**停止工具*/
	public final void shutdown() {
		StatLog.logInfoAlt(tag,
				"shutdown = " + Process.myPid() + ", threadId = " + Thread.currentThread().getId());
		if(workHandler != null) {
			// Pending adds, reports and flushes are dropped first, then the release flush is put
			// at the front so it runs next. Because workHandler is cleared afterwards, the methods
			// that post messages need startUp again before use.
			workHandler.removeCallbacksAndMessages(null);
			requestRelease();
			workHandler = null;
		}
	}

	/**
	 * 		添加一条数据至缓存，并检查缓存列表中数据个数，如果缓存列表个数超过规定数目则缓存至数据库
	 * (WorkerThread)
	 * @param item need to be cache
	 */
	public final void addItem(QStatisticItemData item) {
		// Returns at once; the item is cached when the work thread handles the message.
		sendItemMessage(item);
	}
	
	/**
	 * 立即缓存数据至本地数据库中
	 */
	public final void cacheToDbNow() {
		cacheToDbDelayed(0);
	}
	
	/**上传appPkg和appVer信息*/
	public final void reportAppInfo(String appPkg, String appVer) {
		sendAppInfoDelayed(appPkg, appVer);
	}
	
	/**
	 * 立即上报数据至服务器
	 */
	public final void reportData() {
		// Runs the subclass hook directly on the calling thread rather than through workHandler.
		onReport();
	}
	
	/**连接情况改变回调*/
	public void onConnectionChanged(boolean isConnected) {
	}
	
	
	private void sendItemMessage(QStatisticItemData item) {
		Message msg = workHandler.obtainMessage(msgAddItem, item);
		workHandler.sendMessage(msg);
	}
	
	
	private void cancelReport() {
		// Removes only queued report messages; it is called while one is being handled, so a burst
		// of reportDelayed calls collapses into the run in progress.
		workHandler.removeMessages(msgReportData);
	}
	
	/**
	 *	缓存DataCache中数据至数据库
	 *
	 * @param delayTime delayTime 延时时间（单位ms）
	 */
	public final void cacheToDbDelayed(long delayTime) {
		Message msg = workHandler.obtainMessage(msgCacheToDb);
		workHandler.sendMessageDelayed(msg, delayTime);
	}
	
	private void requestRelease() {
		Message msg = workHandler.obtainMessage(msgCacheToDb);
		// arg1 = 1 marks this as the final flush: handleMessage then releases resources instead of
		// waking the engine.
		msg.arg1 = 1;
		workHandler.sendMessageAtFrontOfQueue(msg);
	}
	
	protected final void cacheToDbAtFront() {
		// Used when the in-memory cache passes 20 items, so the flush runs before later queued
		// items are added.
		Message msg = workHandler.obtainMessage(msgCacheToDb);
		workHandler.sendMessageAtFrontOfQueue(msg);
	}
	
	/**
	 * 延时发送app信息
	 */
	public final void sendAppInfoDelayed(String appPkg, String appVer) {
		// Both values are required; if either is empty nothing is queued.
		if(TextUtils.isEmpty(appPkg) || TextUtils.isEmpty(appVer)) {
			return;
		}
		
		Bundle msgData = new Bundle();
		msgData.putString(KEY_APP_PKG, appPkg);
		msgData.putString(KEY_APP_VERSION, appVer);
		Message msg = workHandler.obtainMessage(msgSetAppInfo);
		msg.setData(msgData);
		
		// The cleanup of other-version data runs 3000 ms later on the work thread.
		workHandler.sendMessageDelayed(msg, 1000*3);
	}
	
	/**收到appPkg,appVer信息，子类实现*/
	public void onAppInfo(String appPkg, String appVer) {
	}
	
	/**上报数据*/
	protected void onReport() {
		
	}
	
	/**
	 * 按照默认逻辑上报数据
	 * @param delayTime 延时毫秒
	 */
	public final void reportDelayed(long delayTime) {
		// CrashReportManager uses this with 10000 ms to retry a failed crash upload, which runs
		// tryReportCrashes again.
		Message msg = workHandler.obtainMessage(msgReportData);
		workHandler.sendMessageDelayed(msg, delayTime);
	}

	/**时间流转*/
	public void onTick() {
		
	}
	
	
	//发送成功失败之后，刷新数据库
	private void onUploadSuccess(StatReqExtraData reqextra) {
		// Result messages jump the queue so deletions and batch counters are updated before any
		// further queued reports run.
		Message msg = workHandler.obtainMessage(msgDispSucess);
		msg.obj = reqextra;
		workHandler.sendMessageAtFrontOfQueue(msg);
	}
	
	private void onUploadFailure(StatReqExtraData reqextra) {
		Message msg = workHandler.obtainMessage(msgDispFail);
		msg.obj = reqextra;
		workHandler.sendMessageAtFrontOfQueue(msg);
	}
	
	
	/**
	 * An operType 502 success goes to the special-data success handler.
	 */
	private void onSpecialUploadSuccess(StatReqExtraData reqextra) {
		Message msg = workHandler.obtainMessage(msgSpecialSucess);
		msg.obj = reqextra;
		workHandler.sendMessageAtFrontOfQueue(msg);
	}
	
	private void onSpecialUploadFailure(StatReqExtraData reqextra) {
		Message msg = workHandler.obtainMessage(msgSpecialFail);
		msg.obj = reqextra;
		workHandler.sendMessageAtFrontOfQueue(msg);
	}

	/**
	 * @param itemList need item list
	 */
	public final void queueItemList(List itemList) {
		Message msg = workHandler.obtainMessage(msgCommondItemList);
		msg.obj = itemList;
		workHandler.sendMessage(msg);
	}
	
	/**
	 * @param itemList need item list
	 */
	public final void queueSpecialList(List itemList) {
		Message msg = workHandler.obtainMessage(msgSpecItemList);
		msg.obj = itemList;
		workHandler.sendMessage(msg);
	}
	
	/**
	 * queue crash data 
	 * @param crash crash data
	 */
	public final void queueCrashItem(QCrashItemData crash) {
		// Queued behind earlier messages and written to the crash database by
		// crashReporter.cacheCrash.
		Message msg = workHandler.obtainMessage(msg_external_crash);
		msg.obj = crash;
		workHandler.sendMessage(msg);
	}
	
	private void dispatchSuccess(StatReqExtraData extra) {
		// Request data type 1 is common statistics data and goes to cacheProcess. Type 2 is what
		// CrashReportManager puts in its StatReqExtraData, so crash results reach crashReporter.
		// Other types are ignored.
		switch (extra.getReqDataType()) {
		case 1:
			cacheProcess.onCommonReportSuccess(extra);
			break;
		case 2:
			if (crashReporter != null) {
				crashReporter.onReportSuccess(extra);
			}
			break;
		default:
			break;
		}
	}

	private void dispatchFailure(StatReqExtraData extra) {
		// Same routing as dispatchSuccess, for failed requests.
		switch (extra.getReqDataType()) {
		case 1:
			cacheProcess.onCommonReportFail(extra);
			break;
		case 2:
			if (crashReporter != null) {
				crashReporter.onReportFailure(extra);
			}
			break;
		default:
			break;
		}
	}

	/**wup 发送成功*/
	public final void onWupResponse(int modelType, int reqId, int operType, QRomWupReqExtraData reqExtra,
									QRomWupRspExtraData rspExtra, String extraMsg, byte[] data) {
		// The request extra is cast to StatReqExtraData, so requests reaching here must have been
		// sent with that type.
		StatReqExtraData extra = (StatReqExtraData) reqExtra;
		
		// 400 is the command used by the tool-triggered reports and 501 by the regular reports in
		// handleMessage; both share the common success path.
		switch (operType) {
		case 400:
			onUploadSuccess(extra);
			break;
		case 501:
			onUploadSuccess(extra);
			break;
		case 502:
			onSpecialUploadSuccess(extra);
			break;
		default: 
			break;
		}
	}
	
	/**wup 发送失败*/
	public final void onWupResponseWithCode(int modelType, int reqId, int operType, QRomWupReqExtraData reqExtra,
											QRomWupRspExtraData rspExtra, String extraMsg,
											int errCode, String errMsg) {
		StatReqExtraData extra = (StatReqExtraData) reqExtra;

		// Only 501 and 502 failures are routed here; any other operType, including 400, gets no
		// failure handling.
		switch (operType) {
		case 501:
			onUploadFailure(extra);
			break;
		case 502:
			onSpecialUploadFailure(extra);
			break;
		default:
			break;
		}
	}

	//action
	private static final int msgAddItem = 1;
	/**
	 * msgCacheToDb carries arg1 = 1 for the final flush queued by shutdown.
	 */
	private static final int msgCacheToDb = 2;
	private static final int msgReportData = 4;
	private static final int msgDispSucess = 5;
	private static final int msgDispFail = 6;
	//设置软件信息
	private static final int msgSetAppInfo = 7;
	private static final int msgTickTimeOut = 8;
	//Special
	private static final int msgSpecialReport = 9;
	private static final int msgSpecialSucess = 10;
	private static final int msgSpecialFail = 11;
	private static final int msgCommondItemList = 12;
	private static final int msgSpecItemList = 13;
	//Crash
	private static final int msg_external_crash = 15;
	
	/**
	 * Bundle keys for the package and version carried by msgSetAppInfo.
	 */
	private static final String KEY_APP_PKG = "key_app_package";
	private static final String KEY_APP_VERSION = "key_app_version";
	
	/**
	 * Runs on the StatisticTimer looper. Any Throwable from a step is logged and swallowed, so one
	 * bad message does not stop the looper; the method then falls through and returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		int msgId= msg.what;
		try {
			switch (msgId) {
				case msgAddItem:
					cacheProcess.cacheItem((QStatisticItemData) msg.obj);
					
					// The count is checked after adding, so the item that takes the cache from 20
					// to 21 triggers a front-of-queue flush.
					if(cacheProcess.getCachedCount() > 20) {
						StatLog.logInfo(tag, "max cache count, cache to db");
						cacheToDbAtFront();
					}
					return true;
					
				case msgCacheToDb:
					cacheProcess.saveCacheToDb();
					// The crash check runs only when the build is not app-only and a crash
					// reporter exists. It runs at most once per two hours (7,200,000 ms) of the
					// stored check time; for example, a check 3 h ago gives 10,800,000 ms and
					// checks again.
					long lastCrashTime = -1;
					if(BuildConfig.isAppOnly(getContext()) != true && crashReporter != null) {
						lastCrashTime = System.currentTimeMillis() - StatisticSharePreference.getGetRqdCrashTime(getContext());
						// 距上次检查超过两小时（或时间被回拨）时才检查crash数据
						if(lastCrashTime < 0 || lastCrashTime > 1000 * 60 * 60 * 2) {
							boolean isHasCrash = crashReporter.hasCrashData();
							// The check time is stamped whatever hasCrashData found, so the next
							// flush within two hours skips the check.
							StatisticSharePreference.setGetRqdCrashTime(getContext(), System.currentTimeMillis());
							StatLog.logInfoAlt(tag, "handleMsg->Cache To DB  isHasCrash = " + isHasCrash);
						}
					}
					
					// For the final flush from shutdown, resources are released and the engine
					// wakeup is skipped.
					if(msg.arg1 == 1) {
						StatLog.logDebug(tag, "Cache To DB onDestroy");
						releaseResources();
						return true;
					}
					
					//唤醒
					engine.wakeupTcmService();
					return true;
					
				case msgReportData:
					StatLog.logInfoAlt(tag, "handleMsg->Report Data Start");
					cacheProcess.sendStateFlow(7);
					// Clears other queued report messages so that several requests lead to one
					// report.
					cancelReport();
					if(crashReporter != null) {
						// Crash data goes first and applies its own timing and retry limits inside
						// tryReportCrashes; common data is then sent with the same command 501.
						crashReporter.tryReportCrashes(501);
					}
					
					cacheProcess.reportStatisticDatas(501);
					return true;
					
				case msgTickTimeOut:
					if(crashReporter != null) {
						// Tool-triggered path: crash and common data skip the timing checks and
						// use command 400, and special data is sent at once with 502.
						crashReporter.reportCrashesByTools(400);
					}
					cacheProcess.reportStatisticDatasByTools(400);
					cacheProcess.reportSpecialDatasNow(502);
					return true;
					
				case msgDispSucess:
					dispatchSuccess((StatReqExtraData) msg.obj);
					return true;
					
				case msgDispFail:
					dispatchFailure((StatReqExtraData) msg.obj);
					return true;
					
				case msgSpecialReport:
					StatLog.logInfoAlt(tag, "handleMsg->Report Spe Data Start");
					// Unlike msgTickTimeOut, special data is sent only when cacheProcess finds it
					// due.
					cacheProcess.reportSpecialDatasIfDue(502);
					return true;
					
				case msgSetAppInfo: //同步信息给其他组件
					Bundle bundle = msg.getData();
					if(bundle != null) {
						String appPkg = bundle.getString(KEY_APP_PKG);
						String appVersion = bundle.getString(KEY_APP_VERSION);
						StatLog.logDebug(tag, "appPkg:" + appPkg + ", appVer:" + appVersion);
						
						// Removes stored data of other packages or versions from the common,
						// special and crash stores.
						cacheProcess.deleteCommonOfOtherVersions(appPkg, appVersion);
						cacheProcess.deleteSpecialOfOtherVersions(appPkg, appVersion);
						if(crashReporter != null) {
							crashReporter.deleteCrashOfOtherVersions(appPkg, appVersion);
						}
					}
					break;
					
				case msgSpecialSucess:
					cacheProcess.onSpecialReportSuccess((StatReqExtraData)msg.obj);
					return true;
					
				case msgSpecialFail:
					cacheProcess.onSpecialReportFail((StatReqExtraData)msg.obj);
					return true;
					
				case msg_external_crash:
					StatLog.logDebug(tag, "handleMsg->External Crash to DB");
					QCrashItemData crash = (QCrashItemData) msg.obj;
					// The crash goes straight to the database; cacheCrash returns without writing
					// for a null item.
					crashReporter.cacheCrash(crash);
					return true;
					
				default:
					break;
			}
		} catch (Throwable e) {
			StatLog.logTrace(tag, e);
		}
		return false;
	}

	/**
	 * 获取Context
	 * @return
	 */
	public final Context getContext() {
		return context;
	}
	
//--------------private methods---------------------------------------------------	
	private void releaseResources() {
		// After the final flush the processor is closed and dropped on the work thread, then the
		// shared timer is released with the engine's statistic manager before engine is cleared.
		if(cacheProcess != null) {
			StatLog.logDebug(tag, "release, close cacheProcess");
			StatLog.logInfoAlt(tag, "release, close cacheProcess");
			cacheProcess.release();
			cacheProcess = null;
		}
		StatisticTimer.getInstance().release(engine.getStatisticManager());
		engine = null;
	}


}
