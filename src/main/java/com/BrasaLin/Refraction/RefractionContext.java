package com.BrasaLin.Refraction;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.PostgresAccess;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Math.CoordinateLookup;
import com.BrasaLin.Refraction.DelayTime.DelayKindSetting;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;
import com.BrasaLin.Windows.Action.ActionProgressDialog;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

import java.io.File;
import java.sql.ResultSet;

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
	 * Opens the named project (a folder under getDirectory(), see ProjectAction) and closes the one open before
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
			parameters = tree;
			shotTable = loadTable(SHOT_TABLE);
			receiverTable = loadTable(RECEIVER_TABLE);
			shotMap = indexTable(shotTable);
			receiverMap = indexTable(receiverTable);
			gridConversion = new Grid3D_Conversion();
			if (Tools_FileSystem.exists_file(folder + GRID_FILE))
				gridConversion.read(folder + GRID_FILE);
			binningGrid = new BinningGrid(gridConversion);
			saveParameters();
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
	}

	public boolean isProjectOpen()
	{
		return projectFolder != null;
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

	/** Marks the project's tables as changed since they were saved, or not */
	public void setModified(boolean value)
	{
		modified = value;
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

	/** @return true when the shot and receiver tables hold rows */
	public boolean isTableLoaded()
	{
		return shotTable.row_count() > 0 && receiverTable.row_count() > 0;
	}

	/** The named table of the project database, or an empty one of that name where the database has none */
	protected Table_Abstract loadTable(String name) throws Exception
	{
		try (ResultSet found = database.getConnection().getMetaData().getTables(null, null, name, null))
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

	public CoordinateLookup getCoordinateLookup()
	{
		return coordinateLookup;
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

	/** Runs the queued actions in order, with their progress shown */
	public void doNextQueuedAction()
	{
		new ActionProgressDialog(actionRunner);
	}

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

	protected static RefractionContext instance;
	protected static int[] state;

	protected String projectName;
	protected String projectFolder;
	protected ParameterTree parameters = new ParameterTree();
	protected boolean modified;
	protected DatabaseConnection database;
	protected Table_Abstract shotTable = new Table_Memory();
	protected Table_Abstract receiverTable = new Table_Memory();
	protected HashMap_Integer shotMap = new HashMap_Integer();
	protected HashMap_Integer receiverMap = new HashMap_Integer();
	protected TraceTable_Huge_Wrapper traceSource;
	protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();
	protected BinningGrid binningGrid = new BinningGrid(gridConversion);
	protected final CoordinateLookup coordinateLookup = new CoordinateLookup();
	protected final ActionRunner actionRunner = new ActionRunner();
	protected DelayTimeContext delayTimeContext;
	protected FlowCounter flowCounter;
	protected Ensemble activeEnsemble;
	protected boolean active = true;
	/** The delay-time analysis prepares the station columns on every pass, not only on the first (ColumnWriter) */
	public boolean alwaysPrepare;
}
