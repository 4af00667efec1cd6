/*
 * Stores rows as fixed-width records in a data file, with the column layout (type, byte offset,
 * name) in a text header file beside it. One in-memory buffer holds a section of consecutive rows.
 * locate loads that section, the put methods mark it changed, and saveCurrentSection writes it
 * back before another section is loaded, on close, and when appending or widening. Appends skip
 * the section: appendTable encodes rows into its own block and writes them at appendRow. Adding a
 * column that does not fit in the spare bytes runs widenRows, which copies every row into a wider
 * file and swaps it in. The static load and store methods convert between the caller's value and
 * the stored type.
 */
package com.PecosCore.Data.TraceTable.Huge;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.IProgressMonitor;

/**
 * A trace table on disk. A directory holds a header file (the table name and, for each column, its
 * name, type and place in the row) and a data file of fixed-size big-endian rows. Each row keeps some
 * spare bytes, so that columns can be added without rewriting the file; when they run out, adding a
 * column rewrites the file with wider rows. Rows are read and written a section (a block of rows) at a
 * time: the section in memory is written back when another is needed or on saveCurrentSection.
 * Text columns hold DataType.Text.bytes bytes of UTF-8; FloatIBM columns hold IEEE floats.
 */
public class TraceTable_Huge implements ITraceTable
{
	/**
	 * The names of the header and data files inside the table's directory.
	 */
	protected static final String headerFileName = "TraceTable.hdr";
	protected static final String dataFileName = "TraceTable.bin";
	/**
	 * readHeader rejects a header whose first line is not exactly this text.
	 */
	protected static final String headerTag = "PecosTraceTable 1";
	/**
	 * 4194304 bytes per section; rows per section is this divided by rowBytes, at least 1. At 100
	 * bytes a row that is 41943 rows.
	 */
	protected static final int sectionBytes = 1 << 22;
	/**
	 * The room kept per promised spare column, so spareColumns 2 reserves 16 bytes in each row.
	 */
	protected static final int spareColumnBytes = 8;

	protected final File directory;
	protected String name = null;
	protected final ArrayList<String> names = new ArrayList<String>();
	protected final ArrayList<DataType> types = new ArrayList<DataType>();
	/**
	 * Byte position of each column in the row. Columns are packed in order, usedBytes is the end
	 * of the last one, and rowBytes is at least usedBytes.
	 */
	protected final ArrayList<Integer> offsets = new ArrayList<Integer>();
	protected int rowBytes = 1;
	protected int usedBytes = 0;
	protected int reserveBytes = 0;
	/**
	 * rows is the number of rows in the data file; appendRow is where appendTable writes next.
	 */
	protected long rows = 0;
	protected long appendRow = 0;

	protected RandomAccessFile file = null;
	/**
	 * The cached rows: sectionRows rows starting at row sectionStart. sectionChanged means they
	 * differ from the file.
	 */
	protected ByteBuffer section = null;
	protected long sectionStart = 0;
	protected int sectionRows = 0;
	protected boolean sectionChanged = false;

