/*
 * Holds an Auto check box with minimum and maximum text fields, and the fields can be edited only
 * while Auto is off. An action on any of the three controls makes the fields' enabled state match
 * Auto and broadcasts the widget. Listeners read isAutomatic, getMinimum and getMaximum back from
 * the sender.
 */
package com.BrasaLin.Windows.Java2D;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * An axis range input: automatic, or from a minimum to a maximum in the given unit.
 * Broadcasts itself to the listeners of getNotifier() on each change.
 */
public class CoordinateWidget extends LinearLayoutWidget implements ActionListener
{
	private static final long serialVersionUID = 1L;

	protected final JCheckBox automaticBox = new JCheckBox("Auto", true);
	protected final JTextField minimumField = new JTextField("0", 6);
	protected final JTextField maximumField = new JTextField("1000", 6);
	protected final GenericObjectListener notifier = new GenericObjectListener();

	public CoordinateWidget(String label, String unit)
	{
		super(Direction.Horizontal, 1, label);
		try
		{
			addComponent(automaticBox, 0);
			addComponent(minimumField, 1);
			addComponent(maximumField, 1);
			if (unit != null)
				addComponent(new JLabel(unit), 0);
			automaticBox.addActionListener(this);
			// Text fields fire their action on Enter, so typed values reach listeners only then.
			minimumField.addActionListener(this);
			maximumField.addActionListener(this);
			// Starts disabled because Auto starts checked; actionPerformed keeps the fields in
			// step after that.
			minimumField.setEnabled(false);
			maximumField.setEnabled(false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getNotifier()
	{
		return notifier;
	}

	public boolean isAutomatic()
	{
		return automaticBox.isSelected();
	}

	public double getMinimum()
	{
		// Passes 0.0 as the default and minus to plus 1e12 as the bounds.
		return Tools_Widget.extractDouble(minimumField, 0.0, -1e12, 1e12);
	}

	public double getMaximum()
	{
		// The default of 1000.0 matches the field's initial text.
		return Tools_Widget.extractDouble(maximumField, 1000.0, -1e12, 1e12);
	}

	/** Sets the fixed range (and leaves the automatic choice as it is) */
	public void setRange(double minimum, double maximum)
	{
		// setText fires no action event, so listeners are not told. The text is written by
		// Double.toString; for example, 5 shows as 5.0.
		minimumField.setText(Double.toString(minimum));
		maximumField.setText(Double.toString(maximum));
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			minimumField.setEnabled(!isAutomatic());
			maximumField.setEnabled(!isAutomatic());
			// Broadcasts on every action, even Enter on unchanged text.
			notifier.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
