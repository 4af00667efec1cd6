/*
 * Drives the geometry input dialog on the Swing event thread: it builds the dialog, checks that OK
 * stays disabled until a project name and two file paths are typed, then fires OK. It then checks
 * the returned source name, the new project folder and the stored path. Each UI step runs through
 * invokeAndWait, so the assertions after it see the finished state.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Geometry.GeometryProject;
import com.BrasaLin.Geometry.ProjectBase;
import com.PecosCore.Shared.SharedApplicationData;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The open dialog of the geometry projects pane registers a project of two table files. While the keys are
 * hidden both file names are kept under one key, so the second one is the one kept.
 */
public class GeometryJobsTest
{
	@TempDir
	Path dir;

	@BeforeAll
	static void home() throws Exception
	{
		TestEnsembles.temporaryHome();
	}

	@Test
	void twoFileProjectIsRegistered() throws Exception
	{
		Path first = Files.writeString(dir.resolve("shapes.txt"), "1 5\n");
		Path second = Files.writeString(dir.resolve("records.txt"), "2 6\n");
		// A one-element array lets the lambda on the event thread hand the dialog back, since a
		// lambda can only capture effectively final locals.
		GeometryInputDialog[] dialog = new GeometryInputDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new GeometryInputDialog(null);
			// The state is updated first, so the disabled OK button reflects the empty fields and
			// not the dialog's initial setup.
			dialog[0].updateState();
		});
		assertFalse(dialog[0].okButton.isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			((JTextComponent) GeometryWindowsTest.nameBox(dialog[0].sourceSelector).getEditor().getEditorComponent()).setText("twofiles");
			dialog[0].firstRow.pathField.setText(first.toString());
			dialog[0].secondRow.pathField.setText(second.toString());
		});
		assertTrue(dialog[0].okButton.isEnabled());
		// OK is pressed by calling actionPerformed with okButton as the event source instead of
		// clicking the button.
		SwingUtilities.invokeAndWait(() -> dialog[0].actionPerformed(new ActionEvent(dialog[0].okButton, ActionEvent.ACTION_PERFORMED, "")));
		assertTrue(dialog[0].confirmed);
		assertEquals("twofiles", dialog[0].selectedSource);
		assertTrue(new File(SharedApplicationData.geometryProjectPath(), "twofiles").isDirectory());
		assertEquals(second.toString(), new GeometryProject("twofiles").getMetaValue(ProjectBase.keyPath));
	}
}
