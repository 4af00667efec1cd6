package com.BrasaLin.Action.Import;

import com.PecosCore.Data.ByteBuffer_Shared;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Seismic.CubicTraceInterpolator;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Geometry.TableParser;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Seismic.CompressedSeismicFile;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.World3D;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.WrapperDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

/**
 * This job-step action imports a set of SEGY files to a table file with
 * supporting files; conditionally adds to refraction table files
 */
public class SegyImport extends ActionBase {
  // data members
  public boolean                   appendMode             = false;
  protected Table_Abstract         shotTable;
  protected Table_Abstract         receiverTable;
  protected TableParser            shotParser;
  protected TableParser            receiverParser;
  protected TraceTable_Huge_Wrapper traceTableWrapper;
  protected TraceTable_Huge        traceTable;
  protected String                 projectPath;
  protected ArrayList<String>      segyFileNames;
  protected ArrayList<Segy>        segyFiles              = new ArrayList<Segy>();
  protected Table_Abstract         fileTable;
  protected Table_Abstract         fileInfoTable;
  protected int                    sequenceColumn         = -1;
  protected int                    headerNameColumn       = -1;
  protected int                    headerPathColumn       = -1;
  protected int                    infoNameColumn         = -1;
  protected int                    infoPathColumn         = -1;
  protected int                    sequenceCounter;
  protected Segy_Dictionary        segyDictionary         = new Segy_Dictionary();
  protected Grid3D_Conversion      gridConverter;
  protected long                   totalTraceCount        = 0L;
  protected long                   tracesProcessed        = 0L;
  protected long                   tracesAppended         = 0L;
  protected int                    maxHeaderValue         = Integer.MIN_VALUE;
  protected int                    minHeaderValue         = Integer.MAX_VALUE;
  protected float[]                sampleBuffer;
  protected float[]                interpolatedSamples;
  protected int                    sampleCount;
  protected float                  sampleInterval;
  protected int                    compressedSamplesPerTrace;
  protected float                  compressedSampleInterval;
  protected float                  compressedLength;
  protected int                    inputSampleCount;
  protected int                    paddedSampleCount;
  protected int                    windowSize             = 10;
  protected int                    blockCount;
  protected int                    blockStride;
  protected int                    bytesPerBlock;
  protected long                   appendedTraceCount;
  protected RmsWorker              amplitudeWorker        = new RmsWorker();
  protected CubicTraceInterpolator interpolator           = new CubicTraceInterpolator();
  private final static String      STRINGS[];
  static {
    String[] decoded = new String[89];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char chunkLength = '\u0002';
    int position = -1;
    outer:
    while( true ) {
      int key = 75;
      position++;
      if(encodedLength==0) { STRINGS = decoded; break outer; }
      String chunk = encoded.substring( position, position + chunkLength );
      int stage = -1;
      while( true ) {
        char[] chars = chunk.toCharArray();
        for( int i = 0; i < chars.length; i++ ) {
          int mask;
          switch( i % 7 ) {
            case 0:
              mask = 42;
              break;
            case 1:
              mask = 100;
              break;
            case 2:
              mask = 91;
              break;
            case 3:
              mask = 54;
              break;
            case 4:
              mask = 22;
              break;
            case 5:
              mask = 84;
              break;
            default:
              mask = 37;
              break;
          }
          chars[i] = (char)( chars[i] ^ ( key ^ mask ) );
        }
        String value = new String( chars ).intern();
        switch( stage ) {
          case 0:
            decoded[count++] = value;
            if( ( position += chunkLength ) < encodedLength ) {
              chunkLength = encoded.charAt( position );
              break;
            }
            STRINGS = decoded;
            break outer;
          default:
            decoded[count++] = value;
            if( ( position += chunkLength ) < encodedLength ) {
              chunkLength = encoded.charAt( position );
              continue outer;
            }
            // Switch to the second encoded block
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0017';
            position = -1;
            break;
        }
        key = 43;
        position++;
        chunk = encoded.substring( position, position + chunkLength );
        stage = 0;
      }
    }
  }

  public SegyImport() {
    requiresProject = true;
    actionName = STRINGS[44];
    interactive = false;
    bufferSize = 512;
    showProgress = true;
    isPlotAction = false;
  }

