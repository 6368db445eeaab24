package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statistic.basic.StatisticProviderImpl;

/** App only: reportAllStatDatasWithReturn answers -6 while init runs, then -7. */
@RunWith(RobolectricTestRunner.class)
public class ReportAllAppOnlyTest {

    @Test
    public void answersMinusSixDuringInitThenMinusSeven() throws Exception {
        // The first init reaches the provider, whose lock the test holds, so init cannot finish.
        synchronized (StatisticProviderImpl.getInstance()) {
            QStatExecutor.init(TestSupport.context());
            assertEquals(-6, QStatExecutor.reportAllStatDatasWithReturn());
        }
        TestSupport.waitFor(() -> QStatExecutor.reportAllStatDatasWithReturn() != -6);
        assertEquals(-7, QStatExecutor.reportAllStatDatasWithReturn());
    }
}
