/*
 * Resolves storage locations: the app's private files directory, and a fixed system directory for
 * statistics data that is created on demand.
 */
package qrom.component.statistic.basic.prefs;

import android.content.Context;

import java.io.File;

public final class StoragePaths {
	public StoragePaths() {
	}

	public static File getFilesDir(Context context) {
		return context.getFilesDir();
	}

	public static String getStatDataDir() {
		File dirSystem = new File("/data/system/qrom/statData/");
		try {
			if (!dirSystem.exists()) {
				dirSystem.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The path is returned even when mkdirs fails.
		return "/data/system/qrom/statData/";
	}
}
