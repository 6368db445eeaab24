package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statistic.app.AppEngine;
import qrom.component.statistic.basic.StatisticProviderImpl;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initStartsTheAppEngineAndCountsSum() throws Exception {
        QStatExecutor.init(TestSupport.context());
        // the first init has finished once the TMS version is answered
        TestSupport.waitFor(() -> QStatExecutor.getTmsVersion() != null);
        assertTrue(StatisticProviderImpl.getInstance().getEngine() instanceof AppEngine);

        QStatExecutor.triggerUserActionCnt("T_OPEN", 2);
        QStatExecutor.triggerUserActionCnt("T_OPEN", 2);
        QStatExecutor.saveStatCacheImmediately();

        TestSupport.waitFor(() -> !TestSupport.data("statis_common", "T_OPEN").isEmpty());
        assertEquals(Arrays.asList("2"), TestSupport.data("statis_common", "T_OPEN"));
    }
}
