package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.BrasaLin.Data.TraceTable.TraceTableImporter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Tools_Ensemble;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The record editor of the shot table and the import of text columns into the trace table */
public class RecordWindowsTest
{
	@TempDir
	Path dir;

	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/** The shot's record lists its values by column; a value edited goes into the shot table on OK */
	@Test
	void recordEditorWritesTheShotTable() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		Table_Abstract shots = context.shotTable();
		shots.column_append("id", DataType.Int);
		shots.column_append("x", DataType.Double);
		for (int i = 0; i < 2; i++)
		{
			int row = shots.row_increment();
			shots.putInt(row, 0, 205 + i);
			shots.putDouble(row, 1, 1000.5 * i);
			context.getShotMap().put(205 + i, row);
		}
		RecordDialog dialog = RefractionProjects.show(RecordDialog.class, () -> new RecordDialog().showRecord(206));
		Object[] shown = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			shown[0] = dialog.table.getTable().getValueAt(1, 0);
			shown[1] = dialog.table.getTable().getValueAt(1, 1);
			dialog.table.getTable().setValueAt("12.25", 1, 1);
			dialog.okButton.doClick();
		});
		assertEquals("x", shown[0]);
		assertEquals(1000.5, Double.parseDouble((String) shown[1]));
		assertEquals(12.25, shots.getDouble(1, 1));
		assertEquals(0.0, shots.getDouble(0, 1), "the other shot keeps its value");
		assertFalse(dialog.isVisible());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	/** Fixed-width columns of a text file go into trace-table columns, a line a trace (the import of TraceTableColumnDialog); a real field keeps a UTM northing's decimetre in the Double receiver Y column */
	@Test
	void textColumnsGoIntoTheTraceTable() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < RefractionProjects.TRACES; i++)
			text.append(String.format("%4d%8.2f%10.1f%n", 10 + i, 0.5 * i, 6543210.3 + i));
		Path file = Files.writeString(dir.resolve("picks.txt"), text.toString());
		ArrayList<TraceTableColumnDialog.ColumnMapping> mappings = new ArrayList<TraceTableColumnDialog.ColumnMapping>();
		String[] names = { "Pick", "Static", Tools_Ensemble.receiverYName };
		int[] widths = { 4, 8, 10 };
		DataType[] types = { DataType.Int, DataType.Float, DataType.Float };
		for (int m = 0; m < 3; m++)
		{
			TraceTableColumnDialog.ColumnMapping mapping = new TraceTableColumnDialog.ColumnMapping();
			mapping.displayLabel = names[m];
			mapping.width = widths[m];
			mapping.dataType = types[m];
			mappings.add(mapping);
		}
		ITraceTable traces = context.getTraceTable();
		assertThrows(Exception.class, () -> new TraceTableImporter(dir.toString(), mappings).scan(traces, null));
		assertEquals(-1, traces.column_indexOfColumn("Pick"), "a file that can't be read adds no column");
		new TraceTableImporter(file.toString(), mappings).scan(traces, null);
		int pick = traces.column_indexOfColumn("Pick"), shift = traces.column_indexOfColumn("Static"), y = traces.column_indexOfColumn(Tools_Ensemble.receiverYName);
		assertEquals(DataType.Int, traces.column_type(pick));
		for (int i = 0; i < RefractionProjects.TRACES; i++)
		{
			assertEquals(10 + i, traces.getInt(i, pick));
			assertEquals(0.5f * i, traces.getFloat(i, shift), 1e-6);
			assertEquals(6543210.3 + i, traces.getDouble(i, y), 1e-6, "a UTM northing keeps its decimetre in the Double column");
		}
	}

	/** A mapping file that can't be read to its end keeps all its lines when the import dialog opens it */
	@Test
	void unreadableMappingFileStays() throws Exception
	{
		RefractionProjects.open();
		String text = "3,4\nPick,Pick,4," + DataType.Int.Description + "\nStatic\nY,Y,10," + DataType.Float.Description + "\n";
		Path file = Files.writeString(dir.resolve("mappings.txt"), text);
		SwingUtilities.invokeAndWait(() -> {
			TraceTableColumnDialog dialog = new TraceTableColumnDialog();
			dialog.pathField.setText(file.toString());
			dialog.loadMappingFile();
			dialog.dispose();
		});
		assertEquals(text, Files.readString(file));
	}

	/** The data-file editor of a project whose file table can't be read closes instead of showing empty */
	@Test
	void fileEditorWithoutItsTableCloses() throws Exception
	{
		RefractionProjects.open();
		SwingUtilities.invokeLater(TableEditorDialog::new);
		SwingUtilities.invokeAndWait(() -> {});
		boolean shown = false;
		for (Window window : Window.getWindows())
			if (window instanceof TableEditorDialog && window.isShowing())
			{
				shown = true;
				SwingUtilities.invokeAndWait(window::dispose);
			}
		assertFalse(shown);
	}
}
