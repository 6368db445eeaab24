package qrom.component.statistic.basic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the statistics database at schema version 4. It holds four tables: statis_common,
 * statis_crash_rqd, statis_special and tms_version.
 */
public final class StatDbHelper extends SQLiteOpenHelper {

      public StatDbHelper(Context context, String database) {
        // The version number here must equal the last upgradeToN step. Raising it needs a new step
        // in onUpgrade and matching table text in onCreate and onDowngrade.
        super(context, database, null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer buffer = new StringBuffer();
        // statis_common and statis_special have the same column set. The same CREATE text is
        // repeated in onDowngrade and the upgrade steps, so change all copies together.
        buffer.append("CREATE TABLE IF NOT EXISTS ");
        buffer.append("statis_common");
        buffer.append(" ");
        buffer.append("(");
        buffer.append("_id INTEGER PRIMARY KEY,");
        buffer.append("key TEXT,");
        buffer.append("data TEXT,");
        buffer.append("type INTEGER,");
        buffer.append("extra_data TEXT,");
        buffer.append("report_type INTEGER,");
        buffer.append("update_time LONG DEFAULT -1,");
        buffer.append("statis_time LONG DEFAULT -1,");
        buffer.append("app_package TEXT,");
        buffer.append("app_version  TEXT,");
        buffer.append("base_type INTEGER, ");
        buffer.append("report_base_type INTEGER");
        buffer.append(");");
        db.execSQL(buffer.toString());

        StringBuffer buffer2 = new StringBuffer();
        buffer2.append("CREATE TABLE IF NOT EXISTS ");
        buffer2.append("statis_crash_rqd");
        buffer2.append(" ");
        buffer2.append("(");
        buffer2.append("_id INTEGER PRIMARY KEY,");
        buffer2.append("app_package TEXT,");
        buffer2.append("app_version TEXT,");
        buffer2.append("crash_data BLOB,");
        buffer2.append("update_time LONG DEFAULT -1");
        buffer2.append(");");
        db.execSQL(buffer2.toString());
        StringBuffer buffer3 = new StringBuffer();
        buffer3.append("CREATE TABLE IF NOT EXISTS ");
        buffer3.append("statis_special");
        buffer3.append(" ");
        buffer3.append("(");
        buffer3.append("_id INTEGER PRIMARY KEY,");
        buffer3.append("key TEXT,");
        buffer3.append("data TEXT,");
        buffer3.append("type INTEGER,");
        buffer3.append("extra_data TEXT,");
        buffer3.append("report_type INTEGER,");
        buffer3.append("update_time LONG DEFAULT -1,");
        buffer3.append("statis_time LONG DEFAULT -1,");
        buffer3.append("app_package TEXT,");
        buffer3.append("app_version  TEXT,");
        buffer3.append("base_type INTEGER, ");
        buffer3.append("report_base_type INTEGER");
        buffer3.append(");");
        db.execSQL(buffer3.toString());

        StringBuffer buffer4 = new StringBuffer();
        buffer4.append("CREATE TABLE IF NOT EXISTS ");
        buffer4.append("tms_version");
        buffer4.append(" ");
        buffer4.append("(");
        buffer4.append("_id INTEGER PRIMARY KEY,");
        buffer4.append("app_package TEXT,");
        buffer4.append("tms_version TEXT,");
        buffer4.append("extra_data TEXT");
        buffer4.append(");");
        db.execSQL(buffer4.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step checks oldVersion itself, so the calls must stay in ascending order. A version
        // 1 database runs all three steps; a version 3 database runs only upgradeTo4.
        upgradeTo2(db, oldVersion, newVersion);
        upgradeTo3(db, oldVersion, newVersion);
        upgradeTo4(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade discards every stored row and rebuilds all four tables at the current
        // layout. Nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS statis_special");
        db.execSQL("DROP TABLE IF EXISTS statis_common");
        db.execSQL("DROP TABLE IF EXISTS statis_crash_rqd");
        db.execSQL("DROP TABLE IF EXISTS tms_version");
        db.execSQL("CREATE TABLE IF NOT EXISTS statis_common (_id INTEGER PRIMARY KEY,key TEXT,data TEXT,type INTEGER,extra_data TEXT,report_type INTEGER,update_time LONG DEFAULT -1,statis_time LONG DEFAULT -1,app_package TEXT,app_version  TEXT,base_type INTEGER, report_base_type INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS statis_crash_rqd (_id INTEGER PRIMARY KEY,app_package TEXT,app_version TEXT,crash_data BLOB,update_time LONG DEFAULT -1);");
        db.execSQL("CREATE TABLE IF NOT EXISTS statis_special (_id INTEGER PRIMARY KEY,key TEXT,data TEXT,type INTEGER,extra_data TEXT,report_type INTEGER,update_time LONG DEFAULT -1,statis_time LONG DEFAULT -1,app_package TEXT,app_version  TEXT,base_type INTEGER, report_base_type INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS tms_version (_id INTEGER PRIMARY KEY,app_package TEXT,tms_version TEXT,extra_data TEXT);");
    }

    /**
     * statis_special升级表格更新
     */
    private static void upgradeTo2(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only for databases created before version 2.
        if (oldVersion < 2) {
            db.execSQL("CREATE TABLE IF NOT EXISTS statis_special (_id INTEGER PRIMARY KEY,key TEXT,data TEXT,type INTEGER,extra_data TEXT,report_type INTEGER,update_time LONG DEFAULT -1,statis_time LONG DEFAULT -1,app_package TEXT,app_version  TEXT,base_type INTEGER, report_base_type INTEGER);");
            db.execSQL("ALTER TABLE statis_common ADD base_type INTEGER;");
        }
    }

    /**
     * tms_version
     */
    private static void upgradeTo3(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only for databases created before version 3. IF NOT EXISTS makes it a no-op when
        // the table is already there.
        if (oldVersion < 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS tms_version (_id INTEGER PRIMARY KEY,app_package TEXT,tms_version TEXT,extra_data TEXT);");
        }
    }

    private static void upgradeTo4(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only for databases created before version 4. A version 1 database got
        // statis_special from upgradeTo2, already with report_base_type.
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE statis_common ADD report_base_type INTEGER;");
            if (oldVersion >= 2) {
                db.execSQL("ALTER TABLE statis_special ADD report_base_type INTEGER;");
            }
        }
    }

}
