package com.BrasaLin.JDBC;

/**
 * An Excel workbook as a read-only database. No registry serves a JDBC driver that reads Excel workbooks,
 * so opening one fails.
 */
public class ExcelAccess extends JdbcDatabase
{
	public ExcelAccess(String databaseName) throws Exception
	{
		throw new Exception("Excel workbooks can't be opened: no JDBC driver for Excel is available (" + databaseName + ")");
	}
}
