/*
 * Creates and migrates the SQLite schema (version 4) for the statistics tables statis_common,
 * statis_crash_rqd, statis_special and tms_version. onCreate builds all four. onUpgrade runs
 * version steps in order, each deciding from oldVersion whether to act. onDowngrade drops all four
 * tables and recreates them empty. The same column lists are repeated in onCreate, onDowngrade and
 * the upgrade steps, so a schema change has to be made in each place.
 */
package qrom.component.statistic.basic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class StatDbHelper extends SQLiteOpenHelper {

      public StatDbHelper(Context context, String database) {
        // Raising this version needs a matching upgradeToN call in onUpgrade and the same column
        // change in onCreate and onDowngrade.
        super(context, database, null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated run harmless. The declared type LONG contains no type
        // keyword SQLite recognises, so those columns get NUMERIC affinity; _id INTEGER PRIMARY
        // KEY aliases the rowid.
        StringBuffer commonSql = new StringBuffer();
        commonSql.append("CREATE TABLE IF NOT EXISTS ");
        commonSql.append("statis_common");
        commonSql.append(" ");
        commonSql.append("(");
        commonSql.append("_id INTEGER PRIMARY KEY,");
        commonSql.append("key TEXT,");
        commonSql.append("data TEXT,");
        commonSql.append("type INTEGER,");
        commonSql.append("extra_data TEXT,");
        commonSql.append("report_type INTEGER,");
        commonSql.append("update_time LONG DEFAULT -1,");
        commonSql.append("statis_time LONG DEFAULT -1,");
        commonSql.append("app_package TEXT,");
        commonSql.append("app_version  TEXT,");
        commonSql.append("base_type INTEGER, ");
        commonSql.append("report_base_type INTEGER");
        commonSql.append(");");
        db.execSQL(commonSql.toString());

        // Holds raw crash bytes in crash_data, keyed by package and version.
        StringBuffer crashSql = new StringBuffer();
        crashSql.append("CREATE TABLE IF NOT EXISTS ");
        crashSql.append("statis_crash_rqd");
        crashSql.append(" ");
        crashSql.append("(");
        crashSql.append("_id INTEGER PRIMARY KEY,");
        crashSql.append("app_package TEXT,");
        crashSql.append("app_version TEXT,");
        crashSql.append("crash_data BLOB,");
        crashSql.append("update_time LONG DEFAULT -1");
        crashSql.append(");");
        db.execSQL(crashSql.toString());
        StringBuffer specialSql = new StringBuffer();
        specialSql.append("CREATE TABLE IF NOT EXISTS ");
        specialSql.append("statis_special");
        specialSql.append(" ");
        specialSql.append("(");
        specialSql.append("_id INTEGER PRIMARY KEY,");
        specialSql.append("key TEXT,");
        specialSql.append("data TEXT,");
        specialSql.append("type INTEGER,");
        specialSql.append("extra_data TEXT,");
        specialSql.append("report_type INTEGER,");
        specialSql.append("update_time LONG DEFAULT -1,");
        specialSql.append("statis_time LONG DEFAULT -1,");
        specialSql.append("app_package TEXT,");
        specialSql.append("app_version  TEXT,");
        specialSql.append("base_type INTEGER, ");
        specialSql.append("report_base_type INTEGER");
        specialSql.append(");");
        db.execSQL(specialSql.toString());

        StringBuffer tmsSql = new StringBuffer();
        tmsSql.append("CREATE TABLE IF NOT EXISTS ");
        tmsSql.append("tms_version");
        tmsSql.append(" ");
        tmsSql.append("(");
        tmsSql.append("_id INTEGER PRIMARY KEY,");
        tmsSql.append("app_package TEXT,");
        tmsSql.append("tms_version TEXT,");
        tmsSql.append("extra_data TEXT");
        tmsSql.append(");");
        db.execSQL(tmsSql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step checks oldVersion itself, so running all three in order brings any older
        // database to 4. From 1: statis_special is created, and common gains base_type, then
        // tms_version is created, then common gains report_base_type.
        upgradeTo2(db, oldVersion, newVersion);
        upgradeTo3(db, oldVersion, newVersion);
        upgradeTo4(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped, so all stored rows are lost on a downgrade.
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
        // statis_special is created here with the full current column set, including
        // report_base_type.
        if (oldVersion < 2) {
            db.execSQL("CREATE TABLE IF NOT EXISTS statis_special (_id INTEGER PRIMARY KEY,key TEXT,data TEXT,type INTEGER,extra_data TEXT,report_type INTEGER,update_time LONG DEFAULT -1,statis_time LONG DEFAULT -1,app_package TEXT,app_version  TEXT,base_type INTEGER, report_base_type INTEGER);");
            db.execSQL("ALTER TABLE statis_common ADD base_type INTEGER;");
        }
    }

    /**
     * tms_version
     */
    private static void upgradeTo3(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 3) {
            // Created empty; no rows are copied from elsewhere.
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
