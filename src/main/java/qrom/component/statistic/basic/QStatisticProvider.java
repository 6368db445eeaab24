/*
 * ContentProvider that turns URI operations into calls on the StatisticProviderImpl singleton.
 * Each of query, insert, delete and update first initializes the singleton with this provider's
 * context. It then matches the URI through the shared UriFactory matcher and switches on the match
 * code. Exceptions are caught and logged, and each operation returns its own fallback value.
 */
package qrom.component.statistic.basic;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import qrom.component.statistic.basic.crash.CrashReporter;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.uri.UriFactory;

public class QStatisticProvider extends ContentProvider {
	private String logTag = "====QStatisticProvider";
	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The singleton is initialized on every request rather than in onCreate, so the first
		// request of any kind prepares it.
		StatisticProviderImpl.getInstance().init(getContext());
		Cursor c = null;
		try {

			int matchType = getMatchType(uri);
			StatLog.logDebug(logTag, "query -> processId =" + android.os.Process.myPid() + ", matchType:" + matchType);

			// Match 8 returns the QIMEI cursor and 11 returns the TMS version cursor. Any other
			// match returns null.
			switch (matchType) {
			case 8:
				c = StatisticProviderImpl.getInstance().queryQImeiCursor();
				break;
			case 11:
				c = StatisticProviderImpl.getInstance().queryTmsVerCursor();
				break;
			default:
				c = null;
			}
		} catch (Exception e) {
			// On an exception, the caller gets a one-column QIMEI cursor holding a fixed error
			// value instead of a thrown exception, and the exception is reported to CrashReporter.
			MatrixCursor matrixCursor = new MatrixCursor(new String[] {"QIMEI"});
			matrixCursor.addRow(new String[]{"-10010"});
			c = matrixCursor;
			CrashReporter.reportCatchedException(e, "CachedException ->Provider.query",null);
			StatLog.logWarnException(logTag,e);
		} 
		
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		StatisticProviderImpl.getInstance().init(getContext());
		try {
			int matchType = getMatchType(uri);
			StatLog.logDebug(logTag, "insert  -> processId =" + android.os.Process.myPid() + ", matchType:" + matchType + ", uri: "+uri);
			StatLog.logError(logTag, "insert  -> processId =" + android.os.Process.myPid() + ", matchType:" + matchType + ", uri: "+uri);
			// Match 1 inserts an item, 2 saves special data, 3 requests the report-data state, 4
			// saves the cache to the database, 5 requests destroy, 6 flushes the engine and 12
			// saves crash data. Other codes do nothing, and the method returns null in every case.
			switch (matchType) {
			case 1:
				StatisticProviderImpl.getInstance().insertItem(values);
				break;
			case 3:
				StatisticProviderImpl.getInstance().requestReportDataState();
				break;
			case 4:
				StatisticProviderImpl.getInstance().saveCacheToDb();
				break;
			case 2:
				StatisticProviderImpl.getInstance().saveSpecialData(values);
				break;
			case 5:
				StatisticProviderImpl.getInstance().requestDestroy(values);
				break;
			case 6:
				StatisticProviderImpl.getInstance().requestEngineFlush();
				break;
			case 12:
				StatisticProviderImpl.getInstance().requestSaveCrashData(values);
				break;
			}
		} catch (Exception e) {
			StatLog.logWarnException(logTag,e);
		}
		
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		StatisticProviderImpl.getInstance().init(getContext());
		// The count stays 0 unless match 7 deletes data for the versions passed in selectionArgs.
		// An exception also leaves it at 0.
		int num = 0;
		try {
			int matchType = getMatchType(uri);

			StatLog.logError(logTag, "delete  -> processId =" + android.os.Process.myPid() + ",matchType:" + matchType);
			StatLog.logDebug(logTag, "uri:" + uri.toString());
			switch (matchType) {
			case 7:
				num = StatisticProviderImpl.getInstance().requestDeleteInvalidVerData(selectionArgs);
				break;
			}
		} catch (Exception e) {
			StatLog.logWarnException(logTag,e);
		}
		return num;
	}

	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		StatisticProviderImpl.getInstance().init(getContext());
		// Returns -1 by default and after initMainProcess for match 0. Match 9 returns
		// triggerStatistic's value, match 10 returns triggerCrash's value, and an exception
		// returns -2.
		int num = -1;
		try {
			int matchType = getMatchType(uri);
			StatLog.logDebug(logTag, "update  -> processId =" + android.os.Process.myPid() + ",matchType:" + matchType);

			switch (matchType) {
			case 0:
				StatisticProviderImpl.getInstance().initMainProcess(getContext(), values);
				return -1;
			case 9:
				return StatisticProviderImpl.getInstance().triggerStatistic(values);
			case 10:
				num = StatisticProviderImpl.getInstance().triggerCrash(values);
				break;
			}
			
		} catch (Exception e) {
			StatLog.logWarnException(logTag,e);
			num = -2;
		}
		return num;
	}
	
	/**
	 * A URI the shared matcher does not recognize produces a code that none of the switches
	 * handle, so the caller gets that operation's default result.
	 */
	private static int getMatchType(Uri uri)
	{
		return UriFactory.getInstance().getUriMatcher().match(uri);
	}
}
