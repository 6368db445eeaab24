/*
 * Drives QStatSysFramworkProxyer's static calls in mode 4, where FrameworkSupport has registered
 * the framework binder as a system service. It checks what lands in the framework database under
 * DIR. State, push, serialized stat items and serialized crash items are written first, then the
 * identity answers are read. The deleteRomInvalidData notice comes last, since it stores a new TMS
 * version and, once the 3 s app-info message runs, removes the package's older rows.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static qrom.component.statistic.FrameworkSupport.FRAMEWORK_DB;
import static qrom.component.statistic.FrameworkSupport.rows;

import android.content.Context;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import qrom.component.statistic.basic.serialize.StatSerializUtils;

/** In mode 4: QStatSysFramworkProxyer's data calls through the binder. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkDataTest {

    /**
     * Deletes the framework's files after the class so a later run starts without the old
     * database.
     */
    @AfterClass
    public static void clean() {
        FrameworkSupport.clean();
    }

    @Test
    public void proxyerCallsReachTheFrameworkDatabaseAndItsVersionCheck() throws Exception {
        FrameworkSupport.startFramework(FrameworkSupport.IMEI);
        Context ctx = TestSupport.context();

        // Each data call here answers 1 when the binder accepts it, while the save call below
        // answers 0.
        assertEquals(1, QStatSysFramworkProxyer.triggerDataByType(ctx, 2, "K_STATE", "on", 2, 2, 1, 2));
        assertEquals(1, QStatSysFramworkProxyer.triggerPushData(ctx, Collections.singletonMap("p", "1")));
        // Stat and crash items of com.old at version Q_OLD become rows that the invalid-version
        // notice later removes.
        assertEquals(1, QStatSysFramworkProxyer.synStatData2Rom(ctx, StatSerializUtils.serializeStatItems(
                Arrays.asList(FrameworkSupport.item("com.old", "Q_OLD", "K_OLD", "4")), 13)));
        assertEquals(1, QStatSysFramworkProxyer.synCrashData2Rom(ctx,
                StatSerializUtils.serializeCrashItems(FrameworkSupport.crash("com.old", "Q_OLD", "boom"), 5)));
        assertEquals(0, QStatSysFramworkProxyer.saveStatCacheImmediately(ctx));

        // The writes finish after the calls return, so the test waits for the synced row before
        // reading the others.
        TestSupport.waitFor(() -> !rows(FRAMEWORK_DB, "statis_common", "data", "key=?", "K_OLD").isEmpty());
        assertEquals(Arrays.asList("on"), rows(FRAMEWORK_DB, "statis_common", "data", "key=?", "K_STATE"));
        assertEquals(Arrays.asList("p=1"), rows(FRAMEWORK_DB, "statis_special", "data", "key=?", "push-100001"));
        assertEquals(Arrays.asList("boom"), rows(FRAMEWORK_DB, "statis_crash_rqd", "crash_data", "app_package=?", "com.old"));
        assertEquals(FrameworkSupport.IMEI, QStatSysFramworkProxyer.getQimei(ctx));
        assertEquals("0.0.0.0", QStatSysFramworkProxyer.getTmsVersion(ctx));

        // the invalid-version notice: the TMS version is stored and raised, the package's rows of
        // other versions go once the 3 s app-info message runs
        assertEquals(1, QStatSysFramworkProxyer.deleteRomInvalidData(ctx, "com.old", "Q_NEW", "2.1.0.0"));
        TestSupport.waitFor(() -> !rows(FRAMEWORK_DB, "tms_version", "tms_version", "app_package=?", "com.old").isEmpty());
        assertEquals("2.1.0.0", QStatSysFramworkProxyer.getTmsVersion(ctx));
        // Advancing the clock by 3 s lets the app-info message run, and the tms_version row itself
        // is kept.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        TestSupport.waitFor(() -> rows(FRAMEWORK_DB, "statis_common", "data", "app_package=?", "com.old").isEmpty()
                && rows(FRAMEWORK_DB, "statis_crash_rqd", "_id", "app_package=?", "com.old").isEmpty());
        assertEquals(Arrays.asList("2.1.0.0"), rows(FRAMEWORK_DB, "tms_version", "tms_version", "app_package=?", "com.old"));
    }
}
