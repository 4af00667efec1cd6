package com.PecosCore.Seismic.Segy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_ByteArray;

/**
 * Maps bytes of the 240-byte SEG-Y trace header to named ensemble header entries (a name in a group),
 * each with the type of its bytes, the type of the ensemble entry, its byte position and a modification
 * of the value read. It is also a file of its own: a text file with a line per entry, tab-separated
 * (group, name, file type, ensemble type, byte position from 1, modification, value, real value,
 * checked); lines starting with # are comments. A null group or name names nothing.
 */
public class Segy_Dictionary
{
	public static final String fileExtension = "sgd";
	public static final String[] fileExtensions = { fileExtension };
	public static final String defaultFileName = "SegyDictionary." + fileExtension;

	/** How the value read from the header bytes is changed (the operand is Entry.operand()) */
	public enum Modification
	{
		None("None"),
		Multiply("Multiply"),
		Divide("Divide"),
		Add("Add"),
		/** Scaled by the SEG-Y scalar (a Short) at the header byte given by value (from 1): positive multiplies, negative divides */
		Scalar("Scalar");

		public final String Description;

		private Modification(String description)
		{
			this.Description = description;
		}
	}

	/** One mapped header entry */
	public static class Entry
	{
		public String group;
		public String name;
		/** The type of the bytes in the trace header */
		public DataType dataType = DataType.Int;
		/** The type of the ensemble header entry */
		public DataType outputType = DataType.Double;
		/** The first byte in the trace header, from 0 */
		public int position = 0;
		public Modification modification = Modification.None;
		public int value = 1;
		public double doubleValue = 1.0;
		/** The operand is the whole value when checked, else the real value */
		public boolean checked = true;
		/** The entry's index in the ensemble dictionary last prepared, or -1 */
		protected int headerIndex = -1;

		public double operand()
		{
			return checked ? value : doubleValue;
		}

		/** The value of the entry in the trace header that starts at the offset, modified */
		public double read(ByteBuffer buffer, int offset)
		{
			double raw = readValue(buffer, offset + position, dataType);
			switch (modification)
			{
				case Multiply:
					return raw * operand();
				case Divide:
					return (operand() == 0.0) ? raw : raw / operand();
				case Add:
					return raw + operand();
				case Scalar:
					double scalar = scalar(buffer, offset);
					return (scalar < 0.0) ? raw / -scalar : raw * scalar;
				default:
					return raw;
			}
		}

		/** Writes the value into the trace header that starts at the offset, undoing the modification */
		public void write(ByteBuffer buffer, int offset, double number)
		{
			double raw = number;
			switch (modification)
			{
				case Multiply:
					raw = (operand() == 0.0) ? number : number / operand();
					break;
				case Divide:
					raw = number * operand();
					break;
				case Add:
					raw = number - operand();
					break;
				case Scalar:
					double scalar = scalar(buffer, offset);
					raw = (scalar < 0.0) ? number * -scalar : number / scalar;
					break;
				default:
					break;
			}
			writeValue(buffer, offset + position, dataType, raw);
		}

		/** The SEG-Y scalar the entry uses, as a factor: 1 when it is zero or lies outside the header */
		protected double scalar(ByteBuffer buffer, int offset)
		{
			if (value < 1 || value > 239)
				return 1.0;
			short scalar = buffer.getShort(offset + value - 1);
			return (scalar == 0) ? 1.0 : scalar;
		}
	}

	/** Set when a check fails: what is wrong */
	public String errorMessage = null;

	/** When set, a Segy reading through this dictionary does not write each trace's index in its file to the header */
	public boolean disableIndexer = false;

	protected final ArrayList<Entry> entries = new ArrayList<Entry>();
	protected final GenericObjectListener listeners = new GenericObjectListener();
	protected String fileName = null;
	protected boolean fileValid = false;

	public Segy_Dictionary()
	{
	}

	/** Hears the dictionary (itself as the sender) whenever its entries or its file change */
	public GenericObjectListener getListenerController()
	{
		return listeners;
	}

	public String getFileName()
	{
		return fileName;
	}

	/** True when the dictionary was last read from or written to its file */
	public boolean isFileNameValid()
	{
		return fileValid;
	}

