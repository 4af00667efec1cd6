/*
 * Checks three-component rotation in the shear tool, with the same SEG-Y file given as all three
 * components so each output trace is a copy or negation of the input that the asserts can predict.
 * ShearData computes the rotated channels for a window of traces and exports them as text while
 * counting progress. ShearPanel holds the chosen files, a sample index field that sets which trace
 * the view starts at, and input and comparison panels that must empty when a file chosen after
 * them can't be read.
 */
package com.BrasaLin.Windows.Shear;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Seismic.Segy.SegyFiles;
import com.PecosCore.Seismic.Segy.Segy_FileHeader;
import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Three-component rotation of three SEG-Y files into the shear window's display, and its export; an unreadable file after them leaves nothing drawn.
 */
public class ShearPanelTest
{
	@Test
	void componentsAreRotatedShownAndExported() throws Exception
	{
		TestEnsembles.temporaryHome();
		RefractionContext context = RefractionProjects.open();

		// Five traces of ten samples, used for all three components, so Z, N and E are equal.
		File z = SegyFiles.write(File.createTempFile("shear", ".sgy"), ByteOrder.BIG_ENDIAN, Segy_FileHeader.formatIEEE, 5, 10, 0);
		ShearData data = new ShearData();
		data.primaryFile.setFileName(z.getPath(), false);
		data.secondaryFile.setFileName(z.getPath(), false);
		data.tertiaryFile.setFileName(z.getPath(), false);
		// ShearData is marked valid by hand, as compute is called here without the panel.
		data.valid = true;
		data.angleRadians = Math.PI / 2;
		data.tiltRadians = 0.0;
		EnsembleDisplay graph = new EnsembleDisplay(6);
		graph.setColumnCount(4);
		// The first asserted trace holds input trace index 1, so the view starts at the second
		// trace and holds three.
		data.compute(graph, 2, 3);
		assertEquals(3, data.firstChannel.ensemble.traceCount());
		float s = SegyFiles.sample(1, 4);
		assertEquals(s, data.firstChannel.ensemble.trace(0).data().cloneData()[4], 1e-4, "L = Z without tilt");
		// With equal inputs, Q = E gives s and T = -N gives -s.
		assertEquals(s, data.secondChannel.ensemble.trace(0).data().cloneData()[4], 1e-4, "Q = E at 90 degrees");
		assertEquals(-s, data.thirdChannel.ensemble.trace(0).data().cloneData()[4], 1e-4, "T = -N at 90 degrees");

		File out = File.createTempFile("shear", ".txt");
		data.outputPath = out.getPath();
		JProgressBar progress = new JProgressBar();
		data.export(progress);
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(5 * 11, lines.size(), "a line a trace and one a sample");
		assertEquals("trace 1", lines.get(0));
		assertEquals("8.0 4.25 4.25 -4.25", lines.get(5), "the time, then the three components");
		assertEquals("trace 2", lines.get(11));
		// Progress counts traces, 5 when all are written.
		assertEquals(5, progress.getValue());
		// A directory as output path can't be opened as a file.
		data.outputPath = out.getParent();
		data.export(progress);
		assertEquals(0, progress.getValue(), "an export that can't write its file after one that did shows none done");

		ShearPanel[] panel = new ShearPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new ShearPanel();
			panel[0].primaryFileChooser.setPath(z.getPath());
			panel[0].secondaryFileChooser.setPath(z.getPath());
			panel[0].tertiaryFileChooser.setPath(z.getPath());
			panel[0].refreshStatus();
			// Entered twice, to check that entering the clamped value again behaves like the first
			// entry.
			for (int i = 0; i < 2; i++)
			{
				panel[0].sampleIndexField.setText("9");
				panel[0].sampleIndexField.postActionEvent();
			}
		});
		// With 5 traces and a view of 3, the last start is trace 3, so 9 becomes 3.
		assertEquals("3", panel[0].sampleIndexField.getText(), "a trace past the last the view can start at is entered as that one");
		assertEquals(3, panel[0].data.firstChannel.ensemble.traceCount(), "also when it is entered again");

		assertEquals(3, panel[0].data.firstChannel.input.traceCount());
		// Each comparison array holds the 10 samples of a trace.
		assertEquals(10, panel[0].firstComparison.first.length);
		File bad = File.createTempFile("shear", ".sgy");
		Files.write(bad.toPath(), new byte[] { 1, 2, 3 });
		SwingUtilities.invokeAndWait(() -> {
			panel[0].outputPathField.setText(out.getPath());
			// Export runs first, then the primary file becomes the 3-byte file, too short to be
			// SEG-Y.
			panel[0].runButton.doClick();
			panel[0].primaryFileChooser.setPath(bad.getPath());
			panel[0].refreshStatus();
		});
		// Component 4 of the graph widget is taken as the input plot, whose first paintable draws
		// the input ensemble.
		EnsemblePaintable input = (EnsemblePaintable) ((PlotPanel) panel[0].graphWidget.getComponent(4)).getCanvas().getPaintables().get(0).paintable;
		assertEquals(0, input.ensemble.traceCount(), "nor after an export: the input panels show no traces of the files before");
		assertEquals(0, panel[0].data.firstChannel.input.traceCount(), "an unreadable file after readable ones: the input panels show no traces of the files before");
		assertEquals(0, panel[0].data.thirdChannel.input.traceCount());
		assertEquals(0, panel[0].firstComparison.first.length, "nor do the comparisons");
		assertEquals(0, panel[0].thirdComparison.second.length);

		File one = SegyFiles.write(File.createTempFile("shear", ".sgy"), ByteOrder.BIG_ENDIAN, Segy_FileHeader.formatIEEE, 1, 10, 0);
		SwingUtilities.invokeAndWait(() -> {
			panel[0].primaryFileChooser.setPath(one.getPath());
			panel[0].secondaryFileChooser.setPath(one.getPath());
			panel[0].tertiaryFileChooser.setPath(one.getPath());
			panel[0].refreshStatus();
			panel[0].sampleIndexField.setText("2");
			panel[0].sampleIndexField.postActionEvent();
		});
		// One trace: any start past it clamps to trace 1.
		assertEquals("1", panel[0].sampleIndexField.getText(), "files of one trace: a trace past it is entered as the first");
		assertEquals(1, panel[0].data.firstChannel.ensemble.traceCount(), "and the view shows it");
	}
}
