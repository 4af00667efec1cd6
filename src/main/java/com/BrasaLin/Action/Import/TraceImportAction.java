/*
 * Imports trace records from a list of text files into a large on-disk trace store and writes the
 * matching source, receiver and file tables to a database. execute reads and checks the parameters
 * in a fixed order: grid size, mode, file list, tag, then output paths. It then builds the table
 * schemas and calls importFile once per file. importFile parses source lines and receiver lines,
 * keeps the last source position in shared fields, and bins each trace at the source–receiver
 * midpoint. Traces are buffered and appended to the store in blocks. Afterwards the store is
 * finished, the tables go to the database with extra derived columns, and the grid settings and a
 * description tree are saved. Failures are recorded in errorMessage and hasError instead of being
 * thrown to the caller.
 */
package com.BrasaLin.Action.Import;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.MemoryMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.SharedApplicationData;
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
import java.util.Iterator;

/**
 * Import action whose int fields hold column indices assigned by createTables; those indices are
 * only meaningful after createTables has succeeded.
 */
public class TraceImportAction extends ActionBase {

    /**
     * Directory taken from the parameters; checkOutputPaths requires it to exist, and every output
     * directory is created beneath it.
     */
    protected String basePath = "";

    protected String tag = "";
    /**
     * First holds basePath/tag plus a suffix for the existence check, then execute replaces it
     * with the directory returned by confirmSubDirectoryExists.
     */
    protected String outputPath = "";
    /**
     * Subdirectory of outputPath that holds the trace store; execute reuses it to open the wrapper
     * once appending is finished.
     */
    protected String traceDirectory = "";
    protected ArrayList<String> fileList = null;
    protected String gridType = "";
    protected String mode = "";
    /**
     * Its bin size is set in readGridSize; importFile feeds it midpoint coordinates and reads the
     * cell indices back from P and Q.
     */
    protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();
    protected Table_Abstract sourceTable = new Table_Memory();
    protected HashMap_Integer sourceRowMap = new HashMap_Integer();
    protected int sourceIdColumn;
    protected int sourceNumberColumn;
    protected int sourceFileColumn;
    protected int sourceStatusColumn;
    protected int sourceXColumn;
    protected int sourceYColumn;
    protected int sourceZColumn;
    protected int sourceDepthColumn;
    protected int sourceTimeColumn;
    protected Table_Abstract receiverTable = new Table_Memory();
    /**
     * Maps receiver number to its row in receiverTable, so a receiver seen in several files or
     * under several sources gets only one row.
     */
    protected HashMap_Integer receiverRowMap = new HashMap_Integer();
    protected int receiverIdColumn;
    protected int receiverNumberColumn;
    protected int receiverStatusColumn;
    protected int receiverActiveColumn;
    protected int receiverXColumn;
    protected int receiverYColumn;
    protected int receiverZColumn;
    protected Table_Abstract fileTable = new Table_Memory();
    protected int fileIdColumn;
    protected int fileNameColumn;
    protected int filePathColumn;
    /**
     * In-memory staging table for trace rows; its column layout is also handed to the trace store
     * when the store is built.
     */
    protected Table_Abstract traceBuffer = new Table_Memory();
    protected int traceStatusColumn;
    protected int traceIdColumn;
    protected int traceFileColumn;
    protected int traceSourceColumn;
    protected int traceReceiverColumn;
    protected int traceGridXColumn;
    protected int traceGridYColumn;
    protected int traceValueColumn;
    /**
     * Total of accepted receiver lines across all files; shown in progress messages and written to
     * the description.
     */
    protected long traceCount = 0;
    protected TraceTable_Huge traceStore;
    /**
     * State of the most recent source line; importFile does not reset it, so it carries across
     * file boundaries and applies to every following receiver line.
     */
    protected int currentSourceId;
    protected double currentSourceX;
    protected double currentSourceY;
    /**
     * Each counter is pre-incremented before use, so the first file, trace and source all get id
     * 1000, the next 1001, and so on.
     */
    protected int fileCounter = 999;
    protected int traceCounter = 999;
    protected int sourceCounter = 999;

