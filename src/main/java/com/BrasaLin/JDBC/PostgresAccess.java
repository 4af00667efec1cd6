package com.BrasaLin.JDBC;

import java.sql.DriverManager;
import java.sql.SQLException;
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
		connect(this, "postgresql", "5432", "?autosave=always");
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

	/**
	 * Connects a database to its server (MySqlAccess too): the URL is "jdbc:", the scheme, the host, port (by default the
	 * one given) and database of the refraction.db properties, then the options; the login is theirs too
	 */
	static void connect(JdbcDatabase database, String scheme, String defaultPort, String options) throws SQLException
	{
		database.url = "jdbc:" + scheme + "://" + System.getProperty("refraction.db.host", "localhost") + ":"
				+ System.getProperty("refraction.db.port", defaultPort) + "/" + System.getProperty("refraction.db.name", "refraction") + options;
		database.connection = DriverManager.getConnection(database.url, System.getProperty("refraction.db.user", "refraction"),
				System.getProperty("refraction.db.password", "refraction"));
	}
}
