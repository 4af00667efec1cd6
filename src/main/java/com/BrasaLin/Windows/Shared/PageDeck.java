package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A deck of named pages, one shown at a time; the first page added is shown.
 */
public class PageDeck extends JPanel
{
	private static final long serialVersionUID = 1L;

	public PageDeck()
	{
		super(new CardLayout());
	}

	public void addPage(String name, Component page)
	{
		try
		{
			add(page, name == null ? Integer.toString(getComponentCount()) : name);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
