/*
 * Stores two values under each of two state keys and checks that one row per key remains, holding
 * the later value. It also checks the type and report_type columns, which differ between the plain
 * and the ByWifi trigger.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** State events keep only the latest value (data type 2). */
@RunWith(RobolectricTestRunner.class)
public class StateEventTest {

    @Test
    public void latestStateIsKept() throws Exception {
        TestSupport.initAppOnly();

        // Both values share a key before the save, so only the second, "light", should reach the
        // table.
        QStatExecutor.triggerUserStateNew("T_THEME", "dark", 2);
        QStatExecutor.triggerUserStateNew("T_THEME", "light", 2);
        QStatExecutor.triggerUserStateNewByWifi("T_THEME_WIFI", "dark");
        QStatExecutor.triggerUserStateNewByWifi("T_THEME_WIFI", "auto");
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.settle();

        // type:data:report_type
        String row = "type||':'||data||':'||report_type";
        // "2:light:2" reads as one row with type 2, the later value, and the report_type 2 passed
        // in.
        assertEquals(Arrays.asList("2:light:2"), TestSupport.column("statis_common", "T_THEME", row));
        // The ByWifi trigger takes no report argument and stores report_type 1; "auto" is the
        // later of its two values.
        assertEquals(Arrays.asList("2:auto:1"), TestSupport.column("statis_common", "T_THEME_WIFI", row));
    }
}
