package qrom.component.statistic.basic.util;

import android.content.ContentValues;

/**
 * 一条 tms 记录，可写入 ContentValues
 */
public final class TmsRecord {

	private long timestamp; // 时间戳
	private String appPackage; // app包名
	private String tmsVersion; // tms版本号
	private String extraData; // 扩展数据

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final String getAppPackage() {
		return appPackage;
	}

	public final void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public final String getTmsVersion() {
		return tmsVersion;
	}

	public final void setTmsVersion(String tmsVersion) {
		this.tmsVersion = tmsVersion;
	}

	public final void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	/**
	 * timestamp is not written. Only these three keys are filled, and a null field is stored as a
	 * null value.
	 */
	public final void fillContentValues(ContentValues values) {
		values.put("app_package", appPackage);
		values.put("tms_version", tmsVersion);
		values.put("extra_data", extraData);
	}

}
