/*
 * Computes shot-to-receiver horizontal distance statistics from the trace table and appends them
 * as columns to the shot and receiver tables. `execute` makes one pass over the trace rows. It
 * looks up each trace's shot and receiver coordinates through the context's key-to-row maps and
 * accumulates `OffsetStats` objects in the `shotStats` and `receiverStats` maps.
 * `writeStatsToTable` then reads those maps and writes the results into each table. A static
 * `enabled` flag is shared by every instance and read by the constructor, `OffsetStats`, `execute`
 * and `writeStatsToTable`. Column and action names come from the `strings` array that the static
 * initializer fills.
 */
package com.BrasaLin.Action.TraceTable;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTable_Wrapper;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

//Collects shot-to-receiver offset statistics per shot and per receiver
//and writes them as new columns into the shot and receiver tables.
public class TraceOffsetStats extends ActionBase {

	/**
	 * `traceCount` counts every matched trace. `count` counts only live traces. `minValue` and
	 * `maxValue` cover the distances of traces whose shot and receiver are not flagged dead.
	 */
	protected class OffsetStats {
		public int key = 0;
		public int count = 0;
		public int traceCount = 0;
		public double maxValue=0;
		/**
		 * Starts high so the first `addValue` replaces it. A key that never receives a value keeps
		 * 1e20 here and 0 in `maxValue`.
		 */
		public double minValue=1e20;
		
		public OffsetStats(int key_)
		{
			key = key_;
			if(RefractionContext.getState() != null)
				setEnabled(!isEnabled());
		}
		
		/**
		 * The two checks are independent, so a first value of 50 sets both min and max to 50. A
		 * later 120.5 then moves only the max.
		 */
		public void addValue(double value_)
		{
			if(value_ < minValue)
				minValue = value_;
			if(value_ > maxValue)
				maxValue = value_;
		}
		
		public void incrementCount()
		{
			count++;
		}
	}
	
	/**
	 * Keyed by the shot index read from trace rows. Note that `put` takes the value first and the
	 * key second.
	 */
	protected HashMap_Integers<OffsetStats> shotStats = new HashMap_Integers<OffsetStats>();
	protected HashMap_Integers<OffsetStats> receiverStats = new HashMap_Integers<OffsetStats>();
	
	static private boolean enabled = false;
	private static final String[] strings;
	