  /**
   * Execute the SEGY import logic
   */
  @Override
  public boolean execute( IProgressMonitor pm ) {
    try {
      // Step 1: Ensure segy dictionary exists
      if( !checkDictionary() )
        return false;

      // Step 2: Load the segy files
      if( !loadSegyFiles() )
        return false;

      // Step 2.1: Check for append
      try {
        appendMode = RefractionContext.getInstance().getParameters().bool_get( STRINGS[54], false );
        if( appendMode )
          appendedTraceCount = RefractionContext.getInstance().getTraceSource().traceTable().rowCount();
      }
      catch( Exception exc ) {
        throw wrapException( exc );
      }

      // Step 3: Open the tables
      RefractionContext context = RefractionContext.getInstance();
      projectPath = context.projectPath();
      if( !openTables() )
        return false;

      // Step 4: Open, import, and close each segy file
      for( Segy segy : segyFiles ) {
        try {
          if( cancelled == true )
            break;
          importSegy( segy, pm );
          if( cancelled == true )
            break;
        }
        catch( Exception exc ) {
          throw wrapException( exc );
        }
      }

      // Step 5: Close the tables
      traceTable.finishedAppending( null );
      RefractionContext.getInstance().reloadTraceTable();
      RefractionContext.getInstance().getTraceSource().refresh();

      // Step 6: Stop gracefully on abort
      if( cancelled == true ) {
        errorMessage = STRINGS[51];
        hasError = true;
        return false;
      }

      // Step 7: Save the main project table files
      fileTable.saveToPath( RefractionContext.getInstance().projectPath() );
      fileInfoTable.saveToPath( RefractionContext.getInstance().projectPath() );

      // Step 7.1: Fix null and garbage values
      replaceInvalidValues( shotTable );
      replaceInvalidValues( receiverTable );

      // Step 8: Load tables to database
      saveTablesToDatabase();

      // Step 9: Store program parameters
      saveProjectParameters();

      // Step 10: Compute fold world geometry
      RefractionContext.getInstance().computeFold( false );

      // Step 11: Refresh display
      context.refresh();

      // Step 12: Create an active world if one is needed
      if( context.needsActiveWorld() ) {
        context.computeWorldExtent();
        World3D world3D = new World3D();
        world3D.setOrigin( context.worldOrigin );
        world3D.setInlineAngle( context.worldRotation );
        world3D.setBinSize( context.worldInlineSpacing, context.worldCrosslineSpacing );
        context.setActiveWorld( world3D );
      }

      // Step 13: Start plot wrapper
      new WrapperDialog( false, true );

      return true;
    }
    catch( Exception exc ) {
      ExceptionMonitor.add( exc );
      return false;
    }
  }

  /**
   * Open main project tables
   */
  protected boolean openTables() {
    try {
      // Step 1: Open main file table
      String dbPath = RefractionContext.getInstance().projectPath() + "";
      try {
        fileTable = Table_Memory.readTable( dbPath, STRINGS[30] );
        if( fileTable == null )
          throw new Exception( STRINGS[88] );
      }
      catch( Exception exc ) {
        throw wrapException( exc );
      }
      try {
        sequenceCounter = 999 + fileTable.row_count();
        sequenceColumn = fileTable.column_indexOfColumn( STRINGS[72] );
        headerNameColumn = fileTable.column_indexOfColumn( STRINGS[86] );
        headerPathColumn = fileTable.column_indexOfColumn( STRINGS[4] );
        if( sequenceColumn < 0 || headerNameColumn < 0 || headerPathColumn < 0 )
          throw new Exception( STRINGS[39] );
      }
      catch( Exception exc ) {
        throw wrapException( exc );
      }

      // Step 2: Open file information table
      String infoName = STRINGS[10];
      String infoPath = RefractionContext.getInstance().projectPath() + "" + infoName;
      try {
        if( !Tools_FileSystem.exists_file( infoPath ) )
          throw new Exception( STRINGS[27] );
      }
      catch( Exception exc ) {
        throw wrapException( exc );
      }
      fileInfoTable = Table_Memory.readTable( dbPath, STRINGS[55] );
      infoNameColumn = fileInfoTable.column_indexOfColumn( STRINGS[86] );
      infoPathColumn = fileInfoTable.column_indexOfColumn( STRINGS[11] );

      // Step 3: Get shot and receiver tables
      shotTable = RefractionContext.getInstance().shotTable();
      receiverTable = RefractionContext.getInstance().receiverTable();
      shotParser = new TableParser( shotTable, false );
      receiverParser = new TableParser( receiverTable, false );

      // Step 4: Get parameters
      String parmPath = RefractionContext.getInstance().projectPath() + STRINGS[87];
      ParameterTree parms = new ParameterTree();
      parms.read( parmPath );
      maxHeaderValue = parms.int_get( STRINGS[77], maxHeaderValue );
      minHeaderValue = parms.int_get( STRINGS[59], minHeaderValue );

      // Step 5: Open trace table
      gridConverter = RefractionContext.getInstance().getGridConversion();
      String traceFile = RefractionContext.getInstance().projectPath() + STRINGS[45];
      traceTable = new TraceTable_Huge( traceFile, STRINGS[18] );
      traceTable.createAppender();
      traceTable.seekToEnd();

      return true;
    }
    catch( Exception exc ) {
      ExceptionMonitor.add( exc );
      errorMessage = exc.getMessage();
      hasError = true;
      return false;
    }
  }

