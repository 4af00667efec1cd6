/*
 * Checks the SEG-Y byte inspector widget and the header filter dialog on files of a few traces.
 * The widget follows a Segy: setting the file name on it refills a header table of bytes by trace
 * and a sample table, and the trace number field moves the view, clamping what it is given to the
 * file's traces. The filter dialog is driven by SegyToolsTest.drive, and its output is read back
 * through a Segy given a dictionary entry for the record number.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.SegyFiles;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Seismic.Segy.Segy_FileHeader;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Trace-header byte inspector and header-range filter on a small SEG-Y file */
public class SegyWindowsTest
{
	@TempDir
	Path dir;

	@Test
	void byteInspectorShowsHeaderBytesAndSamplesOfTheFirstTraces() throws Exception
	{
		// Three traces of six samples, little-endian IEEE floats.
		File file = SegyFiles.write(dir.resolve("in.sgy").toFile(), ByteOrder.LITTLE_ENDIAN, Segy_FileHeader.formatIEEE, 3, 6, 0);
		Segy segy = new Segy();
		SegyHeaderWidget[] widget = new SegyHeaderWidget[1];
		SwingUtilities.invokeAndWait(() -> {
			// The widget is made before the file is set, so its tables come from following the
			// Segy's file change.
			widget[0] = new SegyHeaderWidget(segy);
			segy.setFileName(file.getPath());
		});
		assertEquals("1", widget[0].traceNumberField.getText(), "a file of fewer traces than the view starts at its first");
		assertEquals(0, widget[0].traceSlider.getMaximum(), "and can start nowhere else");
		TableModel headers = widget[0].binaryHeaderView.getTable().getModel();
		assertEquals(4, headers.getColumnCount(), "the byte column and the three traces");
		// Columns are named by one-based trace number, so column 2 is trace 2.
		assertEquals("2", headers.getColumnName(2));
		assertEquals("101", headers.getValueAt(8, 2), "bytes 9-12 as Int, little-endian");
		TableModel samples = widget[0].ensembleView.getTable().getModel();
		assertEquals(6, samples.getRowCount());
		// Row 5, column 3 is sample 5 of the third trace, trace index 2.
		assertEquals(Float.toString(SegyFiles.sample(2, 5)), samples.getValueAt(5, 3));
		SwingUtilities.invokeAndWait(() -> {
			widget[0].traceNumberField.setText("2");
			// postActionEvent fires the field as pressing Enter would.
			widget[0].traceNumberField.postActionEvent();
		});
		// Starting at trace 2 leaves traces 2 and 3, so the value 101 moves from column 2 to
		// column 1.
		assertEquals(3, headers.getColumnCount(), "traces 2 and 3");
		assertEquals("101", headers.getValueAt(8, 1));
		assertEquals(Float.toString(SegyFiles.sample(1, 5)), samples.getValueAt(5, 1), "the sample view follows to trace 2");
		SwingUtilities.invokeAndWait(() -> {
			widget[0].traceNumberField.setText("0");
			widget[0].traceNumberField.postActionEvent();
		});
		assertEquals("1", widget[0].traceNumberField.getText(), "a trace before the first goes to the first");
		assertEquals("1", widget[0].binaryHeaderView.getTable().getModel().getColumnName(1));
		SwingUtilities.invokeAndWait(() -> {
			// The bad entry is followed by a good one, and the assertion below checks the good one
			// still moves the view.
			widget[0].traceNumberField.setText("2x");
			widget[0].traceNumberField.postActionEvent();
			widget[0].traceNumberField.setText("2");
			widget[0].traceNumberField.postActionEvent();
		});
		assertEquals("2", widget[0].binaryHeaderView.getTable().getModel().getColumnName(1), "a number mistyped leaves the field working");
		SwingUtilities.invokeAndWait(() -> {
			// With 3 traces, 5 becomes 3, and the view then starts at the last trace.
			widget[0].traceNumberField.setText("5");
			widget[0].traceNumberField.postActionEvent();
		});
		assertEquals("3", widget[0].binaryHeaderView.getTable().getModel().getColumnName(1), "a trace past the last goes to the last");
		File text = dir.resolve("notes.txt").toFile();
		// A hundred zero bytes are too short to hold the 3600 bytes of SEG-Y file headers.
		java.nio.file.Files.write(text.toPath(), new byte[100]);
		SwingUtilities.invokeAndWait(() -> segy.setFileName(text.getPath()));
		assertEquals(0, widget[0].binaryHeaderView.getTable().getColumnCount(), "a file that can't be read next shows no headers, not the last file's");
		assertEquals(0, widget[0].ensembleView.getTable().getColumnCount(), "nor its samples");
		File many = SegyFiles.write(dir.resolve("many.sgy").toFile(), ByteOrder.BIG_ENDIAN, Segy_FileHeader.formatIEEE, 60, 2, 0);
		Segy other = new Segy();
		SwingUtilities.invokeAndWait(() -> {
			// A new widget on a new Segy, so nothing from the earlier file carries over.
			widget[0] = new SegyHeaderWidget(other);
			other.setFileName(many.getPath());
		});
		assertEquals("1", widget[0].binaryHeaderView.getTable().getModel().getColumnName(1), "a file of 60 traces opens at its first too, not at trace 51");
	}

