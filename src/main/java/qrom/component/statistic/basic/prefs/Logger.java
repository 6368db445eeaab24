package qrom.component.statistic.basic.prefs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.build.BuildInfo;
import qrom.component.statistic.basic.log.StatLog;

/**
 * The device and ROM environment: which installed package is the ROM app and which package this
 * SDK build is built into.
 */
public final class Logger {

	/**
	 * Packages installed on the device that hold the ROM service; empty when there are none.
	 */
	public static List<String> getInstalledApps(Context context) {
		List<String> apps = new ArrayList<String>();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo info : packages) {
			if (info.services == null) {
				continue;
			}
			for (ServiceInfo service : info.services) {
				if (BuildConfig.getRomServiceName().equals(service.name)) {
					apps.add(info.packageName);
					break;
				}
			}
		}
		return apps;
	}

	/**
	 * The ROM package whose provider receives the apps' data; "" when no ROM app is installed.
	 */
	public static String getRomPackage(Context context) {
		List<String> apps = getInstalledApps(context);
		return apps.isEmpty() ? "" : apps.get(0);
	}

	public static String getPackageName(Context context) {
		return getRomPackage(context);
	}

	/**
	 * The package this SDK build is built into; "" in the SDK that apps embed.
	 */
	public static String getCurrentPackage() {
		return BuildInfo.appPackageName;
	}

	/**
	 * True when the process runs as the system user, inside the ROM framework.
	 */
	public static boolean isFrameworkMode() {
		return Process.myUid() == Process.SYSTEM_UID;
	}

	public static void log(String msg) {
		StatLog.logInfo("QStatLogger", msg);
	}
}
