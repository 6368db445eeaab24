/*
 * Runs the SDK as the ROM app itself, sending reports to a local StatServer. An uncaught crash on
 * a worker thread goes through the listener callbacks and crash counters. A flush within two hours
 * of the last crash check leaves the record in the recorder, and a later flush moves it into
 * statis_crash_rqd. The report then removes that row, and the server receives the crash as a type
 * 5 record.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import TRom.ModuleData;
import TRom.StatSrcData;
import TRom.TRomStatReq;
import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.crash.CrashReporter;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.rom.RomEngine;
import qrom.component.statserver.StatServer;
import qrom.component.wup.QRomQuaFactory;

/**
 * In the ROM app (mode 1), whose flush collects the crash recorder's records: an uncaught
 * crash runs the listener and is kept; a flush two hours after the last check moves it into
 * statis_crash_rqd and the report sends it as type 5.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {
    /**
     * One hour in milliseconds, used to move the recorded last crash-check time back.
     */
    private static final long HOUR = 3600_000L;
    /**
     * Synchronized because the listener runs on the crashing thread while the test thread reads
     * the list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Local server that keeps every TRomStatReq it receives for type5Records.
     */
    private final StatServer server = new StatServer();

    /**
     * Records the order of the callbacks, and whether the process argument contains this test's
     * class name.
     */
    private final QStatCrashListener listener = new QStatCrashListener() {
        @Override
        public boolean onCrashSaving(boolean isNativeCrash, String packageName, String packageVersion,
                String packageProsess, int crashType, long crashTime, String stacks, String crashInfo,
                String extraData) {
            // the recorder's type, address and stack arrive in the first three text arguments
            calls.add("saving " + packageName + " " + packageProsess.contains("CrashCaptureTest"));
            return true;
        }

        @Override
        public void onCrashHandleStart() {
            calls.add("start");
        }

        @Override
        public boolean onCrashHandleEnd() {
            calls.add("end");
            return true;
        }
    };

    /**
     * Clears the report URL and stops the server so later tests do not send to this server.
     */
    @After
    public void stopServer() {
        System.clearProperty("qrom.wup.url");
        server.stop();
    }

    @Test
    public void uncaughtCrashIsKeptThenMovedAndReportedAsType5() throws Exception {
        Context ctx = TestSupport.context();
        // Installing the ROM under the test's own package makes init choose RomEngine, as checked
        // below.
        RomDevice.installRom(TestSupport.context().getPackageName());
        ReportSupport.network(ConnectivityManager.TYPE_WIFI);
        server.start(0);
        // Reports go to the local server's port.
        System.setProperty("qrom.wup.url", "http://127.0.0.1:" + server.getPort() + "/");
        // The last check was one hour ago, which is within two hours, so the first flush leaves
        // the record alone.
        StatisticSharePreference.setGetRqdCrashTime(ctx, System.currentTimeMillis() - HOUR);
        CrashSupport.init(listener);
        assertTrue(StatisticProviderImpl.getInstance().getEngine() instanceof RomEngine);

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // join makes sure the crash handler has finished before the assertions run.
        crashing.join();

        // The second argument carries the exception type. "true" shows the process argument
        // contains the test class name.
        assertEquals(Arrays.asList("start", "saving java.lang.IllegalStateException true", "end"), calls);
        assertEquals(1, CrashReporter.countCrashRecords(ctx));
        assertEquals(1, StatisticSharePreference.getCrashHandlerStartSdkSelf(ctx));
        assertEquals(1, StatisticSharePreference.getCrashHandlerEndCrashCount(ctx));
        // The flow entry has the form digits_0_1.
        assertTrue(StatisticSharePreference.getSdkRqdDbChangeFlow(ctx).matches("\\d+_0_1"));

        // a flush within two hours of the last check leaves the record where it is
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.settle();
        assertEquals(1, CrashReporter.countCrashRecords(ctx));
        // the next start reported the counters and cleared them
        assertEquals(Arrays.asList("1"), TestSupport.data("statis_common", "T_SDK_RQD_END_COUNT"));
        assertEquals(Arrays.asList("1"), TestSupport.data("statis_common", "T_SDK_CRASH_START"));
        assertEquals(0, StatisticSharePreference.getCrashHandlerStartSdkSelf(ctx));

        // Three hours back is past the two-hour limit, so this flush moves the record.
        StatisticSharePreference.setGetRqdCrashTime(ctx, System.currentTimeMillis() - 3 * HOUR);
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.settle();
        assertEquals(1, CrashSupport.crashRows().size());
        String row = CrashSupport.crashRows().get(0);
        // Each row reads package|QUA|crash text.
        assertTrue(row, row.startsWith("qrom.component.statistic|" + QRomQuaFactory.buildQua(ctx) + "|"));
        assertTrue(row, row.contains("java.lang.IllegalStateException: boom"));
        assertEquals(0, CrashReporter.countCrashRecords(ctx));
        assertEquals(Arrays.asList("1"), TestSupport.data("statis_common", "T_SDK_CRASH_COUNT"));

        QStatExecutor.reportAllStatDatas();
        // Moves the clock forward so the delayed report runs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // The crash row is deleted once the report has sent it.
        TestSupport.waitFor(() -> CrashSupport.crashRows().isEmpty());
        assertEquals(1, type5Records().size());
        assertTrue(type5Records().get(0).contains("java.lang.IllegalStateException: boom"));
    }

    /**
     * Walks each received request's modules and their records, collecting the data of every record
     * with eStatFunc 5 as UTF-8 text.
     */
    private List<String> type5Records() {
        List<String> texts = new ArrayList<>();
        for (TRomStatReq req : server.getReceived()) {
            for (Object m : req.vcModuleData) {
                for (Object d : ((ModuleData) m).vcStatSrcData) {
                    StatSrcData record = (StatSrcData) d;
                    if (record.eStatFunc == 5) {
                        texts.add(new String(record.vData, StandardCharsets.UTF_8));
                    }
                }
            }
        }
        return texts;
    }
}
