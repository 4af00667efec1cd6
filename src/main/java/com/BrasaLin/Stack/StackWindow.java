package com.BrasaLin.Stack;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Stack.RefractionStackPanel;

/**
 * Opens the interactive refraction stack (Windows/Stack/RefractionStackPanel) in the main window.
 */
public class StackWindow
{
	public StackWindow()
	{
		try
		{
			SharedApplicationData.singleton().getComponentManager().showComponent(RefractionStackPanel.class.getName(), null, null, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
