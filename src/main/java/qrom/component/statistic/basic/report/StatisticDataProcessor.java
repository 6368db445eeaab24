/*
 * Holds statistic items in an in-memory cache, flushes them to a database split into common and
 * special tables, and uploads the stored rows in batches over a blocking WUP request. Common
 * reports pass isReportTimeExpired and checkCanReport, then reportDbData loops over the queried
 * modules. onCommonReportSuccess deletes the rows of each accepted batch, and onCommonReportFail
 * may schedule a delayed retry. Special data is sent only over wifi and, on the checked path, no
 * more than once a minute. The send counter, last send time and last success time live in
 * StatisticSharePreference and are shared with retryReport, and setContext must run before any
 * report.
 */
package qrom.component.statistic.basic.report;

import TRom.TRomInfo;

import android.content.Context;
import android.os.PowerManager;

import com.qq.jce.wup.UniPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.cache.AppDataCache;
import qrom.component.statistic.basic.cache.DataCacheProcesser;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.database.StatisticDataDbProcesser;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.NetworkUtils;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.prefs.StatisticStringUtils;
import qrom.component.statistic.basic.report2.StatReqExtraData;
import qrom.component.statistic.basic.report2.StatWupDataFactory;
import qrom.component.statistic.basic.report2.StatWupEngine;
import qrom.component.wup.QRomWupDataBuilder;
import qrom.component.wup.QRomWupReqExtraData;

public class StatisticDataProcessor extends DataCacheProcesser {
	protected String tag = "QStatisticDataProcesser";

	/**
	 * 1 means idle; checkCanReport sets 5 when there is no network and 6 when the screen is off,
	 * and isReportBlocked reads those two values.
	 */
	private int reportDataState = 1;

	/**
	 * Owned here: release closes it and sets it to null.
	 */
	protected StatisticDataDbProcesser dataStore;
	private boolean isReporting = false;

	protected Context context;
	private int retryCount = 0;

	private boolean retryEnabled = true;

	public StatisticDataProcessor(StatisticDataDbProcesser dataStore) {
		this.dataStore = dataStore;
	}

	/**
	 * Closes the store once; a second call finds null and does nothing.
	 */
	public final void release() {
		if (dataStore != null) {
			dataStore.close();
			dataStore = null;
		}
	}

	/**
	 * Each item goes into the inherited cache, and once more than 20 are held (the 21st item, for
	 * example) the whole cache is flushed to the database.
	 */
	public final void addToCache(QStatisticItemData itemdata) {
		cacheItem(itemdata);

		if (getCachedCount() > 20) {
			saveCacheToDb();
			StatLog.logInfo(this.tag, "max cache count, cache to db");
		}
	}

	/**
	 * Returns false and leaves the cache untouched while isReporting is set or when the inherited
	 * cache yields no list; otherwise it writes common caches with the flag true and source-type-2
	 * caches with false, then clears the memory cache.
	 */
	public final boolean saveCacheToDb() {
		if (this.isReporting) {
			StatLog.logWarn(this.tag, "saveCache2DB -> is reporting data, cancel to db");
			return false;
		}

		List data = super.getAllAppCaches();
		if (data == null) {
			StatLog.logWarn(this.tag, "saveCache2DB -> data is empty, cancel");
			return false;
		}

		// special (source type 2) caches are stored separately from common ones
		AppDataCache cache;
		List cacheSpe = new ArrayList();
		for (Iterator iterator = data.iterator(); iterator.hasNext(); ) {
			cache = (AppDataCache) iterator.next();
			if (2 == cache.getSourceType()) {
				cacheSpe.add(cache);
			}
		}
		data.removeAll(cacheSpe);
		this.dataStore.saveCaches(data, true);
		this.dataStore.saveCaches(cacheSpe, false);
		clear();
		return true;
	}

	public final boolean hasStatisticDatas() {
		int count = this.dataStore.countCommonRecords();
		StatLog.logInfo(this.tag, "isHasStatisticDatas -> static data cnt = " + count);
		if (count > 0) {
			return true;
		}
		return false;
	}