    public TraceImportAction() {
        super();
        this.actionName = strings[20];
        // 0x400 is 1024.
        this.bufferSize = 0x400;
    }

    /**
     * Clears nothing, so tables, maps and counters keep their contents for the life of the
     * instance.
     */
    @Override
    protected void reset() {
    }

    /**
     * Defines the schemas of the file, trace, receiver and source tables and creates the trace
     * store, keeping the returned column positions for later puts. Any exception is recorded and
     * false is returned, which makes execute stop.
     */
    protected boolean createTables() {
        try {
            this.fileTable.setName(strings[16]);
            this.fileIdColumn = this.fileTable.column_append(strings[23],
                    DataType.Int);
            this.fileNameColumn = this.fileTable.column_append(strings[3],
                    DataType.Text);
            this.filePathColumn = this.fileTable.column_append(strings[86],
                    DataType.Text);
            this.traceBuffer.setName(strings[29]);
            this.traceStatusColumn = this.traceBuffer.column_append(strings[41],
                    DataType.Int);
            this.traceIdColumn = this.traceBuffer.column_append(strings[100],
                    DataType.Int);
            this.traceFileColumn = this.traceBuffer.column_append(strings[77],
                    DataType.Int);
            this.traceSourceColumn = this.traceBuffer.column_append(strings[12],
                    DataType.Int);
            this.traceReceiverColumn = this.traceBuffer.column_append(strings[96],
                    DataType.Int);
            this.traceGridXColumn = this.traceBuffer.column_append(strings[44],
                    DataType.Int);
            this.traceGridYColumn = this.traceBuffer.column_append(strings[79],
                    DataType.Int);
            this.traceValueColumn = this.traceBuffer.column_append(strings[7],
                    DataType.Float);
            // Needs outputPath, which execute sets to the created output directory before calling
            // this method.
            this.traceDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.outputPath,
                    strings[84]);
            // The store is built only after all trace buffer columns exist, because it receives
            // the buffer itself.
            this.traceStore = new TraceTable_Huge(this.traceDirectory,
                    strings[35], this.traceBuffer, 8);
            this.receiverTable.setName(strings[95]);
            this.receiverIdColumn = this.receiverTable.column_append(strings[66],
                    DataType.Int);
            this.receiverNumberColumn = this.receiverTable.column_append(strings[31],
                    DataType.Int);
            this.receiverStatusColumn = this.receiverTable.column_append(strings[59],
                    DataType.Int);
            this.receiverActiveColumn = this.receiverTable.column_append(strings[51],
                    DataType.Int);
            this.receiverXColumn = this.receiverTable.column_append(strings[11],
                    DataType.Double);
            this.receiverYColumn = this.receiverTable.column_append(strings[83],
                    DataType.Double);
            this.receiverZColumn = this.receiverTable.column_append(strings[61],
                    DataType.Double);
            this.sourceTable.setName(strings[72]);
            this.sourceIdColumn = this.sourceTable.column_append(strings[25],
                    DataType.Int);
            this.sourceNumberColumn = this.sourceTable.column_append(strings[18],
                    DataType.Int);
            this.sourceFileColumn = this.sourceTable.column_append(strings[24],
                    DataType.Int);
            this.sourceStatusColumn = this.sourceTable.column_append(strings[56],
                    DataType.Int);
            this.sourceXColumn = this.sourceTable.column_append(strings[55],
                    DataType.Double);
            this.sourceYColumn = this.sourceTable.column_append(strings[97],
                    DataType.Double);
            this.sourceZColumn = this.sourceTable.column_append(strings[70],
                    DataType.Double);
            this.sourceDepthColumn = this.sourceTable.column_append(strings[90],
                    DataType.Double);
            this.sourceTimeColumn = this.sourceTable.column_append(strings[33],
                    DataType.Double);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    /**
     * Requires the mode key. The stored mode is then normalised to one of two values: the value
     * that matches strings[17], ignoring case, is kept, and anything else becomes strings[62].
     */
    protected boolean readMode() {
        try {
            if (!this.parameters.string_exists(strings[5])) {
                this.errorMessage = strings[38];
                this.hasError = true;
                return false;
            }
            try {
                this.mode = this.parameters.string_get(strings[10]);
                // Anything but the one accepted value falls back to the default
                if (!this.mode.equalsIgnoreCase(strings[17])) {
                    this.mode = strings[62];
                }
            } catch (Exception ex) {
                // wrapException hands back the same exception, so the outer catch records the
                // original message.
                throw wrapException(ex);
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    /**
     * Normalises gridType to one of two values, looks up its bin size through Pecos.gridSize and
     * uses that size on both axes, giving square cells.
     */
    protected boolean readGridSize() {
        try {
            if (!this.parameters
                    .string_exists(strings[94])) {
                this.errorMessage = strings[82];
                this.hasError = true;
                return false;
            }
            try {
                this.gridType = this.parameters
                        .string_get(strings[94]);
                if (!this.gridType
                        .equalsIgnoreCase(strings[14])) {
                    this.gridType = strings[85];
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            double binSize = Pecos.gridSize(this.gridType);
            this.gridConversion.setBinSize(binSize, binSize);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    /**
     * Fails when the list key is missing or the list is empty. Whether the named files exist is
     * not checked here; importFile skips missing ones.
     */
    protected boolean readFileList() {
        try {
            if (!this.parameters.stringList_exists(strings[76])) {
                this.errorMessage = strings[92];
                this.hasError = true;
                return false;
            }
            this.fileList = this.parameters.stringList_get(strings[76]);
            if (this.fileList.size() < 1) {
                this.errorMessage = strings[99];
                this.hasError = true;
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    /**
     * Requires basePath to exist. It fails if either basePath/tag or basePath/tag plus the suffix
     * already exists, so an import does not write into an existing folder for that tag.
     */
    protected boolean checkOutputPaths() {
        try {
            if (!this.parameters.string_exists(strings[2])) {
                this.errorMessage = strings[39];
                this.hasError = true;
                return false;
            }
            this.basePath = this.parameters.string_get(strings[6]);
            if (!Tools_FileSystem.exists_path(this.basePath)) {
                this.errorMessage = strings[0];
                this.hasError = true;
                return false;
            }
            String s = this.basePath + File.separator + this.tag;
            this.outputPath = this.basePath + File.separator + this.tag + strings[37];
            if (Tools_FileSystem.exists_path(this.outputPath)) {
                this.errorMessage = strings[40];
                this.hasError = true;
                return false;
            }
            if (Tools_FileSystem.exists_path(s)) {
                this.errorMessage = strings[9];
                this.hasError = true;
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    /**
     * The tag must be at least two characters long: "A" is rejected and "AB" is accepted. The
     * paths in checkOutputPaths are built from it, so it must be read first.
     */
    protected boolean readTag() {
        try {
            if (!this.parameters.string_exists(strings[34])) {
                this.errorMessage = strings[13];
                this.hasError = true;
                return false;
            }
            this.tag = this.parameters.string_get(strings[89]);
            if (this.tag.length() <= 1) {
                this.errorMessage = strings[63];
                this.hasError = true;
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    /**
     * Runs the whole import; each step depends on the one before. Parameters come first, the
     * output directory must exist before createTables builds the store inside it, and the store
     * must be finished before the database and description are written. Returns false at the first
     * failure, with errorMessage set.
     */
    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            String databaseDriver = strings[64];
            // The driver is registered on the shared application data before any database
            // connection is created below.
            SharedApplicationData.singleton().setDatabaseDriver(databaseDriver);
            if (!readGridSize()) {
                return false;
            }
            if (!readMode()) {
                return false;
            }
            if (!readFileList()) {
                return false;
            }
            if (!readTag()) {
                return false;
            }
            if (!checkOutputPaths()) {
                return false;
            }
            // From here on outputPath is the created directory, which createTables, the file table
            // save and the grid and description files all use.
            this.outputPath = Tools_FileSystem.confirmSubDirectoryExists(this.basePath,
                    this.tag
                            + strings[50]);
            if (!createTables()) {
                return false;
            }
            // Placeholder values for traces read before any source line. A receiver at (1000,
            // 2000) would then get the midpoint (-499499.5, -498999.5).
            this.currentSourceId = -999999;
            this.currentSourceX = -999999.0;
            this.currentSourceY = -999999.0;
            int fileNumber = 1000;

            Iterator iterator = this.fileList.iterator();
            while (iterator.hasNext()) {
                String fileName = (String) iterator.next();

                // After cancellation the remaining files are skipped but the loop keeps running,
                // so the finishing steps below still run on what was imported.
                if (!this.cancelled) {
                    System.out.println(strings[68] + fileName);
                    this.importFile(fileNumber++, fileName, monitor);
                }
                // importFile reports failure only through hasError, so the first file that fails
                // ends the import with false.
                if (this.hasError) {
                    return false;
                }
            }

            System.out.println(strings[73]);
            MemoryMonitor.singleton().print_runtime("");
            // Closes appending after the last block from the last file. The field is then cleared,
            // so no later code can append to it.
            this.traceStore.finishedAppending((IProgressMonitor) null);
            this.traceStore = null;
            monitor.setMessage_Level1(strings[75]);
            System.out.println(strings[80]);
            MemoryMonitor.singleton().print_runtime("");
            // Opens a wrapper on the completed trace directory, after the store has finished
            // writing.
            new TraceTable_Huge_Wrapper(this.traceDirectory);
            monitor.setMessage_Level1(strings[52]);

            // The database directory sits inside the export directory, which sits inside
            // outputPath.
            String exportDirectory = Tools_FileSystem.confirmSubDirectoryExists(
                    this.outputPath, strings[53]);
            String databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(
                    exportDirectory, strings[1]);
            this.fileTable.saveToPath(this.outputPath);
            String databasePath = databaseDirectory + strings[93];
            // Opens a new database at databasePath inside the database directory.
            DatabaseConnection databaseConnection = JdbcTools
                    .createDefaultAccess(false, databasePath);
            long startTime = System.currentTimeMillis();
            System.out.println(strings[26]);
            MemoryMonitor.singleton().print_runtime("");
            // Each table is created from its schema and then filled from row 0, so all rows
            // collected during the import are inserted.
            databaseConnection.createTable(this.sourceTable);
            databaseConnection.insertRows(this.sourceTable, 0);
            System.out.println(strings[28]);
            MemoryMonitor.singleton().print_runtime("");
            databaseConnection.createTable(this.receiverTable);
            databaseConnection.insertRows(this.receiverTable, 0);
            databaseConnection.createTable(this.fileTable);
            databaseConnection.insertRows(this.fileTable, 0);
            // Time in milliseconds spent creating and filling the three tables.
            long endTime = System.currentTimeMillis();
            System.out.println(
                    strings[74] + Long.toString(endTime - startTime));
            // The six addColumn calls below each add a column to one of two tables and are each
            // followed by an update statement built with String.format that fills the new column.
            // Each column must exist before its update runs.
            databaseConnection.addColumn(strings[21],
                    strings[45], DataType.Bool);
            databaseConnection.executeUpdate(
                            String.format(strings[65],
                                    strings[45]))
                    ;
            databaseConnection.addColumn(strings[27],
                    strings[45], DataType.Bool);
            databaseConnection.executeUpdate(
                            String.format(strings[49],
                                    strings[45]))
                    ;
            databaseConnection.addColumn(strings[21],
                    strings[32], DataType.Double);
            databaseConnection.executeUpdate(
                            String.format(strings[15],
                                    strings[91],
                                    strings[70]))
                    ;
            databaseConnection.addColumn(strings[21],
                    strings[43], DataType.Double);
            databaseConnection.executeUpdate(
                            String.format(strings[4],
                                    strings[48],
                                    strings[55]))
                    ;
            databaseConnection.addColumn(strings[21],
                    strings[36], DataType.Double);
            databaseConnection.executeUpdate(
                            String.format(strings[4],
                                    strings[30],
                                    strings[97]))
                    ;
            databaseConnection.addColumn(strings[27],
                    strings[91], DataType.Double);
            databaseConnection.executeUpdate(
                            String.format(strings[67],
                                    strings[91],
                                    strings[70]))
                    ;
            databaseConnection.addColumn(strings[27],
                    strings[48], DataType.Double);
            databaseConnection.executeUpdate(
                            String.format(strings[81],
                                    strings[48],
                                    strings[55]))
                    ;
            databaseConnection.addColumn(strings[27],
                    strings[30], DataType.Double);
            databaseConnection.executeUpdate(
                            String.format(strings[81],
                                    strings[30],
                                    strings[97]))
                    ;
            // The grid conversion, with its bin size, is saved beside the data so the same cells
            // can be rebuilt from the stored indices.
            String gridFile = this.outputPath + strings[54];
            this.gridConversion.save(gridFile);
            // The description records the driver, grid type, mode, fixed flags, source and
            // receiver row counts, the trace total and the time of the run.
            ParameterTree description = new ParameterTree();
            Date date = new Date();
            String dateText = date.toString();
            description.string_put(strings[71], databaseDriver);
            description.string_put(strings[88], this.gridType);
            description.string_put(strings[10], this.mode);
            description.bool_put(strings[57], false);
            description.bool_put(strings[60], true);
            description.bool_put(strings[47], true);
            // The counts are taken after all files are read. Receivers count once per distinct
            // number, and the trace total is a long.
            description.int_put(strings[87], this.sourceTable.row_count());
            description.int_put(strings[8], this.receiverTable.row_count());
            description.long_put(strings[42], this.traceCount);
            description.string_put(strings[69],
                    strings[19]);
            description.string_put(strings[58], dateText);
            String descriptionFile = this.outputPath + strings[46];
            description.save(descriptionFile);
            // The connection is closed only after every table, column update and output file has
            // been written.
            databaseConnection.close();
            databaseConnection = null;
            System.gc();
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    /**
     * Reads one trace file. A path that does not exist returns without setting an error, so it is
     * skipped and the import continues. Any file that exists gets a fileTable row with a new
     * fileCounter id, even if it has no matching lines.
     */
    protected void importFile(int fileNumber, String fileName, IProgressMonitor monitor) {
        try {
            if (!Tools_FileSystem.exists_file(fileName)) {
                return;
            } else {
                String unixFileName = Tools_FileSystem.convertToUnixFileName(fileName);
                File file = new File(unixFileName);
                this.fileCounter = this.fileCounter + 1;
                int fileRow = this.fileTable.row_increment();
                this.fileTable.putInt(fileRow, this.fileIdColumn, this.fileCounter);
                this.fileTable.putString(fileRow, this.fileNameColumn, file.getName());
                this.fileTable.putString(fileRow, this.filePathColumn, file.getParent());
                String sourceKeyword = strings[78];
                String receiverKeyword = strings[98];
                // Lines are read from fileName as given, while the name and parent stored above
                // come from the converted Unix-style path.
                BufferedReader reader = new BufferedReader(
                        new FileReader(fileName));

                for (String line = reader.readLine();
                     line != null; line = reader.readLine()) {
                    // Cancellation stops reading partway through the file, and the traces already
                    // buffered are still flushed after the loop.
                    if (this.cancelled) {
                        break;
                    }

                    // A source line needs at least seven tokens: keyword, number, x, y, z, depth
                    // and time; extra tokens are ignored and shorter lines are skipped. A value
                    // that does not parse as a number throws, which ends this file with hasError
                    // set.
                    ArrayList<String> tokens = Tools_Strings.tokenizer(line);
                    if (tokens.size() >= 7
                            && tokens.get(0)
                            .equalsIgnoreCase(sourceKeyword)) {
                        // Every source line gets a new id, even if its number repeats one seen
                        // earlier, and later receiver lines are tied to that id.
                        ++this.sourceCounter;
                        this.currentSourceId = this.sourceCounter;
                        int sourceNumber = Integer
                                .parseInt(tokens.get(1));
                        this.currentSourceX = Double.parseDouble(
                                tokens.get(2));
                        this.currentSourceY = Double.parseDouble(
                                tokens.get(3));
                        double sourceZ = Double.parseDouble(
                                tokens.get(4));
                        double sourceDepth = Double.parseDouble(
                                tokens.get(5));
                        double sourceTime = Double.parseDouble(
                                tokens.get(6));
                        int sourceRow = this.sourceTable.row_increment();
                        this.sourceTable.putInt(sourceRow, this.sourceIdColumn, this.sourceCounter);
                        this.sourceTable.putInt(sourceRow, this.sourceNumberColumn, sourceNumber);
                        this.sourceTable.putInt(sourceRow, this.sourceFileColumn, this.fileCounter);
                        this.sourceTable.putInt(sourceRow, this.sourceStatusColumn, 1);
                        this.sourceTable.putDouble(sourceRow, this.sourceXColumn, this.currentSourceX);
                        this.sourceTable.putDouble(sourceRow, this.sourceYColumn, this.currentSourceY);
                        this.sourceTable.putDouble(sourceRow, this.sourceZColumn, sourceZ);
                        this.sourceTable.putDouble(sourceRow, this.sourceDepthColumn, sourceDepth);
                        this.sourceTable.putDouble(sourceRow, this.sourceTimeColumn, sourceTime);
                        // Progress shows the running trace total and the current source and
                        // receiver row counts.
                        String progressMessage = String.format(
                                strings[22], this.traceCount,
                                this.sourceTable.row_count(),
                                this.receiverTable.row_count());
                        monitor.setMessage_Level1(progressMessage);
                    }

                    // A receiver line needs at least six tokens: keyword, number, x, y, z and a
                    // trace value. Receiver and source lines are told apart only by their first
                    // token.
                    if (tokens.size() >= 6
                            && tokens.get(0)
                            .equalsIgnoreCase(receiverKeyword)) {
                        int receiverNumber = Integer
                                .parseInt(tokens.get(1));
                        double receiverX = Double.parseDouble(
                                tokens.get(2));
                        double receiverY = Double.parseDouble(
                                tokens.get(3));
                        double receiverZ = Double.parseDouble(
                                tokens.get(4));
                        double traceValue = Double.parseDouble(
                                tokens.get(5));
                        // Each receiver number is stored only once
                        if (!this.receiverRowMap.containsKey(receiverNumber)) {
                            int receiverRow = this.receiverTable.row_increment();
                            this.receiverTable.putInt(receiverRow, this.receiverIdColumn, receiverNumber);
                            this.receiverTable.putInt(receiverRow, this.receiverNumberColumn, receiverNumber);
                            this.receiverTable.putInt(receiverRow, this.receiverStatusColumn, 1);
                            this.receiverTable.putInt(receiverRow, this.receiverActiveColumn, 1);
                            this.receiverTable.putDouble(receiverRow, this.receiverXColumn, receiverX);
                            this.receiverTable.putDouble(receiverRow, this.receiverYColumn, receiverY);
                            this.receiverTable.putDouble(receiverRow, this.receiverZColumn, receiverZ);
                            this.receiverRowMap.put(receiverNumber, receiverRow);
                        }

                        // The trace is binned at the midpoint between the current source and the receiver
                        receiverX = 0.5 * (receiverX + this.currentSourceX);
                        receiverY = 0.5 * (receiverY + this.currentSourceY);
                        // The receiver row above already holds the true position, so overwriting
                        // the local values here is harmless. Example: source (100, 200) and
                        // receiver (300, 600) give midpoint (200, 400), and the conversion turns
                        // that into cell indices P and Q.
                        this.gridConversion.setWorldLocation(receiverX,
                                receiverY);
                        int gridX = this.gridConversion.P;
                        int gridY = this.gridConversion.Q;

                        try {
                            // Trace ids run across all files. Trace rows start with status 0,
                            // while sources and receivers get status 1.
                            ++this.traceCounter;
                            int traceRow = this.traceBuffer.row_increment();
                            this.traceBuffer.putInt(traceRow, this.traceStatusColumn, 0);
                            this.traceBuffer.putInt(traceRow, this.traceIdColumn, this.traceCounter);
                            this.traceBuffer.putInt(traceRow, this.traceFileColumn, this.fileCounter);
                            this.traceBuffer.putInt(traceRow, this.traceSourceColumn, this.currentSourceId);
                            this.traceBuffer.putInt(traceRow, this.traceReceiverColumn, receiverNumber);
                            this.traceBuffer.putInt(traceRow, this.traceGridXColumn, gridX);
                            this.traceBuffer.putInt(traceRow, this.traceGridYColumn, gridY);
                            this.traceBuffer.putFloat(traceRow, this.traceValueColumn, (float) traceValue);
                            // Flush the buffered traces to the trace store in blocks
                            if (this.traceBuffer.row_count() > 5000) {
                                this.traceStore.appendTable(this.traceBuffer);
                                this.traceBuffer.row_clear(false);
                            }
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }

                        ++this.traceCount;
                    }
                }

                // Any remainder is written at the end of each file, so the buffer starts empty for
                // the next file and nothing is left over when execute finishes the store.
                if (this.traceBuffer.row_count() > 0) {
                    this.traceStore.appendTable(this.traceBuffer);
                    this.traceBuffer.row_clear(false);
                }

                reader.close();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
        }
    }

    /**
     * Returns its argument unchanged, so the rethrown exception reaches the enclosing catch with
     * its own type and message.
     */
    private static Exception wrapException(Exception exeption) {
        return exeption;
    }

    /**
     * Names, parameter keys, messages and format patterns used throughout the class are looked up
     * here by index; it is filled once, by the static initializer.
     */
    private static final String[] strings;

    // Decodes the string table used for names, keys and messages
    static {
        // One slot per entry. Chunks are stored in order, so an entry's index is its position in
        // the encoded text.
        String[] decoded = new String[101];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk. After that, the character that follows each chunk gives the
        // length of the next one.
        char chunkLength = '\u0015';
        int position = -1;
        int keyBase = 46;
        boolean secondBlock = false;

        while (true) {
            position++;
            if (encodedLength == 0) break;
            // Each character in the chunk is XORed with the block's keyBase combined with one of
            // seven keys, chosen by the character's position in the chunk modulo 7.
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int xorKey;
                switch (i % 7) {
                    case 0:
                        xorKey = 93;
                        break;
                    case 1:
                        xorKey = 7;
                        break;
                    case 2:
                        xorKey = 28;
                        break;
                    case 3:
                        xorKey = 61;
                        break;
                    case 4:
                        xorKey = 113;
                        break;
                    case 5:
                        xorKey = 118;
                        break;
                    default:
                        xorKey = 77;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (keyBase ^ xorKey));
            }
            // Decoded strings are interned, so equal entries share one instance.
            decoded[count++] = new String(chars).intern();

            // Moves past the chunk to the character that holds the next chunk's length.
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // After the first block runs out, the loop switches to a second block with its own
            // text, first chunk length and keyBase, and keeps filling the same array. The second
            // block's end stops the loop.
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0016';
            position = -1;
            keyBase = 30;
            secondBlock = true;
        }
        strings = decoded;
    }
}
