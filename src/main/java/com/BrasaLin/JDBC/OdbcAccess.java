package com.BrasaLin.JDBC;

/**
 * An ODBC data source. Java has no JDBC-ODBC bridge (removed in Java 8) and no registry serves an ODBC driver
 * for Java, so opening one fails.
 */
public class OdbcAccess extends JdbcDatabase
{
	public OdbcAccess(boolean readOnly, String databaseName) throws Exception
	{
		throw new Exception("ODBC data sources can't be opened: no JDBC driver for ODBC is available (" + databaseName + ")");
	}
}