  /**
   * Load the segy files from parameters, check and set the file name
   *
   * @return true for success; false for failure
   */
  protected boolean loadSegyFiles() {
    try {
      if( parameters.stringList_exists( STRINGS[81] ) == false ) {
        errorMessage = STRINGS[52];
        hasError = true;
        return false;
      }

      segyFileNames = parameters.stringList_get( STRINGS[30] );
      segyFiles.clear();

      // Are there no segy file names
      if( segyFileNames.size() < 1 ) {
        errorMessage = STRINGS[64];
        hasError = true;
        return false;
      }

      // Create segy objects
      for( String segyFileName : segyFileNames ) {
        boolean fileAlreadyLoaded = false;

        // Does the user file name end with a file separator
        String userFileName = segyFileName.substring( segyFileName.lastIndexOf( File.separator ) + 1, segyFileName.length() );
        try {
          if( userFileName.length() < 1 ) {
            String trimmedName = segyFileName.substring( 0, segyFileName.length() - 1 );
            userFileName = trimmedName.substring( trimmedName.lastIndexOf( File.separator ) + 1, trimmedName.length() );
          }
        }
        catch( Exception exc ) {
          throw wrapException( exc );
        }

        // Check if file is already imported
        String tablePath = RefractionContext.getInstance().projectPath() + "";
        Table_Abstract table = Table_Memory.readTable( tablePath, STRINGS[36] );
        int nameColumn = table.column_indexOfColumn( STRINGS[34] );
        for( int i = 0; i < table.row_count(); i++ ) {
          String candidate = table.getString( i, nameColumn );
          if( candidate.equalsIgnoreCase( userFileName ) )
            fileAlreadyLoaded = true;
        }

        // Store the segy file name
        Segy segy = new Segy();
        try {
          segy.setFileName( segyFileName );

          // Check if file name is valid
          // Check if file is already loaded
          // Add the file to the list
          if( segy.isFileOK() && fileAlreadyLoaded == false ) {
            segy.setSegyDictionary( segyDictionary );
            segyFiles.add( segy );
            totalTraceCount += segy.traceCount();
          }
        }
        catch( Exception exc ) {
          throw wrapException( exc );
        }
      }

      // Check that there are valid segy file names
      if( segyFiles.size() < 1 ) {
        errorMessage = STRINGS[38];
        hasError = true;
        return false;
      }

      // Check that there are traces to import
      if( totalTraceCount < 1 ) {
        errorMessage = STRINGS[3];
        hasError = true;
        return false;
      }

      return true;
    }
    catch( Exception exc ) {
      ExceptionMonitor.add( exc );
      errorMessage = exc.getMessage();
      hasError = true;
      return false;
    }
  }