	/**
	 * Makes a new, empty table in the directory (replacing any there) with the columns of the given
	 * table, and room in each row for spareColumns more columns of up to 8 bytes.
	 */
	public TraceTable_Huge(String directory, String name, Table_Abstract columns, int spareColumns)
	{
		this.directory = new File(directory);
		this.name = name;
		for (int c = 0; c < columns.column_count(); c++)
			addColumn(columns.column_name(c), columns.column_type(c));
		// With usedBytes 20 and spareColumns 2, reserveBytes is 16 and rowBytes is 36.
		reserveBytes = Math.max(0, spareColumns) * spareColumnBytes;
		// Keeps rowBytes above zero, because row counts and rows per section divide by it.
		rowBytes = Math.max(1, usedBytes + reserveBytes);
		try
		{
			this.directory.mkdirs();
			file = new RandomAccessFile(new File(this.directory, dataFileName), "rw");
			// Any data already in the directory is discarded.
			file.setLength(0);
			// The header is written at once, so the directory can be reopened even before rows are
			// added.
			writeHeader();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Makes a new, empty table in the directory with a column for each header entry of the ensemble
	 * (by entry name, see Tools_Ensemble.createEmptyTable) and room for spareColumns more.
	 */
	public TraceTable_Huge(String directory, String name, Ensemble ensemble, int spareColumns)
	{
		this(directory, name, Tools_Ensemble.createEmptyTable(ensemble, name), spareColumns);
	}

	/** Opens the table saved in the directory; rows are appended after its last one */
	public TraceTable_Huge(String directory, String name)
	{
		this.directory = new File(directory);
		try
		{
			// The layout has to be known first, because the row count below divides by rowBytes.
			readHeader();
			file = new RandomAccessFile(new File(this.directory, dataFileName), "rw");
			// Integer division drops a partial last row: 250 bytes at 100 bytes a row gives 2
			// rows.
			rows = file.length() / rowBytes;
			appendRow = rows;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		// A given name replaces the name read from the header; null keeps the stored one.
		if (name != null)
			this.name = name;
	}

	// ---------------------------------------------------------------- columns

	@Override
	public synchronized int column_count()
	{
		return types.size();
	}

	@Override
	public synchronized String column_name(int column)
	{
		return names.get(column);
	}

	@Override
	public synchronized DataType column_type(int column)
	{
		return types.get(column);
	}

	@Override
	public boolean column_exists(String columnName)
	{
		return column_indexOfColumn(columnName) >= 0;
	}

	@Override
	public synchronized int column_indexOfColumn(String columnName)
	{
		if (columnName == null)
			return -1;
		for (int i = 0; i < names.size(); i++)
		{
			if (columnName.equalsIgnoreCase(names.get(i)))
				return i;
		}
		return -1;
	}

	@Override
	public synchronized int column_append(String columnName, DataType type)
	{
		// An existing column is returned even when its type differs from the one asked for.
		int existing = column_indexOfColumn(columnName);
		if (existing >= 0)
			return existing;
		if (type == null)
			throw new IllegalArgumentException("A column needs a type");
		try
		{
			// The new width restores the full reserve after the new column. With rowBytes and
			// usedBytes both 36 and reserveBytes 16, a column of b bytes gives rows of 52 + b
			// bytes.
			if (needToExpandTableMemory(type))
				widenRows(usedBytes + type.bytes + reserveBytes);
			addColumn(columnName, type);
			// Rows written by appendTable or widenRows have zeros in their spare bytes, so the new
			// column reads as zero there without rewriting the data file.
			writeHeader();
			return types.size() - 1;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public synchronized boolean needToExpandTableMemory(DataType type)
	{
		// For example, rowBytes 36, usedBytes 32 and a type of 8 bytes gives true.
		return type != null && rowBytes - usedBytes < type.bytes;
	}

	@Override
	public synchronized ArrayList<String> columns()
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String columnName : names)
		{
			if (columnName != null)
				list.add(columnName);
		}
		return list;
	}

	@Override
	public synchronized ArrayList<String> columns(String typeDescription)
	{
		// An unknown description gives an empty list.
		DataType type = DataType.typeFromDescription(typeDescription);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < names.size(); i++)
		{
			if (type != null && types.get(i) == type && names.get(i) != null)
				list.add(names.get(i));
		}
		return list;
	}

	protected void addColumn(String columnName, DataType type)
	{
		names.add(columnName);
		types.add(type);
		offsets.add(usedBytes);
		usedBytes += type.bytes;
	}

	// ---------------------------------------------------------------- values

	@Override
	public synchronized long rowCount()
	{
		return rows;
	}

	@Override
	public synchronized int getInt(long row, int column)
	{
		int at = locate(row, column);
		// The whole-number value is narrowed to int.
		return (int) load(section, at, types.get(column));
	}

	@Override
	public synchronized long getLong(long row, int column)
	{
		int at = locate(row, column);
		return load(section, at, types.get(column));
	}

	@Override
	public synchronized float getFloat(long row, int column)
	{
		return (float) getDouble(row, column);
	}

	@Override
	public synchronized double getDouble(long row, int column)
	{
		int at = locate(row, column);
		return loadDouble(section, at, types.get(column));
	}

	@Override
	public synchronized String getString(long row, int column)
	{
		int at = locate(row, column);
		return loadString(section, at, types.get(column));
	}

	@Override
	public synchronized void putInt(long row, int column, int value)
	{
		int at = locate(row, column);
		store(section, at, types.get(column), value);
		// Only marks the section as changed; the value reaches the file when another section is
		// loaded or saveCurrentSection runs.
		sectionChanged = true;
	}

	@Override
	public synchronized void putFloat(long row, int column, float value)
	{
		putDouble(row, column, value);
	}

	@Override
	public synchronized void putDouble(long row, int column, double value)
	{
		int at = locate(row, column);
		storeDouble(section, at, types.get(column), value);
		sectionChanged = true;
	}

	@Override
	public synchronized void setColumnValue(int column, float value)
	{
		try
		{
			// Every row goes through locate, so each section is loaded, changed and written back
			// in turn; the last one is saved explicitly.
			for (long row = 0; row < rows; row++)
				putFloat(row, column, value);
			saveCurrentSection();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public synchronized void populateTable(Table_Abstract table, long startRow, int count)
	{
		try
		{
			// Only positions past the table's own column count get a column; the table's existing
			// columns are matched by position, whatever their names.
			for (int c = table.column_count(); c < types.size(); c++)
				table.column_append(names.get(c), types.get(c));
			int columns = Math.min(types.size(), table.column_count());
			// A negative start is read from row 0. With 100 rows, start 90 and count 20, rows 90
			// to 99 are copied.
			long end = Math.min(rows, startRow + Math.max(0, count));
			for (long row = Math.max(0, startRow); row < end; row++)
			{
				// Copied rows go after the rows the table already holds.
				int target = table.row_increment();
				for (int c = 0; c < columns; c++)
				{
					int at = locate(row, c);
					DataType type = types.get(c);
					if (type == DataType.Text)
						table.putString(target, c, loadString(section, at, type));
					else if (type == DataType.Bool)
						table.putBool(target, c, load(section, at, type) != 0);
					else if (isReal(type))
						table.putDouble(target, c, loadDouble(section, at, type));
					else
						table.putLong(target, c, load(section, at, type));
				}
			}
		}
		catch (Exception e)
		{
			// A failure is logged, and rows already copied stay in the table.
			ExceptionMonitor.add(e);
		}
	}

	// ---------------------------------------------------------------- ensembles

	/**
	 * Adds a trace to the ensemble for each row whose key column holds a value in min..max, its id the
	 * row and its header the row's values (see fillEnsembleHeaders).
	 */
	public synchronized void populateEnsemble(Ensemble ensemble, String keyColumn, int min, int max)
	{
		try
		{
			int key = column_indexOfColumn(keyColumn);
			// Without the key column, no trace is added.
			if (key < 0)
				return;
			int[] entries = headerEntries(ensemble.dictionary());
			for (long row = 0; row < rows; row++)
			{
				int at = locate(row, key);
				// The key is read as a whole number (reals rounded), and both min and max are
				// included.
				long value = load(section, at, types.get(key));
				if (value < min || value > max)
					continue;
				EnsembleTrace trace = ensemble.addTrace();
				trace.id = (int) row;
				readRow(row, trace, entries);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public synchronized void fillEnsembleHeaders(Ensemble ensemble)
	{
		try
		{
			int[] entries = headerEntries(ensemble.dictionary());
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				// Traces whose id is not a row of this table keep their header as it is.
				if (trace.id >= 0 && trace.id < rows)
					readRow(trace.id, trace, entries);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public synchronized void mergeHeaderValue(Ensemble ensemble, String name)
	{
		try
		{
			int entry = ensemble.dictionary().getEntryIndex(name);
			if (entry < 0)
				return;
			DataType type = ensemble.dictionary().getEntry(entry).type;
			// An entry with no type gets a Float column; adding the column may widen every row.
			int column = column_append(name, (type == null) ? DataType.Float : type);
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				if (trace.id < 0 || trace.id >= rows)
					continue;
				int at = locate(trace.id, column);
				// The value is always written as a double, so a Text column receives
				// Double.toString text.
				storeDouble(section, at, types.get(column), trace.header().getDouble(entry));
				sectionChanged = true;
			}
			saveCurrentSection();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The header entries (EnsembleHeaderDictionary.traceGroup, column name) of the columns, added when missing */
	protected int[] headerEntries(EnsembleHeaderDictionary dictionary)
	{
		int[] entries = new int[types.size()];
		for (int c = 0; c < entries.length; c++)
			entries[c] = (types.get(c) == DataType.Text) ? -1 : dictionary.addEntry(EnsembleHeaderDictionary.traceGroup, names.get(c), types.get(c));
		return entries;
	}

	/** Reads the row's values into the trace's header entries (a negative entry takes nothing) */
	protected void readRow(long row, EnsembleTrace trace, int[] entries)
	{
		for (int c = 0; c < entries.length; c++)
		{
			if (entries[c] < 0)
				continue;
			int at = locate(row, c);
			trace.header().putDouble(entries[c], loadDouble(section, at, types.get(c)));
		}
	}

	// ---------------------------------------------------------------- appending

	/** Gets ready to append rows: writes back the section in memory */
	public synchronized void createAppender()
	{
		// Pending edits are written first, since appends write to the file directly. Zero
		// sectionRows makes the next locate reload, so the cache cannot hold old copies of rows an
		// append overwrites.
		saveCurrentSection();
		sectionRows = 0;
	}

	/** Puts the append point after the last row */
	public synchronized void seekToEnd()
	{
		appendRow = rows;
	}

	/** Appends the rows of the table; its columns are matched to this table's by position */
	public synchronized void appendTable(Table_Abstract table)
	{
		try
		{
			createAppender();
			int columns = Math.min(types.size(), table.column_count());
			// Rows are written in blocks of about one section. The buffer is sized for
			// min(perBlock, row count) rows, at least one: 5 rows of 100 bytes need 500 bytes.
			int perBlock = Math.max(1, sectionBytes / rowBytes);
			ByteBuffer block = ByteBuffer.allocate(Math.min(perBlock, Math.max(1, table.row_count())) * rowBytes);
			for (int first = 0; first < table.row_count(); first += perBlock)
			{
				int count = Math.min(perBlock, table.row_count() - first);
				// Zeroing first leaves the spare bytes, and columns the source table lacks, at
				// zero.
				Arrays.fill(block.array(), 0, count * rowBytes, (byte) 0);
				for (int r = 0; r < count; r++)
				{
					for (int c = 0; c < columns; c++)
					{
						int at = r * rowBytes + offsets.get(c);
						DataType type = types.get(c);
						if (type == DataType.Text)
							storeString(block, at, type, table.getString(first + r, c));
						else if (type == DataType.Bool)
							store(block, at, type, table.getBool(first + r, c) ? 1 : 0);
						else if (isReal(type))
							storeDouble(block, at, type, table.getDouble(first + r, c));
						else
							store(block, at, type, table.getLong(first + r, c));
					}
				}
				block.clear();
				block.limit(count * rowBytes);
				// clear and limit frame exactly count rows, which are written at byte appendRow *
				// rowBytes.
				writeFully(block, appendRow * rowBytes);
				appendRow += count;
				// rows grows only when the append passes the current end.
				rows = Math.max(rows, appendRow);
			}
		}
		catch (Exception e)
		{
			// Blocks written before a failure stay in the file and in rows.
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Appends a row for each trace of the ensemble, each column taking the header entry of its name (any
	 * group; zero without one), and gives the number of rows written; each trace's id becomes its row (-1 where its row
	 * was not written).
	 */
	public synchronized int appendEnsemble(Ensemble ensemble)
	{
		// Builds a memory table with this table's names and types in order, so appendTable matches
		// its columns by position.
		Table_Memory rows = new Table_Memory();
		for (int c = 0; c < types.size(); c++)
			rows.column_append(names.get(c), types.get(c));
		rows.populateFromEnsemble(ensemble);
		long first = appendRow;
		appendTable(rows);
		// Fewer rows than traces were written only when appendTable stopped early. With first 10
		// and 3 traces written, the ids become 10, 11 and 12.
		int appended = (int) (appendRow - first);
		for (int i = 0; i < ensemble.traceCount(); i++)
			ensemble.trace(i).id = (i < appended) ? (int) (first + i) : -1;
		return appended;
	}

	/** Ends appending: writes the header and forces the rows to disk */
	public synchronized void finishedAppending(IProgressMonitor monitor)
	{
		try
		{
			saveCurrentSection();
			writeHeader();
			// force(true) makes the channel write file content and metadata to the device.
			file.getChannel().force(true);
			if (monitor != null)
				monitor.setPercentDone(100.0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ---------------------------------------------------------------- sections

	@Override
	public synchronized void saveCurrentSection()
	{
		try
		{
			if (!sectionChanged || section == null)
				return;
			// A duplicate shares the bytes but has its own position and limit, so the cached
			// buffer is left as it is while sectionRows * rowBytes bytes are written at
			// sectionStart * rowBytes.
			ByteBuffer rowsInMemory = section.duplicate();
			rowsInMemory.clear();
			rowsInMemory.limit(sectionRows * rowBytes);
			writeFully(rowsInMemory, sectionStart * rowBytes);
			// The flag is cleared only after a full write; an I/O error is rethrown unchecked and
			// leaves it set.
			sectionChanged = false;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** Closes the data file, after writing back the section in memory */
	synchronized void close()
	{
		try
		{
			try
			{
				saveCurrentSection();
			}
			finally
			{
				// The file is closed even when the save throws; errors are logged, not thrown.
				file.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Loads the section holding the row when needed and gives the value's place in it */
	protected int locate(long row, int column)
	{
		if (row < 0 || row >= rows)
			throw new IndexOutOfBoundsException("Row " + row + " of " + rows);
		if (column < 0 || column >= types.size())
			throw new IndexOutOfBoundsException("Column " + column + " of " + types.size());
		// A row outside the cached section first writes back any changes, then loads the section
		// that holds it.
		if (row < sectionStart || row >= sectionStart + sectionRows)
		{
			saveCurrentSection();
			int perSection = Math.max(1, sectionBytes / rowBytes);
			// The buffer is reused unless it is too small, which happens after widenRows.
			if (section == null || section.capacity() < perSection * rowBytes)
				section = ByteBuffer.allocate(perSection * rowBytes);
			// Sections are aligned to multiples of perSection: with 1000 rows a section, row 2500
			// loads rows 2000 to 2999, or fewer at the end.
			sectionStart = (row / perSection) * perSection;
			sectionRows = (int) Math.min(perSection, rows - sectionStart);
			section.clear();
			section.limit(sectionRows * rowBytes);
			try
			{
				FileChannel channel = file.getChannel();
				long position = sectionStart * rowBytes;
				while (section.hasRemaining())
				{
					// Positional reads repeat until the section is full, stopping at end of file.
					if (channel.read(section, position + section.position()) < 0)
						break;
				}
			}
			catch (IOException e)
			{
				// Zero rows makes the next call read again instead of using a partly read buffer.
				sectionRows = 0;
				throw new UncheckedIOException(e);
			}
			// Absolute get and put must stay below the limit, so the limit goes back to the full
			// capacity.
			section.clear();
		}
		// The row's place in the section plus the column's offset; the row difference is below
		// perSection, so the cast keeps it exact.
		return (int) (row - sectionStart) * rowBytes + offsets.get(column);
	}

	protected void writeFully(ByteBuffer buffer, long position) throws IOException
	{
		FileChannel channel = file.getChannel();
		long at = position;
		// A channel write may take only part of the buffer, so the position moves on by what was
		// written.
		while (buffer.hasRemaining())
			at += channel.write(buffer, at);
	}

	/** Rewrites the data file with rows of the new width, each row's bytes kept at the front */
	protected void widenRows(int newRowBytes) throws IOException
	{
		saveCurrentSection();
		// The row width is about to change, so the cached section is dropped after its changes are
		// saved.
		sectionRows = 0;
		File data = new File(directory, dataFileName);
		File wider = new File(directory, dataFileName + ".new");
		RandomAccessFile output = new RandomAccessFile(wider, "rw");
		try
		{
			output.setLength(0);
			// Blocks are sized by the new width; input holds the same number of rows at the old
			// width.
			int perBlock = Math.max(1, sectionBytes / newRowBytes);
			ByteBuffer input = ByteBuffer.allocate(perBlock * rowBytes);
			ByteBuffer block = ByteBuffer.allocate(perBlock * newRowBytes);
			for (long first = 0; first < rows; first += perBlock)
			{
				int count = (int) Math.min(perBlock, rows - first);
				input.clear();
				input.limit(count * rowBytes);
				while (input.hasRemaining())
				{
					if (file.getChannel().read(input, first * rowBytes + input.position()) < 0)
						break;
				}
				Arrays.fill(block.array(), 0, count * newRowBytes, (byte) 0);
				for (int r = 0; r < count; r++)
					System.arraycopy(input.array(), r * rowBytes, block.array(), r * newRowBytes, rowBytes);
				block.clear();
				block.limit(count * newRowBytes);
				long at = first * newRowBytes;
				while (block.hasRemaining())
					at += output.getChannel().write(block, at);
			}
		}
		finally
		{
			output.close();
		}
		file.close();
		// The old file is closed before it is deleted, then the copy is renamed into its place.
		if (!data.delete() || !wider.renameTo(data))
			throw new IOException("Could not replace " + data.getPath());
		file = new RandomAccessFile(data, "rw");
		// rowBytes changes only after the new file is in place.
		rowBytes = newRowBytes;
	}

	// ---------------------------------------------------------------- header

	protected void writeHeader() throws IOException
	{
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(new File(directory, headerFileName)), StandardCharsets.UTF_8));
		try
		{
			writer.write(headerTag);
			writer.newLine();
			// Line two holds rowBytes, reserveBytes and the column count; the row count is not
			// stored, since it follows from the data file's length.
			writer.write(rowBytes + " " + reserveBytes + " " + types.size());
			writer.newLine();
			writer.write(optionalName(name));
			writer.newLine();
			for (int c = 0; c < types.size(); c++)
			{
				// The name comes last because readHeader splits each column line into at most
				// three parts, so names may contain spaces.
				writer.write(types.get(c).Description + " " + offsets.get(c) + " " + optionalName(names.get(c)));
				writer.newLine();
			}
		}
		finally
		{
			writer.close();
		}
	}

	protected void readHeader() throws IOException
	{
		File header = new File(directory, headerFileName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(header), StandardCharsets.UTF_8));
		try
		{
			if (!headerTag.equals(reader.readLine()))
				throw new IOException("Not a trace table: " + header.getPath());
			String[] sizes = reader.readLine().trim().split(" ");
			rowBytes = Integer.parseInt(sizes[0]);
			reserveBytes = Integer.parseInt(sizes[1]);
			int count = Integer.parseInt(sizes[2]);
			name = readName(reader.readLine());
			for (int c = 0; c < count; c++)
			{
				String[] parts = reader.readLine().split(" ", 3);
				DataType type = DataType.typeFromDescription(parts[0]);
				if (type == null)
					throw new IOException("Unknown column type in " + header.getPath() + ": " + parts[0]);
				names.add(readName(parts[2]));
				types.add(type);
				offsets.add(Integer.parseInt(parts[1]));
				// usedBytes becomes the end of the furthest column.
				usedBytes = Math.max(usedBytes, Integer.parseInt(parts[1]) + type.bytes);
			}
		}
		finally
		{
			reader.close();
		}
	}

	/** A name as a header field: "0" for none, "1 " and the name otherwise */
	protected static String optionalName(String text)
	{
		// A null name is written as "0" and an empty name as "1 ", so the two read back
		// differently.
		return (text == null) ? "0" : "1 " + text;
	}

	protected static String readName(String field)
	{
		return field.startsWith("1 ") ? field.substring(2) : null;
	}

	// ---------------------------------------------------------------- value coding

	protected static boolean isReal(DataType type)
	{
		return type == DataType.Float || type == DataType.FloatIBM || type == DataType.Double;
	}

	/** The value as a whole number (reals are rounded) */
	protected static long load(ByteBuffer buffer, int at, DataType type)
	{
		// ByteBuffer reads big-endian by default, matching the file format.
		switch (type)
		{
			case Short:
				return buffer.getShort(at);
			case Int:
				return buffer.getInt(at);
			case Long:
				return buffer.getLong(at);
			case Bool:
				return buffer.get(at);
			case Text:
				return Column_Abstract.parseLong(loadString(buffer, at, type));
			default:
				double value = loadDouble(buffer, at, type);
				// Reals are rounded to nearest, halves upward: 2.5 gives 3 and -2.5 gives -2.
				return Double.isNaN(value) ? 0 : Math.round(value);
		}
	}

	protected static double loadDouble(ByteBuffer buffer, int at, DataType type)
	{
		switch (type)
		{
			case Float:
			case FloatIBM:
				return buffer.getFloat(at);
			case Double:
				return buffer.getDouble(at);
			case Text:
				String text = loadString(buffer, at, type).trim();
				return text.isEmpty() ? 0.0 : Double.parseDouble(text);
			default:
				return load(buffer, at, type);
		}
	}

	protected static String loadString(ByteBuffer buffer, int at, DataType type)
	{
		switch (type)
		{
			case Text:
				int length = 0;
				// Text ends at the first zero byte, or after type.bytes bytes when none is found.
				while (length < type.bytes && buffer.get(at + length) != 0)
					length++;
				byte[] bytes = new byte[length];
				for (int i = 0; i < length; i++)
					bytes[i] = buffer.get(at + i);
				return new String(bytes, StandardCharsets.UTF_8);
			case Bool:
				return Boolean.toString(buffer.get(at) != 0);
			case Float:
			case FloatIBM:
				return Table_Abstract.plain(buffer.getFloat(at), true);
			case Double:
				return Table_Abstract.plain(buffer.getDouble(at), false);
			default:
				return Long.toString(load(buffer, at, type));
		}
	}

	protected static void store(ByteBuffer buffer, int at, DataType type, long value)
	{
		switch (type)
		{
			case Short:
				// Narrowing keeps the low bits, so 70000 stored as Short reads back as 4464.
				buffer.putShort(at, (short) value);
				break;
			case Int:
				buffer.putInt(at, (int) value);
				break;
			case Long:
				buffer.putLong(at, value);
				break;
			case Bool:
				buffer.put(at, (byte) ((value != 0) ? 1 : 0));
				break;
			case Text:
				storeString(buffer, at, type, Long.toString(value));
				break;
			default:
				storeDouble(buffer, at, type, value);
		}
	}

	protected static void storeDouble(ByteBuffer buffer, int at, DataType type, double value)
	{
		switch (type)
		{
			case Float:
			case FloatIBM:
				buffer.putFloat(at, (float) value);
				break;
			case Double:
				buffer.putDouble(at, value);
				break;
			case Text:
				storeString(buffer, at, type, Double.toString(value));
				break;
			default:
				// Whole-number types get the rounded value, and NaN stores 0.
				store(buffer, at, type, Double.isNaN(value) ? 0 : Math.round(value));
		}
	}

	/** Stores text: a text column keeps its first bytes, a number column reads it (blank is zero) */
	protected static void storeString(ByteBuffer buffer, int at, DataType type, String value)
	{
		String text = (value == null) ? "" : value;
		if (type == DataType.Text)
		{
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			// Writes exactly type.bytes bytes: longer text is cut, shorter text is padded with
			// zeros.
			for (int i = 0; i < type.bytes; i++)
				buffer.put(at + i, (i < bytes.length) ? bytes[i] : 0);
			return;
		}
		Number number = Column_Abstract.parseNumber(text);
		// parseNumber decides the path: a Long result is stored as a whole number, any other
		// result as a double.
		if (number instanceof Long)
			store(buffer, at, type, number.longValue());
		else
			storeDouble(buffer, at, type, number.doubleValue());
	}
}
