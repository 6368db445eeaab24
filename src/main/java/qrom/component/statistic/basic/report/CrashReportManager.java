/*
 * Uploads crash data. Crashes reach the database through cacheCrash and saveCrashData, or through
 * collectCrashData during hasCrashData; sendCrashData then sends them in batches through
 * StatWupEngine when the screen is on and Wi-Fi is connected. tryReportCrashes adds a time gate
 * based on the stored last send time, success time and retry count, while reportCrashesByTools
 * skips that gate. The reporting flag and reportCount track batches in flight. BaseDataManager
 * routes each result to onReportSuccess or onReportFailure, which delete the sent packages or,
 * after a failed round, schedule a retry 10 s later. setContext must be called first.
 */
package qrom.component.statistic.basic.report;

import TRom.TRomInfo;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.ArrayList;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.cache.CrashCacheProcesser;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.NetworkUtils;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.prefs.StatisticStringUtils;
import qrom.component.statistic.basic.report2.StatReqExtraData;
import qrom.component.statistic.basic.report2.StatWupDataFactory;
import qrom.component.statistic.basic.report2.StatWupEngine;
import qrom.component.statistic.basic.database.StatisticDataDbProcesser;
import qrom.component.wup.QRomWupReqExtraData;

/**
 * Crash 数据管理器，实现了Crash数据上报的流程
 */
public class CrashReportManager extends CrashCacheProcesser {
	
	/**数据库*/
	protected StatisticDataDbProcesser cacheDatabase;

	/**
	 * True from the first sent batch until the last batch's result arrives; while it is true, new
	 * reports and saveCrashData do nothing.
	 */
	private boolean reporting = false;
	/**
	 * Batches sent and not yet answered; each result decrements it, and the one that brings it to
	 * zero does the final bookkeeping.
	 */
	private int reportCount = 0;
	/**
	 * Goes false on any failed batch in the current round, so the success time is recorded only if
	 * every batch succeeded.
	 */
	private boolean reportSucceeded = true;
	
	//上报状态：1 正常  2 无网络  3 屏幕未亮 
	private int reportState = 1;
	
	protected Context context;

	public CrashReportManager(StatisticDataDbProcesser cacheDatabase) {
		this.cacheDatabase = cacheDatabase;
	}

