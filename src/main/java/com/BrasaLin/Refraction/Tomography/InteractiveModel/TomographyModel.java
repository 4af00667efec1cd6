package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * The interactive tomography picks (location, velocity, depth) with one current pick; a map layer that marks the
 * picks, the current one in red.
 */
public class TomographyModel implements PaintListener
{
	public int getPickCount()
	{
		return picks.size();
	}

	public ArrayList<PickModel> getPicks()
	{
		return picks;
	}

	public PickModel getCurrentPick()
	{
		return (current >= 0 && current < picks.size()) ? picks.get(current) : null;
	}

	/** Adds a pick and makes it the current one */
	public void addPick(double x, double y, double velocity, double depth)
	{
		PickModel pick = new PickModel();
		pick.x = x;
		pick.y = y;
		pick.value = velocity;
		pick.depth = depth;
		picks.add(pick);
		current = picks.size() - 1;
	}

	/** Makes the pick nearest to the location the current one */
	public void setLocation(double x, double y)
	{
		double best = Double.MAX_VALUE;
		for (int i = 0; i < picks.size(); i++)
		{
			double d = Math.hypot(picks.get(i).x - x, picks.get(i).y - y);
			if (d < best)
			{
				best = d;
				current = i;
			}
		}
	}

	/** Drops the picks without a velocity */
	public void sync()
	{
		PickModel pick = getCurrentPick();
		picks.removeIf(p -> !(p.value > 0.0) || !Double.isFinite(p.value));
		current = picks.contains(pick) ? picks.indexOf(pick) : Math.min(current, picks.size() - 1);
	}

	/** Takes the current pick's velocity from its branch (its first and last points: offset m, time ms) */
	public void update()
	{
		PickModel pick = getCurrentPick();
		if (pick == null || pick.points.size() < 2)
			return;
		double[] a = pick.points.get(0), b = pick.points.get(pick.points.size() - 1);
		double dt = b[1] - a[1];
		if (dt != 0.0 && b[0] != a[0])
			pick.value = Math.abs((b[0] - a[0]) / dt) * 1000.0;
	}

	public void reset()
	{
		picks.clear();
		current = -1;
	}

	@Override
	public boolean isHidden(int layer)
	{
		return picks.isEmpty();
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		try
		{
			MapLayerType t = context.layer;
			Graphics2D g = context.graphics;
			for (int i = 0; i < picks.size(); i++)
			{
				g.setColor((i == current) ? Color.red : Color.blue);
				g.fillOval(t.toPixelX(picks.get(i).x) - 4, t.toPixelY(picks.get(i).y) - 4, 9, 9);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		for (PickModel pick : picks)
		{
			rangeX.expandRange(pick.x);
			rangeY.expandRange(pick.y);
		}
	}

	protected final ArrayList<PickModel> picks = new ArrayList<PickModel>();
	protected int current = -1;
}
