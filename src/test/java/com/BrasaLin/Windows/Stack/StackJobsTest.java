package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.InterpolatorRegistry;
import com.BrasaLin.Windows.Refraction.RefractionProjects;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The stack version chooser lists the versions of the project's stack registry, a new one as it is added, and those of the next project opened */
public class StackJobsTest
{
	@BeforeAll
	static void home() throws Exception
	{
		TestEnsembles.temporaryHome();
	}

	@Test
	void chooserListsTheNewVersion() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		AtomicInteger told = new AtomicInteger();
		StackSelectionWidget[] widget = new StackSelectionWidget[1];
		SwingUtilities.invokeAndWait(() -> widget[0] = new StackSelectionWidget((source, data) -> told.incrementAndGet()));
		assertEquals(1, widget[0].stackCombo.getItemCount());
		SwingUtilities.invokeAndWait(() -> context.interpolators().addVersion("second"));
		assertEquals(2, widget[0].stackCombo.getItemCount());
		assertEquals("second", widget[0].stackCombo.getItemAt(1));
		SwingUtilities.invokeAndWait(() -> widget[0].stackCombo.setSelectedIndex(1));
		assertEquals("second", widget[0].getSelected());
		assertEquals(1, told.get(), "a choice is passed on");
		String first = context.projectName();
		RefractionProjects.open();
		SwingUtilities.invokeAndWait(() -> widget[0].refreshStacks());
		assertEquals(1, widget[0].stackCombo.getItemCount(), "the next project's versions: the one a new project is given");
		assertTrue(context.openProject(first));
		SwingUtilities.invokeAndWait(() -> widget[0].refreshStacks());
		assertEquals(2, widget[0].stackCombo.getItemCount(), "the first project's again, opened by name");
	}

	/** In the refraction stack panel: the version that the chooser's list comes to show by a Refresh in another project is the panel's stack, so it needs no choosing again */
	@Test
	void panelStackFollowsTheRefilledList() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		context.interpolators().addVersion("first");
		RefractionStackPanel panel = new RefractionStackPanel();
		assertEquals(InterpolatorRegistry.FIRST_VERSION, panel.currentKey, "the version the list shows");
		SwingUtilities.invokeAndWait(() -> panel.fileSelector.stackCombo.setSelectedItem("first"));
		assertEquals("first", panel.currentKey);
		RefractionProjects.open();
		context.interpolators().addVersion("other");
		SwingUtilities.invokeAndWait(() -> panel.fileSelector.refreshButton.doClick());
		assertEquals(InterpolatorRegistry.FIRST_VERSION, panel.currentKey, "the next project's version the list shows");
	}

	/** Beside the refraction stack panel: a stack file loaded into the chosen version (its open), or another project opened, is counted by the settings pane, as a pane opened then counts it */
	@Test
	void settingsCountFollowsALoadedStack() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		String other = context.projectName();
		RefractionProjects.open();
		String main = InterpolatorRegistry.FIRST_VERSION;
		SettingsPane[] pane = new SettingsPane[1];
		SwingUtilities.invokeAndWait(() -> pane[0] = new SettingsPane());
		assertEquals("0 stacked traces", pane[0].countLabel.getText());
		String file = context.projectPath() + "stack.ens";
		new com.BrasaLin.Stack.EnsembleIo().write(file, TestEnsembles.ensemble(3, 10, 4.0f, (i, t) -> t), 0.0f, 0.0f, 0);
		context.interpolators().getInterpolator(main).setFilePath(file);
		SwingUtilities.invokeAndWait(() -> context.interpolators().reload(main));
		assertEquals("3 stacked traces", pane[0].countLabel.getText());
		java.nio.file.Files.writeString(java.nio.file.Path.of(context.projectPath() + "notes.txt"), "no stack here");
		context.interpolators().getInterpolator(main).setFilePath(context.projectPath() + "notes.txt");
		SwingUtilities.invokeAndWait(() -> context.interpolators().reload(main));
		assertEquals("0 stacked traces", pane[0].countLabel.getText(), "a file that is no stack, opened next, leaves none of the last file's traces");
		assertTrue(context.openProject(other));
		SwingUtilities.invokeAndWait(() -> pane[0].selector.refreshButton.doClick());
		assertEquals("0 stacked traces", pane[0].countLabel.getText(), "the other project's empty version of that name");
	}

	/** A new stack line is numbered on past the lines there, whatever other folder (a dated backup) lies beside them */
	@Test
	void newLineNamePassesOverADatedFolder() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		assertTrue(new java.io.File(context.projectPath(), "lines/Stack4").mkdirs() && new java.io.File(context.projectPath(), "lines/Stack4_202401151030").mkdirs());
		assertEquals("Stack5", context.getStackDirectory().getNewName());
	}
}
