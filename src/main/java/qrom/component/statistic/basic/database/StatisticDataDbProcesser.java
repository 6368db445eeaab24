/*
 * Stores app statistics, crash records and TMS version rows in a local SQLite database, and turns
 * stored statistics into report batches. Writers such as saveCaches merge cached items into
 * matching rows before they insert or update. queryStatisModules, querySpecialModules and
 * queryCrashModules read rows ordered by package and group them into ModuleData objects, each
 * holding StatSrcData blocks: statistic blocks carry a key=value string and crash blocks carry the
 * stored crash blob. Each of these readers adds every package it returns to an exclusion list for
 * its table, so repeated calls move on to new packages until the matching clear method empties the
 * list. Once close() has set dbHelper to null, every database operation does nothing and returns
 * null, -1 or 0.
 */
package qrom.component.statistic.basic.database;

import TRom.APPInfo;
import TRom.ModuleData;
import TRom.StatSrcData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.prefs.PhoneUtils;
import qrom.component.statistic.basic.cache.AppDataCache;
import qrom.component.statistic.basic.util.TmsRecord;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.report2.StatWupDataFactory;

public final class StatisticDataDbProcesser
{
  /**
   * Used by openWritableDb and openReadableDb for every operation. Once close() sets it to null,
   * both methods catch the resulting exception and return null, so callers simply return early.
   */
  protected StatDbHelper dbHelper;
  /**
   * Packages already returned by queryStatisModules. buildPackageSelection turns this list into a
   * NOT IN filter, so the next call reads packages not seen yet. The list keeps growing until
   * clearCommonPackages empties it.
   */
  private ArrayList commonExcludedPackages;
  /**
   * The same paging list for queryCrashModules on statis_crash_rqd. buildPackageSelection uses it
   * when isCommon is false.
   */
  private ArrayList crashExcludedPackages;
  /**
   * Each count statement returns a single row, and countRows reads its first column.
   */
  private String crashCountSql = "select count(*) from statis_crash_rqd";
  private String commonCountSql = "select count(*) from statis_common";
  private String specialCountSql = "select count(*) from statis_special";
  /**
   * A fresh list is made each time queryStatisModules finds rows, so it holds only the packages of
   * that call. When a call finds no rows, the list from the previous call stays in place.
   */
  private ArrayList queriedCommonPackages;
  /**
   * Packages read by the most recent queryCrashModules call that returned a row. With its LIMIT of
   * 1, this list holds at most one package.
   */
  private ArrayList queriedCrashPackages;
  /**
   * Paging list for querySpecialModules, turned into a NOT IN filter by
   * buildSpecialExclusionSelection and emptied only by clearSpecialPackages.
   */
  private ArrayList specialExcludedPackages;
  private ArrayList queriedSpecialPackages;
  /**
   * Key of the last type-2 pair written by appendStatisPair, used to merge repeated keys with ';'.
   * toVData with isCommon true resets it when a block is finished, so merging never runs across
   * blocks.
   */
  private String lastReportKey = null;

  /**
   * Used for both statis_common and statis_special. The two tables are read with the same column
   * list and mapped by the same code, differing only in the source type set on each item.
   */
  private static final String[] STATIS_COMMON_COLUMNS = {
    "_id", 
    "key", 
    "data", 
    "type", 
    "base_type", 
    "extra_data", 
    "report_type", 
    "update_time", 
    "statis_time", 
    "app_package", 
    "app_version", 
    "report_base_type"
  };
  /**
   * crash_data is read with getBlob, both in queryCrashItems and when building crash report
   * blocks.
   */
  private static final String[] CRASH_COLUMNS = {
    "_id", 
    "app_package", 
    "app_version", 
    "crash_data", 
    "update_time"
  };
  private static final String[] TMS_COLUMNS = {
    "_id", 
    "app_package", 
    "tms_version", 
    "extra_data"
  };

  /**
   * The three exclusion lists are created here because the paging methods add to them and build
   * selections from them without null checks.
   */
  public StatisticDataDbProcesser(Context context, String path) {
    this.dbHelper = new StatDbHelper(context, path);
    this.commonExcludedPackages = new ArrayList();
    this.crashExcludedPackages = new ArrayList();
    this.specialExcludedPackages = new ArrayList();
    initDatabase();
  }

  private void initDatabase()
  {
    // Forces the helper to open the database during construction. A failure is only logged, and
    // every later operation tries again through openWritableDb or openReadableDb.
    try {
      this.dbHelper.getWritableDatabase();
    } catch (Exception e) {
      StatLog.logWarnException("QStatisticDataDBProcesser", e);
    }
  }

