/*
 * Drives the RefractionContext singleton against database servers reachable from this machine.
 * Projects are created through ProjectAction, opened again by name and switched between, and each
 * project is expected to have its own tables and models; one test covers project names that hold
 * '_'. roundTrip writes three typed rows and one 300-column row through any DatabaseConnection and
 * reads them back; it runs on a project database and on a MySqlAccess. The tests share the
 * singleton, so each reopens its own project and drops the tables it made.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Action.Refraction.HybridGliDt.ProjectAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.MySqlAccess;
import com.BrasaLin.Math.CoordinateLookup;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.Pecos;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The one open refraction project and its database on the servers of this machine */
public class ContextTest
{
	@BeforeAll
	static void home() throws Exception
	{
		// Projects are made under this folder, so each run starts with no projects.
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/** Writes rows through a prepared statement and reads them back as a table */
	static void roundTrip(DatabaseConnection db, String table) throws Exception
	{
		db.executeUpdate("DROP TABLE IF EXISTS " + table);
		// Any table left from an earlier run is dropped first, so CREATE does not meet an existing
		// one.
		db.executeUpdate("CREATE TABLE " + table + " (id INT, x DOUBLE PRECISION, name VARCHAR(20), ffid BIGINT)");
		try (PreparedStatement insert = db.getConnection().prepareStatement(
				"INSERT INTO " + table + " (id, x, name, ffid) VALUES (?, ?, ?, ?)"))
		{
			for (int i = 0; i < 3; i++)
			{
				// Rows get ids 205 to 207, x values 0, 1000.5 and 2001.0, and ffid values from
				// 3000000000, which is above the int maximum 2147483647.
				insert.setInt(1, 205 + i);
				insert.setDouble(2, 1000.5 * i);
				insert.setString(3, "station " + i);
				insert.setLong(4, 3000000000L + i);
				insert.executeUpdate();
			}
		}
		// Builds 300 INT columns, c0 to c299, with one '?' mark for each.
		StringBuilder columns = new StringBuilder("c0 INT"), marks = new StringBuilder("?");
		for (int i = 1; i < 300; i++)
		{
			columns.append(", c").append(i).append(" INT");
			marks.append(", ?");
		}
		db.executeUpdate("DROP TABLE IF EXISTS " + table + "_wide");
		db.executeUpdate("CREATE TABLE " + table + "_wide (" + columns + ")");
		try (PreparedStatement insert = db.getConnection().prepareStatement("INSERT INTO " + table + "_wide VALUES (" + marks + ")"))
		{
			for (int i = 0; i < 300; i++)
				insert.setInt(i + 1, i);
			insert.executeUpdate();
		}
		// Commits only when auto-commit is off, so that the rows are stored before they are read
		// back.
		if (!db.getConnection().getAutoCommit())
			db.getConnection().commit();
		// Cells are read as (row, column) over rows ordered by id: row 1 is id 206 with x 1000.5,
		// and row 2 is id 207 with x 2001.0.
		Table_Abstract back = db.queryTable(table, "SELECT id, x, name, ffid FROM " + table + " ORDER BY id", Pecos.B);
		assertEquals(3, back.row_count());
		assertEquals(206, back.getInt(1, 0));
		assertEquals(2001.0, back.getDouble(2, 1), 1e-9);
		assertEquals(1000.5, back.getDouble(1, 1), 1e-9, "a double column keeps its fraction");
		assertEquals("station 2", back.getString(2, 2));
		assertEquals(3000000002L, back.getLong(2, 3), "a BIGINT column keeps values past 2^31");
		assertEquals(1, db.queryTable(table, "SELECT * FROM " + table + "_wide", Pecos.B).row_count(), "a table of 300 columns keeps its row");
		db.executeUpdate("DROP TABLE " + table + "_wide");
	}

	/** A project is created and opened, every accessor names it, and its database is live */
	@Test
	void projectCreatedAndOpenedWithItsDatabase() throws Exception
	{
		// The nanosecond clock gives a project name not used by earlier runs.
		String name = "p" + System.nanoTime();
		RefractionContext context = RefractionContext.getInstance();
		ProjectAction create = new ProjectAction();
		create.parameters.string_put(ProjectAction.NAME, name);
		// Opening with an action creates the project's folder and database.
		assertTrue(context.openProject(create));
		assertTrue(new File(context.projectPath()).isDirectory());
		assertTrue(context.getDatabase().isOpen());

		// The three rows (ids 205 to 207) are left in "shots" so the project's shot table can be
		// read back from them.
		roundTrip(context.getDatabase(), "shots");
		ArrayList<Messenger.Message> heard = new ArrayList<Messenger.Message>();
		// Collects every message sent while the project is opened again.
		Messenger.Listener listener = (message, sender, argument) -> heard.add(message);
		Messenger.singleton().addListener(listener);
		assertTrue(context.openProject(name), "an existing project opens again");
		// invokeAndWait runs the removal on the Swing event thread after any events already queued
		// there.
		SwingUtilities.invokeAndWait(() -> Messenger.singleton().removeListener(listener));
		assertTrue(heard.contains(Messenger.Message.ProjectVersionChanged), "the panels hear of it");
		assertEquals(3, context.shotTable().row_count(), "the project's shot table comes from its database");
		// The shot map gives each id its row: 206 is row 1 and 207 is row 2.
		assertEquals(1, context.getShotMap().get(206));
		assertEquals(2, context.getShotMap().get(207));

		// Running the same create action again finds the project there; it returns false and sets
		// hasError.
		assertFalse(create.execute(new ActionStatus()), "a project that exists is not created twice");
		assertTrue(create.hasError);

		// A velocity lookup set on the first project must not be seen once the second project is
		// open.
		context.setVelocityLookup(new CoordinateLookup());
		ProjectAction other = new ProjectAction();
		other.parameters.string_put(ProjectAction.NAME, name + "b");
		assertTrue(context.openProject(other));
		assertEquals(0, context.shotTable().row_count(), "each project has its own tables");
		assertFalse(context.usingVelocityModel(), "and its own models");
		// The first project is opened again so that its "shots" table can be dropped.
		assertTrue(context.openProject(name));
		context.getDatabase().executeUpdate("DROP TABLE shots");
	}

	/** A project whose name holds '_' opens beside one whose name that '_' would match as a pattern and that has a shot table */
	@Test
	void projectNameWithUnderscoreOpens() throws Exception
	{
		// Project "…x1" gets a shot table; in an SQL LIKE pattern the '_' of "…_1" matches any
		// single character, so that pattern would match "…x1".
		String name = "u" + System.nanoTime();
		RefractionContext context = RefractionContext.getInstance();
		ProjectAction create = new ProjectAction();
		create.parameters.string_put(ProjectAction.NAME, name + "x1");
		assertTrue(context.openProject(create));
		context.getDatabase().executeUpdate("CREATE TABLE shots (id INT)");
		create.parameters.string_put(ProjectAction.NAME, name + "_1");
		assertTrue(context.openProject(create), "the other project's shot table is not taken for this one's");
		// The first project is opened again so that its shot table can be dropped.
		assertTrue(context.openProject(name + "x1"));
		context.getDatabase().executeUpdate("DROP TABLE shots");
	}

	/** The project database through the MariaDB access class */
	@Test
	void mariaDbRoundTrip() throws Exception
	{
		MySqlAccess db = new MySqlAccess(false, "test");
		// The process id in the name keeps concurrent runs from sharing one table.
		roundTrip(db, "roundtrip" + ProcessHandle.current().pid());
		// roundTrip drops only the wide table, so the base table is dropped here.
		db.executeUpdate("DROP TABLE roundtrip" + ProcessHandle.current().pid());
		db.close();
	}
}
