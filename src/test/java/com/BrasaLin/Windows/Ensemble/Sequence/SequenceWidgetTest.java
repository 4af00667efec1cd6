package com.BrasaLin.Windows.Ensemble.Sequence;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.rms;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.samples;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;
import com.BrasaLin.Ensemble.Worker.Import.EnsembleGridImporter;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker2;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker3;
import com.BrasaLin.Ensemble.Worker.Moveout.StackMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticDataWorker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Action.ActionProgressDialog;
import com.BrasaLin.Windows.Action.ActionProgressTest;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;
import com.PecosCore.Data.Synthetic.SyntheticCreator;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Seismic.Segy.Segy_Exporter;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Ensemble.Worker.Picker.ColumnPickWorker;
import com.BrasaLin.Ensemble.Worker.SequenceFiles;
import com.BrasaLin.Refraction.AppState;
import com.BrasaLin.Refraction.PickConfig;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimator;
import com.BrasaLin.Ensemble.Worker.Stacks.StackWorker;
import com.BrasaLin.Ensemble.Worker.WorkerRegistry;
import com.BrasaLin.Windows.Synthetic.SignalDesignerTest;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The sequence editor offers the registry's workers, saves and loads its sequence file and runs the sequence;
 * The main window's processing sequence editor runs its source and steps with its progress shown
 */
public class SequenceWidgetTest
{
	/** An editor in the frame, on the file at the path, holding the worker, saved */
	static SequenceWidget savedEditor(JFrame frame, String path, EnsembleWorker_Base worker)
	{
		SequenceWidget editor = new SequenceWidget("editor", EnsembleWorker_Sequence.SequenceType.Interactive);
		editor.pathField.setText(path);
		frame.add(editor);
		frame.pack();
		editor.sequenceView.onWorkerSelected(worker);
		editor.saveButton.doClick();
		return editor;
	}

	/** Chooses the worker of that class from the editor's menu (the popup its button opens) */
	static void choose(SequenceWidget widget, Class<?> workerClass)
	{
		for (Component menu : widget.sequenceView.menuButton.popupMenu.getComponents())
		{
			for (Component item : ((JMenu) menu).getMenuComponents())
			{
				if (workerClass.isInstance(((WorkerMenuButton.WorkerMenuItem) item).worker))
					((WorkerMenuButton.WorkerMenuItem) item).doClick();
			}
		}
	}

