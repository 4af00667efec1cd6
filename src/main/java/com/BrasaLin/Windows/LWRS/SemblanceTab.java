/*
 * Shows one point of a line: its traces, passed through the worker sequence, as a gather, and its
 * semblance curve against velocity drawn by this tab itself as a paintable on the curve plot.
 * Setting a line bounds the spinner; each spinner change calls showPoint. showPoint reads the
 * point, stores the worked ensemble in the shared state, refits both plots, and tells the listener
 * the index.
 */
package com.BrasaLin.Windows.LWRS;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One point of a line stack: its traces run through the worker sequence (kept in the shared state) and its
 * semblance by velocity from the QC results (profile.velocityGrid). The spinner chooses the point; the
 * listener hears the tab and the point's index.
 */
public class SemblanceTab extends LinearLayoutWidget implements ChangeListener, PaintListener
{
	private static final long serialVersionUID = 1L;

	protected final SemblancePane.SharedState shared;
	protected final EnsembleWorker_Sequence worker;
	protected final GenericObjectListener broadcaster = new GenericObjectListener();
	/**
	 * The range is 0 to 0 until setProfile sets the maximum.
	 */
	protected final JSpinner pointSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 0, 1));
	protected final EnsembleDisplay gather = new EnsembleDisplay(1);
	protected final PlotPanel curve = new PlotPanel(true);
	protected SeismicLine profile;
	/**
	 * These start as empty arrays, not null, so isHidden, paint and expandBounds can test their
	 * lengths without null checks.
	 */
	protected float[] velocities = new float[0], semblance = new float[0];

	public SemblanceTab(SemblancePane.SharedState shared, GenericObjectListener.Listener listener, EnsembleWorker_Sequence worker)
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		this.shared = shared;
		this.worker = worker;
		try
		{
			if (listener != null)
				broadcaster.addListener(listener);
			addComponent(pointSpinner, 0);
			pointSpinner.addChangeListener(this);
			LinearLayoutWidget row = createHorizontal(0, null, 10);
			row.addComponent(gather, 1);
			row.addComponent(curve, 1);
			curve.getCanvas().addPaintable(this, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setProfile(SeismicLine profile)
	{
		this.profile = profile;
		int points = (profile == null) ? 0 : profile.getPointCount();
		((SpinnerNumberModel) pointSpinner.getModel()).setMaximum(Math.max(0, points - 1));
		// An index beyond the new line's point count resets to 0.
		if ((Integer) pointSpinner.getValue() >= points)
			pointSpinner.setValue(0);
		// showPoint is called even when the spinner value did not change, so a new line with the
		// same index is still shown.
		showPoint();
	}

	protected void showPoint()
	{
		try
		{
			int index = (Integer) pointSpinner.getValue();
			// The arrays are cleared first, so a point without a usable grid hides the curve.
			velocities = new float[0];
			semblance = new float[0];
			Ensemble ensemble = new Ensemble();
			if (profile != null && index < profile.getPointCount())
			{
				profile.readTrace(index, ensemble);
				if (worker != null)
					ensemble = worker.work(ensemble);
				float[][] grid = profile.velocityGrid;
				// The grid is used only when it has exactly one row per point plus the velocity
				// row.
				if (grid != null && grid.length == profile.getPointCount() + 1)
				{
					velocities = grid[grid.length - 1];
					semblance = grid[index];
				}
			}
			// The shared state gets the worked ensemble, or an empty one when no point could be
			// read.
			shared.ensemble = ensemble;
			gather.setEnsemble(0, ensemble);
			gather.fitView();
			curve.getCanvas().fitView();
			curve.getCanvas().refresh();
			// The index is broadcast even when nothing could be shown.
			broadcaster.broadcast(this, index);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		showPoint();
	}

	@Override
	public boolean isHidden(int layer)
	{
		return semblance.length == 0;
	}

	/** Semblance (across) by velocity (down) */
	@Override
	public void paint(PaintContext context, int layer)
	{
		// The curve is drawn only in paint mode 1.
		if (context.mode != 1)
			return;
		Graphics2D g = context.graphics;
		g.setColor(Color.red);
		// The polyline runs over the shorter of the two arrays, so fewer than two samples draw
		// nothing.
		for (int k = 1; k < Math.min(velocities.length, semblance.length); k++)
			g.drawLine(context.layer.toPixelX(semblance[k - 1]), context.layer.toPixelY(velocities[k - 1]), context.layer.toPixelX(semblance[k]), context.layer.toPixelY(velocities[k]));
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		if (semblance.length == 0)
			return;
		// The semblance axis is fixed at 0 to 1, and the velocity axis spans the first to the last
		// velocity.
		rangeX.expandRange(0.0);
		rangeX.expandRange(1.0);
		rangeY.expandRange(velocities[0]);
		rangeY.expandRange(velocities[velocities.length - 1]);
	}

}
