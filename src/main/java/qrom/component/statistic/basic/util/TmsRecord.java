package qrom.component.statistic.basic.util;

import android.content.ContentValues;

/**
 * 一条 tms 记录，可写入 ContentValues
 */
public final class TmsRecord {

	private long id; // 数据库中的_id
	private String appPackage; // app包名
	private String tmsVersion; // tms版本号
	private String extraData; // 扩展数据

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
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
	 * id is not written. Only these three keys are filled, and a null field is stored as a
	 * null value.
	 */
	public final void fillContentValues(ContentValues values) {
		values.put("app_package", appPackage);
		values.put("tms_version", tmsVersion);
		values.put("extra_data", extraData);
	}

}
