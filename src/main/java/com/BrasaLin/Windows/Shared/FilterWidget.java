/*
 * A button that drops a menu of options below itself; each menu item added by addOption reports
 * its own option string to the one listener given at construction.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.PecosCore.Shared.ExceptionMonitor;

/**
 * A button that opens a menu of options; choosing one tells the listener which.
 */
public class FilterWidget extends JButton implements ActionListener
{
	public interface Listener
	{
		void optionSelected(FilterWidget source, String option);
	}

	protected Listener listener;
	protected JPopupMenu menu = new JPopupMenu();

	public FilterWidget(Icon icon, String text, Listener listener)
	{
		super(text, icon);
		this.listener = listener;
		addActionListener(this);
	}

	public void addOption(String option)
	{
		JMenuItem item = new JMenuItem(option);
		// The lambda captures this option string, so each item reports exactly the text it was
		// added with, even when two items share a label.
		item.addActionListener(event -> listener.optionSelected(this, option));
		menu.add(item);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// A y offset of getHeight() puts the menu's top left corner at the button's bottom
			// left corner, so the menu opens just below the button.
			menu.show(this, 0, getHeight());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
