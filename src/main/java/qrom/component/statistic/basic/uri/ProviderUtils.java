/*
 * Builds content-provider URIs from a package name and calls that provider through the
 * ContentResolver. The authority is the package name plus a fixed provider suffix. reportData and
 * getQimei append a path to that authority and report failures as codes instead of throwing.
 * Logger supplies the package name and the log output.
 */
package qrom.component.statistic.basic.uri;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;
import java.util.Set;

import qrom.component.statistic.basic.crash.CrashReporter;
import qrom.component.statistic.basic.prefs.Logger;

public final class ProviderUtils {
	public ProviderUtils() {
	}

	public static String getAuthority(String authority) {
		// For example, "com.example" becomes "com.example.rom.QStatisticRomProvider".
		return authority + ".rom.QStatisticRomProvider";
	}

	public static Uri buildProviderUri(String pkgName) {
		if (pkgName != null && !"".equals(pkgName)) {
			return Uri.parse("content://" + getAuthority(pkgName));
		} else {
			return null;
		}
	}

	/**
	 * Joins entries as key=value pairs separated by "&", in the map's iteration order and without
	 * URL encoding, so {a=1, b=2} gives "a=1&b=2". A null or empty map gives null. Keys and values
	 * are cast to String, so entries of other types throw ClassCastException.
	 */
	public static String joinParams(Map params) {
		if (params != null && !params.isEmpty()) {
			int index = 0;
			StringBuffer sb = new StringBuffer();

			for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
				sb.append((String) entry.getKey());
				sb.append("=");
				sb.append((String) entry.getValue());
				++index;
				// The counter stops a trailing "&" after the last entry.
				if (index < params.size()) {
					sb.append("&");
				}
			}

			return sb.toString();
		}

		return null;
	}

	private static Uri getReportUri(Context context) {
		Uri rootUri = buildProviderUri(Logger.getPackageName(context));
		return rootUri == null ? null : Uri.withAppendedPath(rootUri,
				"reportAllData");
	}

	private static Uri getQimeiUri(Context context) {
		Uri rootUri = buildProviderUri(Logger.getPackageName(context));
		return rootUri == null ? null : Uri.withAppendedPath(rootUri, "getQIMEI");
	}

	/**
	 * Returns 0 when the insert is sent, -3 for a null context, -4 when no URI can be built (that
	 * case is also passed to CrashReporter) and -5 on any exception.
	 */
	public static int reportData(Context context) {
		try {
			if (context == null) {
				Logger.log("context is null report cancel");
				return -3;
			} else {
				Uri uri = getReportUri(context);
				if (uri == null) {
					CrashReporter
							.reportCatchedException(
									new RuntimeException(
											"report data uri is null"),
									"report data uri is null", (byte[]) null);
					return -4;
				} else {
					// The insert carries no values, so the reportAllData path alone tells the
					// provider what to do.
					context.getContentResolver().insert(uri,
							new ContentValues());
					return 0;
				}
			}
		} catch (Exception e) {
			Logger.log(e.getMessage());
			return -5;
		}
	}

	/**
	 * Reads the QIMEI column of the first row from the provider's getQIMEI path. Error codes are
	 * "-10001" for no URI, "-10002" for a null context, "-10003" for no row and "-10000" for an
	 * exception. The finally block closes the cursor on every path.
	 */
	public static String getQimei(Context context) {
		Cursor cursor = null;

		String result;
		try {
			if (context != null) {
				Uri uri = getQimeiUri(context);
				if (uri == null) {
					return "-10001";
				}

				cursor = context.getContentResolver().query(uri, null, null,
						null, null);
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex("QIMEI"));
					return result;
				}

				result = "-10003";
				return result;
			}

			Logger.log("context is null get qimei cancel");
			result = "-10002";
		} catch (Exception e) {
			Logger.log(e.getMessage());
			return "-10000";
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return result;
	}
}
