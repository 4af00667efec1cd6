/*
 * Puts a PaintableSettingsWidget and a one-panel EnsembleDisplay side by side in a horizontal
 * split; setEnsemble hands the gather to that display's only panel, index 0.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;

import javax.swing.JSplitPane;

/**
 * A gather view: the trace style settings beside a one-panel EnsembleDisplay.
 */
public class EnsemblePane extends JSplitPane
{
	private static final long serialVersionUID = 1L;

	protected final PaintableSettingsWidget settings = new PaintableSettingsWidget(null);
	protected final EnsembleDisplay display = new EnsembleDisplay(1);

	public EnsemblePane()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			setLeftComponent(settings);
			setRightComponent(display);
			// Links the display to the widget beside it; any failure here is only reported to
			// ExceptionMonitor, and the pane is still returned.
			display.setSettingsWidget(settings);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the gather */
	public void setEnsemble(Ensemble ensemble)
	{
		display.setEnsemble(0, ensemble);
	}
}
