/*
 * Engine for the ROM-sync mode. createDataManager builds the ROM data manager and then the
 * 30-minute sync timer, and the only registered broadcast is the pull-data action. Both that
 * broadcast and the timer reach syncToRom on the data manager.
 */
package qrom.component.statistic.app2rom;

import android.content.Context;
import android.content.IntentFilter;

import qrom.component.statistic.basic.QStatisticBaseEngine;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.report.BaseDataManager;

/**
 * 将统计数据同步到Rom的统计引擎
 */
public final class App2RomEngine extends QStatisticBaseEngine {
	
	public App2RomEngine(){
		logTag = "QStatApp2RomEngine";
	}
	
	/**
	 * 类初始化
	 */
	@Override
	protected final void createDataManager(Context context) {
		StatLog.logDebug(logTag, "app2rom initByMainDataProcess threadid = "+Thread.currentThread().getId());
		dataManager = new App2RomDataManager(this);
		dataManager.startUp(context);
		reporter = new App2RomSyncHandler(this);
		reporter.start(context);
	}
	
	/**
	 * 注册拉取数据到Rom的广播
	 */
	@Override
	protected final void registerActions(IntentFilter filter) {
		filter.addAction("qrom.component.statistic.action.PULL_DATA_TO_ROM");
	}
	
	/**
	 * 服务结束
	 */
	@Override
	public final void destroy() {
		super.destroy();
	}
	
	/**
	 * 收到拉取数据的广播时同步数据到Rom
	 */
	@Override
	protected final void onPullData() {
		StatLog.logDebug(logTag, "onPullData2Rom -> receive intent : prepare statistic data, and pull the data to rom service");
		// Pull requests and the periodic timer both end in syncToRom, which drops a request
		// while another sync is pending.
		getApp2RomDataManager().syncToRom();
	}
	
	/**
	 * 请求同步数据到Rom
	 */
	public final void syncToRom() {
		// Called by the sync timer each time its message fires.
		getApp2RomDataManager().syncToRom();
	}
	
	/**
	 * 返回具体的数据管理类
	 */
	private App2RomDataManager getApp2RomDataManager() {
		// The cast relies on createDataManager storing an App2RomDataManager; getDataManager
		// returns the same object, so callers typed to the base class get it too.
		return (App2RomDataManager) super.getDataManager();
	}
	
	@Override
	public final BaseDataManager getDataManager() {
		return getApp2RomDataManager();
	}

}
