/*
 * Top-level statistics request: a byte version at JCE tag 0, an int eSrcDataType at tag 1, a
 * TRomInfo at tag 2, a list of ModuleData at tag 3 and a string sTmsVersion at tag 4. Decoding
 * walks down the tree. readFrom hands a TRomInfo prototype and a one-element ModuleData list to
 * the stream, and each decoded ModuleData in turn decodes its APPInfo and its StatSrcData list.
 * The prototypes are static and built on first use, so every instance shares them. The tags in
 * writeTo and readFrom must stay paired.
 */
package TRom;

import java.util.ArrayList;

public final class TRomStatReq extends com.qq.taf.jce.JceStruct implements Cloneable {
	public final String className() {
		return "TRom.TRomStatReq";
	}

	public final String fullClassName() {
		return "TRom.TRomStatReq";
	}

	public byte cVersion = 0;

	public final byte getCVersion() {
		return this.cVersion;
	}

	public final void setCVersion(byte cVersion) {
		this.cVersion = cVersion;
	}

	public int eSrcDataType = 0;

	public final int getESrcDataType() {
		return this.eSrcDataType;
	}

	public final void setESrcDataType(int eSrcDataType) {
		this.eSrcDataType = eSrcDataType;
	}

	public TRomInfo stTRomInfo = null;

	public final TRomInfo getStTRomInfo() {
		return this.stTRomInfo;
	}

	public final void setStTRomInfo(TRomInfo stTRomInfo) {
		this.stTRomInfo = stTRomInfo;
	}

	/**
	 * Raw list expected to hold ModuleData; readFrom fills it that way, and writeTo passes
	 * whatever it holds straight to the stream.
	 */
	public ArrayList vcModuleData = null;

	public final ArrayList getVcModuleData() {
		return this.vcModuleData;
	}

	public final void setVcModuleData(ArrayList vcModuleData) {
		this.vcModuleData = vcModuleData;
	}

	public String sTmsVersion = "";

	public final String getSTmsVersion() {
		return this.sTmsVersion;
	}

	public final void setSTmsVersion(String sTmsVersion) {
		this.sTmsVersion = sTmsVersion;
	}

	public TRomStatReq() {
	}

	public TRomStatReq(byte cVersion, int eSrcDataType, TRomInfo stTRomInfo, ArrayList vcModuleData,
			String sTmsVersion) {
		this.cVersion = cVersion;
		this.eSrcDataType = eSrcDataType;
		this.stTRomInfo = stTRomInfo;
		this.vcModuleData = vcModuleData;
		this.sTmsVersion = sTmsVersion;
	}

	public final boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		TRomStatReq t = (TRomStatReq) o;
		return (com.qq.taf.jce.JceUtil.equals(this.cVersion, t.cVersion))
				&& (com.qq.taf.jce.JceUtil.equals(this.eSrcDataType, t.eSrcDataType))
				&& (com.qq.taf.jce.JceUtil.equals(this.stTRomInfo, t.stTRomInfo))
				&& (com.qq.taf.jce.JceUtil.equals(this.vcModuleData, t.vcModuleData))
				&& (com.qq.taf.jce.JceUtil.equals(this.sTmsVersion, t.sTmsVersion));
	}

	public final int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	public final Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert (false);
		}
		return o;
	}

	/**
	 * cVersion and eSrcDataType are primitives and are written on every call, even at 0; the three
	 * reference fields are omitted when null.
	 */
	public final void writeTo(com.qq.taf.jce.JceOutputStream _os) {
		_os.write(this.cVersion, 0);
		_os.write(this.eSrcDataType, 1);
		if (this.stTRomInfo != null) {
			_os.write(this.stTRomInfo, 2);
		}
		if (this.vcModuleData != null) {
			_os.write(this.vcModuleData, 3);
		}
		if (this.sTmsVersion != null)
			_os.write(this.sTmsVersion, 4);
	}

	static int cache_eSrcDataType;
	/**
	 * Templates for the tag-2 and tag-3 reads; they describe types and are filled only once.
	 */
	static TRomInfo cache_stTRomInfo;
	static ArrayList cache_vcModuleData;

	public final void readFrom(com.qq.taf.jce.JceInputStream _is) {
		// Each primitive read passes the current value, which stays as the result when its tag is
		// missing, so a fresh object gets 0.
		this.cVersion = _is.read(this.cVersion, 0, false);

		this.eSrcDataType = _is.read(this.eSrcDataType, 1, false);

		if (cache_stTRomInfo == null) {
			cache_stTRomInfo = new TRomInfo();
		}
		this.stTRomInfo = ((TRomInfo) _is.read(cache_stTRomInfo, 2, false));

		// A single ModuleData in the template marks the element type for every entry of the
		// decoded list; ModuleData's own readFrom then decodes each entry.
		if (cache_vcModuleData == null) {
			cache_vcModuleData = new ArrayList();
			ModuleData temp = new ModuleData();
			cache_vcModuleData.add(temp);
		}
		this.vcModuleData = ((ArrayList) _is.read(cache_vcModuleData, 3, false));

		this.sTmsVersion = _is.readString(4, false);
	}

	public final void display(StringBuilder _os, int _level) {
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.display(this.cVersion, "cVersion");
		_ds.display(this.eSrcDataType, "eSrcDataType");
		_ds.display(this.stTRomInfo, "stTRomInfo");
		_ds.display(this.vcModuleData, "vcModuleData");
		_ds.display(this.sTmsVersion, "sTmsVersion");
	}

	/**
	 * Uses the same order as display; every field except the last one, sTmsVersion, is written
	 * with true.
	 */
	public final void displaySimple(StringBuilder _os, int _level) {
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.displaySimple(this.cVersion, true);
		_ds.displaySimple(this.eSrcDataType, true);
		_ds.displaySimple(this.stTRomInfo, true);
		_ds.displaySimple(this.vcModuleData, true);
		_ds.displaySimple(this.sTmsVersion, false);
	}
}
