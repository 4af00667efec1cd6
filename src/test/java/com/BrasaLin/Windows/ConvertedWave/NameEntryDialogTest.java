/*
 * Checks the name-entry dialog by starting a watcher thread that fills its fields once shown, then
 * building the dialog and joining the watcher before reading what it recorded. The first pass
 * closes the window and expects cancelled; the second clicks OK and expects it not cancelled.
 */
package com.BrasaLin.Windows.ConvertedWave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.Segy.SegyToolsTest;

import java.awt.event.WindowEvent;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The name, datum and velocity of the converted-wave datum delays; OK only for a valid name, the close button cancels as Cancel does */
public class NameEntryDialogTest
{
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	@Test
	void okWaitsForAValidNameAndCloseCancels() throws Exception
	{
		// Arrays carry results out of the lambda, which runs on the watcher thread and cannot
		// assign local variables.
		boolean[] enabled = new boolean[3];
		double[] values = new double[2];
		Thread watcher = SegyToolsTest.drive(NameEntryDialog.class, dialog -> {
			// ab is too short and 9abc starts with a digit, so OK must stay off for both; Datum1
			// is valid.
			dialog.nameField.setText("ab");
			enabled[0] = dialog.okButton.isEnabled();
			dialog.nameField.setText("9abc");
			enabled[1] = dialog.okButton.isEnabled();
			dialog.nameField.setText("Datum1");
			enabled[2] = dialog.okButton.isEnabled() && dialog.cancelButton.isEnabled();
			dialog.offsetField.setText("250");
			dialog.rateField.setText("1800");
			values[0] = dialog.getOffsetValue();
			values[1] = dialog.getRateValue();
			// A window-closing event stands in for the close button and must leave cancelled true,
			// as Cancel does.
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		});
		NameEntryDialog dialog = new NameEntryDialog();
		watcher.join();
		assertFalse(enabled[0], "too short");
		assertFalse(enabled[1], "starts with a digit");
		assertTrue(enabled[2], "a valid name; Cancel stays usable");
		assertEquals(250.0, values[0]);
		assertEquals(1800.0, values[1]);
		assertTrue(dialog.cancelled);
		watcher = SegyToolsTest.drive(NameEntryDialog.class, shown -> {
			shown.nameField.setText("Datum1");
			shown.okButton.doClick();
		});
		dialog = new NameEntryDialog();
		watcher.join();
		assertFalse(dialog.cancelled);
	}
}
