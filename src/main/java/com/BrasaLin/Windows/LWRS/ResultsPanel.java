/*
 * Shows a line's velocity grid as a semblance image in a plot panel, and tells the listener each
 * time a line is set. The grid's last row holds the velocity values, and each earlier row holds
 * one point's semblance at those velocities.
 */
package com.BrasaLin.Windows.LWRS;

import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.SemblancePaintable;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The semblance QC results of a line stack (Action/QC/QualityControlAction): semblance by point (across)
 * and velocity (down) as an image. The listener hears the panel and the line whenever it is shown.
 */
public class ResultsPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	protected final PlotPanel plot = new PlotPanel(true);
	protected final GenericObjectListener broadcaster = new GenericObjectListener();

	/**
	 * The shared state and the worker are not kept; only the listener is registered.
	 */
	public ResultsPanel(SemblancePane.SharedState shared, GenericObjectListener.Listener listener, EnsembleWorker_Sequence worker)
	{
		super(new BorderLayout());
		try
		{
			if (listener != null)
				broadcaster.addListener(listener);
			add(plot, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setProfile(SeismicLine profile)
	{
		try
		{
			PlotCanvas canvas = plot.getCanvas();
			// The clear and the add happen between beginUpdate and endUpdate, and both calls must
			// stay paired.
			canvas.beginUpdate();
			canvas.clear();
			float[][] grid = (profile == null) ? null : profile.velocityGrid;
			// A null grid, or a grid with only the velocity row, leaves the canvas cleared.
			if (grid != null && grid.length > 1)
			{
				int points = grid.length - 1;
				float[] velocities = grid[points];
				SemblancePaintable image = new SemblancePaintable(points, velocities.length);
				for (int i = 0; i < points; i++)
					for (int k = 0; k < velocities.length; k++)
						image.setValue(i, k, grid[i][k]);
				// The origin and spacing come from the first two velocities only; for example,
				// 1500, 1600 and so on give an origin of 1500 and a step of 100. With a single
				// velocity the step is 1.0.
				image.setScale(velocities[0], (velocities.length > 1) ? velocities[1] - velocities[0] : 1.0);
				canvas.addPaintable(image, 0);
			}
			canvas.endUpdate();
			canvas.fitView();
			canvas.refresh();
			// This also runs for a null line, so the listener hears when the plot is cleared.
			broadcaster.broadcast(this, profile);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
