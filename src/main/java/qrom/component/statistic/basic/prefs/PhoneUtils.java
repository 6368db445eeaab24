/*
 * Reads device identifiers and today's time bounds. The IMEI and IMSI are kept in static fields
 * once they are read as non-empty, so later calls skip the telephony service, while a null or
 * empty value makes the next call read again. When the primary TelephonyManager gives no device
 * ID, getImei falls back to a reflective secondary lookup. It also copies a non-empty IMEI into
 * StatisticSharePreference once twelve hours have passed since the stored cache time.
 */
package qrom.component.statistic.basic.prefs;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Calendar;

import qrom.component.statistic.basic.log.StatLog;

public final class PhoneUtils {
	private static String imei = null;
	private static String imsi = null;
	private static String mac = null;

	public static String getImei(Context context) {
		if (imei != null && !"".equals(imei)) {
			return imei;
		} else {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
				if (telephonyManager != null) {
					imei = telephonyManager.getDeviceId();
					if(TextUtils.isEmpty(imei))
					{
						imei = getSimImei();
					}
					//非空时每隔12小时缓存一次
					if (!TextUtils.isEmpty(imei)
							&& System.currentTimeMillis()
									- StatisticSharePreference.getCacheQimeiTime(context) >= 12L * 60 * 60 * 1000) {
						// The window is 12 × 60 × 60 × 1000 = 43,200,000 ms. The timestamp is
						// written right after the ID, so the next copy waits a full window from
						// now.
						StatisticSharePreference.setCacheQimei(context, imei);
						// 更新时间戳
						StatisticSharePreference.setCacheQimeiTime(context, System.currentTimeMillis());
					} 
				}
			} catch (Exception e) {
				StatLog.logWarn("STAT PHONE UTILS", "getImei-> ERR + " + e + ", err msg: " + e.getMessage());
			}
			// After an exception the field keeps whatever was assigned before it, possibly null,
			// and that value is returned.
			return imei;		
		}

		
	}

	public static String getImsi(Context context) {
		if (imsi != null && !"".equals(imsi)) {
			return imsi;
		} else {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService("phone");
				if (telephonyManager == null) {
					return "";
				} else {
					// A null or empty subscriber ID is stored and returned as is, so the cache
					// check above reads again on the next call. Only a missing service or an
					// exception gives the empty string.
					imsi = telephonyManager.getSubscriberId();
					return imsi;
				}
			} catch (Exception e) {
				StatLog.logWarn("STAT PHONE UTILS", "getImsi-> ERR + " + e
						+ ", err msg: " + e.getMessage());
				return "";
			}
		}
	}

	public static String getMac(Context context) 
	{
		return mac;
		
	}
	/**
	 * Looks up a declared no-argument method named getSecondary on TelephonyManager through
	 * reflection and reads a device ID from the manager it returns. Any reflective failure is
	 * logged and gives null.
	 */
	private static String getSimImei() {
		
			Method method = null;
			try {
				Class<?> tm = Class
						.forName("android.telephony.TelephonyManager");
				// 反射调用 getSecondary()
				method = tm.getDeclaredMethod("getSecondary");
				// setAccessible lets the invoke go through even if the method is not public.
				method.setAccessible(true);

				TelephonyManager manager = (TelephonyManager) method
						.invoke(tm);
				if (manager == null) {
					return null;
				}else
				{
					return	manager.getDeviceId();
				}

			} catch (Exception e) {
				StatLog.logWarn("STAT PHONE UTILS", "getSimImei-> ERR + " + e
						+ ", err msg: " + e.getMessage());
				return null;
			} 
	}

	/**
	 * @return 返回当前凌晨的秒数
	 */
	public static long getTodayStartSeconds() {
		// Truncates the local time to 00:00:00.000 and divides by 1000, so the result is in
		// seconds. getTodayEndMillis below stays in milliseconds, so comparing the two needs a
		// factor of 1000.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime().getTime() / 1000;
	}

	public static long getTodayEndMillis() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 23:59:59.999 is the last millisecond of the local day, so any instant today is less than
		// or equal to this value.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTime().getTime();
	}
}