  /**
   * Check for a valid Segy dictionary
   *
   * @return true if the dictionary is valid for pre-stack data
   */
  protected boolean checkDictionary() {
    try {
      if( parameters.string_exists( STRINGS[79] ) == false ) {
        errorMessage = STRINGS[20];
        hasError = true;
        return false;
      }

      // Step 1: Open the dictionary
      String dictFileName = parameters.string_get( STRINGS[40] );
      segyDictionary.setOpenFileName( dictFileName );
      // Check dictionary for validity
      if( segyDictionary.isFileNameValid() == false ) {
        errorMessage = STRINGS[2];
        hasError = true;
        return false;
      }
      if( segyDictionary.isValidPreStack() == false ) {
        errorMessage = STRINGS[23];
        hasError = true;
        return false;
      }

      return true;
    }
    catch( Exception exc ) {
      ExceptionMonitor.add( exc );
      errorMessage = exc.getMessage();
      hasError = true;
      return false;
    }
  }

  /**
   * Import the segy file
   *
   * @param segyFile
   *          The Segy file object
   */
  protected void importSegy( Segy segyFile, IProgressMonitor pm ) {
    try {
      // Step 0: Check for abort
      if( cancelled == true )
        return;

      // Step 0.1: Get the file name
      String fileName = Tools_FileSystem.convertToUnixFileName( segyFile.fileName() );
      File segyFileNameObject = new File( fileName );

      // Step 1: Fill the file and file info tables
      sequenceCounter++;

      if( appendMode == false ) {
        int sequenceRow = fileTable.row_increment();
        fileTable.putInt( sequenceRow, sequenceColumn, sequenceCounter );
        fileTable.putString( sequenceRow, headerNameColumn, segyFileNameObject.getName() );
        fileTable.putString( sequenceRow, headerPathColumn, segyFileNameObject.getParent() );
      }

      int infoRow = fileInfoTable.row_increment();
      fileInfoTable.putString( infoRow, infoNameColumn, segyFileNameObject.getName() );
      fileInfoTable.putString( infoRow, infoPathColumn, segyFileNameObject.getParent() );

      // Step 2: Set the dictionary
      segyFile.setSegyDictionary( segyDictionary );

      // Step 3: Loop over file input
      long thisFileTracesAdded = 0;
      Ensemble ensemble = new Ensemble();
      int maxForEnsemble = 2000;
      for( int traceIndex = 0; traceIndex < segyFile.traceCount(); traceIndex += maxForEnsemble ) {
        if( cancelled == true )
          break;

        // Read the ensemble
        long[] traceIndexes = new long[maxForEnsemble];
        int count = 0;
        for( int i = 0; i < traceIndexes.length; i++ ) {
          traceIndexes[i] = i + traceIndex;
          if( traceIndexes[i] < segyFile.traceCount() )
            count++;
        }
        ensemble.clearTraces( false );
        segyFile.populateEnsemble( ensemble, traceIndexes, count, true, appendMode );

        // Run the ensemble worker
        amplitudeWorker.performWork( ensemble );
        ensemble = amplitudeWorker.output( 0 );

        try {
          // Process the ensemble
          if( ensemble.traceCount() > 0 )
            processEnsemble( traceIndex, ensemble );
        }
        catch( Exception exc ) {
          throw wrapException( exc );
        }

        // Update status
        tracesProcessed += ensemble.traceCount();
        thisFileTracesAdded += ensemble.traceCount();
        String message = String.format( STRINGS[41], tracesProcessed, shotTable.row_count(), receiverTable.row_count() );
        pm.setMessage_Level1( message );
        String conflictMessage = String.format( STRINGS[78], shotParser.totalConflicts(), receiverParser.totalConflicts() );
        pm.setMessage_Level2( conflictMessage );
        pm.setPercentDone( 100.0 * tracesProcessed / totalTraceCount );
      }
      try {
        // Update appended trace count
        if( appendMode == true )
          appendedTraceCount += thisFileTracesAdded;
      }
      catch( Exception exc ) {
        throw wrapException( exc );
      }
    }
    catch( Exception exc ) {
      ExceptionMonitor.add( exc );
    }
  }

