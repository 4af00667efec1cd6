package com.PecosCore.Seismic.JavaSeis;

import java.nio.ByteBuffer;

import org.javaseis.io.Seisio;
import org.javaseis.properties.PropertyDescription;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;

/**
 * A JavaSeis dataset opened for reading its trace headers a frame at a time, as a table with a column
 * per header property (a property of several values gives a column per value, its label followed by
 * the value's index) and a row per trace of the frame.
 */
public class JavaSeisWrapper
{
	protected Seisio seisio = null;
	protected Table_Abstract rawHeaderTable = new Table_Memory();

	public JavaSeisWrapper()
	{
	}

	/** Opens the dataset of the directory; valid() tells whether that worked */
	public void setJavaSeisPath(String path)
	{
		if (seisio != null)
		{
			try
			{
				seisio.close();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		seisio = null;
		try
		{
			if (Seisio.isJavaSeis(path))
			{
				Seisio dataset = new Seisio(path);
				dataset.open("r");
				seisio = dataset;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean valid()
	{
		return seisio != null;
	}

	public int numDimensions()
	{
		return valid() ? seisio.getGridDefinition().getNumDimensions() : 0;
	}

	/** Reads the headers of the frame of the volume of the hypercube (indices from 0) into rawHeaderTable */
	public void load_Cube_Volume_Frame(int hypercube, int volume, int frame)
	{
		Table_Memory table = new Table_Memory();
		rawHeaderTable = table;
		if (!valid())
			return;
		try
		{
			ByteBuffer headers = seisio.readFrameHeaders(new int[] { 0, 0, Math.max(0, frame), Math.max(0, volume), Math.max(0, hypercube) });
			PropertyDescription[] properties = seisio.getTraceProperties().getTraceProperties();
			int length = seisio.getTraceProperties().getRecordLengthBytes();
			int traces = (length > 0) ? headers.capacity() / length : 0;
			for (int t = 0; t < traces; t++)
				table.row_increment();
			for (PropertyDescription property : properties)
			{
				String format = property.getFormatString().toUpperCase();
				DataType type = format.startsWith("INT") ? DataType.Int : format.startsWith("LONG") ? DataType.Long
						: format.startsWith("SHORT") ? DataType.Short : format.startsWith("FLOAT") ? DataType.Float
						: format.startsWith("DOUBLE") ? DataType.Double : format.startsWith("BYTE") ? DataType.Int : null;
				if (type == null)
					continue;
				int size = format.startsWith("BYTE") ? 1 : type.bytes;
				for (int v = 0; v < property.getCount(); v++)
				{
					int column = table.column_append((property.getCount() > 1) ? property.getLabel() + v : property.getLabel(), type);
					for (int t = 0; t < traces; t++)
					{
						int position = t * length + property.getOffset() + v * size;
						if (format.startsWith("BYTE"))
							table.putInt(t, column, headers.get(position));
						else if (type == DataType.Short)
							table.putInt(t, column, headers.getShort(position));
						else if (type == DataType.Int)
							table.putInt(t, column, headers.getInt(position));
						else if (type == DataType.Long)
							table.putLong(t, column, headers.getLong(position));
						else if (type == DataType.Float)
							table.putFloat(t, column, headers.getFloat(position));
						else
							table.putDouble(t, column, headers.getDouble(position));
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The headers last loaded (empty before any) */
	public Table_Abstract rawHeaderTable()
	{
		return rawHeaderTable;
	}
}
