/*
 * Walks every folder under the statics project path and writes a set of column files for each
 * project into exportPath, plus one summary file. execute builds an in-memory summary table, then
 * calls exportFolder for each subfolder. exportFolder picks a database (the open project's own, or
 * one opened from the folder's config) and passes it to exportProject. exportProject checks and
 * writes back the shot and record tables, runs five queries, stores their row counts in the
 * project's summary row, writes the non-empty results, and then calls exportTraceDetail. Each
 * project catches its own exceptions and passes them to ExceptionMonitor, so one failing project
 * does not stop the rest.
 */
package com.BrasaLin.Action.Geometry;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ColumnChecks;

import java.io.File;

public class GeometryExportAction extends ActionBase
{
	/**
	 * Joined directly in front of project names and file suffixes with no separator added, so it
	 * must already end with a path separator.
	 */
	public String exportPath = "";
	protected String shotPrefix;
	protected String recordPrefix;
	protected String tracePrefix;
	protected String fileSuffix;
	/**
	 * Null until execute runs; when exportProject is called on its own with it still null, no
	 * summary counts are written.
	 */
	protected Table_Abstract summaryTable;
	/**
	 * Column indexes returned by column_append in execute; they are valid only for the
	 * summaryTable built in that same call.
	 */
	protected int nameColumn;
	protected int shotCountColumn;
	protected int recordCountColumn;
	protected int traceCountColumn;
	protected int shotRowsColumn;
	protected int recordRowsColumn;
	
	public GeometryExportAction()
	{
		super();
		this.shotPrefix = str(18);
		this.recordPrefix = str(36);
		this.tracePrefix = str(40);
		this.fileSuffix = str(33);
		this.actionName = str(13);
		this.bufferSize = 1024;
	}
	
