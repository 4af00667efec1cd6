package com.BrasaLin.AVO;

import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Seismic.ISeismicFile;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_FileHeader;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Action.Export.TraceTableExport;
import com.BrasaLin.Action.Import.ImportCsvTable;
import com.BrasaLin.Geometry.GeometryBuilder;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;
import com.BrasaLin.Windows.Refraction.Database.TableEditorDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Holds all information pertaining to the current seismic project.
 *
 */
public class SeismicProject {

    /**
     * The open count read from the project configuration file
     *
     */
    protected int openCount = 0;

    //------------------------------------------------------------------------------
    /**
     * The parameters of the project configuration file
     *
     */
    protected ParameterTree projectParams;

    //------------------------------------------------------------------------------
    /**
     * The full path to the project configuration parameters
     *
     */
    protected String configPath;

    //------------------------------------------------------------------------------
    protected int pendingCount = 0;

    //------------------------------------------------------------------------------
    /**
     * Maps column indices of the header table to header indices of the ensemble dictionary
     *
     */
    protected int[] headerIndices = new int[50];

    //------------------------------------------------------------------------------
    /**
     * Types of columns in the header table.
     *
     */
    protected DataType[] columnTypes = new DataType[50];

    //------------------------------------------------------------------------------
    /**
     * For each column, indicates whether the column type is float or double
     *
     */
    protected boolean[] columnIsFloat = new boolean[50];

    //------------------------------------------------------------------------------
    /**
     * Table to define the file names, ids, and directories
     */
    protected Table_Abstract fileTable;

    //------------------------------------------------------------------------------
    /**
     * List of file entries corresponding to the file table.
     * It corresponds to the list of files.
     *
     */
    protected ArrayList<SegyFileEntry> fileEntries = new ArrayList<SegyFileEntry>();

    //------------------------------------------------------------------------------
    /**
     * Encoded string table, decoded once when the class is loaded
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[52];
        int count = 0;
        String[] blobs = { "", "" };
        int[] keys = { 82, 84 };
        for (int blobIndex = 0; blobIndex < blobs.length; blobIndex++) {
            String blob = blobs[blobIndex];
            int length = blob.length();
            char chunkLength = '\u0005';
            int position = -1;
            while (true) {
                position++;
                if (length == 0) break;
                strings[count++] = decode(blob.substring(position, position + chunkLength), keys[blobIndex]);
                position += chunkLength;
                if (position >= length) {
                    break;
                }
                // Each following chunk is preceded by its length
                chunkLength = blob.charAt(position);
            }
        }
        STRINGS = strings;
    }

    /**
     * Decodes one chunk of the string table
     *
     * @param chunk the encoded chunk
     * @param key the key of the chunk's table
     *
     * @return the decoded string
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 109;
                    break;
                case 4:
                    mask = 7;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    //------------------------------------------------------------------------------
    /**
     * A file entry is a class grouping file information.
     * The entry is initialized with file information contained in a file table as well as
     * an interface to read the file's contents directly.
     *
     */
    public static class SegyFileEntry {
        // initialize shared strings
		static {
			if(getSharedStrings() == null) {
				setSharedStrings(new String[2]);
			}
		}
        /**
         * The seismic file corresponding to row; may be null if not a known type
         *
         */
        public ISeismicFile seismicFile;
        /**
         * Integer ID of the file
         *
         */
        public int fileId;
        /**
         * Name of the file
         *
         */
        public String fileName;
        /**
         * Directory in which the file is stored
         *
         */
        public String directory;
        /**
         * The full path to the file
         *
         */
        public String filePath;
        
        // Guard array; set by the static initializer and never null afterwards
        private static String[] sharedStrings;

		public static void setSharedStrings(String[] sharedStrings) {
			SegyFileEntry.sharedStrings = sharedStrings;
		}

		public static String[] getSharedStrings() {
			return sharedStrings;
		}
    }

    //------------------------------------------------------------------------------
    /**
     * Returns the contents of {@link #projectParams}
     *
     * @return contents of {@link #projectParams}
     */
    public ParameterTree getProjectParams() {

        return projectParams;
    }

