package com.PecosCore.Math;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Shared.ExceptionMonitor;

/**
 * The conversion between world coordinates (x, y) and the inline and crossline numbers of a 3-D grid.
 * The inline axis leaves the origin at the inline angle (degrees, counter-clockwise from the x axis), the
 * crossline axis a right angle further on; the origin carries the inline and crossline numbers given for
 * it, and each step of one number moves by its bin size. The grid covers the inline and crossline
 * ranges it is given.
 */
public class Grid3D_Conversion implements Cloneable
{
	/** The inline and crossline numbers of the bin holding the location set by setWorldLocation */
	public int P, Q;

	/** The world x and y of the inline and crossline set by setInlineCrossline */
	public double J, K;

	protected double originX = 0.0, originY = 0.0;
	protected double inlineAngle = 0.0;
	protected double inlineBinSize = 1.0, crosslineBinSize = 1.0;
	protected int inlineAtOrigin = 0, crosslineAtOrigin = 0;
	protected int inlineMin = 0, inlineMax = 0, crosslineMin = 0, crosslineMax = 0;

	public Grid3D_Conversion()
	{
	}

	public void setOrigin(double x, double y)
	{
		originX = x;
		originY = y;
	}

	public double originX()
	{
		return originX;
	}

	public double originY()
	{
		return originY;
	}

	/** Sets the direction of the inline axis, in degrees counter-clockwise from the x axis */
	public void setInlineAngle(double degrees)
	{
		inlineAngle = degrees;
	}

	public double inlineAngle()
	{
		return inlineAngle;
	}

	public void setBinSize(double inline, double crossline)
	{
		inlineBinSize = inline;
		crosslineBinSize = crossline;
	}

	public double inlineBinSize()
	{
		return inlineBinSize;
	}

	public double crosslineBinSize()
	{
		return crosslineBinSize;
	}

	public void setInlineAtOrigin(int inline)
	{
		inlineAtOrigin = inline;
	}

	public int inlineAtOrigin()
	{
		return inlineAtOrigin;
	}

	public void setCrosslineAtOrigin(int crossline)
	{
		crosslineAtOrigin = crossline;
	}

	public int crosslineAtOrigin()
	{
		return crosslineAtOrigin;
	}

	/** Sets the inline and crossline numbers the grid covers (both ends included) */
	public void setRange(int inlineMin, int inlineMax, int crosslineMin, int crosslineMax)
	{
		this.inlineMin = inlineMin;
		this.inlineMax = inlineMax;
		this.crosslineMin = crosslineMin;
		this.crosslineMax = crosslineMax;
	}

	public int inlineMin()
	{
		return inlineMin;
	}

	public int inlineMax()
	{
		return inlineMax;
	}

	public int crosslineMin()
	{
		return crosslineMin;
	}

	public int crosslineMax()
	{
		return crosslineMax;
	}

	public int numInline()
	{
		return Math.max(0, inlineMax - inlineMin + 1);
	}

	public int numCrossline()
	{
		return Math.max(0, crosslineMax - crosslineMin + 1);
	}

	/** Sets P and Q to the inline and crossline numbers of the bin that holds the world location */
	public void setWorldLocation(double x, double y)
	{
		double a = Math.toRadians(inlineAngle);
		double dx = x - originX, dy = y - originY;
		double alongInline = dx * Math.cos(a) + dy * Math.sin(a);
		double alongCrossline = -dx * Math.sin(a) + dy * Math.cos(a);
		P = inlineAtOrigin + (int) Math.floor(alongInline / inlineBinSize + 0.5);
		Q = crosslineAtOrigin + (int) Math.floor(alongCrossline / crosslineBinSize + 0.5);
	}

	/** Sets J and K to the world x and y of the inline and crossline */
	public void setInlineCrossline(double inline, double crossline)
	{
		J = getWorldX(inline, crossline);
		K = getWorldY(inline, crossline);
	}

	public double getWorldX(double inline, double crossline)
	{
		double a = Math.toRadians(inlineAngle);
		return originX + (inline - inlineAtOrigin) * inlineBinSize * Math.cos(a) - (crossline - crosslineAtOrigin) * crosslineBinSize * Math.sin(a);
	}

	public double getWorldY(double inline, double crossline)
	{
		double a = Math.toRadians(inlineAngle);
		return originY + (inline - inlineAtOrigin) * inlineBinSize * Math.sin(a) + (crossline - crosslineAtOrigin) * crosslineBinSize * Math.cos(a);
	}

	/** Saves the grid to a parameter file */
	public boolean save(String path)
	{
		ParameterTree tree = new ParameterTree();
		tree.double_put("OriginX", originX);
		tree.double_put("OriginY", originY);
		tree.double_put("InlineAngle", inlineAngle);
		tree.double_put("InlineBinSize", inlineBinSize);
		tree.double_put("CrosslineBinSize", crosslineBinSize);
		tree.int_put("InlineAtOrigin", inlineAtOrigin);
		tree.int_put("CrosslineAtOrigin", crosslineAtOrigin);
		tree.int_put("InlineMin", inlineMin);
		tree.int_put("InlineMax", inlineMax);
		tree.int_put("CrosslineMin", crosslineMin);
		tree.int_put("CrosslineMax", crosslineMax);
		return tree.save(path);
	}

	/** Reads a grid that save wrote; false when the file can't be read */
	public boolean read(String path)
	{
		ParameterTree tree = new ParameterTree();
		if (!tree.read(path))
			return false;
		originX = tree.double_get("OriginX", originX);
		originY = tree.double_get("OriginY", originY);
		inlineAngle = tree.double_get("InlineAngle", inlineAngle);
		inlineBinSize = tree.double_get("InlineBinSize", inlineBinSize);
		crosslineBinSize = tree.double_get("CrosslineBinSize", crosslineBinSize);
		inlineAtOrigin = tree.int_get("InlineAtOrigin", inlineAtOrigin);
		crosslineAtOrigin = tree.int_get("CrosslineAtOrigin", crosslineAtOrigin);
		setRange(tree.int_get("InlineMin", inlineMin), tree.int_get("InlineMax", inlineMax), tree.int_get("CrosslineMin", crosslineMin), tree.int_get("CrosslineMax", crosslineMax));
		return true;
	}

	@Override
	public Grid3D_Conversion clone()
	{
		try
		{
			return (Grid3D_Conversion) super.clone();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
}
