/*
 * Drives the SEG-Y tool windows on small files written by SegyFiles: the inspector's menus, header
 * and dictionary tables and window copy; the tabbed pane's header and trace views; the batch
 * dialog's check and its refusal to convert into the input folder; and the refraction menu items
 * that open these tools. A modal dialog blocks the thread that shows it, so drive first starts a
 * watcher thread that finds the dialog, acts on it on the event thread and disposes it, which lets
 * the showing call return. The test then joins the watcher and reads what the action recorded.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.Menus.RefractionMenu;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.SegyFiles;
import com.PecosCore.Seismic.Segy.Segy_FileHeader;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SEG-Y inspector, header tabs, batch check, and the refraction menu's routes to the SEG-Y tools */
public class SegyToolsTest
{
	/**
	 * A fresh folder for each test, so every test writes its own in.sgy.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void home() throws Exception
	{
		// Runs once before the class's tests, pointing the refraction.home property at a new
		// temporary directory.
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/** Chooses the file in the panel as its browse button does */
	static void choose(SegyHeaderPanel panel, File file)
	{
		FileSelectorWidget widget = panel.selectionPanel.fileWidget;
		widget.setPath(file.getPath());
		// The path is set before the broadcast, so listeners that read the widget see the file
		// being announced.
		widget.getListeners().broadcast(widget, file.getPath());
	}

	/** Runs the action on the first showing dialog of the type (a modal one shown by the calling thread), then closes it */
	public static <T extends Window> Thread drive(Class<T> type, Consumer<T> action)
	{
		Thread watcher = new Thread(() -> {
			T dialog = null;
			try
			{
				// Polls every 10 ms for up to 1000 rounds, about 10 s; when several windows match,
				// the last one in the list wins, and if none shows the action receives null.
				for (int wait = 0; wait < 1000 && dialog == null; wait++)
				{
					Thread.sleep(10);
					for (Window window : Window.getWindows())
						if (type.isInstance(window) && window.isShowing())
							dialog = type.cast(window);
				}
				T shown = dialog;
				// The action runs on the event thread while the modal dialog pumps events; any
				// exception it throws is swallowed by the catch, so a test sees failures only
				// through the values the action records.
				SwingUtilities.invokeAndWait(() -> action.accept(shown));
			}
			catch (Exception e)
			{
			}
			finally
			{
				// The dialog is disposed even after a failure, which ends its modal loop and lets
				// the showing call return.
				if (dialog != null)
					dialog.dispose();
			}
		});
		watcher.start();
		return watcher;
	}

