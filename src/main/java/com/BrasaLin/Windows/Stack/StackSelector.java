package com.BrasaLin.Windows.Stack;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackDirectory;
import com.BrasaLin.Tools.IconCatalog;
import com.BrasaLin.Tools.ToolIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;

/**
 * Chooses one of the project's seismic line stacks (the folders of its StackDirectory); the listener hears
 * the selector (as the sender) when the choice changes. Its static selector strings are the guard of the
 * stack windows (an obfuscation leftover): null keeps the normal path.
 */
public class StackSelector extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	private static final long serialVersionUID = 1L;

	protected ComboStringListWrapper lineCombo = new ComboStringListWrapper();
	protected JButton refreshButton;
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected SeismicLine line;
	protected String lineName;

	public static String[] getSelectorStrings()
	{
		return null;
	}

	public StackSelector(boolean horizontal, GenericObjectListener.Listener listener, int padding)
	{
		super(horizontal ? LinearLayoutWidget.Direction.Horizontal : LinearLayoutWidget.Direction.Vertical, padding, null);
		try
		{
			if (listener != null)
				broadcaster.addListener(listener);
			addComponent(lineCombo, 10);
			lineCombo.listener().addListener(this);
			refreshButton = IconCatalog.addButtonToLayout(this, ToolIcon.Refresh, this);
			refreshLines();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Lists the project's lines again */
	public void refreshLines()
	{
		StackDirectory directory = RefractionContext.getInstance().getStackDirectory();
		directory.refresh();
		ArrayList<String> names = Tools_FileSystem.subdirectories(directory.getDirectory(), false);
		lineCombo.setStringArray(names);
	}

	/** The chosen line, opened once a choice (null when none is chosen or it cannot be opened) */
	public SeismicLine getSeismicLine()
	{
		try
		{
			String name = lineCombo.getSelectedString();
			if (name.length() < 1)
				return null;
			if (!name.equals(lineName))
			{
				line = null;
				lineName = name;
				line = new SeismicLine(RefractionContext.getInstance().getStackDirectory().getDirectory() + name + File.separator);
			}
			return line;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == refreshButton)
				refreshLines();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object argument)
	{
		if (source == lineCombo)
			broadcaster.broadcast(this, null);
	}
}
