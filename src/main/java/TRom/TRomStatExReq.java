/*
 * Wraps a payload as an int flag, iZipFlag, at JCE tag 0 and a byte array, vData, at tag 1, with
 * no structure imposed on the bytes here. writeTo writes the flag on every call but writes vData
 * only when it is non-null. readFrom reads both tags as optional.
 */
package TRom;

public final class TRomStatExReq extends com.qq.taf.jce.JceStruct implements Cloneable
{
	public final String className()
	{
		return "TRom.TRomStatExReq";
	}

	public final String fullClassName()
	{
		return "TRom.TRomStatExReq";
	}

	public int iZipFlag = 0;

	public final int getIZipFlag()
	{
		return this.iZipFlag;
	}

	public final void setIZipFlag(int iZipFlag)
	{
		this.iZipFlag = iZipFlag;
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

	public TRomStatExReq()
	{
	}

	public TRomStatExReq(int iZipFlag, byte[] vData)
	{
		this.iZipFlag = iZipFlag;
		this.vData = vData;
	}

	public final boolean equals(Object o)
	{
		if (o == null) {
			return false;
		}
		TRomStatExReq t = (TRomStatExReq) o;
		return (com.qq.taf.jce.JceUtil.equals(this.iZipFlag, t.iZipFlag))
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
	 * The copy made by Object.clone shares the same vData array, so changing its bytes shows in
	 * both objects.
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
		_os.write(this.iZipFlag, 0);
		if (this.vData != null)
		_os.write(this.vData, 1);
	}

	/**
	 * One-byte prototype, built on the first readFrom and shared by every instance, that makes the
	 * tag-1 read produce a byte array.
	 */
	static byte[] cache_vData;

	public final void readFrom(com.qq.taf.jce.JceInputStream _is)
	{
		// The existing value is passed in as the default, so a missing tag 0 keeps iZipFlag
		// unchanged, which is 0 on a fresh object.
		this.iZipFlag = _is.read(this.iZipFlag, 0, false);

		if (cache_vData == null) {
			cache_vData = new byte[1];
			cache_vData[0] = 0;
		}
		this.vData = ((byte[]) _is.read(cache_vData, 1, false));
	}

	public final void display(StringBuilder _os, int _level)
	{
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.display(this.iZipFlag, "iZipFlag");
		_ds.display(this.vData, "vData");
	}

	public final void displaySimple(StringBuilder _os, int _level)
	{
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.displaySimple(this.iZipFlag, true);
		_ds.displaySimple(this.vData, false);
	}
}
