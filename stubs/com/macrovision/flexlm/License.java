/*
 * Stand-in for the FlexLM licensing library, which can not be had here. It stands for a
 * licence server that refuses every checkout. Only the members the licence check calls.
 */
package com.macrovision.flexlm;

public class License
{
	protected final FeatureSpecifier featureSpecifier;
	protected final LicenseSource source;

	public License(FeatureSpecifier featureSpecifier, String licenseSource, VendorInfo vendorInfo, Object options)
	{
		this.featureSpecifier = featureSpecifier;
		this.source = new LicenseSource(licenseSource);
	}

	/** The licence server refuses every checkout */
	public boolean checkout(int count) throws FlexlmException
	{
		throw new FlexlmException("the licence server refused feature " + featureSpecifier.getName()
				+ " from " + source.getName());
	}

	public FeatureSpecifier getFeatureSpecifier()
	{
		return featureSpecifier;
	}

	public LicenseSource getLicenseSource()
	{
		return source;
	}
}
