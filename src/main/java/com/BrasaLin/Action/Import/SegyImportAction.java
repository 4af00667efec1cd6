package com.BrasaLin.Action.Import;

import com.PecosCore.Data.ByteBuffer_Shared;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Geometry.TableParser;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Project.ProjectCreator;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Math.CoordinateTransformer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class SegyImportAction extends ActionBase {

    protected String rootDirectory = "";

    protected String subDirectoryName = "";

    protected String outputDirectory = "";

    protected String traceTablePath = "";

    protected ArrayList<String> segyFileNames = null;

    protected ArrayList<Segy> segyFiles = new ArrayList<>();

    protected String gridSizeSetting = "";

    protected String sourceDescription = "";

    protected long totalTraceCount = 0;

    protected long processedTraceCount = 0;

    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

    public Segy_Dictionary sharedSegyDictionary = null;

    protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();

    protected Table_Abstract inlineTable = new Table_Memory();

    protected TableParser inlineParser;

    protected Table_Abstract crosslineTable = new Table_Memory();

    protected TableParser crosslineParser;

    protected Table_Abstract fileTable = new Table_Memory();

    protected int fileIdColumn;

    protected int fileNameColumn;

    protected int filePathColumn;

    protected TraceTable_Huge traceTable;

    protected long appendedTraceCount = 0;

    protected int maxHeaderValue = Integer.MIN_VALUE;

    protected int minHeaderValue = Integer.MAX_VALUE;

    protected int fileSequence = 999;

    protected long maxFileSequence = 999;

    double binInterval = 20.0;

    protected ProjectCreator projectCreator = null;

    protected CoordinateTransformer coordinateTransform = new CoordinateTransformer();

    private static final String[] strings;

    // Decode the string table
    static {
        String[] decoded = new String[100];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u000b';
        int position = -1;
        int key = 26;
        boolean lastPass = false;
        while (true) {
            position++;
            if (dataLength == 0) break;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastPass)
                break;

            // Switch to the second encoded block
            data = "";
            dataLength = "".length();
            segmentLength = '\t';
            position = -1;
            key = 95;
            lastPass = true;
        }
        strings = decoded;
    }

    /**
     * Constructor.
     */
    public SegyImportAction() {
        actionName = strings[55];
        bufferSize = 1024;
    }

    @Override
    protected void reset() {
    }

    protected boolean initOutputTables() {
        try {

            // Create file table
            fileTable.setName(strings[73]);
            fileIdColumn = fileTable.column_append(strings[74], DataType.Int);
            fileNameColumn = fileTable.column_append(strings[4], DataType.Text);
            filePathColumn = fileTable.column_append(strings[57], DataType.Text);

            // Prepare trace table output path
            traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings[12]);

            // Create crossline table and parser
            crosslineTable.setName(strings[88]);
            crosslineParser = new TableParser(crosslineTable);

            // Create inline table and parser
            inlineTable.setName(strings[69]);
            inlineParser = new TableParser(inlineTable);

            // Success!
            return true;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            hasError = true;
            return false;
        }
    }

    protected boolean checkPrerequisites() {
        return true;
    }

    protected boolean readGridSize() {
        try {

            if (!parameters.string_exists(strings[25])) {
                errorMessage = strings[32];
                hasError = true;
                return false;
            }
            try {
                gridSizeSetting = parameters.string_get(strings[25]);
                if (!gridSizeSetting.equalsIgnoreCase(strings[22]))
                    gridSizeSetting = strings[14];
            } catch (Exception ex) {
                throw ex;
            }
            double s = Pecos.gridSize(gridSizeSetting);
            gridConversion.setBinSize(s, s);
            return true;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
        }
        hasError = true;
        return false;
    }

    protected boolean loadSegyFiles() {
        String[] lines = ImportState.lines();
        try {

            if (!parameters.stringList_exists(strings[56])) {
                errorMessage = strings[27];
                hasError = true;
                return false;
            }
            segyFileNames = parameters.stringList_get(strings[73]);
            for (String fileName : segyFileNames) {
                boolean isFileOK;
                try {
                    Segy segy = new Segy();
                    segy.setFileName(fileName);
                    isFileOK = segy.isFileOK();
                    if (lines != null)
                        return true;
                    if (isFileOK) {
                        segy.setSegyDictionary(segyDictionary);
                        segyFiles.add(segy);
                        totalTraceCount += segy.traceCount();
                    }
                    if (lines == null)
                        continue;
                    break;
                } catch (Exception ex) {
                    throw ex;
                }
            }

            if (totalTraceCount < 1) {
                errorMessage = strings[81];
                hasError = true;
                return false;
            }
            return true;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            hasError = true;
        }
        return false;
    }

    protected boolean resolveOutputDirectory() {
        try {

            // Get root directory
            if (!parameters.string_exists(strings[49])) {
                errorMessage = strings[2];
                hasError = true;
                return false;
            }
            rootDirectory = parameters.string_get(strings[19]);
            if (!Tools_FileSystem.exists_path(rootDirectory)) {
                errorMessage = strings[50];
                hasError = true;
                return false;
            }

            // Test output directory
            outputDirectory = rootDirectory + File.separator + subDirectoryName;
            if (!Tools_FileSystem.exists_path(outputDirectory))
                return true;

            // Error!
            errorMessage = strings[5];
            hasError = true;
            return false;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            hasError = true;
        }
        return false;
    }

    protected boolean loadSegyDictionary() {
        String[] lines = ImportState.lines();
        try {
            Exception whyFailed;
            try {

                // Use shared if set
                try {
                    if (sharedSegyDictionary != null) {
                        segyDictionary = sharedSegyDictionary;
                        if (lines == null)
                            return true;
                    }
                } catch (Exception ex) {
                    throw ex;
                }
                try {

                    // Get from parameters
                    if (!parameters.string_exists(strings[29])) {
                        errorMessage = strings[86];
                        hasError = true;
                        return false;
                    }
                    String dictionaryFile = parameters.string_get(strings[29]);
                    segyDictionary.setOpenFileName(dictionaryFile);
                    if (!segyDictionary.isFileNameValid()) {
                        errorMessage = strings[6];
                        hasError = true;
                        return false;
                    }
                    return true;

                } catch (Exception ex) {
                    throw ex;
                }
            } catch (Exception ex) {
                whyFailed = ex;
            }
            throw wrapException(whyFailed);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            hasError = true;
        }
        return false;
    }

    protected boolean readSubDirectoryName() {
        try {

            if (!parameters.string_exists(strings[17])) {
                errorMessage = strings[52];
                hasError = true;
                return false;
            }
            subDirectoryName = parameters.string_get(strings[0]);
            if (subDirectoryName.length() > 1)
                return true;
            errorMessage = strings[96];
            hasError = true;
            return false;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            hasError = true;
        }
        return false;
    }

    @Override
    public boolean execute(IProgressMonitor loggingProgressMonitor_in) {
        String[] lines = ImportState.lines();
        try {
            String databaseDriver = strings[58];
            SharedApplicationData.singleton().setDatabaseDriver(databaseDriver);

            // Read grid size
            if (!readGridSize())
                return false;

            // Check prerequisites
            if (!checkPrerequisites())
                return false;

            // Get segy dictionary
            if (!loadSegyDictionary())
                return false;

            // Get segy files
            if (!loadSegyFiles())
                return false;

            // Get subdirectory name
            if (!readSubDirectoryName())
                return false;

            // Get output directory
            if (!resolveOutputDirectory())
                return false;

            // Test and create subdirectory
            outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(rootDirectory, subDirectoryName);

            // Prepare output
            if (!initOutputTables())
                return false;

            // For each segy file
            Iterator<Segy> segyIterator = segyFiles.iterator();
            do {
                boolean cancelled;
                try {
                    if (segyIterator.hasNext()) {
                        Segy segyFile = segyIterator.next();

                        // Collect coordinates
                        try {
                            cancelled = this.cancelled;
                            if (lines != null)
                                break;
                            if (!cancelled)
                                collectSegyCoordinates(segyFile, loggingProgressMonitor_in);
                            if (lines == null)
                                continue;
                        } catch (Exception ex) {
                            throw ex;
                        }
                    }
                    coordinateTransform.getSolution();
                    break;
                } catch (Exception ex) {
                    throw ex;
                }
            } while (true);
            boolean cancelled;
            segyIterator = segyFiles.iterator();
            do {
                try {
                    if (segyIterator.hasNext()) {
                        Segy segyFile = segyIterator.next();

                        // Import file
                        try {
                            cancelled = this.cancelled;
                            if (lines != null)
                                break;
                            if (!cancelled)
                                importSegyFile(segyFile, loggingProgressMonitor_in);
                            if (lines == null)
                                continue;
                        } catch (Exception ex) {
                            throw ex;
                        }
                    }
                    traceTable.finishedAppending(null);
                    cancelled = this.cancelled;
                    break;
                } catch (Exception ex) {
                    throw ex;
                }
            } while (true);

            // Check for user cancel
            if (cancelled) {
                Tools_FileSystem.deletePathIfExists(outputDirectory);
                errorMessage = strings[40];
                hasError = true;
                return false;
            }

            // Release trace table
            traceTable = null;

            // Open trace table wrapper
            loggingProgressMonitor_in.setMessage_Level1(strings[28]);
            new TraceTable_Huge_Wrapper(traceTablePath);

            // Create database
            loggingProgressMonitor_in.setMessage_Level1(strings[24]);
            String databasePath = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings[7]);
            String databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(databasePath, strings[72]);
            fileTable.saveToPath(outputDirectory);
            String databasePathFull = databaseDirectory + strings[46];
            DatabaseConnection jdbcTableNexus = JdbcTools.createDefaultAccess(false, databasePathFull);
            long tableCreateStart = System.currentTimeMillis();
            jdbcTableNexus.createTable(inlineTable);
            jdbcTableNexus.insertRows(inlineTable, 0);
            jdbcTableNexus.createTable(crosslineTable);
            jdbcTableNexus.insertRows(crosslineTable, 0);
            jdbcTableNexus.createTable(fileTable);
            jdbcTableNexus.insertRows(fileTable, 0);
            long tableCreateEnd = System.currentTimeMillis();
            System.out.println(strings[84] + Long.toString(tableCreateEnd - tableCreateStart));
            jdbcTableNexus.addColumn(strings[21], strings[44], DataType.Bool);
            jdbcTableNexus.executeUpdate(String.format(strings[90], strings[87]));
            jdbcTableNexus.addColumn(strings[89], strings[87], DataType.Bool);
            jdbcTableNexus.executeUpdate(String.format(strings[8], strings[87]));
            jdbcTableNexus.addColumn(strings[21], strings[35], DataType.Double);
            jdbcTableNexus.executeUpdate(String.format(strings[53], strings[33], strings[94]));
            jdbcTableNexus.addColumn(strings[21], strings[97], DataType.Double);
            jdbcTableNexus.executeUpdate(String.format(strings[85], strings[83], strings[82]));
            jdbcTableNexus.addColumn(strings[21], strings[59], DataType.Double);
            jdbcTableNexus.executeUpdate(String.format(strings[85], strings[66], strings[16]));
            jdbcTableNexus.addColumn(strings[89], strings[33], DataType.Double);
            jdbcTableNexus.executeUpdate(String.format(strings[95], strings[33], strings[67]));
            jdbcTableNexus.addColumn(strings[89], strings[83], DataType.Double);
            jdbcTableNexus.executeUpdate(String.format(strings[30], strings[83], strings[82]));
            jdbcTableNexus.addColumn(strings[89], strings[66], DataType.Double);
            jdbcTableNexus.executeUpdate(String.format(strings[30], strings[66], strings[16]));
            jdbcTableNexus.close();

            // Point the dictionary at the output directory
            String outputSegyDictionaryFile = outputDirectory + strings[91] + Segy_Dictionary.defaultFileName;
            segyDictionary.setFileName(outputSegyDictionaryFile);

            // Save grid
            String gridFile = outputDirectory + strings[18];
            gridConversion.save(gridFile);

            // Create parameter tree
            ParameterTree p = new ParameterTree();
            Date now = new Date();
            String sNow = now.toString();
            p.string_put(strings[47], databaseDriver);
            p.string_put(strings[9], gridSizeSetting);
            p.string_put(strings[98], sourceDescription);
            p.bool_put(strings[10], true);
            p.bool_put(strings[54], true);
            p.bool_put(strings[42], true);
            p.int_put(strings[36], inlineTable.row_count());
            p.int_put(strings[11], crosslineTable.row_count());
            p.long_put(strings[64], appendedTraceCount);
            p.string_put(strings[61], strings[45]);
            p.string_put(strings[63], outputSegyDictionaryFile);
            p.string_put(strings[99], sNow);
            p.string_put(strings[51], sNow);
            p.string_put(strings[15], sNow);
            p.int_put(strings[79], maxHeaderValue);
            p.int_put(strings[1], minHeaderValue);

            // Save parameters
            String parameterFilePath = outputDirectory + strings[80];
            p.save(parameterFilePath);

            // Save inline conflicts
            String inlineConflictFile = outputDirectory + strings[78];
            inlineParser.saveConflicts(inlineConflictFile);

            // Save crossline conflicts
            String crosslineConflictFile = outputDirectory + strings[70];
            crosslineParser.saveConflicts(crosslineConflictFile);

            // Success
            return true;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            hasError = true;
        }
        return false;
    }

    protected void updateInlineCrosslineRange(Ensemble ensemble) {
        String[] lines = ImportState.lines();
        try {
            if (!ensemble.dictionary().containsEntry(strings[39], strings[26]))
                return;
            int iInlineColumn = ensemble.dictionary().getEntryIndex(strings[39], strings[37]);
            for (int iTrace = 0; iTrace < ensemble.traceCount();) {
                int inline = ensemble.trace(iTrace).header().getInt(iInlineColumn);
                try {
                    maxHeaderValue = Math.max(maxHeaderValue, inline);
                    minHeaderValue = Math.min(minHeaderValue, inline);
                    iTrace++;
                    if (lines == null && lines == null)
                        continue;
                } catch (Exception ex) {
                    throw ex;
                }
                break;
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void writeEnsemble(long sequenceOffset, Ensemble ensemble) {
        try {
            try {

                // Update inline and crossline header values and count
                updateInlineCrosslineRange(ensemble);

                // Ensure necessary attribute constants are set
                Tools_Ensemble.setHeaderValue(ensemble, strings[39], strings[62], 0, 0, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[39], strings[75], 0, fileSequence, 0);
                Tools_Ensemble.setHeaderLong(ensemble, strings[39], strings[34], 0, sequenceOffset, 1);
                Tools_Ensemble.setHeaderValue(ensemble, strings[39], strings[87], 0, 0, 0);

                // Handle parallels
                inlineParser.handleEnsemble(ensemble);
                crosslineParser.handleEnsemble(ensemble);

                // Handle missing dead trace qualifier
                if (!segyDictionary.hasEntry(strings[39], strings[60]))
                    Tools_Ensemble.setHeaderValue(ensemble, strings[39], strings[13], 0, -9999, 0);

            } catch (Exception ex) {
                throw ex;
            }
            try {
                // Handle missing live trace
                if (!ensemble.dictionary().containsEntry(strings[39], strings[13]))
                    Tools_Ensemble.setHeaderValue(ensemble, strings[39], strings[13], 0, -9999, 0);

            } catch (Exception ex) {
                throw ex;
            }
            try {
                // Fill any missing values with nulls
                Tools_Ensemble.setHeaderValue(ensemble, strings[39], strings[93], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[39], strings[71], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[39], strings[76], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[39], strings[20], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[39], strings[68], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[39], strings[92], 0, -9999, 0);

                // Add inline and crossline values
                Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion);

                // Create new trace table
                if (traceTable == null)
                    traceTable = new TraceTable_Huge(traceTablePath, strings[39], ensemble, 6);

            } catch (Exception ex) {
                throw ex;
            }
            long appendedCDPs = traceTable.appendEnsemble(ensemble);
            appendedTraceCount += appendedCDPs;
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void importSegyFile(Segy segyFile_in, IProgressMonitor loggingProgressMonitor_in) {
        String[] lines = ImportState.lines();
        try {
            if (cancelled)
                return;
            String name = Tools_FileSystem.convertToUnixFileName(segyFile_in.fileName());
            File javaFile = new File(name);
            fileSequence += 1;

            // Add file to meta information
            int row = fileTable.row_increment();
            fileTable.putInt(row, fileIdColumn, fileSequence);
            fileTable.putString(row, fileNameColumn, javaFile.getName());
            fileTable.putString(row, filePathColumn, javaFile.getParent());

            // Setup ensemble dictionary
            Ensemble ensemble = new Ensemble();
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());

            // Add file pointer attribute
            ensemble.dictionary().addEntry(strings[43], strings[75], DataType.Int);

            // Allocate buffer
            long cdpNumber = 0;
            int traceCount = 2000;
            int bytesPerTrace = segyFile_in.bytesPerTrace();
            int traceBytes = bytesPerTrace * traceCount;
            ByteBuffer buf = ByteBuffer_Shared.buffer(0, traceBytes);
            buf.order(segyFile_in.binaryHeader().byteOrder);

            // Open for traversal
            String p = "r";
            RandomAccessFile segyIn = new RandomAccessFile(segyFile_in.fileName(), p);

            // Loop over input traces
            while (cdpNumber < segyFile_in.traceCount() && !cancelled) {

                // Compute max trace number in this group
                long maxTrace_abs = cdpNumber + traceCount - 1;
                maxTrace_abs = Math.min(maxTrace_abs, segyFile_in.traceCount() - 1);
                long traceCount_long = maxTrace_abs - cdpNumber + 1;
                int traceCount_int = 0;
                try {
                    if (traceCount_long > Integer.MAX_VALUE)
                        throw new Exception(strings[31]);
                } catch (Exception ex) {
                    throw ex;
                }
                traceCount_int = (int) traceCount_long;

                // Clear ensemble
                ensemble.clearTraces(false);

                traceGroup: {
                    // Add traces to ensemble
                    if (traceCount_int >= 1) {
                        long byteOffset = 3600 + cdpNumber * bytesPerTrace;
                        segyIn.seek(byteOffset);
                        int byteCount = traceCount_int * segyFile_in.bytesPerTrace();
                        segyIn.read(buf.array(), 0, byteCount);
                        for (int iTrace = 0; iTrace < traceCount_int; iTrace++) {
                            EnsembleTrace t = ensemble.addTrace();
                            int fileOffset = iTrace * segyFile_in.bytesPerTrace();
                            try {
                                // Read the segy trace header
                                segyDictionary.fillTraceHeader(buf, fileOffset, t.header());
                                if (lines != null)
                                    break;
                            } catch (Exception ex) {
                                throw ex;
                            }
                            if (lines != null)
                                break;
                        }

                        // Get CDP entry
                        int cdpColumn = ensemble.dictionary().getEntryIndex(strings[89], strings[65]);

                        // Get output X entry
                        int outputX_entry = ensemble.dictionary().getEntryIndex(strings[89], strings[41]);

                        // Add bin number entry
                        int binX_entry = ensemble.dictionary().addEntry(strings[89], strings[77],
                                DataType.Int);

                        // Fill bin number, adjust X and Y
                        for (int iTrace = 0; iTrace < ensemble.traceCount();) {
                            EnsembleTrace t = ensemble.trace(iTrace);

                            // Get input and output
                            double xIn = t.header().getDouble(cdpColumn);
                            double yIn = t.header().getDouble(outputX_entry);

                            // Calculate bin number
                            coordinateTransform.project(xIn, yIn);
                            int iBin = (int) (0.5 + (coordinateTransform.distance / binInterval));

                            // Calculate updated X
                            double updatedX_distance = (double) iBin * binInterval;
                            double updatedX = updatedX_distance / Math.sqrt(1.0 + (coordinateTransform.slope * coordinateTransform.slope));

                            // Calculate updated Y
                            double updatedY = updatedX * coordinateTransform.slope + coordinateTransform.intercept;
                            try {
                                // Put bin number
                                t.header().putInt(binX_entry, iBin);

                                // Put updated X
                                t.header().putDouble(cdpColumn, updatedX);

                                // Put updated Y
                                t.header().putDouble(outputX_entry, updatedY);
                                iTrace++;
                                if (lines == null)
                                    continue;
                            } catch (Exception ex) {
                                throw ex;
                            }
                            break;
                        }

                        // Get XLT entry
                        int xltColumn = ensemble.dictionary().getEntryIndex(strings[21], strings[82]);

                        // Get YLT entry
                        int yltColumn = ensemble.dictionary().getEntryIndex(strings[21], strings[16]);

                        // Convert to ILT and XLT and save to header
                        for (int iTrace = 0; iTrace < ensemble.traceCount(); iTrace++) {

                            // Get X and Y from trace headers
                            EnsembleTrace t = ensemble.trace(iTrace);
                            double x = t.header().getDouble(xltColumn);
                            double y = t.header().getDouble(yltColumn);
                            try {
                                // Add ILT and XLT to trace headers
                                coordinateTransform.project(x, y);
                                t.header().putDouble(xltColumn, coordinateTransform.projectedX);
                                t.header().putDouble(yltColumn, coordinateTransform.projectedY);
                                if (lines != null)
                                    break traceGroup;
                            } catch (Exception ex) {
                                throw ex;
                            }
                        }

                        // Write the ensemble
                        writeEnsemble(cdpNumber, ensemble);
                    }

                    // Count processed traces
                    processedTraceCount += ensemble.traceCount();
                }

                // Update progress
                String message = String.format(strings[48], processedTraceCount, inlineTable.row_count(), crosslineTable.row_count());
                loggingProgressMonitor_in.setMessage_Level1(message);
                message = String.format(strings[23], inlineParser.totalConflicts(), crosslineParser.totalConflicts());
                loggingProgressMonitor_in.setMessage_Level2(message);
                loggingProgressMonitor_in.setPercentDone(100.0 * (double) processedTraceCount / (double) totalTraceCount);

                // Advance to next traces
                cdpNumber += traceCount;
                if (lines != null)
                    break;
            }

            // Close input
            segyIn.close();
            System.out.println(String.format(strings[3], processedTraceCount, inlineTable.row_count(), crosslineTable.row_count()));

            // Garbage collection
            System.gc();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void collectSegyCoordinates(Segy segyFile_in, IProgressMonitor loggingProgressMonitor_in) {
        String[] lines = ImportState.lines();
        try {
            if (cancelled)
                return;
            String name = Tools_FileSystem.convertToUnixFileName(segyFile_in.fileName());
            new File(name);

            // Setup ensemble dictionary
            Ensemble ensemble = new Ensemble();
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());

            // Allocate buffer
            long cdpNumber = 0;
            int traceCount = 2000;
            int bytesPerTrace = segyFile_in.bytesPerTrace();
            int traceBytes = bytesPerTrace * traceCount;
            ByteBuffer buf = ByteBuffer_Shared.buffer(0, traceBytes);
            buf.order(segyFile_in.binaryHeader().byteOrder);

            // Open for traversal
            String p = "r";
            RandomAccessFile segyIn = new RandomAccessFile(segyFile_in.fileName(), p);

            // Loop over input traces
            while (cdpNumber < segyFile_in.traceCount() && !cancelled) {

                // Compute max trace number in this group
                long maxTrace_abs = cdpNumber + traceCount - 1;
                maxTrace_abs = Math.min(maxTrace_abs, segyFile_in.traceCount() - 1);
                long traceCount_long = maxTrace_abs - cdpNumber + 1;
                int traceCount_int = 0;
                try {
                    if (traceCount_long > Integer.MAX_VALUE)
                        throw new Exception(strings[38]);
                } catch (Exception ex) {
                    throw ex;
                }
                traceCount_int = (int) traceCount_long;

                // Clear ensemble
                ensemble.clearTraces(false);

                traceGroup: {
                    // Add traces to ensemble
                    if (traceCount_int >= 1) {
                        long byteOffset = 3600 + cdpNumber * bytesPerTrace;
                        segyIn.seek(byteOffset);
                        int byteCount = traceCount_int * segyFile_in.bytesPerTrace();
                        segyIn.read(buf.array(), 0, byteCount);
                        for (int iTrace = 0; iTrace < traceCount_int; iTrace++) {
                            EnsembleTrace t = ensemble.addTrace();
                            int fileOffset = iTrace * segyFile_in.bytesPerTrace();
                            try {
                                // Read the segy trace header
                                segyDictionary.fillTraceHeader(buf, fileOffset, t.header());
                                if (lines != null)
                                    break traceGroup;
                            } catch (Exception ex) {
                                throw ex;
                            }
                            if (lines != null)
                                break;
                        }
                    }

                    // Extract coordinates
                    if (ensemble.traceCount() >= 1) {

                        // Get inline and crossline header entries
                        int iltHeader = ensemble.dictionary().getEntryIndex(strings[21], strings[82]);
                        int xltHeader = ensemble.dictionary().getEntryIndex(strings[21], strings[16]);
                        for (int itrace = 0; itrace < ensemble.traceCount(); itrace++) {
                            EnsembleTrace t = ensemble.trace(itrace);
                            double ilt = t.header().getDouble(iltHeader);
                            double xlt = t.header().getDouble(xltHeader);
                            try {
                                // Record in coordinate transformer
                                coordinateTransform.addPoint(ilt, xlt);
                                if (lines != null)
                                    break traceGroup;
                            } catch (Exception ex) {
                                throw ex;
                            }
                            if (lines != null)
                                break;
                        }
                    }
                }

                // Advance to next traces
                cdpNumber += traceCount;
                if (lines == null)
                    continue;
                break;
            }

            // Close input
            segyIn.close();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static Exception wrapException(Exception e) {
        return e;
    }
}
