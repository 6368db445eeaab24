package qrom.component.statistic.basic.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import qrom.component.statistic.basic.log.StatLog;

public final class TmsVersionParser {
	private static String mainVersion = null;
	private static String subVersion = null;
	private static String publishDate = null;
	private static String buildNo = null;

	public static String getVersion(Context context) {

		boolean bLoaded = true;
		if (qrom.component.statistic.basic.build.BuildConfig.isBuildMatchRom(context)) {
			return "0.0.0.0";
		}
		// 尚未解析过配置时才去读取
		if (isEmpty(mainVersion) ||isEmpty(subVersion)||isEmpty(publishDate) || isEmpty(buildNo)) {
			bLoaded = loadConfig(context);
		}
		if (bLoaded) {
			StringBuffer sb = new StringBuffer();
			sb.append(mainVersion);
			sb.append(".");
			sb.append(subVersion);
			sb.append(".");
			sb.append(publishDate);
			sb.append(".");
			sb.append(buildNo);
			return sb.toString();
		} else {
			return null;
		}

	}

	/**
	 * Returns false when the asset cannot be opened, when loading throws (all four fields are then
	 * cleared), or when any of the four keys is missing or empty.
	 */
	private static boolean loadConfig(Context context) {
		boolean result = true;
		InputStream is = openAsset(context, "tms_config.ini");
		if (is == null) {
			StatLog.logInfoAlt("QRomTMSConfigFileParser", "tms ver etc inputStream is null");
			return false;
		}

		Properties prop = new Properties();

		try {
			prop.load(is);
			mainVersion = prop.getProperty("TMS_MAIN_VER");
			subVersion = prop.getProperty("TMS_SUB_VER");
			publishDate = prop.getProperty("TMS_PUBLISH_DATE");
			buildNo = prop.getProperty("TMS_BUILD_NO");
			// A missing key fails the load, so no version with a "null" part is returned.
			result = !(isEmpty(mainVersion) || isEmpty(subVersion) || isEmpty(publishDate) || isEmpty(buildNo));
		} catch (Exception e) {
			mainVersion = null;
			subVersion = null;
			publishDate = null;
			buildNo = null;
			result = false;
			StatLog.logWarn("QRomTMSConfigFileParser", "loadConfigTmsInfo() fail:" + e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private static InputStream openAsset(Context context, String name) {
		AssetManager am = context.getAssets();
		InputStream is = null;
		try {
			is = am.open(name, AssetManager.ACCESS_STREAMING);
		} catch (IOException e) {
			StatLog.logWarn("QRomTMSConfigFileParser", "can not open assets tcm_config.xml" + e.getMessage());
		}
		return is;
	}

	/**
	 * <ul>
	 * <li>if v1 < v2, return -1</li>
	 * <li>if v1 == v2, return 0</li>
	 * <li>if v1 > v2, return 1</li>
	 * <li>if v1 or v2 is null or empty, return 2</li>
	 * </ul>
	 */
	public static int compareVersion(String v1, String v2) {
		if (isEmpty(v1) || isEmpty(v2)) {
			return 2;
		}
		double result = SpecialStringComparator.compareVersions(v1, v2, "\\.");
		if (result < 0d) {
			return -1;
		} else if (result == 0d) {
			return 0;
		} else {
			return 1;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || "".equals(s);
	}
}
