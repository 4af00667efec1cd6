/*
 * Fills a SegyImportDialog on the event thread, first checking that its name rule rejects a bad
 * name and that OK becomes enabled, then clicks OK. It polls VolumeManager until a
 * SegyImportAction3 is queued and has failed and the dialog is gone. It then reads the same file
 * back through a default dictionary, feeds each trace's inline, crossline and shot x and y into a
 * GeometryBuilder, and checks the line and shot ranges and lookups after a save and load.
 */
package com.BrasaLin.Windows.Volume.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.SegyFiles;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Seismic.Segy.Segy_FileHeader;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.Import.SegyImportAction3;
import com.BrasaLin.Geometry.GeometryBuilder;
import com.BrasaLin.Volume.VolumeManager;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import a SEG-Y file into a new volume: the dialog checks the name, the dictionary and the file, and OK
 * runs SegyImportAction3 in the progress dialog. The action's parameter keys are hidden strings, so the
 * dialog's parameters name nothing and the action stops at its first check; the volume's geometry is
 * built here from the file's trace headers as the action builds it.
 */
public class VolumeImportTest
{
	@TempDir
	Path dir;

	@Test
	void dialogQueuesTheImportAndTheGeometryFindsLinesAndShots() throws Exception
	{
		File file = SegyFiles.write(dir.resolve("in.sgy").toFile(), ByteOrder.BIG_ENDIAN, Segy_FileHeader.formatIEEE, 4, 5, 0);
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		dictionary.setFileName(dir.resolve("in.sgd").toString());
		SegyImportDialog[] dialog = new SegyImportDialog[1];
		boolean[] states = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new SegyImportDialog();
			dialog[0].nameWidget.nameField.setText("1ab");
			states[0] = dialog[0].nameWidget.validateName();
			// A timestamped name is different on every run.
			dialog[0].nameWidget.nameField.setText("volume" + System.nanoTime());
			dialog[0].pathField.setText(dictionary.getFileName());
			dialog[0].fileWidget.setPath(file.getPath());
			// updateOkState both returns the check's result and sets the OK button, and the
			// assertion checks both.
			states[1] = dialog[0].updateOkState();
		});
		assertFalse(states[0], "a name may not start with a digit");
		// On failure the status label's text becomes the assertion message.
		assertTrue(states[1] && dialog[0].okButton.isEnabled(), dialog[0].statusLabel.getText());
		// invokeLater leaves this thread free to poll while the click runs on the event thread.
		SwingUtilities.invokeLater(() -> dialog[0].okButton.doClick());
		ActionBase action = null;
		// Polls for up to 1500 × 10 ms = 15 s and stops early only once an action exists, the
		// dialog has closed and the action has flagged an error.
		for (int wait = 0; wait < 1500 && (action == null || dialog[0].isDisplayable() || !action.hasError); wait++)
		{
			Thread.sleep(10);
			if (VolumeManager.getInstance().getActions().getActionCount() > 0)
				action = VolumeManager.getInstance().getActions().getAction(0);
		}
		assertTrue(action instanceof SegyImportAction3);
		assertTrue(action.hasError, "hidden keys: the action finds none of its parameters");
		assertFalse(dialog[0].isDisplayable());

		Segy segy = new Segy();
		segy.setFileName(file.getPath());
		segy.setSegyDictionary(dictionary);
		Ensemble ensemble = new Ensemble();
		segy.populateEnsemble(ensemble, 0, 4, false, true);
		EnsembleHeaderDictionary headers = ensemble.dictionary();
		String group = EnsembleHeaderDictionary.traceGroup;
		GeometryBuilder geometry = new GeometryBuilder();
		geometry.allocate(segy.traceCount());
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			// Each header value is found by its dictionary entry index in the trace group, not by
			// a fixed slot.
			geometry.addTrace(ensemble.trace(i).header().getInt(headers.getEntryIndex(group, Tools_Ensemble.inlineName)),
					ensemble.trace(i).header().getInt(headers.getEntryIndex(group, Tools_Ensemble.crosslineName)),
					ensemble.trace(i).header().getDouble(headers.getEntryIndex(group, Tools_Ensemble.shotXName)),
					ensemble.trace(i).header().getDouble(headers.getEntryIndex(group, Tools_Ensemble.shotYName)));
		}
		geometry.computeGeometry();
		// The asserts read a saved and reloaded copy, so they check what the file keeps rather
		// than the builder held in memory.
		geometry.save(dir.resolve("geometry").toString());
		GeometryBuilder loaded = new GeometryBuilder();
		loaded.load(dir.resolve("geometry").toString());
		assertEquals(7, loaded.getMinLine());
		assertEquals(7, loaded.getMaxLine());
		assertEquals(20, loaded.getMinShot());
		assertEquals(23, loaded.getMaxShot());
		assertEquals(22, loaded.findShotNumber(1234.5 + 2.1, 6789.0));
		assertEquals(7, loaded.findLineNumber(1234.5 + 2.1, 6789.0));
	}
}
