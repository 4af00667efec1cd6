package com.BrasaLin.Application;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;

/**
 * The vendor of this program's licences, as the licence checkout names it.
 */
public class FlexVendorInfo extends VendorInfo
{
	public FlexVendorInfo() throws FlexlmException
	{
		super("BrasaLin");
	}
}
