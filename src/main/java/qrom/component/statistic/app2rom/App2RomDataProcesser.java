/*
 * Moves stored statistic and special rows to the ROM side. Each method reads all rows in ascending
 * _id order and serializes them 2000 at a time. Each batch goes through the ROM framework proxy
 * when the ROM is available, or through a content provider update otherwise. A batch is deleted
 * from the local database only when the response is positive. Both kinds use the same framework
 * call and the same provider URI, and nothing is read when the package name is empty.
 */
package qrom.component.statistic.app2rom;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;

import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.database.StatisticDataDbProcesser;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.report.StatisticDataProcessor;
import qrom.component.statistic.basic.serialize.StatSerializUtils;
import qrom.component.statistic.basic.uri.UriFactory;
import qrom.component.statistic.romSys.RomSysProxy;

public final class App2RomDataProcesser extends StatisticDataProcessor {

	public App2RomDataProcesser(StatisticDataDbProcesser cacheDatabase) {
		super(cacheDatabase);
		tag = "QStatApp2RomDataProcesser";
	}
	
	/**
	 * 将统计数据同步到Rom，成功后删除已同步的数据
	 */
	public final void syncStatisticsToRom() {
		if (TextUtils.isEmpty(BuildConfig.getAppPackageName())) {
			return; // do nothing
		}

		// Ascending order is needed because deletion selects a batch by the id range between its
		// first and last row.
		final ArrayList<QStatisticItemData> staticItems = dataStore
				.queryStatisItems(null, null, "_id ASC");

		if (null == staticItems || staticItems.isEmpty()) {
			StatLog.logWarn(tag, "preSynStatisticDatas -> static data is empty ");
		} else {
			// Any exception, for example from the proxy or the provider, ends the whole loop:
			// batches already deleted stay deleted, and later batches stay stored.
			try {
				int start = 0;		// 起始位置
				final int len = 2000;// 每次同步2000条数据
				final int allSize = staticItems.size(); 
				StatLog.logInfoAlt(tag,
						"Aidl getDataFromApp data cnt = "+allSize);
				while(start < allSize) {
					int end = start+len; 
					// 判断是否已是最后一批数据
					if (end > allSize) end = allSize; 
					
					final byte[] stream = StatSerializUtils.serializeStatItems(
							staticItems.subList(start, end), 13);
					// The first id is read before start moves to end, because after that start
					// points at the next batch.
					final long firstId = staticItems.get(start).getId();
					start = end;
					
					// A response of 0 or less, including 0 from a provider that updated no rows,
					// leaves the batch in the database for a later sync; the loop still goes on
					// with the next batch.
					int resp = 0;
					if (BuildConfig.isRomAvailable(getContext())) {
						resp = RomSysProxy.getInstance().synStatData(getContext(),
								stream);
						StatLog.logInfoAlt(tag,
								"synStatisticData2Rom -> framework resp = " + resp);
					} else {
						ContentValues cv = new ContentValues();
						cv.put("translateStatDatas", stream);
						resp = getContext()
								.getContentResolver()
								.update(UriFactory.getTranslateAppStatDatasUri(getContext()),
										cv, null, null);
						StatLog.logInfoAlt(tag,
								"synStatisticData2Rom ->normal resp = " + resp);
					}
					
					// 成功删除
					if (resp > 0) {
						// With ascending ids, the batch's first and last ids bound this batch alone.
						// For example, 4500 rows give batches 0-1999, 2000-3999 and 4000-4499, and
						// the third success selects the ids of rows 4000 to 4499.
						final QStatisticItemData item = staticItems.get(end - 1);
						final long id = item.getId();
						StatLog.logInfo(tag, "synStatisticData2Rom -> stat id = " + id);
						deleteCommonItems("_id >=? AND _id <=? ",
								new String[] { String.valueOf(firstId), String.valueOf(id) });
						// The success time is stored once for each accepted batch, so it reflects
						// the latest accepted one.
						StatisticSharePreference.setApp2romSyncDataSuccTime(
								getContext(), System.currentTimeMillis());
					}
				}
			} catch (Exception ex) {
				StatLog.logWarnException(tag, ex);
			}
		}
	}
	
	/**
	 * 将特殊统计数据同步到Rom，成功后删除已同步的数据
	 */
	public final void syncSpecialsToRom() {
		if (TextUtils.isEmpty(BuildConfig.getAppPackageName())) {
			return; // do nothing
		}
		// Same steps as the statistic sync, but the source is the special table: deletion goes
		// through deleteSpecialItems, and no sync success time is written.
		final ArrayList<QStatisticItemData> staticItems = dataStore
				.querySpecialItems(null, null, "_id ASC");
		if (null == staticItems || staticItems.isEmpty()) {
			StatLog.logWarn(tag, "synSpeStatData2Rom -> static data is empty ");
		} else {
			try {
				int start = 0;		// 起始位置
				final int len = 2000;// 每次同步2000条数据
				final int allSize = staticItems.size(); 
				StatLog.logInfoAlt(tag,
						"Aidl getDataFromApp data cnt = "+allSize);
				// For example, 2001 rows give a batch of 2000 and then a last batch of 1, whose
				// end is capped at allSize.
				while(start < allSize) {
					int end = start+len; 
					// 判断是否已是最后一批数据
					if (end > allSize) end = allSize; 
					
					final byte[] stream = StatSerializUtils
							.serializeStatItems(staticItems.subList(start, end),
									13);
					final long firstId = staticItems.get(start).getId();
					start = end;
					
					int resp = 0;
					if (BuildConfig.isRomAvailable(getContext())) {
						resp = RomSysProxy.getInstance().synStatData(getContext(),
								stream);
						StatLog.logInfoAlt(tag,
								"synSpeStatData2Rom ->framework resp = " + resp);
					} else {
						ContentValues cv = new ContentValues();
						cv.put("translateStatDatas", stream);
						resp = getContext()
								.getContentResolver()
								.update(UriFactory.getTranslateAppStatDatasUri(getContext()),
										cv, null, null);
						StatLog.logInfoAlt(tag,
								"synSpeStatData2Rom ->normal resp = " + resp);
					}
					
					// 成功删除
					if (resp > 0) {
						final QStatisticItemData item = staticItems.get(end - 1);
						final long id = item.getId();
						StatLog.logInfo(tag, id + ":stat");
						deleteSpecialItems("_id >=? AND _id <=? ",
								new String[] { String.valueOf(firstId), String.valueOf(id) });
					}
				}
			} catch (Exception ex) {
				StatLog.logWarnException(tag, ex);
			}
		}
	}
}
