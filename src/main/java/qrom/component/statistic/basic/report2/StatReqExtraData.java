/*
 * Stores a statistics upload request's Wi-Fi flag, data type and package list as keyed extra data
 * on the request.
 */
package qrom.component.statistic.basic.report2;

import java.util.ArrayList;

import qrom.component.wup.QRomWupReqExtraData;

/**
 * 统计上报请求的扩展数据
 */
public final class StatReqExtraData extends QRomWupReqExtraData {

  public StatReqExtraData(boolean isWifiReport, int reqDataType, ArrayList statPackages) {
    addWupReqExtraData("isWifiReport", isWifiReport);
    addWupReqExtraData("reqDataTye", reqDataType);
    addWupReqExtraData("statPackages", statPackages);
  }

  public final int getReqDataType() {
    // Must use the same key string as the constructor; the stored value is unboxed, so it must be
    // an Integer.
    return (Integer) getWupExtraData("reqDataTye");
  }
}
