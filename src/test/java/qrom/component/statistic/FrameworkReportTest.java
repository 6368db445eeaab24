package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qrom.component.statistic.FrameworkSupport.FRAMEWORK_DB;
import static qrom.component.statistic.FrameworkSupport.rows;

import android.app.Application;
import android.content.Intent;

import TRom.ModuleData;
import TRom.StatSrcData;
import TRom.TRomStatReq;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statserver.StatServer;

/**
 * In mode 4, reportAllStatDatas, initBeacon and destroyStat: the framework's provider reports what
 * the binder stored, and its engine shuts down.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkReportTest {
    private final StatServer server = new StatServer();

    @After
    public void stop() {
        server.stop();
        FrameworkSupport.clean();
    }

    @Test
    public void reportAllStatDatasReportsThroughTheFrameworkEngineUntilDestroyed() throws Exception {
        FrameworkSupport.startFramework(FrameworkSupport.IMEI);
        Application app = (Application) TestSupport.context();
        // once the init has run (its daily-active report found no server address), start the server
        assertEquals(0, QStatSysFramworkProxyer.saveStatCacheImmediately(app));
        TestSupport.waitFor(() -> !rows(FRAMEWORK_DB, "statis_common", "data", "key=?", "T_DAILY_ACTIVE_FORCE").isEmpty());
        server.start(0);
        System.setProperty("qrom.wup.url", "http://127.0.0.1:" + server.getPort() + "/");

        assertEquals(1, QStatSysFramworkProxyer.triggerDataByType(app, 0, "K_FW_REPORT", "1", 0, 2, 1, 0));
        // initBeacon flushes the engine's cache to the database
        assertEquals(0, QStatSysFramworkProxyer.initBeacon(app));
        TestSupport.waitFor(() -> !rows(FRAMEWORK_DB, "statis_common", "data", "key=?", "K_FW_REPORT").isEmpty());
        assertEquals(0, QStatSysFramworkProxyer.reportAllStatDatas(app));
        // the ROM report asks the apps to push their data and reports 10 s later
        TestSupport.settle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction)
                .anyMatch("qrom.component.statistic.action.PULL_DATA_TO_ROM"::equals));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        TestSupport.waitFor(() -> sent().contains("K_FW_REPORT=1"));
        TestSupport.waitFor(() -> rows(FRAMEWORK_DB, "statis_common", "data", "key=?", "K_FW_REPORT").isEmpty());

        assertEquals(0, QStatSysFramworkProxyer.destroyStat(app));
        TestSupport.waitFor(() -> StatisticProviderImpl.getInstance().getEngine() == null);
    }

    /** The record texts the server received. */
    private String sent() {
        StringBuilder text = new StringBuilder();
        for (TRomStatReq req : server.getReceived()) {
            for (Object module : req.vcModuleData) {
                for (Object data : ((ModuleData) module).vcStatSrcData) {
                    text.append(new String(((StatSrcData) data).vData)).append('\n');
                }
            }
        }
        return text.toString();
    }
}
