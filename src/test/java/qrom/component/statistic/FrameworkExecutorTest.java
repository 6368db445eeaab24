/*
 * Checks that in mode 4 QStatExecutor's public calls, after init, reach the framework binder
 * through RomSysProxy. Counts and crash bytes land in the framework database, and the QIMEI and
 * TMS version come from the framework engine. A report answers 0, and destroy shuts the engine
 * down.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static qrom.component.statistic.FrameworkSupport.FRAMEWORK_DB;
import static qrom.component.statistic.FrameworkSupport.rows;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statistic.basic.StatisticProviderImpl;

/** In mode 4: QStatExecutor's calls go through RomSysProxy and the binder. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkExecutorTest {

    @AfterClass
    public static void clean() {
        FrameworkSupport.clean();
    }

    @Test
    public void executorCallsReachTheFrameworkProviderThroughTheBinder() throws Exception {
        FrameworkSupport.startFramework(FrameworkSupport.IMEI);
        QStatExecutor.init(TestSupport.context());
        // null only while the first init is pending
        TestSupport.waitFor(() -> QStatExecutor.getTmsVersion() != null);

        // Two counts on one key are summed into a single row with data 2.
        QStatExecutor.triggerUserActionCnt("K_EXEC", 2);
        QStatExecutor.triggerUserActionCnt("K_EXEC", 2);
        // Crash bytes without an item are stored under this app's package.
        QStatExecutor.triggerExternalCrashData("crash".getBytes());
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.waitFor(() -> !rows(FRAMEWORK_DB, "statis_common", "data", "key=?", "K_EXEC").isEmpty());
        assertEquals(Arrays.asList("2"), rows(FRAMEWORK_DB, "statis_common", "data", "key=?", "K_EXEC"));
        assertEquals(Arrays.asList("crash"),
                rows(FRAMEWORK_DB, "statis_crash_rqd", "crash_data", "app_package=?", "qrom.component.statistic"));

        assertEquals(FrameworkSupport.IMEI, QStatExecutor.getQIMEI());
        assertEquals("0.0.0.0", QStatExecutor.getTmsVersion());
        assertEquals(0, QStatExecutor.reportAllStatDatasWithReturn());

        // Destroy ends with the provider holding no engine, which is polled because the shutdown
        // finishes after the call returns.
        QStatExecutor.destroy();
        TestSupport.waitFor(() -> StatisticProviderImpl.getInstance().getEngine() == null);
    }
}
