package qrom.component.statistic;

import static org.robolectric.Shadows.shadowOf;

import TRom.ModuleData;
import TRom.StatSrcData;
import TRom.TRomStatReq;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadows.ShadowNetworkInfo;

import qrom.component.statistic.basic.StatisticTimer;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.reporttools.ReportToolsPaths;
import qrom.component.statistic.basic.util.TmsVersionParser;
import qrom.component.statserver.StatServer;

/**
 * The statistics server replacement, the device's network and screen, and the SDK's init, as the
 * report tests need them.
 */
final class ReportSupport {
    private ReportSupport() {
    }

    /** A started server that the library is pointed at through "qrom.wup.url". */
    static StatServer startServer() throws Exception {
        StatServer server = new StatServer();
        server.start(0);
        System.setProperty("qrom.wup.url", "http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    /** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; -1 for no network. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info : null);
    }

    static void screen(boolean on) {
        shadowOf((PowerManager) TestSupport.context().getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    /**
     * Starts the SDK as in an app that ran this SDK version before (so init sends no daily active
     * of a version change) and waits until its first init has finished.
     */
    static void init() throws Exception {
        StatisticSharePreference.setCurrentSdkVersion(TestSupport.context(), TmsVersionParser.getVersion(TestSupport.context()));
        QStatExecutor.init(TestSupport.context());
        TestSupport.waitFor(() -> QStatExecutor.reportAllStatDatasWithReturn() != -6);
    }

    /** Writes the cache to the database and waits until the key has one row with this data. */
    static void saveAndWait(String key, String data) throws Exception {
        QStatExecutor.saveStatCacheImmediately();
        TestSupport.waitFor(() -> TestSupport.data("statis_common", key).equals(Collections.singletonList(data)));
    }

    /** Sends the tools broadcast asking for a report now and returns once the report has run. */
    static void reportByTools() {
        TestSupport.context().sendBroadcast(new Intent(ReportToolsPaths.toolsPath).putExtra("tools_bundle_key", "true"));
        shadowOf(Looper.getMainLooper()).idle();
        advance(0);
    }

    /**
     * Moves the fake uptime on and returns once the SDK's timer thread has run every message that
     * became due, including the ones those posted.
     */
    static void advance(long millis) {
        shadowOf(StatisticTimer.getInstance().getLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One "package type text" line per record the server decoded, in arrival order. */
    static List<String> records(StatServer server) {
        List<String> lines = new ArrayList<>();
        for (TRomStatReq req : server.getReceived()) {
            for (Object m : req.vcModuleData) {
                ModuleData module = (ModuleData) m;
                for (Object d : module.vcStatSrcData) {
                    StatSrcData data = (StatSrcData) d;
                    lines.add(module.stAPPInfo.sPkgName + " " + data.eStatFunc + " "
                            + new String(data.vData, StandardCharsets.UTF_8));
                }
            }
        }
        return lines;
    }

    /** How many records the server decoded that are exactly the daily active's immediate one. */
    static int dailyActiveSends(StatServer server) {
        return Collections.frequency(records(server), TestSupport.context().getPackageName() + " 0 T_DAILY_ACTIVE_FORCE=1");
    }

    /** Whether the server decoded a record of this package and data type with the key=value pair. */
    static boolean received(StatServer server, int type, String pair) {
        for (String line : records(server)) {
            if (line.startsWith(TestSupport.context().getPackageName() + " " + type + " ")
                    && ("&" + line.substring(line.lastIndexOf(' ') + 1) + "&").contains("&" + pair + "&")) {
                return true;
            }
        }
        return false;
    }
}
