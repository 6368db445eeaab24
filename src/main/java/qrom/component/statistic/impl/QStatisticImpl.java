/*
 * Singleton front end that records statistic events and crash payloads and answers identity and
 * version queries. Each call goes either to a ROM system proxy or to a content provider, chosen by
 * BuildConfig.isBuildMatchRom. The public trigger methods feed triggerData. Until the first init
 * completes, triggerData packs the item into a message for a lazily created HandlerThread; after
 * that it calls insertStatData directly. init must run first: it stores the application context
 * and posts message 2, whose handler runs initSdkProcess and then sets the static initialized
 * flag. The work thread quits whenever its queue holds none of messages 1, 2 or 3, and
 * sendWorkMessage creates a new one when needed.
 */
package qrom.component.statistic.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qrom.component.statistic.CrashItemData;
import qrom.component.statistic.QStatCrashListener;
import qrom.component.statistic.QStatisticConstant.STAT_BASE_TYPE;
import qrom.component.statistic.QStatisticConstant.STAT_DATA_TYPE;
import qrom.component.statistic.QStatisticConstant.STAT_REPORT_TYPE;
import qrom.component.statistic.QStatisticConstant.STAT_SOURCE_TYPE;
import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.crash.CrashReporter;
import qrom.component.statistic.basic.serialize.StatSerializUtils;
import qrom.component.statistic.basic.util.TmsVersionParser;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.PhoneUtils;
import qrom.component.statistic.basic.prefs.StatisticStringUtils;
import qrom.component.statistic.basic.uri.ProviderUtils;
import qrom.component.statistic.basic.uri.UriFactory;
import qrom.component.statistic.romSys.RomSysProxy;

/**
 * Implements Handler.Callback so the same object handles the work thread's messages: 1 inserts a
 * queued statistic item, 2 runs the deferred init, and 3 writes a queued crash item.
 */
public class QStatisticImpl implements Handler.Callback {
	private String logTag = "====QStatisticImplment";
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built object;
	 * destroy sets it back to null outside ROM mode.
	 */
	private static volatile QStatisticImpl instance = null;
	private Context context = null;
	/**
	 * Static and shared by every instance. It becomes true only on the work thread after message 2
	 * is handled, and it decides whether calls are queued or run directly.
	 */
	private static boolean initialized = false;
	/**
	 * Created lazily in sendWorkMessage and set back to null together with workThread when the
	 * thread is released; both are changed only inside methods synchronized on the instance.
	 */
	private static Handler workHandler;
	private static HandlerThread workThread;
	/**
	 * Kept from the first init call that passes a non-null listener; later listeners are ignored.
	 */
	private static QStatCrashListener crashListener;
	private static boolean debugMode = false;
	
	private QStatisticImpl() {
	}

