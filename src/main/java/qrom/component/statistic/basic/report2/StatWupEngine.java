/*
 * Sends statistics upload packets over WUP and forwards the results to a statistics engine. A
 * single static instance is created by getInstance, which also reads the model type. init must
 * then supply the context and engine before ensureStarted or fillRomInfo is called, because both
 * use that context. Success and error callbacks are passed to the engine set by init, and release
 * clears the static state so the next getInstance builds a fresh instance.
 */
package qrom.component.statistic.basic.report2;

import TRom.APPInfo;
import TRom.TRomInfo;

import android.content.Context;

import com.qq.jce.wup.UniPacket;

import qrom.component.statistic.basic.QStatisticBaseEngine;
import qrom.component.statistic.basic.StatisticProviderImpl;
import qrom.component.statistic.basic.build.BuildConfig;
import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.prefs.NetworkUtils;
import qrom.component.statistic.basic.prefs.PhoneUtils;
import qrom.component.wup.QRomComponentWupManager;
import qrom.component.wup.QRomWupReqExtraData;
import qrom.component.wup.QRomWupRspExtraData;

/**
 * 产品统计上报的网络收发器
 */
public final class StatWupEngine extends QRomComponentWupManager {
  private static StatWupEngine instance;
  /**
   * Minus one until getInstance reads the mode from BuildConfig, and again after release; every
   * request sent uses this value.
   */
  private static int modelType = -1;
  // 接收上报结果回调的统计引擎
  private QStatisticBaseEngine baseEngine;

  protected TRomInfo romInfo = new TRomInfo();
  protected APPInfo appInfo = new APPInfo();
  private Context context;

  private StatWupEngine() {
    // do nothing
  }

  /**
   * Guards startup so that repeated ensureStarted calls start the manager only once.
   */
  private boolean started = false;

  public final StatWupEngine ensureStarted() {
    if (!started) {
      startup(this.context);
      started = true;
    }
    return instance;
  }

  public static StatWupEngine getInstance() {
    if (instance == null) {
      instance = new StatWupEngine();
      modelType = BuildConfig.getInitMode();
    }
    return instance;
  }

  public final void init(Context context, QStatisticBaseEngine base) {
    this.context = context;
    this.baseEngine = base;
  }

  /**
   * Fills the same TRomInfo object on each call and returns it; base info fields are set only when
   * getRomBaseInfo returns a value, while package, APN, MAC and IMSI are always overwritten.
   */
  public final TRomInfo fillRomInfo() {
    Context context = getContext();
    romInfo.stRomBaseInfo = getRomBaseInfo();
    if (romInfo.stRomBaseInfo != null) {
      romInfo.stRomBaseInfo.sPackName = context.getPackageName();
      romInfo.stRomBaseInfo.iRomId = getQRomId();
      romInfo.stRomBaseInfo.sIMEI = PhoneUtils.getImei(context);
      romInfo.stRomBaseInfo.sQIMEI = StatisticProviderImpl.getInstance().getQImei();
    }

    romInfo.sPkgName = context.getPackageName();
    romInfo.sAPN = NetworkUtils.getApn(context);
    romInfo.sMac = PhoneUtils.getMac(context);

    romInfo.sIMSI = PhoneUtils.getImsi(context);
    StatLog
        .logDebug("QStatictisWupEngine",
            "stat report data before get guid:" + getGUIDStr()
                + ", tRomInfo.sIMSI:" + romInfo.sIMSI);

    return romInfo;
  }

  private Context getContext() {
    return context;
  }

  public final int sendWupRequest(int operType, UniPacket packet, QRomWupReqExtraData reqExtraData) {
    // Sends once, without retry, under the current static model type.
    return super.requestWupNoRetry(modelType, operType, packet, reqExtraData, -1L);
  }

  @Override
  public final void onReceiveAllData(int modelType, int reqId, int operType,
      QRomWupReqExtraData reqExtraData, QRomWupRspExtraData rspExtraData, String extraMsg,
      byte[] data) {
    // If init was never called, results are only logged and then dropped.
    if (baseEngine != null) {

      baseEngine.onReceiveAllData(modelType, reqId, operType, reqExtraData, rspExtraData,
          extraMsg, data);
    } else {
      StatLog.logWarn("QStatictisWupEngine" , "onReceiveAllData -> baseEngin is null" );
    }
  }

  @Override
  public final void onReceiveError(int modelType, int reqId, int operType,
      QRomWupReqExtraData reqExtraData, QRomWupRspExtraData rspExtraData,
      String extraMsg, int errorType, String errorMsg) {
    if (baseEngine != null) {

      baseEngine.onReceiveError(modelType, reqId, operType, reqExtraData, rspExtraData, extraMsg,
          errorType, errorMsg);
    } else {
      StatLog.logWarn("QStatictisWupEngine" , "onReceiveError -> baseEngin is null" );
    }
  }

  @Override
  public final void onGuidChanged(byte[] bytes) {

  }

  @Override
  public final void release() {
    // Resetting started lets a new startup run; clearing instance and modelType makes getInstance
    // rebuild both.
    super.release();
    instance = null;
    started = false;
    modelType = -1;
  }

}
