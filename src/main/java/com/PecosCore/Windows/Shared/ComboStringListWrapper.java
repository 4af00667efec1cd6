package com.PecosCore.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;

import java.util.ArrayList;

import javax.swing.JComboBox;

/**
 * A combo box of strings whose listeners hear of each change of selection
 * (the sender is the combo box, the message the selected string).
 */
public class ComboStringListWrapper extends JComboBox<String>
{
	private static final long serialVersionUID = 1L;

	private GenericObjectListener listener = new GenericObjectListener();

	/** True while the list is filled or set by the program, when nothing is broadcast */
	private boolean quiet = false;

	public ComboStringListWrapper()
	{
	}

	/**
	 * Constructor
	 * @param tooltip The tool tip
	 */
	public ComboStringListWrapper(String tooltip)
	{
		setToolTipText(tooltip);
	}

	public GenericObjectListener listener()
	{
		return listener;
	}

	/** Replaces the items; keeps the selected string when it is still listed */
	public void setStringArray(ArrayList<String> strings)
	{
		quiet = true;
		try
		{
			Object selected = getSelectedItem();
			removeAllItems();
			if (strings != null)
			{
				for (String s : strings)
					addItem(s);
			}
			if (selected != null && strings != null && strings.contains(selected))
				setSelectedItem(selected);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		quiet = false;
	}

	/** The selected string, or "" when nothing is selected */
	public String getSelectedString()
	{
		return (getSelectedItem() == null) ? "" : (String) getSelectedItem();
	}

	/** Selects the string if it is listed */
	public void setPreferredSelected(String preferred)
	{
		quiet = true;
		try
		{
			if (preferred != null)
			{
				for (int i = 0; i < getItemCount(); i++)
				{
					if (preferred.equals(getItemAt(i)))
					{
						setSelectedIndex(i);
						break;
					}
				}
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		quiet = false;
	}

	@Override
	protected void selectedItemChanged()
	{
		super.selectedItemChanged();
		if (!quiet && listener != null)
			listener.broadcast(this, getSelectedString());
	}
}
