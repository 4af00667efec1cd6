package com.BrasaLin.Windows.Ensemble.Sequence;

import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

/**
 * Edits a sequence: a button that adds a worker from the registry's menu, the list of the workers
 * (click selects one, a key switches it on or off) and the editor of the selected worker. The list is
 * redrawn twice a second, to show the workers' progress while the sequence runs.
 * start() runs the sequence as a batch action through the project's action runner (its progress shown);
 * stop() cancels it.
 */
public class SequenceView extends LinearLayoutWidget implements WorkerMenuButton.WorkerSelectListener, GenericObjectListener.Listener, ActionListener
{
	protected EnsembleWorker_Sequence sequence;
	protected SequencePanel sequencePanel;
	protected WorkerMenuButton menuButton;
	protected JPanel editorPanel = new JPanel(new BorderLayout());
	protected EnsembleWorker_Base editedWorker = null;
	protected SequenceAction action = null;
	protected Timer refreshTimer = new Timer(500, this);

	public SequenceView(EnsembleWorker_Sequence sequence)
	{
		super(Direction.Vertical, 0, null);
		try
		{
			this.sequence = sequence;
			this.menuButton = new WorkerMenuButton(sequence, false, this);
			this.sequencePanel = new SequencePanel(sequence);
			this.sequencePanel.setPreferredSize(new Dimension(200, 160));
			LinearLayoutWidget buttonRow = createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
			buttonRow.addComponent(this.menuButton, 0);
			buttonRow.addStretch(10);
			addComponent(this.sequencePanel, 5);
			addComponent(new JScrollPane(this.editorPanel), 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The view follows the sequence while it is shown; a closed view stops its timer and leaves the sequence's listeners, which would keep it and its panel */
	@Override
	public void addNotify()
	{
		super.addNotify();
		this.sequence.addListener(this);
		this.refreshTimer.start();
	}

	@Override
	public void removeNotify()
	{
		this.refreshTimer.stop();
		this.sequence.removeListener(this);
		super.removeNotify();
	}

	/** Runs the sequence, from its first (source) worker, as a batch action through the project's action runner */
	public void start()
	{
		try
		{
			this.sequence.getParametersFromWidgets();
			this.action = new SequenceAction();
			this.action.workerSequence = this.sequence;
			RefractionContext.getInstance().runAction(this.action);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Cancels the run that start() began */
	public void stop()
	{
		if (this.action != null)
			this.action.cancelled = true;
	}

	/** Adds the worker chosen from the menu at the end of the sequence, tells the sequence of the edit (its panels run it again) and selects it */
	@Override
	public void onWorkerSelected(EnsembleWorker_Base worker)
	{
		try
		{
			this.sequence.add(worker);
			this.sequence.handleGenericObjectListener(worker, null);
			this.sequence.setSelectedIndex(this.sequence.size() - 1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The sequence changed (a selection, an edit): shows the selected worker's editor */
	@Override
	public void handleGenericObjectListener(Object sender, Object message)
	{
		showEditor();
		this.sequencePanel.repaint();
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		showEditor();
		this.sequencePanel.repaint();
	}

	/** Shows the editor of the selected worker, after taking the values of the editor shown before */
	protected void showEditor()
	{
		try
		{
			int index = this.sequence.getSelectedIndex();
			EnsembleWorker_Base worker = (index >= 0 && index < this.sequence.size()) ? this.sequence.worker(index) : null;
			if (worker == this.editedWorker)
				return;
			EnsembleWorker_Base shown = this.editedWorker;
			this.editedWorker = worker;
			if (shown != null)
				shown.getParametersFromWidget();
			this.editorPanel.removeAll();
			JComponent editor = (worker != null && worker.hasEditorWidget()) ? worker.editorWidget() : null;
			if (editor != null)
				this.editorPanel.add(editor, BorderLayout.CENTER);
			this.editorPanel.revalidate();
			this.editorPanel.repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
