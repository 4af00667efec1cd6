package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The hybrid GLI settings tab: the number of layers the inversion splits the picks into (the project's GLI
 * layer count) and the layer velocities of the selected run.
 */
public class SettingsPanel extends LinearLayoutWidget
{
	protected JSpinner layerSpinner;
	protected JLabel velocityLabel = new JLabel();

	public SettingsPanel()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			layerSpinner = new JSpinner(new SpinnerNumberModel(context.getCount(), 1, 10, 1));
			layerSpinner.addChangeListener(e -> context.setCount((Integer) layerSpinner.getValue()));
			addHorzPair(new JLabel("Layers"), 0, layerSpinner, 10);
			addComponent(velocityLabel, 0);
			addStretch(10);
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the project's layer count and the selected run's layer velocities */
	public void refresh()
	{
		layerSpinner.setValue(RefractionContext.getInstance().getCount());
		velocityLabel.setText(velocityText(RefractionContext.getInstance().getGli().getVelocities()));
	}

	/** The layer velocities as the label shows them */
	public static String velocityText(double[] velocities)
	{
		StringBuilder text = new StringBuilder("Velocities:");
		for (double velocity : velocities)
			text.append(String.format(" %.0f", velocity));
		return text.toString();
	}
}
