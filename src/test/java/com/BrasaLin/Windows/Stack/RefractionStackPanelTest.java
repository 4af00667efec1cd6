/*
 * Drives a RefractionStackPanel without any window by typing into its fields and clicking its
 * buttons, then reads the stacked ensemble, scanned velocity, trace positions and status text from
 * its plot panel. The synthetic traces are assigned straight to the panel's traces field, and
 * header edits made between clicks of Start are picked up by the next stack. The first test also
 * opens a project, so that choosing another stack version can be seen to clear the panel's
 * results.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.time.Duration;

import com.BrasaLin.Windows.Refraction.RefractionProjects;
import org.junit.jupiter.api.Test;

/**
 * The interactive refraction stack, from the gather at the stack point to the stack view. (The map
 * tab is not built: its bin choices are formatted with hidden strings.)
 */
public class RefractionStackPanelTest
{
	@Test
	void gatherAtTheStackPointIsStacked() throws Exception
	{
		TestEnsembles.temporaryHome();
		RefractionContext context = RefractionProjects.open();
		context.interpolators().addVersion("main");

		RefractionStackPanel panel = new RefractionStackPanel();
		panel.endOffsetField.setText("2000");
		panel.sampleCountField.setText("20");
		panel.stepField.setText("4");
		// postActionEvent fires the field's action listeners as Enter would, and that alone is
		// expected to copy the fields into the plot panel's parameters.
		panel.sampleCountField.postActionEvent();
		assertEquals(20, panel.plotPanel.getParameters().sampleCount, "a field's Enter takes the fields in");

		// a refraction at 2500 m/s: a pulse at 1000 |offset| / 2500 ms, and a level of 1 at the
		// traces' end on traces 100 m apart
		panel.traces = TestEnsembles.ensemble(24, 250, 4.0f, (i, t) -> Math.exp(-Math.pow((t - 40.0 * (i + 1)) / 10.0, 2)) + (t > 990.0 ? 1.0 : 0.0));
		panel.startButton.doClick();
		float[] last = panel.plotPanel.stack.trace(19).data().cloneData();
		// Both of the last two samples lie past 990 ms, where every trace carries the level of 1,
		// so the stack's final sample should match the one before it within 5%.
		assertEquals(last[last.length - 2], last[last.length - 1], 0.05 * last[last.length - 2], "the stack keeps the traces' last sample");
		// The 24 traces run from 100 to 2400 m in 100 m steps, so an end offset of 2000 m keeps 20
		// of them.
		assertEquals(20, panel.plotPanel.stack.traceCount(), "the traces of the offset range 100-2000 m are stacked");
		assertEquals(2500.0, panel.plotPanel.velocity, 200.0, "the scan finds the refractor velocity");
		panel.sortBox.setSelected(true);
		panel.binSizeField.setText("8.8");
		panel.binSizeField.postActionEvent();
		// 1100 / 8.8 gives exactly bin 125, and header slot 0 holds that bin's centre: 125 × 8.8 +
		// 8.8 / 2 = 1104.4.
		assertEquals(1104.4, panel.plotPanel.stack.trace(10).header().getDouble(0), 1e-6, "the trace at 1100 m (125 bins of 8.8 m) is stacked in the bin from 1100 m");
		panel.traces.trace(1).dead = true;
		panel.startButton.doClick();
		assertEquals(19, panel.plotPanel.stack.traceCount(), "a dead trace is left out of the stack");
		panel.traces.trace(4).header().putDouble(2, 8765432.1);
		// With its offset slot zeroed, this trace's distance is expected from the two northings:
		// 8765898.3 − 8765432.1 = 466.2 m.
		panel.traces.trace(4).header().putDouble(4, 0.0);
		panel.traces.trace(4).header().putDouble(5, 8765898.3);
		panel.offsetMaxField.setText("466.2");
		panel.startButton.doClick();
		// Trace 1 is still dead, so the range holds the traces at 100, 300 and 400 m plus this one
		// at 466.2 m, which makes four.
		assertEquals(4, panel.plotPanel.stack.traceCount(), "the offset range 100-466.2 m holds the trace 466.2 m north of a shot at UTM northing 8765432.1");
		panel.sortBox.setSelected(false);
		panel.endOffsetField.setText("466.2");
		panel.startButton.doClick();
		assertEquals(4, java.util.Arrays.stream(panel.plotPanel.traces.tracePositions()).filter(x -> !Double.isNaN(x)).count(), "the view of the offsets 0-466.2 m shows the stacked trace 466.2 m north of the shot too");

		context.interpolators().addVersion("second");
		panel.fileSelector.stackCombo.setSelectedItem("second");
		assertEquals("second", panel.currentKey);
		// Choosing another version must drop the last stack, the traces and the status counts, so
		// nothing from the previous version remains.
		assertEquals(null, panel.plotPanel.stack, "another stack chosen drops the last one: none is drawn or counted, as in a panel opened on it");
		assertEquals(null, panel.plotPanel.traces.ensemble);
		assertEquals("0 traces, 0 stacked, velocity 0", panel.plotPanel.statusLabel.getText());
	}

	/** The stack view's grid, shown, draws its lines at the offset bins' edges up to the offset range's ends, and paints a view zoomed out by the wheel at once: its 100 ms lines stop once they lie less than a pixel apart */
	@Test
	void zoomedOutGridPaints() throws Exception
	{
		TestEnsembles.temporaryHome();
		RefractionStackPanel panel = new RefractionStackPanel();
		panel.traces = TestEnsembles.ensemble(24, 250, 4.0f, (i, t) -> Math.exp(-Math.pow((t - 40.0 * (i + 1)) / 10.0, 2)));
		panel.startButton.doClick();
		panel.gridBox.doClick();
		PlotCanvas canvas = panel.plotPanel.getCanvas();
		// The canvas needs a size before getImage can map world values to pixels.
		canvas.setSize(600, 500);
		assertEquals(Color.lightGray.getRGB(), canvas.getImage().getRGB(12, canvas.getAxes().toPixelY(900.0)), "a 100 ms line");
		// Trace 3 moves from 400 m to 466.2 m, the new upper end of the offset range.
		panel.traces.trace(3).header().putDouble(4, 466.2);
		panel.sortBox.setSelected(true);
		panel.binSizeField.setText("33.3");
		panel.offsetMinField.setText("99.9");
		panel.endOffsetField.setText("500");
		panel.offsetMaxField.setText("466.2");
		panel.startButton.doClick();
		java.awt.image.BufferedImage image = canvas.getImage();
		// The bins start at 99.9 m, and 99.9 + 11 × 33.3 = 466.2, so both range ends fall on bin
		// edges.
		for (double x : new double[] { 99.9, 466.2 })
			assertEquals(Color.lightGray.getRGB(), image.getRGB(canvas.getAxes().toPixelX(x), canvas.getAxes().toPixelY(950.0)), "the line at " + x + " m, an end of the range 99.9-466.2 m and the edge of the 33.3 m bin holding the trace there");
		for (int i = 0; i < 70; i++)
			canvas.mouseWheelMoved(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 300, 250, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
		// Seventy wheel steps zoom the view far out, and the preemptive timeout fails the test if
		// the repaint does not finish within 10 s.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> canvas.getImage());
	}
}
