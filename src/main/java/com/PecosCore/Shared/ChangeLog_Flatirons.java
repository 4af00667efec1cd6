/*
 * Holds the program's version lines in one shared list model, created on first request, and
 * reports the first line as the current version.
 */
package com.PecosCore.Shared;

import javax.swing.DefaultListModel;

/**
 * The change log of this program: one line a version, the newest first.
 */
public class ChangeLog_Flatirons implements IChangeLog
{
	private static ChangeLog_Flatirons instance = null;

	protected final DefaultListModel<String> listModel = new DefaultListModel<String>();

	protected ChangeLog_Flatirons()
	{
		listModel.addElement(Pecos.versionInfo);
	}

	public static synchronized ChangeLog_Flatirons singleton()
	{
		if (instance == null)
			instance = new ChangeLog_Flatirons();
		return instance;
	}

	@Override
	public String currentVersion()
	{
		// Throws if a caller of getListModel has emptied the model.
		return listModel.get(0);
	}

	public DefaultListModel<String> getListModel()
	{
		return listModel;
	}
}
