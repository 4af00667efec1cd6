/*
 * A split pane with a column of buttons on the left and a plot on the right, showing the GLI model
 * that RefractionContext holds. Pressing any button calls showResults after the button's own
 * action, which is opening the set-up dialog, opening the layer dialog, or running the context's
 * sequence runner. A ProjectVersionChanged message also calls showResults, so the view follows the
 * project without a press. The listener is registered with Messenger through
 * addListenerWhileDisplayable. Errors from construction and from the handlers go to
 * ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.HybridGLI.HybridGliModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.HybridGliDt.SettingsPanel;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

/**
 * The GLI panel: the model set-up (GLISetupDialog), the layer count (CountSelectDialog), a run of the
 * inversion, and the layer velocities and the station delays of the first layer of the selected run (of the
 * project opened last).
 */
public class GliPanel extends JSplitPane implements ActionListener, Messenger.Listener
{
	protected JButton setupButton;
	protected JButton countButton;
	protected JButton runButton;
	protected JButton showButton;
	protected JLabel velocityLabel = new JLabel();
	protected PlotPanel mapPanel = new PlotPanel(true);

	public GliPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			LinearLayoutWidget controls = LinearLayoutWidget.vert(3, null);
			setupButton = controls.createButton("Set up...", this, 0);
			countButton = controls.createButton("Layers...", this, 0);
			runButton = controls.createButton("Run", this, 0);
			showButton = controls.createButton("Show", this, 0);
			controls.addComponent(velocityLabel, 0);
			controls.addStretch(10);
			setLeftComponent(controls);
			setRightComponent(mapPanel);
			// Fills the label and the plot once at construction, before any button press or
			// message arrives.
			showResults();
			Messenger.singleton().addListenerWhileDisplayable(this, this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == setupButton)
				new GLISetupDialog().openDialog();
			else if (event.getSource() == countButton)
				new CountSelectDialog().showDialog();
			else if (event.getSource() == runButton)
				RefractionContext.getInstance().getSequenceRunner().run();
			// This runs after every button, and the Show button has no branch of its own, so
			// pressing Show only redraws from the current model.
			showResults();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object argument)
	{
		try
		{
			if (message == Messenger.Message.ProjectVersionChanged)
				showResults();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the layer velocities and the first layer's delays of the selected run */
	protected void showResults()
	{
		HybridGliModel gli = RefractionContext.getInstance().getGli();
		velocityLabel.setText(SettingsPanel.velocityText(gli.getVelocities()));
		// The canvas is cleared first, so a grid from an earlier run is not drawn next to the new
		// one.
		mapPanel.getCanvas().clear();
		// The grid of the first item name is drawn; when the model has no items, null is passed to
		// addPaintable.
		Grid grid = gli.getItemNames().isEmpty() ? null : gli.getGrid(gli.getItemNames().get(0));
		mapPanel.getCanvas().addPaintable(grid, 0);
		mapPanel.getCanvas().refresh();
	}
}
