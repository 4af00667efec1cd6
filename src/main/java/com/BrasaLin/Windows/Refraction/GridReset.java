package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Math.Grid3D_Conversion;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.geom.Point2D;

/**
 * Puts a grid back north-up (inline angle 0), keeping its bin sizes; with toTraces its origin also moves to the
 * lower left corner of the midpoints of the project's traces (see RefractionContext.computeWorldExtent), where
 * the project has traces. The work is done in the constructor.
 */
public class GridReset
{
	public GridReset(Grid3D_Conversion grid, boolean toTraces)
	{
		grid.setInlineAngle(0.0);
		if (!toTraces)
			return;
		RefractionContext context = RefractionContext.getInstance();
		Point2D before = context.worldOrigin;
		context.computeWorldExtent();
		if (context.worldOrigin != before)
			grid.setOrigin(context.worldOrigin.getX(), context.worldOrigin.getY());
	}
}
