package com.BrasaLin.JDBC;

import java.sql.DriverManager;

/**
 * Text files as a database (driver net.sourceforge.csvjdbc): the folder named is the database and each CSV file
 * in it a table. The driver reads only: queries work, statements that write fail with the driver's error.
 */
public class TextFileAccess extends JdbcDatabase
{
	public TextFileAccess(String databaseName) throws Exception
	{
		this.name = databaseName;
		this.driverName = "org.relique.jdbc.csv.CsvDriver";
		this.url = "jdbc:relique:csv:" + databaseName;
		this.connection = DriverManager.getConnection(this.url);
		this.open = true;
	}
}
