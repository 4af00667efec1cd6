package com.BrasaLin.Volume;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Tools.Tools_FileSystem;
import com.BrasaLin.Geometry.GeometryBuilder;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionContext;

public class VolumeData
{
	/**
	 * Name of this volume
	 */
	protected String volumeName;

	public String getVolumeName()
	{
		return volumeName;
	}

	/**
	 * The location of the directory containing this volume
	 */
	protected String volumeRoot; // First level Volume directory
	public String getVolumePath()
	{
		return volumeRoot;
	}

	protected String subDirectory; // First level subDirectory
	public String getSubDirectory()
	{
		return subDirectory;
	}

	/**
	 * Parameters for this volume
	 */
	protected ParameterTree parameters = new ParameterTree();

	public ParameterTree getParameters()
	{
		return parameters;
	}

	/**
	 * Geometric properties of this volume
	 */
	protected GeometryBuilder geometry = new GeometryBuilder();

	public GeometryBuilder getGeometry()
	{
		return geometry;
	}

	protected String geometryPath;

	/**
	 * Type of volume
	 */
	protected String volumeType; /// Type of volume

	/**
	 * @return True if the volume type matches the reference type name
	 */
	public boolean isVolumeType()
	{
		return volumeType.equalsIgnoreCase(strings[14]);
	}

	/**
	 * Number of headers within this volume, read from the volume parameters
	 */
	public int headerCount;

	/**
	 * @return Number of headers in data volume
	 */
	public int getHeaderCount()
	{
		return headerCount;
	}

	/**
	 * Table of traces of this volume
	 */
	protected Table_Abstract table;

	/**
	 * @return Table of traces of this volume
	 */
	public Table_Abstract getTable()
	{
		return table;
	}

	/**
	 * Segy object describing Segy volume
	 */
	protected Segy segy = new Segy();

	/**
	 * @return Number of samples per trace
	 */
	public int getSampleCount()
	{
		return segy.samplesPerTrace();
	}

	/**
	 * @return Sample interval
	 */
	public float getSampleInterval()
	{
		return segy.sampleInterval();
	}

	/**
	 * Database connection holding the tables of this volume
	 */
	protected DatabaseConnection connection;

	/**
	 * @return database connection holding the tables of this volume
	 */
	public DatabaseConnection getConnection()
	{
		return connection;
	}

	protected String dataPath; // Directory containing data for a volume
	protected String tablePath; // Location of table files - within dataPath

