/*
 * Sends events with an empty key, empty data or an empty map alongside one valid flow event, then
 * saves the cache. Only the valid event reaches statis_common, and the dropped ones leave no row
 * under their keys in either table.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An empty key, empty data or an empty map records nothing. */
@RunWith(RobolectricTestRunner.class)
public class DropTest {

    @Test
    public void emptyEventsAreDropped() throws Exception {
        TestSupport.initAppOnly();

        QStatExecutor.triggerUserStateNew("", "a", 2);
        QStatExecutor.triggerUserStateNew("T_EMPTY", "", 2);
        // An empty map would land under a fixed key, self-100002 or app-net-mag-100006 in
        // statis_special, so those keys are checked below.
        QStatExecutor.triggerSelfStatData(new HashMap<String, String>());
        QStatExecutor.triggerAppNetManageStatData(new HashMap<String, String>());
        // The kept event proves the save ran, so the empty results below mean the events were
        // dropped, not left unsaved.
        QStatExecutor.triggerUserFlowList("T_KEPT", "x", 2);
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.settle();

        assertEquals(Arrays.asList("x"), TestSupport.data("statis_common", "T_KEPT"));
        assertEquals(Collections.emptyList(), TestSupport.data("statis_common", ""));
        assertEquals(Collections.emptyList(), TestSupport.data("statis_common", "T_EMPTY"));
        assertEquals(Collections.emptyList(), TestSupport.data("statis_special", "self-100002"));
        assertEquals(Collections.emptyList(), TestSupport.data("statis_special", "app-net-mag-100006"));
    }
}
