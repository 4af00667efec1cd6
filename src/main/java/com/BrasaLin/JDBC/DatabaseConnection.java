/*
 * Defines the operations on an open project database, most left to the implementation. Two default
 * methods build on them. store replaces a table of the given name by dropping it, creating the
 * table and inserting every row from row 0. createIndex passes one CREATE INDEX statement to
 * executeUpdate. Neither default method keeps state of its own.
 */
package com.BrasaLin.JDBC;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * An open project database: table and column listing, queries into tables, and table and column writes.
 * JdbcDatabase implements it over a JDBC connection; the access classes open that connection.
 */
public interface DatabaseConnection
{
	public Connection getConnection();

	public void close();

	public boolean isOpen();

	public String getName();

	public void renameTable(String oldName, String newName);

	public void updateRecord(String tableName, String column, String identifier, String newValue);

	public void addColumn(String table, String columnName, DataType type);

	public double getDoubleValue(String table, String column);

	public Table_Abstract getColumnsTable() throws Exception;

	public Table_Abstract getTablesTable() throws Exception;

	public ParameterTree loadParameters(String tableName);

	public void saveParameters(String tableName, ParameterTree tree);

	public void insertRows(Table_Abstract table, int start_row) throws Exception;

	public void addColumnIfMissing(String table, String column, DataType type);

	public void createTable(Table_Abstract table) throws Exception;

	public void dropTable(String table) throws Exception;

	public void setIntValue(String table, String column, int value) throws Exception;

	public void setDoubleValue(String table, String column, double value) throws Exception;

	public void setBoolValue(String table, String column, boolean value) throws Exception;

	public void createColumn(String table, String column, DataType type) throws Exception;

	public boolean columnExists(String table, String column) throws Exception;

	public void dropColumn(String table, String column) throws Exception;

	public boolean tableExists(String table) throws Exception;

	public ArrayList<String> getTableNames() throws Exception;

	public ArrayList<String> intersectColumns(String table1, String table2) throws Exception;

	public ArrayList<String> getColumnNames(String table) throws Exception;

	public Table_Abstract queryTable(String name, String sql, int maxrows) throws Exception;

	public Table_Abstract readTable(String name, ResultSet resultSet) throws Exception;

	public void updateRows(Table_Abstract table, String target_column) throws Exception;

	public void fillTable(Table_Abstract table, String name, ResultSet resultSet);

	public void setDoubleWhere(String table, String column, int row, double value) throws Exception;

	public void setIntWhere(String table, String column, int row, int value) throws Exception;

	public int executeUpdate(String sql) throws Exception;

	/** Saves the table under the name, in place of a table of that name; a null name names nothing */
	public default void store(Table_Abstract table, String name) throws Exception
	{
		if (name == null)
			return;
		// createTable and insertRows take only the table, so the target name is set on the table
		// itself. The table's own name is kept here so that the finally block can put it back.
		String own = table.name();
		table.setName(name);
		try
		{
			// Dropping first means a table of that name with other columns does not block the
			// create. If createTable or insertRows then throws, the old table is already gone and
			// the exception reaches the caller.
			if (tableExists(name))
				dropTable(name);
			createTable(table);
			insertRows(table, 0);
		}
		finally
		{
			// The name is restored even when a step throws, so the caller's table never keeps the
			// stored name.
			table.setName(own);
		}
	}

	/** Indexes a column of a table; a null table or column names nothing */
	public default void createIndex(String table, String column) throws Exception
	{
		if ((table == null) || (column == null))
			return;
		// Table and column names are joined as given, without quoting. For example, table shots
		// and column line give "CREATE INDEX shots_line ON shots (line)".
		executeUpdate("CREATE INDEX " + table + "_" + column + " ON " + table + " (" + column + ")");
	}
}
