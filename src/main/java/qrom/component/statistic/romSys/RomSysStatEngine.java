/*
 * RomEngine subclass that only sets its log tag and points dbName at qstatistic_database.db in the
 * statistics data directory; init defers entirely to RomEngine.
 */
package qrom.component.statistic.romSys;

import android.content.Context;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.prefs.StoragePaths;
import qrom.component.statistic.rom.RomEngine;

public final class RomSysStatEngine extends RomEngine {
	/**
	 * Computed once when the class is initialised, so every instance shares this path.
	 */
	private static final String dbPath = StoragePaths.getStatDataDir() + "qstatistic_database.db";
	public RomSysStatEngine() {
		super();
		logTag = "QStatRomSrcEngine";
		dbName = dbPath;
	}

	@Override
	public final void init(Context context, StatisticProviderImpl instance) {
		super.init(context, instance);
	}

}
