/*
 * Crash reporter for the ROM side that adds a version gate: before a crash row is saved, its app
 * version is compared with the version on the oldest stored crash row for the same package.
 */
package qrom.component.statistic.rom;

import java.util.ArrayList;

import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.database.StatisticDataDbProcesser;
import qrom.component.statistic.basic.report.CrashReportManager;

/**
 * 崩溃上报处理器
 */
public final class RomCrashProcessor extends CrashReportManager {

    public RomCrashProcessor(final StatisticDataDbProcesser cacheDatabase) {
        super(cacheDatabase);
        tag = "QStatRomCrashProcesser";
    }

    /**
     * 检查崩溃记录的版本和当前版本是否匹配，不匹配则不上报。
     *
     * @param packageName application package name
     * @return true-匹配 false-不匹配
     */
	public boolean isCrashVersionSame(final String packageName, final String appVer) {
		// Only the oldest row (_id ASC LIMIT 1) is read, so a stored older version keeps a newer
		// one from being saved. A null result gives -1, which counts as a match like 0; only 1
		// (differing versions) returns false.
		int vCheck = checkAppVersion(
				cacheDatabase.queryCrashItems("app_package=?", new String[] { packageName },
						"_id ASC LIMIT 1"), appVer);

		return vCheck == 1 ? false : true;
	}
	
    private static int checkAppVersion(final ArrayList<QCrashItemData> list, final String appVer) {
        if (list == null) {
            return -1;
        }

        final String tmsVer = list.get(0).getAppVer();
        if (appVer.equals(tmsVer)) {
            return 0;
        }

        return 1;
    }

}
