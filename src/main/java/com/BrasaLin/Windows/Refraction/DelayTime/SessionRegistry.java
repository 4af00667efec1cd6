package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A panel that writes values of the project's active ensemble (the one the picking shows) into the shot or the
 * receiver table: the subclass reads the traces and writes the values, with the percentage (percentField) and
 * the layer (timeColumn) that the panel asks for. Its static contexts are a guard (obfuscation leftover):
 * a non-null, empty array on the normal path.
 */
public abstract class SessionRegistry extends LinearLayoutWidget implements ActionListener
{
	public static RefractionContext[] getContexts()
	{
		return contexts;
	}

	/** A panel named by its number */
	protected SessionRegistry(int number)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		setName(Integer.toString(number));
		try
		{
			addHorzPair(new JLabel("Percent of the static"), 0, percentField, 1);
			addHorzPair(new JLabel("Layer"), 0, layerField, 1);
			LinearLayoutWidget buttons = createHorizontal(3, null, 0);
			buttons.addComponent(shotButton, 0);
			buttons.addComponent(receiverButton, 0);
			buttons.addStretch(10);
			addStretch(10);
			shotButton.addActionListener(this);
			receiverButton.addActionListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Writes the values of the ensemble's traces into the shot table */
	public abstract void applyDelayToShots();

	/** Writes the values of the ensemble's traces into the receiver table */
	public abstract void applyDelayToReceivers();

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			Ensemble active = RefractionContext.getInstance().getActiveEnsemble();
			ensemble = (active == null) ? new Ensemble() : active;
			timeColumn = Tools_Widget.extractInteger(layerField, 1, 1, Ensemble.layerCount - 1);
			if (e.getSource() == shotButton)
				applyDelayToShots();
			if (e.getSource() == receiverButton)
				applyDelayToReceivers();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** The project database, where the subclass records the values it writes */
	protected DatabaseConnection getDatabase()
	{
		return RefractionContext.getInstance().getDatabase();
	}

	protected static final RefractionContext[] contexts = new RefractionContext[0];

	protected Ensemble ensemble = new Ensemble();
	protected int timeColumn = 1;
	protected final JTextField percentField = new JTextField("50");
	protected final JTextField layerField = new JTextField("1");
	protected final JButton shotButton = new JButton("Apply to shots");
	protected final JButton receiverButton = new JButton("Apply to receivers");
}