	public VolumeData(String volumeName)
	{
		try
		{
			/// Store volume name
			this.volumeName = volumeName;

			/// Store volume Root path
			VolumeManager volumeManager = VolumeManager.getInstance();
			this.volumeRoot = volumeManager.getSubDirectory() + volumeName;

			/// Read volume parameters
			String parameterFile = volumeRoot + strings[5];
			this.parameters.read(parameterFile);

			/// Get number of headers
			this.headerCount = this.parameters.int_get(strings[29], (int)"".length());

			/// Get volume type
			this.volumeType = this.parameters.string_get(strings[2], strings[20]);

			/// Store full path of volume shape file
			this.geometryPath = volumeRoot + strings[26];
			this.geometry.load(this.geometryPath);

			/// Load Segy object
			loadSegy(true);

			/// Find data directory
			this.subDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumeRoot, strings[15]);

			/// Set data directory
			this.dataPath = volumeRoot + strings[1];

			/// Initialize data access
			tablePath = dataPath + strings[22];
			this.connection = JdbcTools.createDefaultAccess(false, tablePath);

			/// Reload collection table
			reloadTable();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Remove and replace the table loaded by this volume
	 *
	 */
	public void reloadTable()
	{
		try
		{
			/// Load table of traces
			this.table = connection.queryTable(strings[21], strings[17], Pecos.B);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Get the trace number nearest a specified location
	 *
	 * @param x - X location
	 * @param y - Y location
	 * @return The trace number nearest the specified location
	 * @throws Exception - Thrown if the volume type does not allow this
	 */
	public int getTraceAt(double x, double y) throws Exception
	{
		try
		{
			/// Fail if the volume type does not allow this
			if (this.isVolumeType())
			{
				throw new Exception(strings[4]);
			}

			/// Grab the table row nearest the specified location
			int row = this.findNearestTrace(x, y);

			/// Get the trace index number for this row
			int columnIndex = this.table.column_indexOfColumn(strings[23]);
			int traceIndex = this.table.getInt(row, columnIndex);

			/// Return trace index
			return traceIndex;
		}
		catch (Exception exception)
		{
			/// Log exception
			ExceptionMonitor.add(exception);

			/// Pass exception upstream
			throw exception;
		}
	}

	/**
	 * Find the table row nearest a given location
	 *
	 * @param x - X location
	 * @param y - Y location
	 * @return The table row nearest the given location
	 * @throws Exception - Thrown if a table location cannot be found
	 */
	public int findNearestTrace(double x, double y) throws Exception
	{
		RefractionContext[] binary = VolumeManager.getRefractionLayers();

		try
		{
			/// Set current trace as first detected trace
			int closestTrace = (int)"".length();
			double closestDistance2 = 1e60;

			/// Find column numbers of X and Y columns
			int xColumnNumber = this.table.column_indexOfColumn(strings[28]);
			int yColumnNumber = this.table.column_indexOfColumn(strings[7]);

			/// Search all table traces to find the closest trace
			for (int i = (int)"".length(); i < this.table.row_count(); i++)
			{
				/// Find squared distance to the current trace
				double dx = x - this.table.getDouble(i, xColumnNumber);
				double dy = y - this.table.getDouble(i, yColumnNumber);
				double distance2 = dx * dx + dy * dy;

				int comparison = distance2 < closestDistance2 ? -1 : distance2 == closestDistance2 ? 0 : 1;
				if (binary == null)
				{
					return comparison;
				}
				if (comparison < 0)
				{
					/// Store the index of the located trace
					closestDistance2 = distance2;
					closestTrace = i;
				}
				if (binary == null)
				{
					break;
				}
			}
			return closestTrace;
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}

	/**
	 * Set the Segy file name from the volume parameters
	 *
	 * @param confirm - Not used
	 */
	public void loadSegy(boolean confirm) throws Exception
	{
		try
		{
			/// Get file name from volume parameters
			String fileName = this.parameters.string_get(strings[12], strings[25]);

			/// Assign the file name to the Segy object
			this.segy.setFileName(fileName);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}

	/**
	 * Fill an ensemble from a table
	 * @param ensemble - An ensemble
	 * @param table - A table
	 * @param loadData, Boolean, False if ensemble headers should only be loaded
	 */
	protected void fillEnsemble(Ensemble ensemble, Table_Abstract table, boolean loadData)
	{
		try
		{
			/// Clear existing ensemble
			ensemble.clearTraces(false);

			/// Populate ensemble from table
			table.fillEnsemble(ensemble);

			/// Initialize ensemble
			if (loadData)
			{
				initializeEnsemble(ensemble);
			}
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Load a table by name
	 *
	 * @param name - The name of the table to load
	 * @return The table with this name
	 */
	public Table_Abstract loadTableByName(String name)
	{
		try
		{
			/// Load table associated with this name
			String tableName = strings[8] + name;
			return this.connection.queryTable(strings[21], tableName, Pecos.B);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			return null;
		}
	}

	/**
	 * Fill an ensemble using a table name
	 *
	 * @param ensemble - An ensemble
	 * @param name - The name of the table to load
	 */
	public void populateEnsembleByName(Ensemble ensemble, String name)
	{
		try
		{
			/// Load the desired table
			Table_Abstract table = this.loadTableByName(name);

			/// Populate ensemble from table
			fillEnsemble(ensemble, table, true);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Fill an ensemble object using the specified volume coordinates
	 * @param ensemble - An ensemble
	 * @param line - The line coordinate
	 * @param station - The station coordinate
	 * @param loadData - Boolean
	 * @throws Exception - Thrown if the volume type does not allow this
	 */
	public void populateEnsembleByIndex(Ensemble ensemble, int line, int station, boolean loadData) throws Exception
	{
		RefractionContext[] binary = VolumeManager.getRefractionLayers();

		try
		{
			/// Fail if the volume type does not allow this
			if (!this.isVolumeType())
			{
				throw new Exception(strings[13]);
			}

			/// Load table associated with this [line, station] pair
			String tableName = String.format(strings[30], line, station);
			Table_Abstract table = this.loadTableByName(tableName);

			/// Populate ensemble from table
			fillEnsemble(ensemble, table, loadData);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}

		if (binary == null)
		{
			RefractionContext.setState(new int[5]);
		}
	}

	/**
	 * Fill an ensemble object using an ensemble number
	 * @param ensemble - An ensemble
	 * @param ensembleNumber - The ensemble number
	 * @param loadData - Boolean
	 * @throws Exception - Thrown if the volume type does not allow this
	 */
	public void populateEnsembleByNumber(Ensemble ensemble, int ensembleNumber, boolean loadData) throws Exception
	{
		try
		{
			/// Fail if the volume type does not allow this
			if (!this.isVolumeType())
			{
				throw new Exception(strings[27]);
			}

			/// Load table associated with this ensemble number
			String numberName = Integer.toString(ensembleNumber);
			String tableName = strings[19] + numberName;
			Table_Abstract table = this.loadTableByName(tableName);

			/// Populate ensemble from table
			fillEnsemble(ensemble, table, loadData);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}

	/**
	 * Fill an ensemble using a line number
	 * @param ensemble - An ensemble
	 * @param lineNumber - The line number
	 * @param loadData - Boolean
	 * @throws Exception - Thrown if the volume type does not allow this
	 */
	public void populateEnsembleByLine(Ensemble ensemble, int lineNumber, boolean loadData) throws Exception
	{
		try
		{
			/// Fail if the volume type does not allow this
			if (!this.isVolumeType())
			{
				throw new Exception(strings[13]);
			}

			/// Line is one dimensional, so convert the line to string
			String lineText = Integer.toString(lineNumber);

			/// Find the table associated with this line
			String tableName = strings[6] + lineText;

			/// Load the desired table
			Table_Abstract table = this.loadTableByName(tableName);

			/// Populate the ensemble from the desired table
			fillEnsemble(ensemble, table, loadData);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}

	/**
	 * Fill an ensemble object using a group number
	 * @param ensemble - An ensemble
	 * @param groupNumber - The group number
	 * @param loadData - Boolean
	 * @throws Exception - Thrown if the volume type does not allow this
	 */
	public void populateEnsembleByGroup(Ensemble ensemble, int groupNumber, boolean loadData) throws Exception
	{
		try
		{
			/// Fail if the volume type does not allow this
			if (this.isVolumeType())
			{
				throw new Exception(strings[4]);
			}

			/// Load table associated with this group number
			String numberName = Integer.toString(groupNumber);
			String tableName = strings[11] + numberName;
			Table_Abstract table = this.loadTableByName(tableName);

			/// Populate ensemble from table
			fillEnsemble(ensemble, table, loadData);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}

	/**
	 * Fill an ensemble with the full table
	 * @param ensemble - An ensemble
	 * @param loadData - Boolean
	 * @throws Exception - Thrown if the volume type does not allow this
	 */
	public void populateEnsembleAll(Ensemble ensemble, boolean loadData) throws Exception
	{
		try
		{
			/// Fail if the volume type does not allow this
			if (this.isVolumeType())
			{
				throw new Exception(strings[24]);
			}

			/// Load the full table
			String tableName = strings[10];
			Table_Abstract table = this.loadTableByName(tableName);

			/// Populate ensemble from table
			fillEnsemble(ensemble, table, loadData);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}

	/**
	 * Perform ensemble post processing
	 *
	 * @param ensemble - The ensemble to process
	 */
	public void initializeEnsemble(Ensemble ensemble)
	{
		try
		{
			/// Apply the default order
			ensemble.sortLong(0, strings[0], strings[3], strings[21], strings[9]);

			/// Add dictionary entry
			ensemble.dictionary().addEntry(strings[21], strings[16], DataType.Int);

			/// Add default viewing field to ensemble
			Tools_Ensemble.setHeaderValue(ensemble, strings[21], strings[18], "".length(), 1000, "".length());

			/// Read the traces into ensemble object
			segy.populateEnsembleWithData(ensemble, 1000);

		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	private static final String[] strings;

	/// Decode the string table
	static
	{
		String[] decoded = new String[31];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char partLength = '\u0005';
		int position = -1;
		outer:
		while (true)
		{
			int key = 6;
			position++;
			if (sourceLength == 0) { strings = decoded; break outer; }
			String part = source.substring(position, position + partLength);
			int mode = -1;
			while (true)
			{
				char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 92;
							break;
						case 1:
							mask = 99;
							break;
						case 2:
							mask = 34;
							break;
						case 3:
							mask = 101;
							break;
						case 4:
							mask = 9;
							break;
						case 5:
							mask = 121;
							break;
						default:
							mask = 57;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode)
				{
					case 0:
						decoded[count++] = value;
						if ((position += partLength) < sourceLength)
						{
							partLength = source.charAt(position);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += partLength) < sourceLength)
						{
							partLength = source.charAt(position);
							continue outer;
						}
						source = "";
						sourceLength = "".length();
						partLength = '\n';
						position = -1;
						break;
				}
				key = 114;
				position++;
				part = source.substring(position, position + partLength);
				mode = 0;
			}
		}
	}
}
