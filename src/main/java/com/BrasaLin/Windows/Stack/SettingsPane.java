package com.BrasaLin.Windows.Stack;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.InterpolatorRegistry;
import com.BrasaLin.Stack.TraceInterpolator;

import javax.swing.JLabel;

/**
 * The project's stacks: the stack versions to choose from or add to, with the count of stacked traces of
 * the chosen one.
 */
public class SettingsPane extends LinearLayoutWidget implements GenericObjectListener.Listener, InterpolatorRegistry.RepositoryListener, Messenger.Listener
{
	private static final long serialVersionUID = 1L;

	protected final StackSelectionWidget selector;
	protected final JLabel countLabel = new JLabel(" ");

	public SettingsPane()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		selector = new StackSelectionWidget(this);
		addComponent(selector, 0);
		addComponent(countLabel, 0);
		addStretch(10);
		handleGenericObjectListener(selector, null);
		RefractionContext.getInstance().interpolators().addRepositoryListener(this);
		Messenger.singleton().addListenerWhileDisplayable(this, this);
	}

	/** Another project opened: its versions are listed and the chosen one counted, as in a pane opened then */
	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object argument)
	{
		if (message != Messenger.Message.ProjectVersionChanged)
			return;
		selector.refreshStacks();
		handleGenericObjectListener(selector, null);
	}

	/** A version read again (a stack file loaded into it) is counted again */
	@Override
	public void onRepositoryChanged(String versionName, InterpolatorRegistry.RepositoryEvent action)
	{
		handleGenericObjectListener(selector, null);
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object message)
	{
		try
		{
			TraceInterpolator stack = RefractionContext.getInstance().interpolators().getInterpolator(selector.getSelected());
			countLabel.setText(String.format("%d stacked traces", (stack == null) ? 0 : stack.getCount()));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
