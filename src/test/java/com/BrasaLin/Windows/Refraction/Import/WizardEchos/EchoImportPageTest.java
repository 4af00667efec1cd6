/*
 * Builds a three-entry Pecos file, points a WizardSegySettings at it, and drives EchoImportPage on
 * the event thread through reset, enter, the edits a user would make and leave. The assertions
 * afterwards read only the settings object, so they check what leavePage copied out of the page's
 * rows and fields.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Refraction.Import.WizardSegy.WizardSegySettings;
import com.PecosCore.Data.PecosFile;

/**
 * The Echos import options page: its mapping rows offer the Pecos file's entries and leaving the page
 * stores the options.
 */
public class EchoImportPageTest
{
	@Test
	void optionsPageFillsTheSettings() throws Exception
	{
		File dir = Files.createTempDirectory("echoimport").toFile();
		File file = new File(dir, "entries.pecos");
		// The file is written as an int count followed by that many modified-UTF strings, the
		// layout PecosFile is handed here; the three names become the combo items counted below.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
		{
			out.writeInt(3);
			out.writeUTF("OFFSET");
			out.writeUTF("CDP");
			out.writeUTF("ELEV");
		}
		WizardSegySettings settings = new WizardSegySettings();
		settings.description = "echos";
		settings.pecosFile = new PecosFile(file.getPath());

		int[] items = new int[1];
		Object[] first = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			EchoImportPage page = new EchoImportPage(settings);
			page.enableCheckBox.setSelected(true);
			page.resetPage();
			// resetPage then enterPage is the order a wizard shows a page in; the rows' combo
			// items are read only after both calls.
			page.enterPage();
			items[0] = page.rowComboBoxes[0].getItemCount();
			first[0] = page.rowComboBoxes[0].getSelectedItem();
			page.rowCheckBoxes[1].setSelected(true);
			page.rowComboBoxes[1].setSelectedItem("ELEV");
			page.rowFirstFields[1].setText("7");
			page.rowSecondFields[1].setText("4");
			page.velocityField.setText("1500");
			page.countField.setText("5");
			page.pickCheckBox.setSelected(true);
			// leavePage runs only when validation passes, so a rejected input leaves the settings
			// unfilled and the assertions below fail.
			if (page.canProceed())
				page.leavePage();
		});

		assertEquals(3, items[0]);
		assertEquals("CDP", first[0]);
		// Only row 1 was ticked by the test, and it yields the one layer: its combo gives format,
		// its first field targetIndex, its second field width.
		assertEquals(1, settings.layers.size());
		assertEquals("ELEV", settings.layers.get(0).format);
		assertEquals(7, settings.layers.get(0).targetIndex);
		assertEquals(4, settings.layers.get(0).width);
		// The velocity field's 1500 lands in minOffset, the count field's 5 in stackCount, and the
		// pick box sets autoDetect.
		assertEquals(1500f, settings.minOffset);
		assertEquals(5, settings.stackCount);
		assertTrue(settings.autoDetect && settings.dirty);
	}
}
