/*
 * Builds a menu with three items on the supplied menu bar and routes clicks on them to the shared
 * component manager, which is asked to show the tomography panel, the interactive view or the
 * statics applier. Menu and item labels come from the static L array, which is filled once at
 * class load before any constructor can read it. The menu registers itself as the action listener
 * of every item it creates, and actionPerformed tells the items apart by comparing the event
 * source with the stored fields.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.Tomography.InteractiveTomographyPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu
implements ActionListener
{
	// ==========================================================================
	// membership
	// ==========================================================================

	protected JMenu		menu;

	/**
	 * Kept as fields only so that actionPerformed can match the event source against them by
	 * reference.
	 */
	protected JMenuItem	panelItem;
	protected JMenuItem	viewItem;
	protected JMenuItem	applyItem;

	// ==========================================================================
	// statics
	// ==========================================================================

	private final static String[]	L;

	static
	{
		// decode packed labels
		String[]	strings=new String[9];
		// The second call starts writing at the count returned by the first, so both batches land
		// in one array without overlap.
		int			count=unpack(strings,0,"",'/',14);

		unpack(strings,count,"",'\b',4);

		L=strings;
	}

	// decodes length-prefixed entries of a packed string into the array
	private static int unpack(String[] strings, int count, String packed, int length, int key)
	{
		int	position=0;

		while(true)
		{
			if(packed.length()==0) return count;
			// The first entry's length comes from the length argument; every later one comes from
			// the character just before that entry.
			char[]	chars=packed.substring(position,position+length).toCharArray();

			for(int j=0;j < chars.length;j++)
			{
				// XOR undoes itself, so combining the key with the position mask both encodes and
				// decodes a character.
				chars[j]=(char)(chars[j]^(key^mask(j)));
			}

			strings[count++]=new String(chars).intern();

			position+=length;

			if(position >= packed.length())
			{
				return count;
			}

			// Reads the next entry's length from the character after the current entry, then steps
			// past that prefix.
			length=packed.charAt(position);
			position++;
		}
	}

	private static int mask(int position)
	{
		// The mask repeats every seven positions, so position 7 uses the same value as position 0.
		switch(position%7)
		{
			case 0:
				return 126;
			case 1:
				return 107;
			case 2:
				return 14;
			case 3:
				return 28;
			case 4:
				return 73;
			case 5:
				return 14;
			default:
				return 30;
		}
	}

	// ==========================================================================
	// construction
	// ==========================================================================

	public TomographyMenu(JMenuBar bar)
	{
		// setup menu
		menu=new JMenu(L[4]);

		// If anything here throws, items not yet created stay null and never match an event
		// source.
		try
		{
			// add menu
			bar.add(menu);

			// panel item
			panelItem=createItem(menu,L[2]);

			// apply item
			applyItem=createItem(menu,L[0]);

			// separator
			menu.addSeparator();

			// view item
			viewItem=createItem(menu,L[5]);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	// ==========================================================================
	// factory
	// ==========================================================================

	protected JMenuItem createItem(JMenu menu, String name)
	{
		// setup
		JMenuItem	item=null;

		try
		{
			// create item
			item=new JMenuItem(name);

			// add to menu
			menu.add(item);

			// add listener
			item.addActionListener(this);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
			// A failed item is returned as null so its field can never equal an event source.
			item=null;
		}

		return item;
	}

	// ==========================================================================
	// behavior
	// ==========================================================================

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// A source that matches none of the three items falls through and does nothing.
		try
		{
			// get application data
			SharedApplicationData		applicationData=SharedApplicationData.singleton();
			IComponentManager	componentManager=applicationData.getComponentManager();

			// panel
			if(event.getSource() == panelItem)
			{
				componentManager.showComponent(TomographyPanel.class.getName(),L[8],L[8],true);
			}
			// view
			else if(event.getSource() == viewItem)
			{
				componentManager.showComponent(InteractiveTomographyPanel.class.getName(),L[3],L[7],true);
			}
			// apply
			else if(event.getSource() == applyItem)
			{
				componentManager.showComponent(StaticsApplier.class.getName(),L[1],L[6],true);
			}
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
}
