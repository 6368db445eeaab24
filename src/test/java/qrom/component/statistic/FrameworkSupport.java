package qrom.component.statistic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.build.BuildInfo;
import qrom.component.statistic.romSys.RomSysStatEngine;

/**
 * Plays the ROM framework (mode 4) and the ROM app's device, and reads the SDK databases.
 */
final class FrameworkSupport {
    static final String DIR = "/data/system/qrom/statData/";
    static final String FRAMEWORK_DB = DIR + "qstatistic_database.db";
    static final String IMEI = "860000000000001";

    private FrameworkSupport() {
    }

    /**
     * A framework build of the configured package (set before BuildConfig is loaded), its binder
     * registered as system service "qrom_framework_stat"; a device id when imei is not null.
     */
    static void startFramework(String imei) throws Exception {
        clean();
        BuildInfo.appPackageName = "qrom.component.statistic";
        Application app = RuntimeEnvironment.getApplication();
        if (imei != null) {
            shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
        }
        ShadowContextImpl shadowContext = Shadow.extract(app.getBaseContext());
        shadowContext.setSystemService("qrom_framework_stat",
                QStatSysFramworkProxyer.getRomStatServiceInFramework(app));
        TestSupport.waitFor(() -> StatisticProviderImpl.getInstance().getEngine() instanceof RomSysStatEngine);
    }

    /** Removes what a framework run keeps under the statistic data folder, so runs repeat. */
    static void clean() {
        File[] files = new File(DIR).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** One column of the rows that match, in id order; empty while the database is missing. */
    static List<String> rows(String db, String table, String column, String where, String... args) {
        List<String> result = new ArrayList<>();
        if (!new File(db).exists()) {
            return result;
        }
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = d.query(table, new String[] {column}, where, args, null, null, "_id")) {
            while (c.moveToNext()) {
                result.add(c.getType(0) == Cursor.FIELD_TYPE_BLOB ? new String(c.getBlob(0)) : c.getString(0));
            }
        } catch (SQLiteException e) {
            // tables not created yet
        } finally {
            d.close();
        }
        return result;
    }

    static QStatisticItemData item(String pkg, String version, String key, String data) {
        QStatisticItemData item = new QStatisticItemData();
        item.setAppPkg(pkg);
        item.setAppVer(version);
        item.setKey(key);
        item.setData(data);
        item.setReportType(2);
        item.setSourceType(1);
        return item;
    }

    static List<QCrashItemData> crash(String pkg, String version, String text) {
        QCrashItemData crash = new QCrashItemData(text.getBytes());
        crash.setAppPkg(pkg);
        crash.setAppVer(version);
        return Arrays.asList(crash);
    }
}
