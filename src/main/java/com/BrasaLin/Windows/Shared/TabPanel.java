package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.ToolIcon;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * A tab pane whose tabs are named by a tool icon and a title. The tool icons carry no bitmap,
 * so a tab shows its title and the icon's tip.
 */
public class TabPanel extends JTabbedPane
{
	private static final long serialVersionUID = 1L;

	public void addTab(ToolIcon icon, Component component, String title)
	{
		try
		{
			addTab(title, null, component, icon.ToolTip);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
