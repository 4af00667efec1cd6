package com.BrasaLin.Windows.Volume.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.SegyFiles;
import com.PecosCore.Seismic.Segy.Segy_FileHeader;
import com.BrasaLin.Volume.VolumeData;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The volume trace viewer. A volume's type and table come from hidden keys, so a map click finds no
 * trace; the viewer's sequence and signal view run on a gather given here.
 */
public class StackSequencePanelTest
{
	@TempDir
	Path dir;

	/** The sequence runs on the gather and the signal view draws its traces with the scales of the fields */
	@Test
	void traceViewerRunsTheSequenceIntoTheSignalView() throws Exception
	{
		File file = SegyFiles.write(dir.resolve("in.sgy").toFile(), ByteOrder.BIG_ENDIAN, Segy_FileHeader.formatIEEE, 3, 20, 0);
		StackSequencePanel[] panel = new StackSequencePanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new StackSequencePanel(new VolumeData("volume")));
		StackSequencePanel viewer = panel[0];
		Segy segy = new Segy();
		segy.setFileName(file.getPath());
		segy.populateEnsemble(viewer.sourceEnsemble, 0, 3, true, true);
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			viewer.optionCheckBox.setSelected(true);
			viewer.updateResult(true);
			viewer.signalPanel.getViewport().getView().setSize(300, 200);
			viewer.signalPanel.getViewport().getView().paint(image.getGraphics());
		});
		assertEquals(3, viewer.resultEnsemble.traceCount());
		assertEquals(64.0f, viewer.signalPanel.scaleX);
		assertTrue(viewer.signalPanel.showOption);
		assertEquals(Color.black.getRGB(), image.getRGB(32 + 1, 150), "the filled lobe of the first trace");
		assertEquals(Color.white.getRGB(), image.getRGB(200, 150), "right of the third trace");
	}
}
