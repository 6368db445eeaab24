/*
 * Supplies the statistics provider's URIs and the UriMatcher that maps request paths to integer
 * codes. init builds them from the authority of the BuildConfig package name, and initRom extends
 * them with further paths. A separate group of getters builds a URI from the runtime package name
 * on every call instead of reading a field. getTmsVersion queries the provider for a version
 * string.
 */
package qrom.component.statistic.basic.uri;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.prefs.Logger;

/**
 * Holds provider URIs and a UriMatcher in static fields, all null until init or initRom runs.
 */
public final class UriFactory {
	private static UriFactory instance = null;
	private static Uri baseUri = null;
	private static UriMatcher uriMatcher = null;
	private static Uri initEngineUri = null;
	private static Uri addStatisticsUri = null;
	private static Uri destroyEngineUri = null;
	private static Uri cacheToDbUri = null;
	private static Uri initBeaconUri = null;
	private static Uri translateAppStatDatasUri = null;
	private static Uri translateAppCrashDatasUri = null;
	private static Uri externalCrashToDbUri = null;

	private UriFactory() {
	}

	/**
	 * All state is static, so the returned object carries no data of its own.
	 */
	public static UriFactory getInstance() {
		if (instance == null) {
			instance = new UriFactory();
		}

		return instance;
	}

	/**
	 * Rebuilds the base URI, the five engine URIs and a new matcher. Calling it again drops the
	 * codes that initRom added.
	 */
	public static void init(Context context) {
		String authority = getAppAuthority();
		if (TextUtils.isEmpty(authority)) {
			throw new IllegalStateException(
					"AppUriFactory ->init() called on uninitialized appPackage authorty.");
		} else {
			baseUri = Uri.parse("content://" + getAppAuthority());
			initEngineUri = Uri.withAppendedPath(getBaseUri(),
					"initStatSdkDataEngine");
			addStatisticsUri = Uri.withAppendedPath(getBaseUri(),
					"addStatisticsData");
			destroyEngineUri = Uri.withAppendedPath(getBaseUri(),
					"destroyStatSdkDataEngine");
			cacheToDbUri = Uri.withAppendedPath(getBaseUri(),
					"cacheToDbImmediately");
			externalCrashToDbUri = Uri.withAppendedPath(getBaseUri(),
					"externalCrashToDB");
			// match() returns NO_MATCH for unregistered paths. The codes below are what a provider
			// switches on, so renumbering one changes its meaning there.
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			uriMatcher.addURI(authority, "initStatSdkDataEngine", 0);
			uriMatcher.addURI(authority, "addStatisticsData", 1);
			uriMatcher.addURI(authority, "destroyStatSdkDataEngine", 5);
			uriMatcher.addURI(authority, "cacheToDbImmediately", 4);
			// reportAllData gets a code here, but its URI is built by ProviderUtils rather than
			// stored in a field of this class.
			uriMatcher.addURI(authority, "reportAllData", 3);
			uriMatcher.addURI(authority, "addSpeStatData", 2);
			uriMatcher.addURI(authority, "externalCrashToDB", 12);
		}
	}

	/**
	 * Calls init first because it needs baseUri and the matcher that init creates. It then adds
	 * codes 6 to 11.
	 */
	public static void initRom(Context context) {
		init(context);
		initBeaconUri = Uri.withAppendedPath(getBaseUri(), "initBeacon");
		translateAppStatDatasUri = Uri.withAppendedPath(getBaseUri(),
				"translateAppStatDatas");
		translateAppCrashDatasUri = Uri.withAppendedPath(getBaseUri(),
				"translateAppCrashDatas");
		// This is the same authority that init used, so the added paths join the one matcher it
		// created.
		String authority = getAppAuthority();
		uriMatcher.addURI(authority, "deleteInvalidVerData", 7);
		uriMatcher.addURI(authority, "initBeacon", 6);
		uriMatcher.addURI(authority, "getQIMEI", 8);
		uriMatcher.addURI(authority, "translateAppStatDatas", 9);
		uriMatcher.addURI(authority, "translateAppCrashDatas", 10);
		uriMatcher.addURI(authority, "getTmsVersion", 11);
	}

	private static Uri getBaseUri() {
		return baseUri;
	}

	public static Uri getEngineInitUri() {
		return initEngineUri;
	}

	public static Uri getAddStatisticsUri() {
		return addStatisticsUri;
	}

	public static Uri getExternalCrashUri() {
		return externalCrashToDbUri;
	}

	public static Uri getDestroyEngineUri() {
		return destroyEngineUri;
	}

	/**
	 * Stays null until initRom has run, since init alone does not set it.
	 */
	public static Uri getInitBeaconUri() {
		return initBeaconUri;
	}

	/**
	 * Built from the runtime package name through ProviderUtils, not from the BuildConfig
	 * authority that init uses. Null when that name is null or empty.
	 */
	public static Uri getDeleteInvalidVerDataUri(Context context) {
		Uri rootUri = ProviderUtils
				.buildProviderUri(Logger.getPackageName(context));
		return rootUri == null ? null : Uri.withAppendedPath(rootUri,
				"deleteInvalidVerData");
	}

	/**
	 * Unlike the field that initRom sets, this URI is rebuilt on each call from the runtime
	 * package name and is null when that name is null or empty.
	 */
	public static Uri getTranslateAppStatDatasUri(Context context) {
		Uri rootUri = ProviderUtils
				.buildProviderUri(Logger.getPackageName(context));
		return rootUri == null ? null : Uri.withAppendedPath(rootUri,
				"translateAppStatDatas");
	}

	public static Uri getTranslateAppCrashDatasUri(Context context) {
		Uri rootUri = ProviderUtils
				.buildProviderUri(Logger.getPackageName(context));
		return rootUri == null ? null : Uri.withAppendedPath(rootUri,
				"translateAppCrashDatas");
	}

	public static Uri getCacheToDbUri() {
		return cacheToDbUri;
	}

	/**
	 * The package name comes from BuildConfig, not from a Context, so init needs no usable context
	 * to build the authority.
	 */
	private static String getAppAuthority() {
		return ProviderUtils.getAuthority(BuildConfig.getAppPackageName());
	}

	public static UriMatcher getUriMatcher() {
		return uriMatcher;
	}

	/**
	 * Returns the TMS_VERSION column of the first row from the provider's getTmsVersion path. It
	 * returns null when the context or URI is missing, when no row comes back or when any
	 * exception is thrown. The finally block closes the cursor on every path.
	 */
	public static String getTmsVersion(Context context) {
		Cursor cursor = null;

		String result;
		try {
			if (context == null) {
				Logger.log("context is null get tms_version cancel");
				return null;
			}

			Uri uri = getTmsVersionUri(context);
			if (uri == null) {
				return null;
			}

			cursor = context.getContentResolver().query(uri, null, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				String version = cursor.getString(cursor
						.getColumnIndex("TMS_VERSION"));
				return version;
			}

			result = null;
			return result;
		} catch (Exception e) {
			Logger.log(e.getMessage());
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return result;
	}

	/**
	 * Built the same way as the other runtime URIs, so it is null when the package name is null or
	 * empty.
	 */
	private static Uri getTmsVersionUri(Context context) {
		Uri rootUri = ProviderUtils
				.buildProviderUri(Logger.getPackageName(context));
		return rootUri == null ? null : Uri.withAppendedPath(rootUri,
				"getTmsVersion");
	}
}
