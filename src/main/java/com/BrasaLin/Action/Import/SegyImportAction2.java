package com.BrasaLin.Action.Import;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.EnsembleTableBuilder;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class SegyImportAction2 extends ActionBase {

	protected String inputDirectory = "";
	protected String subdirectoryName = "";
	protected String outputDirectory = "";
	protected String traceTablePath = "";

	protected ArrayList<String> fileNames = null;
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	protected long totalTraceCount = 0;
	protected long tracesImported = 0;

	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

	protected boolean checkHeaders = true;
	protected Table_Abstract headerTable = new Table_Memory();
	protected EnsembleTableBuilder geometry;

	protected Table_Abstract fileTable = new Table_Memory();
	protected int fileIdColumn;
	protected int fileNameColumn;
	protected int filePathColumn;

	protected TraceTable_Huge traceTable;
	protected long appendedTraceCount = 0;

	protected int sequenceNumber = 999;
	protected long sizeLimit = 999L;

	// Offset bins holding summed trace times
	protected double binWidth = 25.0;
	protected ArrayList<Bin> primaryBins = new ArrayList<Bin>();
	protected ArrayList<Bin> secondaryBins = new ArrayList<Bin>();

	/*===============================================================================================
	C O N S T R U C T O R
	===============================================================================================*/
	public SegyImportAction2() {
		actionName = STRINGS[42];
		bufferSize = 1024;
	}

	@Override protected void reset() {
	}

	/*===============================================================================================
	S E T U P    T A B L E S
	===============================================================================================*/
	protected boolean setupTables() {

		try {
			fileTable.setName(STRINGS[38]);
			fileIdColumn = fileTable.column_append(STRINGS[12], DataType.Int);
			fileNameColumn = fileTable.column_append(STRINGS[59], DataType.Text);
			filePathColumn = fileTable.column_append(STRINGS[52], DataType.Text);

			traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[56]);

			headerTable.setName(STRINGS[43]);
			geometry = new EnsembleTableBuilder(headerTable, checkHeaders);
			geometry.keepAll = true;
			return true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/*===============================================================================================
	C H E C K   I N P U T   F I L E S
	===============================================================================================*/
	protected boolean checkInputFiles() {

		try {
			if (!parameters.stringList_exists(STRINGS[5])) {
				errorMessage = STRINGS[6];
				hasError = true;
				return false;
			}

			fileNames = parameters.stringList_get(STRINGS[5]);
			for (String fileName: fileNames) {
				Segy segy = new Segy();
				segy.setFileName(fileName);

				boolean ok = segy.isFileOK();
				if (ok) {
					segy.setSegyDictionary(segyDictionary);
					segyFiles.add(segy);
					totalTraceCount = totalTraceCount + segy.traceCount();
				}
			}

			int test = Long.compare(totalTraceCount, 1L);
			if (test < 0) {
				errorMessage = STRINGS[4];
				hasError = true;
				return false;
			}

			return true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/*===============================================================================================
	R E S O L V E   O U T P U T   D I R E C T O R Y
	===============================================================================================*/
	protected boolean resolveOutputDirectory() {

		try {
			if (!parameters.string_exists(STRINGS[8])) {
				errorMessage = STRINGS[33];
				hasError = true;
				return false;
			}

			inputDirectory = parameters.string_get(STRINGS[24]);
			if (!Tools_FileSystem.exists_path(inputDirectory)) {
				errorMessage = STRINGS[55];
				hasError = true;
				return false;
			}

			outputDirectory = inputDirectory + File.separator + subdirectoryName;
			boolean exists = Tools_FileSystem.exists_path(outputDirectory);
			if (exists) {
				errorMessage = STRINGS[39];
				hasError = true;
				return false;
			}

			return true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/*===============================================================================================
	V A L I D A T E   D I C T I O N A R Y   E N T R Y S
	===============================================================================================*/
	protected boolean validateDictionary() {

		try {
			checkHeaders = parameters.bool_get(STRINGS[49], true);

			if (!parameters.string_exists(STRINGS[58])) {
				errorMessage = STRINGS[40];
				hasError = true;
				return false;
			}

			String dictionaryPath = parameters.string_get(STRINGS[58]);
			segyDictionary.setOpenFileName(dictionaryPath);
			if (!segyDictionary.isFileNameValid()) {
				errorMessage = STRINGS[13];
				hasError = true;
				return false;
			}

			if (!segyDictionary.hasEntry(STRINGS[2], STRINGS[21])) {
				errorMessage = STRINGS[9];
				hasError = true;
				return false;
			}

			if (checkHeaders) {
				if (!segyDictionary.hasEntry(STRINGS[14], STRINGS[14])) {
					errorMessage = STRINGS[23];
					hasError = true;
					return false;
				}
			} else {
				if(!segyDictionary.hasEntry(STRINGS[14], STRINGS[3])) {
					errorMessage = STRINGS[44];
					hasError = true;
					return false;
				}
				if(!segyDictionary.hasEntry(STRINGS[14], STRINGS[17])) {
					errorMessage = STRINGS[36];
					hasError = true;
					return false;
				}
			}
			if(!segyDictionary.hasEntry(STRINGS[14], STRINGS[15])) {
				errorMessage = STRINGS[20];
				hasError = true;
				return false;
			}
			if(segyDictionary.hasEntry(STRINGS[14], STRINGS[34])) return true;

			errorMessage = STRINGS[25];
			hasError = true;
			return false;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/*===============================================================================================
	R E A D   S U B D I R E C T O R Y   N A M E
	===============================================================================================*/
	protected boolean readSubdirectoryName() {

		try {
			if (!parameters.string_exists(STRINGS[22])) {
				errorMessage = STRINGS[10];
				hasError = true;
				return false;
			}

			subdirectoryName = parameters.string_get(STRINGS[11]);
			if (subdirectoryName.length() > 1) return true;

			errorMessage = STRINGS[7];
			hasError = true;
			return false;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/*===============================================================================================
	E X E C U T E
	===============================================================================================*/
	@Override public boolean execute(IProgressMonitor monitor) {

		try {
			if (!validateDictionary()) return false;
			if (!checkInputFiles()) return false;
			if (!readSubdirectoryName()) return false;
			if (!resolveOutputDirectory()) return false;

			outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(inputDirectory, subdirectoryName);
			if (!setupTables()) return false;

			for (Segy segy: segyFiles) {
				if (!cancelled) importSegyFile(segy, monitor);
			}

			if (traceTable != null) traceTable.finishedAppending(null);
			if (cancelled) {
				Tools_FileSystem.deletePathIfExists(outputDirectory);
				errorMessage = STRINGS[1];
				hasError = true;
				return false;
			}
			traceTable = null;

			monitor.setMessage_Level1(STRINGS[45]);
			new TraceTable_Huge_Wrapper(traceTablePath);

			monitor.setMessage_Level1(STRINGS[46]);
			headerTable.saveToPath(outputDirectory);
			fileTable.saveToPath(outputDirectory);
			
			String databaseFileName = outputDirectory + STRINGS[57];
			DatabaseConnection db = JdbcTools.createDefaultAccess(false, databaseFileName);
			
			long timeStart = System.currentTimeMillis();
			db.createTable(headerTable);
			db.insertRows(headerTable, 0);
			db.createTable(fileTable);
			db.insertRows(fileTable, 0);
			db.close();
			long timeStop = System.currentTimeMillis();
			System.out.println(STRINGS[60] + Long.toString(timeStop - timeStart));
			
			String fileName = outputDirectory + STRINGS[26] + Segy_Dictionary.fileExtension;
			segyDictionary.setFileName(fileName);

			ParameterTree config = new ParameterTree();
			Date today = new Date();
			String timeStamp = today.toString();
			config.bool_put(STRINGS[28], checkHeaders);
			config.int_put(STRINGS[47], headerTable.row_count());
			config.long_put(STRINGS[37], appendedTraceCount);
			config.string_put(STRINGS[31], STRINGS[27]);
			config.string_put(STRINGS[48], fileName);
			config.string_put(STRINGS[61], timeStamp);

			fileName = outputDirectory + STRINGS[53];
			config.save(fileName);

			fileName = outputDirectory + STRINGS[18];
			writeBins(primaryBins, STRINGS[16]);
			writeBins(secondaryBins, STRINGS[30]);
			return true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/*===============================================================================================
	W R I T E   B I N S
	===============================================================================================*/
	protected void writeBins(ArrayList<Bin> list, String title) {

		try {
			String fileName = outputDirectory + File.separator + title;
			BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
			writer.write(Integer.toString(list.size()));
			writer.write(STRINGS[51]);
			writer.write(Double.toString(binWidth));
			writer.newLine();

			for (Bin bin: list) {
				double value = bin.sum / bin.count;
				writer.write(Double.toString(value));
				writer.write(STRINGS[35]);
				writer.write(Double.toString(bin.count));
				writer.newLine();
			}
			writer.close();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/*===============================================================================================
	A C C U M U L A T E   B I N S
	===============================================================================================*/
	protected void accumulateBins(Ensemble ensemble) {

		try {
			// Find the first valid sample
			Tools_Ensemble.findFirstValidSample(ensemble);

			// Get column numbers
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int cSample = dictionary.getEntryIndex(STRINGS[32], STRINGS[54]);
			int cOffset = ensemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[0]);
			int cUse = ensemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[41]);

			for (int traceNumber = 0; traceNumber < ensemble.traceCount(); traceNumber++) {
				EnsembleTrace trace = ensemble.trace(traceNumber);
				FloatArrayWrapper samples = trace.data();
				int sample = trace.header().getInt(cSample);

				double time = samples.getFirstSampleCoord_WithShifts() + samples.getSampleInterval() * sample;
				double offset = trace.header().getDouble(cOffset);

				int use = trace.header().getInt(cUse);
				if (!(use == 1 && sample > 0 && offset >= 0.0 && time >= 0.0)) continue;

				int bin = (int) (offset / binWidth);

				while (bin >= primaryBins.size()) primaryBins.add(new Bin());
				while (bin >= secondaryBins.size()) secondaryBins.add(new Bin());

				Bin secondaryBin = secondaryBins.get(bin);
				Bin primaryBin = primaryBins.get(bin);

				secondaryBin.count++;
				secondaryBin.sum = secondaryBin.sum + time;

				primaryBin.count++;
				primaryBin.sum = primaryBin.sum + time + 20.0;
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/*===============================================================================================
	A P P E N D   E N S E M B L E
	===============================================================================================*/
	protected void appendEnsemble(long displacement, Ensemble ensemble) {

		try {
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[2], STRINGS[19], 0, sequenceNumber, 0);
			Tools_Ensemble.setHeaderLong(ensemble, STRINGS[2], STRINGS[29], 0, displacement, 1L);

			geometry.processEnsemble(ensemble);
			accumulateBins(ensemble);
			if (traceTable == null) traceTable = new TraceTable_Huge(traceTablePath, STRINGS[2], ensemble, 8);

			int count = traceTable.appendEnsemble(ensemble);
			appendedTraceCount = appendedTraceCount + count;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/*===============================================================================================
	I M P O R T   S E G Y   F I L E
	===============================================================================================*/
	protected void importSegyFile(Segy segy, IProgressMonitor monitor) {

		try {
			if(cancelled) return;

			File file = new File(Tools_FileSystem.convertToUnixFileName(segy.fileName()));

			sequenceNumber++;
			int rowNumber = fileTable.row_increment();
			fileTable.putInt(rowNumber, fileIdColumn, sequenceNumber);
			fileTable.putString(rowNumber, fileNameColumn, file.getName());
			fileTable.putString(rowNumber, filePathColumn, file.getParent());

			Ensemble ensemble = new Ensemble();
			int ensembleSize = 2000;
			long[] sequenceNumbers = new long[ensembleSize];

			long ensembleDisplacement = 0;
			segy.setSegyDictionary(segyDictionary);

			while (ensembleDisplacement < segy.traceCount()) {

				if (cancelled) break;
				for (int index = 0; index < ensembleSize; index++) {
					sequenceNumbers[index] = ensembleDisplacement + index;
				}
				ensemble.clearTraces(false);
				segy.populateEnsemble(ensemble, sequenceNumbers, (int) Math.min(ensembleSize, segy.traceCount() - ensembleDisplacement), true, true);

				if (ensemble.traceCount() > 0) appendEnsemble(ensembleDisplacement, ensemble);

				tracesImported = tracesImported + ensemble.traceCount();
				String message = String.format(STRINGS[50], tracesImported, headerTable.row_count());
				monitor.setMessage_Level1(message);
				monitor.setPercentDone(100.0 * tracesImported / totalTraceCount);

				ensembleDisplacement = ensembleDisplacement + ensembleSize;
			}
			System.gc();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] STRINGS;

	// Decodes the string table used by this action
	static {
		String[] decoded = new String[62];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0006';
		int position = -1;
		outer: while (true) {
			int key = 37;
			position++;
			if (encodedLength == 0) { STRINGS = decoded; break outer; }
			String part = encoded.substring(position, position + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((position += partLength) < encodedLength) {
									partLength = encoded.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += partLength) < encodedLength) {
									partLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								partLength = '\u001b';
								position = -1;
								break;
						}
						key = 73;
						position++;
						part = encoded.substring(position, position + partLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0: mask = 109; break;
						case 1: mask = 103; break;
						case 2: mask = 48; break;
						case 3: mask = 8; break;
						case 4: mask = 21; break;
						case 5: mask = 43; break;
						default: mask = 53; break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	protected class Bin {
		public double count = 1e-40;
		public double minimum = 0.0;
		public double sum = 0.0;
		public double maximum = 0.0;
	}
}
