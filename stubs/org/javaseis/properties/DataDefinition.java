/*
 * Stand-in for the JavaSeis library (org.javaseis), which no package registry serves: the members this
 * program calls, reading a dataset's FileProperties.xml (see io/Seisio).
 */
package org.javaseis.properties;

/** The data type, trace format and byte order of a JavaSeis dataset */
public class DataDefinition
{
	protected final String dataType, traceFormat, byteOrder;

	public DataDefinition(String dataType, String traceFormat, String byteOrder)
	{
		this.dataType = dataType;
		this.traceFormat = traceFormat;
		this.byteOrder = byteOrder;
	}

	public String getDataTypeString()
	{
		return dataType;
	}

	public String getTraceFormatString()
	{
		return traceFormat;
	}

	public String getByteOrderString()
	{
		return byteOrder;
	}
}
