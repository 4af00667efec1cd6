package com.BrasaLin.Math;

import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Refraction.Uphole.UpholeStation;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The offset gather of the selected uphole station: the half ring from the least to the greatest offset on
 * one side (right: east of the station), and the stations within it, linked to the selected one.
 */
public class GatherLayer implements PaintListener
{
	protected final UpholeModel model;
	protected final double maxOffset, minOffset;
	protected final boolean right;

	public GatherLayer(UpholeModel model, double maxOffset, boolean right, double minOffset)
	{
		this.model = model;
		this.maxOffset = maxOffset;
		this.right = right;
		this.minOffset = minOffset;
	}

	/** True when the station lies in the gather of the centre station */
	public boolean contains(UpholeStation centre, UpholeStation station)
	{
		double offset = Math.hypot(station.x - centre.x, station.y - centre.y);
		return station != centre && offset >= minOffset - 1e-6 && offset <= maxOffset + 1e-6 && ((station.x >= centre.x) == right);
	}

	@Override
	public boolean isHidden(int layer)
	{
		return model.selected < 0 || model.selected >= model.stations.size();
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 1)
			return;
		Graphics2D g = context.graphics;
		UpholeStation centre = model.stations.get(model.selected);
		int cx = context.layer.toPixelX(centre.x), cy = context.layer.toPixelY(centre.y);
		g.setColor(Color.gray);
		for (double r : new double[] { minOffset, maxOffset })
		{
			int rx = Math.abs(context.layer.toPixelX(centre.x + r) - cx), ry = Math.abs(context.layer.toPixelY(centre.y + r) - cy);
			g.drawArc(cx - rx, cy - ry, 2 * rx, 2 * ry, right ? -90 : 90, 180);
		}
		g.setColor(Color.blue);
		for (UpholeStation station : model.stations)
			if (contains(centre, station))
				g.drawLine(cx, cy, context.layer.toPixelX(station.x), context.layer.toPixelY(station.y));
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		if (isHidden(layer))
			return;
		UpholeStation centre = model.stations.get(model.selected);
		rangeX.expandRange(centre.x - maxOffset);
		rangeX.expandRange(centre.x + maxOffset);
		rangeY.expandRange(centre.y - maxOffset);
		rangeY.expandRange(centre.y + maxOffset);
	}

}