	@Test
	void headerFilterWritesTheTracesInRange() throws Exception
	{
		// Four traces of five samples; trace index 1 holds record 101 and trace index 2 holds
		// record 102.
		File input = SegyFiles.write(dir.resolve("in.sgy").toFile(), ByteOrder.BIG_ENDIAN, Segy_FileHeader.formatIBM, 4, 5, 0);
		File output = dir.resolve("filtered.sgy").toFile();
		boolean[] refused = new boolean[2];
		boolean[] closed = new boolean[1];
		Thread watcher = SegyToolsTest.drive(HeaderFilterDialog.class, shown -> {
			shown.inputFileWidget.setPath(input.getPath());
			shown.outputFileWidget.setPath(input.getPath());
			refused[0] = !shown.saveFilteredHeader();
			shown.outputFileWidget.setPath(dir.resolve("none").resolve("out.sgy").toString());
			refused[1] = !shown.saveFilteredHeader();
			shown.outputFileWidget.setPath(output.getPath());
			// Bytes 9-12 of a SEG-Y trace header hold the field record number; the count of two
			// below shows both bounds, 101 and 102, are kept.
			shown.headerIndexField.setText("9");
			shown.lowerBoundField.setText("101");
			shown.upperBoundField.setText("102");
			// OK writes and closes, and closed is read after the click on the same event thread.
			shown.okButton.doClick();
			closed[0] = !shown.isDisplayable();
		});
		new HeaderFilterDialog();
		watcher.join();
		assertTrue(refused[0], "the input is not written over");
		assertTrue(refused[1], "an output that can't be written is not reported as written");
		assertTrue(closed[0], "OK closes the dialog once the file is written");
		Segy_Dictionary dictionary = new Segy_Dictionary();
		// The entry reads bytes 9-12 as an Int named Record, so the filtered traces' record
		// numbers can be looked up below.
		dictionary.addEntry(EnsembleHeaderDictionary.traceGroup, "Record", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);
		Segy filtered = new Segy();
		filtered.setFileName(output.getPath());
		filtered.setSegyDictionary(dictionary);
		assertTrue(filtered.isFileOK());
		assertEquals(2, filtered.traceCount(), "field records 101 and 102");
		Ensemble ensemble = new Ensemble();
		filtered.populateEnsemble(ensemble, 0, 2, true, false);
		int record = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, "Record");
		assertEquals(102, ensemble.trace(1).header().getInt(record));
		// The second trace out is the third trace in, trace index 2, with its samples unchanged.
		assertEquals(SegyFiles.sample(2, 4), ensemble.trace(1).data().cloneData()[4]);
		assertFalse(ensemble.trace(0).dead);
	}
}
