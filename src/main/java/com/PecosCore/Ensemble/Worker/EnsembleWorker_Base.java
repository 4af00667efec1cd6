package com.PecosCore.Ensemble.Worker;

import java.awt.GraphicsEnvironment;

import javax.swing.JComponent;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.IProgressMonitor;

/**
 * One step of a processing sequence: it works on an ensemble and offers the result as output 0 (most
 * change the ensemble in place). A source worker (isSource) instead makes the ensembles a processing
 * sequence runs on. Each worker keeps its settings in its parameter tree and may offer an editor for
 * them; it broadcasts its edits to its listeners (the sequence that holds it).
 */
public abstract class EnsembleWorker_Base
{
	/** Settings the pickers' filter (of the header range) obeys */
	public static class FilterSettings
	{
		public boolean enabled = true;
	}

	// ---------------------------------------------------------------- description

	/** The name shown for the worker */
	public String displayName = null;
	/** The category the worker is offered under */
	public String category = null;
	public String description = null;
	/** The worker is offered for use */
	public boolean enabled = true;
	/** The worker makes ensembles rather than working on them */
	public boolean isSource = false;
	/** The kind of worker: its class's simple name */
	public String typeName = getClass().getSimpleName();

	// ---------------------------------------------------------------- state

	/** The worker has run (or runs) in its sequence */
	public boolean running = false;
	/** The worker is working now */
	public boolean inProgress = false;
	/** The sequence skips the worker */
	public boolean disabled = false;
	/** Percent of the current work done */
	public double progress = 0.0;
	/** The outcome of the last work: empty, or the error */
	public String statusMessage = "";

	public EnsembleWorker_SharedData sharedData = new EnsembleWorker_SharedData();
	/** The sequence the worker belongs to, or null */
	public EnsembleWorker_Sequence sequence = null;

	public final FilterSettings filterSettings = new FilterSettings();
	/** Set by pickers: they wrote picks to the header entry pickColumnName */
	public boolean pickColumnSet = false;
	public String pickColumnName = null;
	/** The program has a screen to show editors on */
	public boolean guiEnabled = !GraphicsEnvironment.isHeadless();

	protected ParameterTree parameters = new ParameterTree();
	/** Cleared by work when it fails, with the reason in errorMessage */
	protected boolean workSucceeded = true;
	protected String errorMessage = null;
	protected final GenericObjectListener listeners = new GenericObjectListener();

	// ---------------------------------------------------------------- what each worker does

	/** The key that saved sequences name the worker by */
	public abstract String uniqueID();

	public abstract boolean hasEditorWidget();

	public abstract JComponent editorWidget() throws Exception;

	/** Takes the editor's values into the parameters */
	public abstract void getParametersFromWidget();

	/** Shows the parameters in the editor */
	public abstract void reloadEditorWidgetFromParams();

	protected abstract void work(Ensemble ensemble) throws Exception;

	public abstract int outputCount();

	public abstract boolean outputValid(int index) throws Exception;

	public abstract String outputName(int index) throws Exception;

	public abstract Ensemble output(int index) throws Exception;

	// ---------------------------------------------------------------- sources

	/** Gets a source ready to make its ensembles from the start; false when it cannot */
	public boolean prepareSource()
	{
		return false;
	}

	public boolean hasMoreEnsembles()
	{
		return false;
	}

	public Ensemble nextEnsemble() throws Exception
	{
		return null;
	}

	/** Percent of the source's ensembles made */
	public double percentDone()
	{
		return 0.0;
	}

	public boolean isEnsembleSource()
	{
		return isSource;
	}

	/** Starts the source over */
	public void resetInputWorker()
	{
		prepareSource();
	}

	// ---------------------------------------------------------------- running

	/** Runs work on the ensemble, keeping the state the sequence panel shows; failures end up in statusMessage */
	public void performWork(Ensemble ensemble)
	{
		running = true;
		inProgress = true;
		progress = 0.0;
		workSucceeded = true;
		errorMessage = null;
		try
		{
			work(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
		}
		inProgress = false;
		progress = 100.0;
		statusMessage = (workSucceeded || errorMessage == null) ? "" : errorMessage;
	}

	public ParameterTree parameterTree()
	{
		return parameters;
	}

	/** The header entry the worker writes its results to; none by default */
	public String getColumnName()
	{
		return "";
	}

	/** True for workers that need the project's trace-table columns in the ensemble headers */
	public boolean requiresTraceTableColumns()
	{
		return false;
	}

	/** The text of the worker's menu item */
	public String concat()
	{
		return displayName;
	}

	/** The program is not run inside the GeoSpark host */
	protected boolean getIsRunningInGeoSpark()
	{
		return false;
	}

	// ---------------------------------------------------------------- sequences

	public void setParentSequence(EnsembleWorker_Sequence sequence)
	{
		this.sequence = sequence;
	}

	/** Reads settings from the project context; workers that drive a whole sequence override it */
	public void readParameters(Object context)
	{
	}

	/** The number of passes a worker that drives a whole sequence makes */
	public int getIterationCount()
	{
		return 1;
	}

	/** Runs the parent sequence in the worker's own way; workers that drive a whole sequence override it */
	public void work_OverrideSequence(IProgressMonitor monitor)
	{
	}

	// ---------------------------------------------------------------- listeners

	public void addListener(GenericObjectListener.Listener listener)
	{
		listeners.addListener(listener);
	}

	public void removeListener(GenericObjectListener.Listener listener)
	{
		listeners.removeListener(listener);
	}

	/** Tells the listeners that the sender (the worker or its editor) changed, the tag saying what */
	public void broadcast(Object sender, Object tag)
	{
		listeners.broadcast(sender, tag);
	}
}
