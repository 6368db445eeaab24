package qrom.component.statistic.app2rom;

import android.content.ContentValues;

import java.util.ArrayList;

import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.database.StatisticDataDbProcesser;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.StatisticSharePreference;
import qrom.component.statistic.basic.report.CrashReportManager;
import qrom.component.statistic.basic.serialize.StatSerializUtils;
import qrom.component.statistic.basic.uri.UriFactory;
import qrom.component.statistic.romSys.RomSysProxy;

public final class App2RomCrashProcesser extends CrashReportManager {

	public App2RomCrashProcesser(StatisticDataDbProcesser cacheDatabase) {
		super(cacheDatabase);
		tag = "QStatApp2RomCrashProcesser";
	}
	
	/**
	 * Sends crash rows in _id order, 200 per call, to the ROM service when it is available,
	 * otherwise through the content provider update. A batch counts as sent when the response is
	 * positive, and only the rows of a sent batch are deleted.
	 */
	public final void syncCrashesToRom() {
		final ArrayList<QCrashItemData> items = cacheDatabase
				.queryCrashItems(null, null, "_id ASC");
		if (null == items || items.isEmpty()) {
			StatLog.logWarn(tag,
					"synCrash2Rom -> crash datas is empty");
		} else {
			// One exception ends the whole loop; batches already acknowledged have already had
			// their selection applied.
			try {
				int start = 0;		// 起始位置
				final int len = 200;// 每次同步200条数据
				final int allSize = items.size(); 
				StatLog.logInfoAlt(tag,
						"synCrash2Rom -> Aidl getDataFromApp data cnt = "+allSize);
				while(start < allSize) {
					int end = start+len; 
					// 判断是否已是最后一批数据
					if (end > allSize) end = allSize; 
					
					final byte[] stream = StatSerializUtils.serializeCrashItems(items.subList(start, end), 5);
					final long firstId = items.get(start).getId();
					start = end;
					
					int resp = 0;
					if (BuildConfig.isRomAvailable(getContext())) {
						resp = RomSysProxy.getInstance().synCrashData(getContext(), stream);
						StatLog.logInfoAlt(tag,
								"synStatisticCrashData2Rom ->framework resp = " + resp);
					} else {
						ContentValues cv = new ContentValues();
						cv.put("translateStatDatas", stream);
						resp = getContext()
								.getContentResolver()
								.update(UriFactory.getTranslateAppCrashDatasUri(getContext()),
										cv, null, null);
						StatLog.logInfoAlt(tag,
								"synStatisticCrashData2Rom ->normal resp = " + resp);
					}
					
					// 成功删除
					if (resp > 0) {
						// Items are sorted by ascending _id, so the batch's first and last ids
						// bound this batch alone; a refused earlier batch stays in the database.
						final QCrashItemData item = items.get(end - 1);
						final long id = item.getId();
						StatLog.logInfo(tag, id + ":crash");
						deleteCrashItems("_id >=? AND _id <=? ",
								new String[] { String.valueOf(firstId), String.valueOf(id) });
						StatisticSharePreference.setApp2romSyncDataSuccTime(
								getContext(), System.currentTimeMillis());
					}
				}
				
				StatLog.logInfoAlt(tag, "synCrash2Rom -> syn end");
			} catch (Exception ex) {
				StatLog.logWarnException(tag, ex);
			}
		}
	}
}
