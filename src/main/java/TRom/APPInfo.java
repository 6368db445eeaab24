/*
 * Holds two optional strings, sQUA and sPkgName, and converts them to and from the JCE tagged
 * binary format. writeTo emits them under tags 0 and 1, and readFrom reads the same tags back, so
 * the two methods must change together. ModuleData nests one of these under its own tag 0.
 */
package TRom;

public final class APPInfo extends com.qq.taf.jce.JceStruct implements Cloneable
{
	public final String className()
	{
		return "TRom.APPInfo";
	}

	public final String fullClassName()
	{
		return "TRom.APPInfo";
	}

	public String sQUA = "";

	public final String getSQUA()
	{
		return this.sQUA;
	}

	public final void setSQUA(String sQUA)
	{
		this.sQUA = sQUA;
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

	public APPInfo()
	{
	}

	public APPInfo(String sQUA, String sPkgName)
	{
		this.sQUA = sQUA;
		this.sPkgName = sPkgName;
	}

	public final boolean equals(Object o)
	{
		if (o == null) {
			return false;
		}
		APPInfo t = (APPInfo) o;
		return (com.qq.taf.jce.JceUtil.equals(this.sQUA, t.sQUA))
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

	/**
	 * A null field is skipped rather than written, so a reader sees that tag as absent.
	 */
	public final void writeTo(com.qq.taf.jce.JceOutputStream _os)
	{
		if (this.sQUA != null) {
			_os.write(this.sQUA, 0);
		}
		if (this.sPkgName != null)
		_os.write(this.sPkgName, 1);
	}

	/**
	 * Both tags are read as not required, so data lacking either one still decodes.
	 */
	public final void readFrom(com.qq.taf.jce.JceInputStream _is)
	{
		this.sQUA = _is.readString(0, false);

		this.sPkgName = _is.readString(1, false);
	}

	public final void display(StringBuilder _os, int _level)
	{
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.display(this.sQUA, "sQUA");
		_ds.display(this.sPkgName, "sPkgName");
	}

	/**
	 * Unlike display, no field names are written; the boolean is true for the first field and
	 * false for the last one.
	 */
	public final void displaySimple(StringBuilder _os, int _level)
	{
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.displaySimple(this.sQUA, true);
		_ds.displaySimple(this.sPkgName, false);
	}
}
