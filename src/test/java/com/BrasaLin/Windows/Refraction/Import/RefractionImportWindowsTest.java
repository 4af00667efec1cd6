package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Application.ProjectRoutesTest;
import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Windows.Action.ActionProgressDialog;
import com.BrasaLin.Windows.Geometry.GeometryWindowsTest;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.WizardSegySettings;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Plugins.IPlugin;
import com.PecosCore.Plugins.PluginManager;
import com.PecosCore.Shared.SharedApplicationData;
import com.westerngeco.omega.io.OmegaIoServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The import dialogs of the statics projects */
public class RefractionImportWindowsTest
{
	@TempDir
	Path dir;

	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/** The request is made only once a statics project is named and the folder exists; cancel makes none */
	@Test
	void importSettingsMakeTheRequest() throws Exception
	{
		ImportSettingsDialog dialog = RefractionProjects.show(ImportSettingsDialog.class, ImportSettingsDialog::new);
		boolean[] open = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog.importButton.doClick();
			open[0] = dialog.isDisplayable();
			((JTextComponent) GeometryWindowsTest.nameBox(dialog.staticsSelector).getEditor().getEditorComponent()).setText("line1");
			dialog.pathChooser.setPath(dir.toString());
			dialog.nameField.setText("first");
			dialog.importButton.doClick();
		});
		assertTrue(open[0], "nothing chosen yet");
		assertEquals("line1", dialog.getSelectedStatics());
		assertNotNull(dialog.importRequest);
		assertFalse(dialog.isDisplayable());

		ImportSettingsDialog second = RefractionProjects.show(ImportSettingsDialog.class, ImportSettingsDialog::new);
		SwingUtilities.invokeAndWait(() -> second.cancelButton.doClick());
		assertNull(second.importRequest);
		assertFalse(second.isDisplayable());
	}

	/**
	 * From the Project menu: the request is run as the import task, its progress shown. The task stops at its
	 * first hidden key, the grid size's (ImportTask.java:255), whose message is hidden too.
	 */
	@Test
	void importSettingsRunTheRequestedImport() throws Exception
	{
		RefractionProjects.open();
		RefractionProjects.segyFile(dir.toFile());
		MainWindow window = StartTest.open(SharedApplicationData.x);
		ImportSettingsDialog dialog = RefractionProjects.show(ImportSettingsDialog.class, ProjectRoutesTest.find(ProjectRoutesTest.projectMenu(window).getPopupMenu(), "Import settings")::doClick);
		SwingUtilities.invokeAndWait(() -> {
			((JTextComponent) GeometryWindowsTest.nameBox(dialog.staticsSelector).getEditor().getEditorComponent()).setText("line1");
			dialog.pathChooser.setPath(dir.toString());
			dialog.nameField.setText("first");
			dialog.importButton.doClick();
		});
		ActionProgressDialog progress = RefractionProjects.show(ActionProgressDialog.class, () -> { });
		ArrayList<String> rows = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			TableModel queue = StartTest.components(progress, JTable.class).get(0).getModel();
			queue.addTableModelListener(event -> rows.add(queue.getValueAt(0, 0) + " " + queue.getValueAt(0, 2)));
		});
		for (int i = 0; i < 1000 && progress.isDisplayable(); i++)
			Thread.sleep(10);
		assertEquals("ImportTask Failed", rows.get(rows.size() - 1));
		window.dispose();
	}

	/** A SEG-Y file added is listed with its trace count; OK is open once a folder is given, and clears cancelled */
	@Test
	void refractionImportListsTheSegyFiles() throws Exception
	{
		String file = RefractionProjects.segyFile(dir.toFile()).getPath();
		RefractionImportDialog dialog = RefractionProjects.show(RefractionImportDialog.class, RefractionImportDialog::new);
		boolean[] enabled = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			dialog.selectedFiles.add(file);
			dialog.selectedFiles.add(dir.resolve("none.sgy").toString());
			dialog.rebuildTable();
			dialog.updateStatus();
			enabled[0] = dialog.okButton.isEnabled();
			dialog.pathField.setPath(dir.toString());
			dialog.updateStatus();
			enabled[1] = dialog.okButton.isEnabled();
		});
		assertEquals(1, dialog.getTable().row_count(), "files that aren't SEG-Y are left out");
		assertEquals(file, dialog.getTable().getString(0, dialog.pathColumn));
		assertEquals("line", dialog.getTable().getString(0, dialog.nameColumn));
		assertEquals(RefractionProjects.TRACES, dialog.getTable().getInt(0, dialog.traceCountColumn));
		assertFalse(enabled[0], "no folder yet");
		assertTrue(enabled[1]);
		assertTrue(dialog.cancelled, "cancelled until OK");
		SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
		assertFalse(dialog.cancelled);
		assertFalse(dialog.isDisplayable());
	}

	/** A host's plug-in that gives each dataset it accepts as three reads of two traces, and records its calls */
	static class HostPlugin implements IPlugin
	{
		ArrayList<String> calls = new ArrayList<String>();
		int reads;

		public void setConfigService(OmegaIoServer service)
		{
		}

		public boolean quickCheckFile(String fileName)
		{
			return fileName.endsWith(".sgy");
		}

		public void openDataset(String fileName)
		{
			calls.add("open " + fileName);
			reads = 0;
		}

		public void closeDataset(String fileName)
		{
			calls.add("close " + fileName);
		}

		public boolean populateDictionary(boolean sortByOffset)
		{
			return true;
		}

		public EnsembleHeaderDictionary getDictionary()
		{
			return new EnsembleHeaderDictionary();
		}

		public long readEnsemble(Ensemble ensemble)
		{
			return (reads++ < 3) ? 2 : 0;
		}

		public Table_Memory getHeaderTable()
		{
			return new Table_Memory();
		}

		public void resetTrackers()
		{
			calls.add("reset");
		}

		public int getIndexShotLine()
		{
			return -1;
		}

		public int getIndexReceiverLine()
		{
			return -1;
		}

		public void addAdditionalHeader(String type, String headerName, String name)
		{
		}
	}

	/**
	 * As far as it runs: each file the host's plug-in accepts is read to its end and closed. The trace and
	 * receiver tables' names are hidden strings, so they take no points, and so is the format of the status line,
	 * where the scan stops before it shows the plug-in's header table.
	 */
	@Test
	void pluginScanReadsEachFileToItsEnd() throws Exception
	{
		HostPlugin plugin = new HostPlugin();
		WizardSegySettings settings = new WizardSegySettings();
		settings.headerNames = new ArrayList<String>(Arrays.asList("a.sgy", "b.txt", "c.sgy"));
		PluginManager.singleton().setCurrentPlugin(plugin);
		try
		{
			SegyImportPage[] page = new SegyImportPage[1];
			SwingUtilities.invokeAndWait(() -> {
				page[0] = new SegyImportPage(settings);
				page[0].runButton.doClick();
			});
			assertEquals(Arrays.asList("open a.sgy", "close a.sgy", "open c.sgy", "close c.sgy"), plugin.calls);
			assertEquals(12, page[0].tracesRead, "six traces from each file");
		}
		finally
		{
			PluginManager.singleton().setCurrentPlugin(null);
		}
	}
}