	@Test
	void editorOffersSavesLoadsAndRuns() throws Exception
	{
		Ensemble input = ensemble(25, 250, 4.0f, (i, t) -> (i + 1) * Math.sin(t / 10.0));
		String path = Files.createTempDirectory("sequence") + File.separator + "steps.seq";
		JFrame frame = new JFrame();
		SequenceWidget[] widgets = new SequenceWidget[2];
		ArrayList<String> offered = new ArrayList<String>();
		boolean[] heard = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			widgets[0] = new SequenceWidget("editor", EnsembleWorker_Sequence.SequenceType.Interactive);
			frame.add(widgets[0]);
			frame.pack();
			frame.setVisible(true);
			WorkerMenuButton button = widgets[0].sequenceView.menuButton;
			button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 4, 4, 1, false));
			for (Component menu : button.popupMenu.getComponents())
			{
				JMenu category = (JMenu) menu;
				offered.add(category.getText());
				assertEquals(WorkerRegistry.getInstance().listWorkers(category.getText()).size(), category.getMenuComponentCount(),
						"every registered worker of " + category.getText());
			}
			widgets[0].sequence.addListener((sender, message) -> heard[0] |= widgets[0].sequence.state.changed);
			choose(widgets[0], TraceDecimator.class);
			choose(widgets[0], RmsWorker.class);
			button.popupMenu.setVisible(false);
		});
		assertEquals(WorkerRegistry.getInstance().listCategories(false, EnsembleWorker_Sequence.SequenceType.Interactive), offered);
		assertTrue(heard[0], "the panels that run the sequence hear a worker added");
		assertFalse(offered.contains("Import"), "no sources in an interactive sequence");
		assertTrue(offered.contains("Selectors") && offered.contains("Amplitude"));

		SwingUtilities.invokeAndWait(() -> {
			EnsembleWorker_Sequence sequence = widgets[0].sequence;
			assertEquals(2, sequence.size(), "the chosen workers are added");
			assertEquals(1, sequence.getSelectedIndex(), "the last one chosen is selected");
			sequence.setSelectedIndex(0);
			assertEquals(1, widgets[0].sequenceView.editorPanel.getComponentCount(), "the selected worker's editor is shown");
			widgets[0].pathField.setText(path);
			widgets[0].saveButton.doClick();
			widgets[1] = new SequenceWidget("editor", EnsembleWorker_Sequence.SequenceType.Interactive);
			widgets[1].loadFile(path);
		});
		assertTrue(new File(path).isFile());
		EnsembleWorker_Sequence loaded = widgets[1].getSequence();
		assertEquals(2, loaded.size());
		assertTrue(loaded.worker(0) instanceof TraceDecimator && loaded.worker(1) instanceof RmsWorker, "in their order");

		Ensemble out = loaded.work(input);
		assertEquals(3, out.traceCount(), "every tenth trace");
		for (int i = 0; i < 3; i++)
			assertEquals(1.0, rms(samples(out, i), 0, 250), 1e-4, "each normalised");

		SwingUtilities.invokeAndWait(() -> {
			assertTrue(widgets[0].sequenceView.refreshTimer.isRunning(), "a shown view follows its sequence");
			for (SequenceWidget widget : widgets)
				widget.refreshTimer.stop();
			frame.dispose();
			assertFalse(widgets[0].sequenceView.refreshTimer.isRunning(), "a closed view stops its timer, which would keep it");
		});
	}

	/** An editor closed after its file was saved writes it no more: a pick mode chosen later, heard by its picker, left it dirty and its timer wrote it over the next editor's */
	@Test
	void closedEditorLeavesTheFile() throws Exception
	{
		String path = Files.createTempDirectory("sequence") + File.separator + "steps.seq";
		JFrame frame = new JFrame();
		SequenceWidget[] widgets = new SequenceWidget[2];
		SwingUtilities.invokeAndWait(() -> {
			widgets[0] = savedEditor(frame, path, new ColumnPickWorker());
			frame.dispose();
			widgets[1] = new SequenceWidget("editor", EnsembleWorker_Sequence.SequenceType.Interactive);
			widgets[1].loadFile(path);
			widgets[1].sequence.clear();
			widgets[1].sequence.add(new RmsWorker());
			widgets[1].saveButton.doClick();
			widgets[1].refreshTimer.stop();
		});
		AppState state = AppState.getInstance();
		PickConfig before = state.getPickConfig();
		try
		{
			SwingUtilities.invokeAndWait(() -> state.setPickConfig(PickConfig.values()[(before.ordinal() + 1) % PickConfig.values().length]));
			Thread.sleep(2500);
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> state.setPickConfig(before));
			widgets[0].refreshTimer.stop();
		}
		EnsembleWorker_Sequence saved = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		assertTrue(SequenceFiles.load(saved, path));
		assertEquals(1, saved.size());
		assertTrue(saved.worker(0) instanceof RmsWorker, "the sequence the open editor saved");
	}

	/** A worker switched off by a key in the list is an edit: the panels hear it and run again, and the editor, closed, has saved it as it saves its other edits */
	@Test
	void workerSwitchedOffIsSaved() throws Exception
	{
		String path = Files.createTempDirectory("sequence") + File.separator + "steps.seq";
		JFrame frame = new JFrame();
		SequenceWidget[] widget = new SequenceWidget[1];
		boolean[] heard = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			widget[0] = savedEditor(frame, path, new RmsWorker());
			widget[0].sequence.addListener((sender, message) -> heard[0] |= widget[0].sequence.state.changed);
			SequencePanel list = widget[0].sequenceView.sequencePanel;
			list.keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
			frame.dispose();
		});
		widget[0].refreshTimer.stop();
		assertTrue(heard[0], "the panels that run the sequence hear the edit");
		EnsembleWorker_Sequence saved = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		assertTrue(SequenceFiles.load(saved, path));
		assertTrue(saved.worker(0).disabled, "the file holds the worker switched off");

		heard[0] = false;
		SignalDesignerTest.chooseFile(widget[0].newButton, new File(new File(path).getParent(), "other.seq"));
		widget[0].refreshTimer.stop();
		assertEquals(0, widget[0].sequence.size());
		assertTrue(heard[0], "the panels hear that New emptied the sequence");
	}

	/** A worker chosen after a stack worker, whose editor tells the sequence of its values as it is left: the chosen worker's editor is shown and Save writes both */
	@Test
	void workerAfterAStackWorkerIsSaved() throws Exception
	{
		String path = Files.createTempDirectory("sequence") + File.separator + "steps.seq";
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			SequenceWidget widget = savedEditor(frame, path, new StackWorker());
			widget.sequenceView.onWorkerSelected(new RmsWorker());
			widget.saveButton.doClick();
			frame.dispose();
		});
		EnsembleWorker_Sequence saved = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		assertTrue(SequenceFiles.load(saved, path));
		assertEquals(2, saved.size());
	}

	/** The main window's processing sequence editor (Panels), on the open project, holding the workers of the classes chosen from its menu in order */
	static SequenceWidget processingEditor(Class<?>... workers) throws Exception
	{
		MainWindow window = StartTest.open(SharedApplicationData.x);
		SequenceWidget[] editor = new SequenceWidget[1];
		SwingUtilities.invokeAndWait(() -> {
			window.setVisible(true);
			JMenu panels = window.getJMenuBar().getMenu(1);
			StartTest.components(panels.getPopupMenu(), AbstractButton.class).stream().filter(item -> "Processing sequence".equals(item.getText())).findFirst().get().doClick();
			editor[0] = StartTest.components((Container) window.openComponents()[0], SequenceWidget.class).get(0);
			WorkerMenuButton button = editor[0].sequenceView.menuButton;
			button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 4, 4, 1, false));
			for (Class<?> worker : workers)
				choose(editor[0], worker);
			button.popupMenu.setVisible(false);
		});
		assertEquals(workers.length, editor[0].sequence.size(), "every worker chosen is offered");
		return editor[0];
	}

	/** The editor of the sequence's worker, shown by selecting it as a user does */
	static JComponent editorOf(SequenceWidget editor, int index) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> editor.sequence.setSelectedIndex(index));
		return (JComponent) editor.sequenceView.editorPanel.getComponent(0);
	}

	/** Starts the sequence with the Start beside the editor and waits until the progress window of the run closes; gives the run */
	static SequenceAction start(SequenceWidget editor) throws Exception
	{
		AbstractButton start = StartTest.components(editor.getParent(), AbstractButton.class).stream().filter(button -> "Start".equals(button.getText())).findFirst().get();
		mark = ExceptionMonitor.instance().getRowCount();
		ActionProgressDialog progress = RefractionProjects.show(ActionProgressDialog.class, start::doClick);
		for (int i = 0; i < 6000 && progress.isDisplayable(); i++)
			Thread.sleep(10);
		assertFalse(progress.isDisplayable(), "the progress window closes as the run ends");
		shownProgress = ActionProgressTest.progress(progress);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(editor).dispose());
		return editor.sequenceView.action;
	}

	/** The progress the last run's window showed at its end (%); the exceptions the monitor held before the run */
	static double shownProgress;
	static int mark;

	/** True when the last run left an exception of the type thrown through the method of the class */
	static boolean thrown(Class<?> type, Class<?> where, String method)
	{
		ExceptionMonitor monitor = ExceptionMonitor.instance();
		for (int i = mark; i < monitor.getRowCount(); i++)
		{
			Exception e = monitor.getEntry(i).getException();
			if (type.isInstance(e) && java.util.Arrays.stream(e.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(where.getName()) && frame.getMethodName().equals(method)))
				return true;
		}
		return false;
	}

	/** A synthetic source and a decimation step chosen in the editor run over every shot, the progress shown to its end */
	@Test
	void processingSequenceRunsEveryEnsemble() throws Exception
	{
		RefractionProjects.open();
		SequenceWidget editor = processingEditor(SyntheticDataWorker.class, TraceDecimator.class);
		SyntheticDataWorker source = (SyntheticDataWorker) editor.sequence.worker(0);
		SequenceAction run = start(editor);
		assertFalse(run.hasError);
		assertEquals(100.0, shownProgress, 0.01, "the run's progress shown to the last shot");
		SyntheticCreator creator = new SyntheticCreator();
		creator.createGeometry(source.parameterTree());
		Ensemble last = editor.sequence.worker(1).output(0);
		Ensemble expected = new Ensemble();
		creator.createEnsemble(expected, SyntheticCreator.firstShotID + creator.shotCount() - 1, false);
		assertEquals(SyntheticCreator.firstShotID + creator.shotCount() - 1, Tools_Ensemble.isShotEnsemble(last), "every shot was made");
		assertEquals((expected.traceCount() + 9) / 10, last.traceCount(), "every tenth trace kept");
	}

	/** The SEG-Y export step's output path, typed in its editor, is kept under a hidden key, so the export opens no file (SegyExportWorker's work) */
	@Test
	void segyExportStopsAtItsHiddenPathKey() throws Exception
	{
		RefractionProjects.open();
		SequenceWidget editor = processingEditor(SyntheticDataWorker.class, SegyExportWorker.class);
		File output = new File(Files.createTempDirectory("export").toFile(), "out.sgy");
		// the second path is the file written (the first names a dictionary)
		StartTest.components(editorOf(editor, 1), FileSelectorWidget.class).get(1).setPath(output.getPath());
		start(editor);
		assertFalse(output.exists());
		assertTrue(thrown(java.io.FileNotFoundException.class, Segy_Exporter.class, "prepareFile"), "the file of the empty name");
	}

	/** A SEG-Y source given a SEG-Y file in its editor's file list (the one it has) finds no file: its file list is kept under a hidden key */
	static void segySourceFindsNoFile(Class<?> source, int fileLists) throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		SequenceWidget editor = processingEditor(source, RmsWorker.class);
		String segy = RefractionProjects.segyFile(new File(context.projectPath())).getPath();
		ArrayList<FileListPanel> lists = StartTest.components(editorOf(editor, 0), FileListPanel.class);
		assertEquals(fileLists, lists.size());
		for (FileListPanel files : lists)
			files.setFiles(new ArrayList<String>(java.util.Arrays.asList(segy)), true);
		SequenceAction run = start(editor);
		assertTrue(run.hasError, "the source has no traces");
		assertEquals(0.0, editor.sequence.worker(0).percentDone());
		assertEquals(null, editor.sequence.worker(1).output(0), "no ensemble reached the step");
	}

	@Test
	void segySourceStopsAtItsHiddenFileListKey() throws Exception
	{
		segySourceFindsNoFile(SegyImportWorker.class, 1);
	}

	/** The second SEG-Y source's editor has no file list */
	@Test
	void segySource2StopsAtItsHiddenFileListKey() throws Exception
	{
		segySourceFindsNoFile(SegyImportWorker2.class, 0);
	}

	@Test
	void segySource3StopsAtItsHiddenFileListKey() throws Exception
	{
		segySourceFindsNoFile(SegyImportWorker3.class, 1);
	}

	/** The trace-table grid source takes the project's first stack version and stops at the hidden trace-number column name */
	@Test
	void gridSourceStopsAtItsHiddenColumnName() throws Exception
	{
		RefractionProjects.withTraces();
		SequenceWidget editor = processingEditor(EnsembleGridImporter.class, RmsWorker.class);
		SequenceAction run = start(editor);
		assertFalse(run.hasError);
		assertTrue(thrown(IndexOutOfBoundsException.class, EnsembleGridImporter.class, "scanTraces"), "the trace numbers' column of no name");
		assertEquals(null, editor.sequence.worker(1).output(0), "no ensemble reached the step");
	}

	/** The stack moveout step runs on a new project's stack version */
	@Test
	void stackMoveoutRunsOnANewProject() throws Exception
	{
		RefractionProjects.open();
		SequenceWidget editor = processingEditor(SyntheticDataWorker.class, StackMoveoutWorker.class);
		start(editor);
		EnsembleWorker_Base moveout = editor.sequence.worker(1);
		assertEquals("", moveout.statusMessage, "the last shot moved out without a fault");
		assertTrue(moveout.output(0).traceCount() > 0);
	}
}
