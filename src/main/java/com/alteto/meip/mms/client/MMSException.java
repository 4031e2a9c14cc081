/*
 * A checked exception that carries a description and an int code. The code stays 0 unless the
 * two-argument constructor or setECode sets it. setDesc changes only desc, not the message passed
 * to the superclass.
 */
package com.alteto.meip.mms.client;

public class MMSException extends Exception
{
	private int eCode = 0;
	private String desc = null;

	public MMSException()
	{
		super();
	}

	public MMSException(String desc)
	{
		super(desc);
		this.desc = desc;
	}

	public MMSException(int _eCode, String _eDesc)
	{
		super(_eDesc);
		this.desc = _eDesc;
		this.eCode = _eCode;
	}

	public int getECode()
	{
		return this.eCode;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public void setECode(int eCode)
	{
		this.eCode = eCode;
	}

}
