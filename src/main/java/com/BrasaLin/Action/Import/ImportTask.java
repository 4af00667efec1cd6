/*
 * Reads a run's settings from the parameter tree, parses one tagged text file into in-memory
 * sample, link, start, end, source and target tables, writes them to a new run directory and to
 * two database files, then pairs source and target rows into trace rows written through a
 * disk-backed trace table. execute drives the sequence: the read methods validate parameters and
 * set the fields that resolveDirectories and createTables depend on, readInputLines fills the
 * tables, and buildTraces reads them back through location lookups. The validating steps and
 * readInputLines report failure through errorMessage and hasError, and execute returns false at
 * the first of them that fails. The column index fields are shared state that hold real positions
 * only after createTables has run.
 */
package com.BrasaLin.Action.Import;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

/*---------------------------------------------------------------------
 * Class ... ImportTask
 *
 * Imports sample, link, start point, end point, source and target
 * records from a text file, then builds the trace tables for the run.
 */

public class ImportTask extends ActionBase
{
	protected String baseDirectory = "";			//base directory
	protected String runName = "";					//dataset name
	protected String outputDirectory = "";			//output directory for current run
	protected String traceDirectory = "";			//trace table directory
	protected String inputFile = null;				//input file path name
	protected String gridSize = "";					//size of the 3D grid
	protected String runMode = "";					//current run mode
	/**
	 * Bin size is set by readGridSize; addTracePoint uses it to turn a trace midpoint into the
	 * cell indexes stored on each trace row, and execute saves it after the traces are built.
	 */
	protected Grid3D_Conversion grid = new Grid3D_Conversion();

	protected Table_Abstract sampleTable = new Table_Memory();			//input sample table
	/**
	 * Column index fields hold the positions returned by column_append in createTables; they are 0
	 * until then, so no table may be read or written before createTables.
	 */
	protected int sampleCol1, sampleCol2, sampleCol3, sampleCol4, sampleCol5;
	
	protected Table_Abstract linkTable = new Table_Memory();			//input link table
	protected int linkCol1, linkCol2, linkCol3, linkCol4, linkCol5, linkCol6;

	protected Table_Abstract startTable = new Table_Memory();		//input start point table
	protected int startCol1, startCol2, startCol3, startCol4, startCol5;
	
	protected Table_Abstract endTable = new Table_Memory();			//input end point table
	protected int endCol1, endCol2, endCol3, endCol4, endCol5;
	
	//source point table
	protected Table_Abstract sourceTable = new Table_Memory();		//source point data 
	protected HashMap_Integer sourceIndex = new HashMap_Integer();	//source lookup index
	/**
	 * Maps a (layer, point id) pair, taken from sourceCol3 and sourceCol2, to a sourceTable row;
	 * filled by buildTraces and read by addTracePoint.
	 */
	protected HashMap_Integers<Integer> sourceLookup = new HashMap_Integers<Integer>();	//source point location lookup
	protected int sourceCol1, sourceCol2, sourceCol3, sourceCol4, sourceCol5, sourceCol6, sourceCol7;

	//target point table
	protected Table_Abstract targetTable = new Table_Memory();		//target point data 
	protected HashMap_Integer targetIndex = new HashMap_Integer();	//target lookup index
	/**
	 * Maps a (layer, point id) pair, taken from targetCol3 and targetCol2, to a targetTable row;
	 * filled by buildTraces and read by addTracePoint.
	 */
	protected HashMap_Integers<Integer> targetLookup = new HashMap_Integers<Integer>();	//target point location lookup
	protected int targetCol1, targetCol2, targetCol3, targetCol4, targetCol5, targetCol6, targetCol7;

	//trace output table
	protected Table_Abstract traceTable = new Table_Memory();		//trace table
	/**
	 * Trace columns hold, in order, the trace id, source id, target id, two grid cell indexes and
	 * a float shape value.
	 */
	protected int traceCol1, traceCol2, traceCol3, traceCol4, traceCol5, traceCol6;

	/**
	 * Number of trace rows added during buildTraces; reset there and written to the results file
	 * by execute.
	 */
	protected int traceCount = 0;									//trace row count
	/**
	 * Last trace id handed out; buildTraces resets it to 999 and addTracePoint increments it
	 * before use, so the first trace gets id 1000.
	 */
	protected int nextTraceId = 999;
	/**
	 * Created in createTables once the trace directory exists; receives batches of trace rows and
	 * is set to null after buildTraces finishes appending.
	 */
	protected TraceTable_Huge traceTableWriter;

