package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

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
        TestSupport.waitFor(() -> StatisticProviderImpl.getInstance().getEngine() instanceof AppEngine);

        QStatExecutor.triggerUserActionCnt("T_OPEN", 2);
        QStatExecutor.triggerUserActionCnt("T_OPEN", 2);
        QStatExecutor.saveStatCacheImmediately();

        TestSupport.waitFor(() -> !TestSupport.data("statis_common", "T_OPEN").isEmpty());
        assertEquals(Arrays.asList("2"), TestSupport.data("statis_common", "T_OPEN"));
    }
}
