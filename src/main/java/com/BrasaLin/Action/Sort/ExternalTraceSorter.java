package com.BrasaLin.Action.Sort;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Data.Sort.KeyGroup;
import com.BrasaLin.Data.Sort.SortRecord;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

/*
Notes:
- Reads the trace table and sorts its traces by one or two header keys with an external merge sort.
- The sorted file has fixed-size records of 40 + 2 * samplesPerTrace bytes, starting with the primary and secondary key as int.
- An index file is written with the key groups of the sorted file.
*/
public class ExternalTraceSorter extends ActionBase {
    /* Fields:*/
    // Parameters:
    public int keyMode = 2; //Sorting mode 1 = Single key. 2 = Double key.
    public String ensembleKey = null; //Primary Sort Key
    public String secondaryKey = null; //Secondary Sort Key

    protected String outputDir;
    protected String sortedFilePath;
    protected String indexFilePath;//Path of the index file.

    protected String tempDir;//Directory where intermediate files should be written.
    protected int samplesPerTrace = 0;

    //Sort Records:
    protected int recordSize = 0; //Size in bytes of a sort record.
    protected int bufferBytes;//Number of bytes to process at a time. 300MB Default
    protected ArrayList<SortRecord> sortRecords = new ArrayList<>();
    protected ByteBuffer buffer; //In-Memory Buffer
    protected long totalRows = 0;  //Number of rows in the trace table.

    protected long totalWork;
    protected long rowsProcessed = 0;

    protected int outputBufferBytes;
    protected int outputRecordCapacity;
    protected OutputBuffer outputBuffer = new OutputBuffer();//Where to buffer output records before writing to a sorted run files, a single sorted file, or a merge pass.

    protected int runBufferBytes;//Number of bytes to process at a time when reading records from a run file when merging.
    protected int runRecordCapacity;
    protected ArrayList<RunReader> readers = new ArrayList<>();//Reusable run readers.
    protected ArrayList<RunWriter> runFiles = new ArrayList<>();

    private static final String[] STRINGS;

