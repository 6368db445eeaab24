package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statserver.StatServer;

/** triggerDailyActived sends one immediate request; a second call within 5 s sends none. */
@RunWith(RobolectricTestRunner.class)
public class DailyActiveTest {

    @Test
    public void dailyActiveIsSentOnceWithinFiveSeconds() throws Exception {
        StatServer server = ReportSupport.startServer();
        ReportSupport.network(ConnectivityManager.TYPE_MOBILE);
        ReportSupport.init();

        QStatExecutor.triggerDailyActived();
        QStatExecutor.triggerDailyActived();
        TestSupport.waitFor(() -> ReportSupport.received(server, 0, "T_DAILY_ACTIVE_FORCE=1"));

        // A report of the database comes after both calls; the immediate requests came before it.
        ReportSupport.saveAndWait("T_DAILY_ACTIVE", "2");
        ReportSupport.reportByTools();
        assertTrue(ReportSupport.received(server, 0, "T_DAILY_ACTIVE=2"));
        assertEquals(1, ReportSupport.dailyActiveSends(server));
        server.stop();
    }
}