	public final boolean hasSpecialDatas() {
		int count = this.dataStore.countSpecialRecords();
		StatLog.logInfo(this.tag, "preSynSpeStatDatas -> static data cnt = " + count);
		if (count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The time gate comes first and records state flow 5 when it refuses; the screen and network
	 * gate then records its own state flow.
	 */
	public final void reportStatisticDatas(int reportFrom) {
		if ((this.isReporting) || (!isReportTimeExpired())) {
			StatLog.logDebug(this.tag, "reportStatisticDatasForApp -> time is not OK, or is reporting. " + this.isReporting);
			sendStateFlow(5);
			return;
		}
		if (!checkCanReport()) {
			StatLog.logWarn(this.tag, "reportStatisticDatasByCheck -> not needReport");
			return;
		}
		reportDbData(501);
		StatLog.logInfo(this.tag, "report db data end");
		if (this.isReporting) {
			StatisticSharePreference.setLastSendReportDataTime(getContext(), System.currentTimeMillis());
			int cnt = StatisticSharePreference.getRetryReportDataCount(getContext());
			StatisticSharePreference.setRetryReportDataCount(getContext(), cnt + 1);
		}
	}

	/**
	 * Skips when the last successful special send is less than 60 s old, e.g. 30 s; a gap of zero
	 * or less does not block.
	 */
	public final void reportSpecialDatasIfDue(int reportFrom) {
		long lastSpeSysTime = StatisticSharePreference.getSpeLastSendReportDataTime(getContext());
		long subTime = System.currentTimeMillis() - lastSpeSysTime;
		if ((subTime > 0L) && (subTime < 60000L)) {
			StatLog.logDebug(this.tag, "report spe stat data time is not ok");
			return;
		}
		if (!checkSpecialCanReport()) {
			StatLog.logWarn(this.tag, "reportSpeDatasByCheck -> not needReport");
			return;
		}
		reportSpecialDbData(502);
	}

	/**
	 * Same as reportSpecialDatasIfDue without the 60-second gate; screen and wifi are still
	 * required.
	 */
	public final void reportSpecialDatasNow(int reportFrom) {
		if (!checkSpecialCanReport()) {
			StatLog.logWarn(this.tag, "reportSpeDatasByNoCheck -> not needReport");
			return;
		}
		reportSpecialDbData(502);
	}

	public final void reportStatisticDatasByTools(int reportFrom) {
		if (this.isReporting) {
			StatLog.logDebug(this.tag, "reportStatisticDatas by tools  ->  is reporting: " + this.isReporting);
			return;
		}
		if (!checkCanReport()) {
			return;
		}
		reportDbData(400);
	}


	/**
	 * Its value becomes reportDbData's result when the common table holds no rows.
	 */
	public int onNoDataReport() {
		StatLog.logDebug(this.tag, "no data report cancel");
		return 7;
	}

	/**
	 * Drops expired rows, then sends batches until the query returns null or a request fails; it
	 * returns onNoDataReport's value for an empty table and -1 after a send pass.
	 */
	private int reportDbData(int reportType) {
		this.dataStore.clearExpiredStatis(5, "statis_common");

		// without wifi, only records not restricted to wifi are queried
		String netWorks = null;
		if (!NetworkUtils.isWifiConnected(getContext())) {
			netWorks = "report_type <> 1";
		}
		if (!hasStatisticDatas()) {
			sendStateFlow(3);
			return onNoDataReport();
		}
		sendStateFlow(4);
		// Counted once per pass, not per batch. isReportTimeExpired reads this counter to limit
		// sends per day.
		int reqCount = StatisticSharePreference.getRetryReportDataCount(getContext());
		StatisticSharePreference.setRetryReportDataCount(getContext(), reqCount + 1);
		ArrayList modules;
		// Each pass sends one batch, and on success onCommonReportSuccess deletes the queried
		// packages from statis_common before the next query; needMerge is true only on wifi, where
		// no report_type filter applies.
		while ((modules = this.dataStore.queryStatisModules(netWorks)) != null) {
			StatisticSharePreference.setLastSendReportDataTime(getContext(), System.currentTimeMillis());
			int ret = requestWup(modules, netWorks == null, reportType, this.dataStore.getQueriedCommonPackages(), 1);
			String dataKey = ret + "_" + System.currentTimeMillis();
			StatisticProviderImpl sdk = StatisticProviderImpl.getInstance();
			// Records the result as an item keyed like "0_<time>" or "-1_<time>"; because it goes
			// through addToCache, it can trigger a flush to the database once more than 20 items
			// are held.
			QStatisticItemData item = sdk.buildItemData("T_SDK_REPORT_DATA_RESULT_FLOW", dataKey, 1, 16, 2);
			addToCache(item);
			if (ret != 0) {
				StatLog.logDebug(this.tag, "report db data to wup: fail req");
				break;
			}
			StatLog.logDebug(this.tag, "report db data to wup: success");
		}

		// Runs after the loop whether it ended by running out of rows or by a failed request.
		this.dataStore.clearCommonPackages();
		return -1;
	}

	/**
	 * State items are written straight to the database rather than to the memory cache, and are
	 * skipped once release has dropped the store.
	 */
	public final void sendStateFlow(int resultType) {
		StatisticProviderImpl sdk = StatisticProviderImpl.getInstance();
		QStatisticItemData item = sdk.buildItemData("T_SDK_REPORT_DATA_STATE_FLOW", String.valueOf(resultType), 1, 16, 2);
		if (this.dataStore != null) {
			this.dataStore.insertStatisItem(item);
		}
	}

	/**
	 * Requires stored rows and wifi; each batch updates the special send time only when accepted,
	 * and the loop runs until querySpecialModules returns null instead of stopping at a failed
	 * batch.
	 */
	private void reportSpecialDbData(int reportType) {
		this.dataStore.clearExpiredStatis(5, "statis_special");
		if (!hasSpecialDatas()) {
			StatLog.logDebug(this.tag, "spe no data report cancel");
			return;
		}
		if (!NetworkUtils.isWifiConnected(getContext())) {
			StatLog.logDebug(this.tag, "current network is not wifi");
			return;
		}
		ArrayList modules;
		while ((modules = this.dataStore.querySpecialModules()) != null) {
			int ret = requestWup(modules, true, 502, this.dataStore.getQueriedSpecialPackages(), 2);
			if (ret == 0) {
				StatisticSharePreference.setSpeLastSendReportDataTime(getContext(), System.currentTimeMillis());
				StatLog.logDebug(this.tag, "report spe db data to wup, success!");
			} else {
				StatLog.logDebug(this.tag, "report spe db data to wup: fail req");
			}
		}
		this.dataStore.clearSpecialPackages();
	}

	/**
	 * Returns -2 without a context, 0 when the code parsed from the reply is 0, and -1 otherwise.
	 * Type 1 routes to the common handlers and 2 to the special ones, while other types get no
	 * callback; the call blocks until the engine returns the reply bytes.
	 */
	private int requestWup(ArrayList modulesList, boolean needMerge, int reportType, ArrayList packageList, int type) {
		if (getContext() == null) {
			StatLog.logError(this.tag, "requestWup -> context is null");
			return -2;
		}
		StatWupEngine engine = StatWupEngine.getInstance().ensureStarted();
		TRomInfo romInfo = engine.fillRomInfo();
		UniPacket packet = StatWupDataFactory.buildReqPacket((byte) 0, getNetType(), romInfo, modulesList, StatisticSharePreference.getRomTmsMaxVer(getContext()));
		byte[] data = engine.sendSynWupRequest(packet);
		int respCode = QRomWupDataBuilder.getuniPacketResultUTF8(data);
		StatLog.logInfo(this.tag, "respCode: " + respCode);
		StatReqExtraData extraData = new StatReqExtraData(needMerge, 1, packageList);
		if (respCode == 0) {
			if (type == 1) {
				onCommonReportSuccess(extraData);
			} else if (type == 2) {
				onSpecialReportSuccess(extraData);
			}
		} else {
			if (type == 1) {
				onCommonReportFail(extraData);
			} else if (type == 2) {
				onSpecialReportFail(extraData);
			}
			return -1;
		}
		return 0;
	}

	/**
	 * True only for state 5 or 6, that is, after checkCanReport last failed on network or screen
	 * and before setReportStateIdle runs.
	 */
	public final boolean isReportBlocked() {
		StatLog.logInfo(this.tag, "net connect, mReportDataState=" + this.reportDataState);
		if ((this.reportDataState != 5) && (this.reportDataState != 6)) {
			return false;
		}
		return true;
	}

	/**
	 * Screen is checked before network, so when both are missing the state becomes 6 and flow 1 is
	 * recorded; an exception such as one from a null context returns false without changing the
	 * state.
	 */
	private boolean checkCanReport() {
		try {
			PowerManager pm = (PowerManager) getContext().getSystemService("power");
			boolean isScreenOn = pm.isScreenOn();
			if (!isScreenOn) {
				StatLog.logDebug(this.tag, "report fail: screen not on");
				this.reportDataState = 6;
				sendStateFlow(1);
				return false;
			}
			boolean connected = NetworkUtils.isNetworkConnected(getContext());
			if (!connected) {
				StatLog.logDebug(this.tag, "report fail: no network");
				this.reportDataState = 5;
				sendStateFlow(2);
				return false;
			}
			return true;
		} catch (Exception ex) {
			StatLog.logWarnException(this.tag, ex);
		}
		return false;
	}

	/**
	 * Unlike checkCanReport this needs wifi rather than any network, and it records no state.
	 */
	private boolean checkSpecialCanReport() {
		try {
			PowerManager pm = (PowerManager) getContext().getSystemService("power");
			boolean isScreenOn = pm.isScreenOn();
			if (!isScreenOn) {
				StatLog.logDebug(this.tag, "report spe fail: screen not on");
				return false;
			}
			boolean connected = NetworkUtils.isWifiConnected(getContext());
			if (!connected) {
				StatLog.logDebug(this.tag, "report spe fail: no wifi network");
				return false;
			}
			return true;
		} catch (Exception ex) {
			StatLog.logWarnException(this.tag, ex);
		}
		return false;
	}

	/**
	 * Throws IllegalStateException without a context. Example: last send at 12:00:00 on the same
	 * date, last success before it, count 1; at 12:00:30 the 30 s gap exceeds 10 s and it returns
	 * true, at 12:00:05 it returns false, and at 12:02:00 the gap exceeds a minute, so the counter
	 * is reset to 0 and it returns true.
	 */
	private boolean isReportTimeExpired() {
		Context context = getContext();
		long nowTime;
		long lastReportTime;
		if (context == null) {
			throw new IllegalStateException("isReportTimeExpired() called on uninitialized QStatisticRomEngine.");
		}
		nowTime = System.currentTimeMillis();

		lastReportTime = StatisticSharePreference.getLastSendReportDataTime(context);
		long subTime = nowTime - lastReportTime;
		// a new day (or a gap over a minute) resets the daily send counter
		boolean isDayUpdate = true;
		String nowTimeStr = StatisticStringUtils.formatDate(nowTime);
		String lastReportTimeStr = StatisticStringUtils.formatDate(lastReportTime);
		if ((subTime <= 60000L) && (nowTimeStr.equals(lastReportTimeStr)))
			isDayUpdate = false;
		if(isDayUpdate){
			StatisticSharePreference.setRetryReportDataCount(context, 0);
		}
		long lastSuces = StatisticSharePreference.getLastReportSuccessTime(context);
		int sendCnt = StatisticSharePreference.getRetryReportDataCount(context);
		StatLog.logError(this.tag, "isReportTimeExpired -> subTime = " + subTime + ", lastSendTime = " + lastReportTime + ", sendCnt = " + sendCnt + ", lastSuces = " + lastSuces);
		if (!isDayUpdate){
			if (subTime > 10000L) {
				// Within the minute a resend needs more than 10 s since the last send, a send
				// newer than the last success, and fewer than 3 counted sends.
				if (lastReportTime > lastSuces&&sendCnt<3) {
					StatLog.logWarn(this.tag, "isReportTimeExpired -> send data ： true ");
					return true;
				}
			}
			StatLog.logError(this.tag, "isReportTimeExpired -> not send data ");
			return false;
		}
		else{
			StatLog.logWarn(this.tag, "isReportTimeExpired -> send data ： true ");
			return true;
		}
	}

	/**
	 * Runs after each common result that is handled while retryCount is 0.
	 */
	private void resetReportState() {
		this.isReporting = false;
		this.retryCount = 0;
		this.retryEnabled = true;
	}

	public final void deleteCommonOfOtherVersions(String appPkg, String appVer) {
		this.dataStore.deleteStatisOfOtherVersions(appPkg, appVer);
	}

	public final void deleteSpecialOfOtherVersions(String appPkg, String appVer) {
		this.dataStore.deleteSpecialOfOtherVersions(appPkg, appVer);
	}

	/**
	 * Deletes the rows of the sent packages before recording the success time and idle state.
	 */
	public final void onCommonReportSuccess(StatReqExtraData extraData) {
		handleCommonResponse((QRomWupReqExtraData) extraData);
		StatLog.logDebug(this.tag, "onWupDipatchSucessed->report data success");
		StatLog.logInfoAlt("上报: ", "上报统计数据成功");

		// On success with retry enabled, the success time is stored. That time makes
		// isReportTimeExpired refuse further sends in the same minute.
		if (this.retryCount <= 0) {
			if (this.retryEnabled) {
				StatisticSharePreference.setLastReportSuccessTime(getContext(), System.currentTimeMillis());
				setReportStateIdle();
			} else {
				retryReport();
			}
			resetReportState();
		}
	}

	/**
	 * Failure deletes nothing, so the same rows are queried again by the next report, and
	 * retryReport decides whether that report comes 10 s later.
	 */
	public final void onCommonReportFail(StatReqExtraData extraData) {
		StatLog.logDebug(this.tag, "report data fail, start try");
		StatLog.logStatWarn("上报: ", "上报统计数据失败，启动重试逻辑，最多重试3次");
		if (this.retryCount <= 0) {
			retryReport();
			resetReportState();
		}

	}

	private void handleCommonResponse(QRomWupReqExtraData extraData) {
		ArrayList statPackages = (ArrayList) extraData.getWupExtraData("statPackages");
		// Unboxing throws if the wifi flag is missing from the extra data.
		boolean isQ = ((Boolean) extraData.getWupExtraData("isWifiReport")).booleanValue();
		this.dataStore.deleteStatisByPackages("statis_common", statPackages, isQ);
	}

	private void handleSpecialResponse(QRomWupReqExtraData extraData) {
		ArrayList statPackages = (ArrayList) extraData.getWupExtraData("statPackages");
		this.dataStore.deleteStatisByPackages("statis_special", statPackages, true);
	}


	/**
	 * Reads the counter that reportDbData and reportStatisticDatas increment: at 2 a report is
	 * scheduled 10 s later, and at 3 or more the state goes idle with no retry scheduled.
	 */
	private void retryReport() {

		int retryCnt = StatisticSharePreference.getRetryReportDataCount(getContext());
		if (retryCnt >= 3) {
			setReportStateIdle();
		} else {
			StatisticProviderImpl sdk = StatisticProviderImpl.getInstance();
			sdk.getEngine().getDataManager().reportDelayed(10000L);
		}
	}

	public final void deleteCommonItems(String selection, String[] selectionArgs) {
		this.dataStore.deleteStatisItems(selection, selectionArgs);
	}

	public final void deleteSpecialItems(String selection, String[] selectionArgs) {
		this.dataStore.deleteSpecialItems(selection, selectionArgs);
	}

	/**
	 * Deletes the sent packages from statis_special; special data gets no retry on either outcome.
	 */
	public final void onSpecialReportSuccess(StatReqExtraData extraData) {
		handleSpecialResponse((QRomWupReqExtraData) extraData);
		StatLog.logDebug(this.tag, "report spe data success");
		StatLog.logInfoAlt("上报: ", "上报特殊数据成功");

	}

	public final void onSpecialReportFail(StatReqExtraData extraData) {
		StatLog.logDebug(this.tag, "report spe data fail");
		StatLog.logStatWarn("上报: ", "上报特殊数据失败, 请重试!");
	}

	// 0 for ROM builds, 1 otherwise
	private int getNetType() {
		if ((BuildConfig.isRomSdkApp(getContext())) ||
				(BuildConfig.isBuildMatchRom(getContext()))) {
			return 0;
		}
		return 1;
	}

	/**
	 * Must be set before reporting, since isReportTimeExpired throws and requestWup returns -2
	 * without it.
	 */
	public final void setContext(Context context) {
		this.context = context;
	}

	public final Context getContext() {
		return this.context;
	}

	/**
	 * Clears a blocked state 5 or 6 so that isReportBlocked returns false.
	 */
	public void setReportStateIdle() {
		this.reportDataState = 1;
	}
}
