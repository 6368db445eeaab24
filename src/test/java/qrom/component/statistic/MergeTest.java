/*
 * Checks merging by seeding one count row for yesterday straight through the statistics provider,
 * then running two trigger rounds that each flush the cache to the database. Afterwards it reads
 * back the rows of the count, state and flow keys. Yesterday's row has to stay separate from the
 * rows that today's rounds produce.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.uri.UriFactory;

/**
 * Rows of one day merge by base type across flushes (count sum, state replace, flow append);
 * a count of another day keeps its own row.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    /**
     * Each call adds one to today's T_CNT, so two rounds give today's count of 2.
     */
    private static void round(String value) throws Exception {
        QStatExecutor.triggerUserActionCnt("T_CNT", 2);
        QStatExecutor.triggerUserStateNew("T_STATE", value, 2);
        QStatExecutor.triggerUserFlowList("T_FLOW", value, 2);
        QStatExecutor.saveStatCacheImmediately();
        // Waits for the flush to finish, so the second round merges into rows already stored.
        TestSupport.settle();
    }

    @Test
    public void rowsMergePerDayAndBaseType() throws Exception {
        TestSupport.initAppOnly();
        // The start of today in seconds, in the system zone. Subtracting 86400 gives the start of
        // yesterday.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        ContentValues earlier = new ContentValues();
        earlier.put("key", "T_CNT");
        earlier.put("data", "5");
        earlier.put("type", 0);
        earlier.put("base_type", 0);
        earlier.put("report_base_type", 1);
        earlier.put("report_type", 2);
        earlier.put("source_type", 1);
        earlier.put("extra_data", "");
        // Because this row's day differs from today's, the count rounds cannot fold into it: it
        // stays 5 rather than becoming 7.
        earlier.put("statis_time", today - 86400);
        earlier.put("app_package", "qrom.component.statistic");
        earlier.put("app_version", BuildConfig.getQua(TestSupport.context()));
        // Goes through the add URI directly, so this row never passes through the SDK's in-memory
        // cache.
        TestSupport.context().getContentResolver().insert(UriFactory.getAddStatisticsUri(), earlier);

        round("a");
        round("b");

        // SQLite's || joins each row's time and data into one string. The sets ignore row order.
        assertEquals(new HashSet<>(Arrays.asList((today - 86400) + ":5", today + ":2")),
                new HashSet<>(TestSupport.column("statis_common", "T_CNT", "statis_time||':'||data")));
        assertEquals(Arrays.asList("b"), TestSupport.data("statis_common", "T_STATE"));
        assertEquals(Arrays.asList("a", "b"), TestSupport.data("statis_common", "T_FLOW"));
    }
}