	public static QStatisticImpl getInstance() {
		if (instance == null) {
			synchronized (QStatisticImpl.class) {
				if (instance == null) {
					instance = new QStatisticImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * Records a count of 1 for the key, reported over wifi.
	 */
	public final void triggerEvent(String key) {
		triggerEventByWifi(key, 1);
	}

	public final void triggerEvent(String key, int reportType) {
		triggerEvent(key, 1, reportType);
	}

	/**
	 * The int is stored as its decimal string with the action-count data type. Like every call
	 * through triggerDataWithDefaultBaseType, it has no immediate-report key (-1) and a report
	 * base type of baseType + 1.
	 */
	public final void triggerEvent(String key, int data, int reportType) {
		triggerDataWithDefaultBaseType(key, String.valueOf(data),
				STAT_DATA_TYPE.DATA_TYPE_ACTION_CNT, reportType,
				STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_DEFAULT,
				STAT_BASE_TYPE.BASE_TYPE_CNT, true);
	}

	public final void triggerEvent(String key, String data) {
		triggerEvent(key, data, STAT_REPORT_TYPE.REPORT_TYPE_NET_WIFI);
	}

	/**
	 * Stores arbitrary string data as a state value; the escaping flag is true, so special
	 * characters are escaped before storage.
	 */
	public final void triggerEvent(String key, String data, int reportType) {
		triggerDataWithDefaultBaseType(key, data,
				STAT_DATA_TYPE.DATA_TYPE_STATE_NEW, reportType,
				STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_DEFAULT,
				STAT_BASE_TYPE.BASE_TYPE_STATE, true);
	}

	public final void triggerFlowEvent(String key, String data) {
		triggerFlowEvent(key, data, STAT_REPORT_TYPE.REPORT_TYPE_NET_WIFI);
	}

	public final void triggerEventByWifi(String key, int data) {
		triggerEvent(key, data, STAT_REPORT_TYPE.REPORT_TYPE_NET_WIFI);
	}

	public final void triggerFlowEvent(String key, String data, int reportType) {
		triggerDataWithDefaultBaseType(key, data,
				STAT_DATA_TYPE.DATA_TYPE_FLOW_LIST, reportType,
				STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_DEFAULT,
				STAT_BASE_TYPE.BASE_TYPE_FLOW, true);
	}

	/**
	 * Asks the storage side to flush its cache right away. In provider mode the insert of an empty
	 * ContentValues is itself the request, so there is no payload. The exception for a missing
	 * context is thrown inside the try, so it is reported and logged, not passed to the caller.
	 */
	public final void saveCacheImmediately() {
		StatLog.logDebug("test_time","saveStatCacheImmediately begin:" + System.currentTimeMillis());
		try {
			if (context == null) {
				throw new IllegalStateException(
						"saveStatCacheImmediately called on uninitialized QStatSdkImplement.");
			}
			if (BuildConfig.isBuildMatchRom(context)) {
				StatLog.logInfoAlt(logTag,
						"saveStatCacheImmediately -> rom src mode");
				RomSysProxy.getInstance().saveStatCacheImmediately(context);
				return;
			} else {
				ContentResolver resolver = context.getContentResolver();
				
				resolver.insert(UriFactory.getInstance().getCacheToDbUri(), new ContentValues());
			}
		} catch (Exception e) {
			CrashReporter.reportCatchedException(e,
					"saveStatCacheImmediately", null);

			StatLog.logWarnException(logTag, e);
		}
		StatLog.logDebug("test_time","saveStatCacheImmediately end:" + System.currentTimeMillis());
	}

	private void triggerDataWithDefaultBaseType(String key, String data,
			int dataType, int reportType, int souceType, int baseType, boolean needConvert) {
		// Example: BASE_TYPE_FLOW as baseType gives a reportBaseType of BASE_TYPE_FLOW + 1, and
		// valuesKeyImmediately is always -1 on this path.
		triggerData(key, data, dataType, reportType, souceType, baseType, needConvert, -1, baseType + 1);
	}

	public final void triggerData(String key, String data, int dataType,
			int reportType, int souceType, int baseType, boolean needConvert, int valuesKeyImmediately, int reportBaseType) {
		// Until the first init has finished, the data is queued on the work thread
		if (isFirstInit()) {
			StatLog.logDebug(logTag, "in first init time trigger data to handler");
			// Escaping happens here, before queueing, because handleMessage calls insertStatData
			// with needConvert false; escaping twice would alter the stored data.
			if (needConvert){
				data = StatisticStringUtils.escapeSpecialChars(data);
			}
			QStatisticItemData itemData = new QStatisticItemData();
			itemData.setKey(key);
			itemData.setData(data);
			itemData.setDataType(dataType);
			itemData.setReportType(reportType);
			itemData.setSourceType(souceType);
			itemData.setBaseType(baseType);
			itemData.setReportBaseType(reportBaseType);
			// The immediate-report key travels in arg1 and the item in obj; handleMessage reads
			// them back from the same fields.
			sendWorkMessage(1,
					valuesKeyImmediately, itemData, 0);
		} else {
			insertStatData(key, data, dataType, reportType, souceType, baseType, needConvert, valuesKeyImmediately, reportBaseType);
		}
	}

	/**
	 * Writes one item synchronously. Items with an empty key or empty data are dropped with only a
	 * log line, so a null result from mapToString never reaches storage. Items whose baseType is
	 * above BASE_TYPE_ONLY_VALUE are also dropped. All failures, including a missing context, are
	 * reported to CrashReporter and logged, never thrown.
	 */
	private void insertStatData(String key, String data, int dataType,
			int reportType, int souceType, int baseType, boolean needConvert, int valuesKeyImmediately, int reportBaseType) {
		try {
			if (context == null) {
				throw new IllegalStateException(
						"triggerStatisticUserData() called on uninitialized QStatSdkImplement.");
			}
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
				StatLog.logInfo(logTag, "key or data is empty key = " + key
						+ ", data = " + data);
				return;
			}
			if (baseType > STAT_BASE_TYPE.BASE_TYPE_ONLY_VALUE){
				StatLog.logDebug(logTag, "trigger data fail: baseType wrong!");
				return;
			}
			if (needConvert){
				data = StatisticStringUtils.escapeSpecialChars(data);
			}
			if (BuildConfig.isBuildMatchRom(context)) {
				// The proxy receives dataType twice: once as its first argument and again among
				// the item fields.
				RomSysProxy.getInstance().triggerStatDataByType(context,
						dataType, key, data, dataType, reportType, souceType,
						baseType, valuesKeyImmediately, reportBaseType);
			} else {
				// statis_time holds the start of the current day in seconds, not the time of the
				// event, so events from the same day share one timestamp.
				long todayNow = PhoneUtils.getTodayStartSeconds();
				ContentResolver resolver = context.getContentResolver();
				ContentValues values = new ContentValues();
				values.put("key", key);
				values.put("data", data);
				values.put("type", dataType);
				values.put("extra_data", "");
				values.put("report_type", reportType);
				values.put("statis_time", todayNow);
				values.put("app_package",
						BuildConfig.getAppPackageName());
				values.put("app_version", BuildConfig
						.getQua(context));
				values.put("source_type", souceType);
				values.put("base_type", baseType);
				values.put("values_key_immediately_report", valuesKeyImmediately);
				values.put("report_base_type", reportBaseType);
				
				resolver.insert(UriFactory.getInstance().getAddStatisticsUri(), values);
				// Called after each successful provider insert, so the crash reporter's user id
				// follows the current context.
				CrashReporter.setUserId(getContext());
			}
		} catch (Exception e) {
			String errorMsg = "triggerStatisticUserData:key:" + key + ",data:"
					+ data + ", error message:" + e.getMessage();
			CrashReporter.reportCatchedException(e, errorMsg, null);
			StatLog.logWarnException(logTag, new RuntimeException(errorMsg, e));
		}
	}

	public final void triggerStringEvent(String key, String data) {
		triggerDataWithDefaultBaseType(key, data, STAT_DATA_TYPE.DATA_TYPE_APP_DETAIL,
				STAT_REPORT_TYPE.REPORT_TYPE_NET_WIFI,
				STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_DEFAULT,
				STAT_BASE_TYPE.BASE_TYPE_FLOW, true);
	}
	
	public final void triggerCountContent(String key, String data) {
		triggerDataWithDefaultBaseType(key, data, STAT_DATA_TYPE.DATA_TYPE_COUNT_CONTENT,
				STAT_REPORT_TYPE.REPORT_TYPE_NET_WIFI,
				STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_DEFAULT,
				STAT_BASE_TYPE.BASE_TYPE_FLOW, true);
	}

	public final void triggerLongEvent(String key, long data) {
		triggerDataWithDefaultBaseType(key, String.valueOf(data), STAT_DATA_TYPE.DATA_TYPE_CONTENT_AVG,
				STAT_REPORT_TYPE.REPORT_TYPE_NET_WIFI,
				STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_DEFAULT,
				STAT_BASE_TYPE.BASE_TYPE_FLOW, true);
	}

	/**
	 * Values of the BASE_TYPE_ONLY_VALUE base type are stored unescaped; every other base type is
	 * escaped. This always reports over wifi.
	 */
	public final void triggerEventWithBase(String key, String data,
			int baseType, int dataType, int sourceType, int valuesKeyImmediateReport) {
		boolean needEscape = true;
		if (baseType == STAT_BASE_TYPE.BASE_TYPE_ONLY_VALUE){
			needEscape = false;
		}
		triggerData(key, data, dataType,
				STAT_REPORT_TYPE.REPORT_TYPE_NET_WIFI, sourceType, baseType, needEscape,
				valuesKeyImmediateReport, baseType + 1);
	}

	/**
	 * The map is flattened by ProviderUtils.joinParams and stored as an only-value item, so it is
	 * never escaped.
	 */
	public final void triggerMapEvent(String key, Map<String, List<String>> params,
			int dataType, int sourceType, int valuesKeyImmediateReport) {
		String joinedParams = ProviderUtils.joinParams(params);
		triggerEventWithBase(key, joinedParams,
				STAT_BASE_TYPE.BASE_TYPE_ONLY_VALUE, dataType,
				sourceType, valuesKeyImmediateReport);
	}

	public final void triggerMapEventWithBase(String key, Map<String, List<String>> params,
			int dataType, int sourceType, int baseType, int valuesKeyImmediateReport) {
		// Uses this class's own map format and stores it unescaped with the caller's baseType; an
		// empty or null map gives null data, which insertStatData drops.
		String data = mapToString(params);
		triggerData(key, data,
				dataType, 
				STAT_REPORT_TYPE.REPORT_TYPE_NET_WIFI,
				sourceType,
				baseType, false, valuesKeyImmediateReport, baseType + 1);
	}
	
	/**
	 * Joins entries as key=value pairs separated by "&", with each list joined by listToString.
	 * For example, {a:[1,2], b:[3]} gives "a=1_2&b=3", in the map's iteration order. A null or
	 * empty list appends the text "null", because StringBuffer.append does that for a null String.
	 */
	private static String mapToString(Map<String, List<String>> map) {
		if (map != null && !map.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			int i = 0;
			for (Map.Entry<String, List<String>> entry : map.entrySet()) {
				sb.append(entry.getKey()).append("=");
				sb.append(listToString(entry.getValue()));
				i++;
				// The counter is compared with map.size() so that no "&" follows the last entry.
				if (i < map.size()) {
					sb.append("&");
				}
			}
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * Joins the values with "_" between them, for example ["x","y","z"] becomes "x_y_z"; null or
	 * empty input returns null.
	 */
	private static String listToString(List<String> list){
		if (list != null && !list.isEmpty()){
			StringBuilder builder = new StringBuilder();
			int i = 1;
			for (String val : list) {
				if (i < list.size()) {
					builder.append(val).append("_");
				} else {
					builder.append(val);
				}
				i++;
			}
			return builder.toString();
		}
		return null;
	}
	
	/**
	 * Throws NullPointerException for a null context. The first call starts the work thread and
	 * posts message 2, so the SDK setup runs on that thread. Every call after the flag is set runs
	 * initSdkProcess on the caller's thread. debugMode is overwritten on each call.
	 */
	public final synchronized void init(Context context, QStatCrashListener listener, boolean isDebug){
		if (context == null) {
			StatLog.logStatError(
					"\u5176\u4ed6: ",
					"\u4f20\u5165\u7684context\u53c2\u6570\u4e3anull");
			throw new NullPointerException("QStatisticImplment can't init caused by context is null");
		}
		// The application context is preferred so the singleton does not keep a short-lived
		// context; the passed context is used only when getApplicationContext returns null.
		this.context = context.getApplicationContext(); 
		if (this.context == null){
			this.context = context;
		}
		if (crashListener == null){
			crashListener = listener;
		}
		debugMode = isDebug;
		if(!initialized) {
			if (workThread == null) {
				workThread = new HandlerThread(logTag);
				workThread.start();
				StatLog.logDebug(logTag, "start work thread!");
			}
			sendWorkMessage(2, -1, null, 0);
		} else {
			initSdkProcess();
		}
	}
	
	// Synchronized with releaseWorkThreadIfIdle, so a send never meets a thread that is quitting.
	private synchronized boolean sendWorkMessage(int msgId, int arg1, Object obj, long delayTime){
		try{
			if (workHandler == null){
				// The thread quit after the first init while this caller was still on the queued path.
				if (workThread == null && initialized) {
					workThread = new HandlerThread(logTag);
					workThread.start();
				}
				workHandler = new Handler(workThread.getLooper(), this);
			}
			// obtainMessage reuses a pooled Message. The what value selects the case in
			// handleMessage.
			Message msg = workHandler.obtainMessage(msgId);
			msg.arg1 = arg1;
			msg.obj = obj;
			
			return workHandler.sendMessageDelayed(msg, 0L);
		}catch (Exception e) {
			String internalMsg = "sendWorkMsg, ";
			if (workThread == null){
				internalMsg += "you had destroy sdk, please init sdk again!";
			}
			StatLog.logWarnException(logTag, new RuntimeException(internalMsg, e));
			return false;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			try{
				QStatisticItemData itemData = (QStatisticItemData)msg.obj;
				int valuesKeyImmediately = msg.arg1;
				insertStatData(itemData.getKey(), itemData.getData(), itemData.getDataType(), itemData.getReportType(), itemData.getSourceType(), itemData.getBaseType(), false, valuesKeyImmediately, itemData.getReportBaseType());
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case 2:
			initSdkProcess();
			initialized = true;
			break;
		case 3:
			CrashItemData item = (CrashItemData)msg.obj;
			// By now the flag is normally set, so triggerCrashItem writes the item directly
			// instead of queueing it again.
			triggerCrashItem(item);
			break;
		default:
			break;
		}
		// Runs after every message, so the thread quits as soon as it finds none of messages 1, 2
		// or 3 still queued.
		releaseWorkThreadIfIdle();
		return false;
	}

	/**
	 * Checks only the three message ids this class posts. It is not synchronized itself; it is
	 * called from the synchronized releaseWorkThreadIfIdle.
	 */
	private static boolean hasQueuedMessages(){
		if (workHandler != null){
			if (workHandler.hasMessages(2)){
				return true;
			}
			if (workHandler.hasMessages(1)){
				return true;
			}
			if (workHandler.hasMessages(3)){
				return true;
			}
		}
		return false;
	}
	
	private synchronized void releaseWorkThreadIfIdle() {
		boolean hasMessage = hasQueuedMessages();
		StatLog.logDebug(logTag, "is has message in queue:"
				+ hasMessage);
		if (!hasMessage) {
			if (workThread != null){
				Looper workLoop = workThread.getLooper();
				if (workLoop != null){
					// Quitting the looper drops any message that was not yet queued. Clearing both
					// fields below makes the next sendWorkMessage build a new thread and handler.
					workLoop.quit();
				}
				StatLog.logDebug(logTag, "no message in queue, release work handler");
				workThread = null;
				workHandler = null;
			}
		}
	}
	
	/**
	 * Checks and loads BuildConfig before CrashReporter.init, because the mode checks that follow
	 * depend on it. In provider mode it then tells the engine this process's pid. Any Throwable is
	 * reported and logged so that init never fails for the caller.
	 */
	private void initSdkProcess() {
		BuildConfig.checkBuildInfo(this.context);
		BuildConfig.init(this.context);
		StatLog.logInfoAlt(logTag, " sdk init processId = "
				+ android.os.Process.myPid());
		try {
			CrashReporter.init(this.context, crashListener, debugMode);
			if (!BuildConfig.isBuildMatchRom(context)) {
				ContentValues values = new ContentValues();
				values.put("instance_pid", android.os.Process.myPid());
				ContentResolver resolver = this.context.getContentResolver();
				resolver.update(UriFactory.getInstance().getEngineInitUri(), 
						values, null, null);
			}
		} catch (Throwable throwable) {
			CrashReporter.reportCatchedException(throwable,
					"sdk init", null);
			StatLog.logWarnException(logTag, throwable);
		}
	}

	/**
	 * Sets a context only when none is stored. It does not start the work thread or set the flag,
	 * so trigger calls still go through the queued path.
	 */
	public final void attachContext(Context context){
		if (this.context == null){
			this.context = context.getApplicationContext();
			if (this.context == null){
				this.context = context;
			}
		}
	}
	
	/**
	 * Ignored when no context is stored or while the first init is still pending. In provider mode
	 * the destroy request carries this process's pid. The static flag, the singleton reference and
	 * the context are cleared after the request, even when the request threw.
	 */
	public final synchronized void destroy() {
		if (this.context == null) {
			StatLog.logInfoAlt(logTag, "destroy -> context is null");
			return;
		}
		
		StatLog.logDebug(logTag, "destroy -> sdk destroy processId = " + android.os.Process.myPid()
				+ ", threadId = " + Thread.currentThread().getId());
		
		StatLog.logInfoAlt(logTag, "destroy -> sdk destroy processId = " + android.os.Process.myPid());
		if (isFirstInit()){
			StatLog.logDebug(logTag, "in first init time cancel destroy");
			return;
		}else{
			try {
				if (BuildConfig.isBuildMatchRom(context)) {
					StatLog.logInfoAlt(logTag, "destroy -> rom src mode");
					RomSysProxy.getInstance().destroyStat(this.context);
					return;
				} else {
					ContentValues values = new ContentValues();
					values.put("instance_pid", android.os.Process.myPid());
					ContentResolver resolver = this.context.getContentResolver();
					resolver.insert(UriFactory.getInstance().getDestroyEngineUri(), values);
				}
			} catch (Exception throwable) {
				CrashReporter.reportCatchedException(throwable, "destroy",
						null);
				StatLog.logWarnException(logTag, throwable);
			}
		}
		initialized = false;
		instance = null;
		this.context = null;
	}

	/**
	 * Returns "-10002" without a context. Before init it reads the device IMEI and returns
	 * "-10009" when that is empty. After init it asks the ROM proxy when either ROM check passes,
	 * returns "-10004" for app-only builds, and otherwise asks the provider.
	 */
	public final String getQimei() {
		if (this.context == null) {
			StatLog.logInfoAlt(logTag, "getQIMEI-> mContext = null");
				return "-10002";
		} else {
			if (isFirstInit()){
				String imei = PhoneUtils.getImei(this.context);
				if (TextUtils.isEmpty(imei)){
					imei = "-10009";
				}
				return imei;
			}else{
				StatLog.logInfoAlt(logTag, "getQIMEI->getStatRumMode = "
						+ BuildConfig.getInitMode());
				if (BuildConfig.isRomAvailable(this.context) || BuildConfig.isBuildMatchRom(this.context)) {
					return RomSysProxy.getInstance().getQimei(this.context);
				} else {
					if (BuildConfig.isAppOnly(this.context)) {
						return "-10004";
					} else {
						return ProviderUtils.getQimei(this.context);
					}
				}
			}
		}
	}
	
	private static boolean isFirstInit(){
		return !initialized;
	}
	
	/**
	 * Returns "-10002" without a context and null before init. After init it follows the same ROM,
	 * app-only and provider order as getQimei.
	 */
	public final String getTmsVersion() {
		if (this.context == null) {
			StatLog.logInfoAlt(logTag, "getTmsVersion-> mContext = null");
			return "-10002";
		} else {
			if (isFirstInit()){
				return null;
			}else{
				if (BuildConfig.isRomAvailable(this.context)
						|| BuildConfig.isBuildMatchRom(this.context)) {
					return RomSysProxy.getInstance().getTmsVersion(
							this.context);
				} else {
					if (BuildConfig.isAppOnly(this.context)) {
						return TmsVersionParser.getVersion(this.context);
					} else {
						return UriFactory.getTmsVersion(this.context);
					}
				}
			}
		}
	}
	
	/**
	 * Returns -3 without a context and -6 before init. In app-only builds outside ROM mode it
	 * returns -7 unchanged; otherwise it returns the provider's or the proxy's result.
	 */
	public final int reportAllStatData() {
		if (this.context == null) {
			return -3;
		} else {
			if (isFirstInit()){
				return -6;
			}else{
				int rsp = -7;
				if (!BuildConfig.isRomAvailable(this.context)
						&& !BuildConfig.isBuildMatchRom(this.context)) {
					if (!BuildConfig.isAppOnly(this.context)) {
						rsp = ProviderUtils.reportData(this.context);
					}
				} else {
					rsp = RomSysProxy.getInstance().reportAllStatDatas(
							this.context);
					StatLog.logInfoAlt(logTag,
							"reportAllStatDatas -> isSysRomSrcMode rsp =  "
									+ rsp);
				}
				return rsp;
			}
		}
	}
	
	/**
	 * Does nothing without a context or before init. Outside both ROM checks, only a ROM SDK app
	 * sends the provider request; insert failures are reported and logged.
	 */
	public final void initBeacon() {
		if (this.context == null) {
			return;
		} else {
			if (isFirstInit()){
				return;
			}else{
				if (!BuildConfig.isRomAvailable(this.context)
						&& !BuildConfig.isBuildMatchRom(this.context)) {
					if (BuildConfig.isRomSdkApp(this.context)) {
						try {
							ContentResolver resolver = this.context
									.getContentResolver();
							resolver.insert(UriFactory.getInstance()
									.getInitBeaconUri(), new ContentValues());
						} catch (Exception e) {
							CrashReporter.reportCatchedException(e,
									"tcm stat initBeacon", (byte[]) null);
							StatLog.logWarnException(logTag, e);
						}
					}
				} else {
					int rsp = RomSysProxy.getInstance().initBeacon(this.context);
					StatLog.logInfoAlt(logTag,
							"reportAllStatDatas -> initBeacon rsp =  " + rsp);
				}
			}
		}
	}
	
	/**
	 * A null exception is ignored; anything else goes straight to CrashReporter.
	 */
	public static void reportException(Exception exception, String desc, byte[] args) {
		if (exception == null) {
			return;
		}
		CrashReporter.reportCatchedException(exception, desc, args);
	}
	
	/**
	 * Null or empty payloads and a missing context are ignored; otherwise the bytes are tagged
	 * with this app's package and version.
	 */
	public final void triggerCrashData(byte[] data){
		if (data != null && data.length > 0){
			if (this.context == null){
				return;
			}
			CrashItemData itemData = new CrashItemData();
			itemData.setAppPkg(BuildConfig.getAppPackageName());
			itemData.setAppVer(BuildConfig.getQua(this.context));
			itemData.setData(data);
			triggerCrashItem(itemData);
		}
	}
	
	/**
	 * Items without a package or version are dropped. Before init the item is queued as message 3.
	 * In ROM mode it is wrapped in a one-element QCrashItemData list and serialized before being
	 * passed to the proxy; otherwise its fields go into a provider insert.
	 */
	public final void triggerCrashItem(CrashItemData data){
		try {
			if (context == null) {
				throw new IllegalStateException(
						"triggerStatisticUserData() called on uninitialized QStatSdkImplement.");
			}
			if (data == null){
				return;
			}
			if (TextUtils.isEmpty(data.getAppPkg())
					|| TextUtils.isEmpty(data.getAppVer())) {
				return;
			}
			if (isFirstInit()){
				sendWorkMessage(3, -1, data, 0);
			}else{
				if (BuildConfig.isBuildMatchRom(context)) {
					List<QCrashItemData> extData = new ArrayList<QCrashItemData>();
					QCrashItemData crashItemData = new QCrashItemData();
					crashItemData.setAppPkg(data.getAppPkg());
					crashItemData.setAppVer(data.getAppVer());
					crashItemData.setData(data.getData());
					extData.add(crashItemData);
					byte[] crashData = StatSerializUtils.serializeCrashItems(extData, 
							5);
					RomSysProxy.getInstance().synCrashData(context, crashData);
					StatLog.logInfoAlt(logTag,
							"triggerExternalCrashData -> rom src mode, trigger success");
				} else {
					ContentValues values = new ContentValues();
					values.put("app_package", data.getAppPkg());
					values.put("app_version", data.getAppVer());
					values.put("crash_data", data.getData());
					ContentResolver resolver = context.getContentResolver();
					resolver.insert(UriFactory.getInstance()
							.getExternalCrashUri(), values);
				}
			}
		} catch (Exception e) {
			String errorMsg = "CrashItemData:" + data;
				CrashReporter.reportCatchedException(e, errorMsg,
				null);
			StatLog.logWarnException(logTag, new RuntimeException(errorMsg, e));
		}
	}

	public final void triggerLongIntEvent(String key, long data, int statusId) {
		// The data is sent as "data_statusId", for example 1500 and 3 become "1500_3", and it is
		// stored without escaping.
		StringBuffer buffer = new StringBuffer();
		buffer.append(data);
		buffer.append("_");
		buffer.append(statusId);
		triggerDataWithDefaultBaseType(key, buffer.toString(),
				STAT_DATA_TYPE.DATA_TYPE_DATA_TENDENCY,
				STAT_REPORT_TYPE.REPORT_TYPE_NET_WIFI,
				STAT_SOURCE_TYPE.STAT_DATA_SOURCETYPE_DEFAULT,
				STAT_BASE_TYPE.BASE_TYPE_FLOW, false);
	}
	
	/**
	 * Returns null before init or attachContext, and again after a destroy outside ROM mode.
	 */
	public final Context getContext(){
		return this.context;
	}

}
