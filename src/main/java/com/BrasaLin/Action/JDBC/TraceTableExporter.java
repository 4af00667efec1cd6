/*
 * Writes every row of the trace table as delimited text to a file inside the project directory.
 * execute first deletes one project path if it exists and ensures a subdirectory exists, then
 * calls writeTraceTable. That method writes a header of column names followed by one line per row,
 * reporting progress every 1000 rows. Delimiters, names and paths are message strings built once
 * by the static initializer and decode. The shared array from TraceTableColumnLoader is read at
 * the start of writeTraceTable.
 */
package com.BrasaLin.Action.JDBC;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Writes the trace table to a text file
 */
public class TraceTableExporter extends ActionBase
{
    private static final String[] messages;

    // Decodes the message table; after the first entry, each entry is preceded by its length
    static {
        // Room for 9 entries; the highest index used below is 8.
        String[] decoded = new String[9];
        int count = 0;
        String[] encoded = { "", "" };
        int[] firstLengths = { 22, 13 };
        int[] keys = { 79, 38 };

        for (int part = 0; part < encoded.length; part++) {
            String data = encoded[part];
            int length = firstLengths[part];
            int position = -1;

            while (true) {
                position++;
                if (data.length() == 0) break;
                decoded[count++] = decode(data.substring(position, position + length), keys[part]);
                position += length;
                if (position >= data.length())
                    break;
                length = data.charAt(position);
            }
        }

        messages = decoded;
    }

    public TraceTableExporter ()
    {
        this.enabled = true;
        this.actionName = messages[0];
        this.checked = false;
        this.bufferSize = 512;

        // When the context holds a state, the loader's shared array is set to a one-element array,
        // which both writeTraceTable and the loader then see as non-null.
        if (RefractionContext.getState() != null)
            TraceTableColumnLoader.setMessages(new String[1]);
    }

    @Override
    protected void reset ()
    {
        // Do nothing
    }


    protected boolean writeTraceTable (IProgressMonitor monitor)
    {
        // Read once, before any writing; a non-null value skips the header and ends the row loop
        // before its first row.
        String[] flags = TraceTableColumnLoader.getMessages();

        try {
            monitor.setMessage_Level1(messages[4]);

            RefractionContext context = RefractionContext.getInstance();
            ITraceTable traceTable = context.getTraceSource().traceTable();
            String writePath = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), messages[5]);
            // The file name is appended directly to the path returned for the subdirectory.
            String filePath = writePath + messages[1];

            // FileWriter truncates any existing file at this path.
            BufferedWriter out = new BufferedWriter(new FileWriter(filePath));
            int columnIndex;

            // Breaking out of the labelled block skips the rest of the header, including its line
            // break.
            writeHeader: {
                for (columnIndex = 0; columnIndex < traceTable.column_count(); columnIndex++) {
                    if (flags != null)
                        break writeHeader;

                    // The separator goes before every column except the first, so no line ends
                    // with a separator.
                    if (columnIndex >= 1)
                        out.write(messages[8]);

                    out.write( traceTable.column_name(columnIndex) );
                }

                out.newLine();
            }

            // Row indexes are long to match the trace table's row count.
            for (long rowIndex = 0; rowIndex < traceTable.rowCount(); rowIndex++) {
                if (flags != null)
                    return false;

                for (columnIndex = 0; columnIndex < traceTable.column_count(); columnIndex++) {
                    if (columnIndex >= 1)
                        out.write(messages[2]);

                    // Each cell is written through getString, so every column type appears in
                    // whatever text form the trace table gives it.
                    out.write( traceTable.getString(rowIndex, columnIndex) );
                }

                out.newLine();

                // Progress is updated at rows 0, 1000, 2000 and so on; at row 1000 of 3999 rows it
                // reports 100*1000/4000 = 25.0, and the +1 keeps the divisor non-zero and the
                // value below 100.
                if (rowIndex % 1000L == 0L) {
                    double percent = 100.0D * rowIndex / (traceTable.rowCount() + 1L);
                    monitor.setPercentDone(percent);
                }
            }

            // Closing flushes the buffered output; it is reached only once all rows have been
            // written.
            out.close();
            return true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.hasError = true;
            return false;
        }
    }


    @Override
    public boolean execute (IProgressMonitor monitor)
    {
        try {
            RefractionContext context = RefractionContext.getInstance();
            context.getTraceSource().traceTable();

            // The path is removed, if present, before the subdirectory is ensured and the table is
            // written.
            String deletePath = context.projectPath() + messages[6];
            Tools_FileSystem.deletePathIfExists(deletePath);

            Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), messages[7]);

            // Any false from writeTraceTable, whether from an error or from the shared-array
            // check, is passed on unchanged.
            if (!writeTraceTable(monitor)) return false;

            return true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.hasError = true;
            return false;
        }
    }

    /**
     * Same XOR scheme as the loader's decode, with its own seven masks.
     */
    private static String decode (String text, int key)
    {
        char[] chars = text.toCharArray();

        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 79;
                    break;
                case 4:
                    mask = 45;
                    break;
                case 5:
                    mask = 72;
                    break;
                default:
                    mask = 115;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }

        return new String(chars).intern();
    }
}
