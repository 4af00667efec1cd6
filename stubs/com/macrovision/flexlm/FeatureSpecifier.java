/*
 * Stand-in for the FlexLM licensing library, which can not be had here. It stands for a
 * licence server that refuses every checkout. Only the members the licence check calls.
 */
package com.macrovision.flexlm;

public class FeatureSpecifier
{
	protected final String name;
	protected final String version;

	public FeatureSpecifier(String name, String version)
	{
		this.name = name;
		this.version = version;
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}
}
