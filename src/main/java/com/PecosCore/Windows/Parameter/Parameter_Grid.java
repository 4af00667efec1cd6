package com.PecosCore.Windows.Parameter;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A named group of parameters, one row each: the name, an editable value and its units.
 */
public class Parameter_Grid extends GridLayoutWidget implements ActionListener
{
	private static final long serialVersionUID = 1L;

	protected String name;
	protected IParameterWidgetListener listener;
	protected ArrayList<String> keys = new ArrayList<String>();
	protected ArrayList<JTextField> fields = new ArrayList<JTextField>();

	/**
	 * Constructor
	 * @param name The name the grid is found by
	 * @param title The border title; null for no border
	 * @param listener Hears of edits; may be null
	 */
	public Parameter_Grid(String name, String title, IParameterWidgetListener listener)
	{
		super(3, title);

		this.name = name;
		this.listener = listener;
	}

	/**
	 * Adds a parameter row
	 * @param key The parameter name, shown as the row label
	 * @param value The initial value
	 * @param units The units shown after the value
	 */
	public void addRow(String key, String value, String units)
	{
		try
		{
			JTextField field = new JTextField(value, 8);
			field.addActionListener(this);
			addSimple(keys.size(), new JLabel(key), field, new JLabel(units), 0, 10, 0);
			keys.add(key);
			fields.add(field);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * The value of a parameter, limited to [min, max]
	 * @return The default when the key names no row or its text is not a number
	 */
	public double getDouble(String key, double def, double min, double max)
	{
		int index = key == null ? -1 : keys.indexOf(key);
		if (index < 0)
			return def;
		return Tools_Widget.extractDouble(fields.get(index), def, min, max);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (listener != null)
				listener.handleParameterWidgetChanged(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
