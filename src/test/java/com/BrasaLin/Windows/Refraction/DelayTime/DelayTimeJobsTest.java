/*
 * Drives the two delay dialogs on the Swing event thread and checks what they leave in the shared
 * refraction context. It then checks that writing a record into a file opened read-only throws.
 * Each dialog's button event is built by hand and passed straight to actionPerformed, so no window
 * is ever shown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind.DelayModeOption;
import com.BrasaLin.Refraction.DelayTime.DelayTimeTable;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionProjects;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The delay options and settings dialogs keep the delay mode (and the correction, clamped to 1..11) in the project */
public class DelayTimeJobsTest
{
	/**
	 * Runs once for the class, before the first test opens a project.
	 */
	@BeforeAll
	static void home() throws Exception
	{
		TestEnsembles.temporaryHome();
	}

	@Test
	void dialogsKeepTheDelayMode() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		// invokeAndWait blocks until the dialog work has run on the event thread, so the assertion
		// after it sees the mode the Apply event stored.
		SwingUtilities.invokeAndWait(() -> {
			DelayTimeOptionsDialog options = new DelayTimeOptionsDialog();
			options.upholeGroup.select(1);
			options.actionPerformed(new ActionEvent(options.applyButton, ActionEvent.ACTION_PERFORMED, ""));
		});
		assertEquals(DelayModeOption.JustUseUpholeTime, context.getDelayMode());
		SwingUtilities.invokeAndWait(() -> {
			DelayTimeSettingsDialog settings = new DelayTimeSettingsDialog(false, false, false);
			settings.timeModeWidget.select(2);
			settings.correctionField.setText("40");
			settings.actionPerformed(new ActionEvent(settings.okButton, ActionEvent.ACTION_PERFORMED, ""));
		});
		// Index 2 of the settings dialog's time-mode widget gives None, replacing the uphole mode
		// the options dialog set.
		assertEquals(DelayModeOption.None, context.getDelayMode());
		assertEquals(11, context.getCorrectionValue());
	}

	/** A delay-time record that can't be written (its file is open for reading only) fails its write */
	@Test
	void recordWriteFailureReachesTheCaller() throws Exception
	{
		File file = File.createTempFile("delays", ".bin");
		file.deleteOnExit();
		// Mode "r" opens the file for reading only, so any write through raf throws;
		// try-with-resources closes it even when the assertion fails.
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
		{
			// Declaring the table with var keeps the anonymous subclass's type, which is what lets
			// the lambda below call its added write method.
			var table = new DelayTimeTable()
			{
				void write(RandomAccessFile to) throws Exception
				{
					Record record = new Record();
					record.cellValues = new float[] { 1.0f, 2.0f };
					record.write(to);
				}
			};
			// Any Exception subtype passes, so the exact failure type is not pinned down.
			assertThrows(Exception.class, () -> table.write(raf));
		}
	}
}
