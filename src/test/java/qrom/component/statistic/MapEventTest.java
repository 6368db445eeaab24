/*
 * Fires each map and custom event of QStatExecutor once after an app-only init, saves, and checks
 * which of statis_common and statis_special holds the rows for every key. Map events store entries
 * as k=v, and list values are joined with _. Events without a key take a fixed one such as
 * self-100002 or push-100001.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Map and custom events; source type 2 goes to statis_special, 1 to statis_common. */
@RunWith(RobolectricTestRunner.class)
public class MapEventTest {

    /** "common data / special data" of a key. */
    private static String rows(String key) {
        // Prints both tables' data for one key, so each assertion shows where the rows went and
        // that the other table holds none.
        return TestSupport.data("statis_common", key) + " / " + TestSupport.data("statis_special", key);
    }

    @Test
    public void eachEventLandsInItsTable() throws Exception {
        TestSupport.initAppOnly();
        Map<String, String> map = Collections.singletonMap("k", "v");

        QStatExecutor.triggerSelfStatData(map);
        QStatExecutor.triggerSelfStatData("T_SELF", "d", 1);
        // Type 5 is appended to the key; the ByDefault form goes to statis_common and the plain
        // form to statis_special.
        QStatExecutor.triggerSelfTypeStatData(5, map);
        QStatExecutor.triggerSelfTypeStatDataByDefault(5, map);
        QStatExecutor.triggerAppNetManageStatData(Collections.singletonMap("net", Arrays.asList("1", "2")));
        QStatExecutor.triggerPushData(map);
        // The map and string push calls share push-100001, giving two rows in call order, and the
        // two wup monitor calls do the same under wup-100000.
        QStatExecutor.triggerPushData("p");
        QStatExecutor.triggerPushCntData("T_PUSH_CNT");
        QStatExecutor.triggerPushStateData("T_PUSH_STATE", "on");
        QStatExecutor.triggerWupMonitorData(map);
        QStatExecutor.triggerWupMonitorData("w");
        // Crash-time and usage-info maps are the keyless events here that land in statis_common.
        QStatExecutor.triggerThirdAppCrashTimes(map);
        QStatExecutor.triggerAppUsageInfo(map);
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.settle();

        assertEquals("[] / [k=v]", rows("self-100002"));
        assertEquals("[] / [d]", rows("T_SELF"));
        assertEquals("[] / [k=v]", rows("self-100003-5"));
        assertEquals("[k=v] / []", rows("self-default-100003-5"));
        assertEquals("[] / [net=1_2]", rows("app-net-mag-100006"));
        assertEquals("[] / [k=v, p]", rows("push-100001"));
        assertEquals("[] / [1]", rows("T_PUSH_CNT"));
        assertEquals("[] / [on]", rows("T_PUSH_STATE"));
        assertEquals("[] / [k=v, w]", rows("wup-100000"));
        assertEquals("[k=v] / []", rows("third-app-crash-time-100004"));
        assertEquals("[k=v] / []", rows("app-usage-info-100005"));
    }
}
