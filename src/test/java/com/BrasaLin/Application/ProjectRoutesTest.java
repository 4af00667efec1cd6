package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Action.Geometry.GeometryExportAction;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Action.Import.SegyImportAction2;
import com.BrasaLin.Action.JDBC.TraceTableColumnLoader;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeBinning;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeGridBuilder;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeInversionAction;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeScale;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Action.ActionProgressDialog;
import com.BrasaLin.Windows.Echos.TimePage;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelChoicePage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelChooserDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DatumSettingsPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.KeyEntryPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileWizardPage;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.BrasaLin.Windows.Refraction.Uphole.TableNamePage;
import com.BrasaLin.Windows.Stack.RefractionStackDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The routes from the main window to the wizards and dialogs that nothing else opens; each is shown, then closed */
public class ProjectRoutesTest
{
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/** J198, J199, J224, J225, J285, J286: each Project item opens its wizard at its first page; J244: the stack dialog */
	@Test
	void projectItemsOpenTheirWizards() throws Exception
	{
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		JMenu project = projectMenu(window);
		Object[][] routes = { { "Delay-time statics", DatumSettingsPage.class }, { "Delay-model table", ModelChoicePage.class },
				{ "SEG-Y import wizard", SegyFileWizardPage.class }, { "Echos trace import", KeyEntryPage.class }, { "Echos attributes", TimePage.class } };
		for (Object[] route : routes)
		{
			AbstractButton item = find(project.getPopupMenu(), (String) route[0]);
			WizardDialog wizard = RefractionProjects.show(WizardDialog.class, item::doClick);
			assertTrue(StartTest.components(wizard, (Class<?>) route[1]).stream().anyMatch(page -> ((Component) page).isShowing()), route[0] + " shows its first page");
			SwingUtilities.invokeAndWait(wizard::dispose);
		}
		close(RefractionProjects.show(RefractionStackDialog.class, find(project.getPopupMenu(), "Stack line")::doClick));
		window.dispose();
	}

