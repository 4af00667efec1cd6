/*
 * Stand-in for the JavaSeis library (org.javaseis), which no package registry serves: the members this
 * program calls, reading a dataset's FileProperties.xml (see io/Seisio).
 */
package org.javaseis.properties;

/** One axis of a JavaSeis grid */
public class AxisDefinition
{
	protected final String label, units, domain;
	protected final long length, logicalOrigin, logicalDelta;
	protected final double physicalOrigin, physicalDelta;

	public AxisDefinition(String label, String units, String domain, long length, long logicalOrigin, long logicalDelta,
			double physicalOrigin, double physicalDelta)
	{
		this.label = label;
		this.units = units;
		this.domain = domain;
		this.length = length;
		this.logicalOrigin = logicalOrigin;
		this.logicalDelta = logicalDelta;
		this.physicalOrigin = physicalOrigin;
		this.physicalDelta = physicalDelta;
	}

	public String getLabelString()
	{
		return label;
	}

	public String getUnitsString()
	{
		return units;
	}

	public String getDomainString()
	{
		return domain;
	}

	public long getLength()
	{
		return length;
	}

	public long getLogicalOrigin()
	{
		return logicalOrigin;
	}

	public long getLogicalDelta()
	{
		return logicalDelta;
	}

	public double getPhysicalOrigin()
	{
		return physicalOrigin;
	}

	public double getPhysicalDelta()
	{
		return physicalDelta;
	}
}
