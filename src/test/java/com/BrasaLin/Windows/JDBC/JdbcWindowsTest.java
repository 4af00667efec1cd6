package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.PostgresAccess;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Data.DataType;
import com.PecosCore.Shared.Messenger;

import java.awt.event.ActionEvent;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database windows on the PostgreSQL server of this machine: table tabs, add column, import a
 * text file as a table, SQL console, record picker, and the duplicate finder's key lists
 */
public class JdbcWindowsTest
{
	static PostgresAccess db;

	@TempDir
	Path dir;

	@BeforeAll
	static void open() throws Exception
	{
		db = new PostgresAccess(false, "test" + ProcessHandle.current().pid());
		db.executeUpdate("DROP TABLE IF EXISTS h20stations");
		db.executeUpdate("CREATE TABLE h20stations (id INT, x DOUBLE PRECISION)");
		try (PreparedStatement insert = db.getConnection().prepareStatement("INSERT INTO h20stations (id, x) VALUES (?, ?)"))
		{
			for (int i = 0; i < 3; i++)
			{
				insert.setInt(1, 100 + i);
				insert.setDouble(2, 0.5 * i);
				insert.executeUpdate();
			}
		}
		db.getConnection().commit();
	}

	@AfterAll
	static void close() throws Exception
	{
		db.executeUpdate("DROP TABLE h20stations");
		db.close();
	}

	/** The tabs of a database table, the first with its rows; the guard holder keeps its normal value */
	@Test
	void tableTabsShowTheRows() throws Exception
	{
		ConnectionTabs[] tabs = new ConnectionTabs[1];
		SwingUtilities.invokeAndWait(() -> tabs[0] = new ConnectionTabs(db, "h20stations", ImportMode.Import));
		assertFalse(ConnectionTabs.isInitialized());
		assertEquals(3, tabs[0].getTabCount(), "data, point map and duplicate finder");
		TableModel rows = ((DataTab) tabs[0].getComponentAt(0)).getTable().getModel();
		assertEquals(3, rows.getRowCount());
		assertEquals("x", rows.getColumnName(1));
		assertEquals("101", rows.getValueAt(1, 0));
	}

	/** The dialog asks its database for the named column on its table and tells the program columns changed */
	@Test
	void addColumnAsksTheDatabaseAndTellsTheProgram() throws Exception
	{
		ArrayList<String> added = new ArrayList<String>();
		PostgresAccess recorder = new PostgresAccess(false, "test" + ProcessHandle.current().pid())
		{
			@Override
			public void addColumn(String table, String column, DataType type)
			{
				added.add(table + "." + column + ":" + type);
				super.addColumn(table, column, type);
			}
		};
		ArrayList<Messenger.Message> heard = new ArrayList<Messenger.Message>();
		Messenger.Listener listener = (message, sender, argument) -> heard.add(message);
		Messenger.singleton().addListener(listener);
		JdbcColumnDialog dialog = RefractionProjects.show(JdbcColumnDialog.class,
				() -> new JdbcColumnDialog("h20stations", null, "Add column", recorder, null, null));
		SwingUtilities.invokeAndWait(() -> {
			dialog.nameField.setText(" Depth 2 ");
			dialog.okButton.doClick();
		});
		Messenger.singleton().removeListener(listener);
		recorder.close();
		assertEquals(Arrays.asList("h20stations.depth_2:Double"), added);
		assertTrue(heard.contains(Messenger.Message.ColumnsModified));
		assertFalse(dialog.isDisplayable(), "the dialog closes");
	}

