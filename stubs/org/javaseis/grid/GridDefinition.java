/*
 * Stand-in for the JavaSeis library (org.javaseis), which no package registry serves: the members this
 * program calls, reading a dataset's FileProperties.xml (see io/Seisio).
 */
package org.javaseis.grid;

import org.javaseis.properties.AxisDefinition;

/** The axes of a JavaSeis dataset: samples, traces, frames, volumes and hypercubes, in that order */
public class GridDefinition
{
	protected final AxisDefinition[] axes;

	public GridDefinition(AxisDefinition[] axes)
	{
		this.axes = axes;
	}

	public int getNumDimensions()
	{
		return axes.length;
	}

	public AxisDefinition getAxis(int index)
	{
		return axes[index];
	}

	protected long length(int index)
	{
		return (index < axes.length) ? axes[index].getLength() : 1;
	}

	public long getNumSamplesPerTrace()
	{
		return length(0);
	}

	public long getNumTracesPerFrame()
	{
		return length(1);
	}

	public long getNumFramesPerVolume()
	{
		return length(2);
	}

	public long getNumVolumesPerHypercube()
	{
		return length(3);
	}

	public String getAxisLabelString(int index)
	{
		return axes[index].getLabelString();
	}

	public String getAxisUnitsString(int index)
	{
		return axes[index].getUnitsString();
	}

	public String getAxisDomainString(int index)
	{
		return axes[index].getDomainString();
	}

	public long getAxisLength(int index)
	{
		return axes[index].getLength();
	}

	public long getAxisLogicalOrigin(int index)
	{
		return axes[index].getLogicalOrigin();
	}

	public long getAxisLogicalDelta(int index)
	{
		return axes[index].getLogicalDelta();
	}

	public double getAxisPhysicalOrigin(int index)
	{
		return axes[index].getPhysicalOrigin();
	}

	public double getAxisPhysicalDelta(int index)
	{
		return axes[index].getPhysicalDelta();
	}
}
