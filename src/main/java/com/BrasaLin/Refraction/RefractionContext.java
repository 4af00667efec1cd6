package com.BrasaLin.Refraction;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.History;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.Seismic.SparseCmpGatherManager;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Geometry.TableParserConflict;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Math.AzimuthSelector;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Seismic.ISeismicFile;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.PostgresAccess;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Math.CoordinateLookup;
import com.BrasaLin.Math.CoordinateTransformer;
import com.BrasaLin.Math.World3D;
import com.BrasaLin.Refraction.DelayTime.DelayKindSetting;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;
import com.BrasaLin.Refraction.layers.LayerInfo;
import com.BrasaLin.Stack.InterpolatorRegistry;
import com.BrasaLin.Stack.StackDirectory;
import com.BrasaLin.Windows.Action.ActionProgressDialog;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

import java.awt.geom.Point2D;
import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * The one open refraction (statics) project: its folder under SharedApplicationData.staticsProjectPath(), its name
 * and parameters, its database (a PostgresAccess named after the project), its shot and receiver tables with their
 * id to row maps, its trace table, its grids and its action queue.
 * The shot and receiver tables are the database tables "shots" and "receivers"; their first column is the station id.
 */
public class RefractionContext
{
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Static
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public static synchronized RefractionContext getInstance()
	{
		if (instance == null)
			instance = new RefractionContext();
		return instance;
	}

	/** Guard state (obfuscation leftover): null on the normal path */
	public static int[] getState()
	{
		return state;
	}

	public static void setState(int[] value)
	{
		state = value;
	}

	/** Loads the delay-time state of the open project, if not loaded yet */
	public static void prepare()
	{
		getInstance().getDelayTimeContext();
	}

	/** Guard sink (obfuscation leftover): does nothing */
	public static void init()
	{
	}

	/** Brings the project's column lists up to date: they are read from the tables each time, so nothing is to do */
	public static void update()
	{
	}

