package com.BrasaLin.Windows.Java2D.Paintables;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The traces of a gather as symbols: x from one trace header, y from another (a value) plus an offset.
 * Each header is named by its group and name; values of -9999 or less are left out.
 */
public class TracePainter implements PaintListener
{
	public int symbolSize = 5;
	public Color symbolColor = Color.black;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.Plus;
	public boolean filled = false;
	public double offset = 0.0;

	protected Ensemble ensemble;
	protected String xGroup, xName, valueGroup, valueName;

	public TracePainter()
	{
	}

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
	}

	/** The group and name of the header that gives x */
	public void setAxisColumns(String group, String name)
	{
		xGroup = group;
		xName = name;
	}

	/** The group and name of the header that gives y */
	public void setValueColumn(String group, String name)
	{
		valueGroup = group;
		valueName = name;
	}

	protected int[] headers()
	{
		return new int[] { ensemble.dictionary().getEntryIndex(xGroup, xName), ensemble.dictionary().getEntryIndex(valueGroup, valueName) };
	}

	@Override
	public boolean isHidden(int layer)
	{
		return ensemble == null;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 1)
			return;
		int[] h = headers();
		if (h[0] < 0 || h[1] < 0)
			return;
		Graphics2D g = context.graphics;
		MapLayerType t = context.layer;
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			double value = ensemble.trace(i).header().getDouble(h[1]);
			if (value <= -9999)
				continue;
			PointPaintable.drawSymbol(g, symbol, t.toPixelX(ensemble.trace(i).header().getDouble(h[0])), t.toPixelY(value + offset), symbolSize, symbolColor, filled ? symbolColor : null, true);
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		int[] h = headers();
		if (h[0] < 0 || h[1] < 0)
			return;
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			double value = ensemble.trace(i).header().getDouble(h[1]);
			if (value <= -9999)
				continue;
			rangeX.expandRange(ensemble.trace(i).header().getDouble(h[0]));
			rangeY.expandRange(value + offset);
		}
	}

}
