/*
 * Checks that setting the hybrid GLI settings tab's layer spinner changes the open project's layer
 * count, and that a SettingsPanel built afterwards starts from the kept count. The temporary home
 * keeps the project's files out of any real home directory.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionProjects;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The hybrid GLI settings tab sets the project's layer count, kept with the project's parameters */
public class HybridGliJobsTest
{
	@BeforeAll
	static void home() throws Exception
	{
		TestEnsembles.temporaryHome();
	}

	@Test
	void settingsTabSetsTheLayerCount() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		HybridGliPanel[] panel = new HybridGliPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new HybridGliPanel());
		// Setting the spinner on the event thread is the only step between the panel and the
		// check, so its change handling alone must store the count.
		SwingUtilities.invokeAndWait(() -> panel[0].settingsPanel.layerSpinner.setValue(3));
		assertEquals(3, context.getCount());
		assertEquals(3, (int) new SettingsPanel().layerSpinner.getValue(), "a new tab shows the kept count");
	}
}