  public final void close() {
    if (this.dbHelper != null)
      try {
        // The writable handle is fetched only so it can be closed. If fetching throws, the catch
        // below runs before dbHelper is cleared, so the processor stays usable.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if (db != null) {
          db.close();
        }
        // From here on every database method finds no helper and returns without touching storage.
        this.dbHelper = null;
      } catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      }
  }

  public final void saveCaches(List caches, boolean isCommon)
  {
    if ((caches == null) || (caches.isEmpty())) {
      StatLog.logWarn("QStatisticDataDBProcesser", "stat data in cache is null, no need 2 db");
      return;
    }
    // Only rows of base type 0 or 2 are read for matching, so cache items of base types 1 and 3
    // never find a stored row to merge into.
    String selection = "app_package=? AND app_version=? AND statis_time= ? AND (base_type=0 OR base_type=2)";

    // Updates and inserts are collected across all caches first and then written in one batch
    // each, updates before inserts.
    List itemsForUpdate = new ArrayList();
    List itemsForInsert = new ArrayList();
    for (int i = 0; i < caches.size(); i++) {
      AppDataCache cahce = (AppDataCache)caches.get(i);
      if (cahce == null)
        continue;
      String packageName = cahce.getAppPackage();
      long statisTime = cahce.getStatisTime();
      List listItemInCache = cahce.getItems();
      // A cache with no package name, a statistic time of zero or less, or no items is skipped as
      // a whole, and its items are neither inserted nor merged.
      if ((TextUtils.isEmpty(packageName)) || (statisTime <= 0L) || (listItemInCache == null) || (listItemInCache.isEmpty())) {
        StatLog.logWarn("QStatisticDataDBProcesser", "saveCaches2DB -> cache info or time is err");
        continue;
      }

      // The version of the first cached item stands for the whole cache when looking up stored
      // rows. Items with other versions are still matched only against rows of this version.
      String appVer = ((QStatisticItemData)listItemInCache.get(0)).getAppVer();

      String[] selectionArgs = { packageName, appVer, String.valueOf(statisTime) };
      List listItemInDB = null;
      if (isCommon) {
        // Stored rows for the same package, version and statistic time, read from statis_common
        // when isCommon is true and from statis_special otherwise.
        listItemInDB = queryStatisItems(selection, selectionArgs, null);
      } else {
        listItemInDB = querySpecialItems(selection, selectionArgs, null);
      }
      // When nothing is stored yet, every cache item goes straight to the insert list without
      // per-item checks.
      if ((listItemInDB == null) || (listItemInDB.isEmpty())) {
        itemsForInsert.addAll(listItemInCache);
      }
      else
        for (int iCacheItem = 0; iCacheItem < listItemInCache.size(); iCacheItem++) {
          QStatisticItemData cacheItem = (QStatisticItemData)listItemInCache.get(iCacheItem);
          int baseType = cacheItem.getBaseType();

          // Base types 1 and 3 are always inserted as new rows, even when a stored row has the
          // same key.
          if ((baseType == 1) || (baseType == 3)) {
            itemsForInsert.add(cacheItem);
          } else {
            boolean keyEqual = false;
            for (int iDbItem = 0; iDbItem < listItemInDB.size(); iDbItem++) {
              QStatisticItemData dbItem = (QStatisticItemData)listItemInDB.get(iDbItem);
              // A cache item matches the first stored row with the same key and statistic time.
              // The break below stops the search, so later duplicates in the stored list are never
              // touched.
              if ((!TextUtils.equals(cacheItem.getKey(), dbItem.getKey())) || (cacheItem.getStatisTime() != dbItem.getStatisTime()))
                continue;
              keyEqual = true;

              // On a data type mismatch the conflict is logged and the cache item is dropped.
              // keyEqual is already true, so the item is neither updated nor inserted.
              if (cacheItem.getDataType() != dbItem.getDataType()) {
                StringBuilder builder = new StringBuilder();
                builder.append("!! save db error --> cache Item type Confict with db Item, discrad Item:");
                builder.append(cacheItem.getKey());
                builder.append(",cacheType:");
                builder.append(cacheItem.getDataType());
                builder.append(",dbType:");
                builder.append(dbItem.getDataType());
                builder.append(",pkgName:");
                builder.append(packageName);
                StatLog.logError("QStatisticDataDBProcesser", builder.toString());
              }
              else if (baseType == 0) {
                int num = 0; int cacheNum = 0;
                try {
                  num = Integer.parseInt(dbItem.getData());
                  cacheNum = Integer.parseInt(cacheItem.getData());
                  int finalCount = num + cacheNum;
                  dbItem.setData(String.valueOf(finalCount));
                  itemsForUpdate.add(dbItem);
                } catch (NumberFormatException err) {
                  StatLog.logWarnException("QStatisticDataDBProcesser", err);
                }
              } else {
                // Any other base type replaces the stored row. The cache item takes the stored id,
                // so the update overwrites that row with the cached values.
                cacheItem.setId(dbItem.getId());
                itemsForUpdate.add(cacheItem);
              }
              break;
            }
            // No stored row had the same key and time, so the item becomes a new row.
            if (!keyEqual)
              itemsForInsert.add(cacheItem);
          }
        }
    }
    if (!itemsForUpdate.isEmpty()) {
      if (isCommon) {
        // Runs before the insert below, so merged rows are written first. Neither write is part of
        // a shared transaction.
        updateStatisItems(itemsForUpdate);
      }
      else {
        updateSpecialItems(itemsForUpdate);
      }
    }
    if (!itemsForInsert.isEmpty())
      if (isCommon) {
        insertCommonItems(itemsForInsert);
      } else {
        insertSpecialItems(itemsForInsert);
      }
  }

  private void insertCommonItems(List itemData)
  {
    if ((itemData == null) || (itemData.isEmpty())) {
      return;
    }
    // The whole list is written in one transaction that commits only if no exception reaches the
    // catch below.
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;
    database.beginTransaction();
    try
    {
      // Every row of the batch gets the same update_time.
      long time = System.currentTimeMillis();

      for (Iterator iterator = itemData.iterator(); iterator.hasNext(); ) {
        QStatisticItemData item = (QStatisticItemData)iterator.next();
        ContentValues cv = new ContentValues();
        item.setUpdateTime(time);
        item.onAddToDatabase(cv);
        // executeInsert catches its own errors and returns -1. A failed row therefore does not
        // abort the transaction, and that item's id becomes -1.
        long rowId = executeInsert(database, "statis_common", null, cv);
        item.setId(rowId);
      }
      // Reached only when the loop finishes. Otherwise endTransaction in the finally block rolls
      // the batch back.
      database.setTransactionSuccessful();
    }
    catch (Exception e)
    {
      StatLog.logWarnException("QStatisticDataDBProcesser", e);
    } finally {
      try {
        database.endTransaction();
      } catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      }
    }
  }

  /**
   * A single insert with no transaction of its own. The item's id becomes the new row id, or -1 if
   * the insert failed.
   */
  public final void insertStatisItem(QStatisticItemData itemData)
  {
    if (itemData == null) {
      return;
    }
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;
    long rowId = 0L;

    long time = System.currentTimeMillis();
    itemData.setUpdateTime(time);
    ContentValues cv = new ContentValues();
    itemData.onAddToDatabase(cv);
    rowId = executeInsert(database, "statis_common", null, cv);
    itemData.setId(rowId);
  }

  /**
   * Overwrites the row for each item's id with that item's current values, all inside one
   * transaction.
   */
  private void updateStatisItems(List items)
  {
    if ((items == null) || (items.isEmpty()))
      return;
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;
    // Commits only when the loop finishes; any exception below leaves the transaction unmarked, so
    // endTransaction rolls it back.
    database.beginTransaction();
    try {
      String selection = "_id = ?";
      String[] selectionArgs = new String[1];
      long time = System.currentTimeMillis();

      int len = items.size();
      int i = 0;
      while (i < len) {
        QStatisticItemData item = (QStatisticItemData)items.get(i);
        // A negative id jumps to the catch. The transaction is then never marked successful, so
        // the updates already made in this call are rolled back. An id of 0 passes this check.
        if (item.getId() < 0L)
          throw new Exception();
        item.setUpdateTime(time);
        ContentValues cv = new ContentValues();
        item.onAddToDatabase(cv);

        selectionArgs[0] = String.valueOf(item.getId());
        // num is the number of rows changed: 0 when no row has that id, and -1 when the update
        // threw and executeUpdate logged it.
        int num = executeUpdate(database, "statis_common", cv, selection, selectionArgs);
        StatLog.logInfo("QStatisticDataDBProcesser", "updateStatisItemDatas:" + num);
        i++;
      }
      database.setTransactionSuccessful();
    } catch (Exception e) {
      StatLog.logWarnException("QStatisticDataDBProcesser", e);
    } finally {
      try {
        database.endTransaction();
      } catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      }
    }
  }

  public final void updateStatisItem(QStatisticItemData item)
  {
    // Ids of zero or below are skipped. This is a single update with no transaction of its own.
    if ((item == null) || (item.getId() <= 0L)) {
      return;
    }
    long time = System.currentTimeMillis();
    item.setUpdateTime(time);
    ContentValues cv = new ContentValues();
    item.onAddToDatabase(cv);

    String selection = "_id = ?";
    String[] selectionArgs = { String.valueOf(item.getId()) };
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;

    executeUpdate(database, "statis_common", cv, selection, selectionArgs);
  }

  /**
   * Passes the selection straight to SQLiteDatabase.delete. A null selection removes every row of
   * statis_common.
   */
  public final void deleteStatisItems(String selection, String[] selectionArgs)
  {
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;

    executeDelete(database, "statis_common", selection, selectionArgs);
  }

  /**
   * Deletes all rows of each listed package from the given table. When anonymous is false, the
   * selection becomes "report_type not in (1) AND app_package  =? ", so rows with report_type 1
   * are kept.
   */
  public final void deleteStatisByPackages(String tableName, ArrayList packages, boolean anonymous)
  {
    if ((packages == null) || (packages.size() == 0))
      return;
    StringBuffer selection = new StringBuffer();
    if (!anonymous) {
      selection.append("report_type");
      selection.append(" not in (");
      selection.append(1).append(")");
      selection.append(" AND ");
    }
    selection.append("app_package").append("  =? ");

    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;

    // Runs one delete statement per package, outside any transaction. A failed delete is logged
    // and the loop goes on to the next package.
    Iterator iterator = packages.iterator();
    while (iterator.hasNext()) { String pkg = (String)iterator.next();

      String[] selectionArgs = { pkg };
      executeDelete(database, tableName, selection.toString(), selectionArgs);
    }
  }

  /**
   * Deletes rows whose statis_time is earlier than now minus timeOutSec. Both arguments must use
   * the same unit as statis_time.
   */
  private void deleteStatisBefore(long timeOutSec, long now, String tableName)
  {
    long timeBorderSec = now - timeOutSec;

    String selection = "statis_time < ?";
    String[] selectionArgs = { String.valueOf(timeBorderSec) };
    StatLog.logDebug("QStatisticDataDBProcesser", "time=" + timeBorderSec);
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;

    executeDelete(database, tableName, selection, selectionArgs);
  }

  /**
   * The border is five days (432000 seconds) before the start of today. For a day starting at T,
   * rows with statis_time below T - 432000 are removed from the given table.
   */
  public final void clearExpiredStatis(int policy, String table)
  {
    deleteStatisBefore(432000L, PhoneUtils.getTodayStartSeconds(), table);
  }

  /**
   * Keeps only the given version's rows for the package in statis_common. An empty name or version
   * deletes nothing.
   */
  public final void deleteStatisOfOtherVersions(String pkgName, String pkgVersion) {
    if ((TextUtils.isEmpty(pkgName)) || (TextUtils.isEmpty(pkgVersion)))
      return;
    String selection = "app_package =? AND app_version <>?";
    String[] selectionArgs = { pkgName, pkgVersion };
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;
    executeDelete(database, "statis_common", selection, selectionArgs);
  }

  /**
   * Maps each statis_common row to a QStatisticItemData with source type 1. Returns null, not an
   * empty list, when the database cannot be opened, the query fails or no row matches.
   */
  public final ArrayList queryStatisItems(String selection, String[] selectionArgs, String orderBy) {
    SQLiteDatabase database = openReadableDb();
    if (database == null)
      return null;
    Cursor cursor = executeQuery(database, "statis_common", STATIS_COMMON_COLUMNS, selection, selectionArgs, null, null, orderBy);

    ArrayList itemList = null;
    if (cursor != null)
      try {
        // With zero rows itemList stays null, and that null is what callers such as saveCaches
        // treat as nothing stored.
        if (cursor.getCount() > 0) {
          itemList = new ArrayList();
          while (cursor.moveToNext()) {
            QStatisticItemData item = new QStatisticItemData();
            item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            item.setDataType(cursor.getInt(cursor.getColumnIndex("type")));
            item.setReportType(cursor.getInt(cursor.getColumnIndex("report_type")));
            item.setAppPkg(cursor.getString(cursor.getColumnIndex("app_package")));
            item.setAppVer(cursor.getString(cursor.getColumnIndex("app_version")));
            item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
            item.setStatisTime(cursor.getLong(cursor.getColumnIndex("statis_time")));
            item.setKey(cursor.getString(cursor.getColumnIndex("key")));
            item.setData(cursor.getString(cursor.getColumnIndex("data")));
            item.setExtra(cursor.getString(cursor.getColumnIndex("extra_data")));

            item.setBaseType(cursor.getInt(cursor.getColumnIndex("base_type")));

            item.setSourceType(1);
            int reportBaseType = cursor.getInt(cursor.getColumnIndex("report_base_type"));
            item.setReportBaseType(reportBaseType);
            itemList.add(item);
          }
        }
      } catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    StatLog.logDebug("QStatisticDataDBProcesser", "DB query getStatisItemDatas size = " + (itemList == null ? 0 : itemList.size()));

    return itemList;
  }

  /**
   * Builds one report batch from statis_common. The query reads at most 8 rows, or 4 when
   * networkSelection is given. It is placed into the WHERE clause as raw SQL, so it must be a complete
   * condition. Packages read here go into commonExcludedPackages, so repeated calls page through
   * packages until clearCommonPackages is called.
   */
  public final ArrayList queryStatisModules(String networkSelection)
  {
    ArrayList vcModule = null;
    StatSrcData vModuleData = null;
    ArrayList vcData = null;
    int now_module = -1; long time = -1L;
    StringBuffer vdata = null;

    String lastAppPkg = null;

    // A smaller batch of 4 is read when the caller supplies a network condition.
    int queryCnt = 8;
    if (networkSelection != null) {
      queryCnt = 4;
    }
    // Ordering by package first keeps each package's rows together, which the grouping loop relies
    // on. The next keys keep each type and time run together. The LIMIT is attached to the ORDER
    // BY text.
    String orderBy = "app_package ASC , type ASC , statis_time ASC , base_type ASC , report_base_type ASC, key ASC LIMIT " + queryCnt;
    SQLiteDatabase database = openReadableDb();
    if (database == null)
      return null;
    // Package names are written into the selection text itself, so no selection arguments are
    // passed.
    Cursor cursor = executeQuery(database, "statis_common", STATIS_COMMON_COLUMNS, buildPackageSelection(true, networkSelection), null, null, null, orderBy);
    if (cursor != null)
      try {
        int count = cursor.getCount();
        StatLog.logInfo("QStatisticDataDBProcesser", "stat data count=" + count);
        if (count > 0) {
          vcModule = new ArrayList();
          // Reset only when rows exist, so the getter reports only the packages of this batch.
          this.queriedCommonPackages = new ArrayList();
          while (cursor.moveToNext()) {
            String pkg_name = cursor.getString(cursor.getColumnIndex("app_package"));

            int module = cursor.getInt(cursor.getColumnIndex("type"));
            int baseType = cursor.getInt(cursor.getColumnIndex("base_type"));

            // report_base_type decides how the pair is written; resolveBaseType derives it from
            // base_type when the stored value is 0.
            int reportBaseType = resolveBaseType(cursor.getInt(cursor.getColumnIndex("report_base_type")), baseType);

            String key = cursor.getString(cursor.getColumnIndex("key"));
            String data = cursor.getString(cursor.getColumnIndex("data"));
            long stat_time = cursor.getLong(cursor.getColumnIndex("statis_time"));

            // A new package closes the previous block and starts a new ModuleData whose block list
            // begins with one fresh block.
            if (!pkg_name.equals(lastAppPkg))
            {
              this.commonExcludedPackages.add(pkg_name);
              this.queriedCommonPackages.add(pkg_name);

              // At the first row vdata is still null, so there is no earlier block to close.
              if ((vdata != null) && (vdata.length() != 0))
              {
                // toVData also clears lastReportKey, so type-2 merging restarts in the new block.
                byte[] byVdata = toVData(vdata, true);
                vModuleData.setVData(byVdata);
              }
              vdata = new StringBuffer();
              vModuleData = StatWupDataFactory.buildStatSrcData(module, stat_time, null);

              vcData = new ArrayList();
              vcData.add(vModuleData);

              APPInfo appInfo = StatWupDataFactory.buildAppInfo(cursor.getString(cursor.getColumnIndex("app_version")), pkg_name);

              ModuleData vModule = StatWupDataFactory.buildModuleData(appInfo, vcData);

              vcModule.add(vModule);

              now_module = module;
              time = stat_time;
            } else if ((module != now_module) || (stat_time != time) || (isFlushType(reportBaseType)))
            {
              byte[] byVdata = toVData(vdata, true);
              vModuleData.setVData(byVdata);

              vdata = new StringBuffer();
              vModuleData = StatWupDataFactory.buildStatSrcData(module, stat_time, null);

              vcData.add(vModuleData);

              now_module = module;
              time = stat_time;
            }
            // The pair is appended to whichever block is current after the checks above.
            vdata = appendStatisPair(reportBaseType, key, data, vdata);

            lastAppPkg = pkg_name;
          }

          // The loop leaves the last block open, so its payload is set here.
          byte[] byVdata = toVData(vdata, true);
          vModuleData.setVData(byVdata);
          // Reaching the row limit means the last package may have been cut off. Its last type is
          // therefore rebuilt from a full query. The flag is true only when no networkSelection was
          // given.
          if (count >= queryCnt)
            vcModule = appendStatisSrcData(lastAppPkg, now_module, vcModule, networkSelection == null);
        }
      }
      catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      } finally {
        if (cursor != null)
          cursor.close();
      }
    // null when the database could not be opened, the query failed or no row matched.
    return vcModule;
  }

  /**
   * Completes the last ModuleData of vcModule for lastAppPkg. Blocks whose getEStatFunc equals
   * now_module are removed, and every row of that package with type >= now_module is read again
   * without a limit. When includeWifiOnly is false the Wi-Fi-only rows (report_type 1) are left out,
   * as in the limited query. Returns null if the database cannot be opened.
   */
  private ArrayList appendStatisSrcData(String lastAppPkg, int now_module, ArrayList vcModule, boolean includeWifiOnly) {
    // now_type starts at -1, so the first row always opens a new block.
    StatSrcData vModuleData = null;
    List vcData = null;

    int now_type = -1;
    long time = -1L;
    StringBuffer vdata = null;

    // No LIMIT here, so every remaining row of that package from now_module upward is read.
    String orderBy = "type ASC , statis_time ASC , base_type ASC , report_base_type ASC,key ASC";

    String selection = null;
    String[] selectionArgs = null;
    SQLiteDatabase database = openReadableDb();
    if (database == null)
      return null;
    if (!includeWifiOnly) {
      selection = "report_type <>? AND app_package =? AND type >=? ";
      // Rows with report_type 1 are excluded here, matching what the limited query sees when a
      // network condition was given.
      selectionArgs = new String[] { String.valueOf(1), lastAppPkg, String.valueOf(now_module) };
    } else {
      selection = "app_package =? AND type >=? ";
      selectionArgs = new String[] { lastAppPkg, String.valueOf(now_module) };
    }
    Cursor cursor = executeQuery(database, "statis_common", STATIS_COMMON_COLUMNS, selection, selectionArgs, null, null, orderBy);
    if (cursor != null)
      try {
        // With no rows the last ModuleData is returned unchanged, including any block that was cut
        // short.
        if (cursor.getCount() > 0) {
          ArrayList vRemoveSource = new ArrayList();
          // The last ModuleData belongs to lastAppPkg because packages come in ascending order.
          // Its block list is edited in place, so vcModule needs no rebuilding.
          vcData = ((ModuleData)vcModule.get(vcModule.size() - 1)).vcStatSrcData;
          for (Iterator iterator = vcData.iterator(); iterator.hasNext(); ) {
            StatSrcData statsSource = (StatSrcData)iterator.next();
            // Only blocks of the cut-off type are removed. Lower types came earlier in type order
            // and were read in full.
            if (statsSource.getEStatFunc() == now_module) {
              vRemoveSource.add(statsSource);
            }
          }
          vcData.removeAll(vRemoveSource);

          while (cursor.moveToNext()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));

            int baseType = cursor.getInt(cursor.getColumnIndex("base_type"));

            int reportBaseType = resolveBaseType(cursor.getInt(cursor.getColumnIndex("report_base_type")), baseType);

            String key = cursor.getString(cursor.getColumnIndex("key"));
            String data = cursor.getString(cursor.getColumnIndex("data"));
            long stat_time = cursor.getLong(cursor.getColumnIndex("statis_time"));

            // Uses the same block-splitting rule as the limited query, so the rebuilt blocks match
            // what a query without the limit would produce.
            if ((type != now_type) || (stat_time != time) || (isFlushType(reportBaseType))) {
              if ((vdata != null) && (vdata.length() != 0))
              {
                byte[] byVdata = toVData(vdata, true);
                vModuleData.setVData(byVdata);
              }
              vdata = new StringBuffer();
              vModuleData = StatWupDataFactory.buildStatSrcData(type, stat_time, null);

              vcData.add(vModuleData);

              now_type = type;
              time = stat_time;
            }
            vdata = appendStatisPair(reportBaseType, key, data, vdata);
          }

          // Closes the last rebuilt block and resets lastReportKey.
          byte[] byVdata = toVData(vdata, true);
          vModuleData.setVData(byVdata);
        }
      }
      catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      } finally {
        if (cursor != null)
          cursor.close();
      }
    return vcModule;
  }

  /**
   * Appends one pair to a block payload. Example for type 2: (a,1), (a,2), (b,3) gives
   * "a=1;2&b=3". Type 4 appends only the raw value. Once the buffer is non-empty, types other than
   * 1, 2, 3 and 5 append nothing. While it is empty, any type except 4 writes key=value.
   */
  private StringBuffer appendStatisPair(int reportBaseType, String key, String value, StringBuffer vData) {
    if (reportBaseType == 4)
    {
      vData.append(value);
    } else {
      if (vData.length() == 0) {
        vData.append(key).append("=").append(value);
        // Remembers the first key so that a following type-2 row with the same key is joined with
        // ';'.
        if (reportBaseType == 2)
          this.lastReportKey = key;
      }
      else
      {
        switch (reportBaseType) {
        case 2:
          // A new key starts a new pair with '&'. A repeated key adds only ';' and the value, as
          // in "a=1;2".
          if (!key.equals(this.lastReportKey)) {
            vData.append("&").append(key).append("=");
          }
          else {
            vData.append(";");
          }
          vData.append(value);
          this.lastReportKey = key;
          break;
        case 5:
        case 1:
        case 3:
          vData.append("&").append(key).append("=").append(value);
        }
      }

    }

    return vData;
  }

  /**
   * Like appendStatisPair, except that type 2 is joined with '&' as well, so (a,1), (a,2) gives
   * "a=1&a=2". It never touches lastReportKey.
   */
  private static StringBuffer appendSpecialPair(int reportBaseType, String key, String value, StringBuffer vData)
  {
    if (reportBaseType != 4) {
      if (vData.length() == 0)
        vData.append(key).append("=").append(value);
      else {
        switch (reportBaseType) {
        case 2:
        case 5:
        case 1:
        case 3:
          vData.append("&").append(key).append("=").append(value);
        }
      }

    }
    else
    {
      vData.append(value);
    }
    return vData;
  }

  /**
   * Rows whose resolved type is 4 or 5 always open a new block, even when the type and time have
   * not changed.
   */
  private static boolean isFlushType(int reportBaseType) {
    switch (reportBaseType) {
    case 5:
      return true;
    case 4:
      return true;
    }
    return false;
  }

  /**
   * Returns null for a null or empty buffer; otherwise it returns the string's bytes in the
   * platform default charset. Only the common path resets lastReportKey, because special pairs
   * never set it.
   */
  private byte[] toVData(StringBuffer vData, boolean isCommon) {
    byte[] byVdata = null;
    if ((vData != null) && (vData.length() != 0)) {
      if (isCommon)
        this.lastReportKey = null;
      String sVdata = vData.toString();
      byVdata = sVdata.getBytes();
    }
    return byVdata;
  }

  /**
   * A single insert into statis_crash_rqd. Unlike insertStatisItem, the new row id is not written
   * back to the item.
   */
  public final void insertCrashItem(QCrashItemData itemData)
  {
    if (itemData == null) {
      return;
    }

    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;

    long time = System.currentTimeMillis();
    itemData.setUpdateTime(time);
    ContentValues cv = new ContentValues();
    itemData.onAddToDatabase(cv);

    executeInsert(database, "statis_crash_rqd", null, cv);
  }

  /**
   * Returns 0 when the database cannot be opened or the count cannot be read, so callers cannot
   * tell an empty table from a failure.
   */
  private int countRows(String sql)
  {
    int count = 0;
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return count;
    // rawQuery runs before the try block, so an exception it throws reaches the caller instead of
    // being logged here.
    Cursor cursor = database.rawQuery(sql, null);
    try
    {
      if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {
        count = cursor.getInt(0);
      }

    }
    catch (Exception e)
    {
      StatLog.logWarnException("QStatisticDataDBProcesser", e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return count;
  }

  public final int countCrashRecords()
  {
    return countRows(this.crashCountSql);
  }

  public final int countCommonRecords()
  {
    return countRows(this.commonCountSql);
  }

  public final int countSpecialRecords()
  {
    return countRows(this.specialCountSql);
  }

  public final void deleteCrashItems(String selection, String[] selectionArgs)
  {
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;

    executeDelete(database, "statis_crash_rqd", selection, selectionArgs);
  }

  /**
   * Runs one delete per package through deleteCrashItems, which fetches the writable handle each
   * time, with no transaction.
   */
  public final void deleteCrashByPackages(ArrayList packages) {
    if ((packages == null) || (packages.size() == 0))
      return;
    String selection = "app_package =? ";
    Iterator iterator = packages.iterator();
    while (iterator.hasNext()) { String appPkg = (String)iterator.next();
      String[] selectionArgs = { appPkg };
      deleteCrashItems(selection, selectionArgs);
    }
  }

  /**
   * Compares update_time against now minus recordLifecycle. Both are milliseconds, because
   * insertCrashItem fills update_time from System.currentTimeMillis.
   */
  private void deleteExpiredCrash(long recordLifecycle, long now)
  {
    String selection = "update_time < ?";
    String[] selectionArgs = { String.valueOf(now - recordLifecycle) };
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;
    executeDelete(database, "statis_crash_rqd", selection, selectionArgs);
  }

  /**
   * 432000000 ms is five days before the current time. Crash rows older than that are deleted.
   */
  public final void purgeExpiredCrash(int dateExpired)
  {
    long now = System.currentTimeMillis();
    deleteExpiredCrash(432000000L, now);
  }

  public final void deleteCrashOfOtherVersions(String pkgName, String pkgVersion)
  {
    if ((TextUtils.isEmpty(pkgName)) || (TextUtils.isEmpty(pkgVersion)))
      return;
    String selection = "app_package =? AND app_version <>?";
    String[] selectionArgs = { pkgName, pkgVersion };
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;
    executeDelete(database, "statis_crash_rqd", selection, selectionArgs);
  }

  /**
   * Returns null, not an empty list, when nothing matches or the database cannot be opened.
   */
  public final ArrayList queryCrashItems(String selection, String[] selectionArgs, String orderBy) {
    SQLiteDatabase database = openReadableDb();
    if (database == null)
      return null;
    Cursor cursor = executeQuery(database, "statis_crash_rqd", CRASH_COLUMNS, selection, selectionArgs, null, null, orderBy);

    ArrayList itemList = null;
    if (cursor != null)
      try {
        if (cursor.getCount() > 0) {
          itemList = new ArrayList();
          while (cursor.moveToNext()) {
            QCrashItemData item = new QCrashItemData();
            item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            item.setAppPkg(cursor.getString(cursor.getColumnIndex("app_package")));
            item.setAppVer(cursor.getString(cursor.getColumnIndex("app_version")));
            item.setData(cursor.getBlob(cursor.getColumnIndex("crash_data")));
            item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));

            itemList.add(item);
          }
        }
      } catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    StatLog.logDebug("QStatisticDataDBProcesser", "DB getCrashItemDatas size = " + (itemList == null ? 0 : itemList.size()));

    return itemList;
  }

  public final ArrayList queryCrashModules() {
    ArrayList vcModule = null;
    StatSrcData vModuleData = null;
    ArrayList vcData = null;
    String lastAppPkg = null;

    // LIMIT 1 reads exactly one row. Each call therefore picks a single package, and
    // appendCrashRows adds that package's remaining crashes.
    String orderBy = "app_package ASC , _id ASC LIMIT 1";
    SQLiteDatabase database = openReadableDb();
    if (database == null)
      return null;
    Cursor cursor = executeQuery(database, "statis_crash_rqd", CRASH_COLUMNS, buildPackageSelection(false, null), null, null, null, orderBy);

    if (cursor != null)
      try {
        int count = cursor.getCount();
        StatLog.logDebug("QStatisticDataDBProcesser", "crash count= " + count);

        if (count > 0) {
          vcModule = new ArrayList();
          this.queriedCrashPackages = new ArrayList();
          long lastId = 0L;
          while (cursor.moveToNext()) {
            String pkg_name = cursor.getString(cursor.getColumnIndex("app_package"));

            // With one row per query this branch always runs. The else branch would only handle
            // further rows of the same package.
            if (!pkg_name.equals(lastAppPkg)) {
              this.crashExcludedPackages.add(pkg_name);
              this.queriedCrashPackages.add(pkg_name);

              APPInfo appInfo = StatWupDataFactory.buildAppInfo(cursor.getString(cursor.getColumnIndex("app_version")), pkg_name);
              vcData = new ArrayList();
              // Every crash becomes a block of type 5, stamped with the row's update_time and
              // carrying the stored crash blob as its payload.
              vModuleData = StatWupDataFactory.buildStatSrcData(5, cursor.getLong(cursor.getColumnIndex("update_time")), cursor.getBlob(cursor.getColumnIndex("crash_data")));

              ModuleData vModule = StatWupDataFactory.buildModuleData(appInfo, vcData);
              vcModule.add(vModule);
            } else {
              vModuleData = StatWupDataFactory.buildStatSrcData(5, cursor.getLong(cursor.getColumnIndex("update_time")), cursor.getBlob(cursor.getColumnIndex("crash_data")));
            }
            vcData.add(vModuleData);

            lastAppPkg = pkg_name;
            // The id of the last row read. appendCrashRows continues from rows with a larger id.
            lastId = cursor.getLong(cursor.getColumnIndex("_id"));
          }

          // Always true inside this branch, so the remaining crashes of the chosen package are
          // always fetched.
          if (count > 0)
            vcModule = appendCrashRows(lastAppPkg, lastId, vcModule);
        }
      }
      catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      } finally {
        if (cursor != null)
          cursor.close();
      }
    return vcModule;
  }

  /**
   * Adds every later crash row of lastAppPkg to the block list of the last ModuleData, in place.
   * There is no ORDER BY, so rows come in whatever order SQLite returns.
   */
  private ArrayList appendCrashRows(String lastAppPkg, long lastId, ArrayList vcModule) {
    StatSrcData vModuleData = null;
    List vcData = null;

    String selection = "app_package =? AND _id >?";
    String[] selectionArgs = { lastAppPkg, String.valueOf(lastId) };
    SQLiteDatabase database = openReadableDb();
    if (database == null)
      return null;
    Cursor cursor = executeQuery(database, "statis_crash_rqd", CRASH_COLUMNS, selection, selectionArgs, null, null, null);

    if (cursor != null)
      try {
        if (cursor.getCount() > 0) {
          vcData = ((ModuleData)vcModule.get(vcModule.size() - 1)).vcStatSrcData;

          while (cursor.moveToNext()) {
            vModuleData = StatWupDataFactory.buildStatSrcData(5, cursor.getLong(cursor.getColumnIndex("update_time")), cursor.getBlob(cursor.getColumnIndex("crash_data")));
            vcData.add(vModuleData);
          }
        }
      } catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      } finally {
        if (cursor != null)
          cursor.close();
      }
    return vcModule;
  }

  /**
   * Builds the WHERE clause used for paging. An empty string means no filter. With the list
   * ["a","b"] the result is app_package NOT IN ('a','b'), and a network condition is placed in front
   * of it joined by AND.
   */
  private String buildPackageSelection(boolean isCommon, String networkSelection)
  {
    // The crash table reuses this builder with isCommon false, which also ignores any network
    // condition.
    ArrayList packagesToExclude = isCommon ? this.commonExcludedPackages : this.crashExcludedPackages;

    StringBuffer excludedPkg = new StringBuffer();
    // The network condition is copied in as raw SQL, and AND is added only when package names
    // follow.
    if ((isCommon) && (networkSelection != null)) {
      excludedPkg.append(networkSelection);
      if ((packagesToExclude != null) && (packagesToExclude.size() > 0)) {
        excludedPkg.append(" AND ");
      }
    }
    if ((packagesToExclude != null) && (packagesToExclude.size() > 0)) {
      excludedPkg.append("app_package").append(" NOT IN (");
      Iterator iterator = packagesToExclude.iterator();
      while (iterator.hasNext()) { String exclude = (String)iterator.next();
        // quotes are doubled so a package name cannot break out of the SQL literal
        excludedPkg.append("'").append(exclude.replace("'", "''")).append("'").append(",");
      }

      // Replaces the trailing comma with ')': 'a','b', becomes 'a','b'). The branch runs only when
      // the list has an entry, so a comma is always there to replace.
      excludedPkg.replace(excludedPkg.length() - 1, excludedPkg.length(), ")");
    }
    return excludedPkg.toString();
  }

  private String buildSpecialExclusionSelection() {
    StringBuffer excludedPkg = new StringBuffer();
    if ((this.specialExcludedPackages != null) && (this.specialExcludedPackages.size() > 0)) {
      excludedPkg.append("app_package").append(" NOT IN (");
      Iterator iterator = this.specialExcludedPackages.iterator();
      while (iterator.hasNext()) { String exclude = (String)iterator.next();
        // quotes are doubled so a package name cannot break out of the SQL literal
        excludedPkg.append("'").append(exclude.replace("'", "''")).append("'").append(",");
      }

      excludedPkg.replace(excludedPkg.length() - 1, excludedPkg.length(), ")");
    }
    return excludedPkg.toString();
  }

  /**
   * After this call the next queryStatisModules starts again from the first package in sort order.
   */
  public final void clearCommonPackages() {
    this.commonExcludedPackages.clear();
  }

  public final void clearCrashPackages() {
    this.crashExcludedPackages.clear();
  }

  public final void clearSpecialPackages() {
    this.specialExcludedPackages.clear();
  }

  /**
   * Returns the live list, not a copy. It is null until the first query that finds rows.
   */
  public final ArrayList getQueriedCommonPackages() {
    return this.queriedCommonPackages;
  }

  public final ArrayList getQueriedCrashPackages() {
    return this.queriedCrashPackages;
  }

  public final ArrayList getQueriedSpecialPackages() {
    return this.queriedSpecialPackages;
  }

  /**
   * Inserts into statis_special and writes the new row id, or -1 on failure, back to the item.
   */
  private void insertSpecialItem(QStatisticItemData itemData)
  {
    if (itemData == null)
      return;
    SQLiteDatabase database = openWritableDb();
    if (database == null) {
      return;
    }
    long time = System.currentTimeMillis();
    itemData.setUpdateTime(time);
    ContentValues cv = new ContentValues();
    itemData.onAddToDatabase(cv);
    long rowId = executeInsert(database, "statis_special", null, cv);
    itemData.setId(rowId);
  }

  private void insertSpecialItems(List itemDatas)
  {
    if ((itemDatas == null) || (itemDatas.size() <= 0)) {
      return;
    }
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;
    // Wraps the per-item inserts in one transaction. Each insertSpecialItem call fetches the
    // writable handle from the helper again.
    database.beginTransaction();
    try
    {
      for (Iterator iterator = itemDatas.iterator(); iterator.hasNext(); ) { QStatisticItemData item = (QStatisticItemData)iterator.next();
        insertSpecialItem(item);
      }
      database.setTransactionSuccessful();
    } catch (Exception e) {
      StatLog.logWarnException("QStatisticDataDBProcesser", e);
    } finally {
      StatLog.logDebug("QStatisticDataDBProcesser", "spe db end");
      try {
        database.endTransaction();
      } catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      }
    }
  }

  /**
   * A null selection removes every row of statis_special.
   */
  public final void deleteSpecialItems(String selection, String[] selectionArgs)
  {
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;

    executeDelete(database, "statis_special", selection, selectionArgs);
  }

  public final void deleteSpecialOfOtherVersions(String pkgName, String pkgVersion)
  {
    if ((TextUtils.isEmpty(pkgName)) || (TextUtils.isEmpty(pkgVersion)))
      return;
    String selection = "app_package =? AND app_version <>?";
    String[] selectionArgs = { pkgName, pkgVersion };
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;
    executeDelete(database, "statis_special", selection, selectionArgs);
  }

  /**
   * Overwrites the statis_special row with this item's id; ids of zero or below are skipped.
   */
  private void updateSpecialItem(QStatisticItemData item)
  {
    if ((item == null) || (item.getId() <= 0L)) {
      return;
    }
    long time = System.currentTimeMillis();
    item.setUpdateTime(time);
    ContentValues cv = new ContentValues();
    item.onAddToDatabase(cv);

    String selection = "_id = ?";
    String[] selectionArgs = { String.valueOf(item.getId()) };
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;
    executeUpdate(database, "statis_special", cv, selection, selectionArgs);
  }

  private void updateSpecialItems(List items)
  {
    if ((items == null) || (items.isEmpty()))
      return;
    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;
    // Failures inside updateSpecialItem are logged by executeUpdate and do not throw, so the loop
    // continues and the transaction is still committed.
    database.beginTransaction();
    try
    {
      for (Iterator iterator = items.iterator(); iterator.hasNext(); ) { QStatisticItemData item = (QStatisticItemData)iterator.next();
        updateSpecialItem(item);
      }
      database.setTransactionSuccessful();
    } catch (Exception e) {
      StatLog.logWarnException("QStatisticDataDBProcesser", e);
    } finally {
      try {
        database.endTransaction();
      } catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      }
    }
  }

  /**
   * Same mapping as queryStatisItems over statis_special, but each item is marked with source type
   * 2.
   */
  public final ArrayList querySpecialItems(String selection, String[] selectionArgs, String orderBy) {
    SQLiteDatabase database = openReadableDb();
    if (database == null)
      return null;
    Cursor cursor = executeQuery(database, "statis_special", STATIS_COMMON_COLUMNS, selection, selectionArgs, null, null, orderBy);

    ArrayList itemList = null;
    if (cursor != null)
      try {
        if (cursor.getCount() > 0) {
          itemList = new ArrayList();
          while (cursor.moveToNext()) {
            QStatisticItemData item = new QStatisticItemData();
            item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            item.setDataType(cursor.getInt(cursor.getColumnIndex("type")));
            item.setReportType(cursor.getInt(cursor.getColumnIndex("report_type")));
            item.setAppPkg(cursor.getString(cursor.getColumnIndex("app_package")));
            item.setAppVer(cursor.getString(cursor.getColumnIndex("app_version")));
            item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
            item.setStatisTime(cursor.getLong(cursor.getColumnIndex("statis_time")));
            item.setKey(cursor.getString(cursor.getColumnIndex("key")));
            item.setData(cursor.getString(cursor.getColumnIndex("data")));
            item.setExtra(cursor.getString(cursor.getColumnIndex("extra_data")));

            item.setBaseType(cursor.getInt(cursor.getColumnIndex("base_type")));

            item.setSourceType(2);
            int reportBaseType = cursor.getInt(cursor.getColumnIndex("report_base_type"));
            item.setReportBaseType(reportBaseType);
            itemList.add(item);
          }
        }
      } catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    StatLog.logDebug("QStatisticDataDBProcesser", "DB getSpeStatisItemDatas size = " + (itemList == null ? 0 : itemList.size()));

    return itemList;
  }

  /**
   * Same batching as queryStatisModules over statis_special, always limited to 8 rows and with no
   * network condition. Packages read go into specialExcludedPackages until clearSpecialPackages is
   * called.
   */
  public final ArrayList querySpecialModules() {
    ArrayList vcModule = null;
    StatSrcData vModuleData = null;
    ArrayList vcData = null;
    int now_module = -1; long time = -1L;
    StringBuffer vdata = null;

    String lastAppPkg = null;

    int queryCnt = 8;
    String orderBy = "app_package ASC , type ASC , statis_time ASC , base_type ASC , report_base_type ASC,key ASC LIMIT " + queryCnt;

    SQLiteDatabase database = openReadableDb();
    if (database == null)
      return null;
    // Only package exclusions filter this query; special rows have no network condition.
    Cursor cursor = executeQuery(database, "statis_special", STATIS_COMMON_COLUMNS, buildSpecialExclusionSelection(), null, null, null, orderBy);

    if (cursor != null)
      try {
        int count = cursor.getCount();
        StatLog.logInfo("QStatisticDataDBProcesser", "spe data count=" + count);

        if (count > 0) {
          vcModule = new ArrayList();
          this.queriedSpecialPackages = new ArrayList();
          while (cursor.moveToNext()) {
            String pkg_name = cursor.getString(cursor.getColumnIndex("app_package"));

            int module = cursor.getInt(cursor.getColumnIndex("type"));

            int baseType = cursor.getInt(cursor.getColumnIndex("base_type"));
            int reportBaseType = resolveBaseType(cursor.getInt(cursor.getColumnIndex("report_base_type")), baseType);

            String key = cursor.getString(cursor.getColumnIndex("key"));
            String data = cursor.getString(cursor.getColumnIndex("data"));
            long stat_time = cursor.getLong(cursor.getColumnIndex("statis_time"));

            if (!pkg_name.equals(lastAppPkg))
            {
              this.specialExcludedPackages.add(pkg_name);
              this.queriedSpecialPackages.add(pkg_name);

              if ((vdata != null) && (vdata.length() != 0))
              {
                byte[] byVdata = toVData(vdata, false);
                vModuleData.setVData(byVdata);
              }
              vdata = new StringBuffer();
              vModuleData = StatWupDataFactory.buildStatSrcData(module, stat_time, null);

              vcData = new ArrayList();
              vcData.add(vModuleData);

              APPInfo appInfo = StatWupDataFactory.buildAppInfo(cursor.getString(cursor.getColumnIndex("app_version")), pkg_name);

              ModuleData vModule = StatWupDataFactory.buildModuleData(appInfo, vcData);

              vcModule.add(vModule);

              now_module = module;
              time = stat_time;
            } else if ((module != now_module) || (stat_time != time) || (isFlushType(reportBaseType)))
            {
              byte[] byVdata = toVData(vdata, false);
              vModuleData.setVData(byVdata);

              vdata = new StringBuffer();
              vModuleData = StatWupDataFactory.buildStatSrcData(module, stat_time, null);

              vcData.add(vModuleData);

              now_module = module;
              time = stat_time;
            }

            // Uses appendSpecialPair, so repeated type-2 keys are joined with '&' rather than
            // merged with ';'.
            vdata = appendSpecialPair(reportBaseType, key, data, vdata);

            lastAppPkg = pkg_name;
          }

          byte[] byVdata = toVData(vdata, false);
          vModuleData.setVData(byVdata);
        }
        // Hitting the row limit means the last package may have been cut off, so its last type is
        // rebuilt with a query that has no limit and no report_type filter.
        if (count >= queryCnt)
          vcModule = appendSpecialSrcData(lastAppPkg, now_module, vcModule);
      }
      catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      } finally {
        if (cursor != null)
          cursor.close();
      }
    return vcModule;
  }

  /**
   * Same rebuild as appendStatisSrcData over statis_special. Blocks of now_module in the last
   * ModuleData are replaced, and every row of that type and above is reread without a limit.
   */
  private ArrayList appendSpecialSrcData(String lastAppPkg, int now_module, ArrayList vcModule) {
    StatSrcData vModuleData = null;
    List vcData = null;

    int now_type = -1;
    long time = -1L;
    StringBuffer vdata = null;

    String orderBy = "type ASC , statis_time ASC , base_type ASC , report_base_type ASC, key ASC";
    String selection = "app_package =? AND type >=? ";
    String[] selectionArgs = { lastAppPkg, String.valueOf(now_module) };
    SQLiteDatabase database = openReadableDb();
    if (database == null)
      return null;
    Cursor cursor = executeQuery(database, "statis_special", STATIS_COMMON_COLUMNS, selection, selectionArgs, null, null, orderBy);

    StatLog.logDebug("QStatisticDataDBProcesser", "selection=" + selection + ", selectionArgs=" + selectionArgs + ", type=" + now_module);

    if (cursor != null)
      try {
        if (cursor.getCount() > 0) {
          ArrayList vRemoveSource = new ArrayList();
          vcData = ((ModuleData)vcModule.get(vcModule.size() - 1)).vcStatSrcData;
          for (Iterator iterator = vcData.iterator(); iterator.hasNext(); ) {
            StatSrcData statsSource = (StatSrcData)iterator.next();
            if (statsSource.getEStatFunc() == now_module) {
              vRemoveSource.add(statsSource);
            }
          }
          vcData.removeAll(vRemoveSource);

          while (cursor.moveToNext()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));

            int baseType = cursor.getInt(cursor.getColumnIndex("base_type"));
            int reportBaseType = resolveBaseType(cursor.getInt(cursor.getColumnIndex("report_base_type")), baseType);
            String key = cursor.getString(cursor.getColumnIndex("key"));
            String data = cursor.getString(cursor.getColumnIndex("data"));
            long stat_time = cursor.getLong(cursor.getColumnIndex("statis_time"));

            if ((type != now_type) || (stat_time != time) || (isFlushType(reportBaseType))) {
              if ((vdata != null) && (vdata.length() != 0))
              {
                byte[] byVdata = toVData(vdata, false);
                vModuleData.setVData(byVdata);
              }
              vdata = new StringBuffer();
              vModuleData = StatWupDataFactory.buildStatSrcData(type, stat_time, null);

              vcData.add(vModuleData);

              now_type = type;
              time = stat_time;
            }
            vdata = appendSpecialPair(reportBaseType, key, data, vdata);
          }

          byte[] byVdata = toVData(vdata, false);
          vModuleData.setVData(byVdata);
        }
      }
      catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      } finally {
        if (cursor != null)
          cursor.close();
      }
    return vcModule;
  }

  /**
   * A stored report_base_type of 0 is replaced by base_type + 1: base 0 becomes 1 (written as
   * &key=value), base 1 becomes 2 (merged with ';' on the common path), and base 3 becomes 4 (raw
   * value in its own block). Any other stored value is used as it is.
   */
  private static int resolveBaseType(int reportBaseType, int baseType)
  {
    if (reportBaseType == 0) {
      return baseType + 1;
    }
    return reportBaseType;
  }

  /**
   * Fills the new row from the record. The returned row id is not stored back in the record, so
   * updateTmsVersion needs a record read through queryTmsVersions.
   */
  public final void insertTmsVersion(TmsRecord tmsRecord)
  {
    if (tmsRecord == null) {
      return;
    }

    SQLiteDatabase database = openWritableDb();
    if (database == null)
      return;

    ContentValues cv = new ContentValues();
    tmsRecord.fillContentValues(cv);

    executeInsert(database, "tms_version", null, cv);
  }

  /**
   * The record's id is the row key. The update matches it against _id and is skipped unless it is
   * positive.
   */
  public final void updateTmsVersion(TmsRecord tmsRecord)
  {
    if ((tmsRecord != null) && (tmsRecord.getId() > 0L)) {
      SQLiteDatabase database = openWritableDb();
      if (database == null)
        return;

      ContentValues cv = new ContentValues();
      tmsRecord.fillContentValues(cv);

      String selection = "_id = ? ";
      String[] selectionArgs = { String.valueOf(tmsRecord.getId()) };
      executeUpdate(database, "tms_version", cv, selection, selectionArgs);
    }
  }

  /**
   * Returns null when the database cannot be opened, the query fails or no row matches.
   */
  public final List queryTmsVersions(String selection, String[] selectionArgs)
  {
    Cursor cursor = null;
    List itemList = null;
    SQLiteDatabase database = openReadableDb();
    if (database == null)
      return null;
    cursor = executeQuery(database, "tms_version", TMS_COLUMNS, selection, selectionArgs, null, null, null);

    if (cursor != null)
      try {
        if (cursor.getCount() > 0) {
          itemList = new ArrayList();
          while (cursor.moveToNext()) {
            TmsRecord item = new TmsRecord();
            item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            item.setAppPackage(cursor.getString(cursor.getColumnIndex("app_package")));
            item.setTmsVersion(cursor.getString(cursor.getColumnIndex("tms_version")));
            item.setExtraData(cursor.getString(cursor.getColumnIndex("extra_data")));

            itemList.add(item);
          }
        }
      } catch (Exception e) {
        StatLog.logWarnException("QStatisticDataDBProcesser", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    return itemList;
  }

  /**
   * Returns null on any failure, including after close(). Every caller checks for null and stops.
   */
  private SQLiteDatabase openWritableDb()
  {
    SQLiteDatabase database = null;
    try
    {
      database = this.dbHelper.getWritableDatabase();
    } catch (Exception e) {
      StatLog.logWarnException("QStatisticDataDBProcesser", e);
    }
    return database;
  }

  /**
   * Mirrors openWritableDb but asks the helper for a readable handle.
   */
  private SQLiteDatabase openReadableDb()
  {
    SQLiteDatabase database = null;
    try
    {
      database = this.dbHelper.getReadableDatabase();
    } catch (Exception e) {
      StatLog.logWarnException("QStatisticDataDBProcesser", e);
    }
    return database;
  }

  /**
   * Logs only the exception message and returns -1, so a failed delete looks different from one
   * that matched no rows (0).
   */
  private static int executeDelete(SQLiteDatabase database, String table, String selection, String[] selectionArgs)
  {
    int rc = -1;
    try {
      rc = database.delete(table, selection, selectionArgs);
    } catch (Exception e) {
      StatLog.logWarn("QStatisticDataDBProcesser", e.getMessage());
    }
    return rc;
  }

  /**
   * Returns -1 when the update throws, otherwise the number of rows changed.
   */
  private static int executeUpdate(SQLiteDatabase database, String table, ContentValues values, String whereClause, String[] whereArgs)
  {
    int num = -1;
    try {
      num = database.update(table, values, whereClause, whereArgs);
    } catch (Exception e) {
      StatLog.logWarn("QStatisticDataDBProcesser", e.getMessage());
    }
    return num;
  }

  /**
   * -1 means the insert failed, either because SQLiteDatabase.insert reported it or because an
   * exception was caught here.
   */
  private static long executeInsert(SQLiteDatabase database, String table, String nullColumnHack, ContentValues values)
  {
    long rowId = -1L;
    try {
      rowId = database.insert(table, null, values);
    } catch (Exception e) {
      StatLog.logWarn("QStatisticDataDBProcesser", e.getMessage());
    }
    return rowId;
  }

  /**
   * Returns null when the query throws. Every caller checks for a null cursor before reading.
   */
  private static Cursor executeQuery(SQLiteDatabase database, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
  {
    Cursor cursor = null;
    try {
      cursor = database.query(table, columns, selection, selectionArgs, null, null, orderBy);
    } catch (Exception e) {
      StatLog.logWarn("QStatisticDataDBProcesser", e.getMessage());
    }
    return cursor;
  }
}