	/**删除其他版本的crash数据*/
	public final void deleteCrashOfOtherVersions(String appPkg, String appVer) {
		cacheDatabase.deleteCrashOfOtherVersions(appPkg, appVer);
	}
	/**按条件删除crash数据*/
	public final void deleteCrashItems(String selection, String[] selectionArgs) {
		cacheDatabase.deleteCrashItems(selection, selectionArgs);
	}
	/**
	 * 判断是否有crash数据需要上报
	 * @see 包括数据库中所有未上报的数据和系统中遗留的崩溃数据
	 * @return true 有数据需要上报，false 没有数据需要上报
	 */
	public final boolean hasCrashData() {
		// collectCrashData is inherited; a crash it finds is inserted at once, and true is
		// returned without counting the table.
		QCrashItemData crash = collectCrashData(getContext(), cacheDatabase);
		if (crash != null) { //如果Crash数据不为空，则赶紧保存至数据库
			StatLog.logInfoAlt(tag, "isHasCrashDatas -> getRQDCrashData");
			cacheDatabase.insertCrashItem(crash);
			return true;
		}
		
		int crashCount = cacheDatabase.countCrashRecords();
		StatLog.logInfoAlt(tag, "isHasCrashDatas -> getCrashCnt = " + crashCount);
		if (crashCount > 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * 缓存Crash数据
	 * @param crash Crash数据
	 */
	public final void cacheCrash(QCrashItemData crash) {
		if (crash == null) {
			return;
		}

		StatLog.logDebug(tag, "cacheCrash2Store -> crash to db.");
		cacheDatabase.insertCrashItem(crash);
	}
	
	/**
	 * 尝试上报崩溃数据
	 * @param cmd 上报命令
	 * @return 是否发送数据
	 */
	public final boolean tryReportCrashes(int cmd) {
		// 如果正在上报或时间没有到，返回
		if (reporting || !isReportTimeExpired()) {
			StatLog.logInfoAlt(tag, "reportCrashInfo -> time is not ok, or data isReportting = " + reporting);
			return false;
		}
		
		StatLog.logDebug(tag, "request crash data start");
		
		sendCrashData(501);
		
		StatLog.logDebug(tag,
				"request crash data end, mIsReporttingData=" + reporting);

		// sendCrashData sets reporting only when at least one batch was actually sent, so the send
		// time and count are recorded only for real sends.
		if (reporting) {
			//记录上次发送时间
			StatLog.logDebug(tag, "reportCrashInfo -> record send time...");
			// The send time and retry count feed isReportTimeExpired on the next attempt.
			StatisticSharePreference.setLastSendReportCrashTime(getContext(), System.currentTimeMillis());
			//记录上报次数
			int count = StatisticSharePreference.getRetryReportDataCrashCount(getContext());
			// Each round that sends increments the stored retry count, which isReportTimeExpired
			// and scheduleRetry compare against 3.
			StatisticSharePreference.setRetryReportDataCrashCount(getContext(), count + 1);
		} else {
			StatLog.logDebug(tag, "reportCrashInfo -> data is empty, not send");
		}
		
		return reporting;
	}
	
	/**
	 * 手动上报
	 * @return true 已请求上报；false 正在上报
	 */
	public final boolean reportCrashesByTools(int commond) {
		
		// Only the in-flight flag is checked; the timing and retry limits are skipped, but the
		// screen, network and Wi-Fi checks in sendCrashData still apply. Returns true even when
		// nothing was sent.
		if(reporting) {
			StatLog.logDebug(tag, "reporttCrashInfo by tools  ->  is reporting: " + reporting);
			return false;
		}
		
		StatLog.logDebug(tag, "request crash data by tools start");
		sendCrashData(commond);
		StatLog.logDebug(tag,
				"request data by tools end, mIsReporttingData=" + reporting);
		
		return true;
	}
	
	/**
	 * 保存当前组件已经获取到的Crash数据
	 * @param crash 当前收到的CrashData
	 */
	public final void saveCrashData(QCrashItemData crash) {
		// Empty data or a missing package or version is rejected, and nothing is written while a
		// report is in flight.
		if (crash == null || crash.getData() == null || crash.getData().length == 0) {
			StatLog.logWarn(tag, "cacheCrash2Store -> crash data is empty");
			return;
		}
		
		String appPkg = crash.getAppPkg();
		String appVer = crash.getAppVer();
		if(TextUtils.isEmpty(appPkg) || TextUtils.isEmpty(appVer)) {
			StatLog.logWarn(tag, "cacheCrash2Store -> crash app info is err");
			return;
		}
		
		if(reporting) {
			StatLog.logWarn(tag, "saveCache2DB -> data is reporting cancel request");
			return;
		}
		//写入数据库
		cacheDatabase.insertCrashItem(crash);
	}
	
//	---------------

	/**
	 * 检查所有需要上报的崩溃数据
	 * @param context 上下文
	 */
	private void saveRecordedCrashes(Context context) {
		if (cacheDatabase == null || context == null) {
			return;
		}
		
		// collectCrashData may return null; saveCrashData then logs and returns.
		saveCrashData(collectCrashData(context, cacheDatabase));
	}
	
	/**是否可以上报服务器*/
	private boolean canReport() {
		try {
			// The screen is checked before the network, and the failing reason is kept in
			// reportState (3 screen off, 2 no network) for isReportBlocked. An exception gives
			// false without changing reportState.
			PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm.isScreenOn();
			if(!isScreenOn) {
				StatLog.logDebug(tag, "report fail: screen not on");
				reportState = 3;
				return false;
			}
			
			if (NetworkUtils.isNetworkConnected(getContext())) {
				return true;
			}
			StatLog.logDebug(tag, "report fail: no network");
			reportState = 2;
			return false;
		} catch (Exception e) {
			StatLog.logWarnException(tag, e);
			return false;
		}
	}

	
	private void sendCrashData(int commond) {
		Context context = getContext();

		// 检查是否满足发送数据条件
		if(canReport() == false) {
			StatLog.logWarn(tag, "reportCrashInfo -> no network or screen is on");
			return;
		}
		
		// Wi-Fi is required beyond any connection; on another network type the method returns
		// without touching reportState.
		if(NetworkUtils.isWifiConnected(context) == false) {
			StatLog.logDebug(tag, "current network is not wifi");
			return;
		}
		
		//检查是否有crash数据
		if(BuildConfig.isAppOnly(context) != true) {
			saveRecordedCrashes(context);
		}

		// 删除失效的crash信息
		cacheDatabase.purgeExpiredCrash(5);

		int dataCount = cacheDatabase.countCrashRecords();
		
		// With nothing to send, reportState goes back to 1, so isReportBlocked stops reporting a
		// block.
		if (dataCount <= 0) {
			StatLog.logDebug(tag, "no data report cancel");
			resetReportState(); //需要重置reportState
			return;
		}
		
		ArrayList reqItems = null;
		//分批次发送
		while ((reqItems = loadCrashBatch()) != null) {
			if (sendCrashBatch(reqItems, true, commond) <= 0) {
				StatLog.logDebug(tag, "report crash db data to wup: fail req");
				continue;
			}
			
			reporting = true;
			reportCount++;

			StatLog.logDebug(tag, "report crash db data to wup, size=:"+reqItems.size());
		}
		cacheDatabase.clearCrashPackages();
	}
	
	private void resetReportState() {
		reportState = 1;
	}

	/**
	 * 上报一批Crash信息
	 */
	private int sendCrashBatch(ArrayList reqItems, boolean incRetry, int cmd) {
		StatWupEngine wupEngine = StatWupEngine.getInstance().ensureStarted();
		TRomInfo romInfo = wupEngine.fillRomInfo(); 
		// Data type 2 makes BaseDataManager route the result back to this class; the packages
		// queried for this batch travel in the extra, and on success the list under "statPackages"
		// is deleted.
		StatReqExtraData extra = new StatReqExtraData(true, 2, cacheDatabase.getQueriedCrashPackages());
		
		return wupEngine.sendWupRequest(cmd, 
				StatWupDataFactory.buildReqPacket((byte)0, 3, 
                        romInfo, reqItems, StatisticSharePreference.getRomTmsMaxVer(getContext())), extra);
	}

	
	/**
	 * 判断当前是否可以上报crash数据，距上次发送超过一分钟或不是同一天时重置重试次数
	 * @return true 可以上报
	 */
	private boolean isReportTimeExpired() {
		Context context = getContext();
		if (context == null) {
			throw new IllegalStateException(
					"isReportTimeExpired() called on uninitialized QStatisticRomEngine.");
		}

		long now = System.currentTimeMillis();
		long lastSendTime = StatisticSharePreference.getLastSendReportCrashTime(context);
		int retryCount = 0;

		long subTime = (now - lastSendTime);
		
		// A reset happens when more than 60,000 ms have passed or the formatted date differs; the
		// retry count is then zeroed and sending is allowed.
		boolean isReset = true;
		String currentDate = StatisticStringUtils.formatDate(now);
		String lastSenttDate = StatisticStringUtils.formatDate(lastSendTime);
		if (subTime <= (1000 * 60) && currentDate.equals(lastSenttDate)) {
			isReset = false;
		}
		
		// 距上次发送超过一分钟或不是同一天，返回true
		if (isReset) {
			//初始化重试次数
			StatisticSharePreference.setRetryReportDataCrashCount(context, 0);
		}
		
		long lastSuces = StatisticSharePreference.getLastReportCrashSuccessTime(context);
		retryCount = StatisticSharePreference.getRetryReportDataCrashCount(context);
		StatLog.logInfoAlt(tag,
				"isReportTimeExpired -> subTime = " + subTime
				+ ", lastSendTime = " + lastSendTime
				+ ", sendCnt = " + retryCount
				+ ", lastSuces = " + lastSuces);
		// Within the same minute and date, sending is refused if at most 10 s have passed, if
		// there was no send after the last success, or if 3 tries were made. For example, a last
		// send 30 s ago, after the last success, with 2 tries passes every check and returns true.
		if (!isReset) {
			//距离上次发送在10s内
			if (subTime <= (1000 * 10) || lastSendTime <= lastSuces || retryCount >= 3) {
				StatLog.logWarn(tag, "isReportTimeExpired -> not send data ");
				return false;
			}
		} 
		StatLog.logWarn(tag, "isReportTimeExpired -> send data ： true ");
		return true;
	}
	
	
	private void resetReportFlags() {
		reporting = false;
		reportCount = 0;
		reportSucceeded = true;
	}
	

	/**
	 * 如果有失败的crash上报，需要设置一个时间，隔一段时间后进行重试
	 */
	private void scheduleRetry() {
		// Once the stored count reaches 3, the state resets and nothing is queued; otherwise the
		// data manager queues a report 10,000 ms later. That report lands within the same minute,
		// so the count is kept.
		int retrycount = StatisticSharePreference.getRetryReportDataCrashCount(getContext());
		if (retrycount >= 3) {
			resetReportState();
			return;
		}
		
		//延迟10s后重试
		StatisticProviderImpl.getInstance().getEngine().getDataManager().reportDelayed(10000);
	}
	
	/**上次是否因无网络或屏幕未亮而未上报*/
	public final boolean isReportBlocked() {
		StatLog.logInfo(tag, "net connect, mReportDataState=" + reportState);
		if (reportState == 2 || reportState == 3) {
			return true;
		}
		
		return false;
	}

	/**
	 * 处理上报成功事件：删除已经上报成功的数据
	 */
	public final void onReportSuccess(StatReqExtraData reqExtra) {
		deleteReportedCrashes(reqExtra);
		
		StatLog.logDebug(tag, "onWupDipatchSucessed->report crash data success");
		StatLog.logStatInfo("上报: ", "上报Crash数据成功");

		// Only the last outstanding result records the success time or schedules a retry, then
		// clears the flags for the next round.
		reportCount--;
		if (reportCount <= 0) {
			if (reportSucceeded) { //要求全部批次都成功
				//记录最后crash上报成功时间
				StatisticSharePreference.setLastReportCrashSuccessTime(getContext(), System.currentTimeMillis());
				resetReportState();
			} else {
				//尝试自动重试
				scheduleRetry();
			}
			resetReportFlags();
		}
	}
	
	/**
	 * 处理上报失败事件：记录失败，全部批次结束后进行重试，并重置标识
	 */
	public final void onReportFailure(StatReqExtraData reqExtra) {

		reportCount--;
		// A failure marks the whole round failed, even if other batches succeed.
		reportSucceeded = false;
		if (reportCount <= 0) {
			//尝试重试一次
			scheduleRetry();
			resetReportFlags();
		}
		StatLog.logDebug(tag, "onWupDipatchSucessed->report crash data fail");
		StatLog.logStatWarn("上报: ", "上报Crash数据失败，自动启动重试逻辑，最多重试3次");
	}
	
//	-----以下是对应的数据库处理 -------------------------------------
	
	/**
	 * 删除已经上报成功的包对应的crash数据
	 * @param reqExtra 当前发送的业务数据的额外属性
	 */
	private void deleteReportedCrashes(QRomWupReqExtraData reqExtra) {
			if (reqExtra != null) {
				ArrayList<String> packages =(ArrayList<String>)reqExtra.getWupExtraData("statPackages");
				cacheDatabase.deleteCrashByPackages(packages);
			}
	}
	
	/**
	 * 加载一批数据
	 * @return 批量数据
	 */
	private ArrayList loadCrashBatch() {
		return cacheDatabase.queryCrashModules();
	}
	
	
	/**
	 * Must be set before any report call; isReportTimeExpired throws without it.
	 */
	public final void setContext(Context context) {
		this.context = context;
	}
	public final Context getContext() {
		return context;
	}
}
