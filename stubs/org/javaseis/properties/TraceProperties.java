/*
 * Stand-in for the JavaSeis library (org.javaseis), which no package registry serves: the members this
 * program calls, reading a dataset's FileProperties.xml (see io/Seisio).
 */
package org.javaseis.properties;

/** The trace header properties of a JavaSeis dataset and the byte length of one trace header */
public class TraceProperties
{
	protected final PropertyDescription[] properties;
	protected final int recordLength;

	public TraceProperties(PropertyDescription[] properties, int recordLength)
	{
		this.properties = properties;
		this.recordLength = recordLength;
	}

	public PropertyDescription[] getTraceProperties()
	{
		return properties;
	}

	public int getRecordLengthBytes()
	{
		return recordLength;
	}
}
