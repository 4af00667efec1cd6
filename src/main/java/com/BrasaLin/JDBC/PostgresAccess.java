package com.BrasaLin.JDBC;

import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The project database on a PostgreSQL server (driver org.postgresql). The server, its database and the login
 * come from the system properties refraction.db.host, refraction.db.port, refraction.db.name, refraction.db.user
 * and refraction.db.password, by default the server of this machine: localhost:5432, database, user and password
 * refraction. The name given is the connection's name and the schema it works in (made when missing). A failed
 * statement rolls back only itself (autosave), so the transaction that JdbcDatabase keeps open goes on.
 */
public class PostgresAccess extends JdbcDatabase
{
	public PostgresAccess(boolean readOnly, String databaseName) throws Exception
	{
		this.name = databaseName;
		this.driverName = "org.postgresql.Driver";
		this.url = "jdbc:postgresql://" + System.getProperty("refraction.db.host", "localhost") + ":"
				+ System.getProperty("refraction.db.port", "5432") + "/" + System.getProperty("refraction.db.name", "refraction")
				+ "?autosave=always";
		this.connection = DriverManager.getConnection(this.url, System.getProperty("refraction.db.user", "refraction"),
				System.getProperty("refraction.db.password", "refraction"));
		if (databaseName != null && databaseName.length() > 0)
		{
			// each name is a schema of its own in the server's database, so the tables of two projects never meet
			try (Statement statement = this.connection.createStatement())
			{
				statement.executeUpdate("CREATE SCHEMA IF NOT EXISTS \"" + databaseName.replace("\"", "\"\"") + "\"");
			}
			this.connection.setSchema(databaseName);
		}
		this.connection.setReadOnly(readOnly);
		this.open = true;
	}
}
