package com.BrasaLin.Windows.ASCII;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.PecosCore.Data.DataType;

/** The column-layout editor opens a layout file, and each row added, edited or deleted is saved back to it; where a text table's data begin, and that its blank lines are no rows */
public class AsciiJobsTest
{
	@TempDir
	Path dir;

	@Test
	void layoutEditsAreSavedToTheFile() throws Exception
	{
		Path file = dir.resolve("layout.txt");
		Files.write(file, List.of("line\tInt\t1\t4\t1\tInt\t0\t0\t0\t0\t0"));
		FileTablePanel[] panel = new FileTablePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new FileTablePanel(true, true, null);
			panel[0].setFilePath(file.toString());
		});
		assertEquals(1, panel[0].getModel().getRowCount());
		SwingUtilities.invokeAndWait(() -> {
			panel[0].addButton.doClick();
			panel[0].dataTable.setValueAt("x", 1, 0);
			// the end typed into its cell and not yet entered when Delete is pressed
			panel[0].dataTable.editCellAt(1, 3);
			((JTextField) panel[0].dataTable.getEditorComponent()).setText("12");
			panel[0].dataTable.setRowSelectionInterval(0, 0);
			panel[0].deleteButton.doClick();
		});
		AsciiFormat saved = new AsciiFormat();
		saved.load(file.toString());
		assertEquals(1, saved.getFields().size());
		assertEquals("x", saved.getFields().get(0).name);
		assertEquals(12, saved.getFields().get(0).end);
	}

	/** The table's data begin after the header, also where their first value is negative and written without its leading 0 */
	@Test
	void dataStartAfterTheHeader() throws Exception
	{
		Path file = dir.resolve("profile.txt");
		Files.write(file, List.of("x y", "  -.5   300.0", "   100.0   320.0"));
		FileTablePanel[] panel = new FileTablePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new FileTablePanel(true, true, null);
			panel[0].setName(file.toString());
		});
		assertEquals(2, panel[0].getCountValue());
	}

	/** A last line of spaces is blank, as an empty one is, and adds no row to the table; Run takes the layout as typed */
	@Test
	void aLineOfSpacesAddsNoRow() throws Exception
	{
		Path file = dir.resolve("stations.txt");
		Files.write(file, List.of("x y", "  -.5   300.0", "   100.0   320.0", "        "));
		TableColumnPanel[] panel = new TableColumnPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new TableColumnPanel();
			panel[0].navigator.setName(file.toString());
			panel[0].navigator.getModel().addRow();
			AsciiFormat.AsciiField x = panel[0].navigator.getModel().getFields().get(0);
			x.name = "x";
			x.columnType = DataType.Double;
			// the end typed into its cell and not yet entered when Run is pressed
			panel[0].navigator.dataTable.editCellAt(0, 3);
			((JTextField) panel[0].navigator.dataTable.getEditorComponent()).setText("8");
			panel[0].runButton.doClick();
		});
		assertEquals(2, panel[0].table.row_count());
		assertEquals(-0.5, panel[0].table.getDouble(0, 0), 1e-9);
	}

	/** The scroll bar follows the text shown, also when a drag of its thumb last moved it within one line */
	@Test
	void scrollBarFollowsTheWheelAfterADrag() throws Exception
	{
		Path file = dir.resolve("long.txt");
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < 100; i++)
			lines.add(Integer.toString(i));
		Files.write(file, lines);
		FileTablePanel[] panel = new FileTablePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new FileTablePanel(true, true, null);
			panel[0].setName(file.toString());
			// a drag: the thumb moves to line 40, then a little further within that line
			int value = (int) Math.ceil(40 * panel[0].scrollScale);
			panel[0].scrollBar.setValue(value);
			panel[0].scrollBar.setValue(value + 1);
			// then the wheel moves the text 3 lines down
			panel[0].getNavigator().moveTo(43);
		});
		assertEquals(43, panel[0].getNavigator().getPosition());
		assertEquals((int) (43 * panel[0].scrollScale), panel[0].scrollBar.getValue());
	}
}