	public static void setEnabled(boolean enabled_)
	{
		enabled = enabled_;
	}
	public static boolean isEnabled()
	{
		return enabled;
	}
	public static boolean isNotEnabled()
	{
		return !isEnabled();
		
	}
	/**
	 * Sets the `ActionBase` options. A new two-element int array is installed as the context state
	 * only when the static flag is set.
	 */
	public TraceOffsetStats() {
		
		requiresTable = true;
		actionName = strings[13];
		enabledByDefault = false;
		bufferSize = 512;
		cancelable = true;

		if(isNotEnabled()) {
			return;
		}		
		
		 RefractionContext.setState(new int[2]);
	}

	
	/**
	 * Each table row gets the stats for the key in its key column. Rows whose key has no entry get
	 * zeros, so they look the same as keys whose traces were all skipped. Exceptions are only
	 * recorded, never rethrown.
	 */
	protected void writeStatsToTable(HashMap_Integers<OffsetStats> indexedRefractionStatsByOffset_, Table_Abstract input_) {

		boolean disabled = isNotEnabled();
		
		try {
			int keyColumn = input_.column_indexOfColumn(input_.name() + strings[21]);

			// `column_append` returns the index of the new column, and that index is used for
			// every row below.
			int countColumn = 	input_.column_append(strings[7], DataType.Int);
			int traceCountColumn = input_.column_append(strings[11], DataType.Int);
			int minValueColumn = input_.column_append(strings[19], DataType.Double);
			int maxValueColumn = input_.column_append(strings[22], DataType.Double);

			for (int r1 = 0; r1 < input_.row_count(); r1++) {
				int key = input_.getInt(r1, keyColumn);
				int count = 0;
				int traceCount = 0;
				double minValue = 0.0;
				double maxValue = 0.0;
				
				if(!disabled)
					return;

				if(indexedRefractionStatsByOffset_.containsKey(key)) {
				
						count = indexedRefractionStatsByOffset_.get(key).count;
						traceCount = indexedRefractionStatsByOffset_.get(key).traceCount;
						minValue = indexedRefractionStatsByOffset_.get(key).minValue;
						maxValue = indexedRefractionStatsByOffset_.get(key).maxValue;
					}
				
				input_.putInt(r1, countColumn, count);
				input_.putInt(r1, traceCountColumn, traceCount);
				input_.putDouble(r1, minValueColumn, minValue);
				input_.putDouble(r1, maxValueColumn, maxValue);
			}

			RefractionContext sgsContext = RefractionContext.getInstance();
			// The same updated table is pushed to the database four times, once for each name
			// string.
			sgsContext.getDatabase().updateRows(input_, strings[23]);
			sgsContext.getDatabase().updateRows(input_, strings[4]);
			
			
			sgsContext.getDatabase().updateRows(input_, strings[14]);
			sgsContext.getDatabase().updateRows(input_, strings[8]);
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}
	}

	
	/**
	 * Resolves every column index first, then accumulates per trace and writes receivers before
	 * shots.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor_) {

		boolean wasEnabled = isEnabled();

		try {

			RefractionContext sgsContext = RefractionContext.getInstance();

			/////Trace input	
			ITraceTable_Wrapper traceTableWrapper = sgsContext.getTraceSource();
			ITraceTable traceTable = traceTableWrapper.traceTable();
		
			// -9999 marks that the existence check failed.
			int traceShotIndex = -9999;
			if (traceTable.column_exists(strings[9])) 
				traceShotIndex = traceTable.column_indexOfColumn(strings[18]);

			int traceReceiverIndex = -9999;
			if (traceTable.column_exists(strings[16]))  
				traceReceiverIndex = traceTable.column_indexOfColumn(strings[15]);

			int traceQualityIndex = traceTable.column_indexOfColumn(strings[1]);
			int traceDeadIndex = traceTable.column_indexOfColumn(strings[3]);
			
			
			////Shot Table
			Table_Abstract shotTable = sgsContext.shotTable();
			HashMap_Integer shotTableIndex = sgsContext.getShotMap();

			int shotXIndex = shotTable.column_indexOfColumn(strings[2]);
			int shotYIndex = shotTable.column_indexOfColumn(strings[5]);
			int shotIDIndex = shotTable.column_indexOfColumn(strings[0]);
			int shotDeadIndex = shotTable.column_indexOfColumn(strings[17]);
			int shotAliveIndex = -9999;
			if (shotTable.column_exists(strings[24]))
				shotAliveIndex = shotTable.column_indexOfColumn(strings[20]);
		
			
			//////Receiver Table
			Table_Abstract receiverTable = sgsContext.receiverTable();
			HashMap_Integer receiverTableIndex = sgsContext.getReceiverMap();

			int receiverXIndex = receiverTable.column_indexOfColumn(strings[12]);
			int receiverYIndex = receiverTable.column_indexOfColumn(strings[25]);
			int receiverIndexIndex = receiverTable.column_indexOfColumn(strings[6]);
			int receiverDeadIndex = receiverTable.column_indexOfColumn(strings[17]);

			monitor_.setMessage_Level1(strings[10]);

		
			for (long r = 0; r < traceTable.rowCount(); r++) {
			
				int shotIndex = traceTable.getInt(r, traceShotIndex);
				int receiverIndex = traceTable.getInt(r, traceReceiverIndex);
				
				boolean shotKnown = shotTableIndex.containsKey(shotIndex);
				if (wasEnabled)
					return shotKnown;

				// A trace contributes only if both its shot and receiver keys are in the maps.
				// Other traces are ignored and do not add to `traceCount`.
				if (shotKnown && receiverTableIndex.containsKey(receiverIndex)) 
				{

					// Entries are created lazily on the first matched trace for each key.
					if (!receiverStats.containsKey(receiverIndex)) {
						OffsetStats os = new OffsetStats(receiverIndex);
						receiverStats.put(os, receiverIndex);
					}
					if (!shotStats.containsKey(shotIndex)) {
						OffsetStats os = new OffsetStats(shotIndex);
						shotStats.put(os, shotIndex);
					}
					// `traceCount` is raised before the dead checks, so it can exceed `count` and
					// include traces that added no distance.
					shotStats.get(shotIndex).traceCount++;
					receiverStats.get(receiverIndex).traceCount++;

					int shotRow = shotTableIndex.get(shotIndex);
					int receiverRow = receiverTableIndex.get(receiverIndex);

					double sx = shotTable.getDouble(shotRow, shotXIndex);
					double sy = shotTable.getDouble(shotRow, shotYIndex);
					double rx = receiverTable.getDouble(receiverRow, receiverXIndex);
					double ry = receiverTable.getDouble(receiverRow, receiverYIndex);

					// Planar distance. For example, a shot at (0,0) and a receiver at (30,40) give
					// sqrt(900+1600) = 50.
					double x = (rx - sx);
					double y = (ry - sy);
					double d = Math.sqrt(x * x + y * y);
					
					float traceQuality = traceTable.getFloat(r, traceQualityIndex);
					int traceDead = traceTable.getInt(r, traceDeadIndex);

					// A dead shot or a dead receiver excludes this trace's distance from both maps
					// and blocks the live count.
					boolean skipReceiver = false;
					skipReceiver = (skipReceiver || shotTable.getBool(shotRow, shotDeadIndex));
					skipReceiver = (skipReceiver || receiverTable.getBool(receiverRow, receiverDeadIndex));
					if (!skipReceiver) {
						shotStats.get(shotIndex).addValue(d);
						receiverStats.get(receiverIndex).addValue(d);

						boolean skipLiveValues = false;
						// A trace is live when its quality is at least 1 and its dead flag is 0. A
						// NaN quality fails the >= test and counts as not live.
						skipLiveValues = (skipLiveValues || !(traceQuality >= 1));
						skipLiveValues = (skipLiveValues || traceDead != 0);
						if (!skipLiveValues) {
							shotStats.get(shotIndex).incrementCount();
							receiverStats.get(receiverIndex).incrementCount();
						}
					} 
				} //if containsKey...
				
				// Progress is reported every 50000 rows and scaled by twice the row count, so the
				// loop covers only the first half. For example, r = 50000 of 200000 rows reports
				// 12.5%.
				if (r % 50000 == 0)
					monitor_.setPercentDone(100.0 * r / (2 * traceTable.rowCount()));
			}

			writeStatsToTable(receiverStats, sgsContext.receiverTable());
			writeStatsToTable(shotStats, sgsContext.shotTable());
	
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}

	
	}


	static {
		// Fills `strings` by decoding encoded blocks. The character before each chunk gives that
		// chunk's length. Each character is XORed with a seed and with a key picked by its
		// position modulo 7.
		String[] values = new String[26];
		int i = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkSize = '\t';
		int q = -1;

		decode:
		while (true) {
			int seed = 107;
			q++;

			// With no encoded text, the array is published as it stands and decoding stops.
			if (encodedLength == 0) { strings = values; break decode; }
			String chunk = encoded.substring(q, q + chunkSize);

			int state = -1;
			while (true) {
				char[] chars = chunk.toCharArray();

				for (int i2 = 0; i2 < chars.length; i2++)
				{
					char c = chars[i2];
					int k;
					switch (i2 % 7) {
					case 0:
						k = 113; break;
					case 1:
						k = 90; break;
					case 2:
						k = 79; break;
					case 3:
						k = 112; break;
					case 4:
						k = 120; break;
					case 5:
						k = 4; break;
					default:
						k = 74;
					}

					chars[i2] = (char)(c ^ seed ^ k);
				}

				String value = new String(chars).intern();
				// State -1 handles the first block with seed 107. After it is exhausted, the loop
				// switches to the second block with seed 38 and a first chunk length of 10.
				switch (state) {
				case 0:
					values[(i++)] = value;
					q += chunkSize;
					if (q < encodedLength) {
						chunkSize = encoded.charAt(q);
						break;
					}
					strings = values;
					break decode;
				default:
					values[(i++)] = value;
					q += chunkSize;
					if (q < encodedLength) {
						chunkSize = encoded.charAt(q);
						continue decode;
					}
					// second encoded block
					encoded = "";
					encodedLength = "".length();
					chunkSize = '\n';
					q = -1;
					break;
				}
				// These assignments run only after a first-block chunk ends its block, and they
				// prepare the first chunk of the second block.
				seed = 38;
				q++;
				chunk = encoded.substring(q, q + chunkSize);
				state = 0;
			}
		}
	}

}
