/*
 * Wraps one JDBC Connection: writes go through executeUpdate as SQL text built from entries of the
 * STRINGS table plus the caller's arguments, and reads go through queryTable, readTable and
 * fillTable, which copy a ResultSet into an in-memory Table_Memory. The existence checks
 * tableExists and columnExists are built on getTableNames and getColumnNames, and the column
 * helpers call addColumnIfMissing before they write a value. insertRows and fillTable both use the
 * columnIndexes buffer as scratch space, so their calls on one instance must not overlap. Failures
 * are logged to ExceptionMonitor; some methods then rethrow, while others return a default value
 * or simply return.
 */
package com.BrasaLin.JDBC;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

public class JdbcDatabase implements DatabaseConnection {
    protected String name;
    protected String driverName;
    protected String url;
    protected Connection connection;
    /**
     * Read by executeUpdate before every statement and applied to the connection; while it is
     * false, each update is committed right after it runs.
     */
    protected boolean autoCommit = false;
    protected StringBuilder buffer = new StringBuilder();
    /**
     * Cleared by close only after the commit and the close both succeed, so a failed close leaves
     * it unchanged.
     */
    protected boolean open = false;
    protected String lastMessage = "";
    /**
     * Scratch map of column positions shared by insertRows and fillTable; each grows it to 10 more
     * than the needed column count when it is too small, so 305 columns replace the 300 slots with
     * 315.
     */
    protected int[] columnIndexes = new int[300];
    /**
     * Every SQL fragment and log prefix in this class is taken from this table by position, so any
     * change to the order of the decoded entries shifts the meaning of every index used below.
     */
    private static final String[] STRINGS;

