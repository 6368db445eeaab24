/*
 * Drives the SDK through the tools broadcast instead of direct calls. It caches one flow event,
 * then sends a command that flushes the cache to the database and another that enables the beacon
 * log, and checks both effects.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statistic.basic.beacon.BeaconLog;
import qrom.component.statistic.basic.reporttools.ReportToolsPaths;

/** The tools broadcast writes the cache and opens the QIMEI engine's log. */
@RunWith(RobolectricTestRunner.class)
public class ToolsBroadcastTest {

    /**
     * Sends the broadcast whose action is ReportToolsPaths.toolsPath, with the command as the
     * "tools_bundle_key" extra.
     */
    private static void tools(String command) {
        TestSupport.context().sendBroadcast(
                new Intent(ReportToolsPaths.toolsPath).putExtra("tools_bundle_key", command));
    }

    @Test
    public void toolsCommandsTakeEffect() throws Exception {
        TestSupport.initAppOnly();

        QStatExecutor.triggerUserFlowList("T_TOOLS", "x", 2);
        // Settling first puts the event in the cache before the flush command arrives.
        TestSupport.settle();
        tools("cache_to_db_immediately");
        tools("open_beacon_log");
        // Each poll idles the main looper, which delivers the queued broadcasts; settle alone
        // drains only the timer thread.
        TestSupport.waitFor(() -> !TestSupport.data("statis_common", "T_TOOLS").isEmpty());

        assertEquals(Arrays.asList("x"), TestSupport.data("statis_common", "T_TOOLS"));
        assertTrue(BeaconLog.isEnabled());
    }
}
