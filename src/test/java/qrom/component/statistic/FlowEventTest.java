/*
 * Records two flow events under one key and a wifi-only flow event, saves, and reads each row back
 * from statis_common as type:data:report_type.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Flow events keep every value, with & | = ; escaped. */
@RunWith(RobolectricTestRunner.class)
public class FlowEventTest {

    @Test
    public void everyValueIsKeptEscaped() throws Exception {
        TestSupport.initAppOnly();

        QStatExecutor.triggerUserFlowList("T_SEARCH", "a&b|c", 2);
        QStatExecutor.triggerUserFlowList("T_SEARCH", "d=e;f", 2);
        QStatExecutor.triggerUserFlowListByWifi("T_SEARCH_WIFI", "g");
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.settle();

        // type:data:report_type
        String row = "type||':'||data||':'||report_type";
        // Both values stay as separate rows, with each reserved character replaced here as & to
        // #20, | to #30, = to #40 and ; to #50, while the wifi call stores report type 1.
        assertEquals(Arrays.asList("1:a#20b#30c:2", "1:d#40e#50f:2"),
                TestSupport.column("statis_common", "T_SEARCH", row));
        assertEquals(Arrays.asList("1:g:1"), TestSupport.column("statis_common", "T_SEARCH_WIFI", row));
    }
}
