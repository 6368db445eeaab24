package qrom.component.statistic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statserver.StatServer;

/**
 * A daily active blocked by the screen is sent on screen-on; reports blocked by the missing
 * network are sent after the connectivity broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedReportRetryTest {

    @Test
    public void screenOnAndConnectivitySendBlockedReports() throws Exception {
        StatServer server = ReportSupport.startServer();
        ReportSupport.network(ConnectivityManager.TYPE_WIFI);
        ReportSupport.screen(false);
        ReportSupport.init();
        QStatExecutor.triggerDailyActived();
        QStatExecutor.triggerSelfStatData(Collections.singletonMap("page", "home"));
        ReportSupport.saveAndWait("T_DAILY_ACTIVE", "1");
        // The blocked attempt starts the 5 s gap between daily active sends too.
        Thread.sleep(5_100);

        ReportSupport.screen(true);
        TestSupport.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.waitFor(() -> ReportSupport.received(server, 0, "T_DAILY_ACTIVE_FORCE=1"));

        // The report timer and the one the daily active asked for find no network (state 2).
        ReportSupport.network(-1);
        ReportSupport.advance(20_000);
        assertTrue(TestSupport.data("statis_common", "T_SDK_REPORT_DATA_STATE_FLOW").contains("2"));
        assertFalse(ReportSupport.received(server, 0, "T_DAILY_ACTIVE=1"));

        ReportSupport.network(ConnectivityManager.TYPE_WIFI);
        TestSupport.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ReportSupport.advance(3_000);
        assertTrue(ReportSupport.received(server, 0, "T_DAILY_ACTIVE=1"));
        assertTrue(ReportSupport.received(server, 6, "page=home"));
        server.stop();
    }
}