	/*---------------------------------------------------------------------
	 * constructor
	 */
	public ImportTask()
	{
		actionName = lookupStrings[10];
		bufferSize = 1024;
	}

	/**
	 * Leaves tables, lookups and counters untouched; buildTraces resets its own counters itself.
	 */
	@Override
	protected void reset()
	{
	}

	/*---------------------------------------------------------------------
	 * createTables - create link, sample, start point, end point, trace,
	 *                target and source tables
	 */
	protected boolean createTables()
	{
		// Each column index is captured as it is appended; any exception from column or writer
		// setup is logged, turned into hasError and a false result.
		try
		{
			//create link table
			linkTable.setName(lookupStrings[75]);
			linkCol1 = linkTable.column_append(lookupStrings[13], DataType.Int);
			linkCol2 = linkTable.column_append(lookupStrings[22], DataType.Int);
			linkCol3 = linkTable.column_append(lookupStrings[45], DataType.Int);
			linkCol4 = linkTable.column_append(lookupStrings[44], DataType.Float);
			linkCol5 = linkTable.column_append(lookupStrings[84], DataType.Int);
			// The only text column in these tables; readInputLines stores the seventh token of a
			// link record here.
			linkCol6 = linkTable.column_append(lookupStrings[48], DataType.Text);

			//create sample table
			sampleTable.setName(lookupStrings[2]);
			sampleCol1 = sampleTable.column_append(lookupStrings[89], DataType.Int);
			sampleCol2 = sampleTable.column_append(lookupStrings[14], DataType.Int);
			sampleCol3 = sampleTable.column_append(lookupStrings[68], DataType.Int);
			sampleCol4 = sampleTable.column_append(lookupStrings[32], DataType.Float);
			sampleCol5 = sampleTable.column_append(lookupStrings[90], DataType.Int);

			//create start point table
			startTable.setName(lookupStrings[34]);
			// Start and end tables share one layout: group id, point id, line number, link id,
			// then a float step.
			startCol1 = startTable.column_append(lookupStrings[34], DataType.Int);
			startCol2 = startTable.column_append(lookupStrings[89], DataType.Int);
			startCol3 = startTable.column_append(lookupStrings[14], DataType.Int);
			startCol4 = startTable.column_append(lookupStrings[68], DataType.Int);
			startCol5 = startTable.column_append(lookupStrings[32], DataType.Float);

			//create end point table
			endTable.setName(lookupStrings[71]);
			endCol1 = endTable.column_append(lookupStrings[34], DataType.Int);
			endCol2 = endTable.column_append(lookupStrings[89], DataType.Int);
			endCol3 = endTable.column_append(lookupStrings[14], DataType.Int);
			endCol4 = endTable.column_append(lookupStrings[68], DataType.Int);
			endCol5 = endTable.column_append(lookupStrings[32], DataType.Float);

			//create trace table
			traceTable.setName(lookupStrings[7]);
			traceCol1 = traceTable.column_append(lookupStrings[86], DataType.Int);
			traceCol2 = traceTable.column_append(lookupStrings[20], DataType.Int);
			traceCol3 = traceTable.column_append(lookupStrings[56], DataType.Int);
			traceCol4 = traceTable.column_append(lookupStrings[24], DataType.Int);
			traceCol5 = traceTable.column_append(lookupStrings[49], DataType.Int);
			traceCol6 = traceTable.column_append(lookupStrings[72], DataType.Float);

			// Needs outputDirectory from resolveDirectories, so createTables must run after it;
			// the returned path becomes traceDirectory, which buildTraces later hands to
			// TraceTable_Huge_Wrapper.
			traceDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, lookupStrings[4]);
			// The writer is given traceTable after its six columns exist, and later receives
			// batches of rows in that layout through appendTable.
			traceTableWriter = new TraceTable_Huge(traceDirectory, lookupStrings[50], traceTable, 8);
			
			//create target table
			targetTable.setName(lookupStrings[33]);
			// Target and source tables share one layout: sample id, point id, layer id, a constant
			// 1, then x, y and z as doubles.
			targetCol1 = targetTable.column_append(lookupStrings[29], DataType.Int);
			targetCol2 = targetTable.column_append(lookupStrings[60], DataType.Int);
			targetCol3 = targetTable.column_append(lookupStrings[11], DataType.Int);
			targetCol4 = targetTable.column_append(lookupStrings[30], DataType.Int);
			targetCol5 = targetTable.column_append(lookupStrings[51], DataType.Double);
			targetCol6 = targetTable.column_append(lookupStrings[18], DataType.Double);
			targetCol7 = targetTable.column_append(lookupStrings[58], DataType.Double);

			//create source table
			sourceTable.setName(lookupStrings[87]);
			sourceCol1 = sourceTable.column_append(lookupStrings[27], DataType.Int);
			sourceCol2 = sourceTable.column_append(lookupStrings[19], DataType.Int);
			sourceCol3 = sourceTable.column_append(lookupStrings[77], DataType.Int);
			sourceCol4 = sourceTable.column_append(lookupStrings[88], DataType.Int);
			sourceCol5 = sourceTable.column_append(lookupStrings[82], DataType.Double);
			sourceCol6 = sourceTable.column_append(lookupStrings[52], DataType.Double);
			sourceCol7 = sourceTable.column_append(lookupStrings[78], DataType.Double);

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/*---------------------------------------------------------------------
	 * resolveDirectories - resolve path for base directory
	 */
	protected boolean resolveDirectories()
	{
		try
		{
			if (!parameters.string_exists(lookupStrings[16]))
			{
				errorMessage = lookupStrings[69];
				hasError = true;
				return false;
			}

			this.baseDirectory = parameters.string_get(lookupStrings[42]);
			// The base directory must already exist; nothing here creates it.
			if (!Tools_FileSystem.exists_path(baseDirectory))
			{
				errorMessage = lookupStrings[38];
				hasError = true;
				return false;
			}

			//construct run output directory
			this.outputDirectory = this.baseDirectory + File.separator + this.runName;
			// An existing run directory is refused, so a new run never writes into an earlier
			// run's output.
			if (Tools_FileSystem.exists_path(outputDirectory))
			{
				errorMessage = lookupStrings[76];
				hasError = true;
				return false;
			}

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/*---------------------------------------------------------------------
	 * readRunMode - read the run mode parameter value
	 */
	protected boolean readRunMode()
	{
		try
		{
			if (!this.parameters.string_exists(lookupStrings[74]))
			{
				errorMessage = lookupStrings[26];
				hasError = true;
				return false;
			}

			runMode = this.parameters.string_get(lookupStrings[74]);
			// Any value other than the entry at index 63, compared ignoring case, falls back to
			// the entry at index 5, so runMode ends up as one of two values.
			if (!runMode.equalsIgnoreCase(lookupStrings[63]))
			{
				runMode = lookupStrings[5];
			}

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/*---------------------------------------------------------------------
	 * readGridSize - read the grid size parameter value
	 */
	protected boolean readGridSize()
	{
		try
		{
			if (!this.parameters.string_exists(lookupStrings[31]))
			{
				errorMessage = lookupStrings[28];
				hasError = true;
				return false;
			}

			this.gridSize = this.parameters.string_get(lookupStrings[39]);
			// Any value other than the entry at index 8, compared ignoring case, falls back to the
			// entry at index 80, so gridSize ends up as one of two values.
			if (!this.gridSize.equalsIgnoreCase(lookupStrings[8]))
			{
				gridSize = lookupStrings[80];
			}

			//set default grid binSize
			double binSize = Pecos.gridSize(this.gridSize);
			grid.setBinSize(binSize, binSize);

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/*---------------------------------------------------------------------
	 * readInputFile - read the input file parameter value
	 */
	protected boolean readInputFile()
	{
		try
		{
			if (!this.parameters.string_exists(lookupStrings[46]))
			{
				errorMessage = lookupStrings[47];
				hasError = true;
				return false;
			}

			this.inputFile = this.parameters.string_get(lookupStrings[73]);
			// readInputLines opens this path later, so a missing file is reported here with its
			// own message instead of as a reader exception.
			if (!Tools_FileSystem.exists_file(inputFile))
			{
				errorMessage = lookupStrings[54];
				hasError = true;
				return false;
			}

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/*---------------------------------------------------------------------
	 * readRunName - read the run name parameter value
	 */
	protected boolean readRunName()
	{
		try
		{
			if (!this.parameters.string_exists(lookupStrings[3]))
			{
				errorMessage = lookupStrings[53];
				hasError = true;
				return false;
			}

			this.runName = this.parameters.string_get(lookupStrings[23]);
			// Names of zero or one character are rejected; for example "A" fails and "A1" passes.
			// The name becomes the run directory under the base directory.
			if (this.runName.length() <= 1)
			{
				errorMessage = lookupStrings[65];
				hasError = true;
				return false;
			}

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/*---------------------------------------------------------------------
	 * execute
	 */
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		// Steps run in a fixed order because each depends on fields set earlier: runName feeds
		// resolveDirectories, outputDirectory feeds createTables, and the filled tables feed the
		// saves and buildTraces.
		try
		{
			if (!readGridSize())
			{
				return false;
			}

			if (!readRunMode())
			{
				return false;
			}

			if (!readInputFile())
			{
				return false;
			}

			if (!readRunName())
			{
				return false;
			}

			if (!resolveDirectories())
			{
				return false;
			}

			if (!createTables())
			{
				return false;
			}

			// readInputLines returns nothing, so failure is read from hasError; a cancel stops
			// reading without setting it, and execution continues with whatever rows were read.
			this.readInputLines(monitor);
			if (hasError)
			{
				return false;
			}

			// Creates a subdirectory under the run directory and another under that one; source
			// and target tables are saved to the inner path, apart from the other four tables.
			String sourceDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, lookupStrings[43]);
			String sourceFile = Tools_FileSystem.confirmSubDirectoryExists(sourceDirectory, lookupStrings[21]);

			endTable.saveToPath(outputDirectory);
			startTable.saveToPath(outputDirectory);
			sampleTable.saveToPath(outputDirectory);
			linkTable.saveToPath(outputDirectory);

			sourceTable.saveToPath(sourceFile);
			targetTable.saveToPath(sourceFile);

			String accessPath = this.outputDirectory + lookupStrings[9];
			DatabaseConnection databaseConnection = JdbcTools.createDefaultAccess(false, accessPath);
			// Each table is created in the database and then filled by insertRows starting at row
			// 0.
			databaseConnection.createTable(endTable);
			databaseConnection.insertRows(endTable, 0);
			databaseConnection.createTable(startTable);
			databaseConnection.insertRows(startTable, 0);
			databaseConnection.createTable(sampleTable);
			databaseConnection.insertRows(sampleTable, 0);
			databaseConnection.createTable(linkTable);
			databaseConnection.insertRows(linkTable, 0);

			accessPath = sourceFile + lookupStrings[17];
			databaseConnection = JdbcTools.createDefaultAccess(false, accessPath);

			// Only the source and target inserts are timed; the elapsed milliseconds are printed
			// to standard output.
			long stime = System.currentTimeMillis();
			databaseConnection.createTable(sourceTable);
			databaseConnection.insertRows(sourceTable, 0);
			databaseConnection.createTable(targetTable);
			databaseConnection.insertRows(targetTable, 0);
			long etime = System.currentTimeMillis();
			System.out.println(lookupStrings[81] + Long.toString(etime - stime));

			// Must follow readInputLines, since its lookups are built from the filled source and
			// target tables; its own errors are logged without setting hasError, so execution goes
			// on to save the grid and results.
			this.buildTraces(monitor);

			String gridFile = this.outputDirectory + lookupStrings[64];
			grid.save(gridFile);

			// Results record the chosen grid size and run mode, three fixed flags, the source,
			// target and trace counts, and the current date as Date.toString text.
			ParameterTree results = new ParameterTree();
			Date d = new Date();
			String sdate = d.toString();
			
			results.string_put(lookupStrings[39], gridSize);
			results.string_put(lookupStrings[1], runMode);
			results.bool_put(lookupStrings[61], false);
			results.bool_put(lookupStrings[85], true);
			results.bool_put(lookupStrings[70], true);
			results.int_put(lookupStrings[66], sourceTable.row_count());
			results.int_put(lookupStrings[15], targetTable.row_count());
			results.int_put(lookupStrings[62], traceCount);
			results.string_put(lookupStrings[6], lookupStrings[0]);
			results.string_put(lookupStrings[79], sdate);

			String resultsFile = this.outputDirectory + lookupStrings[57];
			results.save(resultsFile);

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/*---------------------------------------------------------------------
	 * addTracePoint - add trace row for given source/target ids
	 */
	protected void addTracePoint(int sourceLine, int sourcePoint, int targetLine, int targetPoint)
	{
		// Pairs whose source or target location is missing from the lookups return here, so no
		// trace id or count is used for them.
		try
		{
			//get source and target location ids
			if (!sourceLookup.containsKey(sourceLine, sourcePoint))
			{
				return;
			}

			if (!targetLookup.containsKey(targetLine, targetPoint))
			{
				return;
			}

			// The rows found index sourceTable and targetTable directly, so the lookups are only
			// valid while those tables keep their row order.
			int sourceRow = sourceLookup.get(sourceLine, sourcePoint);
			int targetRow = targetLookup.get(targetLine, targetPoint);

			int sourceID = sourceTable.getInt(sourceRow, sourceCol1);
			int targetID = targetTable.getInt(targetRow, targetCol1);

			//construct trace point
			double xs = sourceTable.getDouble(sourceRow, sourceCol5);
			double ys = sourceTable.getDouble(sourceRow, sourceCol6);

			double xt = targetTable.getDouble(targetRow, targetCol5);
			double yt = targetTable.getDouble(targetRow, targetCol6);

			// The trace sits at the midpoint of source and target; for example source (100, 40)
			// and target (300, 80) give (200, 60).
			double xp = 0.5 * (xs + xt);
			double yp = 0.5 * (ys + yt);

			// grid.P and grid.Q are read right after setWorldLocation and stored as the trace's
			// two cell indexes.
			grid.setWorldLocation(xp, yp);
			int nx = grid.P;
			int ny = grid.Q;

			// Both counters move together, so after n traces nextTraceId is 999 + n and traceCount
			// is n.
			nextTraceId++;
			traceCount++;

			//add a trace row
			int row = traceTable.row_increment();

			traceTable.putInt(row, traceCol1, nextTraceId); 	//set trace id
			traceTable.putInt(row, traceCol2, sourceID); 		//set source id
			traceTable.putInt(row, traceCol3, targetID); 		//set target id
			traceTable.putInt(row, traceCol4, nx); 				//set nxpixel
			traceTable.putInt(row, traceCol5, ny); 				//set nypixel
			traceTable.putFloat(row, traceCol6, -9999.0F); 	//set shape

			//transfer row to disk?
			if (traceTable.row_count() > 5000)
			{
				traceTableWriter.appendTable(traceTable);
				traceTable.row_clear(false);
			}
		}
		catch (Exception e)
		{
			// Failures are only logged; hasError is not set and the caller's loop carries on with
			// the next pair.
			ExceptionMonitor.add(e);
		}
	}

	/*---------------------------------------------------------------------
	 * buildTraces - build trace records for each end point by pairing
	 *               source and target points of the matching start points
	 *
	 *	input tables
	 *		startTable, endTable, sourceTable, targetTable
	 *
	 *	output table
	 *		traceTable
	 */
	protected void buildTraces(IProgressMonitor monitor)
	{
		// Matches each end row to every start row with the same group id, then for each matching
		// pair walks a range of source point values and a range of target point values, calling
		// addTracePoint for every combination.
		flowGuard.getFlags();
		try
		{
			//tell monitor current task status
			String s = lookupStrings[12];
			monitor.setMessage_Level1(s);

			//create source and target location lookup indices
			nextTraceId = 999;
			traceCount = 0;

			// Source rows are keyed by (layer, point id); addTracePoint looks them up with the end
			// row's point id in the layer position.
			for (int row = 0; row < sourceTable.row_count(); row++)
			{
				//create source index
				int line = sourceTable.getInt(row, sourceCol3);
				int point = sourceTable.getInt(row, sourceCol2);
				sourceLookup.put(new Integer(row), line, point);
			}

			for (int row = 0; row < targetTable.row_count(); row++)
			{
				//create target index
				int line = targetTable.getInt(row, targetCol3);
				int point = targetTable.getInt(row, targetCol2);
				targetLookup.put(new Integer(row), line, point);
			}

			//loop thru endTable to build trace points
			for (int row = 0; row < endTable.row_count(); row++)
			{
				//report current progress
				double pct = 100.0 * row / endTable.row_count();
				monitor.setPercentDone(pct);

				//get end_point data
				int endSampleID = endTable.getInt(row, endCol1);
				int endSource = endTable.getInt(row, endCol2);
				int endLineNo = endTable.getInt(row, endCol3);
				int endPoint = endTable.getInt(row, endCol4);
				float endStep = endTable.getFloat(row, endCol5);

				// The step is rounded and clamped to at least 1, so 0.4 becomes 1 and the range
				// loops below advance on every pass.
				int endStepInt = Math.round(endStep);
				endStepInt = Math.max(endStepInt, 1);

				int cursorLineNo = 0;
				// The while body runs once and then breaks; with cursorLineNo fixed at 0, each end
				// row scans the whole start table.
				while (true)
				{
					//find all start points with the same id
					for (int startRow = cursorLineNo; startRow < startTable.row_count(); startRow++)
					{
						//get start point data
						int startID = startTable.getInt(startRow, startCol1);
						if (startID == endSampleID)
						{
							int startSampleID = startTable.getInt(startRow, startCol2);
							int startSource = startTable.getInt(startRow, startCol3);
							int startLineNo = startTable.getInt(startRow, startCol4);
							float startStep = startTable.getFloat(startRow, startCol5);

							int startStepInt = Math.round(startStep);
							startStepInt = Math.max(startStepInt, 1);

							//build trace points
							for (int arrayLine = endLineNo; arrayLine <= endPoint; arrayLine += endStepInt)
							{
								for (int sourceLine = startSource; sourceLine <= startLineNo; sourceLine += startStepInt)
								{
									// Argument order matters: the end row's point id and arrayLine
									// address the source lookup, and the start row's point id and
									// sourceLine address the target lookup.
									addTracePoint(endSource, arrayLine, startSampleID, sourceLine);
								}
							}
						}
					}

					break;
				}

				//report update to monitor
				int finishCount = nextTraceId + 1 - 1000;
				String updateString = String.format(lookupStrings[40], finishCount);

				System.out.println(updateString);
				monitor.setMessage_Level2(updateString);
			}

			//transfer any remaining rows from traceTable to disk
			int finishCount = traceTable.row_count();
			// Rows left below the 5000 threshold in addTracePoint are flushed here so none stay
			// only in memory.
			if (finishCount > 0)
			{
				traceTableWriter.appendTable(traceTable);
				traceTable.row_clear(false);
			}

			// Appending is finished before the writer reference is cleared and before the wrapper
			// below is built on the trace directory.
			traceTableWriter.finishedAppending(null);
			traceTableWriter = null;

			//all traces complete, so update monitor
			s = lookupStrings[59];
			monitor.setMessage_Level1(s);

			//initialize the trace grid index
			new TraceTable_Huge_Wrapper(traceDirectory);
		}
		catch (Exception e)
		{
			// Logged only; hasError stays unchanged, so execute continues after this call.
			ExceptionMonitor.add(e);
		}
	}

	/*---------------------------------------------------------------------
	 * readInputLines -- read input file and transfer data to input tables
	 */
	protected void readInputLines(IProgressMonitor monitor)
	{
		// Each line is split into tokens and its first token, compared ignoring case, selects the
		// record kind; lines with too few tokens or an unmatched first token add nothing and raise
		// no error.
		flowGuard.getFlags();
		try
		{
			//initialize record counters and file reader
			BufferedReader rin = new BufferedReader(new FileReader(inputFile));

			// Group ids set by the two group records and copied into every following end or start
			// record; records seen before any group record get -9999.
			int nx = -9999;
			int ny = -9999;

			// Sample id counters for source and target rows; each starts at 999 and is incremented
			// before use, so the first row of each table gets 1000 and numbering continues across
			// all segment records in the file.
			int sSampleID = 999;
			int tSampleID = 999;

			//loop until end of file
			String line = rin.readLine();
			// The cancelled flag ends reading early without setting hasError, leaving partly
			// filled tables.
			while (line != null && !cancelled)
			{
				//tokenize input line data
				ArrayList<String> values = Tools_Strings.tokenizer(line);

				//*-- transfer a record to the sample table
				if (values.size() >= 6 && values.get(0).equalsIgnoreCase(lookupStrings[67]))
				{
					// Any token that fails to parse throws, which ends reading of the whole file
					// and sets hasError in the catch below.
					int linkID = Integer.parseInt(values.get(1));
					int sourceID = Integer.parseInt(values.get(2));
					int smpcnt = Integer.parseInt(values.get(3));
					float xrate = Float.parseFloat(values.get(4));
					int ptype = Integer.parseInt(values.get(5));

					//transfer sample data to table
					int row = sampleTable.row_increment();

					sampleTable.putInt(row, sampleCol1, linkID);
					sampleTable.putInt(row, sampleCol2, sourceID);
					sampleTable.putInt(row, sampleCol3, smpcnt);
					sampleTable.putFloat(row, sampleCol4, xrate);
					sampleTable.putInt(row, sampleCol5, ptype);
				}

				//*-- transfer a record to the link table
				if (values.size() >= 7 && values.get(0).equalsIgnoreCase(lookupStrings[83]))
				{
					int nextLinkID = Integer.parseInt(values.get(1));
					int linkLength = Integer.parseInt(values.get(2));
					int previousLinkID = Integer.parseInt(values.get(3));
					float lengthRel = Float.parseFloat(values.get(4));
					int linkType = Integer.parseInt(values.get(5));
					String s = values.get(6);

					//transfer link data to table
					int row = linkTable.row_increment();

					linkTable.putInt(row, linkCol1, nextLinkID);
					linkTable.putInt(row, linkCol2, linkLength);
					linkTable.putInt(row, linkCol3, previousLinkID);
					linkTable.putFloat(row, linkCol4, lengthRel);
					linkTable.putInt(row, linkCol5, linkType);
					linkTable.putString(row, linkCol6, s);
				}

				//*-- set the id used by the following end point records
				if (values.size() >= 2 && values.get(0).equalsIgnoreCase(lookupStrings[41]))
				{
					ny = Integer.parseInt(values.get(1));
				}

				//*-- transfer a record to the end point table
				if (values.size() >= 5 && values.get(0).equalsIgnoreCase(lookupStrings[35]))
				{
					int pointID = Integer.parseInt(values.get(1));
					int lineNo = Integer.parseInt(values.get(2));
					int linkID = Integer.parseInt(values.get(3));
					float xrate = Float.parseFloat(values.get(4));

					//transfer end point data to end table
					int row = endTable.row_increment();

					// The first column is the current group id ny, not a token from this line.
					endTable.putInt(row, endCol1, ny);
					endTable.putInt(row, endCol2, pointID);
					endTable.putInt(row, endCol3, lineNo);
					endTable.putInt(row, endCol4, linkID);
					endTable.putFloat(row, endCol5, xrate);
				}

				//*-- set the id used by the following start point records
				if (values.size() >= 2 && values.get(0).equalsIgnoreCase(lookupStrings[37]))
				{
					nx = Integer.parseInt(values.get(1));
				}

				//*-- transfer a record to the start point table
				if (values.size() >= 5 && values.get(0).equalsIgnoreCase(lookupStrings[36]))
				{
					int pointID = Integer.parseInt(values.get(1));
					int lineNo = Integer.parseInt(values.get(2));
					int linkID = Integer.parseInt(values.get(3));
					float xrate = Float.parseFloat(values.get(4));

					//transfer start point data to start table
					int row = startTable.row_increment();

					// The first column is the current group id nx, not a token from this line.
					startTable.putInt(row, startCol1, nx);
					startTable.putInt(row, startCol2, pointID);
					startTable.putInt(row, startCol3, lineNo);
					startTable.putInt(row, startCol4, linkID);
					startTable.putFloat(row, startCol5, xrate);
				}

				//*-- transfer a segment record to the target table
				if (values.size() >= 10 && values.get(0).equalsIgnoreCase(lookupStrings[55]))
				{
					int layerID = Integer.parseInt(values.get(1));
					int startID = Integer.parseInt(values.get(2));
					int endID = Integer.parseInt(values.get(3));

					float smpcnt = Float.parseFloat(values.get(4));
					// The step is the rounded fourth token, clamped to at least 1.
					int step = Math.round(smpcnt);
					step = Math.max(step, 1);

					double xstart = Double.parseDouble(values.get(5));
					double ystart = Double.parseDouble(values.get(6));
					double xend = Double.parseDouble(values.get(7));
					double yend = Double.parseDouble(values.get(8));
					double zvalue = Double.parseDouble(values.get(9));

					//convert start and end points to locations for sampling
					double dx = 0.0;
					double dy = 0.0;

					// Per-point increments; when endID is not greater than startID they stay 0, so
					// any generated row sits at the start coordinates.
					if (endID > startID)
					{
						dx = (xend - xstart) / (endID - startID);
						dy = (yend - ystart) / (endID - startID);
					}

					// Worked case: startID 10, endID 20 and token 2.6 (step 3) give 1 + 10 / 3 = 4
					// rows with point ids 10, 13, 16 and 19, at xstart plus 0, 3, 6 and 9 times
					// dx. Equal ids give one row; 20 down to 10 with step 3 gives -2 and no rows.
					int nsteps = 1 + (endID - startID) / step;

					//create TargetTable segment records
					for (int k = 0; k < nsteps; k++)
					{
						tSampleID++;

						int ptid = startID + k * step;
						double x = xstart + dx * (ptid - startID);
						double y = ystart + dy * (ptid - startID);

						//transfer target data to target table
						int row = targetTable.row_increment();

						targetTable.putInt(row, targetCol1, tSampleID);
						targetTable.putInt(row, targetCol2, ptid);
						targetTable.putInt(row, targetCol3, layerID);
						// The fourth column is set to 1 for every row built from a segment record.
						targetTable.putInt(row, targetCol4, 1);
						targetTable.putDouble(row, targetCol5, x);
						targetTable.putDouble(row, targetCol6, y);
						targetTable.putDouble(row, targetCol7, zvalue);
					}
				}

				//*-- transfer a segment record to the source table
				if (values.size() >= 10 && values.get(0).equalsIgnoreCase(lookupStrings[25]))
				{
					int layerID = Integer.parseInt(values.get(1));
					int startID = Integer.parseInt(values.get(2));
					int endID = Integer.parseInt(values.get(3));
					float smpcnt = Float.parseFloat(values.get(4));
					int step = Math.round(smpcnt);
					step = Math.max(step, 1);

					double xstart = Double.parseDouble(values.get(5));
					double ystart = Double.parseDouble(values.get(6));
					double xend = Double.parseDouble(values.get(7));
					double yend = Double.parseDouble(values.get(8));
					double zvalue = Double.parseDouble(values.get(9));

					//convert start and end points to locations for sampling
					double dx = 0.0;
					double dy = 0.0;

					if (endID > startID)
					{
						dx = (xend - xstart) / (endID - startID);
						dy = (yend - ystart) / (endID - startID);
					}

					// Same stepping as the target records above; source rows draw ids from their
					// own counter, sSampleID.
					int nsteps = 1 + (endID - startID) / step;

					//create SourceTable segment records
					for (int k = 0; k < nsteps; k++)
					{
						sSampleID++;
						int ptid = startID + k * step;
						double x = xstart + dx * (ptid - startID);
						double y = ystart + dy * (ptid - startID);

						//transfer source data to source table
						int row = sourceTable.row_increment();	

						sourceTable.putInt(row, sourceCol1, sSampleID);
						sourceTable.putInt(row, sourceCol2, ptid);
						sourceTable.putInt(row, sourceCol3, layerID);
						sourceTable.putInt(row, sourceCol4, 1);
						sourceTable.putDouble(row, sourceCol5, x);
						sourceTable.putDouble(row, sourceCol6, y);
						sourceTable.putDouble(row, sourceCol7, zvalue);
					}
				}

				//read next line from input file
				line = rin.readLine();
			}

			//close the input file
			rin.close();
		}
		catch (Exception e)
		{
			// Errors are logged and flagged for execute, which checks hasError right after this
			// call.
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
		}
	}

	/*---------------------------------------------------------------------
	 * lookupStrings - decoded string constants
	 */
	private static final String[] lookupStrings;
	/**
	 * Builds the 91-entry lookupStrings array once when the class loads, walking two encoded
	 * blocks part by part; every method indexes into this array.
	 */
	static
	{
		String[] decoded = new String[91];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = 4;
		int position = -1;
		int key = 30;
		boolean lastBlock = false;

		while (true)
		{
			position++;
			if (encodedLength == 0) break;
			// The increment above steps over the length character, or from -1 to 0 for the first
			// part, so the part starts right after it.
			char[] chars = encoded.substring(position, position + partLength).toCharArray();

			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				// Each character is XORed with key XOR a mask picked by its index within the part,
				// cycling through seven masks.
				switch (index % 7)
				{
				case 0:
					mask = 64;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 88;
					break;
				case 4:
					mask = 76;
					break;
				case 5:
					mask = 47;
					break;
				default:
					mask = 95;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}

			// Entries are stored in the order their parts appear, so an entry's index is its
			// part's position across both blocks.
			decoded[count++] = new String(chars).intern();
			position += partLength;

			// While characters remain, the character at position gives the next part's length;
			// past the end, the first block hands over to the second with a new key, and the end
			// of the second stops the loop.
			if (position < encodedLength)
			{
				//next character holds the length of the following part
				partLength = encoded.charAt(position);
			}
			else if (lastBlock)
			{
				break;
			}
			else
			{
				//continue with the second encoded block
				encoded = "";
				encodedLength = encoded.length();
				partLength = 4;
				position = -1;
				key = 127;
				lastBlock = true;
			}
		}

		lookupStrings = decoded;
	}
}
