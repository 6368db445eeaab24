/*
 * Holds the four fields of a request (a RomBaseInfo, the client IP, a request-source flag and a
 * network type) and moves them through Jce streams under numeric tags 0 to 3. writeTo and readFrom
 * use the same tag for each field, so an object written by one can be rebuilt by the other; every
 * tag is read as optional.
 */
package TRom;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 
请求参数
 */
public final class UserScaleInfo extends JceStruct implements Cloneable{

	public final String className() {
		return "TRom.UserScaleInfo";
	}

	public final String fullClassName() {
		return "TRom.UserScaleInfo";
	}

	public RomBaseInfo stRomBaseInfo = null;

	public final RomBaseInfo getStRomBaseInfo() {
		return this.stRomBaseInfo;
	}

	public final void setStRomBaseInfo(RomBaseInfo stRomBaseInfo) {
		this.stRomBaseInfo = stRomBaseInfo;
	}

	/**
	 * 客户端ip
	 */
	public String sRemoteIP = "";

	public final String getSRemoteIP() {
		return this.sRemoteIP;
	}

	public final void setSRemoteIP(String sRemoteIP) {
		this.sRemoteIP = sRemoteIP;
	}

	/**
	 * 请求来源标识
	 * -1 默认
	 */
	public int iClientReqFlag = -1;

	public final int getIClientReqFlag() {
		return this.iClientReqFlag;
	}

	public final void setIClientReqFlag(int iClientReqFlag) {
		this.iClientReqFlag = iClientReqFlag;
	}

	/**
	 * 通信类型
	 */
	public int iNetType = 0;

	public final int getINetType() {
		return this.iNetType;
	}

	public final void setINetType(int iNetType) {
		this.iNetType = iNetType;
	}

	public UserScaleInfo() {

	}

	/**
	 * Stores the arguments exactly as given, so null object fields are kept and later skipped by
	 * writeTo.
	 */
	public UserScaleInfo(RomBaseInfo stRomBaseInfo, String sRemoteIP, int iClientReqFlag, int iNetType) {
		this.stRomBaseInfo = stRomBaseInfo;
		this.sRemoteIP = sRemoteIP;
		this.iClientReqFlag = iClientReqFlag;
		this.iNetType = iNetType;
	}

	/**
	 * Compares all four fields through JceUtil, so two objects are equal only when every field
	 * matches.
	 */
	public final boolean equals(Object o) {
		if (o == null)
			return false;
		UserScaleInfo t = (UserScaleInfo) o;
		return (JceUtil.equals(this.stRomBaseInfo, t.stRomBaseInfo))
				&& (JceUtil.equals(this.sRemoteIP, t.sRemoteIP))
				&& (JceUtil.equals(this.iClientReqFlag, t.iClientReqFlag))
				&& (JceUtil.equals(this.iNetType, t.iNetType));
	}

	/**
	 * Prints the stack trace of a locally thrown exception and returns 0 for every instance, which
	 * stays consistent with equals.
	 */
	public final int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Object.clone makes a shallow copy, so the copy shares the same stRomBaseInfo object; the
	 * catch is not reached because the class implements Cloneable.
	 */
	public final Object clone() {
		Object o = null;
		try {
			o = (Object) super.clone();
		} catch (CloneNotSupportedException e) {
			assert (false);
		}
		return o;
	}

	/**
	 * Null object fields are left out, so their tags are absent; the ints are always written, e.g.
	 * a default instance writes only tag 2 with -1 and tag 3 with 0.
	 */
	public final void writeTo(JceOutputStream _os) {
		if (null != this.stRomBaseInfo) {
			_os.write(this.stRomBaseInfo, 0);
		}
		if (null != this.sRemoteIP) {
			_os.write(this.sRemoteIP, 1);
		}
		_os.write(this.iClientReqFlag, 2);
		_os.write(this.iNetType, 3);
	}

	/**
	 * Shared prototype that tells the stream which struct type to decode for tag 0, created once
	 * on the first readFrom.
	 */
	static RomBaseInfo cache_stRomBaseInfo;

	public final void readFrom(JceInputStream _is) {
		if (null == cache_stRomBaseInfo) {
			cache_stRomBaseInfo = new RomBaseInfo();
		}
		this.stRomBaseInfo = (RomBaseInfo) _is.read(cache_stRomBaseInfo, 0, false);
		this.sRemoteIP = _is.readString(1, false);
		// The current value is passed as the default, so on a fresh object a missing tag 2 leaves
		// -1.
		this.iClientReqFlag = _is.read(this.iClientReqFlag, 2, false);
		this.iNetType = _is.read(this.iNetType, 3, false);
	}

	/**
	 * Writes each field with its name at the given indent level, in tag order.
	 */
	public final void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.stRomBaseInfo, "stRomBaseInfo");
		_ds.display(this.sRemoteIP, "sRemoteIP");
		_ds.display(this.iClientReqFlag, "iClientReqFlag");
		_ds.display(this.iNetType, "iNetType");
	}

	public final void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(this.stRomBaseInfo, true);
		_ds.displaySimple(this.sRemoteIP, true);
		_ds.displaySimple(this.iClientReqFlag, true);
		_ds.displaySimple(this.iNetType, false);
	}

}