	/**
	 * As far as it runs: the dialog takes a new table name for the database and an existing text file.
	 * The import itself can't run: the delimiter choices are hidden labels, so neither is ever selected.
	 */
	@Test
	void importTextFileChecksNameAndFile() throws Exception
	{
		Path file = Files.writeString(dir.resolve("stations.csv"), "x,y,station\n1.5,2,100\n3,4.25,101\n");
		ImportTableDialog dialog = RefractionProjects.show(ImportTableDialog.class, () -> new ImportTableDialog(null, "Import", db, false));
		boolean[] enabled = new boolean[3];
		SwingUtilities.invokeAndWait(() -> {
			dialog.filePicker.setPath(file.toString());
			dialog.tableNameField.setText("2stations");
			enabled[0] = dialog.okButton.isEnabled();
			dialog.tableNameField.setText("h20import");
			enabled[1] = dialog.okButton.isEnabled();
			dialog.filePicker.setPath(dir.resolve("none.csv").toString());
			dialog.validateInput();
			enabled[2] = dialog.okButton.isEnabled();
			dialog.cancelButton.doClick();
		});
		assertFalse(enabled[0], "a table name starts with a letter");
		assertTrue(enabled[1]);
		assertFalse(enabled[2], "the file must exist");
		assertFalse(dialog.isDisplayable());
	}

	/** A statement picked from a saved-SQL button lands in the console, ready to run on the connection */
	@Test
	void sqlConsoleTakesTheStatementPicked() throws Exception
	{
		SqlQueryDialog dialog = RefractionProjects.show(SqlQueryDialog.class, () -> new SqlQueryDialog("h20stations", null, "SQL", db));
		TableButton button = new TableButton(null, "Saved", dialog);
		String sql = "UPDATE h20stations SET x = 1";
		SwingUtilities.invokeAndWait(() -> button.actionPerformed(new ActionEvent(button.new MenuItem(sql), 0, "")));
		assertEquals(sql, dialog.sqlField.getText());
		assertTrue(dialog.plainField.getText().endsWith(sql));
		assertTrue(dialog.plainRunButton.isEnabled());
		SwingUtilities.invokeAndWait(() -> dialog.closeButton.doClick());
		assertFalse(dialog.isDisplayable());
	}

	/** The record picker lists the last record first and hands back the index of the one chosen */
	@Test
	void recordPickerGivesTheChosenRecord() throws Exception
	{
		ArrayList<RecordTable.Record> records = new ArrayList<RecordTable.Record>();
		for (int i = 0; i < 3; i++)
			records.add(new RecordTable.Record("shot " + i, 10 * i));
		RecordTable.RecordTableModel model = new RecordTable.RecordTableModel(new String[] { "name", "value" }, records);
		assertEquals("shot 2", model.getValueAt(0, 0));
		ResultTableDialog dialog = RefractionProjects.show(ResultTableDialog.class, () -> new ResultTableDialog(model, records));
		SwingUtilities.invokeAndWait(() -> {
			dialog.table.setRowSelectionInterval(0, 0);
			dialog.okButton.doClick();
		});
		assertEquals(2, dialog.selectedIndex);
		assertTrue(dialog.confirmed);
	}

	/** The duplicate finder's first key lists every column; the second and third list none and then every column */
	@Test
	void duplicateFinderKeepsTheFirstColumn() throws Exception
	{
		DatabaseConnection columns = (DatabaseConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DatabaseConnection.class },
				(proxy, method, args) -> method.getName().equals("getColumnNames") ? new ArrayList<String>(Arrays.asList("a", "b")) : null);
		TableSelectorPane[] pane = new TableSelectorPane[1];
		SwingUtilities.invokeAndWait(() -> pane[0] = new TableSelectorPane(columns, "t", ImportMode.Import));
		assertEquals(2, pane[0].primaryCombo.getItemCount());
		assertEquals("a", pane[0].primaryCombo.getItemAt(0));
		assertEquals(3, pane[0].secondaryCombo.getItemCount());
		assertNull(pane[0].secondaryCombo.getItemAt(0), "none (its label is a hidden string)");
		assertNotNull(pane[0].tertiaryCombo.getItemAt(1));
		assertEquals("a", pane[0].tertiaryCombo.getItemAt(1));
	}
}
