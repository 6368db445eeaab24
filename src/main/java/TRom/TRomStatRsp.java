/*
 * Reply to a stat request: an int result code, iRet, at JCE tag 0 and a message, sErrMsg, at tag
 * 1. writeTo writes iRet on every call and writes sErrMsg only when it is non-null. readFrom reads
 * both tags as optional.
 */
package TRom;

public final class TRomStatRsp extends com.qq.taf.jce.JceStruct implements Cloneable
{
	public final String className()
	{
		return "TRom.TRomStatRsp";
	}

	public final String fullClassName()
	{
		return "TRom.TRomStatRsp";
	}

	public int iRet = 0;

	public final int getIRet()
	{
		return this.iRet;
	}

	public final void setIRet(int iRet)
	{
		this.iRet = iRet;
	}

	public String sErrMsg = "";

	public final String getSErrMsg()
	{
		return this.sErrMsg;
	}

	public final void setSErrMsg(String sErrMsg)
	{
		this.sErrMsg = sErrMsg;
	}

	public TRomStatRsp()
	{
	}

	public TRomStatRsp(int iRet, String sErrMsg)
	{
		this.iRet = iRet;
		this.sErrMsg = sErrMsg;
	}

	public final boolean equals(Object o)
	{
		if (o == null) {
			return false;
		}
		TRomStatRsp t = (TRomStatRsp) o;
		return (com.qq.taf.jce.JceUtil.equals(this.iRet, t.iRet))
				&& (com.qq.taf.jce.JceUtil.equals(this.sErrMsg, t.sErrMsg));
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
	 * Both fields are an int and an immutable String, so the shallow copy from Object.clone shares
	 * nothing that can change.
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
		_os.write(this.iRet, 0);
		if (this.sErrMsg != null)
		_os.write(this.sErrMsg, 1);
	}

	public final void readFrom(com.qq.taf.jce.JceInputStream _is)
	{
		// iRet's current value is the fallback when tag 0 is absent, so a freshly built response
		// reads as 0.
		this.iRet = _is.read(this.iRet, 0, false);

		this.sErrMsg = _is.readString(1, false);
	}

	public final void display(StringBuilder _os, int _level)
	{
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.display(this.iRet, "iRet");
		_ds.display(this.sErrMsg, "sErrMsg");
	}

	/**
	 * Writes the two values without field names: true after iRet and false after the last field,
	 * sErrMsg.
	 */
	public final void displaySimple(StringBuilder _os, int _level)
	{
		com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
		_ds.displaySimple(this.iRet, true);
		_ds.displaySimple(this.sErrMsg, false);
	}
}