	/** Reads the dictionary from the file (its entries replace the present ones) */
	public void setOpenFileName(String name)
	{
		fileName = name;
		fileValid = false;
		entries.clear();
		try
		{
			if (name != null && new File(name).isFile())
			{
				BufferedReader reader = new BufferedReader(new FileReader(name));
				try
				{
					String line;
					while ((line = reader.readLine()) != null)
					{
						if (line.trim().isEmpty() || line.startsWith("#"))
							continue;
						String[] fields = line.split("\t", -1);
						if (fields.length < 9)
							throw new Exception("Not a SEG-Y dictionary: " + name);
						Entry entry = put(fields[0], fields[1], DataType.typeFromDescription(fields[2]), DataType.typeFromDescription(fields[3]),
								Integer.parseInt(fields[4].trim()) - 1, Modification.valueOf(fields[5].trim()), Integer.parseInt(fields[6].trim()));
						entry.doubleValue = Double.parseDouble(fields[7].trim());
						entry.checked = Boolean.parseBoolean(fields[8].trim());
					}
					fileValid = true;
				}
				finally
				{
					reader.close();
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		listeners.broadcast(this, null);
	}

	/** Writes the dictionary to the file, which becomes its file */
	public void setFileName(String name)
	{
		fileName = name;
		fileValid = false;
		try
		{
			if (name != null)
			{
				PrintWriter writer = new PrintWriter(name);
				writer.println("# SEG-Y header dictionary: group, name, file type, ensemble type, byte, modification, value, real value, checked");
				for (Entry entry : entries)
				{
					writer.println(entry.group + "\t" + entry.name + "\t" + entry.dataType.Description + "\t" + entry.outputType.Description + "\t"
							+ (entry.position + 1) + "\t" + entry.modification.name() + "\t" + entry.value + "\t" + entry.doubleValue + "\t" + entry.checked);
				}
				writer.close();
				fileValid = !writer.checkError();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		listeners.broadcast(this, null);
	}

	/**
	 * Adds the entry, or changes the one of that group and name; gives it. Null types keep Int bytes and
	 * a Double entry. A null group or name adds nothing and gives an entry that belongs to no dictionary.
	 */
	public Entry addEntry(String group, String name, DataType dataType, DataType outputType, int position, Modification modification, int value)
	{
		Entry entry = put(group, name, dataType, outputType, position, modification, value);
		listeners.broadcast(this, null);
		return entry;
	}

	/** As addEntry, without telling the listeners */
	protected Entry put(String group, String name, DataType dataType, DataType outputType, int position, Modification modification, int value)
	{
		Entry entry = getEntry(group, name);
		if (entry == null)
		{
			entry = new Entry();
			entry.group = group;
			entry.name = name;
			if (group != null && name != null)
				entries.add(entry);
		}
		entry.dataType = (dataType == null) ? DataType.Int : dataType;
		entry.outputType = (outputType == null) ? DataType.Double : outputType;
		entry.position = position;
		entry.modification = (modification == null) ? Modification.None : modification;
		entry.value = value;
		return entry;
	}

	public boolean hasEntry(String group, String name)
	{
		return getEntry(group, name) != null;
	}

	/** The entry of that group and name (case ignored), or null */
	public Entry getEntry(String group, String name)
	{
		if (group == null || name == null)
			return null;
		for (Entry entry : entries)
		{
			if (entry.group.equalsIgnoreCase(group) && entry.name.equalsIgnoreCase(name))
				return entry;
		}
		return null;
	}

	/** The entry of that group and name, added first (Short bytes at byte 1 into a Double entry) when missing */
	public Entry getEntry_Create(String group, String name)
	{
		Entry entry = getEntry(group, name);
		if (entry == null)
			entry = addEntry(group, name, DataType.Short, DataType.Double, 0, Modification.None, 1);
		return entry;
	}

	public void removeEntry(String group, String name)
	{
		if (entries.remove(getEntry(group, name)))
			listeners.broadcast(this, null);
	}

	public void removeAll()
	{
		entries.clear();
		listeners.broadcast(this, null);
	}

	/** The names of the entries of the group, in the order they were added */
	public ArrayList<String> columns(String group)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Entry entry : entries)
		{
			if (entry.group.equalsIgnoreCase(group))
				names.add(entry.name);
		}
		return names;
	}

	/**
	 * Adds the entries of the SEG-Y standard trace header that the core reads (see Tools_Ensemble), in
	 * EnsembleHeaderDictionary.traceGroup: field record and channel as the shot and receiver IDs, the
	 * offset, the source and group coordinates scaled by the coordinate scalar (bytes 71-72), and the
	 * inline and crossline of bytes 189 and 193.
	 */
	public void addDefaultEntries()
	{
		String group = EnsembleHeaderDictionary.traceGroup;
		addEntry(group, Tools_Ensemble.shotIdName, DataType.Int, DataType.Int, 8, Modification.None, 1);
		addEntry(group, Tools_Ensemble.receiverIdName, DataType.Int, DataType.Int, 12, Modification.None, 1);
		addEntry(group, Tools_Ensemble.offsetName, DataType.Int, DataType.Double, 36, Modification.None, 1);
		addEntry(group, Tools_Ensemble.shotXName, DataType.Int, DataType.Double, 72, Modification.Scalar, 71);
		addEntry(group, Tools_Ensemble.shotYName, DataType.Int, DataType.Double, 76, Modification.Scalar, 71);
		addEntry(group, Tools_Ensemble.receiverXName, DataType.Int, DataType.Double, 80, Modification.Scalar, 71);
		addEntry(group, Tools_Ensemble.receiverYName, DataType.Int, DataType.Double, 84, Modification.Scalar, 71);
		addEntry(group, Tools_Ensemble.inlineName, DataType.Int, DataType.Int, 188, Modification.None, 1);
		addEntry(group, Tools_Ensemble.crosslineName, DataType.Int, DataType.Int, 192, Modification.None, 1);
	}

	/** True when the dictionary maps what a pre-stack import needs: the shot and receiver coordinates */
	public boolean isValidPreStack()
	{
		return hasTraceEntries(Tools_Ensemble.shotXName, Tools_Ensemble.shotYName, Tools_Ensemble.receiverXName, Tools_Ensemble.receiverYName);
	}

	/** Post-stack: true when the dictionary maps the inline and crossline; else as isValidPreStack */
	public boolean isValidPostStack(boolean postStack)
	{
		if (!postStack)
			return isValidPreStack();
		return hasTraceEntries(Tools_Ensemble.inlineName, Tools_Ensemble.crosslineName);
	}

	protected boolean hasTraceEntries(String... names)
	{
		for (String name : names)
		{
			if (!hasEntry(EnsembleHeaderDictionary.traceGroup, name))
			{
				errorMessage = "The SEG-Y dictionary has no entry " + name;
				return false;
			}
		}
		errorMessage = null;
		return true;
	}

	/** Adds the entries to the ensemble dictionary and remembers their indices there for fillTraceHeader */
	public void prepareSeismicHeaderDictionary(EnsembleHeaderDictionary dictionary)
	{
		for (Entry entry : entries)
			entry.headerIndex = dictionary.addEntry(entry.group, entry.name, entry.outputType);
	}

	/** Writes the values of the entries, read from the trace header at the offset, to the trace's header */
	public void fillTraceHeader(ByteBuffer buffer, int offset, Column_Abstract header)
	{
		for (Entry entry : entries)
		{
			if (entry.headerIndex >= 0)
				header.putDouble(entry.headerIndex, entry.read(buffer, offset));
		}
	}

	/** The value of the type at the byte position, in the buffer's byte order (text reads zero) */
	public static double readValue(ByteBuffer buffer, int position, DataType type)
	{
		switch (type)
		{
			case Short:
				return buffer.getShort(position);
			case Int:
				return buffer.getInt(position);
			case Float:
				return buffer.getFloat(position);
			case Long:
				return buffer.getLong(position);
			case FloatIBM:
				return Tools_ByteArray.ibmToFloat(buffer.getInt(position));
			case Double:
				return buffer.getDouble(position);
			case Bool:
				return buffer.get(position);
			default:
				return 0.0;
		}
	}

	/** Writes the value as the type at the byte position, in the buffer's byte order (rounded for whole types) */
	public static void writeValue(ByteBuffer buffer, int position, DataType type, double value)
	{
		switch (type)
		{
			case Short:
				buffer.putShort(position, (short) Math.round(value));
				break;
			case Int:
				buffer.putInt(position, (int) Math.round(value));
				break;
			case Float:
				buffer.putFloat(position, (float) value);
				break;
			case Long:
				buffer.putLong(position, Math.round(value));
				break;
			case FloatIBM:
				buffer.putInt(position, Tools_ByteArray.floatToIBM((float) value));
				break;
			case Double:
				buffer.putDouble(position, value);
				break;
			case Bool:
				buffer.put(position, (byte) ((value != 0.0) ? 1 : 0));
				break;
			default:
				break;
		}
	}
}
