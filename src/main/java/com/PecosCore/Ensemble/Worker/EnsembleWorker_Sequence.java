package com.PecosCore.Ensemble.Worker;

import java.util.ArrayList;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;

/**
 * An ordered list of workers. An interactive sequence runs on the ensemble a panel hands it; a
 * processing sequence starts with a source worker that makes the ensembles. The sequence hears its
 * workers' edits and tells its own listeners (with state.changed set while it does).
 */
public class EnsembleWorker_Sequence implements GenericObjectListener.Listener
{
	public enum SequenceType
	{
		Interactive,
		Processing
	}

	/** Set while the sequence tells its listeners of an edit: a worker's settings changed and the edit is done */
	public static class State
	{
		public boolean changed = false;
		public boolean complete = false;
	}

	public static class Options
	{
		/** Panels run the sequence again after each edit */
		public boolean autoUpdate = true;
	}

	public final SequenceType type;
	public final State state = new State();
	public final Options options = new Options();

	protected final ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
	protected GenericObjectListener listeners = new GenericObjectListener();
	protected int selectedIndex = -1;
	protected boolean dirty = false;

	public EnsembleWorker_Sequence(SequenceType type)
	{
		this.type = type;
	}

	public SequenceType getType()
	{
		return type;
	}

	public int size()
	{
		return workers.size();
	}

	public EnsembleWorker_Base worker(int index)
	{
		return workers.get(index);
	}

	/** Adds the worker at the end; the sequence becomes its parent and hears its edits */
	public void add(EnsembleWorker_Base worker)
	{
		workers.add(worker);
		worker.setParentSequence(this);
		worker.addListener(this);
		dirty = true;
	}

	/** Removes every worker */
	public void clear()
	{
		for (EnsembleWorker_Base worker : workers)
		{
			worker.removeListener(this);
			worker.setParentSequence(null);
		}
		workers.clear();
		selectedIndex = -1;
		dirty = true;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	/** Selects a worker (an index outside the list selects none) and tells the listeners */
	public void setSelectedIndex(int index)
	{
		selectedIndex = (index >= 0 && index < workers.size()) ? index : -1;
		listeners.broadcast(this, null);
	}

	public void addListener(GenericObjectListener.Listener listener)
	{
		listeners.addListener(listener);
	}

	public void removeListener(GenericObjectListener.Listener listener)
	{
		listeners.removeListener(listener);
	}

	public void removeAllListeners()
	{
		listeners = new GenericObjectListener();
	}

	/** True when workers or their settings changed since the settings were last taken from the editors */
	public boolean isDirty()
	{
		return dirty;
	}

	/** Takes every worker's editor values into its parameters */
	public void getParametersFromWidgets()
	{
		for (EnsembleWorker_Base worker : workers)
			worker.getParametersFromWidget();
		dirty = false;
	}

	/** The statics project the sequence's workers belong to: the core keeps nothing of it */
	public void setRefractionStaticsProject(Object project)
	{
	}

	/**
	 * Runs the enabled workers in order, each on the output of the one before, and gives the last
	 * output (the input when no worker runs). A worker without an output passes its input on.
	 */
	public Ensemble work(Ensemble input)
	{
		Ensemble ensemble = input;
		for (EnsembleWorker_Base worker : new ArrayList<EnsembleWorker_Base>(workers))
		{
			if (worker.disabled)
				continue;
			worker.performWork(ensemble);
			try
			{
				Ensemble output = worker.output(0);
				if (output != null)
					ensemble = output;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		return ensemble;
	}

	/** A worker's edit: the sequence becomes dirty and tells its listeners */
	@Override
	public void handleGenericObjectListener(Object sender, Object message)
	{
		dirty = true;
		state.changed = true;
		state.complete = true;
		try
		{
			listeners.broadcast(this, message);
		}
		finally
		{
			state.changed = false;
			state.complete = false;
		}
	}
}
