/*
 * Checks that a flow-list event stays in memory until saveStatCacheImmediately writes it to
 * statis_common, and that a second save adds no duplicate row; settle waits for the StatisticTimer
 * thread so each assertion sees finished work.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** saveStatCacheImmediately writes the cache now, and only once. */
@RunWith(RobolectricTestRunner.class)
public class SaveCacheTest {

    @Test
    public void cacheIsWrittenNowAndEmptied() throws Exception {
        TestSupport.initAppOnly();

        QStatExecutor.triggerUserFlowList("T_SAVE", "x", 2);
        TestSupport.settle();
        // The worker has gone idle, yet no row exists, so the event is still only cached.
        assertEquals(Collections.emptyList(), TestSupport.data("statis_common", "T_SAVE"));

        QStatExecutor.saveStatCacheImmediately();
        TestSupport.settle();
        assertEquals(Arrays.asList("x"), TestSupport.data("statis_common", "T_SAVE"));

        // The cache should now be empty, so a second "x" row would mean the first save left it
        // full.
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.settle();
        assertEquals(Arrays.asList("x"), TestSupport.data("statis_common", "T_SAVE"));
    }
}
