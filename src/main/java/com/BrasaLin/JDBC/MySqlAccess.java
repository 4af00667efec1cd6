package com.BrasaLin.JDBC;

/**
 * The project database on a MySQL or MariaDB server (driver org.mariadb.jdbc). The server, its database and the
 * login come from the system properties refraction.db.host, refraction.db.port, refraction.db.name,
 * refraction.db.user and refraction.db.password, by default the server of this machine: localhost:3306, database,
 * user and password refraction. The name given is the connection's name.
 */
public class MySqlAccess extends JdbcDatabase
{
	public MySqlAccess(boolean readOnly, String databaseName) throws Exception
	{
		this.name = databaseName;
		this.driverName = "org.mariadb.jdbc.Driver";
		PostgresAccess.connect(this, "mariadb", "3306", "");
		this.connection.setReadOnly(readOnly);
		this.open = true;
	}
}
