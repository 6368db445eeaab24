/*
 * Describes the device side of a stat request: a nested RomBaseInfo plus four strings, sIMSI,
 * sMac, sAPN and sPkgName, carried under JCE tags 0 to 4 in field order. TRomStatReq nests one
 * under its tag 2 and decodes it through a shared TRomInfo prototype. writeTo skips any null field
 * and readFrom treats every tag as optional, so a record with only some fields set round-trips
 * with the rest absent on the wire. The tag numbers in writeTo and readFrom must stay paired when
 * a field is added or moved.
 */
package TRom;

public final class TRomInfo extends com.qq.taf.jce.JceStruct implements Cloneable
{
	public final String className()
	{
		return "TRom.TRomInfo";
	}

	public final String fullClassName()
	{
		return "TRom.TRomInfo";
	}

	/**
	 * Starts null, unlike the strings, which start empty; if left null it is omitted from the
	 * writeTo output.
	 */
	public RomBaseInfo stRomBaseInfo = null;

	public final RomBaseInfo getStRomBaseInfo()
	{
		return this.stRomBaseInfo;
	}

	public final void setStRomBaseInfo(RomBaseInfo stRomBaseInfo)
	{
		this.stRomBaseInfo = stRomBaseInfo;
	}

	public String sIMSI = "";

	public final String getSIMSI()
	{
		return this.sIMSI;
	}

	public final void setSIMSI(String sIMSI)
	{
		this.sIMSI = sIMSI;
	}

	public String sMac = "";

	public final String getSMac()
	{
		return this.sMac;
	}

	public final void setSMac(String sMac)
	{
		this.sMac = sMac;
	}

	public String sAPN = "";

	public final String getSAPN()
	{
		return this.sAPN;
	}

	public final void setSAPN(String sAPN)
	{
		this.sAPN = sAPN;
	}

	public String sPkgName = "";

	public final String getSPkgName()
	{
		return this.sPkgName;
	}

	public final void setSPkgName(String sPkgName)
	{
		this.sPkgName = sPkgName;
	}

	public TRomInfo()
	{
	}

	public TRomInfo(RomBaseInfo stRomBaseInfo, String sIMSI, String sMac, String sAPN, String sPkgName)
	{
		this.stRomBaseInfo = stRomBaseInfo;
		this.sIMSI = sIMSI;
		this.sMac = sMac;
		this.sAPN = sAPN;
		this.sPkgName = sPkgName;
	}

	public final boolean equals(Object o)
	{
		if (o == null) {
			return false;
		}
		TRomInfo t = (TRomInfo) o;
		return (com.qq.taf.jce.JceUtil.equals(this.stRomBaseInfo, t.stRomBaseInfo))
				&& (com.qq.taf.jce.JceUtil.equals(this.sIMSI, t.sIMSI))
				&& (com.qq.taf.jce.JceUtil.equals(this.sMac, t.sMac))
				&& (com.qq.taf.jce.JceUtil.equals(this.sAPN, t.sAPN))
				&& (com.qq.taf.jce.JceUtil.equals(this.sPkgName, t.sPkgName));
	}

	public final int hashCode()
	{
		try
		{
			throw new Exception("Need define key first!");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * The copy made by Object.clone is shallow and shares the same stRomBaseInfo object.
	 */
	public final Object clone()
	{
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert (false);
		}
		return o;
	}

	public final void writeTo(com.qq.taf.jce.JceOutputStream _os)
	{
		if (this.stRomBaseInfo != null) {
			_os.write(this.stRomBaseInfo, 0);
		}
		if (this.sIMSI != null) {
			_os.write(this.sIMSI, 1);
		}
		if (this.sMac != null) {
			_os.write(this.sMac, 2);
		}
		if (this.sAPN != null) {
			_os.write(this.sAPN, 3);
		}
		if (this.sPkgName != null)
		_os.write(this.sPkgName, 4);
	}

	/**
	 * Created once on the first readFrom and shared by all instances; it only tells _is.read which
	 * struct type lives at tag 0.
	 */
	static RomBaseInfo cache_stRomBaseInfo;

	public final void readFrom(com.qq.taf.jce.JceInputStream _is)
	{
		if (cache_stRomBaseInfo == null) {
			cache_stRomBaseInfo = new RomBaseInfo();
		}
		// The cast narrows the reader's result back to RomBaseInfo; a missing tag 0 is allowed
		// because the read is not required.
		this.stRomBaseInfo = ((RomBaseInfo) _is.read(cache_stRomBaseInfo, 0, false));

		this.sIMSI = _is.readString(1, false);

		this.sMac = _is.readString(2, false);

		this.sAPN = _is.readString(3, false);

		this.sPkgName = _is.readString(4, false);
	}

	public final void display(StringBuilder _os, int _level)
	{
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.display(this.stRomBaseInfo, "stRomBaseInfo");
		_ds.display(this.sIMSI, "sIMSI");
		_ds.display(this.sMac, "sMac");
		_ds.display(this.sAPN, "sAPN");
		_ds.display(this.sPkgName, "sPkgName");
	}

	/**
	 * Uses the same field order as display but writes no names; true follows every field except
	 * the last one, sPkgName.
	 */
	public final void displaySimple(StringBuilder _os, int _level)
	{
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.displaySimple(this.stRomBaseInfo, true);
		_ds.displaySimple(this.sIMSI, true);
		_ds.displaySimple(this.sMac, true);
		_ds.displaySimple(this.sAPN, true);
		_ds.displaySimple(this.sPkgName, false);
	}
}
