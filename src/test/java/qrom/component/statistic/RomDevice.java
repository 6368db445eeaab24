package qrom.component.statistic;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.serialize.StatSerializUtils;

/**
 * Plays the device of the ROM modes: a ROM package holding the ROM service and, for mode 2, the
 * ROM app's provider, which keeps what the app hands over.
 */
final class RomDevice {
    static final String ROM = "com.example.rom";

    private RomDevice() {
    }

    /** Gives a package the ROM service; the app's own package makes it the ROM app (mode 1). */
    static void installRom(String pkg) {
        ShadowPackageManager pm = shadowOf(TestSupport.context().getPackageManager());
        if (!pkg.equals(TestSupport.context().getPackageName())) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            pm.installPackage(info);
        }
        pm.addServiceIfNotPresent(new ComponentName(pkg, BuildConfig.getRomServiceName()));
    }

    /** Mode 2: the ROM app beside this app, with its provider. */
    static RomProvider installRomApp() {
        installRom(ROM);
        return Robolectric.setupContentProvider(RomProvider.class, ROM + ".rom.QStatisticRomProvider");
    }

    /** Starts the SDK and waits until its first init is over and the mode's engine is set up. */
    static void start(Class<?> engine) throws Exception {
        QStatExecutor.init(TestSupport.context());
        TestSupport.waitFor(() -> engine.isInstance(StatisticProviderImpl.getInstance().getEngine())
                && StatisticProviderImpl.getInstance().getEngine().getReporter() != null
                && QStatExecutor.getTmsVersion() != null);
    }

    /** The first column of the first row of a query on the SDK database, null when none. */
    static String first(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                TestSupport.context().getDatabasePath("qstatistic_database.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** The ROM app's provider: keeps what it receives and answers QIMEI and TMS version. */
    public static class RomProvider extends ContentProvider {
        final List<String> statKeys = new CopyOnWriteArrayList<>();
        final List<String> crashes = new CopyOnWriteArrayList<>();
        final List<String> calls = new CopyOnWriteArrayList<>();
        volatile int answer = 1;
        /** Answers for the next translate calls, taken in turn before answer. */
        final Queue<Integer> answers = new ConcurrentLinkedQueue<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            boolean qimei = "getQIMEI".equals(uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(new String[] {qimei ? "QIMEI" : "TMS_VERSION"});
            cursor.addRow(new String[] {qimei ? "ROM_QIMEI" : "9.9.9.9"});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            byte[] bytes = values.getAsByteArray("translateStatDatas");
            calls.add(uri.getLastPathSegment());
            Integer next = answers.poll();
            int answer = next == null ? this.answer : next;
            if (answer <= 0) {
                return answer;
            }
            if ("translateAppStatDatas".equals(uri.getLastPathSegment())) {
                for (QStatisticItemData item : StatSerializUtils.deserializeStatItems(bytes)) {
                    statKeys.add(item.getKey());
                }
            } else {
                for (QCrashItemData item : StatSerializUtils.deserializeCrashItems(bytes)) {
                    crashes.add(item.getAppPkg() + ":" + new String(item.getData()));
                }
            }
            return answer;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            calls.add(uri.getLastPathSegment() + String.join(",", args));
            return 1;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            calls.add(uri.getLastPathSegment());
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