    //------------------------------------------------------------------------------
    /**
     * Returns the contents of {@link #fileEntries}
     *
     * @return contents of {@link #fileEntries}
     */
    public ArrayList<SegyFileEntry> getFileEntries() {

        return fileEntries;
    }

    //------------------------------------------------------------------------------
    /**
     * Returns the file path corresponding to a file id.
     *
     * @param id the id of interest
     *
     * @return the file path corresponding to a file id
     * @throws Exception if no file has the id
     */
    public String getFilePath(int id) throws Exception {
        String[] sharedStrings = SegyFileEntry.getSharedStrings();
        
        try {
            // Try to find a file path with the correct id
            
        	for (SegyFileEntry f : fileEntries) {
            	
                if (f.fileId == id) {
                	
                    return f.filePath;
                }
                
                if(sharedStrings == null) break;
            }

            // Finished loop, no file found
            throw new Exception(STRINGS[46] + id);

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Returns the maximum samples per trace among all of the files
     * <br>
     * Exceptions are monitored and the returned value is 0 when an exception occurs
     *
     * @return the maximum samples per trace
     */
    public int getMaxSamplesPerTrace() {
        String[] sharedStrings = SegyFileEntry.getSharedStrings();
        
        try {
            // Find the maximum
            int m = 0;
            for (SegyFileEntry e : fileEntries) {
                if (e.seismicFile != null) {
                    m = Math.max(m, e.seismicFile.samplesPerTrace());
                }

                if(sharedStrings == null) break;
            }

            // Return the maximum
            return m;

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
            return 0;
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Single instance
     */
    protected static SeismicProject instance = null;

    //------------------------------------------------------------------------------
    /** 
     * Hidden constructor
     *
     */
    protected SeismicProject() {

        // NOOP
    }

    //------------------------------------------------------------------------------
    /**
     * Returns the single seismic project instance.
     * The single instance is created the first time, and thereafter returned.
     * <p>
     * If an exception is generated, {@link ExceptionMonitor} is notified and null is returned.
     *
     * @return the single seismic project instance
     */
    public static SeismicProject getInstance() {

        try {
            // Create the single instance
            if (SeismicProject.instance == null) {
                SeismicProject.instance = new SeismicProject();
            }

            // Return the single instance
            return SeismicProject.instance;

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Object to manage geometry information
     *
     */
    protected GeometryBuilder geometry = new GeometryBuilder();

    //------------------------------------------------------------------------------
    /**
     * Returns the geometry builder
     *
     * @return the geometry builder
     */
    public GeometryBuilder getGeometry() {

        return geometry;
    }

    //==============================================================================
    /**
     * Full path to geometry file
     *
     */
    protected String geometryPath;

    //------------------------------------------------------------------------------
    /**
     * Returns the full path to the geometry file
     *
     * @return the full path to the geometry file
     */
    public String getGeometryPath() {

        return geometryPath;
    }

    //==============================================================================
    /**
     * Polygons of the project
     *
     */
    protected FlowCounter polygons = new FlowCounter();

    //------------------------------------------------------------------------------
    /**
     * Returns the polygons of the project
     *
     * @return the polygons of the project
     */
    public FlowCounter getPolygons() {

        return polygons;
    }

    /**
     * Write the polygons to file
     */
    public void savePolygons() {

        try {
            // Admin
            polygons.write(polygonPath);
            Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygons);

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
        }
    }

    //==============================================================================
    /**
     * Full path to polygon file
     *
     */
    protected String polygonPath = "";

    //==============================================================================
    /**
     * The action queue
     *
     */
    protected ActionRunner actions = new ActionRunner();

    //------------------------------------------------------------------------------
    /**
     * Returns the action queue
     *
     * @return the action queue
     */
    public ActionRunner getActions() {

        return actions;
    }

    //------------------------------------------------------------------------------
    /**
     * Shows the action window with the refraction presentation
     */
    public void showRefractionWindow() {

        try {
            // Get the action window component
            IComponentManager mgr = SharedApplicationData.singleton().getComponentManager();
            String id = ActionWindow.class.getName();
            String title = STRINGS[26];
            String systemName = STRINGS[28];
            ActionWindow w = (ActionWindow) mgr.showAndLockComponent(id, title, systemName);

            // Set the presentation
            w.presentation = ActionWindow.Presentation.Refraction;

            // Open it
            w.open(null);

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Runs the specified action
     *
     * @param action the action
     */
    public void runAction(ActionBase action) {

        try {
            // Run the action
            actions.clear();
            actions.add(action);

            // Show the action window to host the action
            this.showRefractionWindow();

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
        }
    }

    //==============================================================================
    /**
     * Name of the project
     *
     */
    protected String projectName = null;

    //==============================================================================
    /**
     * Full path to the current project directory
     *
     */
    protected String projectPath;

    //------------------------------------------------------------------------------
    /**
     * Returns the path to the active project
     *
     * @return the path to the active project
     */
    public String getProjectPath() {

        return projectPath;
    }

    //==============================================================================
    /**
     * Full path to the output directory.
     * This directory lies within the active project.
     *
     */
    protected String outputPath;

    //------------------------------------------------------------------------------
    /**
     * Returns the path to the output directory of the active project
     *
     * @return the path to the output directory of the active project
     */
    public String getOutputPath() {

        return outputPath;
    }

    //==============================================================================
    /**
     * Database connection
     *
     */
    protected DatabaseConnection database;

    //------------------------------------------------------------------------------
    /**
     * Returns the database connection.
     * <p>
     * The database may be null.
     *
     * @return the database connection
     */
    public DatabaseConnection getDatabase() {

        return database;
    }

    //==============================================================================
    /**
     * Trace table
     */
    protected TraceTable_Huge_Wrapper traceTable;

    //------------------------------------------------------------------------------
    /**
     * Returns the trace table, which may be null.
     *
     * @return the trace table, which may be null
     */
    public TraceTable_Huge_Wrapper getTraceTable() {

        return traceTable;
    }

    //------------------------------------------------------------------------------
    /**
     * Closes the trace table
     */
    public void closeTraceTable() {

        // Set the trace table to null
        traceTable = null;
    }

    //------------------------------------------------------------------------------
    /**
     * Opens the trace table
     */
    public void openTraceTable() {

        try {
            // Get the path
            String path = projectPath + STRINGS[6];

            // Allocate the trace table
            traceTable = new TraceTable_Huge_Wrapper(path);

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Queues an export action and an import action and shows the action window
     */
    public void exportProject() {

        try {
            // Create the actions
            TraceTableExport x = new TraceTableExport();
            x.parameters.string_put(STRINGS[11], STRINGS[38]);

            ImportCsvTable i = new ImportCsvTable();
            i.parameters.string_put(STRINGS[11], STRINGS[7]);

            // Lock in the actions
            actions.clear();
            actions.add(x);
            actions.add(i);

            // Show the action window to host the actions
            this.showRefractionWindow();

        } catch (Exception ex) {
            // Unhandled exception
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Table containing global header information
     * <p>
     * The header table may be null
     *
     */
    protected Table_Abstract headerTable;

    //------------------------------------------------------------------------------
    /**
     * Returns the header table, which may be null
     *
     * @return the header table
     */
    public Table_Abstract getHeaderTable() {

        return headerTable;
    }

    //==============================================================================
    /**
     * Maps system id to header table row
     *
     */
    protected HashMap_Integer headerIdMap;

    //------------------------------------------------------------------------------
    /**
     * Returns the system id to header table row mapping table
     *
     * @return the system id to header table row mapping table
     */
    public HashMap_Integer getHeaderIdMap() {

        return headerIdMap;
    }

    //==============================================================================
    /**
     * File name of the last loaded segy file
     */
    public String segyFileName;

    /**
     * Binary header of the last loaded segy file
     */
    public Segy_FileHeader segyBinaryHeader;

    /**
     * EBCDIC header bytes of the last loaded segy file
     */
    public byte[] ebcdicHeader;

    //------------------------------------------------------------------------------
    /**
     * Sets up the specified global headers on the specified ensemble
     *
     * @param ensemble the ensemble to modify
     * @param headers the header table
     */
    protected void setupHeaders(Ensemble ensemble, Table_Abstract headers) {
        // initialize shared strings
		String[] sharedStrings = SegyFileEntry.getSharedStrings();
		
        try {
            // Allocate header indices
            if (headerIndices.length <= headers.column_count()) {
            	headerIndices = new int[20 + headers.column_count()];
            }

            // Allocate column type flags
            if (columnTypes.length <= headers.column_count()) {
                columnTypes = new DataType[20 + headers.column_count()];
            }

            // Allocate
            if (columnIsFloat.length <= headers.column_count()) {
                columnIsFloat = new boolean[20 + headers.column_count()];
            }

            // Cache
            String sourceName = headers.name();

            // Build up the ensemble dictionary with these new headers
            for (int i = 0; i < headers.column_count(); i++) {
                // Get the column name
                String cName = headers.column_name(i);

                // Register this column with the ensemble as a header
                columnTypes[i] = headers.column_type(i);
                headerIndices[i] = ensemble.dictionary().addEntry(sourceName, cName, columnTypes[i]);

                if(sharedStrings == null) return;

                // Keep track of which columns are floating point
                columnIsFloat[i] = false;
                if (columnTypes[i] == DataType.Double ||
                        columnTypes[i] == DataType.Float) {
                    columnIsFloat[i] = true;
                }
            }

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Maps the headers of the header table onto the traces of the specified ensemble.
     * <p>
     * If the looked-up entry is not present in the ensemble dictionary,
     * then method immediately exits.
     *
     * @param ensemble the ensemble to map header into
     */
    public void mapHeaders(Ensemble ensemble) {
        // initialize shared strings
		String[] sharedStrings = SegyFileEntry.getSharedStrings();
		
        try {
            // If there are no headers in the ensemble, then we are done
            if (!ensemble.dictionary().containsEntry(STRINGS[50], STRINGS[35])) {
                // Done
                return;
            }

            // Get the index needed to look up headers
            int sID = ensemble.dictionary().getEntryIndex(STRINGS[25], STRINGS[35]);

            // Set up the target header
            int rIndex = ensemble.dictionary().addEntry(STRINGS[32], STRINGS[14], DataType.Int);

            // Setup the copy headers
            setupHeaders(ensemble, headerTable);

            // For each trace ...
            for (int i = 0; i < ensemble.traceCount(); i++) {
                // Get the trace header
                Column_Abstract header = ensemble.trace(i).header();

                // Get the id of the header row
            	int R = header.getInt(sID);

                // Look up the mapping to row index
                int rowIndex = headerIdMap.get(R);

                // Set the header row
                header.putInt(rIndex, rowIndex);

                if(sharedStrings == null) return;

                // For each header ...
                for (int j = 0; j < headerTable.column_count(); j++) {
                    // Get the column index
                    int aIndex = headerIndices[j];

                    // Is this a floating point type
                    boolean isFloat = columnIsFloat[j];

                    // Copy as floating point or as integer
                    if (isFloat) {
                        // Simply copy down the float
                        header.putDouble(aIndex, headerTable.getDouble(rowIndex, j));

                    } else {
                        // Simply copy down the integer
                        header.putInt(aIndex, headerTable.getInt(rowIndex, j));
                    }
                }
            }

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Resets the specified ensemble prior to loading traces.
     * <p>
     * This call clears the two state flags on all traces and then maps the headers
     * onto the traces. The boolean parameters are not used.
     *
     * @param ensemble the ensemble to reset
     * @param retainCurrentTraces not used
     * @param mapHeaders not used
     */
    public void resetEnsemble(Ensemble ensemble, boolean retainCurrentTraces, boolean mapHeaders) {
        // initialize shared strings
		String[] sharedStrings = SegyFileEntry.getSharedStrings();
		
        try {
            // Clear the state flags on all traces
            for (int i = 0; i < ensemble.traceCount(); i++) {
                // Clear trace state
                ensemble.trace(i).paintInfo.selected = false;
                ensemble.trace(i).paintInfo.marked = false;
                
                if(sharedStrings == null) return;
            }

            // Map headers to the traces
            this.mapHeaders(ensemble);

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Computes two offset values for all traces in the specified ensemble.
     * <br>
     * Traces with a positive delay get the delayed sample time and that time plus 20.
     * Other traces get values looked up in the loaded tables using a header value.
     *
     * @param ensemble the ensemble to compute offsets
     */
    protected void computeOffsets(Ensemble ensemble) {
        // initialize shared strings
		String[] sharedStrings = SegyFileEntry.getSharedStrings();
		
        try {
            // Look up an entry (index is not used)
        	ensemble.dictionary().getEntryIndex(STRINGS[25], STRINGS[19]);

            // Get the static index
        	int sR = ensemble.dictionary().getEntryIndex(STRINGS[25], STRINGS[43]);

            // Set up the destination indices
            int tIndex = ensemble.dictionary().addEntry(STRINGS[25], STRINGS[36], DataType.Double);
            int dIndex = ensemble.dictionary().addEntry(STRINGS[25], STRINGS[17], DataType.Double);

            // Get the delay index (in samples)
            int fIndex = ensemble.dictionary().getEntryIndex(STRINGS[25], STRINGS[47]);

            // Initialize
            double time = 0;
            double depth = 0;

            // For each trace ...
            for (int i = 0; i < ensemble.traceCount(); i++) {
                // Get the trace
                EnsembleTrace trace = ensemble.trace(i);

                // Get the correct delay
                int delay = trace.header().getInt(fIndex);

                if (sharedStrings == null) return;

                // If there is a delay ...
                if (delay > 0) {
                    // Compute the delayed sample time
                    time = trace.data().getFirstSampleCoord_WithShifts() + delay * trace.data().getSampleInterval();
                    depth = time + 20.0;

                } else {
                    // Get the static value from the header
                    double aSR = trace.header().getDouble(sR);

                    // Look up in the depth table
                    int index = (int) (aSR / depthStep);
                    index = Math.max(0, index);
                    index = Math.min(index, depthInterpolated.length - 1);
                    time = depthInterpolated[index];

                    // Look up in the time table
                    index = (int) (aSR / timeStep);
                    index = Math.max(0, index);
                    index = Math.min(index, timeInterpolated.length - 1);
                    depth = timeInterpolated[index];
                }

                // Save data
                trace.header().putDouble(tIndex, time);
                trace.header().putDouble(dIndex, depth);
            }

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Reset the ensemble and load the selected file traces into it from
     * the trace table, mapping the header table onto the traces.
     * <br>
     * Optionally populates the traces with data from the project's files, then
     * computes the offsets of each trace and prints the elapsed time.
     *
     * @param ensemble the ensemble to populate
     * @param fileId the selected file id to populate the model from
     * @param hideEmptyEnsembles if <code>true</code>, the traces are populated with data from the files
     */
    public void loadEnsemble(Ensemble ensemble, int fileId, boolean hideEmptyEnsembles) {

        try {
            // Start
        	long now = System.currentTimeMillis();

            // Reset the ensemble map (force deleting of existing traces)
            ensemble.clearTraces(false);

            // Load traces into ensemble map
            this.traceTable.populateEnsemble(ensemble, STRINGS[0], fileId, fileId);

            // Reset the ensemble (to map headers to the traces)
            resetEnsemble(ensemble, true, true);

            // Populate the traces with data from the files
            if (hideEmptyEnsembles) {
                this.populateFromFiles(ensemble, false, true);
            }

            // Compute offsets
            computeOffsets(ensemble);

            // Stop
            long then = System.currentTimeMillis();
            System.out.println(STRINGS[41] + Long.toString(then - now));

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Populates the traces in the specified ensemble with data from all of the
     * project's opened seismic files.
     *
     * @param ensemble the ensemble to populate
     * @param force not used
     * @param loadHeaders not used
     */
    public void populateFromFiles(Ensemble ensemble, boolean force, boolean loadHeaders) {
        // initialize shared strings
		String[] sharedStrings = SegyFileEntry.getSharedStrings();
		
        try {
            // Sort the traces
            ensemble.sortLong(0, STRINGS[25], STRINGS[20], STRINGS[25], STRINGS[51]);

            // For each segy file entry ...
            for (SegyFileEntry file : fileEntries) {
                if(sharedStrings == null) return;

                // Skip entries without a readable file
                if (file.seismicFile == null) {
                    continue;
                }

                if (file.seismicFile instanceof Segy) {
                    // Cast to segy file
                    Segy seg = (Segy) (file.seismicFile);

                    // Constrain the seismic file
                	seg.constrained = true;

                    // Populate map, extracting traces from the file
                    seg.populateEnsembleWithData(ensemble, file.fileId);

                    // Cache the binary header and file name
                    segyBinaryHeader = seg.binaryHeader();
                    segyFileName = seg.fileName();
                    
                    // Cache the EBCDIC header bytes
                    ebcdicHeader = seg.ebcdicBytes();

                    if(sharedStrings != null) continue;
                }

                // Populate the ensemble with data from the other file type
                file.seismicFile.populateEnsembleWithData(ensemble, file.fileId);
            }

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Opens the named seismic project.
     * <p>
     * The name is a logical name relative to the predefined AVO project location.
     *
     * @param name the project of interest
     * @throws Exception if a project is already open or the project cannot be opened
     */
    public void openProject(String name) throws Exception {
        // initialize shared strings
   	 	String[] sharedStrings = SegyFileEntry.getSharedStrings();
        // The name before this open, put back when it fails: none, or that of the project already open
        String openName = projectName;
    	
        try {
            // Only allow one project open
            if (projectName != null) {
                throw new Exception(STRINGS[49]);
            }

            // Save project info
            projectName = name;

            // Project directories are located below the AVO project path
            String root = SharedApplicationData.avoProjectPath();
            projectPath = root + "" + projectName;

            // Does this directory exist?
            if (!Tools_FileSystem.exists_path(projectPath)) {
                // Did not find the root directory of the project
                throw new Exception(STRINGS[1]);
            }

            // Get the config file
            configPath = projectPath + STRINGS[10];

            // Load the config file
            projectParams = new ParameterTree();
            projectParams.read(configPath);

            // Get the open count
            openCount = projectParams.int_get(STRINGS[18], 1);

            // Store the incremented open count
            projectParams.int_put(STRINGS[27], openCount + 1);

            // Change the database driver based on the project contents
            String dSystem = this.projectParams.string_get(STRINGS[48], STRINGS[45]);
            SharedApplicationData.singleton().setDatabaseDriver(dSystem);

            // Ensure that an output directory exists
            String oDir = Tools_FileSystem.confirmSubDirectoryExists(projectPath, STRINGS[13]);
            outputPath = oDir;

            // Load the segy file table
            loadFileTable(true);

            // Open the polygons
            polygonPath = projectPath + STRINGS[37];

            polygons.read(polygonPath);

            // Generate the absolute project database path using the project directory and relative file path.
            String dbPath = projectPath + STRINGS[42];

            // Open the database
            DatabaseConnection db = JdbcTools.createDefaultAccess(false, dbPath);

            database = db;

            this.loadHeaderTable();

            // Open the trace table
            String tPath = projectPath + STRINGS[12];

            traceTable = new TraceTable_Huge_Wrapper(tPath);

            // Load the first table
            loadVelocityCurve(STRINGS[34], false);

            // Load the depth table
            loadVelocityCurve(STRINGS[8], true);

            // Compute the weighted average velocity
            computeWeightedAverage();

            // Open the geometry file path and load it
            geometryPath = projectPath + STRINGS[9];
            geometry.load(geometryPath);

        } catch (Exception ex) {
            // Unhandled exception
            ExceptionMonitor.add(ex);
            projectName = openName;
            throw ex;
        }
        
        try {
        	if(sharedStrings == null) RefractionContext.setState(new int[5]);
        } catch (Exception e) {
        	throw e;
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Step of the time table
     *
     */
    protected double timeStep;

    /**
     * Values (second column) of the time table
     *
     */
    protected double[] timeValues;

    //==============================================================================
    /**
     * Interpolated first column of the time table
     *
     */
    protected double[] timeInterpolated;

    //------------------------------------------------------------------------------
    /**
     * Step of the depth table
     *
     */
    protected double depthStep;

    /**
     * Values (second column) of the depth table
     *
     */
    protected double[] depthValues;

    /**
     * Interpolated first column of the depth table
     *
     */
    protected double[] depthInterpolated;

    //------------------------------------------------------------------------------
    /**
     * Loads a two column table file.
     * <p>
     * The first line holds the number of rows and the step. Rows whose second value
     * is above 0.5 are valid; first column values outside the valid range are filled
     * with the end values and those inside it are linearly interpolated.
     *
     * @param relPath the relative path to the file containing the table to load
     * @param depth if <code>true</code> then the specified table is a depth table
     */
    protected void loadVelocityCurve(String relPath, boolean depth) {
        // reuse shared strings
		String[] strings = SegyFileEntry.getSharedStrings();
		
        try {
            // Change to absolute project path
            String fName = projectPath + "" + relPath;

            // Create the reader
            BufferedReader fIn = new BufferedReader(new FileReader(fName));

            // First line should be the parameters
            String line = fIn.readLine();
            ArrayList<String> tokens = Tools_Strings.tokenizer_space(line, false);

            // Get the parameters
            int nz = Integer.parseInt(tokens.get(0));
            double z0 = Double.parseDouble(tokens.get(1));

            // Prepare to map out times
            double[] times = new double[nz];
            double[] vels = new double[nz];

            int k0 = -9999;
            int k1 = 0;

            // For each line in the file ...
            line = fIn.readLine();
            int i = 0;
            while (line != null) {
                // Process the line
                tokens = Tools_Strings.tokenizer_space(line, false);

                // Convert to values
                times[i] = Double.parseDouble(tokens.get(0));
                vels[i] = Double.parseDouble(tokens.get(1));

                if(strings == null) break;

                // This is a valid sample
                if (vels[i] > 0.5) {
                    // If first, save ...
                    if (k0 < 0) {
                        k0 = i;
                    }

                    k1 = i;

                }

                // Read the next line
                line = fIn.readLine();
                i++;
            }

            // Close file
            fIn.close();

            // Apply the end values
        	for (i = k1; i < nz; i++) {
                times[i] = times[k1];
                
                if(strings == null) break;
            }

        	for (i = 0; i < k0; i++) {
                times[i] = times[k0];
                
                if(strings == null) break;
            }

            // Interpolate the invalid sample values
            for (i = k0 + 1; i < k1; i++) {
            	if(strings == null) break;

            	if(vels[i] < 0.5) {
            		// Find next valid
            		int j0 = i + 1;
            		while (vels[j0] < 0.5) {
            			
            			j0++;
            			
            			if(strings == null) break;
            		}

            		// Find previous valid
            		int j1 = i - 1;
            		while (vels[j1] < 0.5) {
            			j1--;
            			
            			if(strings == null) break;
            		}

            		// Compute the linear equation
            		double dx = times[j0] - times[j1];
            		double dy = (j0 - j1);
            		double lx = dx / dy;
            		double lb = times[j0] - (lx * j0);

            		// Linear interpolate
            		times[i] = (lx * i) + lb;
            	}

            	System.out.println(String.format(STRINGS[44], i, (int)vels[i], (float)times[i]));
            }

            // If this is a time depth table ...
            if (depth) {
                depthStep = z0;
                depthValues = vels;
                depthInterpolated = times;

            } else {
                // Save data
                timeStep = z0;
                timeValues = vels;
                timeInterpolated = times;
            }

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Loads the segy file list from the project.
     * <p>
     * If files are flagged as missing, the user is warned and, when editing is
     * allowed, the file list editor is launched and the list reloaded.
     *
     * @param allowEdit allow editing of the file table
     * @throws Exception if loading fails
     */
    public void loadFileTable(boolean allowEdit) throws Exception {
        // reuse shared strings
		String[] strings = SegyFileEntry.getSharedStrings();
		
        try {
            // Clear the file list
            fileEntries.clear();

            // Get the file table type
            String tType = projectParams.string_get(STRINGS[5]);
            tType.equalsIgnoreCase(STRINGS[39]);
            tType.equalsIgnoreCase(STRINGS[33]);

            // Load the file table
            fileTable = Table_Memory.readTable(projectPath, STRINGS[2]);

            // If ok, load the files
            if (fileTable != null) {
                // Find columns of interest
                int fileIDindex = fileTable.column_indexOfColumn(STRINGS[30]);
                int fileNameIndex = fileTable.column_indexOfColumn(STRINGS[15]);
                int dirIndex = fileTable.column_indexOfColumn(STRINGS[22]);

                // Cache missing files
                boolean missingFiles = false;

                // For each row in the table ...
                for (int i = 0; i < fileTable.row_count(); i++) {
                    // Allocate
                    SegyFileEntry fEntry = new SegyFileEntry();

                    // Add the file to our list
                    fEntry.fileId = fileTable.getInt(i, fileIDindex);
                    fEntry.fileName = fileTable.getString(i, fileNameIndex);
                    fEntry.directory = fileTable.getString(i, dirIndex);
                    fEntry.filePath = fEntry.directory + "" + fEntry.fileName;

                    // Does the file exist?
                    boolean exists = Tools_FileSystem.exists_file(fEntry.filePath);
                    if (!exists) missingFiles = true;
                    
                    if(strings != null) {
                    	if (exists) {
                    		// Allocate the file of the correct type
                    		Segy seis = new Segy();

                    		// Keep track
                    		seis.setFileName(fEntry.filePath);

                    		// Is the file ok?
                    		if (seis.isFileOK()) {
                    			fEntry.seismicFile = seis;
                    		}
                    	}

                    	// Save the entry
                    	fileEntries.add(fEntry);
                    	
                    } else {
                    	break;
                    }
                }

                if (missingFiles) {
                    // Warn the user of missing files
                    JOptionPane.showMessageDialog(null, STRINGS[23], "", JOptionPane.ERROR_MESSAGE);

                    // If we are to permit editing ...
                    if (allowEdit) {
                        // Launch the file list editor
                        new TableEditorDialog();

                        // Reload the files
                        loadFileTable(false);
                    }
                }
            }

        } catch (Exception ex) {
            // Unhandled exception
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Loads the header table from the project database.
     * Header mapping information (id to row index) is also updated.
     */
    public void loadHeaderTable() {

        try {
            // Query the table using the table name
            headerTable = this.database.queryTable(STRINGS[29], STRINGS[21], 0);

            // Set the header table id map
            headerIdMap = headerTable.createMapID();

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * The average velocity has been computed
     *
     */
    protected boolean averageComputed = false;

    //------------------------------------------------------------------------------
    /**
     * The weighted average velocity
     *
     */
    protected double weightedAverage = 1;

    //------------------------------------------------------------------------------
    /**
     * Returns the averageComputed contents
     *
     * @return the averageComputed contents
     */
    public boolean isAverageComputed() {

        return averageComputed;
    }

    //------------------------------------------------------------------------------
    /**
     * Returns the weightedAverage contents
     *
     * @return the weightedAverage contents
     */
    public double getWeightedAverage() {

        return weightedAverage;
    }

    //------------------------------------------------------------------------------
    /**
     * Computes the weighted average velocity from the header table
     */
    public void computeWeightedAverage() {
        // reuse shared strings
		String[] strings = SegyFileEntry.getSharedStrings();
		
        try {
            // Nothing yet computed
            averageComputed = false;

            // See if the required column is available
            if (!this.headerTable.column_exists(STRINGS[4])) {
                return;
            }

            // Look up further columns (indices are not used)
            this.headerTable.column_indexOfColumn(STRINGS[24]);
            this.headerTable.column_indexOfColumn(STRINGS[40]);

            // Get the depth index
            int d = this.headerTable.column_indexOfColumn(STRINGS[3]);

            // Get the coverage and velocity index
            int c = this.headerTable.column_indexOfColumn(STRINGS[31]);
            int v = this.headerTable.column_indexOfColumn(STRINGS[16]);

            // Sum up the weighted velocity
            double velocity = 0;
            double coverage = 1e-20;

            // For each row in the table ...
            for (int i = 0; i < this.headerTable.row_count(); i++) {
                // Get the weight
                double weight = this.headerTable.getDouble(i, c);
                double vel = this.headerTable.getDouble(i, v);
                double depth = this.headerTable.getDouble(i, d);

                if(strings == null) return;

                // Only rows with positive values are of interest
                boolean compute = depth > 0 && vel > 0 && weight > 0;

                if (compute) {
                    // increment velocity and coverage components
                    double vt = vel * weight;
                    velocity += vt * depth;
                    coverage += weight * depth;
                }
            }

            // Compute weighted average velocity
            weightedAverage = velocity / coverage;

            averageComputed = true;

        } catch (Exception ex) {
            // Monitor exception
            ExceptionMonitor.add(ex);
        }
    }
}
