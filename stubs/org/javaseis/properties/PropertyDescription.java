/*
 * Stand-in for the JavaSeis library (org.javaseis), which no package registry serves: the members this
 * program calls, reading a dataset's FileProperties.xml (see io/Seisio).
 */
package org.javaseis.properties;

/** One trace header property: its label, description, format (INTEGER, LONG, FLOAT, DOUBLE, ...), value count and byte offset */
public class PropertyDescription
{
	protected final String label, description, format;
	protected final int count, offset;

	public PropertyDescription(String label, String description, String format, int count, int offset)
	{
		this.label = label;
		this.description = description;
		this.format = format;
		this.count = count;
		this.offset = offset;
	}

	public String getLabel()
	{
		return label;
	}

	public String getDescription()
	{
		return description;
	}

	public String getFormatString()
	{
		return format;
	}

	public int getCount()
	{
		return count;
	}

	public int getOffset()
	{
		return offset;
	}
}
