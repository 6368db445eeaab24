/*
 * Builds a schema-version-1 statis_common database by hand before the SDK first opens it, then
 * starts the SDK the way an app would. It checks that init installs an AppEngine and that two
 * count events under one key become a single stored row after a save.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statistic.app.AppEngine;
import qrom.component.statistic.basic.StatisticProviderImpl;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initStartsTheAppEngineAndCountsSum() throws Exception {
        // A database left at schema version 1 is upgraded when the SDK opens it.
        File path = TestSupport.context().getDatabasePath("qstatistic_database.db");
        // A fresh test app may lack the databases folder, and openOrCreateDatabase needs the
        // parent to exist.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE statis_common (_id INTEGER PRIMARY KEY,key TEXT,data TEXT,type INTEGER,"
                + "extra_data TEXT,report_type INTEGER,update_time LONG DEFAULT -1,statis_time LONG DEFAULT -1,"
                + "app_package TEXT,app_version TEXT);");
        // The version number alone marks the file as old; the table already has the columns listed
        // above.
        old.setVersion(1);
        old.close();

        QStatExecutor.init(TestSupport.context());
        // the first init has finished once the TMS version is answered
        TestSupport.waitFor(() -> QStatExecutor.getTmsVersion() != null);
        // getTmsVersion answering ends the wait, so the engine is inspected only after the first
        // init has run.
        assertTrue(StatisticProviderImpl.getInstance().getEngine() instanceof AppEngine);

        // The expected data "2" is the number of calls, so both calls must merge into one cached
        // entry rather than two rows.
        QStatExecutor.triggerUserActionCnt("T_OPEN", 2);
        QStatExecutor.triggerUserActionCnt("T_OPEN", 2);
        QStatExecutor.saveStatCacheImmediately();

        // Polls the database itself, so the wait ends as soon as the row appears.
        TestSupport.waitFor(() -> !TestSupport.data("statis_common", "T_OPEN").isEmpty());
        assertEquals(Arrays.asList("2"), TestSupport.data("statis_common", "T_OPEN"));
    }
}
