/*
 * Fires four typed triggers, saves the cache and reads back each row's type and data joined by a
 * colon. Each trigger should leave exactly one row with its own type number, 9, 11, 17 or 18.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Typed events land with their data types 9, 11, 17 and 18. */
@RunWith(RobolectricTestRunner.class)
public class TypedEventTest {

    @Test
    public void typedEventsKeepTheirTypes() throws Exception {
        TestSupport.initAppOnly();

        QStatExecutor.triggerApplicationDetailData("T_APPS", "a,b");
        QStatExecutor.triggerCountContent("T_COUNT", "v");
        QStatExecutor.triggerContentAvg("T_AVG", 42);
        QStatExecutor.triggerDataTendency("T_TREND", 1500, 3);
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.settle();

        // SQLite's || turns the integer type into text, so each row reads as "type:data".
        String row = "type||':'||data";
        assertEquals(Arrays.asList("9:a,b"), TestSupport.column("statis_common", "T_APPS", row));
        assertEquals(Arrays.asList("11:v"), TestSupport.column("statis_common", "T_COUNT", row));
        // The int argument is stored as the text "42".
        assertEquals(Arrays.asList("17:42"), TestSupport.column("statis_common", "T_AVG", row));
        // The two numbers are joined with an underscore: 1500 and 3 become "1500_3".
        assertEquals(Arrays.asList("18:1500_3"), TestSupport.column("statis_common", "T_TREND", row));
    }
}