    //Decodes the string table at class load:
    static {
        String[] decoded = new String[24];
        int count = 0;
        String[] packedParts = {"", ""};
        char[] firstLengths = {'\u0004', '\u0016'};
        int[] keys = {17, 34};
        for (int part = 0; part < packedParts.length; part++) {
            String packed = packedParts[part];
            char segmentLength = firstLengths[part];
            int position = 0;
            while (true) {
                if (packed.length() == 0) break;
                char[] chars = packed.substring(position, position + segmentLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 92;
                            break;
                        case 1:
                            mask = 22;
                            break;
                        case 2:
                            mask = 72;
                            break;
                        case 3:
                            mask = 56;
                            break;
                        case 4:
                            mask = 37;
                            break;
                        case 5:
                            mask = 41;
                            break;
                        default:
                            mask = 28;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (keys[part] ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += segmentLength;
                if (position >= packed.length()) {
                    break;
                }
                segmentLength = packed.charAt(position);
                position++;
            }
        }
        STRINGS = decoded;
    }

    /********************************
     INITIALIZER
     ********************************/
    public ExternalTraceSorter(String ensembleKey, String secondaryKey) {
        this.ensembleKey = ensembleKey;

        if (secondaryKey == null) {
            this.keyMode = 1;
            this.secondaryKey = null;
        } else {
            this.keyMode = 2;
            this.secondaryKey = secondaryKey;
        }

        this.outputDir = "";
        this.sortedFilePath = "";
        this.indexFilePath = "";
        this.tempDir = "";
        this.samplesPerTrace = 0;
        this.recordSize = 0;
        this.sortRecords = new ArrayList<>();
        this.rowsProcessed = 0;
        this.outputBuffer = new OutputBuffer();
        this.readers = new ArrayList<>();
        this.runFiles = new ArrayList<>();

        showProgress = true;
        actionName = STRINGS[0];
        quiet = false;
        bufferSize = 1024;
    }

    /********************************
     findSamplesPerTrace
     ********************************/
    public void findSamplesPerTrace(IProgressMonitor monitor) throws Exception {
        try {
            RefractionContext context = RefractionContext.getInstance();
            //Pass to figure out max number of samples per trace:
            ArrayList<RefractionContext.EnsembleEntry> ensembleObjects = context.ensembleEntries();

            //Find The Max Number of SamplesPerTrace by querying each ensemble:
            samplesPerTrace = 0;
            for (RefractionContext.EnsembleEntry obj : ensembleObjects) {
                int samplesPerTraceCurrent = obj.ensemble.samplesPerTrace();
                samplesPerTrace = Math.max(samplesPerTraceCurrent, samplesPerTrace);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /********************************
     createSortedRuns
     ********************************/
    public void createSortedRuns(IProgressMonitor monitor) throws Exception {
        try {
            RefractionContext context = RefractionContext.getInstance();
            ITraceTable huge_tbl = context.getTraceSource().traceTable();
            totalRows = huge_tbl.rowCount();
            int chunkSize = 1000;
            Ensemble ensemble = new Ensemble();
            int recordsCurrent = 0;
            int runNumber = 1;
            long totalWritten = 0;
            long offset = 0;

            monitor.setMessage_Level1(STRINGS[13]);
            while (!cancelled) {
                if (offset >= huge_tbl.rowCount()) {
                    break;
                }
                //Set Percent Progress:
                double percentDone = 100.0 * offset / huge_tbl.rowCount();
                monitor.setPercentDone(percentDone);

                //LOAD CHUNK OF DATA INTO CHUNK OUR BUFFER:
                ensemble.clearTraces(false);
                System.gc();
                System.gc();
                context.readEnsemble(ensemble, offset, chunkSize, true);

                //Get Indeces of the keys:
                int primaryKeyIndex = ensemble.dictionary().getEntryIndex(STRINGS[14], ensembleKey);
                int secondaryKeyIndex = -9999;
                if (keyMode == 2) {
                    secondaryKeyIndex = ensemble.dictionary().getEntryIndex(STRINGS[15], secondaryKey);
                }

                //Add Trace Data of the chunk to sortRecords:
                for (int i = 0; i < ensemble.traceCount(); i++) {
                    EnsembleTrace trace = ensemble.trace(i);
                    long traceNum = i + offset;
                    int primaryKey = trace.header().getInt(primaryKeyIndex);
                    int secondaryKey = 0;
                    if (secondaryKeyIndex >= 0) {
                        secondaryKey = trace.header().getInt(secondaryKeyIndex);
                    }

                    //Get a reference to the next block of bytes with which to assign data:
                    SortRecord sortRecord = sortRecords.get(recordsCurrent);
                    sortRecord.set(primaryKey, secondaryKey, traceNum, trace.data());

                    //Increment point to next block and write runFiles when necessary:
                    recordsCurrent++;
                    if (recordsCurrent >= sortRecords.size()) {
                        //Write To Run File:
                        totalWritten += recordsCurrent;
                        RunWriter run = new RunWriter(STRINGS[23], runNumber, recordsCurrent);
                        runFiles.add(run);
                        recordsCurrent = 0;
                        runNumber++;
                    }
                }
                offset += chunkSize;
            }
            if (recordsCurrent > 0) {
                totalWritten += recordsCurrent; //Add unprocessed rows.
                RunWriter run = new RunWriter(STRINGS[7], runNumber, recordsCurrent);
                runFiles.add(run);
                recordsCurrent = 0;
                runNumber++;
            }
            System.out.println(STRINGS[18] + totalWritten);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /********************************
     mergeRuns
     Merges the given runs, writing newly merged data into the outputBuffer.
     Output records are written to the output file or a run file.
     ********************************/
    public void mergeRuns(ArrayList<RunReader> runs, IProgressMonitor monitor) throws Exception {
        try {
            //Initialize RunReaders And Output Buffer:
            int expectedMergedCount = 0;
            for (RunReader reader : runs) {
                reader.file = new RandomAccessFile(reader.path, STRINGS[10]);
                reader.totalRecords = (int) (reader.file.length() / recordSize);
                reader.file.close();

                //Prepare to read contents:
                reader.fileOffset = 0;
                reader.fillBuffer();
                expectedMergedCount += reader.totalRecords;
            }
            outputBuffer.count = 0;
            outputBuffer.file = new RandomAccessFile(outputBuffer.path, STRINGS[10]);

            //Remove readers with nothing to read:
            for (int index = runs.size() - 1; index >= 0; index--) {
                RunReader reader = runs.get(index);
                if (reader.chunkRecords < 1) {
                    runs.remove(index);
                }
            }

            //Process And Write Data:
            int totalMergedCount = 0;
            while (runs.size() > 0) {
                //Find Run With First(Smallest) Record:
                int firstRunIndex = -9999;
                int firstPrimaryKey = Integer.MAX_VALUE;
                int firstSecondaryKey = Integer.MAX_VALUE;
                for (int i = runs.size() - 1; i >= 0; i--) {
                    RunReader reader = runs.get(i);
                    if (reader.chunkRecords > 0 && reader.position < reader.chunkRecords) {
                        int recordOffset = reader.position * recordSize;
                        int primaryKey = reader.buffer.getInt(recordOffset + 0); //Primary Key
                        int secondaryKey = reader.buffer.getInt(recordOffset + 4); //Secondary Key

                        if (primaryKey < firstPrimaryKey) {
                            //Contains record with smaller Primary:
                            firstRunIndex = i;
                            firstPrimaryKey = primaryKey;
                            firstSecondaryKey = secondaryKey;
                        } else if (primaryKey == firstPrimaryKey && secondaryKey < firstSecondaryKey) {
                            //Contains record with smaller Secondary:
                            firstRunIndex = i;
                            firstPrimaryKey = primaryKey;
                            firstSecondaryKey = secondaryKey;
                        }
                    }
                }

                //Write Record At Given Index To Output Buffer:
                if (firstRunIndex < 0) {
                    throw new Exception(STRINGS[6]);
                } else {
                    //Merge into the output buffer:
                    RunReader reader = runs.get(firstRunIndex);
                    int readerIndex = reader.position * recordSize;
                    int outputIndex = outputBuffer.count * recordSize;
                    byte[] readerBytes = reader.buffer.array();
                    byte[] outputBytes = outputBuffer.buffer.array();

                    //Copy record to output buffer:
                    for (int b = 0; b < recordSize; b++) {
                        outputBytes[b + outputIndex] = readerBytes[b + readerIndex];
                    }
                    outputBuffer.count += 1;

                    //If outputBuffer is full. Write it to disk and reset count:
                    if (outputBuffer.count >= outputRecordCapacity) {
                        if (cancelled) {
                            return; //Stop if cancelled.
                        }
                        totalMergedCount += outputBuffer.count;
                        outputBuffer.file.write(outputBuffer.buffer.array(), 0, outputBufferBytes);
                        rowsProcessed += outputBuffer.count;
                        double percentDone = (100 * (double) rowsProcessed / this.totalWork);
                        monitor.setPercentDone(percentDone);
                        outputBuffer.count = 0;
                    }

                    //Update Reader And Maybe Remove From Queue:
                    reader.position++;
                    for (int i = runs.size() - 1; i >= 0; i--) {
                        reader = runs.get(i);
                        if (reader.position < reader.chunkRecords) {
                            //Record available.
                        } else {
                            //All records consumed, replenish buffer from file, or find other runs with records:
                            reader.fillBuffer();
                            if (reader.chunkRecords < 1) {
                                //Remove - no more records to be read.
                                runs.remove(i);
                            }
                        }
                    }
                }
            }

            //Flush Output Buffer If There Is Anything Left:
            if (outputBuffer.count > 0) {
                totalMergedCount += outputBuffer.count;
                outputBuffer.file.write(outputBuffer.buffer.array(), 0, (outputBuffer.count * recordSize));
                rowsProcessed += outputBuffer.count;
                double percentDone = (100 * (double) rowsProcessed / this.totalWork);
                monitor.setPercentDone(percentDone);
                outputBuffer.count = 0;
            }
            outputBuffer.file.close();
            if (totalMergedCount != expectedMergedCount) {
                throw new Exception(STRINGS[16]);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /********************************
     getOrCreateRunReader
     ********************************/
    protected RunReader getOrCreateRunReader(int index) throws Exception {
        try {
            while (index >= readers.size()) {
                RunReader reader = new RunReader();
                reader.buffer = ByteBuffer.allocate(runBufferBytes);
                readers.add(reader);
            }

            return readers.get(index);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /********************************
     mergeAllRuns
     ********************************/
    public void mergeAllRuns(IProgressMonitor monitor) throws Exception {
        try {
            totalWork = totalRows;

            //Build Readers From Run Files:
            ArrayList<RunReader> runs = new ArrayList<>();
            for (int index = 0; index < runFiles.size(); index++) {
                RunReader reader = getOrCreateRunReader(index);
                reader.path = runFiles.get(index).path;
                runs.add(reader);
            }

            //Merge To FinalOutput:
            outputBuffer.path = this.sortedFilePath;
            mergeRuns(runs, monitor);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /********************************
     mergeInPasses
     ********************************/
    public void mergeInPasses(IProgressMonitor monitor) throws Exception {
        try {
            totalWork = totalRows * 2;

            int mergeWeight = (int) Math.sqrt((double) runFiles.size());

            //Build Readers From Run Files:
            ArrayList<RunReader> runs = new ArrayList<>();
            ArrayList<String> readerFiles = new ArrayList<>();
            for (int i = 0; i < runFiles.size(); ) {
                //Local cache of files to process in this merge:
                runs.clear();

                //Create A New File For This Merge Pass:
                int counter;
                for (counter = 0; counter < mergeWeight; counter++) {
                    int fileIndex = i + counter;
                    if (fileIndex >= runFiles.size()) {
                        break;
                    }
                    RunReader reader = getOrCreateRunReader(counter);
                    reader.path = runFiles.get(fileIndex).path;
                    runs.add(reader);
                }

                outputBuffer.path = tempDir + STRINGS[17] + Integer.toString(i);
                readerFiles.add(outputBuffer.path);

                //Process Merge Pass:
                mergeRuns(runs, monitor);
                i += counter;
            }

            //Write To Single Output File:
            for (int i = 0; i < readerFiles.size(); i++) {
                RunReader reader = getOrCreateRunReader(i);
                reader.path = readerFiles.get(i);
                runs.add(reader);
            }

            //Merge All Readers To Final Output File:
            outputBuffer.path = sortedFilePath;
            mergeRuns(runs, monitor);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /********************************
     writeIndex - For each key group:
     ********************************/
    public void writeIndex(IProgressMonitor monitor) throws Exception {
        try {
            RefractionContext.getInstance();

            //Check the record count of the sorted file:
            RandomAccessFile sortedFile = new RandomAccessFile(sortedFilePath, STRINGS[5]);
            long byteCount = sortedFile.length();

            long recordCount = byteCount / recordSize;
            if (totalRows != recordCount) {
                System.out.println(STRINGS[4]);
            }

            //Process In Chunks:
            int chunkSize = bufferBytes / recordSize; //Max number of records to read at a time.
            int chunkCapacity = chunkSize * recordSize;
            boolean checkForFirstKeyExecuted = false;
            KeyGroup keyGroup = null;
            int totalRecordsRead = 0;
            int primaryKey;
            int secondaryKey;
            HashMap_Integers<KeyGroup> keyGroups = new HashMap_Integers();

            //Process:
            while (!cancelled && totalRecordsRead < recordCount) {
                long leftToRead = recordCount - totalRecordsRead;
                leftToRead = (long) Math.min(leftToRead, (long) chunkSize); //Truncate to whatever is left if it's less than the chunk size.

                //Read Next Chunk From File:
                if (leftToRead >= Integer.MAX_VALUE) {
                    throw new Exception(STRINGS[3]);
                }
                int recordsToRead = (int) leftToRead;

                sortedFile.read(buffer.array(), 0, recordsToRead * recordSize);

                //Process What's In The Chunk:
                for (int recordIndex = 0; recordIndex < recordsToRead; recordIndex++) {
                    int recordOffset = recordIndex * recordSize;
                    primaryKey = buffer.getInt(recordOffset + 0); //Primary Key
                    secondaryKey = buffer.getInt(recordOffset + 4); //Secondary Key

                    //Initialize First Record:
                    if (!checkForFirstKeyExecuted) {
                        checkForFirstKeyExecuted = true;
                        keyGroup = new KeyGroup(primaryKey, secondaryKey);
                        keyGroup.traceCount = 1;
                        keyGroup.firstRecordIndex = recordIndex + totalRecordsRead;
                        keyGroups.put(keyGroup, primaryKey, secondaryKey);
                    } else if (primaryKey == keyGroup.primaryKey && secondaryKey == keyGroup.secondaryKey) {
                        //Same key group - increase trace count:
                        keyGroup.traceCount++;
                    } else {
                        //Different key group - fail if it already exists, else start a new one:
                        if (keyGroups.containsKey(primaryKey, secondaryKey)) {
                            throw new Exception(STRINGS[21]);
                        }
                        keyGroup = new KeyGroup(primaryKey, secondaryKey);
                        keyGroup.traceCount = 1;
                        keyGroup.firstRecordIndex = recordIndex + totalRecordsRead;//offset record index by total previous records processed so far.
                        keyGroups.put(keyGroup, primaryKey, secondaryKey);
                    }
                }

                //Process Update:
                totalRecordsRead += recordsToRead;
                double percentDone = 100.0 * totalRecordsRead / recordCount;
                monitor.setPercentDone(percentDone);
            }

            //Build And Save Index To File:
            sortedFile.close();

            ArrayList<KeyGroup> keyGroupsList = keyGroups.getValues();
            RandomAccessFile indexFile = new RandomAccessFile(this.indexFilePath, STRINGS[10]);
            int FILE_FORMAT = 1000;
            indexFile.writeInt(FILE_FORMAT); //Header version. This value can be used when reading file to know how to interprit byte data.

            if (FILE_FORMAT == 1000) {
                //Write index file header:
                indexFile.writeInt(this.samplesPerTrace);
                indexFile.writeInt(recordSize);
                indexFile.writeInt(keyGroupsList.size());

                //Write Key Group Records To Index File:
                for (KeyGroup group : keyGroupsList) {
                    group.write(indexFile);
                }
            }

            indexFile.close();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /********************************
     execute()
     ********************************/
    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            RefractionContext context = RefractionContext.getInstance();

            //Create Directory To Hold Sorted Data:
            String parameterDirectory = "";
            if (this.keyMode == 1) {
                //Single key mode:
                parameterDirectory = STRINGS[2] + ensembleKey;
            } else {
                //Double key mode:
                parameterDirectory = STRINGS[8] + ensembleKey + "" + secondaryKey;
            }
            this.outputDir = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), parameterDirectory);
            this.tempDir = Tools_FileSystem.confirmSubDirectoryExists(this.outputDir, STRINGS[20]);
            sortedFilePath = this.outputDir + STRINGS[11];
            this.indexFilePath = this.outputDir + STRINGS[12];

            this.findSamplesPerTrace(monitor);
            if (samplesPerTrace < 1) {
                errorMessage = STRINGS[1];
                hasError = true;
                return false;
            }
            monitor.setMessage_Level1(STRINGS[22]);

            //Create Sort Records:
            recordSize = 40 + 2 * this.samplesPerTrace;
            int sortRecordsCapacity = 300000000; //Sort buffer size in bytes, trimmed below to a multiple of the record size.
            bufferBytes = sortRecordsCapacity;
            int recordCapacity = bufferBytes / recordSize;
            bufferBytes = recordCapacity * recordSize;

            buffer = ByteBuffer.allocate(bufferBytes);
            for (int i = 0; i < recordCapacity; i++) {
                sortRecords.add(new SortRecord(this.samplesPerTrace));
            }

            //USE EXTERNAL MERGE SORT - Splits into runFiles of bufferBytes size, sorts each, then merges them:
            if (!cancelled) {
                createSortedRuns(monitor);
            }
            runBufferBytes = 100000000;//Reader buffer bytes size. Number of bytes to process at a time when reading records from a run file when merging.
            runRecordCapacity = runBufferBytes / recordSize; //Number of records to process at a time when reading records from a run file when merging.
            runBufferBytes = runRecordCapacity * recordSize; //Bytes to process at a time when reading records from a run file when merging.

            outputBufferBytes = 400000000; //Max Bytes to buffer output of merge.
            outputRecordCapacity = outputBufferBytes / recordSize;
            outputBufferBytes = outputRecordCapacity * recordSize;
            outputBuffer.buffer = ByteBuffer.allocate(outputBufferBytes);

            //Merge RunFiles: (runFiles)
            monitor.setMessage_Level1(STRINGS[19]);
            if (runFiles.size() > 1) {
                if (runFiles.size() <= 12) {
                    //Merge All Runs At Once:
                    if (!cancelled) {
                        mergeAllRuns(monitor);
                    }
                } else {
                    //Merge In Passes:
                    if (!cancelled) {
                        mergeInPasses(monitor);
                    }
                }
            } else {
                //Copy the single output file to the final destination:
                RunWriter run = runFiles.get(0);
                String path = run.path;
                Tools_FileSystem.copyFile(path, sortedFilePath);
            }

            //Write Index File: (sortedFile)
            monitor.setMessage_Level1(STRINGS[9]);
            if (!cancelled) {
                writeIndex(monitor);
            }

            //Delete Temp Files:
            if (cancelled) {
                Tools_FileSystem.deletePathIfExists(this.outputDir);//Delete output presuming it has been cancelled by the user.
            }
            Tools_FileSystem.deletePathIfExists(tempDir);//Intermediate run files.
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /********************************
     SUB CLASS: OutputBuffer
     ********************************/
    protected class OutputBuffer {
        public String path;
        public RandomAccessFile file;

        public int capacity;
        public ByteBuffer buffer; //In-Memory Buffer
        public int count; //Current number of records buffered so far.
    }

    /********************************
     SUB CLASS: RunReader
     ********************************/
    protected class RunReader {
        //RandomAccessFile.length / recordSize = num of records in file.
        public String path; //Path of file to read.
        public RandomAccessFile file;
        public int totalRecords; //Number of records in run file.
        public ByteBuffer buffer; //Buffer data from RunFile before merging into output.
        public int chunkRecords; //Number of records in buffer.
        public int position; //Index of the next record in the buffer.
        public int fileOffset; //Number of records read from the file so far.
        private static final String ACCESS_MODE;

        //Decodes the file access mode at class load:
        static {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (120 ^ mask));
            }
            ACCESS_MODE = new String(chars).intern();
        }

        //--------------------------------------------------------------------------------------------
        //-----------------------------  MEMBER FUNCTIONS:  ------------------------------------------
        //--------------------------------------------------------------------------------------------
        public void fillBuffer() {
            try {
                //Read next chunk of data from file into local buffer:
                //runRecordCapacity is the max number of records to read.
                position = 0;
                chunkRecords = totalRecords - fileOffset;//Physical records left to be process in the file.
                chunkRecords = Math.min(chunkRecords, runRecordCapacity);//Truncate reader size to whatever is left if it's less than the chunk size.
                if (chunkRecords < 1) {
                    return;
                }

                //Read Next Chunk:
                file = new RandomAccessFile(path, ACCESS_MODE);
                file.seek((long) fileOffset * recordSize);
                file.read(buffer.array(), 0, (chunkRecords * recordSize));
                file.close();
                fileOffset += chunkRecords;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                chunkRecords = 0; //Setting to 0 will trigger end of file condition so all current processed records are flushed from the output buffer.
            }
        }
    }

    /********************************
     SUB CLASS: RunWriter
     ********************************/
    protected class RunWriter {
        public String path; //Path to run file.
        public int recordCount;
        private static final String ACCESS_MODE;

        //Decodes the file access mode at class load:
        static {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (79 ^ mask));
            }
            ACCESS_MODE = new String(chars).intern();
        }

        //--------------------------------------------------------------------------------------------
        //-----------------------------  INITIALIZERS:  ----------------------------------------------
        //--------------------------------------------------------------------------------------------
        public RunWriter(String pathPrefix, int fileNum, int recordCount) throws Exception {
            try {
                this.recordCount = recordCount;

                //Extract & Sort records in buffer range:
                ArrayList<SortRecord> sortedRecords = new ArrayList<>();
                for (int i = 0; i < this.recordCount; i++) {
                    sortedRecords.add(sortRecords.get(i));
                }
                Collections.sort(sortedRecords, new SortRecord.KeyComparator());

                //Write Sorted Records From Regular ArrayList Into Our Main Data Buffer:
                for (int i = 0; i < this.recordCount; i++) {
                    sortedRecords.get(i).writeTo(buffer, (i * recordSize));
                }

                //Write Buffer To Disk:
                path = tempDir + "" + pathPrefix + Integer.toString(fileNum);
                RandomAccessFile runFile = new RandomAccessFile(this.path, ACCESS_MODE);
                runFile.write(buffer.array(), 0, (recordSize * this.recordCount));
                runFile.close();
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                throw e;
            }
        }
    }
}
