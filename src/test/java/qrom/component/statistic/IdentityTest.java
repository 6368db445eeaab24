/*
 * Reads the QIMEI and TMS version before and after an app-only init.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In app-only mode: -10002 before init, then QIMEI -10004 and the assets' TMS version. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    @Test
    public void answersBeforeAndAfterInit() throws Exception {
        // Before init both calls answer -10002. After init the TMS version stays null while the
        // first init is pending, which the wait below relies on, and the QIMEI is -10004 with no
        // ROM.
        assertEquals("-10002", QStatExecutor.getQIMEI());
        assertEquals("-10002", QStatExecutor.getTmsVersion());

        QStatExecutor.init(TestSupport.context());
        TestSupport.waitFor(() -> QStatExecutor.getTmsVersion() != null);

        // TMS_MAIN_VER.TMS_SUB_VER.TMS_PUBLISH_DATE.TMS_BUILD_NO of src/main/assets/tms_config.ini
        assertEquals("1.0.20261216.1", QStatExecutor.getTmsVersion());
        assertEquals("-10004", QStatExecutor.getQIMEI());
    }
}
