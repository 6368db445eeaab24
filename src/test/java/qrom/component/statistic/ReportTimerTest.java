package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statserver.StatServer;

/** App only: the report timer sends the recorded events to the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportTimerTest {

    @Test
    public void timerReportsRecordsAndRemovesRows() throws Exception {
        StatServer server = ReportSupport.startServer();
        ReportSupport.network(ConnectivityManager.TYPE_WIFI);
        ReportSupport.init();
        QStatExecutor.triggerUserStateNew("T_THEME", "dark", 2);
        // More rows than one query page (8) holds.
        for (int i = 0; i < 10; i++) {
            QStatExecutor.triggerUserActionCnt("T_RPT" + i, 2);
            QStatExecutor.triggerUserActionCnt("T_RPT" + i, 2);
        }
        ReportSupport.saveAndWait("T_RPT9", "2");

        // No report was sent before, so the timer fires 20 s after start.
        ReportSupport.advance(20_000);
        assertTrue(ReportSupport.received(server, 2, "T_THEME=dark"));
        for (int i = 0; i < 10; i++) {
            assertTrue(ReportSupport.received(server, 0, "T_RPT" + i + "=2"));
        }
        assertEquals(Collections.emptyList(), TestSupport.data("statis_common", "T_RPT0"));
        assertEquals(Collections.emptyList(), TestSupport.data("statis_common", "T_THEME"));
        server.stop();
    }
}
