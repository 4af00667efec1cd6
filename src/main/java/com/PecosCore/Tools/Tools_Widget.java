package com.PecosCore.Tools;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;

/**
 * Reads numbers from text fields and switches whole widget trees on or off.
 */
public class Tools_Widget
{
	/** Parses the field's text; an unparsable text gives the default, and the result is clamped into [min,max] */
	public static double extractDouble(JTextField field, double def, double min, double max)
	{
		return extractDouble(field == null ? null : field.getText(), def, min, max);
	}

	public static double extractDouble(String text, double def, double min, double max)
	{
		double value = def;
		try
		{
			value = Double.parseDouble(text.trim());
			if (Double.isNaN(value))
				value = def;
		}
		catch (Exception e)
		{
			value = def;
		}
		// an empty range (min > max) constrains nothing
		if (min <= max)
			value = Math.max(min, Math.min(max, value));
		return value;
	}

	/** As extractDouble, for whole numbers; a decimal text is rounded */
	public static int extractInteger(JTextField field, int def, int min, int max)
	{
		int value = def;
		try
		{
			value = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(Double.parseDouble(field.getText().trim()))));
		}
		catch (Exception e)
		{
			value = def;
		}
		if (min <= max)
			value = Math.max(min, Math.min(max, value));
		return value;
	}

	public static void setEnabled(Container container, boolean enabled, boolean recurse)
	{
		try
		{
			if (container == null)
				return;
			container.setEnabled(enabled);
			if (!recurse)
				return;
			for (Component child : container.getComponents())
			{
				if (child instanceof Container)
					setEnabled((Container) child, enabled, true);
				else
					child.setEnabled(enabled);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
