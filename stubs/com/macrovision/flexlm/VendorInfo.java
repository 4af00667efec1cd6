/*
 * Stand-in for the FlexLM licensing library, which can not be had here. It stands for a
 * licence server that refuses every checkout. Only the members the licence check calls.
 */
package com.macrovision.flexlm;

public class VendorInfo
{
	protected final String vendorName;

	public VendorInfo(String vendorName) throws FlexlmException
	{
		if (vendorName == null || vendorName.length() == 0)
			throw new FlexlmException("no vendor name");
		this.vendorName = vendorName;
	}

}
