/*
 * Runs the SDK as the ROM app: it registers this package's ROM service, starts QStatRomExcutor,
 * and waits until the ROM engine and the QIMEI are ready. It then pushes another app's statistics
 * and crash through the binder and requests a report. Finally it checks the database rows and
 * tears the engine down.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.rom.QStatRomExcutor;
import qrom.component.statistic.rom.QStatisticRomServiceBinder;
import qrom.component.statistic.rom.RomEngine;

/** In the ROM app (mode 1): QStatRomExcutor's forwards and its binder's lists. */
@RunWith(RobolectricTestRunner.class)
public class RomExcutorTest {

    @Test
    public void excutorForwardsAndItsBinderQueuesStatsAndCrashes() throws Exception {
        Context ctx = TestSupport.context();
        // this app is the ROM app: it holds the ROM service
        shadowOf(ctx.getPackageManager()).addServiceIfNotPresent(
                new ComponentName(ctx.getPackageName(), BuildConfig.getRomServiceName()));
        // Provides the device id that the QIMEI check below expects.
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setDeviceId(FrameworkSupport.IMEI);
        QStatRomExcutor.init(ctx);
        // Init runs off the test thread, so the engine is only checked after polling.
        TestSupport.waitFor(() -> StatisticProviderImpl.getInstance().getEngine() instanceof RomEngine);
        // after the first init (tms version null until then) the QIMEI is the ROM provider's
        TestSupport.waitFor(() -> QStatExecutor.getTmsVersion() != null
                && FrameworkSupport.IMEI.equals(QStatRomExcutor.getQIMEI()));

        QStatisticRomServiceBinder binder = QStatRomExcutor.getStatisticRomBinder();
        // A list with one item is accepted and returns 1. The crash call also returns 1.
        assertEquals(1, binder.triggerStatisticData(Arrays.asList(FrameworkSupport.item("com.other", "Q1", "K_BINDER", "6"))));
        assertEquals(1, binder.triggerCrashData(FrameworkSupport.crash("com.other", "Q1", "crash")));
        // An empty list and a null crash are both refused with 0.
        assertEquals(0, binder.triggerStatisticData(new ArrayList<>()));
        assertEquals(0, binder.triggerCrashData(null));
        QStatRomExcutor.reportAllStatDatas();
        QStatRomExcutor.initBeancon();
        // Forces the binder's queued record into the database, where K_BINDER is then looked up.
        QStatExecutor.saveStatCacheImmediately();

        String db = ctx.getDatabasePath("qstatistic_database.db").getPath();
        // Waits for the report-state flow row before any assertion, so the assertions run only
        // after that row has been written.
        TestSupport.waitFor(() -> !TestSupport.data("statis_common", "T_SDK_REPORT_DATA_STATE_FLOW").isEmpty());
        assertEquals(Arrays.asList("6"), TestSupport.data("statis_common", "K_BINDER"));
        // Reads crash rows for the other package directly from the SDK database file.
        assertEquals(Arrays.asList("crash"), FrameworkSupport.rows(db, "statis_crash_rqd", "crash_data", "app_package=?", "com.other"));
        // the report request (state 8) reached the ROM provider
        assertEquals(Arrays.asList("8"), TestSupport.data("statis_common", "T_SDK_REPORT_DATA_STATE_FLOW"));

        QStatRomExcutor.destroy();
        // The engine is set to null once destroy has finished.
        TestSupport.waitFor(() -> StatisticProviderImpl.getInstance().getEngine() == null);
    }
}
