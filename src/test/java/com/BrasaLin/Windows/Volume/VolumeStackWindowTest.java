package com.BrasaLin.Windows.Volume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Volume.VolumeManager;
import com.BrasaLin.Windows.Volume.Stack.VolumeStackWidget;
import com.PecosCore.Shared.SharedApplicationData;

import java.io.File;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The volume stack window, opened from the volume pane for the selected volume; the pane opens one project
 * after another. The project's volume folder and a volume's type and connection come from hidden keys and
 * driver names: the pane lists no volume, and the stack panel builds nothing.
 */
public class VolumeStackWindowTest
{
	@Test
	void paneOpensTheStackWindowOfTheSelectedVolume() throws Exception
	{
		VolumePane[] pane = new VolumePane[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				pane[0] = (VolumePane) Class.forName(VolumePane.class.getName()).getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			assertEquals(0, pane[0].volumeList.getModel().getSize(), "hidden folder name: no volume listed");
			pane[0].volumeList.setListData(new String[] { "volume" });
			pane[0].volumeList.setSelectedIndex(0);
			pane[0].stackButton.doClick();
		});
		assertEquals("volume", VolumeManager.getInstance().label);
		assertEquals(1, pane[0].tabs.getTabCount());
		VolumeStackWidget widget = (VolumeStackWidget) pane[0].tabs.getComponentAt(0);
		JTabbedPane tabs = (JTabbedPane) widget.getComponent(0);
		assertEquals(2, tabs.getTabCount());

		SwingUtilities.invokeAndWait(() -> {
			for (String project : new String[] { "first", "second" })
			{
				pane[0].projectCombo.setSelectedItem(project);
				pane[0].openButton.doClick();
			}
		});
		assertTrue(VolumeManager.getInstance().getVolumePath().endsWith("second"), "the project chosen after another opens");
	}

	/** A volume whose folder is missing is not opened, and leaves none open: the next one opens by its name */
	@Test
	void failedOpenLeavesNoVolumeOpen() throws Exception
	{
		TestEnsembles.temporaryHome();
		VolumeManager manager = new VolumeManager() {};
		assertThrows(Exception.class, () -> manager.openVolumeByName("missing"));
		new File(SharedApplicationData.singleton().volumeProjectPath(), "present").mkdirs();
		manager.openVolumeByName("present");
		assertTrue(manager.getVolumePath().endsWith("present"));
	}
}