	/**
	 * Nothing is cleared here because execute replaces the summary table and its column indexes on
	 * every run.
	 */
	@Override
	protected void reset()
	{
	}

	
	
	
	public void exportProject(String exportProjectPath, String projectName, DatabaseConnection db, IProgressMonitor monitor)
	{
		try
		{
			Table_Abstract shotTable = db.queryTable(str(20), str(58), Pecos.B);
			Table_Abstract recordTable = db.queryTable(str(1), str(25), Pecos.B);
			// A negative row means there is no summary table, and each putInt below is guarded by
			// summaryRow >= 0, so these counts are skipped.
			int summaryRow = -9999;
			if (this.summaryTable != null)
			{
				summaryRow = this.summaryTable.row_increment();
				this.summaryTable.putString(summaryRow, this.nameColumn, projectName);
			}
			String exportPrefix = exportProjectPath + "";
			try
			{
				// Unlike exportFolder, this step tolerates a null monitor.
				if (monitor != null)
					monitor.setMessage_Level2(str(55));
			}
			catch (Exception ex)
			{
				throw ex;
			}
			// Each table is checked before its rows are written back through db.updateRows, and
			// the queries that follow run only after both writes.
			ColumnChecks.check(recordTable);
			db.updateRows(recordTable, str(28));
			ColumnChecks.check(shotTable);
			db.updateRows(shotTable, str(5));
			Table_Abstract exportTable = null;
			String fileName = this.shotPrefix + str(37) + this.fileSuffix;
			exportTable = db.queryTable(str(50), fileName, Pecos.B);
			try
			{
				// The count is recorded even when it is zero, but the file below is written only
				// for a non-empty result, so a zero in the summary means no file was produced.
				if (summaryRow >= 0) this.summaryTable.putInt(summaryRow, this.shotCountColumn, exportTable.row_count());
			}
			catch (Exception ex)
			{
				throw ex;
			}
			try
			{
				if (exportTable.row_count() > 0) exportTable.exportColumn(exportPrefix + projectName + str(29));
			}
			catch (Exception ex)
			{
				throw ex;
			}
			
			fileName = this.recordPrefix + str(31);
			exportTable = db.queryTable(str(50), fileName, Pecos.B);
			try
			{
				if (summaryRow >= 0) this.summaryTable.putInt(summaryRow, this.recordCountColumn, exportTable.row_count());
			}
			catch (Exception ex)
			{
				throw ex;
			}
			try
			{
				if (exportTable.row_count() > 0) exportTable.exportColumn(exportPrefix + projectName + str(26));
			}
			catch (Exception ex)
			{
				throw ex;
			}

			fileName = this.tracePrefix + str(48);
			exportTable = db.queryTable(str(50), fileName, Pecos.B);
			try
			{
				if (summaryRow >= 0) this.summaryTable.putInt(summaryRow, this.traceCountColumn, exportTable.row_count());
			}
			catch (Exception ex)
			{
				throw ex;
			}
			try
			{
				if (exportTable.row_count() > 0) exportTable.exportColumn(exportPrefix + projectName + str(10));
			}
			catch (Exception ex)
			{
				throw ex;
			}

			fileName = this.shotPrefix + str(3) + this.fileSuffix;
			// The last two queries use a different first argument from the three above, and their
			// counts fill the shotRows and recordRows summary columns.
			exportTable = db.queryTable(str(14), fileName, Pecos.B);
			try
			{
				if (summaryRow >= 0) this.summaryTable.putInt(summaryRow, this.shotRowsColumn, exportTable.row_count());
			}
			catch (Exception ex)
			{
				throw ex;
			}
			try
			{
				if (exportTable.row_count() > 0) exportTable.exportColumn(exportPrefix + projectName + str(15));
			}
			catch (Exception ex)
			{
				throw ex;
			}

			fileName = this.recordPrefix + str(51);
			exportTable = db.queryTable(str(14), fileName, Pecos.B);
			try
			{
				if (summaryRow >= 0) this.summaryTable.putInt(summaryRow, this.recordRowsColumn, exportTable.row_count());
			}
			catch (Exception ex)
			{
				throw ex;
			}
			try
			{
				if (exportTable.row_count() > 0) exportTable.exportColumn(exportPrefix + projectName + str(11));
			}
			catch (Exception ex)
			{
				throw ex;
			}
			
			// Receives the same shot and record tables that were checked and updated above, so
			// trace coordinates come from those in-memory rows.
			exportTraceDetail(exportPrefix, projectName, shotTable, recordTable);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}

	
	protected void exportFolder(IProgressMonitor monitor, String projectName)
	{
		try
		{
			// A project whose name matches this table entry (case-insensitively) is skipped, so it
			// gets no summary row.
			if (projectName.equalsIgnoreCase(str(44))) return;

			// The monitor is used without a null check, so a null monitor throws here; the
			// exception goes to ExceptionMonitor and the project is skipped.
			monitor.setMessage_Level1(str(57) + projectName);
			monitor.setMessage_Level2(str(43));
			System.out.println(str(54) + projectName);

			DatabaseConnection db = null;
			// Names are compared ignoring case, so the open project reuses the context's live
			// database instead of opening a second connection.
			if (projectName.equalsIgnoreCase(RefractionContext.getInstance().projectName()))
				db = RefractionContext.getInstance().getDatabase();
			else
			{
				// For any other project, the config file and database path are built by string
				// concatenation under the project's folder, and the database name is read from
				// that config with a default value.
				String projectPath = SharedApplicationData.staticsProjectPath() + File.separator + projectName;
				String configPath = projectPath + str(42);
				ParameterTree pars = new ParameterTree();
				pars.read(configPath);
				String name = pars.string_get(str(56), str(47));
				String databasePath = projectPath + str(41);
				String s = databasePath + "" + name;
				s = s + str(34);
				db = JdbcTools.createDefaultAccess(false, s);
			}

			this.exportProject(this.exportPath, projectName, db, monitor);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	
	
	
	
	/**
	 * Builds one output row per trace row whose selected value is 1, looking up that trace's shot
	 * and record by ID to copy in their X/Y coordinates.
	 */
	protected void exportTraceDetail(String exportProjectPath, String projectName, Table_Abstract shotTable, Table_Abstract recordTable)
	{
		try
		{
			Table_Memory traceDetailTable = new Table_Memory();
			int shotColumn = traceDetailTable.column_append(str(0), DataType.Int);
			int shotStationColumn = traceDetailTable.column_append(str(8), DataType.Int);
			int flagColumn = traceDetailTable.column_append(str(35), DataType.Bool);
			int shotStationNumberColumn = traceDetailTable.column_append(str(19), DataType.Int);
			int shotXColumn = traceDetailTable.column_append(str(32), DataType.Double);
			int shotYColumn = traceDetailTable.column_append(str(38), DataType.Double);
			int recordXColumn = traceDetailTable.column_append(str(24), DataType.Double);
			int recordYColumn = traceDetailTable.column_append(str(22), DataType.Double);

			// createMapID maps each row's ID to its row index, so trace IDs can be resolved to
			// rows without scanning the tables.
			HashMap_Integer shotMap = shotTable.createMapID();
			int shotID = shotTable.column_indexOfColumn(str(9));
			int shotSXColumn = shotTable.column_indexOfColumn(str(12));
			int shotSYColumn = shotTable.column_indexOfColumn(str(16));

			HashMap_Integer recordMap = recordTable.createMapID();
			int recordSXColumn = recordTable.column_indexOfColumn(str(30));
			int recordSYColumn = recordTable.column_indexOfColumn(str(53));

			// the trace table of the project exported: the open project's own, else the one saved in its folder
			boolean open = projectName.equalsIgnoreCase(RefractionContext.getInstance().projectName());
			TraceTable_Huge_Wrapper traceSource = open ? RefractionContext.getInstance().getTraceSource() : new TraceTable_Huge_Wrapper(SharedApplicationData.staticsProjectPath() + File.separator + projectName);
			ITraceTable traceTable = traceSource.traceTable();
			int traceShotIDColumn = 
					traceTable.column_indexOfColumn(str(49));
			int traceRecordIDColumn = traceTable.column_indexOfColumn(str(45));
			int traceNumberColumn = traceTable.column_indexOfColumn(str(17));
			int traceSelectedColumn = traceTable.column_indexOfColumn(str(2));
			int traceLineColumn = traceTable.column_indexOfColumn(str(39));
			int traceNumber = 0;
			// The row index is a long, so trace tables with more rows than the int range are still
			// walked.
			for (long row = 0; row < traceTable.rowCount(); row++)
			{
				int selected = traceTable.getInt(row, traceSelectedColumn);
				if (selected == 1)
				{
					// traceNumber counts only the rows added so far and the detail table starts
					// empty, so it equals the index of the row just appended; for example, with
					// selected values 1,0,1,1 in trace rows 0..3, detail rows 0,1,2 come from
					// trace rows 0,2,3.
					traceDetailTable.row_increment();
					
					int traceShotID = traceTable.getInt(row, traceShotIDColumn);
					int traceRecordID = traceTable.getInt(row, traceRecordIDColumn);
					int traceNumberTmp = traceTable.getInt(row, traceNumberColumn);
					int traceLine = traceTable.getInt(row, traceLineColumn);
					int shotR = shotMap.get(traceShotID);
					int tmpShotID = shotTable.getInt(shotR, shotID);
					double sx = shotTable.getDouble(shotR, shotSXColumn);
					double sy = shotTable.getDouble(shotR, shotSYColumn);
					int recordR = recordMap.get(traceRecordID);
					double rx = recordTable.getDouble(recordR, recordSXColumn);
					double ry = recordTable.getDouble(recordR, recordSYColumn);
					
					traceDetailTable.putInt(traceNumber, shotColumn, tmpShotID);
					// Going by the code, the column named for the shot station holds the trace's
					// number value, and the station-number column below holds its line value.
					traceDetailTable.putInt(traceNumber, shotStationColumn, traceNumberTmp);
					// Every exported row has its flag set to true, because only selected traces
					// reach this point.
					traceDetailTable.putBool(traceNumber, flagColumn, true);
					traceDetailTable.putInt(traceNumber, shotStationNumberColumn, traceLine);
					traceDetailTable.putDouble(traceNumber, shotXColumn, sx);
					traceDetailTable.putDouble(traceNumber, shotYColumn, sy);
					traceDetailTable.putDouble(traceNumber, recordXColumn, rx);
					traceDetailTable.putDouble(traceNumber, recordYColumn, ry);
					
					traceNumber++;
				}
			}
			if (traceDetailTable.row_count() > 0)
				traceDetailTable.exportColumn(exportProjectPath + projectName + str(46));
			// Only a trace source opened here is closed; the open project's source belongs to
			// RefractionContext and is left open.
			if (!open)
				traceSource.close();
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			// A new summary table is created on every run; exportProject then appends one row per
			// exported project.
			this.summaryTable = new Table_Memory();
			this.nameColumn = this.summaryTable.column_append(str(52), DataType.Text);
			this.shotCountColumn = this.summaryTable.column_append(str(23), DataType.Int);
			this.recordCountColumn = this.summaryTable.column_append(str(4), DataType.Int);
			this.traceCountColumn = this.summaryTable.column_append(str(21), DataType.Int);
			this.shotRowsColumn = this.summaryTable.column_append(str(6), DataType.Int);
			this.recordRowsColumn = this.summaryTable.column_append(str(27), DataType.Int);
			String path = SharedApplicationData.staticsProjectPath();
			File folder = new File(path);
			// listFiles returns null when the path is not a readable directory; the
			// NullPointerException that follows is handled by the catch below, which marks the
			// action as failed.
			File[] list = folder.listFiles();
			for (int i = 0; i < list.length; i++)
			{
				if (list[i].isDirectory())
				{
					String projectName = list[i].getName();
					this.exportFolder(monitor, projectName);
				}
					// Setting the index to a large value ends the loop after the current folder
					// once cancelled is set, for any listing shorter than that value.
					if (cancelled) i = 10000000;
			}
			// The summary file is written after the loop even when the run was cancelled, so it
			// holds rows only for the projects reached.
			String filePath = this.exportPath + str(7);
			this.summaryTable.exportColumn(filePath);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.hasError = true;
			// On failure, and only when a state exists, the static flags are replaced with a
			// one-element array holding zero.
			if (RefractionContext.getState() != null) setFlags(new int[1]);
			return false;
		}
			return true;
	}
	
	/**
	 * Static, so it is shared by every instance; it changes only through setFlags.
	 */
	private static int[] flags = null;
	public static void setFlags(int[] f)
	{
		flags = f;
	}
	public static int[] getFlags() {
		return flags;
	}
	private static final String[] strings;
	// decodes the string table from two encoded blocks, each with its own key
	static 
	{
		String[] decoded = new String[59];
		int count = 0;
 
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\004';
		int position = -1;
		int key = 20;
		boolean lastBlock = false;
		for (;;)
		{
			position++;
			if (dataLength == 0) break;
			String chunk = data.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			for (int n = 0; chars.length > n; n++)
			{
				int column = n % 7;
				// The mask depends on each character's position within its chunk modulo 7, so the
				// pattern repeats every seven characters and is XORed together with the current
				// block's key.
				char mask = column != 0 ? column != 1 ? column != 2 ? column != 3 ? column != 4 ? column != 5 ? 'N' : ',' : '4' : ':' : '^' : '[' : '\035';
				chars[n] = (char)(chars[n] ^ mask ^ key);
			}
			String value = new String(chars);
			value = value.intern();
			decoded[(count++)] = value;
			// After a chunk is read, the character at the new position gives the next chunk's
			// length, and the increment at the top of the loop steps past that length character
			// before the next substring.
			if ((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			// When the first block runs out, the state is reset for the second block with its own
			// starting chunk length and key, and lastBlock makes the next end of data stop the
			// loop.
			data = "";
			dataLength = "".length();
			chunkLength = '\023';
			position = -1;
			key = 102;
			lastBlock = true;
		}
		strings = decoded;
	}
	
	/**
	 * Returns an entry of the table filled in by the static initializer; every name, query and
	 * file suffix in this class comes from here.
	 */
	private static String str(int index)
	{
		return strings[index];
	}
}
