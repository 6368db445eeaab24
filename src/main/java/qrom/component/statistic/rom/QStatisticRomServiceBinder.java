/*
 * Receives statistic and crash item lists over the IQStatisticRomService interface and queues them
 * on the running engine's data manager. Each method returns 1 when something was queued and 0 when
 * the list was null or empty.
 */
package qrom.component.statistic.rom;

import java.util.List;

import qrom.component.log.QRomLog;
import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.aidl.IQStatisticRomService;

public class QStatisticRomServiceBinder extends IQStatisticRomService.Stub {

	public static final String		TAG = "QStatisticRomServiceBinder";
	
	@Override
	public int triggerStatisticData(final List list) {
		if(list != null && list.size() > 0){
			// Statistic items go to the ordinary item queue, while crash items below go to the
			// special queue.
			StatisticProviderImpl.getInstance().getEngine().getDataManager().queueItemList(list);
			QRomLog.i(TAG, "triggerStatisticData:"+list.size());
			return 1;
		}
		return 0;
	}

	@Override
	public int triggerCrashData(final List list) {
		if(list != null && list.size() > 0){
			StatisticProviderImpl.getInstance().getEngine().getDataManager().queueSpecialList(list);
			QRomLog.i(TAG, "triggerCrashData:"+list.size());
			return 1;
		}
		return 0;
	}

}
