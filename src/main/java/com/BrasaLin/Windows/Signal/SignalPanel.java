/*
 * Draws an ensemble's traces as vertical wiggles on a white view inside a scroll pane. setEnsemble
 * stores the ensemble and sizes the view; the inner view repaints from that shared field and reads
 * scaleX, scaleY and showOption at each paint. The gain comes from the largest absolute amplitude
 * over all traces with data, so relative amplitudes between traces are kept.
 */
package com.BrasaLin.Windows.Signal;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The traces of an ensemble as signals side by side: each trace is scaleX pixels wide, its samples run
 * down the height of the view, and the largest amplitude of the ensemble swings scaleY pixels. With
 * showOption the positive lobes are filled.
 */
public class SignalPanel extends JScrollPane
{
	private static final long serialVersionUID = 1L;

	public float scaleX = 64.0f;
	public float scaleY = 8.0f;
	public boolean showOption = false;

	protected Ensemble ensemble;
	protected SignalView view = new SignalView();

	public SignalPanel()
	{
		setViewportView(view);
	}

	/** Shows the ensemble with the current scales */
	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		int count = (ensemble == null) ? 0 : ensemble.traceCount();
		// Example: 10 traces at scaleX 64 ask for 640 pixels of width. The width follows a later
		// change of scaleX only at the next setEnsemble, although painting uses the new scale at
		// once.
		view.setPreferredSize(new Dimension((int) (count * scaleX), 100));
		view.revalidate();
		view.repaint();
	}

	protected class SignalView extends JPanel
	{
		private static final long serialVersionUID = 1L;

		public SignalView()
		{
			setBackground(Color.white);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			try
			{
				if (ensemble == null)
					return;
				float max = 0;
				for (int i = 0; i < ensemble.traceCount(); i++)
					if (ensemble.trace(i).hasData())
						max = Math.max(max, ensemble.trace(i).data().absoluteMax());
				// Example: a maximum of 4 with scaleY 8 gives a gain of 2, so a sample of -4 is
				// drawn 8 pixels left of its axis. A maximum of 0 gives a gain of 0, which draws
				// flat lines on the axes.
				double gain = (max > 0) ? scaleY / max : 0.0;
				for (int i = 0; i < ensemble.traceCount(); i++)
				{
					if (!ensemble.trace(i).hasData())
						continue;
					float[] samples = new float[ensemble.trace(i).data().length()];
					ensemble.trace(i).data().copyToArray(samples);
					// Each axis lies at the middle of its trace's column: trace 2 at scaleX 64
					// sits at x = 160.
					int x0 = (int) ((i + 0.5) * scaleX);
					// The samples span the full height: 101 samples on a 201-pixel view give a
					// step of 2, placing the last sample at y = 200. A single sample gives a step
					// of 0.
					double step = (samples.length > 1) ? (getHeight() - 1.0) / (samples.length - 1) : 0.0;
					g.setColor(Color.lightGray);
					g.drawLine(x0, 0, x0, getHeight());
					g.setColor(Color.black);
					Polygon fill = new Polygon();
					fill.addPoint(x0, 0);
					for (int s = 0; s < samples.length; s++)
					{
						int x = x0 + (int) Math.round(samples[s] * gain), y = (int) Math.round(s * step);
						if (s > 0)
							g.drawLine(x0 + (int) Math.round(samples[s - 1] * gain), (int) Math.round((s - 1) * step), x, y);
						// Clamping x to x0 collapses the negative swings onto the axis, so the
						// polygon outlines only the positive lobes.
						fill.addPoint(Math.max(x0, x), y);
					}
					fill.addPoint(x0, (int) Math.round((samples.length - 1) * step));
					if (showOption)
						g.fillPolygon(fill);
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
}
