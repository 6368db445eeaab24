/*
 * Builds the statistics upload packet: helper methods assemble app info, source records and module
 * data, and buildReqPacket JCE-encodes the request, gzips it, DES-encrypts it and wraps it in a
 * UniPacket. The zip flag in the outer struct records whether the payload was compressed.
 */
package qrom.component.statistic.basic.report2;

import TRom.APPInfo;
import TRom.ModuleData;
import TRom.StatSrcData;
import TRom.TRomInfo;
import TRom.TRomStatExReq;
import TRom.TRomStatReq;

import com.qq.jce.wup.UniPacket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import qrom.component.statistic.basic.log.StatLog;
import qrom.component.wup.QRomWupDataBuilder;

/**
 * 打包统计数据的工厂类
 */
public final class StatWupDataFactory {

  // DES 密钥占位值, 需替换为实际密钥
  public static byte[] desKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

  public static ModuleData buildModuleData(APPInfo appInfo, ArrayList<StatSrcData> vecData) {
    ModuleData module = new ModuleData();
    module.setStAPPInfo(appInfo);
    module.setVcStatSrcData(vecData);
    return module;
  }

  public static APPInfo buildAppInfo(String qua, String packageName) {
    APPInfo appInfo = new APPInfo();
    appInfo.setSQUA(qua);
    appInfo.setSPkgName(packageName);
    return appInfo;
  }

  public static StatSrcData buildStatSrcData(int statFunc, long timeStamp, byte[] vData) {
    StatSrcData statSrcData = new StatSrcData();
    statSrcData.setEStatFunc(statFunc);
    statSrcData.setITimeStamp(timeStamp);
    statSrcData.setVData(vData);
    return statSrcData;
  }

  /**
   * Steps run in a fixed order (encode, compress, then encrypt), so the encrypted bytes hold the
   * gzip stream rather than the raw JCE bytes.
   */
  public static UniPacket buildReqPacket(byte cVersion, int srcDataType, TRomInfo romInfo,
      ArrayList<ModuleData> vecData,
      String tmsVersion) {
    TRomStatReq jceStruct = new TRomStatReq();
    jceStruct.setCVersion(cVersion);
    jceStruct.setESrcDataType(srcDataType);
    jceStruct.setStTRomInfo(romInfo);
    jceStruct.setVcModuleData(vecData);
    jceStruct.setSTmsVersion(tmsVersion);

    TRomStatExReq exStruct = new TRomStatExReq();
    byte[] data = null;
    byte[] zipData = null;// 在无法完成gzip压缩时, 传纯的非压缩JCE编码数据
    data = QRomWupDataBuilder.parseJceStructToBytesInUTF_8(jceStruct);
    StatLog.logDebug("QStatisitcWupDataFactory", "before gzip:" + data.length);

    try {
      // 压缩JCE编码后的数据------------
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      GZIPOutputStream gos = new GZIPOutputStream(bos);
      gos.write(data);
      // finish writes the gzip trailer before the buffer is read; without it toByteArray would
      // return an incomplete stream.
      gos.finish();
      zipData = bos.toByteArray();
      bos.close();
      gos.close();
      // Set only after compression has succeeded, so flag 1 always pairs with gzip bytes.
      exStruct.setIZipFlag(1);
    } catch (Exception e) {
      // 无法进行gzip
      exStruct.setIZipFlag(0);
      // On any compression error the request is encoded again and sent uncompressed, with flag 0.
      zipData = QRomWupDataBuilder.parseJceStructToBytesInUTF_8(jceStruct);
      e.printStackTrace();
    }

    StatLog.logDebug("QStatisitcWupDataFactory", "after gzip:" + zipData.length);

    // 对压缩后的数据做DES加密-------------------------------------------------------
    zipData = QRomWupDataBuilder.encodeDesEncrypt(desKey, zipData, 1);
    exStruct.setVData(zipData);

    // 构造统一发送包 --------------------------------------------------------
    return QRomWupDataBuilder.createReqUnipackage("tromstatobj",
        "reportTRomStatEx", "req", exStruct);
  }
}
