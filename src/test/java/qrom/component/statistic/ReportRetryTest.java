package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statserver.StatServer;

/**
 * App only: failed reports keep the rows and are retried 10 s later; after three failed
 * sends the retries stop and the report timer sends the rows a minute later.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportRetryTest {

    @Test
    public void failedReportsKeepRowsUntilALaterReportSucceeds() throws Exception {
        ReportSupport.network(ConnectivityManager.TYPE_WIFI);
        ReportSupport.init();
        ReportSupport.startServer().stop();
        QStatExecutor.triggerUserActionCnt("T_RETRY", 2);
        ReportSupport.saveAndWait("T_RETRY", "1");

        // The timer's send finds the server down; the two retries reach a server answering 7.
        ReportSupport.advance(20_000);
        StatServer server = ReportSupport.startServer();
        server.setResult(7);
        for (int i = 0; i < 2; i++) {
            moveLastSendBack(11_000);
            ReportSupport.advance(10_000);
        }
        assertEquals(2, server.getReceived().size());
        assertEquals(Arrays.asList("1"), TestSupport.data("statis_common", "T_RETRY"));

        // No fourth retry: the next send is the timer's, a minute after the third failure.
        server.setResult(0);
        ReportSupport.advance(10_000);
        moveLastSendBack(61_000);
        ReportSupport.advance(50_000);
        assertEquals(3, server.getReceived().size());
        assertEquals(true, ReportSupport.received(server, 0, "T_RETRY=1"));
        assertEquals(Collections.emptyList(), TestSupport.data("statis_common", "T_RETRY"));
        server.stop();
    }

    /** As if the real clock had moved on with the fake one: the stored last send time moves back. */
    private static void moveLastSendBack(long millis) {
        Context context = TestSupport.context();
        StatisticSharePreference.setLastSendReportDataTime(context,
                StatisticSharePreference.getLastSendReportDataTime(context) - millis);
    }
}
