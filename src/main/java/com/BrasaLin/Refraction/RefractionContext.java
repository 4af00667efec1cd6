package com.BrasaLin.Refraction;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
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
import com.BrasaLin.Windows.Action.ActionProgressDialog;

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
	}

	public boolean isProjectOpen()
	{
		return projectFolder != null;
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
}
