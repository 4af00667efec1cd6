package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_ByteArray;
import com.BrasaLin.Geometry.GeometryTableLoader;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Refraction.EnsembleSelector;

/**
 * The geometry windows: a new project, source and
 * receiver files parsed into tables, a two-table project, header byte mapping,
 * header fields written.
 * The keys, file names and tab titles of these windows are hidden strings: every key names the
 * same entry, a project's parameter file is not found by the project list, and the tab title is
 * not formed, so the list does not list projects and selecting one opens no tab.
 */
public class GeometryWindowsTest
{
	@BeforeAll
	static void home() throws Exception
	{
		TestEnsembles.temporaryHome();
	}

	static AsciiFormat.AsciiField field(AsciiFormat format, String name, DataType type, int start, int end)
	{
		format.addRow();
		AsciiFormat.AsciiField field = format.getFields().get(format.getFields().size() - 1);
		field.name = name;
		field.columnType = type;
		field.start = start;
		field.end = end;
		return field;
	}

	/** A typed project name and three existing files let the dialog create the project folder */
	@Test
	void newProjectDialogCreatesTheProject() throws Exception
	{
		File file = Files.createTempFile("h19", ".txt").toFile();
		NewProjectDialog[] dialog = new NewProjectDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new NewProjectDialog(null);
			dialog[0].updateStatus();
		});
		assertFalse(dialog[0].okButton.isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			dialog[0].titleField.textField.setText(file.getPath());
			dialog[0].authorField.textField.setText(file.getPath());
			dialog[0].dateField.textField.setText(file.getPath());
			((JTextComponent) nameBox(dialog[0].pathChooser).getEditor().getEditorComponent()).setText("survey1");
		});
		assertTrue(dialog[0].pathChooser.hasSelection());
		assertTrue(dialog[0].okButton.isEnabled());
		SwingUtilities.invokeAndWait(() -> dialog[0].saveProject());
		assertEquals("survey1", dialog[0].projectPath);
		File folder = new File(SharedApplicationData.geometryProjectPath(), "survey1");
		assertTrue(folder.isDirectory());
		assertTrue(folder.list().length > 0, "the project's parameters are saved in its folder");
		EnsembleSelector[] selector = new EnsembleSelector[1];
		SwingUtilities.invokeAndWait(() -> selector[0] = new EnsembleSelector(3, EnsembleSelector.SelectorKind.Geometry));
		JComboBox<?> names = nameBox(selector[0]);
		boolean offered = false;
		for (int i = 0; i < names.getItemCount(); i++)
			offered |= "survey1".equals(names.getItemAt(i));
		assertTrue(offered, "the new project is offered by the selector");
		dialog[0].dispose();
	}

	/** The source and receiver files are parsed by the column layout, every line a row */
	@Test
	void sourceAndReceiverFilesAreParsed() throws Exception
	{
		Path sources = Files.createTempFile("h19", ".s");
		Files.write(sources, List.of("  10 101  1000.5", "  10 102  1025.0", "  11 201  2000.0"));
		Path receivers = Files.createTempFile("h19", ".r");
		Files.write(receivers, List.of("  20 301   500.0", "  20 302   525.0"));
		GeometryTabs[] tabs = new GeometryTabs[1];
		SwingUtilities.invokeAndWait(() -> {
			tabs[0] = new GeometryTabs("parse1");
			AsciiFormat format = tabs[0].sourcePanel.getModel();
			field(format, "line", DataType.Int, 1, 4);
			field(format, "point", DataType.Int, 5, 8);
			field(format, "x", DataType.Double, 9, 16);
			tabs[0].sourcePanel.setName(sources.toString());
			tabs[0].actionPerformed(new ActionEvent(tabs[0].firstTab.button, ActionEvent.ACTION_PERFORMED, ""));
			tabs[0].receiverPanel.setName(receivers.toString());
			tabs[0].actionPerformed(new ActionEvent(tabs[0].secondTab.button, ActionEvent.ACTION_PERFORMED, ""));
		});
		assertEquals(0, GeometryTabs.getMode(), "building the tabs leaves the mode alone");
		Table_Abstract source = tabs[0].firstTab.data;
		assertEquals(3, source.row_count());
		assertEquals(11, source.getInt(2, 0));
		assertEquals(102, source.getInt(1, 1));
		assertEquals(1025.0, source.getDouble(1, 2), 1e-9);
		Table_Abstract receiver = tabs[0].secondTab.data;
		assertEquals(2, receiver.row_count());
		assertEquals(302, receiver.getInt(1, 1));
	}

	/** The two files of a table project are parsed into its tables, with the summary tab beside them */
	@Test
	void twoTableProjectIsParsed() throws Exception
	{
		Path shapes = Files.createTempFile("h19", ".txt");
		Files.write(shapes, List.of("   1   5", "   2   6", "   3   7", "   4   8"));
		GeometryTableTabs[] tabs = new GeometryTableTabs[1];
		SwingUtilities.invokeAndWait(() -> {
			tabs[0] = new GeometryTableTabs("table1");
			field(tabs[0].xInput.getModel(), "id", DataType.Int, 1, 4);
			field(tabs[0].xInput.getModel(), "layer", DataType.Int, 5, 8);
			tabs[0].xInput.setName(shapes.toString());
			tabs[0].actionPerformed(new ActionEvent(tabs[0].xSection.button, ActionEvent.ACTION_PERFORMED, ""));
		});
		assertEquals(4, tabs[0].xSection.table.row_count());
		assertEquals(7, tabs[0].xSection.table.getInt(2, 1));
		assertEquals(4, tabs[0].xSection.view.getTable().getRowCount(), "and the tab shows it");
		assertTrue(tabs[0].getComponentAt(2) instanceof SummaryPanel);
	}

	/** A field's header byte and active switch are set in the parameter tab and saved with the layout */
	@Test
	void headerBytesAreMapped() throws Exception
	{
		GeometryTabs[] tabs = new GeometryTabs[1];
		SwingUtilities.invokeAndWait(() -> {
			tabs[0] = new GeometryTabs("mapping1");
			AsciiFormat format = tabs[0].sourcePanel.getModel();
			field(format, "line", DataType.Int, 1, 4);
			field(format, "point", DataType.Int, 5, 8);
			GeometryParameterPanel panel = tabs[0].resultsPanel;
			panel.actionPerformed(new ActionEvent(panel.refreshButton, ActionEvent.ACTION_PERFORMED, ""));
			// while the keys are hidden, both grids show this one layout, and the second is saved last
			for (GeometryParameterPanel.EntryRow row : List.of(panel.primaryRows.get(1), panel.secondaryRows.get(1)))
			{
				row.valueField.setText("17");
				row.activeBox.setSelected(true);
			}
			panel.actionPerformed(new ActionEvent(panel.refreshButton, ActionEvent.ACTION_PERFORMED, ""));
		});
		AsciiFormat.AsciiField point = tabs[0].sourcePanel.getModel().getFields().get(1);
		assertEquals(17, point.bytePosition);
		assertTrue(point.active);
		assertTrue(tabs[0].resultsPanel.primaryRows.get(1).valueField.isVisible());
		assertFalse(tabs[0].resultsPanel.primaryRows.get(2).valueField.isVisible());
		AsciiFormat saved = new AsciiFormat();
		saved.load(tabs[0].geometry.getDataValue(GeometryTableLoader.keyName));
		assertEquals(17, saved.getFields().get(1).bytePosition);
		assertTrue(saved.getFields().get(1).active);
	}

	/** The mapped values of a table row are written into a trace header: Int, Short and IBM float */
	@Test
	void headerFieldsAreWritten() throws Exception
	{
		GeometryImportPanel[] panel = new GeometryImportPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				panel[0] = new GeometryImportPanel(new GeometryTableLoader("import1"));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		AsciiFormat format = new AsciiFormat();
		field(format, "ffid", DataType.Int, 1, 4).bytePosition = 9;
		field(format, "elevation", DataType.Int, 5, 8).bytePosition = 41;
		field(format, "static", DataType.Double, 9, 16).bytePosition = 101;
		format.getFields().get(1).dataType = DataType.Short;
		format.getFields().get(2).dataType = DataType.FloatIBM;
		Table_Abstract table = new Table_Memory();
		format.initTable(table);
		format.parseLine(table, "  77 123   -2.25");
		ByteBuffer header = ByteBuffer.allocate(240);
		assertTrue(panel[0].writeFields(format, table, 0, header, 0));
		assertEquals(77, header.getInt(8));
		assertEquals(123, header.getShort(40));
		assertEquals(Tools_ByteArray.floatToIBM(-2.25f), header.getInt(100));
	}

	/** The name box of a project selector */
	public static JComboBox<?> nameBox(Container parent)
	{
		return StartTest.components(parent, JComboBox.class).get(0);
	}
}
