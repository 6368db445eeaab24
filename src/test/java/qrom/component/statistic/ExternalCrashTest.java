/*
 * Runs crash storage in an app without a ROM. External crash bytes or items become
 * statis_crash_rqd rows, and items missing a package or version are skipped. Two timed cleanups
 * are driven by advancing the Robolectric clock. At three seconds, this app's rows of other
 * versions go; at the report timer, rows whose update_time is over five days old go. Rows are
 * compared as sets of package|version|data strings read through CrashSupport.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import qrom.component.wup.QRomQuaFactory;

/**
 * In an app without a ROM: external crash data becomes statis_crash_rqd rows, an item
 * without package or version is dropped; three seconds after the start the app's crash rows of
 * other versions go, and the report removes rows older than five days.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalCrashTest {

    @Test
    public void externalCrashDataIsStoredAndOutdatedRowsGo() throws Exception {
        Context ctx = TestSupport.context();
        ReportSupport.network(ConnectivityManager.TYPE_WIFI);
        CrashSupport.init(null);

        // Raw bytes carry no package, so the row takes this app's package and its QUA as version,
        // as the expected string below shows.
        QStatExecutor.triggerExternalCrashData("native crash".getBytes(StandardCharsets.UTF_8));
        QStatExecutor.triggerExternalCrashData(item("com.other.app", "2.0", "other app crash"));
        QStatExecutor.triggerExternalCrashData(item("qrom.component.statistic", "1.0", "old version crash"));
        // A null package and an empty version are both skipped, so these five calls leave three
        // rows.
        QStatExecutor.triggerExternalCrashData(item(null, "2.0", "no package"));
        QStatExecutor.triggerExternalCrashData(item("com.other.app", "", "no version"));
        TestSupport.waitFor(() -> CrashSupport.crashRows().size() == 3);

        String own = "qrom.component.statistic|" + QRomQuaFactory.buildQua(ctx) + "|native crash";
        assertEquals(new HashSet<>(Arrays.asList(own, "com.other.app|2.0|other app crash",
                "qrom.component.statistic|1.0|old version crash")), new HashSet<>(CrashSupport.crashRows()));

        // Written straight into the database and six days old by update_time, this row survives
        // the version cleanup because its package belongs to another app, but it falls to the age
        // cleanup.
        ContentValues sixDaysOld = new ContentValues();
        sixDaysOld.put("app_package", "com.old.app");
        sixDaysOld.put("app_version", "1.0");
        sixDaysOld.put("crash_data", "six days old".getBytes(StandardCharsets.UTF_8));
        sixDaysOld.put("update_time", System.currentTimeMillis() - 6 * 86_400_000L);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("qstatistic_database.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        db.insert("statis_crash_rqd", null, sixDaysOld);
        db.close();

        ShadowSystemClock.advanceBy(Duration.ofSeconds(3)); // the app info: other versions go
        TestSupport.settle();
        assertEquals(new HashSet<>(Arrays.asList(own, "com.other.app|2.0|other app crash",
                "com.old.app|1.0|six days old")), new HashSet<>(CrashSupport.crashRows()));

        // Three plus seventeen puts the clock 20 s after start, so the six-day row goes while
        // today's rows, far under five days old, remain.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(17)); // the report timer: old rows go
        TestSupport.settle();
        assertEquals(new HashSet<>(Arrays.asList(own, "com.other.app|2.0|other app crash")),
                new HashSet<>(CrashSupport.crashRows()));
    }

    private static CrashItemData item(String pkg, String version, String data) {
        CrashItemData item = new CrashItemData();
        item.setAppPkg(pkg);
        item.setAppVer(version);
        item.setData(data.getBytes(StandardCharsets.UTF_8));
        return item;
    }
}
