package com.BrasaLin.Windows.Volume.Stack.Attributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.BrasaLin.Volume.VolumeData;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * J247 the volume attributes pane: its page runs the pane's sequence on the volume. The volume's type is a
 * hidden key, so the page finds no ensemble and runs on no trace.
 */
public class AttributesPaneTest
{
	@Test
	void pageRunsThePaneSequenceOnTheVolume() throws Exception
	{
		AttributesPane[] pane = new AttributesPane[1];
		int[] traces = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			pane[0] = new AttributesPane(new VolumeData("volume"));
			traces[0] = ((SequenceAction) pane[0].pageView.getComponent(0)).run();
		});
		SequenceAction page = (SequenceAction) pane[0].pageView.getComponent(0);
		assertSame(pane[0].worker, page.worker);
		assertSame(pane[0].volume, page.volume);
		assertSame(pane[0].pageView, pane[0].getLeftComponent());
		assertEquals(0, traces[0]);
		assertEquals("0 traces processed", page.statusLabel.getText());
	}
}
