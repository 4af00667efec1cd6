package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Application.ProjectRoutesTest;
import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Menus.MenuJobsTest;
import com.BrasaLin.Windows.Refraction.Uphole.ColumnSelectDialog;
import com.BrasaLin.Windows.Shared.SequenceSettingsDialog;
import com.PecosCore.Data.DataType;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;

import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Dialogs and views of the open project that only the main window's Project menu reaches */
public class ProjectMenuJobsTest
{
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/** The sequence settings dialog's OK puts the offset range and azimuth window into the project */
	@Test
	void sequenceSettingsGoIntoTheProject() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		SequenceSettingsDialog dialog = RefractionProjects.show(SequenceSettingsDialog.class, () -> new SequenceSettingsDialog());
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				((JCheckBox) MenuJobsTest.field(dialog, "minCheckBox")).setSelected(true);
				((JTextField) MenuJobsTest.field(dialog, "minField")).setText("200");
				((JTextField) MenuJobsTest.field(dialog, "maxField")).setText("1500");
				((JCheckBox) MenuJobsTest.field(dialog, "angleCheckBox")).setSelected(true);
				((JCheckBox) MenuJobsTest.field(dialog, "modeCheckBox")).setSelected(true);
				((JTextField) MenuJobsTest.field(dialog, "startAngleField")).setText("10");
				((JTextField) MenuJobsTest.field(dialog, "endAngleField")).setText("60");
				((JButton) MenuJobsTest.field(dialog, "okButton")).doClick();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		assertFalse(dialog.isDisplayable());
		assertTrue(context.isRangeEnabled());
		assertEquals(200.0, context.getRangeMin(), 1e-9);
		assertEquals(1500.0, context.getRangeMax(), 1e-9);
		assertTrue(context.isAngleEnabled());
		assertTrue(context.isModeEnabled());
		assertEquals(Math.toRadians(10), context.getStartAngle(), 1e-9);
		assertEquals(Math.toRadians(60), context.getEndAngle(), 1e-9);
	}

	/**
	 * From the Project menu: the project picked is opened. The list of projects stops at a hidden string, a
	 * project folder's suffix (ProjectListPanel.java:236), so it lists none; the two are listed here as it would list them.
	 */
	@Test
	void pickedProjectIsOpened() throws Exception
	{
		String first = RefractionProjects.open().projectName();
		RefractionContext context = RefractionProjects.open();
		String second = context.projectName();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		int failures = ExceptionMonitor.instance().getRowCount();
		ListPickerDialog picker = RefractionProjects.show(ListPickerDialog.class, ProjectRoutesTest.find(ProjectRoutesTest.projectMenu(window).getPopupMenu(), "Pick project")::doClick);
		ProjectListPanel list = picker.selectionPanel;
		assertEquals(0, list.dataTable.row_count());
		assertTrue(ProjectRoutesTest.raisedIn(failures, ProjectListPanel.class, "reloadProjects") instanceof NullPointerException);
		SwingUtilities.invokeAndWait(() -> {
			for (String name : new String[] { second, first })
				list.dataTable.putString(list.dataTable.row_increment(), list.nameColumn, name);
			list.tableModel.fireTableDataChanged();
			list.tableWidget.getTable().setRowSelectionInterval(1, 1);
			picker.okButton.doClick();
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(first, context.projectName());
		window.dispose();
	}

	/** The project settings dialog (a stand-in in the first commit) shows its selector, folder and file list, and OK closes it */
	@Test
	void projectSettingsDialogShowsAndCloses() throws Exception
	{
		RefractionProjects.open();
		ProjectSettingsDialog dialog = RefractionProjects.show(ProjectSettingsDialog.class, () -> new ProjectSettingsDialog());
		assertTrue(dialog.fileList.isShowing());
		assertTrue(dialog.pathWidget.getPath().length() > 0);
		SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
		assertFalse(dialog.isDisplayable());
	}

	/** The uphole shot-column dialog offers the shot table's columns in each row, adds rows, and accepts rows with two columns chosen */
	@Test
	void upholeShotColumnsAreChosen() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		context.shotTable().column_append("Depth", DataType.Double);
		context.shotTable().column_append("Uphole", DataType.Double);
		ColumnSelectDialog[] dialog = new ColumnSelectDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				dialog[0] = new ColumnSelectDialog();
				((JButton) MenuJobsTest.field(dialog[0], "addButton")).doClick();
				for (ColumnSelectDialog.Row row : dialog[0].rows)
				{
					row.firstCombo.setSelectedItem("Depth");
					row.secondCombo.setSelectedItem("Uphole");
				}
				((JButton) MenuJobsTest.field(dialog[0], "confirmButton")).doClick();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		assertEquals(2, dialog[0].rows.size());
		assertEquals("Depth", dialog[0].rows.get(1).firstCombo.getSelectedString());
		assertTrue(dialog[0].accepted);
		assertFalse(dialog[0].checkedValue);
	}
}
