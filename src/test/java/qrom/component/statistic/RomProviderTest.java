/*
 * Installs the ROM service in this app's own package, then starts the ROM engine with a stored
 * last-success time. It reads the reporter's private timer handler to watch one pending message.
 * Next it feeds the provider stat and crash records for another package under two app versions,
 * and sends two invalid-version notices. Each step is followed by polls on the SDK database file,
 * because the provider's work finishes asynchronously. Each clock jump is a fake clock move
 * through ShadowSystemClock.
 */
package qrom.component.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.prefs.PhoneUtils;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.report.TimerManager;
import qrom.component.statistic.basic.serialize.StatSerializUtils;
import qrom.component.statistic.basic.uri.UriFactory;
import qrom.component.statistic.rom.RomEngine;

/** Mode 1: the ROM app's provider takes other apps' records, version-checked. */
@RunWith(RobolectricTestRunner.class)
public class RomProviderTest {
    /**
     * The other app whose records are translated. Its version rows and TMS version are keyed by
     * this package.
     */
    private static final String OTHER = "com.example.other";
    /**
     * Returns the stored TMS version for a package, or null when no row exists.
     */
    private static final String TMS = "select tms_version from tms_version where app_package=?";
    private static final String CRASHES = "select count(*) from statis_crash_rqd where app_package=?";

    @Test
    public void providerKeepsRecordsOfOtherAppsByVersion() throws Exception {
        Context context = TestSupport.context();
        RomDevice.installRom(context.getPackageName());
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("860000000000001");
        // The last report succeeded 20 h ago: the max-period report is due 4 h after start.
        StatisticSharePreference.setLastReportSuccessTime(context, System.currentTimeMillis() - 20 * 3600_000L);
        RomDevice.start(RomEngine.class);
        // Reflection reaches TimerManager's private handler on the engine's reporter. This lets
        // the test see message 3 waiting from start until four fake hours pass.
        Field field = TimerManager.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler timer = (Handler) field.get(StatisticProviderImpl.getInstance().getEngine().getReporter());
        assertTrue(timer.hasMessages(3));

        // Another app's records are kept; those of another version than its stored rows are dropped.
        ContentResolver resolver = context.getContentResolver();
        // The provider's update count: 1 means the record was accepted.
        assertEquals(1, translateStat(resolver, "O_KEEP", "v1"));
        // v2 differs from the v1 record already received, so this record is not kept.
        translateStat(resolver, "O_DROP", "v2");
        assertEquals(1, translateCrash(resolver, "v1"));
        translateCrash(resolver, "v2");
        QStatExecutor.saveStatCacheImmediately();
        Uri deleteInvalid = UriFactory.getDeleteInvalidVerDataUri(context);
        // The arguments are the package, the invalid version and the new TMS version.
        resolver.delete(deleteInvalid, null, new String[] {OTHER, "v2", "2.0.0.0"});
        // The invalid-version notice writes the app's TMS version, and raises it later.
        TestSupport.waitFor(() -> "2.0.0.0".equals(RomDevice.first(TMS, OTHER)));
        assertEquals(Collections.singletonList("1"), TestSupport.data("statis_common", "O_KEEP"));
        // Only the first version's row was written.
        assertTrue(TestSupport.data("statis_common", "O_DROP").isEmpty());
        assertEquals("1", RomDevice.first(CRASHES, OTHER));

        // With the app info (3 s later) the rows of the app's other versions go.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        TestSupport.waitFor(() -> TestSupport.data("statis_common", "O_KEEP").isEmpty()
                && "0".equals(RomDevice.first(CRASHES, OTHER)));

        // A second notice with a higher version replaces the stored 2.0.0.0.
        resolver.delete(deleteInvalid, null, new String[] {OTHER, "v2", "3.0.0.0"});
        TestSupport.waitFor(() -> "3.0.0.0".equals(RomDevice.first(TMS, OTHER)));
        assertEquals("3.0.0.0", QStatExecutor.getTmsVersion());
        // The QIMEI here is the device id set at the start.
        assertEquals("860000000000001", QStatExecutor.getQIMEI());

        // This passes the 4 h left before the max-period report. The poll then sees message 3
        // consumed.
        ShadowSystemClock.advanceBy(Duration.ofHours(4));
        TestSupport.waitFor(() -> !timer.hasMessages(3));
    }

    /**
     * Builds one stat record of OTHER dated at the start of today, serializes it, and sends it to
     * the translate-stat URI.
     */
    private static int translateStat(ContentResolver resolver, String key, String version) {
        QStatisticItemData item = new QStatisticItemData();
        item.setAppPkg(OTHER);
        item.setAppVer(version);
        item.setKey(key);
        item.setData("1");
        item.setSourceType(1);
        item.setReportBaseType(1);
        item.setStatisTime(PhoneUtils.getTodayStartSeconds());
        return translate(resolver, UriFactory.getTranslateAppStatDatasUri(TestSupport.context()),
                StatSerializUtils.serializeStatItems(Collections.singletonList(item), 13));
    }

    /**
     * Sends one crash with the bytes of "crash" for OTHER to the translate-crash URI.
     */
    private static int translateCrash(ContentResolver resolver, String version) {
        QCrashItemData item = new QCrashItemData("crash".getBytes());
        item.setAppPkg(OTHER);
        item.setAppVer(version);
        return translate(resolver, UriFactory.getTranslateAppCrashDatasUri(TestSupport.context()),
                StatSerializUtils.serializeCrashItems(Collections.singletonList(item), 5));
    }

    /**
     * The serialized bytes go under "translateStatDatas". The provider's update result is returned
     * unchanged.
     */
    private static int translate(ContentResolver resolver, Uri uri, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("translateStatDatas", data);
        return resolver.update(uri, values, null, null);
    }
}