  /**
   * Process ensemble using geometry parsers
   *
   * @param traceIndexInFile
   *          Index of the first trace of the ensemble in the file
   * @param ensemble
   *          The ensemble to append
   */
  protected void processEnsemble( long traceIndexInFile, Ensemble ensemble ) {
    try {
      // Step 1: Set the header values
      updateSampleRange( ensemble );
      Tools_Ensemble.setHeaderValue( ensemble, STRINGS[47], STRINGS[14], 0, 0, 0 );
      try {
        if( appendMode == true )
          Tools_Ensemble.setHeaderValue( ensemble, STRINGS[47], STRINGS[43], 0, 1000, 0 );
        else
          Tools_Ensemble.setHeaderValue( ensemble, STRINGS[47], STRINGS[43], 0, sequenceCounter, 0 );
      }
      catch( Exception exc ) {
        throw wrapException( exc );
      }
      if( appendMode == true ) {
        long appendedIndex = appendedTraceCount + traceIndexInFile;
        try {
          Tools_Ensemble.setHeaderLong( ensemble, STRINGS[47], STRINGS[16], 0, appendedIndex, 1 );
        }
        catch( Exception exc ) {
          throw wrapException( exc );
        }
      }
      else
        Tools_Ensemble.setHeaderLong( ensemble, STRINGS[47], STRINGS[46], 0, traceIndexInFile, 1 );
      Tools_Ensemble.setHeaderValue( ensemble, STRINGS[47], STRINGS[58], 0, 0, 0 );

      // Step 2: Send the ensemble to parsers for point id assignment
      try {
        shotParser.handleEnsemble( ensemble );
        receiverParser.handleEnsemble( ensemble );
        // If the dictionary lacks this entry, create the header with a null value
        if( segyDictionary.hasEntry( STRINGS[47], STRINGS[83] ) == false )
          Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[47], STRINGS[31], -9999 );
      }
      catch( Exception exc ) {
        throw wrapException( exc );
      }
      try {
        if( ensemble.dictionary().containsEntry( STRINGS[47], STRINGS[31] ) == false )
          Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[47], STRINGS[31], -9999 );
      }
      catch( Exception exc ) {
        throw wrapException( exc );
      }

