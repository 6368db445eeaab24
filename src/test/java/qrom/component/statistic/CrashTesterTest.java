/*
 * Runs the SDK as the ROM app and drives the CrashTester receiver. The receiver's other action
 * should log the QIMEI, and its crash action should throw, with the crash then fed to the default
 * handler twice in a row. The second crash comes within 5 s, so the start counter and stored
 * records count both crashes, while the end callback, the end counter and the flow entry count
 * only one.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.crash.CrashReporter;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.rom.RomEngine;
import qrom.component.statistic.romSys.CrashTester;

/**
 * In the ROM app: the CrashTester receiver's test crash reaches the default handler and is
 * recorded; another action logs the QIMEI. A second crash within 5 s of the last handled one
 * skips onCrashHandleEnd's bookkeeping and callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashTesterTest {
    /**
     * Plain list, because both crashes are handled on the test thread.
     */
    private final List<String> calls = new ArrayList<>();

    private final QStatCrashListener listener = new QStatCrashListener() {
        @Override
        public boolean onCrashSaving(boolean isNativeCrash, String packageName, String packageVersion,
                String packageProsess, int crashType, long crashTime, String stacks, String crashInfo,
                String extraData) {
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

    @Test
    public void testCrashIsRecordedAndOtherActionsLogTheQimei() throws Exception {
        Context ctx = TestSupport.context();
        // This device id is the value the ROM engine reports as QIMEI, and the log line below must
        // end with it.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        RomDevice.installRom(TestSupport.context().getPackageName());
        CrashSupport.init(listener);
        assertTrue(StatisticProviderImpl.getInstance().getEngine() instanceof RomEngine);

        // The explicit component sends the non-crash action straight to CrashTester.
        ctx.sendBroadcast(new Intent("com.test.qrom.Other").setComponent(new ComponentName(ctx, CrashTester.class)));
        // Idling the main looper runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("====CrashTester").stream()
                .anyMatch(log -> log.msg.endsWith("getQIMEI = 861234567890123")));

        crashTester(ctx);
        crashTester(ctx); // within 5 s of the first

        // The second crash gets a start but no end.
        assertEquals(Arrays.asList("start", "end", "start"), calls);
        // The start counter counts both crashes.
        assertEquals(2, StatisticSharePreference.getCrashHandlerStartSdkSelf(ctx));
        // The end counter and the flow string record only the first crash.
        assertEquals(1, StatisticSharePreference.getCrashHandlerEndCrashCount(ctx));
        assertEquals(1, StatisticSharePreference.getSdkRqdDbChangeFlow(ctx).split(";").length);
        // Both crashes are still stored as records.
        assertEquals(2, CrashReporter.countCrashRecords(ctx));
        String records = new String(CrashReporter.getCrashRecords(ctx), StandardCharsets.UTF_8);
        assertTrue(records, records.contains("java.lang.IllegalArgumentException: === test crash ==="));
    }

    /**
     * Sends the crash action. If idling the looper does not rethrow the receiver's exception, the
     * test fails.
     */
    private static void crashTester(Context ctx) {
        ctx.sendBroadcast(new Intent("com.test.qrom.CrashTester"));
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("the test crash was not thrown");
        } catch (IllegalArgumentException e) {
            // as a process's main thread does, hand the crash to the default handler
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
    }
}