	/** J227: on a project with no table the uphole import's first page lists none and, a name typed, waits for a source table */
	@Test
	void upholeImportWaitsForASourceTable() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		assertTrue(context.getTableNames().isEmpty());
		MainWindow window = StartTest.open(SharedApplicationData.x);
		int failures = ExceptionMonitor.instance().getRowCount();
		WizardDialog wizard = RefractionProjects.show(WizardDialog.class, find(projectMenu(window).getPopupMenu(), "Uphole table import")::doClick);
		TableNamePage page = StartTest.components(wizard, TableNamePage.class).get(0);
		SwingUtilities.invokeAndWait(() -> StartTest.components(page, JTextField.class).get(0).setText("upholes"));
		assertFalse(page.canProceed());
		for (int i = failures; i < ExceptionMonitor.instance().getRowCount(); i++)
			for (StackTraceElement at : ExceptionMonitor.instance().getEntry(i).getException().getStackTrace())
				assertFalse(at.getClassName().startsWith(TableNamePage.class.getPackageName()), "the page and the wizard's other pages fail nowhere");
		SwingUtilities.invokeAndWait(wizard::dispose);
		window.dispose();
	}

	/** J286: the Echos attributes wizard's survey page asks the Echos stand-in for the survey, which refuses (not installed), so the wizard stays there */
	@Test
	void echosAttributesStopAtTheStandIn() throws Exception
	{
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		WizardDialog wizard = RefractionProjects.show(WizardDialog.class, find(projectMenu(window).getPopupMenu(), "Echos attributes")::doClick);
		TimePage page = StartTest.components(wizard, TimePage.class).get(0);
		ArrayList<JTextField> fields = StartTest.components(page, JTextField.class);
		ArrayList<JButton> buttons = StartTest.components(wizard.getContentPane(), JButton.class);
		SwingUtilities.invokeAndWait(() -> {
			fields.get(0).setText("survey");
			fields.get(1).setText("key");
			buttons.get(buttons.size() - 1).doClick();
		});
		assertTrue(StartTest.components(page, JLabel.class).stream().anyMatch(label -> String.valueOf(label.getText()).endsWith(XtParadigmSurvey.NOT_INSTALLED)));
		assertFalse(wizard.finished);
		close(wizard);
		window.dispose();
	}

	/** J255-J262: each Project action item runs its action on the open project, its progress shown */
	@Test
	void projectItemsRunTheirActions() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		JMenu project = projectMenu(window);
		Object[][] routes = { { "Export geometry of all projects", GeometryExportAction.class }, { "2-D line SEG-Y import", SegyImportAction.class },
				{ "SEG-Y import with header table", SegyImportAction2.class }, { "Trace column from SQL", TraceTableColumnLoader.class },
				{ "Delay-time velocities", DelayTimeBinning.class }, { "Delay-time layer scale", DelayTimeScale.class },
				{ "Delay-time inversion", DelayTimeInversionAction.class }, { "Delay-time velocity grids", DelayTimeGridBuilder.class } };
		for (Object[] route : routes)
		{
			ActionProgressDialog dialog = RefractionProjects.show(ActionProgressDialog.class, find(project.getPopupMenu(), (String) route[0])::doClick);
			assertTrue(((Class<?>) route[1]).isInstance(context.getActionRunner().getAction(0)), (String) route[0]);
			close(dialog);
		}
		window.dispose();
	}

	/** J255: a summary file that can't be written (its folder is a plain file) fails the export */
	@Test
	void geometryExportFailsWhenItsFileCannotBeWritten() throws Exception
	{
		GeometryExportAction export = new GeometryExportAction();
		export.exportPath = Files.createTempFile("plain", "") + java.io.File.separator;
		assertFalse(export.execute(new ActionStatus()));
	}

	/** J269: the Trace table item shows the trace table with a row-number column, and after a Refresh (J5) or an Open the table opened anew */
	@Test
	void traceTableItemShowsTheTraceTable() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		SwingUtilities.invokeAndWait(find(projectMenu(window).getPopupMenu(), "Trace table")::doClick);
		JTable view = StartTest.components((Container) window.openComponents()[0], JTable.class).get(0);
		ITraceTable traces = context.getTraceTable();
		int last = traces.column_count() - 1;
		assertEquals(RefractionProjects.TRACES, view.getRowCount());
		assertEquals(traces.column_count() + 1, view.getColumnCount());
		assertEquals(traces.column_name(0), view.getColumnName(1));
		assertEquals("4", view.getValueAt(4, 0));
		assertEquals(traces.getString(5, last), view.getValueAt(5, last + 1));
		context.refresh();
		context.getTraceTable().putFloat(5, last, 777);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(context.getTraceTable().getString(5, last), view.getValueAt(5, last + 1));
		RefractionProjects.open();
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(0, view.getRowCount(), "another project's trace table, which has no traces yet");
		window.dispose();
	}

	/** J200: the delay-time panel's choose button opens the model chooser */
	@Test
	void delayTimePanelOpensTheModelChooser() throws Exception
	{
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		SwingUtilities.invokeAndWait(() -> window.showComponent(DelayTimePanel.class.getName(), "Delay times", null, true));
		AbstractButton choose = find((Container) window.openComponents()[0], "Choose model");
		close(RefractionProjects.show(ModelChooserDialog.class, choose::doClick));
		window.dispose();
	}

	static JMenu projectMenu(MainWindow window)
	{
		for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++)
			if ("Project".equals(window.getJMenuBar().getMenu(i).getText()))
				return window.getJMenuBar().getMenu(i);
		return null;
	}

	static void close(Window dialog) throws Exception
	{
		assertTrue(dialog.isShowing());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	static AbstractButton find(Container container, String text)
	{
		return StartTest.components(container, AbstractButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().get();
	}
}