      // Step 3: Set these headers to the null value
      Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[47], STRINGS[65], -9999 );
      Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[47], STRINGS[85], -9999 );
      Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[47], STRINGS[5], -9999 );
      Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[47], STRINGS[66], -9999 );
      Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[47], STRINGS[32], -9999 );
      Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[47], STRINGS[6], -9999 );

      // Step 4: Add inline and crossline values
      Tools_Ensemble.computeInlineCrossline( ensemble, gridConverter );

      // Step 5: Append the ensemble
      int appendCount = traceTable.appendEnsemble( ensemble );

      try {
        // Step 6: In append mode, append the compressed traces
        if( appendMode == true ) {
          initCompression( ensemble );
          writeCompressedTraces( ensemble );
        }
      }
      catch( Exception exc ) {
        throw wrapException( exc );
      }

      tracesAppended += appendCount;
    }
    catch( Exception exceptionThrown ) {
      ExceptionMonitor.add( exceptionThrown );
    }
  }

  /**
   * Update min and max header values
   *
   * @param ensemble
   *          The ensemble to scan
   */
  protected void updateSampleRange( Ensemble ensemble ) {
    try {
      if( ensemble.dictionary().containsEntry( STRINGS[47], STRINGS[42] ) == false )
        return;

      int columnNumber = ensemble.dictionary().getEntryIndex( STRINGS[47], STRINGS[80] );
      for( int i = 0; i < ensemble.traceCount(); i++ ) {
        int value = ensemble.trace( i ).header().getInt( columnNumber );
        try {
          maxHeaderValue = Math.max( maxHeaderValue, value );
          minHeaderValue = Math.min( minHeaderValue, value );
        }
        catch( Exception exc ) {
          throw wrapException( exc );
        }
      }

      return;
    }
    catch( Exception exceptionThrown ) {
      ExceptionMonitor.add( exceptionThrown );
      return;
    }
  }

  /**
   * Write project parameters
   */
  protected void saveProjectParameters() {
    try {
      ParameterTree parms = RefractionContext.getInstance().getParameters();

      // Step 1: Create time stamp
      Date importTimeStamp = new Date();
      String timeString = importTimeStamp.toString();

      // Step 2: Create trace count
      long traceCount = parms.long_get( STRINGS[33] );
      traceCount += tracesAppended;

      // Step 3: Put parameters
      parms.string_put( STRINGS[76], timeString );
      parms.int_put( STRINGS[12], shotTable.row_count() );
      parms.int_put( STRINGS[73], receiverTable.row_count() );
      parms.long_put( STRINGS[37], traceCount );
      parms.int_put( STRINGS[21], maxHeaderValue );
      parms.int_put( STRINGS[13], minHeaderValue );

      // Step 4: Save parameters
      String parmPath = RefractionContext.getInstance().projectPath() + STRINGS[22];
      parms.save( parmPath );
    }
    catch( Exception exceptionThrown ) {
      ExceptionMonitor.add( exceptionThrown );
    }
  }

  /**
   * Save tables to the database
   */
  protected void saveTablesToDatabase() {
    try {
      DatabaseConnection database = RefractionContext.getInstance().getDatabase();
      long t0 = System.currentTimeMillis();

      database.executeUpdate( STRINGS[56] );
      database.createTable( shotTable );
      database.insertRows( shotTable, 0 );

      database.executeUpdate( STRINGS[50] );
      database.createTable( receiverTable );
      database.insertRows( receiverTable, 0 );

      database.executeUpdate( STRINGS[30] );
      database.createTable( fileTable );
      database.insertRows( fileTable, 0 );

      database.executeUpdate( STRINGS[55] );
      database.createTable( fileInfoTable );
      database.insertRows( fileInfoTable, 0 );

      long t1 = System.currentTimeMillis();
      System.out.println( STRINGS[1] + Long.toString( t1 - t0 ) );
    }
    catch( Exception exceptionThrown ) {
      ExceptionMonitor.add( exceptionThrown );
    }
  }

  /**
   * Replace invalid and null values
   */
  protected void replaceInvalidValues( Table_Abstract table ) {
    try {
      int firstColumn = table.column_indexOfColumn( STRINGS[7] );
      int secondColumn = table.column_indexOfColumn( STRINGS[48] );
      int firstReplacementColumn = table.column_indexOfColumn( STRINGS[28] );
      int secondReplacementColumn = table.column_indexOfColumn( STRINGS[82] );
      table.column_indexOfColumn( STRINGS[8] );
      int firstOptionalColumn = -1;
      int secondOptionalColumn = -1;
      int thirdOptionalColumn = -1;
      int fourthOptionalColumn = -1;
      int fifthOptionalColumn = -1;
      int sixthOptionalColumn = -1;
      int seventhOptionalColumn = -1;
      int eighthOptionalColumn = -1;
      int ninthOptionalColumn = -1;
      int tenthOptionalColumn = -1;

      if( table.column_exists( STRINGS[15] ) )
        firstOptionalColumn = table.column_indexOfColumn( STRINGS[49] );
      if( table.column_exists( STRINGS[67] ) )
        secondOptionalColumn = table.column_indexOfColumn( STRINGS[74] );
      if( table.column_exists( STRINGS[24] ) )
        thirdOptionalColumn = table.column_indexOfColumn( STRINGS[25] );
      if( table.column_exists( STRINGS[17] ) )
        fourthOptionalColumn = table.column_indexOfColumn( STRINGS[62] );
      if( table.column_exists( STRINGS[53] ) )
        fifthOptionalColumn = table.column_indexOfColumn( STRINGS[60] );
      if( table.column_exists( STRINGS[70] ) )
        sixthOptionalColumn = table.column_indexOfColumn( STRINGS[71] );
      if( table.column_exists( STRINGS[26] ) )
        seventhOptionalColumn = table.column_indexOfColumn( STRINGS[35] );
      if( table.column_exists( STRINGS[84] ) )
        eighthOptionalColumn = table.column_indexOfColumn( STRINGS[75] );
      if( table.column_exists( STRINGS[69] ) )
        ninthOptionalColumn = table.column_indexOfColumn( STRINGS[63] );
      if( table.column_exists( STRINGS[68] ) )
        tenthOptionalColumn = table.column_indexOfColumn( STRINGS[29] );

      for( int i = 0; i < table.row_count(); i++ ) {

        // Step 1: Replace null values from the replacement columns
        double firstValue = table.getDouble( i, firstColumn );
        try {
          if( firstValue < -900000.0 ) {
            double replacement = table.getDouble( i, firstReplacementColumn );
            table.putDouble( i, firstColumn, replacement );
          }
        }
        catch( Exception exc ) {
          throw wrapException( exc );
        }

        double secondValue = table.getDouble( i, secondColumn );
        try {
          if( secondValue < -900000.0 ) {
            double replacement = table.getDouble( i, secondReplacementColumn );
            table.putDouble( i, secondColumn, replacement );
          }
        }
        catch( Exception exc ) {
          throw wrapException( exc );
        }

        // Step 2: Set null values in optional columns to defaults
        if( firstOptionalColumn >= 0 ) {
          double value = table.getDouble( i, firstOptionalColumn );
          try {
            if( value < -900000.0 )
              table.putDouble( i, firstOptionalColumn, 1.0 );
          }
          catch( Exception exc ) {
            throw wrapException( exc );
          }
        }
        if( secondOptionalColumn >= 0 ) {
          double value = table.getDouble( i, secondOptionalColumn );
          try {
            if( value < -900000.0 )
              table.putDouble( i, secondOptionalColumn, 0.0 );
          }
          catch( Exception exc ) {
            throw wrapException( exc );
          }
        }
        if( thirdOptionalColumn >= 0 ) {
          int value = table.getInt( i, thirdOptionalColumn );
          try {
            if( value < -900000 )
              table.putInt( i, thirdOptionalColumn, 0 );
          }
          catch( Exception exc ) {
            throw wrapException( exc );
          }
        }
        if( fourthOptionalColumn >= 0 ) {
          int value = table.getInt( i, fourthOptionalColumn );
          try {
            if( value < -900000 )
              table.putInt( i, fourthOptionalColumn, 0 );
          }
          catch( Exception exc ) {
            throw wrapException( exc );
          }
        }
        if( fifthOptionalColumn >= 0 ) {
          double value = table.getDouble( i, fifthOptionalColumn );
          try {
            if( value < -900000.0 )
              table.putDouble( i, fifthOptionalColumn, 0.0 );
          }
          catch( Exception exc ) {
            throw wrapException( exc );
          }
        }
        if( sixthOptionalColumn >= 0 ) {
          double value = table.getDouble( i, sixthOptionalColumn );
          try {
            if( value < -900000.0 )
              table.putDouble( i, sixthOptionalColumn, 0.0 );
          }
          catch( Exception exc ) {
            throw wrapException( exc );
          }
        }
        if( seventhOptionalColumn >= 0 ) {
          double value = table.getDouble( i, seventhOptionalColumn );
          try {
            if( value < -900000.0 )
              table.putDouble( i, seventhOptionalColumn, 0.0 );
          }
          catch( Exception exc ) {
            throw wrapException( exc );
          }
        }
        if( eighthOptionalColumn >= 0 ) {
          double value = table.getDouble( i, eighthOptionalColumn );
          try {
            if( value < -900000.0 )
              table.putDouble( i, eighthOptionalColumn, 0.0 );
          }
          catch( Exception exc ) {
            throw wrapException( exc );
          }
        }
        if( ninthOptionalColumn >= 0 ) {
          double value = table.getDouble( i, ninthOptionalColumn );
          try {
            if( value < -900000.0 )
              table.putDouble( i, ninthOptionalColumn, 0.0 );
          }
          catch( Exception exc ) {
            throw wrapException( exc );
          }
        }
        if( tenthOptionalColumn >= 0 ) {
          double value = table.getDouble( i, tenthOptionalColumn );
          try {
            if( value < -900000.0 )
              table.putDouble( i, tenthOptionalColumn, 0.0 );
          }
          catch( Exception exc ) {
            throw wrapException( exc );
          }
        }
      }
    }
    catch( Exception exc ) {
      ExceptionMonitor.add( exc );
    }
  }

  /**
   * Write compressed data
   */
  protected void writeCompressedTraces( Ensemble ensemble ) {
    try {
      if( ensemble.traceCount() < 1 )
        return;

      int totalBytes = ensemble.traceCount() * bytesPerBlock;
      ByteBuffer buffer = ByteBuffer_Shared.buffer( 1, totalBytes );
      byte[] byteBuffer = buffer.array();

      for( int traceNumber = 0; traceNumber < ensemble.traceCount(); traceNumber++ ) {

        // Step 1: Grab the trace
        EnsembleTrace trace = ensemble.trace( traceNumber );
        FloatArrayWrapper floatBuffer = trace.data();

        try {
          // Step 2: Check the buffer size
          if( sampleBuffer.length < floatBuffer.length() )
            sampleBuffer = new float[floatBuffer.length()];
        }
        catch( Exception exc ) {
          throw wrapException( exc );
        }

        // Step 3: Copy trace to buffer
        floatBuffer.copyToArray( sampleBuffer );

        // Step 4: Interpolate trace to new sample interval
        interpolator.prepareInput( sampleBuffer, 0.0f, sampleInterval );
        interpolator.interpolate( interpolatedSamples, 0.0f, compressedSampleInterval );

        // Step 5: Find scale factor and rescale each window
        int idx = traceNumber * bytesPerBlock;
        buffer.putFloat( idx, 0.0f );
        idx += 4;
        for( int blockNumber = 0; blockNumber < blockCount; blockNumber++ ) {
          float amax = 1.0e-20f;
          try {
            for( int i = 0; i < windowSize; i++ )
              amax = Math.max( amax, Math.abs( interpolatedSamples[i + blockNumber * windowSize] ) );
          }
          catch( Exception exc ) {
            throw wrapException( exc );
          }
          float factor = 125.0f / amax;
          buffer.putFloat( idx, factor );
          idx += 4;

          // Step 6: Convert unscaled samples to the byte sample
          for( int i = 0; i < windowSize; i++, idx++ ) {
            float valueUnscaled = interpolatedSamples[i + blockNumber * windowSize];
            float valueScaled = factor * valueUnscaled;
            try {
              byteBuffer[idx] = (byte)valueScaled;
            }
            catch( Exception exc ) {
              throw wrapException( exc );
            }
          }
        }
      }

      // Write buffer to file
      String fileName = RefractionContext.getInstance().projectPath() + STRINGS[57] + RefractionContext.getInstance().projectName() + STRINGS[19];
      RandomAccessFile raf = new RandomAccessFile( fileName, STRINGS[0] );
      long length = raf.length();
      raf.seek( length );
      raf.write( buffer.array(), 0, totalBytes );
      raf.close();
      return;
    }
    catch( Exception exceptionThrown ) {
      ExceptionMonitor.add( exceptionThrown );
    }
  }

  public void initCompression( Ensemble ensemble ) {
    try {
      int samplesInput = ensemble.trace( 0 ).data().length();
      float sampleIntervalInput = ensemble.trace( 0 ).data().getSampleInterval();
      try {
        // Step 1: Get input parameters
        sampleCount = samplesInput;
        sampleInterval = sampleIntervalInput;
        sampleBuffer = new float[samplesInput];

        if( this.sampleInterval < 0.1f )
          this.sampleInterval = 0.1f;
      }
      catch( Exception exc ) {
        throw wrapException( exc );
      }

      // Step 2: Get the output parameters
      CompressedSeismicFile compressedData = new CompressedSeismicFile();
      String compressedFileName = RefractionContext.getInstance().projectPath() + STRINGS[9] + RefractionContext.getInstance().projectName() + STRINGS[61];
      try {
        compressedData.setFileName( compressedFileName );
        this.compressedSamplesPerTrace = compressedData.samplesPerTrace();
        this.compressedSampleInterval = compressedData.sampleInterval();
        this.compressedLength = this.compressedSamplesPerTrace * this.compressedSampleInterval;
        if( this.compressedLength < 0.0f )
          this.compressedLength = 0.0f;
      }
      catch( Exception exc ) {
        throw wrapException( exc );
      }

      // Step 3: Create work arrays
      this.paddedSampleCount = (int)( 0.5 + this.compressedLength / this.compressedSampleInterval );
      this.blockCount = this.paddedSampleCount / this.windowSize;
      this.blockCount = Math.max( this.blockCount, 1 );
      this.paddedSampleCount = this.windowSize * this.blockCount;
      this.interpolatedSamples = new float[this.paddedSampleCount];

      // Step 4: Get block size
      this.blockStride = 4 + windowSize;
      this.bytesPerBlock = 4 + this.blockCount * this.blockStride;

    }
    catch( Exception exceptionThrown ) {
      ExceptionMonitor.add( exceptionThrown );
      return;
    }
  }

  // Returns the exception unchanged so it can be rethrown
  private static Exception wrapException( Exception exc ) {
    return exc;
  }

}
