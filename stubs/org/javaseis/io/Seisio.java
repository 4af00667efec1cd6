/*
 * Stand-in for the JavaSeis library (org.javaseis), which no package registry serves: the members this
 * program calls. A dataset is a directory holding FileProperties.xml, read here as JavaSeis writes it
 * (nested <parset name="..."> elements holding <par name="..." type="..."> values, a list being its
 * values separated by white space): parset FileProperties gives DataType, TraceFormat, ByteOrder,
 * AxisLabels, AxisUnits, AxisDomains, AxisLengths, LogicalOrigins, LogicalDeltas, PhysicalOrigins,
 * PhysicalDeltas and HeaderLengthBytes; parset TraceProperties holds a parset per header property with
 * label, description, format, elementCount and byteOffset. The trace headers are read from the files TraceHeaders,
 * or TraceHeaders0, TraceHeaders1, ... taken as one run of HeaderLengthBytes records, frame after frame.
 * Trace samples are not read.
 */
package org.javaseis.io;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.javaseis.grid.GridDefinition;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A JavaSeis dataset opened for reading */
public class Seisio
{
	public static final String propertiesFileName = "FileProperties.xml";

	protected final String path;
	protected GridDefinition grid = null;
	protected DataDefinition data = null;
	protected TraceProperties traceProperties = null;

	public Seisio(String path)
	{
		this.path = path;
	}

	/** True for a directory that holds FileProperties.xml */
	public static boolean isJavaSeis(String path)
	{
		return path != null && new File(path, propertiesFileName).isFile();
	}

	/** Reads the dataset's description; the stand-in only reads, whatever the mode */
	public void open(String mode) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path, propertiesFileName)).getDocumentElement();
		Element file = parset(root, "FileProperties");
		if (file == null)
			throw new Exception("No FileProperties in " + path);
		String[] labels = values(file, "AxisLabels");
		String[] units = values(file, "AxisUnits");
		String[] domains = values(file, "AxisDomains");
		String[] lengths = values(file, "AxisLengths");
		String[] logicalOrigins = values(file, "LogicalOrigins");
		String[] logicalDeltas = values(file, "LogicalDeltas");
		String[] physicalOrigins = values(file, "PhysicalOrigins");
		String[] physicalDeltas = values(file, "PhysicalDeltas");
		AxisDefinition[] axes = new AxisDefinition[lengths.length];
		for (int i = 0; i < axes.length; i++)
		{
			axes[i] = new AxisDefinition(item(labels, i, ""), item(units, i, ""), item(domains, i, ""), Long.parseLong(lengths[i]),
					Long.parseLong(item(logicalOrigins, i, "0")), Long.parseLong(item(logicalDeltas, i, "1")),
					Double.parseDouble(item(physicalOrigins, i, "0")), Double.parseDouble(item(physicalDeltas, i, "1")));
		}
		grid = new GridDefinition(axes);
		data = new DataDefinition(item(values(file, "DataType"), 0, ""), item(values(file, "TraceFormat"), 0, ""),
				item(values(file, "ByteOrder"), 0, "LITTLE_ENDIAN"));
		ArrayList<PropertyDescription> properties = new ArrayList<PropertyDescription>();
		Element traces = parset(root, "TraceProperties");
		for (Node node = (traces == null) ? null : traces.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (!(node instanceof Element) || !((Element) node).getTagName().equals("parset"))
				continue;
			Element entry = (Element) node;
			properties.add(new PropertyDescription(item(values(entry, "label"), 0, ""), text(entry, "description"),
					item(values(entry, "format"), 0, ""), Integer.parseInt(item(values(entry, "elementCount"), 0, "1")),
					Integer.parseInt(item(values(entry, "byteOffset"), 0, "0"))));
		}
		traceProperties = new TraceProperties(properties.toArray(new PropertyDescription[0]),
				Integer.parseInt(item(values(file, "HeaderLengthBytes"), 0, "0")));
	}

	public void close()
	{
	}

	public GridDefinition getGridDefinition()
	{
		return grid;
	}

	public DataDefinition getDataDefinition()
	{
		return data;
	}

	public TraceProperties getTraceProperties()
	{
		return traceProperties;
	}

	/**
	 * The trace headers of the frame at the position (index 2 the frame, 3 the volume, 4 the hypercube,
	 * as far as the grid has them), in the dataset's byte order: one record of HeaderLengthBytes a trace
	 */
	public ByteBuffer readFrameHeaders(int[] position) throws Exception
	{
		int length = traceProperties.getRecordLengthBytes();
		long frame = 0;
		long stride = 1;
		for (int axis = 2; axis < grid.getNumDimensions(); axis++)
		{
			frame += stride * ((axis < position.length) ? position[axis] : 0);
			stride *= grid.getAxisLength(axis);
		}
		byte[] bytes = new byte[(int) (grid.getNumTracesPerFrame() * length)];
		long start = frame * bytes.length;
		int filled = 0;
		File single = new File(path, "TraceHeaders");
		for (int extent = -1; filled < bytes.length; extent++)
		{
			File file = (extent < 0) ? single : new File(path, "TraceHeaders" + extent);
			if (extent >= 0 && !file.isFile())
				throw new Exception("The trace headers end before frame " + frame + " in " + path);
			if (!file.isFile())
				continue;
			try (RandomAccessFile headers = new RandomAccessFile(file, "r"))
			{
				if (start < headers.length())
				{
					headers.seek(start);
					int count = (int) Math.min(bytes.length - filled, headers.length() - start);
					headers.readFully(bytes, filled, count);
					filled += count;
					start = 0;
				}
				else
					start -= headers.length();
			}
			if (extent < 0)
				break;
		}
		if (filled < bytes.length)
			throw new Exception("The trace headers end before frame " + frame + " in " + path);
		ByteOrder order = data.getByteOrderString().toUpperCase().startsWith("BIG") ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
		return ByteBuffer.wrap(bytes).order(order);
	}

	/** The child parset of that name, at any depth */
	protected static Element parset(Element parent, String name)
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (!(node instanceof Element))
				continue;
			Element element = (Element) node;
			if (element.getTagName().equals("parset") && name.equals(element.getAttribute("name")))
				return element;
			Element found = parset(element, name);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The text of the direct child par of that name, trimmed and unquoted, or empty */
	protected static String text(Element parent, String name)
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && ((Element) node).getTagName().equals("par") && name.equals(((Element) node).getAttribute("name")))
				return node.getTextContent().trim().replaceAll("^\"|\"$", "");
		}
		return "";
	}

	/** The values of the direct child par of that name, split at white space */
	protected static String[] values(Element parent, String name)
	{
		String text = text(parent, name);
		return text.isEmpty() ? new String[0] : text.split("\\s+");
	}

	protected static String item(String[] values, int index, String fallback)
	{
		return (index < values.length) ? values[index] : fallback;
	}
}
