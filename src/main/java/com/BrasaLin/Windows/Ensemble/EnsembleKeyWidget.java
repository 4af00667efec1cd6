package com.BrasaLin.Windows.Ensemble;

import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Refraction.Picking.PickPlaneEnum;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chooses a header entry of an ensemble: its group (the start key) and its name in the group (the end
 * key), from the entries of a header dictionary. Each pick plane may name the entry it selects by
 * default. Its broadcaster tells the listeners (sender: this widget) when the user picks another entry.
 */
public class EnsembleKeyWidget extends LinearLayoutWidget implements GenericObjectListener.Listener
{
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected ComboStringListWrapper groupCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper nameCombo = new ComboStringListWrapper();
	protected HashMap<PickPlaneEnum, String[]> options = new HashMap<PickPlaneEnum, String[]>();
	protected EnsembleHeaderDictionary dictionary = null;
	protected String startKey = null;
	protected String endKey = null;

	public EnsembleKeyWidget(int margin, String title)
	{
		super(Direction.Horizontal, margin, title);
		try
		{
			addComponent(groupCombo, 10);
			addComponent(nameCombo, 10);
			groupCombo.listener().addListener(this);
			nameCombo.listener().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getBroadcaster()
	{
		return broadcaster;
	}

	/** The entry the pick plane selects */
	public void addOption(PickPlaneEnum plane, String group, String name)
	{
		options.put(plane, new String[] { group, name });
	}

	/** Selects the entry that the pick plane names, if it names one */
	public void setPickPlane(PickPlaneEnum plane)
	{
		String[] option = options.get(plane);
		if (option != null)
			setKeys(option[0], option[1]);
	}

	/** Lists the groups and names of the dictionary's entries, keeping the selected entry where it can */
	public void setHeaderDictionary(EnsembleHeaderDictionary dictionary)
	{
		try
		{
			this.dictionary = dictionary;
			ArrayList<String> groups = new ArrayList<String>();
			for (int i = 0; dictionary != null && i < dictionary.size(); i++)
			{
				if (!groups.contains(dictionary.getEntry(i).category))
					groups.add(dictionary.getEntry(i).category);
			}
			groupCombo.setStringArray(groups);
			groupCombo.setPreferredSelected(startKey);
			refreshNames();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The group of the shown entry (of the selected one while the dictionary lists none) */
	public String getStartKey()
	{
		String group = groupCombo.getSelectedString();
		return (group.length() > 0) ? group : startKey;
	}

	/** The name of the shown entry (of the selected one while the dictionary lists none) */
	public String getEndKey()
	{
		String name = nameCombo.getSelectedString();
		return (name.length() > 0) ? name : endKey;
	}

	/** Selects the entry (shown where the dictionary lists it) */
	public void setKeys(String group, String name)
	{
		startKey = group;
		endKey = name;
		groupCombo.setPreferredSelected(group);
		refreshNames();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		groupCombo.setEnabled(enabled);
		nameCombo.setEnabled(enabled);
	}

	/** Lists the names of the shown group's entries and shows the selected name */
	protected void refreshNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		String group = groupCombo.getSelectedString();
		for (int i = 0; dictionary != null && group != null && i < dictionary.size(); i++)
		{
			if (group.equals(dictionary.getEntry(i).category))
				names.add(dictionary.getEntry(i).name);
		}
		nameCombo.setStringArray(names);
		nameCombo.setPreferredSelected(endKey);
	}

	/** The user picked another group or name */
	@Override
	public void handleGenericObjectListener(Object sender, Object message)
	{
		try
		{
			if (sender == groupCombo)
			{
				startKey = groupCombo.getSelectedString();
				refreshNames();
			}
			endKey = nameCombo.getSelectedString();
			broadcaster.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
