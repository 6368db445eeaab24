/*
 * Runs one App2RomEngine session against a fake ROM provider whose return value comes from
 * rom.answer, or from the queued rom.answers. The test waits for the start-up notice, stores stat,
 * push and crash records, and checks that the ROM service is woken. It then checks handover by
 * broadcast with the ROM refusing and then accepting, handover by the 30-minute timer, and
 * handover in batches. The SDK does its work on its own worker, so every check polls through
 * TestSupport.waitFor.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import qrom.component.statistic.app2rom.App2RomEngine;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.prefs.PhoneUtils;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.util.TmsVersionParser;

/** Mode 2: the app hands its records to the ROM app's provider
 * and wakes the ROM app's service. */
@RunWith(RobolectricTestRunner.class)
public class App2RomSyncTest {
    /**
     * RomDevice.first returns the first column of the first result row as text, here the number of
     * crash rows.
     */
    private static final String CRASHES = "select count(*) from statis_crash_rqd";

    @Test
    public void pullBroadcastAndTimerHandRecordsToTheRom() throws Exception {
        RomDevice.RomProvider rom = RomDevice.installRomApp();
        Context context = TestSupport.context();
        RomDevice.start(App2RomEngine.class);

        // The invalid-version notice goes out with the app info, 3 s after start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // The expected notice is the method name followed by package, QUA and TMS version, joined
        // by commas.
        String notice = "deleteInvalidVerData" + BuildConfig.getAppPackageName() + ","
                + BuildConfig.getQua(context) + "," + TmsVersionParser.getVersion(context);
        TestSupport.waitFor(() -> rom.calls.contains(notice));

        QStatExecutor.triggerUserActionCnt("T_PULL", 2);
        QStatExecutor.triggerPushData("spe");
        QStatExecutor.triggerExternalCrashData("boom".getBytes());
        QStatExecutor.saveStatCacheImmediately();
        // Waits until the push record is stored under key push-100001 and exactly one crash row
        // exists.
        TestSupport.waitFor(() -> !TestSupport.data("statis_special", "push-100001").isEmpty()
                && "1".equals(RomDevice.first(CRASHES)));
        // The ROM app's service is not running: the cache save starts it and records so.
        Intent wake = shadowOf((Application) context).getNextStartedService();
        assertEquals(new ComponentName(RomDevice.ROM, BuildConfig.getRomServiceName()), wake.getComponent());
        // A second save is needed before the wake outcome appears as a
        // T_SDK_MONITOR_TCM_OFF_WAKE_SUCC row.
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
        // Nothing was accepted, so no sync success time has been recorded yet.
        assertEquals(0, StatisticSharePreference.getApp2romSyncDataSuccTime(context));

        rom.answer = 1;
        context.sendBroadcast(pull);
        // Crashes, then stats, then special stats are handed over and leave the database.
        TestSupport.waitFor(() -> TestSupport.data("statis_special", "push-100001").isEmpty());
        assertTrue(rom.statKeys.containsAll(Arrays.asList("T_PULL", "push-100001")));
        // The fake provider records each crash as package and crash bytes, joined by a colon.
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

        // Batches of 200 crashes and 2000 stats: a refused batch stays when a later one is taken.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("qstatistic_database.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Inserts rows directly, one past each batch size: 2001 rows into each stats table and 201
        // crash rows.
        db.beginTransaction();
        for (int i = 0; i < 2001; i++) {
            ContentValues row = new ContentValues();
            row.put("key", "T_BATCH" + i);
            row.put("data", "1");
            row.put("statis_time", PhoneUtils.getTodayStartSeconds());
            row.put("app_package", BuildConfig.getAppPackageName());
            row.put("app_version", BuildConfig.getQua(context));
            db.insert("statis_common", null, row);
            db.insert("statis_special", null, row);
            if (i < 201) {
                ContentValues crash = new ContentValues();
                crash.put("app_package", BuildConfig.getAppPackageName());
                crash.put("app_version", BuildConfig.getQua(context));
                crash.put("crash_data", "c".getBytes());
                crash.put("update_time", System.currentTimeMillis());
                db.insert("statis_crash_rqd", null, crash);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        // Two answers per table, in handover order: crashes, stats, special. For crashes, the
        // first batch of 200 is refused and stays, and the remaining 1 is accepted, leaving 200.
        // For each stats table, 2000 are refused and 1 is taken, leaving 2000.
        rom.answers.addAll(Arrays.asList(0, 1, 0, 1, 0, 1));
        context.sendBroadcast(pull);
        // Waits until all six queued answers are used.
        TestSupport.waitFor(() -> rom.answers.isEmpty()
                && "2000".equals(RomDevice.first("select count(*) from statis_special")));
        assertEquals("2000", RomDevice.first("select count(*) from statis_common"));
        assertEquals("200", RomDevice.first(CRASHES));
    }
}
