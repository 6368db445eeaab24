/*
 * Holds four ROM identity values and converts them to and from the JCE tag stream. writeTo emits
 * tags 0 to 3 in ascending order, and readFrom consumes them in that same order. The display
 * methods walk the fields in that order too. Adding a field means giving it the next tag and
 * updating writeTo, readFrom, equals and both display methods together.
 */
package TRom;

/**
 * Base ROM identity: sPackName at tag 0, iRomId tag 1, sIMEI tag 2 and sQIMEI tag 3.
 */
public final class RomBaseInfo extends com.qq.taf.jce.JceStruct implements Cloneable
{
	public final String className()
	{
		return "TRom.RomBaseInfo";
	}

	public final String fullClassName()
	{
		return "TRom.RomBaseInfo";
	}

	/**
	 * The default is empty, not null, so a new object still writes tag 0. Only a null set through
	 * the setter or the four-argument constructor makes writeTo omit the tag.
	 */
	public String sPackName = "";

	public final String getSPackName()
	{
		return this.sPackName;
	}

	public final void setSPackName(String sPackName)
	{
		this.sPackName = sPackName;
	}

	public int iRomId = 0;

	public final int getIRomId()
	{
		return this.iRomId;
	}

	public final void setIRomId(int iRomId)
	{
		this.iRomId = iRomId;
	}

	public String sIMEI = "";

	public final String getSIMEI()
	{
		return this.sIMEI;
	}

	public final void setSIMEI(String sIMEI)
	{
		this.sIMEI = sIMEI;
	}

	public String sQIMEI = "";

	public final String getSQIMEI()
	{
		return this.sQIMEI;
	}

	public final void setSQIMEI(String sQIMEI)
	{
		this.sQIMEI = sQIMEI;
	}

	public RomBaseInfo()
	{
	}

	/**
	 * Stores the arguments exactly as given. Passing null for any of the three strings makes
	 * writeTo skip that string's tag.
	 */
	public RomBaseInfo(String sPackName, int iRomId, String sIMEI, String sQIMEI)
	{
		this.sPackName = sPackName;
		this.iRomId = iRomId;
		this.sIMEI = sIMEI;
		this.sQIMEI = sQIMEI;
	}

	/**
	 * All four fields must match through JceUtil.equals. A field-by-field copy made by clone
	 * compares equal to its source.
	 */
	public final boolean equals(Object o)
	{
		if (o == null) {
			return false;
		}
		RomBaseInfo t = (RomBaseInfo) o;
		return (com.qq.taf.jce.JceUtil.equals(this.sPackName, t.sPackName))
				&& (com.qq.taf.jce.JceUtil.equals(this.iRomId, t.iRomId))
				&& (com.qq.taf.jce.JceUtil.equals(this.sIMEI, t.sIMEI))
				&& (com.qq.taf.jce.JceUtil.equals(this.sQIMEI, t.sQIMEI));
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

	public final void writeTo(com.qq.taf.jce.JceOutputStream _os)
	{
		// iRomId is always written, even when 0. Each string is left out only when null.
		if (this.sPackName != null) {
			_os.write(this.sPackName, 0);
		}
		_os.write(this.iRomId, 1);
		if (this.sIMEI != null) {
			_os.write(this.sIMEI, 2);
		}
		if (this.sQIMEI != null)
		_os.write(this.sQIMEI, 3);
	}

	public final void readFrom(com.qq.taf.jce.JceInputStream _is)
	{
		// Every tag is read as optional (false), in the same ascending order writeTo uses.
		this.sPackName = _is.readString(0, false);

		this.iRomId = _is.read(this.iRomId, 1, false);

		this.sIMEI = _is.readString(2, false);

		this.sQIMEI = _is.readString(3, false);
	}

	/**
	 * Each value is written with its field name as a label. displaySimple below writes the same
	 * four values in the same order, but without labels.
	 */
	public final void display(StringBuilder _os, int _level)
	{
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.display(this.sPackName, "sPackName");
		_ds.display(this.iRomId, "iRomId");
		_ds.display(this.sIMEI, "sIMEI");
		_ds.display(this.sQIMEI, "sQIMEI");
	}

	public final void displaySimple(StringBuilder _os, int _level)
	{
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.displaySimple(this.sPackName, true);
		_ds.displaySimple(this.iRomId, true);
		_ds.displaySimple(this.sIMEI, true);
		// sQIMEI is the last field and passes false.
		_ds.displaySimple(this.sQIMEI, false);
	}
}
