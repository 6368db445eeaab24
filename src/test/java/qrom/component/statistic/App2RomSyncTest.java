package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import qrom.component.statistic.app2rom.App2RomEngine;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.util.TmsVersionParser;

/** Mode 2 (shared/JOBS.md 17): the app hands its records to the ROM app's provider
 * and wakes the ROM app's service. */
@RunWith(RobolectricTestRunner.class)
public class App2RomSyncTest {
    private static final String CRASHES = "select count(*) from statis_crash_rqd";

    @Test
    public void pullBroadcastAndTimerHandRecordsToTheRom() throws Exception {
        RomDevice.RomProvider rom = RomDevice.installRomApp();
        Context context = TestSupport.context();
        RomDevice.start(App2RomEngine.class);

        // The invalid-version notice goes out with the app info, 3 s after start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        String notice = "deleteInvalidVerData" + BuildConfig.getAppPackageName() + ","
                + BuildConfig.getQua(context) + "," + TmsVersionParser.getVersion(context);
        TestSupport.waitFor(() -> rom.calls.contains(notice));

        QStatExecutor.triggerUserActionCnt("T_PULL", 2);
        QStatExecutor.triggerPushData("spe");
        QStatExecutor.triggerExternalCrashData("boom".getBytes());
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.waitFor(() -> !TestSupport.data("statis_special", "push-100001").isEmpty()
                && "1".equals(RomDevice.first(CRASHES)));
        // The ROM app's service is not running: the cache save starts it and records so.
        Intent wake = shadowOf((Application) context).getNextStartedService();
        assertEquals(new ComponentName(RomDevice.ROM, BuildConfig.getRomServiceName()), wake.getComponent());
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.waitFor(() -> !TestSupport.data("statis_common", "T_SDK_MONITOR_TCM_OFF_WAKE_SUCC").isEmpty());
        assertEquals(Collections.emptyList(), TestSupport.data("statis_common", "T_SDK_MONITOR_TCM_OFF_WAKE_FAIL"));

        // A ROM that refuses the data leaves every row in place.
        rom.answer = 0;
        Intent pull = new Intent("qrom.component.statistic.action.PULL_DATA_TO_ROM");
        context.sendBroadcast(pull);
        TestSupport.waitFor(() -> Collections.frequency(rom.calls, "translateAppStatDatas") == 2);
        assertEquals(Collections.singletonList("1"), TestSupport.data("statis_common", "T_PULL"));
        assertEquals("1", RomDevice.first(CRASHES));
        assertEquals(0, StatisticSharePreference.getApp2romSyncDataSuccTime(context));

        rom.answer = 1;
        context.sendBroadcast(pull);
        // Crashes, then stats, then special stats are handed over and leave the database.
        TestSupport.waitFor(() -> TestSupport.data("statis_special", "push-100001").isEmpty());
        assertTrue(rom.statKeys.containsAll(Arrays.asList("T_PULL", "push-100001")));
        assertEquals(Collections.singletonList(BuildConfig.getAppPackageName() + ":boom"), rom.crashes);
        assertTrue(TestSupport.data("statis_common", "T_PULL").isEmpty());
        assertEquals("0", RomDevice.first(CRASHES));
        assertTrue(StatisticSharePreference.getApp2romSyncDataSuccTime(context) > 0);

        // Without a broadcast, the 30-minute timer syncs.
        QStatExecutor.triggerUserActionCnt("T_TIMER", 2);
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.waitFor(() -> !TestSupport.data("statis_common", "T_TIMER").isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        TestSupport.waitFor(() -> rom.statKeys.contains("T_TIMER")
                && TestSupport.data("statis_common", "T_TIMER").isEmpty());
    }
}
