/*
 * Pairs one APPInfo with a list of StatSrcData records and serializes both in JCE tagged form,
 * with APPInfo under tag 0 and the list under tag 1. TRomStatReq carries a list of these under its
 * tag 3, so a request nests down through ModuleData to APPInfo and StatSrcData. readFrom relies on
 * two static prototype objects to tell the stream what type each tag holds. They are built on
 * first use and shared by every instance.
 */
package TRom;

import java.util.ArrayList;

public final class ModuleData extends com.qq.taf.jce.JceStruct implements Cloneable {
	public final String className() {
		return "TRom.ModuleData";
	}

	public final String fullClassName() {
		return "TRom.ModuleData";
	}

	public APPInfo stAPPInfo = null;

	public final APPInfo getStAPPInfo() {
		return this.stAPPInfo;
	}

	public final void setStAPPInfo(APPInfo stAPPInfo) {
		this.stAPPInfo = stAPPInfo;
	}

	/**
	 * Raw ArrayList: readFrom fills it with StatSrcData entries, and writeTo passes whatever it
	 * holds straight to the stream.
	 */
	public ArrayList vcStatSrcData = null;

	public final ArrayList getVcStatSrcData() {
		return this.vcStatSrcData;
	}

	public final void setVcStatSrcData(ArrayList vcStatSrcData) {
		this.vcStatSrcData = vcStatSrcData;
	}

	public ModuleData() {
	}

	public ModuleData(APPInfo stAPPInfo, ArrayList vcStatSrcData) {
		this.stAPPInfo = stAPPInfo;
		this.vcStatSrcData = vcStatSrcData;
	}

	public final boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		ModuleData t = (ModuleData) o;
		return (com.qq.taf.jce.JceUtil.equals(this.stAPPInfo, t.stAPPInfo))
				&& (com.qq.taf.jce.JceUtil.equals(this.vcStatSrcData, t.vcStatSrcData));
	}

	public final int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the same stAPPInfo object and the
	 * same list.
	 */
	public final Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert (false);
		}
		return o;
	}

	public final void writeTo(com.qq.taf.jce.JceOutputStream _os) {
		if (this.stAPPInfo != null) {
			_os.write(this.stAPPInfo, 0);
		}
		if (this.vcStatSrcData != null)
			_os.write(this.vcStatSrcData, 1);
	}

	/**
	 * Templates handed to _is.read to describe the type expected under tags 0 and 1; they are
	 * created lazily in readFrom.
	 */
	static APPInfo cache_stAPPInfo;
	static ArrayList cache_vcStatSrcData;

	public final void readFrom(com.qq.taf.jce.JceInputStream _is) {
		if (cache_stAPPInfo == null) {
			cache_stAPPInfo = new APPInfo();
		}
		this.stAPPInfo = ((APPInfo) _is.read(cache_stAPPInfo, 0, false));

		// The template list gets exactly one StatSrcData so the reader can tell what type each
		// decoded entry should be; an empty list would carry no element type.
		if (cache_vcStatSrcData == null) {
			cache_vcStatSrcData = new ArrayList();
			StatSrcData temp = new StatSrcData();
			cache_vcStatSrcData.add(temp);
		}

		this.vcStatSrcData = ((ArrayList) _is.read(cache_vcStatSrcData, 1, false));
	}

	public final void display(StringBuilder _os, int _level) {
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.display(this.stAPPInfo, "stAPPInfo");
		_ds.display(this.vcStatSrcData, "vcStatSrcData");
	}

	public final void displaySimple(StringBuilder _os, int _level) {
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.displaySimple(this.stAPPInfo, true);
		_ds.displaySimple(this.vcStatSrcData, false);
	}
}
