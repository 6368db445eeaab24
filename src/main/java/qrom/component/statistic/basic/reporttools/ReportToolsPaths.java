package qrom.component.statistic.basic.reporttools;

import qrom.component.statistic.basic.build.BuildConfig;

public final class ReportToolsPaths {

    /**
     * Suffixed with BuildConfig.getAppPackageName(), so the value differs per build.
     */
    public static final String toolsPath = "com.tencent.qrom.statistic.reprotData.tools."
            + BuildConfig.getAppPackageName();

}
