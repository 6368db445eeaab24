package qrom.component.statistic;

import java.util.List;

/**
 * Device set-up and statis_crash_rqd reads shared by the crash tests.
 */
final class CrashSupport {
    private CrashSupport() {
    }

    /** QStatExecutor.init, then waits until the first init is over and the worker is idle. */
    static void init(QStatCrashListener listener) throws Exception {
        QStatExecutor.init(TestSupport.context(), listener);
        TestSupport.waitFor(() -> QStatExecutor.getTmsVersion() != null);
        TestSupport.settle();
    }

    /** statis_crash_rqd rows as "package|version|data", in id order. */
    static List<String> crashRows() {
        return FrameworkSupport.rows(TestSupport.context().getDatabasePath("qstatistic_database.db").getPath(),
                "statis_crash_rqd", "app_package || '|' || app_version || '|' || crash_data", null);
    }
}
