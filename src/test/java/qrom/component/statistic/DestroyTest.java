/*
 * Checks how the engine tracks the processes that use it, through the provider's URIs. After an
 * app-only init, an engine-init update for a second pid keeps the engine alive through the local
 * destroy. A destroy insert for that pid then tears the engine down, clearing its data manager and
 * the provider's engine. A fresh init afterwards records and saves again, so the engine restarts.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qrom.component.statistic.basic.QStatisticBaseEngine;
import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.uri.UriFactory;

/** The engine stays while another process uses it, stops with the last, and starts again. */
@RunWith(RobolectricTestRunner.class)
public class DestroyTest {

    @Test
    public void engineStopsWithTheLastProcessAndStartsAgain() throws Exception {
        TestSupport.initAppOnly();
        TestSupport.settle();
        QStatisticBaseEngine engine = StatisticProviderImpl.getInstance().getEngine();
        ContentResolver resolver = TestSupport.context().getContentResolver();
        // The update registers pid 4242 as another user of the engine, and the same values go into
        // the destroy insert below so the provider can match that pid.
        ContentValues otherProcess = new ContentValues();
        otherProcess.put("instance_pid", 4242);
        resolver.update(UriFactory.getEngineInitUri(), otherProcess, null, null);
        // That init cancels a destroy still queued behind it, so it runs first.
        TestSupport.settle();

        // The local destroy leaves the same engine instance in place because pid 4242 is still
        // registered.
        QStatExecutor.destroy();
        TestSupport.settle();
        assertSame(engine, StatisticProviderImpl.getInstance().getEngine());

        resolver.insert(UriFactory.getDestroyEngineUri(), otherProcess);
        TestSupport.settle();
        assertNull(engine.getDataManager());
        assertNull(StatisticProviderImpl.getInstance().getEngine());

        // Init after the teardown has to build a new engine, which the row written through it
        // proves.
        TestSupport.initAppOnly();
        QStatExecutor.triggerUserFlowList("T_AGAIN", "x", 2);
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.settle();
        assertEquals(Arrays.asList("x"), TestSupport.data("statis_common", "T_AGAIN"));
    }
}
