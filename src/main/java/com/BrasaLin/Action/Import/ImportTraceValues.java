/*
 * Copies per-trace float values from a text file into a new column of the project's trace table.
 * execute resolves the shot table columns, appends the value column and fills it with -9999, then
 * reads the file line by line. Three-token header lines carry a receiver and a shot, and
 * locateEnsemble uses them to load the matching ensemble. Value lines that follow are numbered
 * from 1 and written by setTraceValue into the trace whose ensemble key equals that number. The
 * fields set in execute and locateEnsemble are the state setTraceValue reads, so an ensemble must
 * be located before values land anywhere.
 */
package com.BrasaLin.Action.Import;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class ImportTraceValues extends ActionBase {

	// Paramters
	public String fileName;
	/**
	 * Name of the float column appended to the trace table.
	 */
	public String columnName;
	/**
	 * Added to every imported value before it is stored, e.g. 12.0 with offset 0.5 is stored as
	 * 12.5.
	 */
	public double offset;

	/**
	 * Shot table and its column indices are resolved once per execute and scanned by
	 * locateEnsemble for each header line.
	 */
	protected Table_Abstract shotTable;
	protected int sourceColumn;
	protected int receiverColumn;
	protected int ensembleColumn;
	/**
	 * Current ensemble; it stays null when no shot table row matched, and setTraceValue then drops
	 * values.
	 */
	protected Ensemble ensemble;
	/**
	 * Header dictionary indices of the key that numbers traces within the ensemble and of the key
	 * giving the trace table row.
	 */
	protected int ensembleKeyIndex;
	protected int traceKeyIndex;

	protected ITraceTable traceTable;
	protected int valueColumn;

	private static final String[] STRINGS;

	// Decodes two packed blocks of length-prefixed, XOR-masked strings
	static {
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int end = packed.length();
		char length = '\n';
		int key = 12;
		int pos = -1;
		boolean lastBlock = false;
		while (true) {
			pos++;
			if (end == 0) break;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 47;
						break;
					case 1:
						mask = 108;
						break;
					case 2:
						mask = 43;
						break;
					case 3:
						mask = 13;
						break;
					case 4:
						mask = 47;
						break;
					case 5:
						mask = 7;
						break;
					default:
						mask = 125;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += length;
			if (pos < end) {
				length = packed.charAt(pos);
				continue;
			}
			if (lastBlock) break;
			packed = "";
			end = packed.length();
			length = '\u0019';
			key = 76;
			pos = -1;
			lastBlock = true;
		}
		STRINGS = decoded;
	}

	public ImportTraceValues() {
		fileName   = "";
		columnName = STRINGS[5];
		offset     = 0;
		clearInputFrameOnEntry = true;
		actionName = STRINGS[9];
		interactive = false;
		bufferSize = 512;
	}

	@Override
	protected void reset() {}

	// Finds the ensemble of the shot table row matching the given receiver and source
	protected void locateEnsemble(int receiver, int source) throws Exception {
		try {
			// Cleared first so that values after an unmatched header are dropped instead of being
			// written into the previous ensemble's traces.
			ensemble = null;
			RefractionContext context = RefractionContext.getInstance();
			for (int row=0; row<shotTable.row_count(); row++) {
				int shot     = shotTable.getInt(row, sourceColumn);
				int recv     = shotTable.getInt(row, receiverColumn);
				if ((recv != receiver) || (shot != source)) continue;
				int ensembleNumber = shotTable.getInt(row, ensembleColumn);
				// Make sure the ensemble is in memory
				ensemble = new Ensemble();
				context.ensemble_Shot(ensemble, ensembleNumber, false);
				EnsembleHeaderDictionary dictionary = ensemble.dictionary();
				ensembleKeyIndex = dictionary.getEntryIndex(STRINGS[8], STRINGS[1]);
				traceKeyIndex    = ensemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[4]);
				// Only the first matching shot table row is used; later duplicates are ignored.
				break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

	}

	/**
	 * Scans the current ensemble for the first trace whose ensemble key equals ensembleKey and
	 * writes the offset value into that trace's row; with no match the -9999 marker stays.
	 */
	protected void setTraceValue(int ensembleKey, float value) throws Exception {
		try {
			if (ensemble == null) return;
			value += (float) offset;
			for (int t=0; t<ensemble.traceCount(); t++) {
				int sortKey = ensemble.trace(t).header().getInt(ensembleKeyIndex);
				if (sortKey != ensembleKey) continue;
				// The header value is read as an int and widened to long because trace table rows
				// are long-indexed.
				long traceKey = ensemble.trace(t).header().getInt(traceKeyIndex);
				traceTable.putFloat(traceKey, valueColumn, value);
				break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

	}

	@Override
	public boolean execute(IProgressMonitor monitor) {

		try {
			if (!com.PecosCore.Tools.Tools_FileSystem.exists_file(fileName)) return false;
			RefractionContext context = RefractionContext.getInstance();
			shotTable    = context.shotTable();
			sourceColumn = shotTable.column_indexOfColumn(STRINGS[6]);
			receiverColumn  = shotTable.column_indexOfColumn(STRINGS[0]);
			ensembleColumn  = shotTable.column_indexOfColumn(STRINGS[7]);

			traceTable = context.getTraceSource().traceTable();
			// A new column is appended on each run, so repeated imports add further columns.
			valueColumn = traceTable.column_append(columnName, DataType.Float);
			
			monitor.setMessage_Level1(STRINGS[10]);
			// Every trace starts with -9999 so traces without a match stay marked as missing
			for (long row=0; row<traceTable.rowCount(); row++) {
				traceTable.putFloat(row, valueColumn, -9999f);
				// Progress is updated every 10000 rows, e.g. row 20000 of 80000 reports 25%.
				if ((row%10000) != 0) continue;
				monitor.setPercentDone(100.0*row/(double)traceTable.rowCount());
			}
			monitor.setPercentDone(0);
			monitor.setMessage_Level1(STRINGS[3]);

			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String line = reader.readLine();
			// Counts value lines since the last header, starting at 1, and advances even when a
			// value line lacks a value so later lines keep their position.
			int traceNumber  = 1;
			int currentShot  = -9999;
			int currentGroup = -9999;
			while (line != null) {
				// Cancelling leaves the loop but still closes the file, saves and returns true.
				if (cancelled) break;

				if (!line.startsWith("")) {
					ArrayList<String> tokens = Tools_Strings.tokenizer(line);
					if (tokens.size() >= 1) {
						if (tokens.get(0).equalsIgnoreCase("")) {
							if (tokens.size() == 2) {
								float value = Float.parseFloat(tokens.get(1));
								setTraceValue(traceNumber, value);
							}
							traceNumber++;
						}
						if ((tokens.size() == 3) && tokens.get(0).equalsIgnoreCase("")) {
							traceNumber = 1;
							int receiver = Integer.parseInt(tokens.get(1));
							int shot     = Integer.parseInt(tokens.get(2));
							locateEnsemble(receiver, shot);
						}
					}

				}
				line = reader.readLine();
			}

			reader.close();
			// Persists the values written into the trace table's current section.
			traceTable.saveCurrentSection();
			return true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}

	}

}
