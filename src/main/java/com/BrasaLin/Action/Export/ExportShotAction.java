/*
 * Writes a text report with one record per row of a database query, each followed by one line per
 * trace key in a configured range. For each key the line holds that trace's integer value from the
 * column named by columnName, or an empty line when there is none. execute checks the columns and
 * the key range, queries the table and opens the file through openReportWriter, which writes the
 * preamble and title. It then loads the traces for each shot, indexes them by trace key and writes
 * the values, reporting progress as it goes. The query, column names, formats and messages all
 * come from the string table built by the static initializer.
 */
package com.BrasaLin.Action.Export;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class ExportShotAction extends ActionBase {

	/**
	 * Must name a column of the trace table, or execute fails before writing anything; it is also
	 * formatted into the report title.
	 */
	public String columnName = "";
	/**
	 * Opened with FileWriter, which replaces any existing file at this path.
	 */
	public String outputFile = "";

	/**
	 * recordFormat takes the slot and then the shot number; valueFormat takes a single string
	 * argument.
	 */
	protected String recordFormat = decodedStrings[1];
	protected String valueFormat = decodedStrings[14];
	protected String headerFormat = decodedStrings[15];
	/**
	 * Formatted with no arguments, so each missing key still produces its own line and every
	 * record keeps the same number of lines.
	 */
	protected String emptyFormat = "";

	public ExportShotAction(){

		this.enabled = true;
		this.actionName = decodedStrings[8];
		this.cancelable = false;
		this.bufferSize = 512;

	}

	/**
	 * Returns a writer left just after the preamble, which holds fixed lines, a line ending in the
	 * current date, blank lines and a title built from columnName. On any exception it reports to
	 * ExceptionMonitor and returns null.
	 */
	protected BufferedWriter openReportWriter(){

		try{

			Date date = new Date();

			String strDate = date.toString();

			String outputTitle = String.format(decodedStrings[18], columnName);

			BufferedWriter out = new BufferedWriter(new FileWriter(this.outputFile));

			out.write(decodedStrings[31]);
			out.newLine();
			out.write(decodedStrings[10]);
			out.newLine();
			out.write(decodedStrings[9] + strDate);
			out.newLine();
			out.write("");
			out.newLine();
			out.write(decodedStrings[24]);
			out.newLine();
			out.write(decodedStrings[4]);
			out.newLine();
			out.write("");
			out.newLine();
			out.write("");
			out.newLine();
			out.write(decodedStrings[28]);
			out.newLine();
			out.write(decodedStrings[22]);
			out.newLine();
			out.write(decodedStrings[20]);
			out.newLine();
			out.write("");
			out.newLine();
			out.write(decodedStrings[13]);
			out.newLine();
			out.write(outputTitle);
			out.newLine();
			out.write("");
			out.newLine();
			out.write(decodedStrings[23]);
			out.newLine();

			return out;

		}
		catch (Exception ex){

			ExceptionMonitor.add(ex);

			return null;

		}

	}

	/**
	 * Nothing to clear, because execute keeps all of its working state in local variables.
	 */
	@Override
	protected void reset() {

	}

	@Override
	public boolean execute(IProgressMonitor monitor) {
		
		// Checked only inside the row loop: when it is null, execute returns hasIgnoreFlag once
		// the first row's ensemble has loaded, before that row writes anything.
		int[] allShots = TraceTableExport.getKeys();

		try {
			
			String baseQuery = decodedStrings[25];
			RefractionContext context = RefractionContext.getInstance();
			String shotKeyColumnName = decodedStrings[3];
			// Each failed check sets hasError and errorMessage and returns false before the output
			// file is opened.
			if (!context.getTraceSource().traceTable().column_exists(shotKeyColumnName)) {
				this.hasError = true;
				this.errorMessage = decodedStrings[12];
				return false;
			}
			
			if (!context.getTraceSource().traceTable().column_exists(columnName)) {
				this.hasError = true;
				this.errorMessage = decodedStrings[11];
				return false;
			}

			int columnID = context.getTraceSource().traceTable().column_indexOfColumn(columnName);
			DataType columnDataType = context.getTraceSource().traceTable().column_type(columnID);
			boolean columnIsInt = columnDataType == DataType.Int || columnDataType == DataType.Short;
			ParameterTree params = context.getParameters();
			// A missing key parameter reads as -99999, so when both are missing they are equal and
			// the check below rejects them. A range such as 100..100 or 101..100 is also rejected.
			int firstTraceKey = params.int_get(decodedStrings[29], -99999);
			int lastTraceKey = context.getParameters().int_get(decodedStrings[2], -99999);

			if (firstTraceKey >= lastTraceKey) {
				this.hasError = true;
				this.errorMessage = decodedStrings[30];
				return false;
			}

			Table_Abstract t = context.getDatabase().queryTable(decodedStrings[5], baseQuery, 2000000);

			int shotIndex = t.column_indexOfColumn(decodedStrings[7]);
			int elevIndex = t.column_indexOfColumn(decodedStrings[26]);
			int rcvLineIndex = t.column_indexOfColumn(decodedStrings[17]);
			int receiverIndex = t.column_indexOfColumn(decodedStrings[6]);

			Ensemble ens = new Ensemble();

			BufferedWriter out = this.openReportWriter();
			
			for(int i=0;i<t.row_count();i++){

				int shotNumber = t.getInt(i, shotIndex);
				int slot = t.getInt(i, elevIndex);
				int lineNumber = t.getInt(i, rcvLineIndex);
				int receiverPosition = t.getInt(i, receiverIndex);
					
				String shotKeyCatalog = decodedStrings[32];
				// The same ensemble is reused for every row: it is emptied, then filled with the
				// traces whose shot key equals shotNumber, which is passed as both bounds.
				ens.clearTraces(false);
				context.getTraceSource().populateEnsemble(ens, shotKeyCatalog, shotNumber, shotNumber);
				
				// Built fresh for each row and maps a trace's key value to its position in the
				// ensemble.
				HashMap_Integer traceKeys = new HashMap_Integer();
				
				int traceKeyID = ens.dictionary().getEntryIndex(decodedStrings[19], decodedStrings[16]);
				
				int columnNameEntryID = ens.dictionary().getEntryIndex(decodedStrings[21], columnName);
				
				// A negative value means no flag entry, so the flag is read only when the lookup
				// below has run.
				int ignorePickFlagID = -9999;
				
				boolean hasIgnoreFlag = ens.dictionary().containsEntry(decodedStrings[21], decodedStrings[27]);
				
				if(allShots == null){
					
					return hasIgnoreFlag;
					
				}
				
				if(hasIgnoreFlag){
					
					ignorePickFlagID = ens.dictionary().getEntryIndex(decodedStrings[21], decodedStrings[0]);
				
				}
				
				out.write(String.format(this.recordFormat, slot, shotNumber));
				out.newLine();
				
				for(int j=0;j<ens.traceCount();j++){
					
					int tk = ens.trace(j).header().getInt(traceKeyID);
					traceKeys.put(tk, j);
				
				}
				
				// The range includes both ends, so a record for keys 1..96 is followed by exactly
				// 96 lines, each holding a value or left empty.
				for(int x=firstTraceKey;x<=lastTraceKey;x++){
					
					boolean writeValue = false;
					
					if(traceKeys.containsKey(x)){
						
						int e = traceKeys.get(x);
						
						boolean ignore = false;
						
						EnsembleTrace trace = ens.trace(e);
						
						if(ignorePickFlagID >= 0){
							
							ignore = trace.header().getBool(ignorePickFlagID);
							
						}
						
						if(ignore == false){

							int pickIndex = ens.trace(e).header().getInt(columnNameEntryID);

							// Values at or below -9998, such as -9999, are treated as absent and
							// produce an empty line.
							if(pickIndex > -9998){
								
								String value = Integer.toString(pickIndex);
								
								out.write(String.format(this.valueFormat, value));
								out.newLine();
								writeValue = true;
							
							}

						}

					}
					
					if(writeValue == false){

						out.write(String.format(emptyFormat));
						out.newLine();

					}

				}

				
				// This is computed before the row is counted, so with 4 rows it reports 0, 25, 50
				// and 75.
				monitor.setPercentDone(100.0*(double)i / (double)t.row_count());

			}

			// Closing flushes the buffered lines to outputFile.
			out.close();

			return true;

		}catch(Exception ex){

			// Any failure, I/O included, is logged, and its message is exposed through
			// errorMessage.
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.hasError = true;
			return false;

		}
		
	}
	
	private static final String[] decodedStrings;

	// Decodes the string table: two encoded blocks of length-prefixed chunks, each chunk XORed with a seed and a 7-value mask
	static {
		// Has 33 slots, filled in order through count.
		String[] decoded = new String[33];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 6;
		int index = -1;
		int seed = 34;
		boolean secondBlock = false;
		while (true) {
			// Moving the index past the length character makes the next chunk start right after
			// it. The first chunk has no length character and uses the initial chunkLength.
			index++;
			if (encodedLength == 0) break;
			char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 47;
						break;
					case 1:
						mask = 12;
						break;
					case 2:
						mask = 127;
						break;
					case 3:
						mask = 34;
						break;
					case 4:
						mask = 114;
						break;
					case 5:
						mask = 101;
						break;
					default:
						mask = 52;
						break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((index += chunkLength) < encodedLength) {
				// The character after a chunk gives the length of the next one, taken as its
				// numeric value.
				chunkLength = encoded.charAt(index);
				continue;
			}
			// The first block switches to the second block, which has its own seed and initial
			// chunk length. The loop stops once the second block runs out.
			if (secondBlock) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '(';
			index = -1;
			seed = 98;
			secondBlock = true;
		}
		decodedStrings = decoded;
	}

}
