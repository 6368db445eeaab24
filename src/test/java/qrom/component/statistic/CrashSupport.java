package qrom.component.statistic;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import qrom.component.statistic.basic.StatisticTimer;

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
        settle();
    }

    /** Waits until the SDK's worker has handled every message that is due. */
    static void settle() {
        shadowOf(StatisticTimer.getInstance().getLooper()).idle();
    }

    /** statis_crash_rqd rows as "package|version|data", in id order. */
    static List<String> crashRows() {
        List<String> rows = new ArrayList<>();
        if (!TestSupport.context().getDatabasePath("qstatistic_database.db").exists()) {
            return rows;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(TestSupport.context()
                .getDatabasePath("qstatistic_database.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.query("statis_crash_rqd", new String[] {"app_package", "app_version", "crash_data"},
                null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1) + "|"
                        + new String(c.getBlob(2), StandardCharsets.UTF_8));
            }
        } catch (SQLiteException e) {
            // the engine has not created its tables yet
        } finally {
            db.close();
        }
        return rows;
    }
}
