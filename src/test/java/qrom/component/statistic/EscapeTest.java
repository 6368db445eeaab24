package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events queued during the first init are escaped too; joined map data is stored as it is. */
@RunWith(RobolectricTestRunner.class)
public class EscapeTest {

    @Test
    public void escapingFollowsTheKindOfData() throws Exception {
        QStatExecutor.init(TestSupport.context());
        QStatExecutor.triggerUserStateNew("T_EARLY", "a=b", 2);
        TestSupport.waitFor(() -> QStatExecutor.getTmsVersion() != null);

        QStatExecutor.triggerSelfTypeStatDataByDefault(1, Collections.singletonMap("k", "a=b|c"));
        QStatExecutor.triggerAppNetManageStatData(Collections.singletonMap("n", Arrays.asList("a;b", "c")));
        // the queued event reaches the provider from the SDK's init thread: save until it is written
        TestSupport.waitFor(() -> {
            QStatExecutor.saveStatCacheImmediately();
            TestSupport.settle();
            return !TestSupport.data("statis_common", "T_EARLY").isEmpty();
        });

        assertEquals(Arrays.asList("a#40b"), TestSupport.data("statis_common", "T_EARLY"));
        assertEquals(Arrays.asList("k=a=b|c"), TestSupport.data("statis_common", "self-default-100003-1"));
        assertEquals(Arrays.asList("n=a;b_c"), TestSupport.data("statis_special", "app-net-mag-100006"));
    }
}
