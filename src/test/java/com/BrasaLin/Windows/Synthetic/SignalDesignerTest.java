package com.BrasaLin.Windows.Synthetic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The signal designer in its own window (MainFrame, not shown), through its buttons. Its parameter
 * names are hidden strings, so each design takes its parameters' defaults: a source of 1500 ms with the air wave
 * at 200 ms and the ground wave at 333 ms (5000 Hz, 0.05 ms samples), a 10 ms chirp, 2000 ms of random noise at 2
 * samples a ms about 25; the rate can't be set (it stays 0: no resampling).
 */
public class SignalDesignerTest
{
	@TempDir
	Path dir;

	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	static void click(JButton button) throws Exception
	{
		SwingUtilities.invokeAndWait(button::doClick);
	}

	static boolean dark(BufferedImage image, int x, int y)
	{
		for (int dx = -1; dx <= 1; dx++)
		{
			Color c = new Color(image.getRGB(x + dx, y));
			if (c.getRed() < 160 && c.getGreen() < 160 && c.getBlue() < 160)
				return true;
		}
		return false;
	}

	/** Presses the button (or menu item) and picks the file in the file chooser it opens */
	public static void chooseFile(AbstractButton button, File file) throws Exception
	{
		Thread watcher = new Thread(() -> {
			try
			{
				for (int wait = 0; wait < 1000; wait++)
				{
					Thread.sleep(10);
					for (Window window : Window.getWindows())
					{
						JFileChooser chooser = (window instanceof JDialog && window.isShowing()) ? StartTest.components((JDialog) window, JFileChooser.class).stream().findFirst().orElse(null) : null;
						if (chooser != null)
						{
							SwingUtilities.invokeLater(() -> {
								chooser.setSelectedFile(file);
								chooser.approveSelection();
							});
							return;
						}
					}
				}
			}
			catch (InterruptedException e)
			{
			}
		});
		watcher.start();
		SwingUtilities.invokeAndWait(button::doClick);
		watcher.join();
	}

	static void clickCanvas(PlotCanvas canvas, double amplitude, double time, int button)
	{
		MapLayerType t = canvas.getAxes();
		int mask = (button == MouseEvent.BUTTON1) ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		canvas.mouseClicked(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, mask, t.toPixelX(amplitude), t.toPixelY(time), 1, false, button));
	}

	@Test
	void designDrawScaleSaveAndLoad() throws Exception
	{
		MainFrame frame = new MainFrame();
		SyntheticSignalPanel panel = frame.mainPanel;
		PlotCanvas canvas = panel.plotPanel.getCanvas();
		canvas.setSize(416, 616);
		SignalGenerator signal = panel.signalGenerator;

		// a source: time down, the wiggle out at its arrivals and on the zero line between them
		click(panel.sourceButton);
		assertEquals(30001, signal.samples.length);
		assertEquals(0.05, signal.sampleInterval, 1e-12);
		int ground = com.BrasaLin.Ensemble.Worker.TestEnsembles.peak(signal.samples, 6000, 7300), air = 200 * 20;
		assertEquals(1.0e6 / 3000, ground * 0.05, 0.05);
		assertTrue(signal.samples[ground] > 0.8);
		assertEquals(0.5, signal.samples[air], 0.01);
		BufferedImage image = canvas.getImage();
		MapLayerType t = canvas.getAxes();
		assertEquals(MapLayerType.CanvasLayerOrder.Inverted, t.getLayerOrder());
		assertTrue(dark(image, t.toPixelX(signal.samples[ground]), t.toPixelY(ground * 0.05)));
		assertTrue(dark(image, t.toPixelX(0.5), t.toPixelY(200)));
		assertTrue(dark(image, t.toPixelX(0), t.toPixelY(1000)));
		assertTrue(!dark(image, t.toPixelX(0.6), t.toPixelY(1000)));

		// a series drawn with three clicks and a right click, then the signal scaled by it
		clickCanvas(canvas, 0.5, 0, MouseEvent.BUTTON1);
		clickCanvas(canvas, 0.5, 1400, MouseEvent.BUTTON1);
		clickCanvas(canvas, 0.0, 1500, MouseEvent.BUTTON1);
		clickCanvas(canvas, 0.0, 1500, MouseEvent.BUTTON3);
		assertNotNull(panel.currentSeries);
		assertEquals(3, panel.currentSeries.xValues.length);
		assertEquals(1400, panel.currentSeries.yValues[1], 5);
		double gain = Math.abs(panel.currentSeries.xValues[0]);
		assertEquals(0.5, gain, 0.02);
		float before = signal.samples[ground];
		click(panel.scaleButton);
		assertEquals(before * gain, signal.samples[ground], 0.02);

		// saved and loaded back
		File file = dir.resolve("source.txt").toFile();
		float[] saved = signal.samples.clone();
		chooseFile(panel.saveButton, file);
		assertTrue(file.isFile());
		assertEquals("0.05 0.0", Files.readAllLines(file.toPath()).get(0));
		click(panel.clearDataButton);
		assertNull(panel.currentSeries);
		assertEquals(0, panel.pointPicker.getPointCount(), "the points the series was drawn with are drawn no more");

		// a chirp and random noise replace it
		click(panel.chirpButton);
		assertEquals(11, signal.samples.length);
		assertEquals(Math.sin(5 * Math.PI * 1e-4), signal.samples[10], 1e-6, "a 0-10 Hz sweep over 2 s, at 10 ms");
		click(panel.playButton);
		assertEquals(4001, signal.samples.length);
		double mean = 0;
		for (float s : signal.samples)
			mean += s / signal.samples.length;
		assertEquals(25, mean, 3);
		image = canvas.getImage();
		assertTrue(canvas.getAxes().getHorizontalEnd() > 100);

		chooseFile(panel.openButton, file);
		assertArrayEquals(saved, signal.samples);
		assertEquals(0.05, signal.sampleInterval, 1e-12);

		File notes = dir.resolve("notes.txt").toFile();
		Files.write(notes.toPath(), java.util.List.of("no signal here"));
		chooseFile(panel.openButton, notes);
		assertEquals(0, signal.samples.length, "a file that can't be read next shows no signal, not the last one, and saves none");
	}
}
