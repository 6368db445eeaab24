package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statserver.StatServer;

/**
 * App only: the tools broadcast with "true" reports now; off Wi-Fi every record but the
 * Wi-Fi-only events and the special records is sent, also past the first query page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportToolsTest {

    @Test
    public void toolsBroadcastReportsAndWifiOnlyRowsWaitForWifi() throws Exception {
        ReportSupport.network(ConnectivityManager.TYPE_MOBILE);
        ReportSupport.init();
        StatServer server = ReportSupport.startServer();
        // On mobile a query page holds 4 rows: these fill it, the daily active count comes after.
        for (int i = 0; i < 4; i++) {
            QStatExecutor.triggerUserActionCnt("T_ANY_NET" + i, 2);
        }
        QStatExecutor.triggerDailyActived();
        QStatExecutor.triggerUserActionCnt("T_WIFI_ONLY", 1);
        QStatExecutor.triggerSelfStatData(Collections.singletonMap("page", "home"));
        ReportSupport.saveAndWait("T_WIFI_ONLY", "1");

        ReportSupport.reportByTools();
        assertTrue(ReportSupport.received(server, 0, "T_ANY_NET3=1"));
        assertTrue(ReportSupport.received(server, 0, "T_DAILY_ACTIVE=1"));
        assertEquals(Collections.emptyList(), TestSupport.data("statis_common", "T_ANY_NET3"));
        assertEquals(Collections.emptyList(), TestSupport.data("statis_common", "T_DAILY_ACTIVE"));
        assertFalse(ReportSupport.received(server, 0, "T_WIFI_ONLY=1"));
        assertEquals(Arrays.asList("1"), TestSupport.data("statis_common", "T_WIFI_ONLY"));
        // Special records (source type 2) go on Wi-Fi only.
        assertFalse(ReportSupport.received(server, 6, "page=home"));
        assertEquals(Arrays.asList("page=home"), TestSupport.data("statis_special", "self-100002"));

        ReportSupport.network(ConnectivityManager.TYPE_WIFI);
        ReportSupport.reportByTools();
        assertTrue(ReportSupport.received(server, 0, "T_WIFI_ONLY=1"));
        assertTrue(ReportSupport.received(server, 6, "page=home"));
        assertEquals(Collections.emptyList(), TestSupport.data("statis_common", "T_WIFI_ONLY"));
        assertEquals(Collections.emptyList(), TestSupport.data("statis_special", "self-100002"));
        server.stop();
    }
}
