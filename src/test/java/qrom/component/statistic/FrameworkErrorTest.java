/*
 * Checks the codes mode 4 answers when something is missing. With no device id the QIMEI is
 * -10008, and null or empty data is refused with -2 or -3. Once the registered binder is removed,
 * each proxy call answers -1, or -10102 for the two string queries.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/** The error codes of mode 4's calls: no device id, no data, no registered binder. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkErrorTest {

    @AfterClass
    public static void clean() {
        FrameworkSupport.clean();
    }

    @Test
    public void frameworkCallsAnswerTheirErrorCodes() throws Exception {
        // A null imei leaves the device id unset, and the QIMEI is polled because the engine sets
        // it only after its init.
        FrameworkSupport.startFramework(null);
        Application app = (Application) TestSupport.context();
        // the engine has no QIMEI without a device id; the binder refuses empty data
        TestSupport.waitFor(() -> "-10008".equals(QStatSysFramworkProxyer.getQimei(app)));
        assertEquals(-2, QStatSysFramworkProxyer.synStatData2Rom(app, null));
        assertEquals(-3, QStatSysFramworkProxyer.triggerPushData(app, Collections.emptyMap()));

        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).removeSystemService("qrom_framework_stat");
        // With the service removed, each call below finds no binder.
        assertEquals("-10102", QStatSysFramworkProxyer.getQimei(app));
        assertEquals("-10102", QStatSysFramworkProxyer.getTmsVersion(app));
        assertEquals(-1, QStatSysFramworkProxyer.reportAllStatDatas(app));
        assertEquals(-1, QStatSysFramworkProxyer.initBeacon(app));
        assertEquals(-1, QStatSysFramworkProxyer.saveStatCacheImmediately(app));
        assertEquals(-1, QStatSysFramworkProxyer.synCrashData2Rom(app, new byte[] {1}));
        assertEquals(-1, QStatSysFramworkProxyer.deleteRomInvalidData(app, "com.old", "Q", "1.0.0.0"));
        assertEquals(-1, QStatSysFramworkProxyer.triggerDataByType(app, 0, "K", "1", 0, 2, 1, 0));
        assertEquals(-1, QStatSysFramworkProxyer.destroyStat(app));
    }
}
