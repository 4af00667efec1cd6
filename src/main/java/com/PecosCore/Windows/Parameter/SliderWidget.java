package com.PecosCore.Windows.Parameter;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A value chosen with a slider between a minimum and a maximum, or typed in its text field,
 * with an optional check box. The listener hears of each change the user makes.
 */
public class SliderWidget extends LinearLayoutWidget implements ActionListener, ChangeListener
{
	private static final long serialVersionUID = 1L;

	/** The number of slider steps between the minimum and the maximum */
	private static final int STEPS = 1000;

	private IParameterWidgetListener listener;
	private JCheckBox checkBox;
	private JSlider slider;
	private JTextField valueField;
	private double value;
	private double minimum;
	private double maximum;

	/** When true a typed value is held in [minimum, maximum]; when false the range grows to take it */
	private boolean rangeLocked = true;

	/** True while the program moves the slider, when nothing is broadcast */
	private boolean quiet = false;

	/**
	 * Constructor
	 * @param listener Hears of changes; may be null
	 * @param check The check box label; null for no check box
	 * @param label The label
	 * @param padding The padding in pixels
	 * @param value The initial value
	 * @param minimum The minimum
	 * @param maximum The maximum
	 */
	public SliderWidget(IParameterWidgetListener listener, String check, String label, int padding,
			double value, double minimum, double maximum)
	{
		super(Direction.Horizontal, padding, null);

		this.listener = listener;
		this.minimum = Math.min(minimum, maximum);
		this.maximum = Math.max(minimum, maximum);
		this.value = Math.max(this.minimum, Math.min(this.maximum, value));

		try
		{
			if (check != null)
			{
				checkBox = new JCheckBox(check);
				checkBox.addActionListener(this);
				addComponent(checkBox, 0);
			}

			addComponent(new JLabel(label), 0);

			slider = new JSlider(0, STEPS, 0);
			slider.addChangeListener(this);
			addComponent(slider, 10);

			valueField = new JTextField(8);
			valueField.addActionListener(this);
			addComponent(valueField, 0);

			showValue();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public double getDoubleValue()
	{
		return value;
	}

	/** True when the check box is there and selected */
	public boolean isCheckSelected()
	{
		return checkBox != null && checkBox.isSelected();
	}

	public void setRangeLocked(boolean locked)
	{
		rangeLocked = locked;
	}

	/** Puts the value into the slider and the text field */
	private void showValue()
	{
		quiet = true;
		try
		{
			double span = maximum - minimum;
			slider.setValue(span > 0 ? (int) Math.round(STEPS * (value - minimum) / span) : 0);
			valueField.setText(Double.toString(value));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		quiet = false;
	}

	private void fireChanged()
	{
		if (listener != null)
			listener.handleParameterWidgetChanged(this);
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		try
		{
			if (quiet)
				return;

			value = minimum + (maximum - minimum) * slider.getValue() / STEPS;
			valueField.setText(Double.toString(value));

			if (!slider.getValueIsAdjusting())
				fireChanged();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == valueField)
			{
				double typed;
				try
				{
					typed = Double.parseDouble(valueField.getText().trim());
				}
				catch (NumberFormatException e)
				{
					showValue();
					return;
				}

				if (rangeLocked)
					typed = Math.max(minimum, Math.min(maximum, typed));
				else
				{
					minimum = Math.min(minimum, typed);
					maximum = Math.max(maximum, typed);
				}

				value = typed;
				showValue();
			}

			fireChanged();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
