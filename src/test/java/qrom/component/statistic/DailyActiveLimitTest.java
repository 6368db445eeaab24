package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statserver.StatServer;

/**
 * After four unanswered daily-active sends in a day the fifth is refused, and so is every
 * later one that day.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyActiveLimitTest {

    @Test
    public void fifthSendOfTheDayIsRefused() throws Exception {
        ReportSupport.startServer().stop();
        ReportSupport.network(ConnectivityManager.TYPE_MOBILE);
        // Three sends earlier today got no answer.
        StatisticSharePreference.setReportDataTimesDaily(TestSupport.context(), 3);
        ReportSupport.init();
        // The fourth send of the day finds the server down; then the 5 s gap passes.
        QStatExecutor.triggerDailyActived();
        ReportSupport.saveAndWait("T_DAILY_ACTIVE", "1");
        Thread.sleep(5_100);

        // The fifth is refused, and with it the rest of the day.
        StatServer server = ReportSupport.startServer();
        QStatExecutor.triggerDailyActived();
        QStatExecutor.triggerDailyActived();
        ReportSupport.saveAndWait("T_DAILY_ACTIVE", "3");
        ReportSupport.reportByTools();
        assertTrue(ReportSupport.received(server, 0, "T_DAILY_ACTIVE=3"));
        assertEquals(0, ReportSupport.dailyActiveSends(server));
        server.stop();
    }
}
