package com.BrasaLin.Windows.Stack;

import com.BrasaLin.Windows.Shared.EnvironmentTablePane;
import com.BrasaLin.Windows.Shared.SystemPropertiesTablePane;

import javax.swing.JSplitPane;

/**
 * What the program runs on: the system properties above the environment.
 */
public class AboutPane extends JSplitPane
{
	private static final long serialVersionUID = 1L;

	public AboutPane()
	{
		super(JSplitPane.VERTICAL_SPLIT, new SystemPropertiesTablePane(), new EnvironmentTablePane());
		setResizeWeight(0.5);
	}
}