	/** Developer mode (the pickers' extra editor tabs; they leave the plot data alone then): off */
	public boolean isDeveloperMode()
	{
		return false;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Project
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** @return the folder that holds every project, with a trailing separator */
	public String getDirectory()
	{
		return SharedApplicationData.staticsProjectPath();
	}

	/**
	 * Runs the action that makes the project (ProjectAction) and so opens it
	 *
	 * @return true when a project is open after it
	 */
	public boolean openProject(ActionBase action)
	{
		try
		{
			if (!action.execute(new ActionStatus()))
				ExceptionMonitor.add(new Exception(action.errorMessage));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return isProjectOpen();
	}

	/**
	 * Opens the named project (a folder under getDirectory(), see ProjectAction) and closes the one open before; the
	 * panels hear of the new project version on the event thread, once the project is open
	 *
	 * @return true when it is open
	 */
	public synchronized boolean openProject(String name)
	{
		try
		{
			closeProject();
			String folder = getDirectory() + name + File.separator;
			if (!Tools_FileSystem.exists_path(folder))
				return false;
			ParameterTree tree = new ParameterTree();
			if (Tools_FileSystem.exists_file(folder + PARAMETER_FILE))
				tree.read(folder + PARAMETER_FILE);
			database = new PostgresAccess(false, name);
			projectName = name;
			projectFolder = folder;
			if (interpolators != null)
				interpolators.open(projectPath() + "stacks" + File.separator);
			parameters = tree;
			history = new History(folder + HISTORY_FILE);
			shotTable = loadTable(SHOT_TABLE);
			receiverTable = loadTable(RECEIVER_TABLE);
			shotMap = indexTable(shotTable);
			receiverMap = indexTable(receiverTable);
			gridConversion = new Grid3D_Conversion();
			if (Tools_FileSystem.exists_file(folder + GRID_FILE))
				gridConversion.read(folder + GRID_FILE);
			binningGrid = new BinningGrid(gridConversion);
			saveParameters();
			SwingUtilities.invokeLater(() -> Messenger.broadcast(Messenger.Message.ProjectVersionChanged, this, null));
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			closeProject();
			return false;
		}
	}

	protected void closeProject()
	{
		if (database != null)
			database.close();
		closeTraceTable();
		database = null;
		projectName = null;
		projectFolder = null;
		parameters = new ParameterTree();
		shotTable = new Table_Memory();
		receiverTable = new Table_Memory();
		shotMap = new HashMap_Integer();
		receiverMap = new HashMap_Integer();
		delayTimeContext = null;
		flowCounter = null;
		history = new History(null);
		gatherManager = new SparseCmpGatherManager();
		if (interpolators != null)
			interpolators.close();
		stackDirectory = null;
		moveoutTrend = null;
		openEntries = null;
		activeEnsemble = null;
		velocityModel = null;
		modelState = null;
		gridVelocityModel = null;
		interactiveModel = null;
		tomographyResult = null;
		travelTimeSolver = null;
		if (upholeModel != null)
		{
			// one model for the program's life, as the uphole window keeps it: the next project's starts empty
			upholeModel.stations.clear();
			upholeModel.clear();
		}
		fwiModel = null;
	}

	public boolean isProjectOpen()
	{
		return projectFolder != null;
	}

	/** Reads the shot and receiver tables from the database and the trace table from the folder again, and tells the panels of the new version */
	public void refresh()
	{
		try
		{
			if (!isProjectOpen())
				return;
			shotTable = loadTable(SHOT_TABLE);
			receiverTable = loadTable(RECEIVER_TABLE);
			shotMap = indexTable(shotTable);
			receiverMap = indexTable(receiverTable);
			reloadTraceTable();
			notifyDataChanged();
			Messenger.broadcast(Messenger.Message.ProjectVersionChanged, this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @return the project's history (lines that its save appends to the history file in the project folder) */
	public History getHistory()
	{
		return history;
	}

	/** @return true when the menus show their advanced items too (application setting, on by default) */
	public boolean isAdvancedMode()
	{
		return SharedApplicationData.singleton().getParameterTree().bool_get(ADVANCED_MODE_KEY, true);
	}

	/** @return true when SEG-Y files are checked before they are converted (application setting, on by default) */
	public boolean isFileCheckEnabled()
	{
		return SharedApplicationData.singleton().getParameterTree().bool_get(FILE_CHECK_KEY, true);
	}

	/** @return false while a job has switched the project's processing off (the sequence steps then pass ensembles through) */
	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public String projectName()
	{
		return projectName;
	}

	/** @return the project's folder, with a trailing separator */
	public String projectPath()
	{
		return projectFolder;
	}

	public ParameterTree getParameters()
	{
		return parameters;
	}

	public void saveParameters()
	{
		try
		{
			if (isProjectOpen())
				parameters.save(projectFolder + PARAMETER_FILE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasParameter(String key)
	{
		return parameters.string_exists(key);
	}

	/** Marks the project's tables as changed since they were saved, or not: nothing reads it */
	public void setModified(boolean value)
	{
	}

	public boolean units_feet()
	{
		return parameters.bool_get(FEET_KEY, false);
	}

	public boolean is3D()
	{
		return parameters.bool_get(GRID_3D_KEY, false);
	}

	/** @return true when stations are placed from the coordinate table rather than from inline and crossline */
	public boolean usesCoordinateTable()
	{
		return parameters.bool_get(COORDINATE_TABLE_KEY, false);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Database and tables
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public DatabaseConnection getDatabase()
	{
		return database;
	}

	/** Tells the listeners that table columns changed */
	public void notifyDataChanged()
	{
		Messenger.broadcast(Messenger.Message.ColumnsModified, this, null);
	}

	public Table_Abstract shotTable()
	{
		return shotTable;
	}

	public Table_Abstract receiverTable()
	{
		return receiverTable;
	}

	/** @return shot id to shot table row */
	public HashMap_Integer getShotMap()
	{
		return shotMap;
	}

	/** @return receiver id to receiver table row */
	public HashMap_Integer getReceiverMap()
	{
		return receiverMap;
	}

	/** Gives the shot table, and its database table, the Double column with the value where it has none */
	public void ensureShotColumn(String name, double value)
	{
		ensureColumn(shotTable, name, value);
	}

	public void ensureReceiverColumn(String name, double value)
	{
		ensureColumn(receiverTable, name, value);
	}

	protected void ensureColumn(Table_Abstract table, String name, double value)
	{
		try
		{
			if (name == null || table.column_exists(name))
				return;
			int column = table.column_append(name, DataType.Double);
			for (int row = 0; row < table.row_count(); row++)
				table.putDouble(row, column, value);
			if (database != null)
				database.setDoubleValue(table.name(), name, value);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @return the names of the tables of the project database */
	public ArrayList<String> getTableNames() throws Exception
	{
		return database.getTableNames();
	}

	/** @return the names of the columns of the database table, in alphabetical order when sorted */
	public ArrayList<String> getColumnNames(String table, boolean sorted) throws Exception
	{
		ArrayList<String> names = database.getColumnNames(table);
		if (sorted)
			names.sort(String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	/** @return the name of the station id column, the shot table's first (null while it has none) */
	public String getKeyColumn()
	{
		return (shotTable.column_count() > 0) ? shotTable.column_name(0) : null;
	}

	/** @return the columns that the shot and the receiver table both hold, the given one among them only when withColumn */
	public ArrayList<String> getAliases(String column, boolean withColumn)
	{
		ArrayList<String> names = ColumnChecks.getColumnNames(shotTable, receiverTable);
		if (!withColumn)
			names.removeIf(name -> name.equalsIgnoreCase(column));
		return names;
	}

	/** @return the conflicts of the points an import matched, kept for the database tabs */
	public HashMap_Integers<TableParserConflict> getMatchedConflicts()
	{
		return matchedConflicts;
	}

	/** @return the conflicts of the other points of an import */
	public HashMap_Integers<TableParserConflict> getOtherConflicts()
	{
		return otherConflicts;
	}

	/** @return true when the shot and receiver tables hold rows */
	public boolean isTableLoaded()
	{
		return shotTable.row_count() > 0 && receiverTable.row_count() > 0;
	}

	/** The named table of the project database, or an empty one of that name where the database has none */
	protected Table_Abstract loadTable(String name) throws Exception
	{
		// the schema is the project's name, a pattern to the metadata: its '_' and '%' are escaped so they match only themselves
		try (ResultSet found = database.getConnection().getMetaData().getTables(null, database.getConnection().getSchema().replaceAll("[\\\\_%]", "\\\\$0"), name, null))
		{
			if (found.next())
				return database.queryTable(name, "SELECT * FROM " + name, 0);
		}
		Table_Abstract table = new Table_Memory();
		table.setName(name);
		return table;
	}

	/** Maps the ids of the table's first column to their rows */
	protected static HashMap_Integer indexTable(Table_Abstract table)
	{
		HashMap_Integer map = new HashMap_Integer();
		if (table.column_count() > 0)
			for (int row = 0; row < table.row_count(); row++)
				map.put(table.getInt(row, 0), row);
		return map;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Trace table
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** @return the holder of the trace table saved in the project folder (opened on first use) */
	public synchronized TraceTable_Huge_Wrapper getTraceSource()
	{
		if (traceSource == null && isProjectOpen())
			traceSource = new TraceTable_Huge_Wrapper(projectFolder);
		return traceSource;
	}

	public ITraceTable getTraceTable()
	{
		TraceTable_Huge_Wrapper source = getTraceSource();
		return (source == null) ? null : source.traceTable();
	}

	/** Opens the trace table again, to take in what was written to the project folder since */
	public void reloadTraceTable()
	{
		closeTraceTable();
		getTraceSource();
		Messenger.broadcast(Messenger.Message.TraceTableReloaded, this, null);
	}

	public synchronized void closeTraceTable()
	{
		if (traceSource != null)
			traceSource.close();
		traceSource = null;
		coordinateLookup = null;
		moveoutTrend = null;
	}

	/** Makes the ensemble the one the picking shows (the panels that write station values read it) */
	public void setActiveEnsemble(Ensemble ensemble)
	{
		activeEnsemble = ensemble;
	}

	/** @return the ensemble the picking shows, or null */
	public Ensemble getActiveEnsemble()
	{
		return activeEnsemble;
	}

	/** Nothing to do ahead: the trace table widens its rows itself when a column is appended */
	public void expandTableMemory()
	{
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Reading traces
	//
	// The trace table holds a row a trace: its header values, among them the ID of its SEG-Y file
	// (Segy.fileIdName) and its index in that file (Segy.traceIndexName). The files table (a table saved
	// in the project folder, see Table_Memory.saveToPath) lists the imported SEG-Y files: their ID, name
	// and directory. A trace read from the project has its row as its id.
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** One file of the project's traces, with the ID its traces name it by */
	public static class EnsembleEntry
	{
		public ISeismicFile ensemble;
		public int fileId;
	}

	/** @return the project's readable SEG-Y files, from its files table */
	public ArrayList<EnsembleEntry> ensembleEntries()
	{
		ArrayList<EnsembleEntry> entries = openEntries;
		if (entries != null)
			return entries;
		entries = new ArrayList<EnsembleEntry>();
		Table_Memory files = getFileTable();
		if (files == null)
			return entries;
		int id = files.column_indexOfColumn(Segy.fileIdName);
		int name = files.column_indexOfColumn(FILE_NAME_COLUMN);
		int directory = files.column_indexOfColumn(FILE_DIRECTORY_COLUMN);
		for (int row = 0; row < files.row_count() && id >= 0 && name >= 0 && directory >= 0; row++)
		{
			Segy segy = new Segy();
			segy.setFileName(new File(files.getString(row, directory), files.getString(row, name)).getPath(), false);
			segy.constrained = true;
			if (!segy.isFileOK())
				continue;
			EnsembleEntry entry = new EnsembleEntry();
			entry.ensemble = segy;
			entry.fileId = files.getInt(row, id);
			entries.add(entry);
		}
		return entries;
	}

	/** Keeps the project's files open for the reads until endTraceRead */
	public void beginTraceRead()
	{
		openEntries = null;
		openEntries = ensembleEntries();
	}

	public void endTraceRead()
	{
		openEntries = null;
	}

	/** @return the most samples a trace of the project's files has */
	public int getSampleCount()
	{
		int count = 0;
		for (EnsembleEntry entry : ensembleEntries())
			count = Math.max(count, entry.ensemble.samplesPerTrace());
		return count;
	}

	/** Makes the ensemble hold the traces of the count rows from the first on (those in the table) */
	public void readEnsemble(Ensemble ensemble, long firstRow, int count, boolean withSamples)
	{
		long[] rows = new long[Math.max(0, count)];
		for (int i = 0; i < rows.length; i++)
			rows[i] = firstRow + i;
		ensemble_Indices(ensemble, rows, rows.length, withSamples);
	}

	/** Makes the ensemble hold the traces of the first count rows given (rows outside the table are passed over) */
	public void ensemble_Indices(Ensemble ensemble, long[] rows, int count, boolean withSamples)
	{
		ensemble.clearTraces(false);
		ITraceTable table = getTraceTable();
		for (int i = 0; table != null && i < Math.min(count, rows.length); i++)
		{
			if (rows[i] >= 0 && rows[i] < table.rowCount())
				ensemble.addTrace().id = (int) rows[i];
		}
		process(ensemble, true, withSamples);
	}

	/** Makes the ensemble hold the traces of the shot (by its ID) */
	public void ensemble_Shot(Ensemble ensemble, int shot, boolean withSamples)
	{
		ensemble.clearTraces(false);
		if (getTraceSource() != null)
			getTraceSource().populateEnsemble(ensemble, Tools_Ensemble.shotIdName, shot, shot);
		process(ensemble, false, withSamples);
	}

	/** Makes the ensemble hold the traces whose midpoint lies within radius bins of the bin (inline, crossline) of the project's grid */
	public void ensemble_Bin3D(Ensemble ensemble, int inline, int crossline, int radius, boolean withSamples)
	{
		Grid3D_Conversion grid = gridConversion.clone();
		ArrayList<Long> rows = new ArrayList<Long>();
		scanMidpoints((row, x, y) -> {
			grid.setWorldLocation(x, y);
			if (Math.abs(grid.P - inline) <= radius && Math.abs(grid.Q - crossline) <= radius)
				rows.add(row);
		});
		ensemble_Indices(ensemble, toArray(rows), rows.size(), withSamples);
	}

	/** Makes the ensemble hold the traces whose midpoint is nearest to a point of the coordinate lookup within radius points of the index */
	public void ensemble_Bin2D(Ensemble ensemble, int index, int radius, boolean withSamples)
	{
		ArrayList<Long> rows = new ArrayList<Long>();
		scanMidpoints((row, x, y) -> {
			int nearest = getCoordinateLookup().nearestIndex(x, y);
			if (nearest >= 0 && Math.abs(nearest - index) <= radius)
				rows.add(row);
		});
		ensemble_Indices(ensemble, toArray(rows), rows.size(), withSamples);
	}

	/**
	 * Fills the traces of the ensemble (their ids are trace-table rows): with headers their header values
	 * from the trace table, with samples their samples from the project's files; then their offsets and azimuths
	 */
	public void process(Ensemble ensemble, boolean headers, boolean samples)
	{
		try
		{
			ITraceTable table = getTraceTable();
			if (headers && table != null)
				table.fillEnsembleHeaders(ensemble);
			if (samples)
				for (EnsembleEntry entry : ensembleEntries())
					entry.ensemble.populateEnsembleWithData(ensemble, entry.fileId);
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Makes a gather of the traces: keeps those in the offset range and the azimuth sector of the sequence
	 * settings (from the start angle, the end angle wide; where they are on), runs the sequence with its editors' values on them (where its mode is on)
	 * and puts them in order of offset
	 */
	public void finishEnsemble(Ensemble ensemble)
	{
		try
		{
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			if (isRangeEnabled())
				ensemble.filter(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.offsetName, getRangeMin(), getRangeMax());
			if (isAngleEnabled())
			{
				AzimuthSelector sector = new AzimuthSelector();
				sector.setLimits(getStartAngle() + 0.5 * getEndAngle(), getEndAngle(), false);
				ensemble.filterAzimuth(sector);
			}
			if (isModeEnabled())
			{
				EnsembleWorker_Sequence sequence = getSequenceWorker();
				if (sequence.isDirty())
					sequence.getParametersFromWidgets();
				sequence.work(ensemble).copyToOtherEnsemble(ensemble);
			}
			ensemble.sortDouble(0, EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.offsetName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @return the CMP gathers that the sort (SortAction) made */
	public SparseCmpGatherManager getGatherManager()
	{
		return gatherManager;
	}

	/** Receives a trace-table row and the midpoint of its trace */
	protected interface MidpointVisitor
	{
		void visit(long row, double x, double y);
	}

	/** Hands every trace-table row with its trace's midpoint to the visitor (none without shot and receiver positions) */
	protected void scanMidpoints(MidpointVisitor visitor)
	{
		ITraceTable table = getTraceTable();
		if (table == null)
			return;
		int sx = table.column_indexOfColumn(Tools_Ensemble.shotXName);
		int sy = table.column_indexOfColumn(Tools_Ensemble.shotYName);
		int rx = table.column_indexOfColumn(Tools_Ensemble.receiverXName);
		int ry = table.column_indexOfColumn(Tools_Ensemble.receiverYName);
		if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
			return;
		for (long row = 0; row < table.rowCount(); row++)
			visitor.visit(row, 0.5 * (table.getDouble(row, sx) + table.getDouble(row, rx)), 0.5 * (table.getDouble(row, sy) + table.getDouble(row, ry)));
	}

	protected static long[] toArray(ArrayList<Long> list)
	{
		long[] array = new long[list.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = list.get(i);
		return array;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Grids
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public Grid3D_Conversion getGridConversion()
	{
		return gridConversion;
	}

	public BinningGrid getBinningGrid()
	{
		return binningGrid;
	}

	/** @return a new, empty binning grid over the project's grid */
	public BinningGrid createGrid()
	{
		return new BinningGrid(gridConversion);
	}

	/**
	 * @return the points of the project's 2-D line, made on first use: the centres of its bins at the inline bin size along the
	 *         line fitted to the traces' midpoints (as the 2-D SEG-Y import bins them), each with its bin number
	 */
	public synchronized CoordinateLookup getCoordinateLookup()
	{
		if (coordinateLookup != null)
			return coordinateLookup;
		coordinateLookup = new CoordinateLookup();
		CoordinateTransformer line = new CoordinateTransformer();
		double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE };
		if (!is3D())
			scanMidpoints((row, x, y) -> line.addPoint(x, y));
		line.getSolution();
		double size = gridConversion.inlineBinSize(), step = size / Math.sqrt(1.0 + line.slope * line.slope);
		if (!line.hasSolution() || !(size > 0.0))
			return coordinateLookup;
		scanMidpoints((row, x, y) -> {
			line.project(x, y);
			range[0] = Math.min(range[0], line.distance);
			range[1] = Math.max(range[1], line.distance);
		});
		for (long bin = Math.round(range[0] / size); bin <= Math.round(range[1] / size); bin++)
			coordinateLookup.addPoint(bin * step, line.evaluate(bin * step), bin);
		return coordinateLookup;
	}

	/** @return true when the project bins along its 2-D line (by the points of the coordinate lookup), not in a 3-D grid */
	public boolean has2DBinGrid()
	{
		return !is3D();
	}

	/** @return the project's moveout trend (time shifts by midpoint and offset, see MoveoutTrend), accumulated from its traces' headers and picks on first use */
	public synchronized MoveoutTrend moveoutTrend()
	{
		if (moveoutTrend == null)
		{
			moveoutTrend = new MoveoutTrend(5000.0, 30000.0, 1000.0);
			try
			{
				Ensemble traces = new Ensemble();
				readEnsemble(traces, 0, (getTraceTable() == null) ? 0 : (int) getTraceTable().rowCount(), false);
				moveoutTrend.accumulateEnsemble(traces, false);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		return moveoutTrend;
	}

	/** Counts the traces in the bins of the binning grid (the fold map) by their midpoints; unless adding, the map is emptied first */
	public void computeFold(boolean add)
	{
		if (!add)
			clearFoldMap();
		float[][] fold = binningGrid.getValues();
		scanMidpoints((row, x, y) -> {
			binningGrid.setWorldLocation(x, y);
			if (binningGrid.inlineIndex >= 0 && binningGrid.inlineIndex < fold.length && binningGrid.crosslineIndex >= 0 && binningGrid.crosslineIndex < fold[0].length)
				fold[binningGrid.inlineIndex][binningGrid.crosslineIndex]++;
		});
	}

	public void clearFoldMap()
	{
		binningGrid.clear();
	}

	/** @return true while the project has no grid of its own (none saved in its folder) */
	public boolean needsActiveWorld()
	{
		return isProjectOpen() && !Tools_FileSystem.exists_file(projectFolder + GRID_FILE);
	}

	/** Sets the world fields to a grid over the traces' midpoints: its origin at their lower left, north up, the project grid's bin sizes */
	public void computeWorldExtent()
	{
		double[] extent = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		scanMidpoints((row, x, y) -> {
			extent[0] = Math.min(extent[0], x);
			extent[1] = Math.min(extent[1], y);
			extent[2] = Math.max(extent[2], x);
			extent[3] = Math.max(extent[3], y);
		});
		if (extent[0] > extent[2])
			return;
		worldOrigin = new Point2D.Double(extent[0], extent[1]);
		worldRotation = 0.0;
		worldInlineSpacing = gridConversion.inlineBinSize();
		worldCrosslineSpacing = gridConversion.crosslineBinSize();
		worldWidth = extent[2] - extent[0];
		worldHeight = extent[3] - extent[1];
	}

	/** Makes the world the project's grid, its bins covering the extent computeWorldExtent found, and saves it */
	public void setActiveWorld(World3D world)
	{
		world.setRange(world.inlineAtOrigin(), world.inlineAtOrigin() + (int) Math.ceil(worldWidth / world.inlineBinSize()),
				world.crosslineAtOrigin(), world.crosslineAtOrigin() + (int) Math.ceil(worldHeight / world.crosslineBinSize()));
		setActiveGrid(world);
	}

	/** Makes the grid the project's: its binning grid (the fold map) anew over it and its 2-D line anew at its bin size, saved in the project folder */
	public synchronized void setActiveGrid(Grid3D_Conversion grid)
	{
		gridConversion = grid;
		binningGrid = new BinningGrid(grid);
		coordinateLookup = null;
		if (isProjectOpen())
			grid.save(projectFolder + GRID_FILE);
	}

	/** @return the files of the refractor layer (0 the first), or null without a project or such a layer */
	public LayerInfo getLayerInfo(int layer)
	{
		if (!isProjectOpen() || layer < 0 || layer >= Ensemble.layerCount)
			return null;
		return new LayerInfo(projectFolder + LAYER_PREFIX + layer);
	}

	/** @return the project polygon, read from the project folder on first use (empty without a project) */
	public synchronized FlowCounter getFlowCounter()
	{
		if (flowCounter == null)
		{
			flowCounter = new FlowCounter();
			if (isProjectOpen())
				flowCounter.read(projectFolder + POLYGON_FILE);
		}
		return flowCounter;
	}

	/** Saves the project polygon after it was changed */
	public void polygonModified()
	{
		if (isProjectOpen())
			getFlowCounter().write(projectFolder + POLYGON_FILE);
	}

	/** @return how the project polygon is used */
	public PolygonOptions getPolygonOptions()
	{
		return polygonOptions;
	}

	/** The use of the project polygon: the filters use it where it has an outline */
	public class PolygonOptions
	{
		public boolean isEnabled()
		{
			return getFlowCounter().isValid();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Sequence settings (see finishEnsemble), angles in radians
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** @return the sequence that finishEnsemble runs on gathers */
	public synchronized EnsembleWorker_Sequence getSequenceWorker()
	{
		if (sequenceWorker == null)
		{
			sequenceWorker = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker.setRefractionStaticsProject(this);
		}
		return sequenceWorker;
	}

	public boolean isModeEnabled()
	{
		return parameters.bool_get(SEQUENCE_MODE_KEY, false);
	}

	public void setModeEnabled(boolean value)
	{
		parameters.bool_put(SEQUENCE_MODE_KEY, value);
		saveParameters();
	}

	/** Tells the panels to read their gathers again, with the mode as now set */
	public void updateMode()
	{
		Messenger.broadcast(Messenger.Message.ReloadAllGathers, this, null);
	}

	public boolean isRangeEnabled()
	{
		return parameters.bool_get(RANGE_KEY, false);
	}

	public void setRangeEnabled(boolean value)
	{
		parameters.bool_put(RANGE_KEY, value);
		saveParameters();
	}

	public double getRangeMin()
	{
		return parameters.double_get(RANGE_MIN_KEY, 0.0);
	}

	public void setRangeMin(double value)
	{
		parameters.double_put(RANGE_MIN_KEY, value);
		saveParameters();
	}

	public double getRangeMax()
	{
		return parameters.double_get(RANGE_MAX_KEY, 30000.0);
	}

	public void setRangeMax(double value)
	{
		parameters.double_put(RANGE_MAX_KEY, value);
		saveParameters();
	}

	public boolean isAngleEnabled()
	{
		return parameters.bool_get(ANGLE_KEY, false);
	}

	public void setAngleEnabled(boolean value)
	{
		parameters.bool_put(ANGLE_KEY, value);
		saveParameters();
	}

	public double getStartAngle()
	{
		return parameters.double_get(START_ANGLE_KEY, 0.0);
	}

	public void setStartAngle(double value)
	{
		parameters.double_put(START_ANGLE_KEY, value);
		saveParameters();
	}

	public double getEndAngle()
	{
		return parameters.double_get(END_ANGLE_KEY, Math.PI / 4.0);
	}

	public void setEndAngle(double value)
	{
		parameters.double_put(END_ANGLE_KEY, value);
		saveParameters();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Delay time
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** @return the delay-time state of the open project (of no project when none is open) */
	public synchronized DelayTimeContext getDelayTimeContext()
	{
		if (delayTimeContext == null)
			delayTimeContext = new DelayTimeContext(projectFolder);
		return delayTimeContext;
	}

	public DelayTimeCalculator calculator()
	{
		return getDelayTimeContext().getCalculator();
	}

	public DelayModeKind.DelayModeOption getDelayMode()
	{
		return DelayModeKind.fromIndex(parameters.int_get(DELAY_MODE_KEY, 0));
	}

	public void setDelayMode(DelayModeKind.DelayModeOption mode)
	{
		parameters.int_put(DELAY_MODE_KEY, DelayModeKind.toIndex(mode));
		saveParameters();
	}

	public DelayKindSetting.DelayKindOption getDelayKind()
	{
		return DelayKindSetting.fromIndex(parameters.int_get(DELAY_KIND_KEY, 0));
	}

	public void setDelayKind(DelayKindSetting.DelayKindOption kind)
	{
		parameters.int_put(DELAY_KIND_KEY, DelayKindSetting.toIndex(kind));
		saveParameters();
	}

	/** @return the delay velocity (see DelayKindSetting) */
	public double getDelayValue()
	{
		return parameters.double_get(DELAY_VALUE_KEY, 5000.0);
	}

	public void setDelayValue(double value)
	{
		parameters.double_put(DELAY_VALUE_KEY, value);
		saveParameters();
	}

	public int getCorrectionValue()
	{
		return parameters.int_get(CORRECTION_VALUE_KEY, 4);
	}

	public void setCorrectionValue(int value)
	{
		parameters.int_put(CORRECTION_VALUE_KEY, value);
		saveParameters();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Actions
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public ActionRunner getActionRunner()
	{
		return actionRunner;
	}

	/** Runs the action alone, with its progress shown */
	public void runAction(ActionBase action)
	{
		actionRunner.run(action);
	}

	public void queueAction(ActionBase action)
	{
		actionRunner.add(action);
	}

	/** Runs the queued actions in order, with their progress shown, and empties the queue */
	public void doNextQueuedAction()
	{
		new ActionProgressDialog(actionRunner);
		actionRunner.clear();
	}

	/** Cancels the running action and drops the queued ones (the sort set up and not run) */
	public void cancelSort()
	{
		actionRunner.cancel();
		actionRunner.clear();
	}

	/** Drops the CMP gathers that the sort made */
	public void undoSort()
	{
		gatherManager = new SparseCmpGatherManager();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Stacks
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** @return a new, empty binning grid with the bin sizes over the project's stations (x and y after the id) widened by the margin */
	public BinningGrid createGrid(double inlineBinSize, double crosslineBinSize, double margin)
	{
		Range_Double x = new Range_Double(), y = new Range_Double();
		for (Table_Abstract table : new Table_Abstract[] { shotTable, receiverTable })
		{
			for (int row = 0; table.column_count() > 2 && row < table.row_count(); row++)
			{
				x.expandRange(table.getDouble(row, 1));
				y.expandRange(table.getDouble(row, 2));
			}
		}
		Grid3D_Conversion grid = new Grid3D_Conversion();
		double minX = (x.rangeMax() >= x.rangeMin()) ? x.rangeMin() : 0.0, minY = (y.rangeMax() >= y.rangeMin()) ? y.rangeMin() : 0.0;
		grid.setOrigin(minX - margin, minY - margin);
		grid.setBinSize(inlineBinSize, crosslineBinSize);
		grid.setRange(0, (int) Math.ceil((Math.max(0.0, x.range()) + 2.0 * margin) / inlineBinSize),
			0, (int) Math.ceil((Math.max(0.0, y.range()) + 2.0 * margin) / crosslineBinSize));
		return new BinningGrid(grid);
	}

	/** @return the name of the station table the delay-time pages list columns of (the shot table) */
	public String getActiveTable()
	{
		return shotTable.name();
	}

	/** @return the project's stack versions, kept in its stacks folder; one registry, so its holders follow the open project */
	public synchronized InterpolatorRegistry interpolators()
	{
		if (interpolators == null)
			interpolators = new InterpolatorRegistry(projectPath() + "stacks" + File.separator);
		return interpolators;
	}

	/** @return the project's line stacks, kept in its lines folder */
	public synchronized StackDirectory getStackDirectory()
	{
		if (stackDirectory == null)
			stackDirectory = new StackDirectory(projectPath() + "lines" + File.separator);
		return stackDirectory;
	}

	/** Marks the start of a long change of the project (a stack build): nothing reads it */
	public void beginUpdate()
	{
	}

	public void endUpdate()
	{
	}

	/** @return whether stacks may clamp their traces (a project setting, on by default) */
	public boolean isClampAvailable()
	{
		return parameters.bool_get("ClampAvailable", true);
	}

	/** @return whether line stacks project their traces onto the line (a project setting, off by default) */
	public boolean isProjectOntoLine()
	{
		return parameters.bool_get("ProjectOntoLine", false);
	}

	public void setUseInlineCrossline(boolean value)
	{
		useInlineCrossline = value;
	}

	public boolean isUseInlineCrossline()
	{
		return useInlineCrossline;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Picking (the picking menu and windows)
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public RefractionContext()
	{
	}

	/** A context of the named project beside the program's one (ExportSubdirectories); with open the project is opened now */
	public RefractionContext(String name, boolean open)
	{
		if (open)
			openProject(name);
	}

	/** Keeps the auto-pick settings (see AutoPickAction) in the project's parameters */
	public void setSettings(double sensitivity, double window, double baseline)
	{
		parameters.double_put(AUTO_PICK_SENSITIVITY_KEY, sensitivity);
		parameters.double_put(AUTO_PICK_WINDOW_KEY, window);
		parameters.double_put(AUTO_PICK_BASELINE_KEY, baseline);
		saveParameters();
	}

	/** @return the auto-pick settings: sensitivity, window and baseline (by default 5000, 30000 and 1000) */
	public double[] getSettings()
	{
		return new double[] { parameters.double_get(AUTO_PICK_SENSITIVITY_KEY, 5000.0), parameters.double_get(AUTO_PICK_WINDOW_KEY, 30000.0),
				parameters.double_get(AUTO_PICK_BASELINE_KEY, 1000.0) };
	}

	/** @return the project's hybrid GLI solution (its layers, read from the project folder) */
	public synchronized com.BrasaLin.Refraction.HybridGLI.HybridGliSource getHybridGli()
	{
		if (hybridGli == null || hybridGliFolder != projectFolder)
			hybridGli = new com.BrasaLin.Refraction.HybridGLI.HybridGliSource(projectFolder);
		hybridGliFolder = projectFolder;
		return hybridGli;
	}

	/** @return the project's files table (the imported SEG-Y files), or null without one */
	public Table_Memory getFileTable()
	{
		return isProjectOpen() ? Table_Memory.readTable(projectFolder, FILE_TABLE) : null;
	}

	protected static final String AUTO_PICK_SENSITIVITY_KEY = "auto_pick_sensitivity";
	protected static final String AUTO_PICK_WINDOW_KEY = "auto_pick_window";
	protected static final String AUTO_PICK_BASELINE_KEY = "auto_pick_baseline";
	protected com.BrasaLin.Refraction.HybridGLI.HybridGliSource hybridGli;
	protected String hybridGliFolder;

	/** @return the project's hybrid GLI/delay-time runs */
	public synchronized com.BrasaLin.Refraction.HybridGLI.HybridGliModel getGli()
	{
		if (gli == null)
			gli = new com.BrasaLin.Refraction.HybridGLI.HybridGliModel();
		return gli;
	}

	/** @return the number of GLI layers (1 to 10; 1 by default) */
	public int getCount()
	{
		return parameters.int_get(GLI_LAYER_COUNT_KEY, 1);
	}

	public void setCount(int count)
	{
		parameters.int_put(GLI_LAYER_COUNT_KEY, Math.max(1, Math.min(count, 10)));
		saveParameters();
	}

	/** @return what runs the GLI inversion again (the selected hybrid GLI run, with its progress shown) */
	public Runnable getSequenceRunner()
	{
		return () -> runAction(new com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction());
	}

	/** @return the GLI model being set up (GLISetupDialog) */
	public synchronized com.BrasaLin.Refraction.GLI.ModelState getModelState()
	{
		if (modelState == null)
			modelState = new com.BrasaLin.Refraction.GLI.ModelState();
		return modelState;
	}

	/** @return the names of the sequence files kept in the home's sequence folder */
	public ArrayList<String> getSequenceNames()
	{
		return Tools_FileSystem.files(SharedApplicationData.singleton().homeSubDirectory(SEQUENCE_FOLDER), false, false);
	}

	protected static final String GLI_LAYER_COUNT_KEY = "gli_layer_count";
	protected static final String SEQUENCE_FOLDER = "Sequences";
	protected com.BrasaLin.Refraction.GLI.ModelState modelState;
	protected com.BrasaLin.Refraction.HybridGLI.HybridGliModel gli;

	// Tomography models: the velocity grid (ray-traced velocity column), the interactive pick model, the
	// travel-time tomography result and the VNS solver; the grid and solver are null until set
	public com.BrasaLin.Refraction.Tomography.VelocityModel getVelocityModel()
	{
		return gridVelocityModel;
	}

	public void setVelocityModel(com.BrasaLin.Refraction.Tomography.VelocityModel model)
	{
		gridVelocityModel = model;
	}

	public synchronized com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel getTomographyModel()
	{
		if (interactiveModel == null)
			interactiveModel = new com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel();
		return interactiveModel;
	}

	public synchronized com.BrasaLin.Refraction.Tomography.TomographyModel tomographyResult()
	{
		if (tomographyResult == null)
			tomographyResult = new com.BrasaLin.Refraction.Tomography.TomographyModel();
		return tomographyResult;
	}

	public com.BrasaLin.Refraction.Tomography.VNS.TravelTimeSolver getSolver()
	{
		return travelTimeSolver;
	}

	public void setSolver(com.BrasaLin.Refraction.Tomography.VNS.TravelTimeSolver solver)
	{
		travelTimeSolver = solver;
	}

	protected com.BrasaLin.Refraction.Tomography.VelocityModel gridVelocityModel;
	protected com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel interactiveModel;
	protected com.BrasaLin.Refraction.Tomography.TomographyModel tomographyResult;
	protected com.BrasaLin.Refraction.Tomography.VNS.TravelTimeSolver travelTimeSolver;

	/** @return the project's uphole stations and their velocity grid (Windows/Refraction/Uphole/UpholeWindow) */
	public synchronized com.BrasaLin.Refraction.Uphole.UpholeModel getUpholeModel()
	{
		if (upholeModel == null)
			upholeModel = new com.BrasaLin.Refraction.Uphole.UpholeModel();
		return upholeModel;
	}

	protected com.BrasaLin.Refraction.Uphole.UpholeModel upholeModel;

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Models of the time-shift workers
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** @return the project's sub-folder of that name (with a trailing separator), made if missing; null for a null name or no project */
	public String directoryPath(String name)
	{
		return Tools_FileSystem.confirmSubDirectoryExists(projectFolder, name);
	}

	/** @return the computer of the project's geometry-dependent trace attributes */
	public AttributeComputer attributeComputer()
	{
		return attributeComputer;
	}

	/** @return the GLI models saved in the project (see ModelSaveCommand.open) */
	public synchronized com.BrasaLin.Refraction.GLI.ModelSaveCommand getSaveCommand()
	{
		if (saveCommand == null || saveCommandFolder != projectFolder)
			saveCommand = new com.BrasaLin.Refraction.GLI.ModelSaveCommand();
		saveCommandFolder = projectFolder;
		return saveCommand;
	}

	/** @return true when the project has a hybrid GLI solution (its layers) */
	public boolean isHybridGliActive()
	{
		return getHybridGli().getDelayTimeCalculator().count() > 0;
	}

	protected final AttributeComputer attributeComputer = new AttributeComputer();
	protected com.BrasaLin.Refraction.GLI.ModelSaveCommand saveCommand;
	protected String saveCommandFolder;

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Delay-time picks (DelayTimePickPanel)
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** Whether auto-picking a shot or receiver gather also picks the layer start offsets anew from it */
	public boolean updateBranchOption = false;

	/** A new vector of the three values (the settings that the trace-table jobs keep) */
	public double[] createVector(double a, double b, double c)
	{
		return new double[] { a, b, c };
	}

	/** Writes the first-break picks of the ensemble's traces of the shot (by its ID) into the trace table */
	public void applyShotPicks(Ensemble ensemble, int shot)
	{
		applyPicks(ensemble, Tools_Ensemble.shotIdName, shot);
	}

	/** Writes the first-break picks of the ensemble's traces of the receiver (by its ID) into the trace table */
	public void applyReceiverPicks(Ensemble ensemble, int receiver)
	{
		applyPicks(ensemble, Tools_Ensemble.receiverIdName, receiver);
	}

	/** The shot's gather (at the predicted location x, y) becomes the active ensemble and gets its pick errors; see updateBranchOption */
	public void autoPickShot(int shot, double x, double y)
	{
		autoPickGather(Tools_Ensemble.shotIdName, shot);
	}

	/** The receiver's gather (at the predicted location x, y) becomes the active ensemble and gets its pick errors; see updateBranchOption */
	public void autoPickReceiver(int receiver, double x, double y)
	{
		autoPickGather(Tools_Ensemble.receiverIdName, receiver);
	}

	protected void applyPicks(Ensemble ensemble, String idName, int id)
	{
		try
		{
			ITraceTable table = getTraceTable();
			int idKey = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, idName);
			int pickKey = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker.PICK_NAME);
			int column = table.column_indexOfColumn(com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker.PICK_NAME);
			if (idKey < 0 || pickKey < 0 || column < 0)
				return;
			for (int i = 0; i < ensemble.traceCount(); i++)
				if (ensemble.trace(i).header().getInt(idKey) == id)
					table.putFloat(ensemble.trace(i).id, column, (float) ensemble.trace(i).header().getDouble(pickKey));
			table.saveCurrentSection();
			Messenger.broadcast(Messenger.Message.PicksChanged, this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void autoPickGather(String idName, int id)
	{
		try
		{
			Ensemble ensemble = new Ensemble();
			getTraceSource().populateEnsemble(ensemble, idName, id, id);
			process(ensemble, false, false);
			setActiveEnsemble(ensemble);
			if (updateBranchOption)
				com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker.getInstance().autoPick(Math.max(1, getDelayTimeContext().getCalculator().count()), 1);
			com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker.getInstance().autoPick(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// FWI models (Windows/Refraction/FWI/FwiPanel): one folder each under the model directory; CMP tomography bins
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** @return the project's folder of FWI models (with a trailing separator), made if missing */
	public String modelDirectory()
	{
		return com.PecosCore.Tools.Tools_FileSystem.confirmSubDirectoryExists(projectPath(), MODEL_FOLDER);
	}

	/** @return the FWI model last loaded or made; null when none */
	public com.BrasaLin.Refraction.FWI.FWI fwiModel()
	{
		return fwiModel;
	}

	public void setFwiModel(com.BrasaLin.Refraction.FWI.FWI model)
	{
		fwiModel = model;
	}

	/** @return the CMP bins of the project's refraction tomography (RefractionPanel4), kept in its bin file */
	public synchronized com.BrasaLin.Windows.Java2D.Paintables.CmpBinGrid getBinGrid()
	{
		if (binGrid == null || binGridFolder != projectFolder)
			binGrid = new com.BrasaLin.Windows.Java2D.Paintables.CmpBinGrid(projectPath() + BIN_FILE);
		binGridFolder = projectFolder;
		return binGrid;
	}

	protected static final String MODEL_FOLDER = "models";
	protected com.BrasaLin.Refraction.FWI.FWI fwiModel;
	protected static final String BIN_FILE = "cmpbins.bin";
	protected com.BrasaLin.Windows.Java2D.Paintables.CmpBinGrid binGrid;
	protected String binGridFolder;

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Data members
	///////////////////////////////////////////////////////////////////////////////////////////////////
	protected static final String PARAMETER_FILE = "project.xml";
	protected static final String GRID_FILE = "grid.xml";
	protected static final String SHOT_TABLE = "shots";
	protected static final String RECEIVER_TABLE = "receivers";
	protected static final String FEET_KEY = "units_feet";
	protected static final String GRID_3D_KEY = "grid_3d";
	protected static final String COORDINATE_TABLE_KEY = "coordinate_table";
	protected static final String POLYGON_FILE = "polygon.txt";
	protected static final String DELAY_MODE_KEY = "delay_mode";
	protected static final String DELAY_KIND_KEY = "delay_kind";
	protected static final String DELAY_VALUE_KEY = "delay_value";
	protected static final String CORRECTION_VALUE_KEY = "correction_value";
	protected static final String HISTORY_FILE = "history.txt";
	protected static final String FILE_TABLE = "files";
	protected static final String FILE_NAME_COLUMN = "Name";
	protected static final String FILE_DIRECTORY_COLUMN = "Directory";
	protected static final String LAYER_PREFIX = "layer";
	protected static final String ADVANCED_MODE_KEY = "advanced_mode";
	protected static final String FILE_CHECK_KEY = "segy_file_check";
	protected static final String SEQUENCE_MODE_KEY = "sequence_mode";
	protected static final String RANGE_KEY = "sequence_range";
	protected static final String RANGE_MIN_KEY = "sequence_range_min";
	protected static final String RANGE_MAX_KEY = "sequence_range_max";
	protected static final String ANGLE_KEY = "sequence_angle";
	protected static final String START_ANGLE_KEY = "sequence_start_angle";
	protected static final String END_ANGLE_KEY = "sequence_end_angle";

	protected static RefractionContext instance;
	protected static int[] state;

	protected String projectName;
	protected String projectFolder;
	protected ParameterTree parameters = new ParameterTree();
	protected DatabaseConnection database;
	protected Table_Abstract shotTable = new Table_Memory();
	protected Table_Abstract receiverTable = new Table_Memory();
	protected InterpolatorRegistry interpolators = null;
	protected StackDirectory stackDirectory = null;
	protected boolean useInlineCrossline = false;
	protected HashMap_Integers<TableParserConflict> matchedConflicts = new HashMap_Integers<TableParserConflict>();
	protected HashMap_Integers<TableParserConflict> otherConflicts = new HashMap_Integers<TableParserConflict>();
	protected HashMap_Integer shotMap = new HashMap_Integer();
	protected HashMap_Integer receiverMap = new HashMap_Integer();
	protected TraceTable_Huge_Wrapper traceSource;
	protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();
	protected BinningGrid binningGrid = new BinningGrid(gridConversion);
	protected CoordinateLookup coordinateLookup;
	protected final ActionRunner actionRunner = new ActionRunner();
	protected DelayTimeContext delayTimeContext;
	protected FlowCounter flowCounter;
	protected Ensemble activeEnsemble;
	protected boolean active = true;
	protected History history = new History(null);
	protected volatile ArrayList<EnsembleEntry> openEntries;
	protected SparseCmpGatherManager gatherManager = new SparseCmpGatherManager();
	protected final PolygonOptions polygonOptions = new PolygonOptions();
	protected EnsembleWorker_Sequence sequenceWorker;
	protected MoveoutTrend moveoutTrend;
	/** The grid over the traces that computeWorldExtent found: origin, inline angle (degrees), bin sizes, and its width and height */
	public Point2D worldOrigin = new Point2D.Double();
	public double worldRotation, worldInlineSpacing = 1.0, worldCrosslineSpacing = 1.0;
	protected double worldWidth, worldHeight;
	/** The delay-time analysis prepares the station columns on every pass, not only on the first (ColumnWriter) */
	public boolean alwaysPrepare;

	/** The switch that the refraction menu's toggle item turns over (Windows/Menus/RefractionMenu) */
	public boolean toggleEnabled;

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Velocity model of the rebin (RefractionPanel3)
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** @return the velocity model whose value at each trace's midpoint the rebin writes: the one set, else an empty lookup */
	public CoordinateLookup velocityLookup()
	{
		return (velocityModel == null) ? new CoordinateLookup() : velocityModel;
	}

	public void setVelocityLookup(CoordinateLookup lookup)
	{
		velocityModel = lookup;
	}

	/** @return true once a velocity model is set */
	public boolean usingVelocityModel()
	{
		return velocityModel != null;
	}

	/** The project keeps no undo of its trace table and grid, so there is nothing to begin before a change */
	public void startUndo()
	{
	}

	protected CoordinateLookup velocityModel;
}