    static {
        // Two packed sources; each holds length-prefixed chunks decoded with its own seed.
        String[] decoded = new String[58];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 14;
        int pos = -1;
        int seed = 91;
        boolean secondPart = false;
        while (true) {
            pos++;
            if (packedLength == 0) break;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), seed);
            pos += chunkLength;
            // The character that follows each chunk gives the length of the next chunk; the loop
            // stops advancing within a source once the position passes that source's length.
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // After the first source is used up, the loop switches once to the second source with
            // a different seed and starting chunk length; after the second source it stops.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 2;
            pos = -1;
            seed = 57;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * Reverses a position-keyed XOR: each character is combined with the seed XOR one of seven
     * keys, chosen by its index modulo 7, so the same character decodes differently at different
     * positions.
     */
    private static String decode(String chunk, int seed) {
        char[] chars = chunk.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int key;
            switch (k % 7) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 67;
                    break;
                case 4:
                    key = 96;
                    break;
                case 5:
                    key = 94;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[k] = (char) (chars[k] ^ (seed ^ key));
        }
        // Interning makes every decoded fragment a single shared String instance.
        return new String(chars).intern();
    }

    @Override
    public Connection getConnection() {
        return this.connection;
    }

    @Override
    public void close() {
        try {
            // Work still pending on a connection in manual-commit mode is committed before the
            // close, so a close does not discard it.
            if (!this.connection.getAutoCommit()) {
                this.connection.commit();
            }
            this.connection.close();
            // Both log lines run after the close; isClosed is still valid to call on a closed
            // connection, and it reports whether the close took effect.
            System.out.println(STRINGS[4] + this.url);
            System.out.println(STRINGS[8] + this.connection.isClosed());
            this.open = false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean isOpen() {
        return this.open;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void renameTable(String oldName, String newName) {
        try {
            String sql = STRINGS[39] + newName + STRINGS[10] + oldName + STRINGS[56] + newName + "";

            executeUpdate(sql);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void updateRecord(String tableName, String column, String identifier, String newValue) {
        try {
            String sql = STRINGS[31] + column + STRINGS[25] + tableName + STRINGS[26] + identifier + STRINGS[21] + newValue + "";

            executeUpdate(sql);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void addColumn(String table, String columnName, DataType type) {
        try {
            String def = JdbcTools.columnDefinition(columnName, type);
            String sql = STRINGS[37] + table + STRINGS[54] + def + STRINGS[13];

            executeUpdate(sql);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public double getDoubleValue(String table, String column) {
        try {
            // The query is capped at 100 rows, and only the first cell is read.
            String sql = STRINGS[46] + column + STRINGS[3] + table;

            Table_Abstract result = queryTable(STRINGS[50], sql, 100);
            // -999999.0 is the sentinel for "no value." It is returned when there is no row or no
            // column, and also by the catch path below, so callers cannot tell an empty result
            // from a failure.
            if ((result.row_count() < 1) || (result.column_count() < 1)) {
                return -999999.0D;
            }
            return result.getDouble(0, 0);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return -999999.0D;
    }

    @Override
    public Table_Abstract getColumnsTable() throws Exception {
        try {
            DatabaseMetaData metadata = this.connection.getMetaData();

            // Null arguments mean no filter on catalog, schema, table or column pattern, so the
            // metadata covers every column that the driver reports.
            ResultSet result = metadata.getColumns(null, null, null, null);
            // The metadata ResultSet is copied into memory first and then closed, but it is closed
            // only on the success path.
            Table_Abstract table = readTable(STRINGS[2], result);

            result.close();

            return table;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public Table_Abstract getTablesTable() throws Exception {
        try {
            DatabaseMetaData metadata = this.connection.getMetaData();

            // Same pattern as getColumnsTable, but with no table-type filter, unlike
            // getTableNames.
            ResultSet result = metadata.getTables(null, null, null, null);
            Table_Abstract table = readTable(STRINGS[57], result);

            result.close();

            return table;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public ParameterTree loadParameters(String tableName) {
        String[] pending = JdbcTools.getPendingStrings();
        try {
            String sql = STRINGS[53] + tableName;

            // Up to 1000 rows are read, and the two columns are found by name. Each row adds one
            // pair to the tree, with the first column's text as the key and the second column's
            // text as the value.
            Table_Abstract result = queryTable(tableName, sql, 1000);
            ParameterTree tree = new ParameterTree();

            int index1 = result.column_indexOfColumn(STRINGS[30]);

            int key_index2 = result.column_indexOfColumn(STRINGS[11]);
            for (int row = 0; row < result.row_count(); row++) {
                String labelKey = result.getString(row, index1);

                String key2Label = result.getString(row, key_index2);

                if (pending == null) {
                    return tree;
                }
                tree.string_put(labelKey, key2Label);
            }
            return tree;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        // Any failure yields an empty tree rather than null, so callers can always iterate the
        // result.
        return new ParameterTree();
    }

    @Override
    public void saveParameters(String tableName, ParameterTree tree) {
        String[] pending = JdbcTools.getPendingStrings();
        try {
            // The old table is dropped first. If a later step fails, the error is only logged and
            // the drop is not undone, so the parameters can be lost.
            dropTable(tableName);

            ArrayList<String> keys = tree.string_keyList();
            Table_Abstract table = new Table_Memory();

            table.setName(tableName);

            // Both columns are Text, so every value is stored and read back as a string whatever
            // its original form.
            int col_index1 = table.column_append(STRINGS[27], com.PecosCore.Data.DataType.Text);

            int col_index2 = table.column_append(STRINGS[9], com.PecosCore.Data.DataType.Text);
            for (String labelKey : keys) {
                int row = table.row_increment();
                table.putString(row, col_index1, labelKey);
                String value = tree.string_get(labelKey);

                table.putString(row, col_index2, value);
                if (pending == null) {
                    return;
                }
            }
            // createTable returns without action if a table with this name still exists (compared
            // case-insensitively), and insertRows then writes into that table.
            createTable(table);

            insertRows(table, col_index1);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Copies rows from start_row to the end into the table with the same name, sending many rows
     * in each statement. Only columns that also exist in the target are written.
     */
    @Override
    public void insertRows(Table_Abstract table, int start_row) throws Exception {
        String[] pending = JdbcTools.getPendingStrings();
        try {
            long start = System.currentTimeMillis();

            String name1 = table.name();
            // This query is capped at one row; it runs only to learn which columns the target
            // table has.
            Table_Abstract target_table = queryTable(name1, STRINGS[53] + table.name(), 1);

            int k = 0;
            // the shared index buffer must hold one slot per column
            if (this.columnIndexes.length <= table.column_count()) {
                this.columnIndexes = new int[10 + table.column_count()];
            }
            for (int i = 0; i < table.column_count(); i++) {
                String column_name = table.column_name(i);
                if (target_table.column_exists(column_name)) {
                    // Source columns whose names start with the STRINGS[20] prefix are never
                    // inserted, even when the target has them.
                    if (!column_name.startsWith(STRINGS[20])) {
                        this.columnIndexes[k] = i;
                        k++;
                    }
                }
                if (pending == null) {
                    break;
                }
            }
            // If no source column matches the target, nothing is sent and no timing line is
            // printed.
            if (k < 1) {
                return;
            }
            final int batchSize = 2000;
            for (int s = start_row; s < table.row_count();) {
                // Both row bounds are inclusive, so each batch holds up to 2001 rows. With 5000
                // rows and start_row 0, the batches are 0–2000, 2001–4001 and 4002–4999, where the
                // last end is clamped to row_count − 1.
                int get_row1 = s + batchSize;
                if (get_row1 >= table.row_count()) {
                    get_row1 = table.row_count() - 1;
                }
                StringBuilder sql = new StringBuilder();
                sql.append(STRINGS[17]);
                sql.append(table.name());
                sql.append(STRINGS[49]);
                boolean header = false;
                for (int i = 0; i < k; i++) {
                    int col = this.columnIndexes[i];
                    if (header) {
                        sql.append(STRINGS[36]);
                    }
                    sql.append(table.column_name(col));
                    header = true;
                    if (pending == null) {
                        break;
                    }
                }
                sql.append(STRINGS[44]);
                sql.append(STRINGS[51]);
                // Each row becomes one group of values in the same statement, and groups after the
                // first are preceded by the STRINGS[36] separator.
                for (int row = s; row <= get_row1; row++) {
                    if (row > s) {
                        sql.append(STRINGS[36]);
                    }
                    sql.append(STRINGS[47]);
                    for (int i = 0; i < k; i++) {
                        int col = this.columnIndexes[i];
                        if (i >= 1) {
                            sql.append(STRINGS[36]);
                        }
                        if (table.column_type(col) == com.PecosCore.Data.DataType.Text) {
                            sql.append("");
                        }
                        // Values are read as text and appended without change, so their SQL form
                        // depends on what getString returns for each column type.
                        String value = table.getString(row, col, 6);
                        if (value != null) {
                            value = value.replace("", "");
                        }
                        sql.append(value);
                        if (table.column_type(col) == com.PecosCore.Data.DataType.Text) {
                            sql.append("");
                        }
                        if (pending == null) {
                            break;
                        }
                    }
                    sql.append(STRINGS[29]);
                }
                // Each batch is a separate executeUpdate call, so with autoCommit false every
                // batch is committed on its own. A failure stops the loop, but batches already
                // sent stay committed.
                executeUpdate(sql.toString());
                sql = null;

                // After each batch the builder reference is cleared and a collection is requested,
                // because a 2001-row statement can make the builder large.
                System.gc();

                // The next batch starts right after the inclusive end of this one, so no row is
                // skipped or repeated.
                s = get_row1 + 1;
                if (pending == null) {
                    break;
                }
            }
            long done = System.currentTimeMillis();
            System.out.println(STRINGS[33] + Long.toString(done - start));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void addColumnIfMissing(String table, String column, DataType type) {
        String[] pending = JdbcTools.getPendingStrings();
        try {
            ArrayList<String> columns = getColumnNames(table);
            // Column names are compared case-insensitively, so a column that differs only in case
            // counts as present, and no SQL is run.
            for (String entry : columns) {
                if (entry.equalsIgnoreCase(column)) {
                    return;
                }
                if (pending == null) {
                    break;
                }
            }
            // The DataType is mapped first to a SQL type constant and then to the type text that
            // is appended right after the column name.
            int type_constant = JdbcTools.toSqlType(type);
            String type_clause = JdbcTools.sqlTypeName(type_constant);


            String sql = STRINGS[1] + table + STRINGS[28] + column + type_clause;

            executeUpdate(sql);

            // Listeners are told of the schema change only after the update succeeds; a failure
            // goes to the catch block, and no message is sent.
            Messenger.broadcast(com.PecosCore.Shared.Messenger.Message.ColumnsModified, null, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Builds one statement that defines the table from the columns of the in-memory table, and
     * runs it only if the name is not empty and no table of that name exists.
     */
    @Override
    public void createTable(Table_Abstract table) throws Exception {
        String[] pending = JdbcTools.getPendingStrings();
        try {
            long start = System.currentTimeMillis();
            String name1 = table.name();
            if (name1.length() < 1) {
                return;
            }
            if (tableExists(name1)) {
                return;
            }
            StringBuilder sql = new StringBuilder();
            sql.append(STRINGS[41]);
            sql.append(name1);
            sql.append(STRINGS[56]);

            boolean header = false;
            // The id column is identified by the table name plus the STRINGS[38] suffix. When
            // present, it is always listed first with its own STRINGS[14] clause, ahead of the
            // other columns in their table order.
            String id_column = name1 + STRINGS[38];
            if (table.column_exists(id_column)) {
                sql.append(id_column + STRINGS[14]);


                header = true;
            }
            for (int i = 0; i < table.column_count(); i++) {
                String column_name = table.column_name(i);
                DataType column_type = table.column_type(i);
                // The id column is skipped here because it was already added, and columns that
                // start with the STRINGS[42] prefix are never created.
                if (!column_name.equalsIgnoreCase(id_column)) {
                    if (!column_name.startsWith(STRINGS[42])) {
                        // The header flag puts the separator only between entries. It starts true
                        // when the id column was written, so the first ordinary column is still
                        // separated from it.
                        if (header) {
                            sql.append(STRINGS[36]);
                        }
                        int type_constant = JdbcTools.toSqlType(column_type);
                        String type_name = JdbcTools.sqlTypeName(type_constant);


                        sql.append(column_name);
                        sql.append(type_name);


                        header = true;
                    }
                }
                if (pending == null) {
                    break;
                }
            }
            sql.append("");
            executeUpdate(sql.toString());
            long done = System.currentTimeMillis();
            System.out.println(STRINGS[52] + Long.toString(done - start));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void dropTable(String table) throws Exception {
        try {
            // The table name is appended as given, and failures are rethrown after they are
            // logged.
            String sql = STRINGS[12] + table;

            executeUpdate(sql);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void setIntValue(String table, String column, int value) throws Exception {
        try {
            if (columnExists(table, column)) {
                return;
            }
            addColumnIfMissing(table, column, DataType.Int);

            String sql = String.format(STRINGS[18], new Object[] { table, column, Integer.valueOf(value) });

            executeUpdate(sql);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void setDoubleValue(String table, String column, double value) throws Exception {
        try {
            if (columnExists(table, column)) {
                return;
            }
            addColumnIfMissing(table, column, DataType.Double);

            String value_text = Double.toString(value);
            value_text = value_text.replace("", "");
            String sql = String.format(STRINGS[7], new Object[] { table, column, value_text });


            executeUpdate(sql);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void setBoolValue(String table, String column, boolean value) throws Exception {
        String[] pending = JdbcTools.getPendingStrings();
        try {
            if (columnExists(table, column)) {
                return;
            }
            addColumnIfMissing(table, column, DataType.Bool);

            String sql = "";
            // True and false each use their own format entry, STRINGS[22] and STRINGS[19], and
            // both are filled with only the table and column names.
            if (value) {
                sql = String.format(STRINGS[22], new Object[] { table, column });
                if (pending == null) {
                    sql = String.format(STRINGS[19], new Object[] { table, column });
                }
            } else {
                sql = String.format(STRINGS[19], new Object[] { table, column });
            }
            executeUpdate(sql);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void createColumn(String table, String column, DataType type) throws Exception {
        try {
            if (columnExists(table, column)) {
                return;
            }
            addColumnIfMissing(table, column, type);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Asks the database for the table's column names and compares them case-insensitively. An
     * error from getColumnNames, such as a missing table, is rethrown rather than reported as
     * false.
     */
    @Override
    public boolean columnExists(String table, String column) throws Exception {
        String[] pending = JdbcTools.getPendingStrings();
        try {
            ArrayList<String> columns = getColumnNames(table);
            for (String entry : columns) {
                if (entry.equalsIgnoreCase(column)) {
                    return true;
                }
                if (pending == null) {
                    break;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        return false;
    }

    @Override
    public void dropColumn(String table, String column) throws Exception {
        try {
            // Dropping a column that is absent is a silent no-op, and the statement is printed
            // before it runs.
            if (!columnExists(table, column)) {
                return;
            }
            String sql = String.format(STRINGS[24], new Object[] { table, column });
            System.out.println(sql);
            executeUpdate(sql);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Compared case-insensitively against every name from getTableNames.
     */
    @Override
    public boolean tableExists(String table) throws Exception {
        String[] pending = JdbcTools.getPendingStrings();
        try {
            ArrayList<String> tables = getTableNames();
            for (String entry : tables) {
                if (entry.equalsIgnoreCase(table)) {
                    return true;
                }
                if (pending == null) {
                    break;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        return false;
    }

    @Override
    public ArrayList<String> getTableNames() throws Exception {
        String[] pending = JdbcTools.getPendingStrings();
        ArrayList<String> names;
        try {
            names = new ArrayList<>();
            DatabaseMetaData metaData = this.connection.getMetaData();

            // Unlike getTablesTable, this asks only for tables of the single type STRINGS[40], so
            // tables of other types are not counted by tableExists.
            ResultSet resultSet = metaData.getTables(null, null, null, new String[] { STRINGS[40] });

            Table_Abstract table = readTable(STRINGS[57], resultSet);

            // The name column is found by its label in the copied metadata table, and each row
            // adds one name in the order the driver returned them.
            int column_index1 = table.column_indexOfColumn(STRINGS[15]);
            for (int row = 0; row < table.row_count(); row++) {
                String tableName = table.getString(row, column_index1);
                names.add(tableName);
                if (pending == null) {
                    break;
                }
            }
            resultSet.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        if (RefractionContext.getState() != null) {
            JdbcTools.setPendingStrings(new String[1]);
        }
        return names;
    }

    /**
     * Returns the column names that the two tables share, compared case-insensitively but spelled
     * as in table1, and sorted.
     */
    @Override
    public ArrayList<String> intersectColumns(String table1, String table2) throws Exception {
        String[] pending = JdbcTools.getPendingStrings();
        try {
            ArrayList<String> columns1 = getColumnNames(table1);
            ArrayList<String> columns2 = getColumnNames(table2);
            ArrayList<String> intersection = new ArrayList<>();
            for (String column : columns1) {
                boolean found = false;
                if (pending == null) {
                    return columns2;
                }
                for (String other : columns2) {
                    // Every column of table2 is scanned for each column of table1, so the cost is
                    // proportional to the product of the two column counts.
                    found = (found) || (column.equalsIgnoreCase(other));
                }
                if (found) {
                    intersection.add(column);
                }
            }
            Collections.sort(intersection);
            return intersection;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Reads the column names from the result set's metadata rather than from DatabaseMetaData, so
     * the query must succeed for the names to be returned.
     */
    @Override
    public ArrayList<String> getColumnNames(String table) throws Exception {
        String[] pending = JdbcTools.getPendingStrings();
        try {
            Statement stmt = this.connection.createStatement();
            // The row cap keeps this metadata-only query cheap; the rows themselves are never
            // read.
            stmt.setMaxRows(10);
            String sql = STRINGS[0] + table;
            ResultSet resultSet = stmt.executeQuery(sql);
            ResultSetMetaData rsmd = resultSet.getMetaData();
            ArrayList<String> columnNames = new ArrayList<>();
            for (int col = 1; col <= rsmd.getColumnCount(); col++) {
                String colName = rsmd.getColumnName(col);
                columnNames.add(colName);
                if (pending == null) {
                    return columnNames;
                }
            }
            resultSet.close();

            // The sort is case-sensitive natural String order, so callers must not rely on the
            // order the database uses.
            Collections.sort(columnNames);
            return columnNames;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public Table_Abstract queryTable(String name, String sql, int maxrows) throws Exception {
        try {
            Statement stmt = this.connection.createStatement();
            // A maxrows of zero or less leaves the statement's row limit unset, so every row is
            // read.
            if (maxrows > 0) {
                stmt.setMaxRows(maxrows);
            }
            ResultSet resultSet = stmt.executeQuery(sql);
            Table_Abstract table = readTable(name, resultSet);

            resultSet.close();
            return table;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public Table_Abstract readTable(String name, ResultSet resultSet) throws Exception {
        try {
            Table_Abstract table = new Table_Memory();
            // fillTable logs its own errors and never throws, so a failing result set yields a
            // partly filled table here instead of an exception.
            fillTable(table, name, resultSet);
            return table;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Writes one column of the in-memory table back to the database, one statement per row, using
     * the id column to pick the target row. All rows are committed together at the end.
     */
    @Override
    public void updateRows(Table_Abstract table, String target_column) throws Exception {
        String[] pending = JdbcTools.getPendingStrings();
        try {
            String name1 = table.name();
            // The id column name is the table name plus the STRINGS[6] suffix; if no column has
            // that name, the id read for each row comes from whatever index column_indexOfColumn
            // returns.
            String id_column = name1 + STRINGS[6];

            int column_index = table.column_indexOfColumn(target_column);

            int id_index = table.column_indexOfColumn(id_column);

            DataType type = table.column_type(column_index);
            // The target column is created first, with the in-memory column's type, so the updates
            // below have a column to write to.
            if (!columnExists(table.name(), target_column)) {
                addColumnIfMissing(table.name(), target_column, type);
            }
            boolean is_bool = type == DataType.Bool;
            boolean is_int = (type == DataType.Int) || (type == DataType.Short);

            boolean is_double = (type == DataType.Float) || (type == DataType.Double);

            // The table and column names are fixed into the template once. The suffixes below then
            // add placeholders for the value, the id column name and the id, in the order used by
            // each format call.
            String template = String.format(STRINGS[45], name1, target_column);

            String template_true = template + STRINGS[55];

            String template_false = template + STRINGS[32];

            String template_int = template + STRINGS[5];

            String template_unused = template + STRINGS[48];

            String template_double = template + STRINGS[43];

            int error_count = 0;
            // Auto-commit is turned off so that all row updates commit together. The autoCommit
            // field is not changed, so the next executeUpdate sets the connection back to that
            // field's value.
            this.connection.setAutoCommit(false);


            // One Statement is reused for every row, and the outer catch rethrows only errors
            // raised outside the per-row try.
            Statement statement = this.connection.createStatement();
            for (int row = 0; row < table.row_count(); row++) {
                String sql = null;
                if (pending == null) {
                    return;
                }
                if (is_bool) {
                    boolean value = table.getBool(row, column_index);
                    int id = table.getInt(row, id_index);
                    if (value) {
                        sql = String.format(template_true, new Object[] { id_column, Integer.valueOf(id) });
                    } else {
                        sql = String.format(template_false, new Object[] { id_column, Integer.valueOf(id) });
                    }
                }
                // The Short type is also written through the int template. Columns that are not
                // bool, int, short, float or double produce no SQL, so their rows are skipped.
                if (is_int) {
                    int value = table.getInt(row, column_index);
                    int id = table.getInt(row, id_index);
                    sql = String.format(template_int, new Object[] { Integer.valueOf(value), id_column, Integer.valueOf(id) });
                }


                if (is_double) {
                    double value = table.getDouble(row, column_index);
                    if ((Double.isInfinite(value)) || (Double.isNaN(value))) {
                        error_count++;
                    } else if (Math.abs(value) < 1.0E12D) {
                        int id = table.getInt(row, id_index);
                        String value_text = Double.toString(value);
                        value_text = value_text.replace("", "");
                        sql = String.format(template_double, new Object[] { value_text, id_column, Integer.valueOf(id) });
                        if (pending == null) {
                            RefractionContext.setState(new int[2]);
                            error_count++;
                        }
                    }
                }
                // A failing row is counted and its stack trace printed, but the loop goes on, so
                // the final commit still keeps every row that succeeded.
                try {
                    if (sql != null) {
                        statement.executeUpdate(sql);
                    }
                } catch (Exception ex) {
                    error_count++;
                    ex.printStackTrace();
                }
            }




            this.connection.commit();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void fillTable(Table_Abstract table, String name, ResultSet resultSet) {
        String[] pending = JdbcTools.getPendingStrings();
        try {
            table.setName(name);
            // Existing rows are cleared first, so the table holds only the result set's rows when
            // the method returns.
            table.row_clear(false);
            ResultSetMetaData rsmd = resultSet.getMetaData();

            // Existing columns are set aside before the result set's columns are appended, and
            // those still set aside are deleted afterwards, so the table ends with exactly the
            // result set's columns.
            table.moveColumnsToUnusedStorage();
            if (this.columnIndexes.length <= rsmd.getColumnCount()) {
                this.columnIndexes = new int[10 + rsmd.getColumnCount()];
            }
            for (int col = 1; col <= rsmd.getColumnCount(); col++) {
                String column_name = rsmd.getColumnName(col);
                int column_type = rsmd.getColumnType(col);


                DataType type = JdbcTools.fromSqlType(column_type);

                int write_col = table.column_append(column_name, type);
                // The slots are indexed by the 1-based JDBC column number, which is why the buffer
                // must be longer than the column count rather than equal to it.
                this.columnIndexes[col] = write_col;
                if (pending == null) {
                    break;
                }
            }
            table.deleteColumnsInUnusedStorage();

            while (resultSet.next())
            {
                int row = table.row_increment();
                if (pending == null) {
                    return;
                }
                // Each value is read with the getter that matches the column's mapped type; any
                // type not listed, such as Short, is read and stored as an int.
                for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                    int pos = this.columnIndexes[i];
                    DataType type = table.column_type(pos);
                    if (type == DataType.Double) {
                        table.putDouble(row, pos, resultSet.getDouble(i));
                    } else if (type == DataType.Int) {
                        table.putInt(row, pos, resultSet.getInt(i));
                    } else if (type == DataType.Float) {
                        table.putFloat(row, pos, resultSet.getFloat(i));
                    } else if (type == DataType.Bool) {
                        table.putBool(row, pos, resultSet.getBoolean(i));
                    } else if (type == DataType.Text) {
                        table.putString(row, pos, resultSet.getString(i));
                    } else if (type == DataType.Long) {
                        table.putLong(row, pos, resultSet.getLong(i));
                    } else {
                        table.putInt(row, pos, resultSet.getInt(i));
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void setDoubleWhere(String table, String column, int row, double value) throws Exception {
        try {
            // A non-finite value is rejected with a printed message before any SQL is built, and
            // no exception is thrown to the caller.
            if ((Double.isInfinite(value)) || (Double.isNaN(value))) {
                System.out.println(STRINGS[34]);
                return;
            }
            String value_text = Double.toString(value);
            value_text = value_text.replace("", "");
            // The table name is passed twice, once for the target and once next to the row number
            // in the condition part of the STRINGS[23] format.
            String sql = String.format(STRINGS[23], new Object[] { table, column, value_text, table, Integer.valueOf(row) });

            executeUpdate(sql);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void setIntWhere(String table, String column, int row, int value) throws Exception {
        try {
            // Same argument order as setDoubleWhere, but integers need no checks before they are
            // formatted.
            String sql = String.format(STRINGS[35], new Object[] { table, column, Integer.valueOf(value), table, Integer.valueOf(row) });

            executeUpdate(sql);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Runs one statement and returns the row count the driver reports for it, committing at once
     * when the autoCommit field is false.
     */
    @Override
    public int executeUpdate(String sql) throws Exception {
        try {
            Statement stmt = this.connection.createStatement();
            boolean ac = this.autoCommit;

            // The field is applied on every call, which resets any mode that updateRows left on
            // the connection.
            this.connection.setAutoCommit(ac);
            int result = stmt.executeUpdate(sql);
            if (!ac) {
                this.connection.commit();
            }
            stmt.close();
            return result;
        } catch (Exception ex) {
            // The failing SQL is printed before it is logged and rethrown, and the Statement is
            // not closed on this path.
            System.out.println(STRINGS[16] + sql);
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
}
