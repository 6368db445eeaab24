package qrom.component.statistic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import TRom.ModuleData;
import TRom.StatSrcData;
import TRom.TRomStatReq;
import qrom.component.statistic.rom.RomEngine;
import qrom.component.statserver.StatServer;

/** Mode 1: the ROM app reports all data and flushes its engine by initBeacon. */
@RunWith(RobolectricTestRunner.class)
public class RomReportTest {

    @Test
    public void reportAllStatDatasPullsAppsAndReports() throws Exception {
        StatServer server = new StatServer();
        server.start(0);
        System.setProperty("qrom.wup.url", "http://127.0.0.1:" + server.getPort() + "/");
        Application app = (Application) TestSupport.context();
        RomDevice.installRom(app.getPackageName());
        RomDevice.start(RomEngine.class);
        // Start-up reports the daily active at once and the database 3 s later; that comes first.
        TestSupport.waitFor(() -> !server.getReceived().isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        TestSupport.waitFor(() -> TestSupport.data("statis_common", "T_SDK_REPORT_DATA_STATE_FLOW").contains("7"));
        QStatExecutor.triggerUserActionCnt("T_ROM_REPORT", 2);

        AtomicBoolean pulled = new AtomicBoolean();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pulled.set(true);
            }
        }, new IntentFilter("qrom.component.statistic.action.PULL_DATA_TO_ROM"));

        assertEquals(0, QStatExecutor.reportAllStatDatasWithReturn());
        TestSupport.waitFor(pulled::get);
        TestSupport.settle();
        // The cache is written and the report sent 10 s later, once the apps had time to push.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        TestSupport.waitFor(() -> received(server).contains("T_ROM_REPORT"));
        server.stop();

        // initBeacon flushes the engine: the record waiting in the cache reaches the database.
        QStatExecutor.triggerUserActionCnt("T_BEACON", 2);
        QStatExecutor.initBeacon();
        TestSupport.waitFor(() -> !TestSupport.data("statis_common", "T_BEACON").isEmpty());
    }

    private static String received(StatServer server) {
        StringBuilder text = new StringBuilder();
        for (TRomStatReq req : server.getReceived()) {
            for (Object module : req.vcModuleData) {
                for (Object record : ((ModuleData) module).vcStatSrcData) {
                    text.append(new String(((StatSrcData) record).vData, StandardCharsets.UTF_8));
                }
            }
        }
        return text.toString();
    }
}
