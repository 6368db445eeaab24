/*
 * Answers connectivity questions by asking the platform ConnectivityManager, which is looked up by
 * its service name string. Each method catches any exception, logs it under one tag and falls back
 * to false or an empty string.
 */
package qrom.component.statistic.basic.prefs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import qrom.component.statistic.basic.log.StatLog;

public final class NetworkUtils {
	/**
	 * Returns true only when a non-null context yields a manager and an active network that
	 * reports itself connected. Any null along the way gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		try {
			if (context != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService("connectivity");
				if (connectivityManager != null) {
					NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
					if (networkInfo != null) {
						return networkInfo.isConnected();
					}
				}
			}

			return false;
		} catch (Exception e) {
			StatLog.logWarnException("NetworkStateUtils", e);
			return false;
		}
	}

	public static boolean isWifiConnected(Context context) {
		try {
			if (context != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService("connectivity");
				if (connectivityManager != null) {
					// This checks the Wi-Fi interface even when another network is the active one.
					NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (networkInfo != null) {
						return networkInfo.isConnected();
					}
				}
			}

			return false;
		} catch (Exception e) {
			StatLog.logWarnException("NetworkStateUtils", e);
			return false;
		}
	}

	/**
	 * The active network's APN, "wifi" on Wi-Fi, and "" when offline.
	 */
	public static String getApn(Context context) {
		try {
			// There is no context check here, so a null context throws inside the try and ends in
			// the logged empty-string fallback.
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService("connectivity");
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isConnected()) {
				return "";
			}
			// A connected Wi-Fi network is answered before the APN lookup, so on Wi-Fi the extra
			// info string is never read.
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			// On other connected networks the extra info holds the APN. Null is mapped to empty,
			// so no path of this method returns null.
			String apn = networkInfo.getExtraInfo();
			return apn == null ? "" : apn;
		} catch (Exception e) {
			StatLog.logWarnException("NetworkStateUtils", e);
			return "";
		}
	}
}
