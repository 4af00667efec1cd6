/*
 * Fills one existing trace-table column from SQL results, working through the trace table in
 * batches of 5000 rows. execute parses an assignment parameter and checks that the target column
 * exists. For each batch it copies rows into an in-memory table, loads them through a new default
 * database connection, runs an update built from the assignment and queries the result. It then
 * writes each returned row back at the batch offset. Message strings come from a table built once
 * by the static initializer and decode, and a static array reached through setMessages/getMessages
 * is also read by TraceTableExporter.
 */
package com.BrasaLin.Action.JDBC;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

/**
 * Loads a column's values from a database query into the trace table
 */
public class TraceTableColumnLoader extends ActionBase
{
    /**
     * Static state shared with TraceTableExporter through setMessages and getMessages; set to null
     * when this class initialises, and read both at construction and at the start of execute.
     */
    private static String[] sharedMessages;

    private static final String[] messages;

    // Decodes the message table; after the first entry, each entry is preceded by its length
    static {
        // Fixed capacity of 11 entries, matching the highest index used below (10); encoded data
        // holding more entries would run past the array.
        String[] decoded = new String[11];
        int count = 0;
        setMessages(null);
        String[] encoded = { "", "" };
        int[] firstLengths = { 17, 5 };
        int[] keys = { 61, 119 };

        for (int part = 0; part < encoded.length; part++) {
            String data = encoded[part];
            int length = firstLengths[part];
            // Starting at -1 lets the increment at the top of the loop land on 0 for the first
            // entry, and later step past each length character.
            int position = -1;

            while (true) {
                position++;
                // An empty part yields no entries, so count grows only for non-empty data.
                if (data.length() == 0) break;
                decoded[count++] = decode(data.substring(position, position + length), keys[part]);
                position += length;
                if (position >= data.length())
                    break;
                // The character right after an entry gives, by its char code, the length of the
                // next entry.
                length = data.charAt(position);
            }
        }

        messages = decoded;
    }

    public TraceTableColumnLoader()
    {
        String[] flags = getMessages();

        this.enabled = true;
        this.actionName = messages[7];
        this.checked = false;
        this.bufferSize = 512;

        // Whenever the shared array has been set, construction also gives the context a fresh
        // two-element state array.
        if (flags != null)
            RefractionContext.setState(new int[2]);
    }

    @Override
    protected void reset ()
    {
        // Do nothing
    }

    @Override
    public boolean execute (IProgressMonitor monitor)
    {
        String[] flags = getMessages();

        try {

            // The parameter is tokenized on '='; only the first token is used, as the column name,
            // after removeSpace.
            String assignstr = parameters.string_get(messages[10], "");
            ArrayList<String> tokens = Tools_Strings.tokenizer_improved(assignstr, '=');

            // Without a second token there is nothing to assign, so the action returns false
            // without setting an error.
            if (tokens.size() < 2)
                return false;


            String columnName = Tools_Strings.removeSpace(tokens.get(0));
            System.out.println(messages[3] + columnName);

            RefractionContext context = RefractionContext.getInstance();
            ITraceTable traceTable = context.getTraceSource().traceTable();

            // Only existing columns can be filled; this action never creates one.
            if ( !traceTable.column_exists(columnName)) {
                System.out.println(messages[5] + columnName);
                return false;
            }

            monitor.setMessage_Level1(messages[8]);


            Table_Abstract inTable = new Table_Memory();
            inTable.setName(messages[1]);


            // Batch window is rowIndex to rowIndex + 4999; with 12000 rows the loop runs at 0,
            // 5000 and 10000, and the last batch covers 2000 rows.
            long rowIndex = 0;
            int rowCount = 5000;

            // Both the update text and the query text are built once, outside the loop, and reused
            // for every batch.
            String tableName = messages[0] + assignstr;
            String queryTemplate = messages[4] + columnName + messages[2];

            while (rowIndex < traceTable.rowCount()) {
                // Cancellation is checked only between batches, so a batch already started always
                // runs to its end.
                boolean stop = this.cancelled;
                if (flags != null)
                    return stop;
                if (stop)
                    return true;


                // For example, rowIndex 5000 of 20000 rows reports 25.0.
                double percent = 100.0D * rowIndex / traceTable.rowCount();
                monitor.setPercentDone(percent);


                // Clearing first keeps rows from the previous batch out of the table sent to the
                // database.
                inTable.row_clear(false);
                traceTable.populateTable(inTable, rowIndex, rowCount);


                // A new connection is opened and closed for every batch rather than kept across
                // the loop.
                DatabaseConnection database = JdbcTools.createDefaultAccess(true, messages[6]);
                database.createTable(inTable);

                database.insertRows(inTable,  0);
                database.executeUpdate(tableName);

                // The third argument is rowCount + 1000, that is 6000.
                Table_Abstract results = database.queryTable(messages[9],
                        queryTemplate, rowCount + 1000);


                int targetColumnIndex = traceTable.column_indexOfColumn(columnName);
                DataType type = traceTable.column_type(targetColumnIndex);

                int sourceColumnIndex = results.column_indexOfColumn(columnName);
                int rowsReturned = results.row_count();

                // Results are matched by position, not by key: result row i is written to trace
                // row rowIndex + i, so the query must return rows in the batch's order.
                for (int i = 0; i < rowsReturned; i++) {

                    // Any column type other than Float is read and written as int.
                    if (type == DataType.Float) {
                        float value = results.getFloat(i, sourceColumnIndex);
                        traceTable.putFloat(i + rowIndex, targetColumnIndex, value);
                    }
                    else {
                        int value2 = results.getInt(i, sourceColumnIndex);
                        traceTable.putInt(i + rowIndex, targetColumnIndex, value2);
                    }
                }

                // The queried table is dropped before the connection closes.
                database.dropTable(messages[9]);
                database.close();
                database = null;
                System.gc();
                System.gc();
                System.gc();

                rowIndex = rowIndex + rowCount;
            }

            return true;
        }
        catch (Exception ex) {
            // Any failure is recorded in the action's error fields and reported as false instead
            // of being thrown.
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.hasError = true;
            return false;
        }
    }

    /**
     * Replaces the shared array read by this class and by TraceTableExporter.
     */
    public static void setMessages (String array[])
    {
        sharedMessages = array;
    }

    public static String[] getMessages ()
    {
        return sharedMessages;
    }

    /**
     * Each character is XORed with the key combined with a mask that cycles through seven values
     * by index, so index 7 reuses the mask of index 0. Applying it twice returns the input. The
     * result is interned.
     */
    private static String decode (String text, int key)
    {
        char[] chars = text.toCharArray();

        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 54;
                    break;
                case 4:
                    mask = 9;
                    break;
                case 5:
                    mask = 33;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }

        return new String(chars).intern();
    }
}
