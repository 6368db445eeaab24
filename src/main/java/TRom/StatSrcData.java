/*
 * Holds one statistics record: an MD5 string, an int eStatFunc, a long timestamp and a byte
 * payload, serialized under JCE tags 0 to 3 in that order. ModuleData holds a list of these and
 * decodes each one through a StatSrcData prototype. writeTo and readFrom must keep the same tag
 * for each field. If one changes without the other, a record decodes with fields in the wrong
 * slots or left at their defaults.
 */
package TRom;

public final class StatSrcData extends com.qq.taf.jce.JceStruct implements Cloneable
{
	public final String className()
	{
		return "TRom.StatSrcData";
	}

	public final String fullClassName()
	{
		return "TRom.StatSrcData";
	}

	public String sMd5 = "";

	public final String getSMd5()
	{
		return this.sMd5;
	}

	public final void setSMd5(String sMd5)
	{
		this.sMd5 = sMd5;
	}

	public int eStatFunc = 0;

	public final int getEStatFunc()
	{
		return this.eStatFunc;
	}

	public final void setEStatFunc(int eStatFunc)
	{
		this.eStatFunc = eStatFunc;
	}

	public long iTimeStamp = 0L;

	public final long getITimeStamp()
	{
		return this.iTimeStamp;
	}

	public final void setITimeStamp(long iTimeStamp)
	{
		this.iTimeStamp = iTimeStamp;
	}

	public byte[] vData = null;

	public final byte[] getVData()
	{
		return this.vData;
	}

	public final void setVData(byte[] vData)
	{
		this.vData = vData;
	}

	public StatSrcData()
	{
	}

	public StatSrcData(String sMd5, int eStatFunc, long iTimeStamp, byte[] vData)
	{
		this.sMd5 = sMd5;
		this.eStatFunc = eStatFunc;
		this.iTimeStamp = iTimeStamp;
		this.vData = vData;
	}

	public final boolean equals(Object o)
	{
		if (o == null) {
			return false;
		}
		StatSrcData t = (StatSrcData) o;
		return (com.qq.taf.jce.JceUtil.equals(this.sMd5, t.sMd5))
				&& (com.qq.taf.jce.JceUtil.equals(this.eStatFunc, t.eStatFunc))
				&& (com.qq.taf.jce.JceUtil.equals(this.iTimeStamp, t.iTimeStamp))
				&& (com.qq.taf.jce.JceUtil.equals(this.vData, t.vData));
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
	 * The shallow copy from Object.clone shares the same vData array, so changing its bytes shows
	 * in both objects.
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

	/**
	 * The int and the long are primitives and are written every time; only the String and the byte
	 * array are left out when null.
	 */
	public final void writeTo(com.qq.taf.jce.JceOutputStream _os)
	{
		if (this.sMd5 != null) {
			_os.write(this.sMd5, 0);
		}
		_os.write(this.eStatFunc, 1);
		_os.write(this.iTimeStamp, 2);
		if (this.vData != null)
		_os.write(this.vData, 3);
	}

	static int cache_eStatFunc;
	/**
	 * Lazily built one-byte template passed to the reader at tag 3 so that it decodes a byte
	 * array; it is shared across instances.
	 */
	static byte[] cache_vData;

	public final void readFrom(com.qq.taf.jce.JceInputStream _is)
	{
		this.sMd5 = _is.readString(0, false);

		// The current value is passed so the reader knows the primitive type; because the tag is
		// optional, a missing tag 1 leaves the field at what the instance already held.
		this.eStatFunc = _is.read(this.eStatFunc, 1, false);

		this.iTimeStamp = _is.read(this.iTimeStamp, 2, false);

		if (cache_vData == null) {
			cache_vData = new byte[1];
			cache_vData[0] = 0;
		}
		this.vData = ((byte[]) _is.read(cache_vData, 3, false));
	}

	public final void display(StringBuilder _os, int _level)
	{
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.display(this.sMd5, "sMd5");
		_ds.display(this.eStatFunc, "eStatFunc");
		_ds.display(this.iTimeStamp, "iTimeStamp");
		_ds.display(this.vData, "vData");
	}

	public final void displaySimple(StringBuilder _os, int _level)
	{
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.displaySimple(this.sMd5, true);
		_ds.displaySimple(this.eStatFunc, true);
		_ds.displaySimple(this.iTimeStamp, true);
		_ds.displaySimple(this.vData, false);
	}
}