	@Test
	void inspectorShowsTheChosenFileAndCopiesItsWindow() throws Exception
	{
		// Three traces of six samples, big-endian IBM floats.
		File file = SegyFiles.write(dir.resolve("in.sgy").toFile(), ByteOrder.BIG_ENDIAN, Segy_FileHeader.formatIBM, 3, 6, 0);
		ScreenCaptureDialog[] dialog = new ScreenCaptureDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new ScreenCaptureDialog(false);
			choose(dialog[0].segyPanel, file);
		});
		try
		{
			JMenuBar bar = dialog[0].getJMenuBar();
			assertEquals(3, bar.getMenuCount(), "File, the synthetic menu and Edit");
			TableModel headers = dialog[0].segyPanel.headerWidget.binaryHeaderView.getTable().getModel();
			assertEquals(4, headers.getColumnCount(), "the byte column and the three traces");
			// Column 2 is the second trace, and row index 8 is the zero-based offset of byte 9.
			assertEquals("101", headers.getValueAt(8, 2), "bytes 9-12 of the second trace");
			assertEquals(3, dialog[0].dictionaryPanel.tablePane.getTable().getRowCount(), "a row per trace");
			SwingUtilities.invokeAndWait(() -> dialog[0].windowItem.doClick());
			// The Window item puts an image of the dialog on the system clipboard.
			Transferable copied = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			assertTrue(copied.isDataFlavorSupported(DataFlavor.imageFlavor));
			Image image = (Image) copied.getTransferData(DataFlavor.imageFlavor);
			assertEquals(dialog[0].getWidth(), image.getWidth(null), "the window's width");
			SwingUtilities.invokeAndWait(() -> dialog[0].closeItem.doClick());
			assertTrue(!dialog[0].isDisplayable(), "Close disposes the window");
		}
		finally
		{
			// Disposing in finally leaves no window open when an assertion fails.
			dialog[0].dispose();
		}
	}

	@Test
	void tabbedPaneShowsHeadersAndDictionaryValuesOfTheChosenFile() throws Exception
	{
		File file = SegyFiles.write(dir.resolve("in.sgy").toFile(), ByteOrder.LITTLE_ENDIAN, Segy_FileHeader.formatIEEE, 4, 5, 0);
		SegyTabbedPane[] pane = new SegyTabbedPane[1];
		SwingUtilities.invokeAndWait(() -> {
			pane[0] = new SegyTabbedPane();
			choose(pane[0].headerPanel, file);
		});
		assertEquals(2, pane[0].getTabCount());
		TableModel samples = pane[0].headerPanel.headerWidget.ensembleView.getTable().getModel();
		assertEquals(5, samples.getRowCount(), "the samples of the traces");
		// Column 4 is the fourth trace, trace index 3, and row 4 is its sample 4.
		assertEquals(Float.toString(SegyFiles.sample(3, 4)), samples.getValueAt(4, 4));
		assertEquals(4, pane[0].tracePanel.tablePane.getTable().getRowCount(), "a row per trace");
	}

	@Test
	void batchCheckValidatesTheFolderAndSetsTheSampleInterval() throws Exception
	{
		File input = Files.createDirectory(dir.resolve("input")).toFile();
		File file = SegyFiles.write(new File(input, "a.sgy"), ByteOrder.BIG_ENDIAN, Segy_FileHeader.formatIBM, 2, 4, 0);
		boolean[] checked = new boolean[2];
		// The watcher must start before the dialog is created, as creating it shows it modally and
		// blocks until the watcher disposes it.
		Thread watcher = drive(SegyBatchConvertDialog.class, dialog -> {
			dialog.inputPathField.setPath(input.getPath());
			dialog.outputPathField.setPath(input.getPath());
			checked[0] = dialog.validateFiles();
			checked[1] = dialog.convertFolder();
		});
		new SegyBatchConvertDialog();
		watcher.join();
		assertTrue(checked[0], "the folder's files are valid");
		assertTrue(!checked[1], "the output folder may not be the input folder");
		Segy segy = new Segy();
		segy.setFileName(file.getPath());
		assertEquals(4.0f, segy.sampleInterval(), "Check sets the files' sample interval to 4 ms (it was 2)");
		// Offset 3600 skips the 3200-byte text and 400-byte binary headers, bytesPerTrace skips
		// the first trace, and 116 is the zero-based start of trace header bytes 117-118, the
		// sample interval in microseconds: 4000 µs is 4 ms, read big-endian by ByteBuffer as the
		// file was written.
		assertEquals(4000, ByteBuffer.wrap(Files.readAllBytes(file.toPath())).getShort(3600 + segy.bytesPerTrace() + 116), "in the trace headers too");
	}

	@Test
	void refractionMenuOpensTheSegyTools() throws Exception
	{
		JMenuBar bar = new JMenuBar();
		new RefractionMenu(bar);
		JMenu menu = bar.getMenu(0);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < menu.getItemCount(); i++)
			names.add(menu.getItem(i).getText());
		// Items are found by their text, so their position in the menu does not matter.
		JMenuItem inspector = menu.getItem(names.indexOf("SEG-Y inspector"));
		JMenuItem batch = menu.getItem(names.indexOf("SEG-Y batch compression"));
		JMenuItem filter = menu.getItem(names.indexOf("SEG-Y header filter"));

		boolean[] shown = new boolean[2];
		Thread watcher = drive(SegyBatchConvertDialog.class, dialog -> shown[0] = true);
		// Each click opens a modal dialog inside doClick, so its watcher disposes it before
		// invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> batch.doClick());
		watcher.join();
		watcher = drive(HeaderFilterDialog.class, dialog -> shown[1] = true);
		SwingUtilities.invokeAndWait(() -> filter.doClick());
		watcher.join();
		assertTrue(shown[0] && shown[1], "the batch converter and the header filter");

		// The inspector is modeless, so the click returns with the window still showing, and it is
		// found among all windows.
		SwingUtilities.invokeAndWait(() -> inspector.doClick());
		ScreenCaptureDialog opened = null;
		for (Window window : Window.getWindows())
			if (window instanceof ScreenCaptureDialog && window.isShowing())
				opened = (ScreenCaptureDialog) window;
		assertTrue(opened != null, "the inspector, modeless");
		opened.dispose();
	}
}
