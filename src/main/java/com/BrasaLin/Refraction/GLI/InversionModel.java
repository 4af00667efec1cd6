package com.BrasaLin.Refraction.GLI;

import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * A GLI layer model at one place: the refractor branches picked on a gather (velocity, intercept time in ms)
 * over a weathering layer. On a gather (layers below 2000) it draws the branch lines t = intercept + |x| / v,
 * reduced by shiftVelocity when shiftEnabled and at negative offsets when flipped; on a section (layers from
 * 2000) it draws its velocity-depth column, the depths solved from the intercept times. A model that is not
 * enabled (a preview) is drawn dashed.
 */
public class InversionModel implements PaintListener
{
	public boolean enabled = true;
	public Color color = Color.BLUE;
	public boolean shiftEnabled;
	public double shiftVelocity = 3000.0;
	/** The weathering velocity above the refractors */
	public double weatheringVelocity = 600.0;
	/** The branches {velocity, intercept (ms)}, slowest first */
	protected final ArrayList<double[]> branches = new ArrayList<double[]>();
	protected boolean flipped;

	public void setFlipped(boolean flipped)
	{
		this.flipped = flipped;
	}

	/** True when the model has a branch and every branch is faster than the layer above */
	public boolean isValid()
	{
		double above = weatheringVelocity;
		for (double[] branch : branches)
		{
			if (!(branch[0] > above) || !Double.isFinite(branch[1]))
				return false;
			above = branch[0];
		}
		return !branches.isEmpty();
	}

	public void addBranch(double velocity, double intercept)
	{
		branches.add(new double[] { velocity, intercept });
		branches.sort((a, b) -> Double.compare(a[0], b[0]));
	}

	public void clear()
	{
		branches.clear();
	}

	public ArrayList<double[]> getBranches()
	{
		return branches;
	}

	/**
	 * @return the thickness of the weathering layer and of each refractor above the last, from the intercept
	 *         times: t_n = sum over the layers k above n of 2 h_k sqrt(1/V_k^2 - 1/V_n^2)
	 */
	public double[] getThicknesses()
	{
		int n = branches.size();
		double[] v = new double[n + 1], h = new double[n];
		v[0] = weatheringVelocity;
		for (int i = 0; i < n; i++)
			v[i + 1] = branches.get(i)[0];
		for (int i = 1; i <= n; i++)
		{
			double t = branches.get(i - 1)[1] / 1000.0;
			for (int k = 0; k < i - 1; k++)
				t -= 2 * h[k] * Math.sqrt(Math.max(1 / (v[k] * v[k]) - 1 / (v[i] * v[i]), 0.0));
			h[i - 1] = Math.max(t, 0.0) / (2 * Math.sqrt(Math.max(1 / (v[i - 1] * v[i - 1]) - 1 / (v[i] * v[i]), 1.0e-18)));
		}
		return h;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 1)
			return;
		Graphics2D g = context.graphics;
		MapLayerType t = context.layer;
		g.setColor(color);
		g.setStroke(enabled ? new BasicStroke(2.0f) : new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 6.0f, 4.0f }, 0.0f));
		if (layer < 2000)
		{
			double xMax = Math.max(Math.abs(t.toWorldX(context.plotArea.x)), Math.abs(t.toWorldX(context.plotArea.x + context.plotArea.width)));
			double sign = flipped ? -1.0 : 1.0;
			for (double[] branch : branches)
			{
				double shift = (shiftEnabled && shiftVelocity > 0) ? 1000.0 * xMax / shiftVelocity : 0.0;
				g.drawLine(t.toPixelX(0), t.toPixelY(branch[1]), t.toPixelX(sign * xMax), t.toPixelY(branch[1] + 1000.0 * xMax / branch[0] - shift));
			}
			return;
		}
		double top = 0;
		double[] h = getThicknesses();
		for (int i = 0; i <= h.length; i++)
		{
			double bottom = (i < h.length) ? top + h[i] : top + Math.max(top, 1.0) * 0.25;
			int x1 = t.toPixelX(0), x2 = t.toPixelX(1), y1 = t.toPixelY(top), y2 = t.toPixelY(bottom);
			g.drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
			g.drawString(String.format("%.0f", (i == 0) ? weatheringVelocity : branches.get(i - 1)[0]), Math.min(x1, x2) + 4, (y1 + y2) / 2);
			top = bottom;
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		if (layer < 2000)
			return;
		rangeX.expandRange(0);
		rangeX.expandRange(1);
		double top = 0;
		for (double h : getThicknesses())
			top += h;
		rangeY.expandRange(0);
		rangeY.expandRange(top + Math.max(top, 1.0) * 0.25);
	}

}
