package com.BrasaLin.Action;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Windows.Shared.IProgressMonitor;

/**
 * Base of every action: a unit of work that an ActionRunner runs on its worker thread.
 * The runner calls reset() and then execute(monitor); the action polls cancelled while it runs.
 */
public abstract class ActionBase
{
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Runs the action
	 *
	 * @param monitor receives the progress
	 * @return true on success
	 */
	public abstract boolean execute(IProgressMonitor monitor);

	/**
	 * Set-up hook, called by the runner before execute
	 */
	protected void reset()
	{
	}

	/** Guard holder (obfuscation leftover); its flags are null on the normal path */
	protected static final class FlowGuard
	{
		public int[] getFlags()
		{
			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Data members
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public ParameterTree parameters = new ParameterTree();
	public String actionName;
	public volatile boolean hasError;
	public volatile String errorMessage;
	public volatile boolean cancelled;
	public boolean cancelable;
	public int bufferSize;
	public volatile double percentDone;

	public boolean enabled;
	public boolean enabledByDefault;
	public boolean visible;
	public boolean checked;
	public boolean interactive;
	public boolean showProgress;
	public boolean quiet;
	public boolean requiresProject;
	public boolean requiresData;
	public boolean requiresTable;
	public boolean hasParameters;
	public boolean modifiesData;
	public boolean undoable;
	public boolean updatesDisplay;
	public boolean preConfirmAsk;
	public boolean clearInputFrameOnEntry;
	public boolean isPlotAction;
	public boolean parallel;
	public boolean modeFlag;
	public boolean stateFlag;

	protected static final FlowGuard flowGuard = new FlowGuard();
}
