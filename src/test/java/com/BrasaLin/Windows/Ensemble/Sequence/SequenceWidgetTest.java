package com.BrasaLin.Windows.Ensemble.Sequence;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.rms;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.samples;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** J138: the sequence editor offers the registry's workers, saves and loads its sequence file and runs the sequence */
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
}
