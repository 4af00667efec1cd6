/*
 * Builds the synthetic menu on a bare JMenuBar and clicks its first item, while a watcher thread
 * from SegyToolsTest.drive fills in the dialog's path and presses OK.
 */
package com.BrasaLin.Windows.Synthetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.Segy.SegyToolsTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The synthetic menu's export dialog runs the shot-times export into the file chosen */
public class ExportDialogTest
{
	@TempDir
	Path dir;

	@BeforeAll
	static void home() throws Exception
	{
		// Runs once for the class, before any test builds the menu.
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	@Test
	void okExportsTheShotTimesOfTheProjectIntoTheFile() throws Exception
	{
		File output = dir.resolve("times.txt").toFile();
		JMenuBar bar = new JMenuBar();
		new SyntheticMenu(bar);
		Thread watcher = SegyToolsTest.drive(ExportDialog.class, dialog -> {
			dialog.pathField.setText(output.getPath());
			dialog.okButton.doClick();
		});
		SwingUtilities.invokeAndWait(() -> bar.getMenu(0).getItem(0).doClick());
		// The watcher was started before the click, and joining it keeps the file checks from
		// running before OK has been pressed.
		watcher.join();
		assertTrue(output.exists(), "the export ran; a project without shots gives no lines");
		assertEquals(0, Files.readAllLines(output.toPath()).size());
	}
}
