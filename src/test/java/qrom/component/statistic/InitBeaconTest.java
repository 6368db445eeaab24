/*
 * Calls initBeacon before and after an app-only init and checks that it leaves a cached event
 * unsaved and records no exception data.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import com.tencent.feedback.eup.CrashReport;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In app-only mode: initBeacon neither flushes the engine nor records an error. */
@RunWith(RobolectricTestRunner.class)
public class InitBeaconTest {

    @Test
    public void initBeaconDoesNothingInAppOnlyMode() throws Exception {
        // The call before init must not fail or record an error either.
        QStatExecutor.initBeacon();
        TestSupport.initAppOnly();

        QStatExecutor.triggerUserFlowList("T_BEACON", "x", 2);
        QStatExecutor.initBeacon();
        TestSupport.settle();

        assertEquals(Collections.emptyList(), TestSupport.data("statis_common", "T_BEACON"));
        // CrashReport counts zero exception records, so neither call raised one.
        assertEquals(0, CrashReport.countExceptionDatas(TestSupport.context()));
    }
}
