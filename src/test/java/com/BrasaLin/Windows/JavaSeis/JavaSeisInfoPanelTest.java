/*
 * Writes a small JavaSeis dataset into a temporary folder: a FileProperties.xml of axis and
 * trace-property metadata, plus a TraceHeaders file. Each test then builds a JavaSeisInfoPanel on
 * the event thread, sets its file chooser's path and broadcasts that path to the chooser's
 * listeners. Afterwards the panel's info, axis, trace-property and raw-header tables are read
 * through their table models. The first test checks the grid, axes and first-frame headers; the
 * second checks that a non-dataset folder empties the tables, as on a fresh panel.
 */
package com.BrasaLin.Windows.JavaSeis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The grid, axes and first frame's trace headers of a small 5-D JavaSeis dataset */
public class JavaSeisInfoPanelTest
{
	@TempDir
	Path dir;

	static String par(String name, String value)
	{
		return "<par name=\"" + name + "\" type=\"string\"> " + value + " </par>\n";
	}

	static String property(String label, int offset)
	{
		// Each trace property is one INTEGER at the given byte offset, so CHAN at 0 and FFID at 4
		// fill the 8-byte HeaderLengthBytes.
		return "<parset name=\"" + label + "\">" + par("label", label) + par("description", label) + par("format", "INTEGER")
				+ par("elementCount", "1") + par("byteOffset", Integer.toString(offset)) + "</parset>\n";
	}

	void writeDataset() throws Exception
	{
		// 4 samples, 3 traces, 2 frames, 1 volume and 1 hypercube; the first test's expected
		// counts come from these.
		writeDataset("4 3 2 1 1");
	}

	/** The dataset with axes of these lengths (samples, traces, then frames, volumes, hypercubes) */
	void writeDataset(String lengths) throws Exception
	{
		String xml = "<parset name=\"JavaSeis Metadata\">\n<parset name=\"FileProperties\">\n" + par("DataType", "CMP") + par("TraceFormat", "FLOAT")
				+ par("ByteOrder", "BIG_ENDIAN") + par("AxisLabels", "TIME CHANNEL FFID VOLUME HYPERCUBE") + par("AxisUnits", "ms m m m m")
				+ par("AxisDomains", "time space space space space") + par("AxisLengths", lengths) + par("LogicalOrigins", "0 1 10 1 1")
				+ par("LogicalDeltas", "1 1 1 1 1") + par("PhysicalOrigins", "0 0 0 0 0") + par("PhysicalDeltas", "2 25 50 1 1")
				+ par("HeaderLengthBytes", "8") + "</parset>\n<parset name=\"TraceProperties\">\n" + property("CHAN", 0) + property("FFID", 4)
				+ "</parset>\n</parset>\n";
		Files.writeString(dir.resolve("FileProperties.xml"), xml);
		// 2 frames of 3 traces at 8 header bytes each gives 48 bytes; ByteBuffer writes big-endian
		// by default, matching the BIG_ENDIAN ByteOrder declared above.
		ByteBuffer headers = ByteBuffer.allocate(2 * 3 * 8);
		for (int frame = 0; frame < 2; frame++)
			for (int t = 0; t < 3; t++)
				headers.putInt(t + 1).putInt(10 + frame);
		try (FileOutputStream output = new FileOutputStream(dir.resolve("TraceHeaders").toFile()))
		{
			output.write(headers.array());
		}
	}

	@Test
	void panelShowsGridAxesAndRawHeaders() throws Exception
	{
		writeDataset();
		// A one-element array lets the lambda run on the event thread and hand the panel back.
		JavaSeisInfoPanel[] panel = new JavaSeisInfoPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new JavaSeisInfoPanel();
			panel[0].fileChooser.setPath(dir.toString());
			panel[0].fileChooser.getListeners().broadcast(panel[0].fileChooser, dir.toString());
		});
		TableModel info = panel[0].infoTable.getModel();
		// The rows run from the outermost axis to the innermost, so volumes come first and samples
		// fourth.
		assertEquals("1", info.getValueAt(0, 1), "volumes per hypercube");
		assertEquals("2", info.getValueAt(1, 1), "frames per volume");
		assertEquals("3", info.getValueAt(2, 1), "traces per frame");
		assertEquals("4", info.getValueAt(3, 1), "samples per trace");
		assertEquals("BIG_ENDIAN", info.getValueAt(5, 1));
		assertEquals("CMP", info.getValueAt(6, 1), "data type");
		TableModel axes = panel[0].axisTable.getModel();
		assertEquals(6, axes.getColumnCount());
		assertEquals("FFID", axes.getValueAt(1, 3), "labels row, third axis");
		assertEquals("3", axes.getValueAt(3, 2), "lengths row, second axis");
		// The channel axis's physical delta of 25 is shown as a double.
		assertEquals("25.0", axes.getValueAt(6, 2), "physical deltas row");
		TableModel raw = panel[0].headerTable.getModel();
		assertEquals(3, raw.getRowCount());
		assertEquals("CHAN", raw.getColumnName(0));
		// Row 2 is the third trace, whose CHAN is 3.
		assertEquals("3", raw.getValueAt(2, 0));
		// An FFID of 10 rather than 11 shows that only frame 0's headers are listed.
		assertEquals("10", raw.getValueAt(2, 1), "the first frame");
	}

	/** A folder that is no JavaSeis dataset, chosen after one (a line, whose trace properties are listed), shows no axes and no trace properties, as a panel opened on it shows none */
	@Test
	void folderAfterDatasetShowsNoAxes() throws Exception
	{
		// Only two lengths make a line of 4 samples by 3 traces, although the header file still
		// holds 48 bytes.
		writeDataset("4 3");
		Path other = Files.createDirectory(dir.resolve("other"));
		JavaSeisInfoPanel[] panel = new JavaSeisInfoPanel[2];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new JavaSeisInfoPanel();
			for (String path : new String[] { dir.toString(), other.toString() })
			{
				panel[0].fileChooser.setPath(path);
				panel[0].fileChooser.getListeners().broadcast(panel[0].fileChooser, path);
			}
			// A second panel opened straight on the other folder gives the empty state that the
			// first panel is compared with.
			panel[1] = new JavaSeisInfoPanel();
			panel[1].fileChooser.setPath(other.toString());
			panel[1].fileChooser.getListeners().broadcast(panel[1].fileChooser, other.toString());
		});
		assertEquals(0, panel[1].axisTable.getModel().getRowCount(), "fresh panel");
		assertEquals(0, panel[0].infoTable.getModel().getRowCount());
		assertEquals(0, panel[0].axisTable.getModel().getRowCount(), "the dataset's axes are gone");
		assertEquals(0, panel[1].traceTable.getModel().getRowCount(), "fresh panel's trace properties");
		assertEquals(0, panel[0].traceTable.getModel().getRowCount(), "the dataset's CHAN and FFID are gone");
	}
}
