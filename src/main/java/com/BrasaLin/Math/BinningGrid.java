package com.BrasaLin.Math;

import java.util.Arrays;

import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.PolygonUsage;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

/**
 * A value per bin of a 3-D grid, indexed [inline - inlineMin][crossline - crosslineMin]. Samples added at
 * world locations are averaged in their bins by their weights; a bin that got no weight is empty. The
 * bins can be smoothed, empty bins filled from their neighbours, and values read back at locations as
 * the average over the bins within a radius. In mode 0 each bin counts by the weight it got, in any
 * other mode every bin that got weight counts alike.
 */
public class BinningGrid extends Grid3D_Conversion
{
	/** The bin indices of the location set by setWorldLocation; they may lie outside the grid */
	public int inlineIndex, crosslineIndex;

	/** How a canvas draws the grid: its bins filled by their values, and its outline */
	public boolean drawFill = true, drawOutline = true;

	/** Whether a canvas fits the colour scale to the bins' values (PlotCanvas paints no other scale) */
	public boolean autoScale = true;

	protected float[][] values;
	/** The weight each bin got (for samples of weight 1, their count) */
	public float[][] counts;
	protected int mode = 0;
	protected double radius = 0.0;
	protected int windowSize = -1;
	protected int smoothingPasses = 1;
	protected boolean smoothingFillsEmpty = false;

	/** A grid of empty bins over the geometry and ranges of the given grid */
	public BinningGrid(Grid3D_Conversion grid)
	{
		setOrigin(grid.originX(), grid.originY());
		setInlineAngle(grid.inlineAngle());
		setBinSize(grid.inlineBinSize(), grid.crosslineBinSize());
		setInlineAtOrigin(grid.inlineAtOrigin());
		setCrosslineAtOrigin(grid.crosslineAtOrigin());
		setRange(grid.inlineMin(), grid.inlineMax(), grid.crosslineMin(), grid.crosslineMax());
		allocate();
	}

	/** A grid of empty bins over the geometry that Grid3D_Conversion.save wrote to the file */
	public BinningGrid(String path)
	{
		try
		{
			if (!read(path))
				throw new Exception("Can't read the grid " + path);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw new IllegalArgumentException("Can't read the grid " + path, e);
		}
		allocate();
	}

	protected void allocate()
	{
		values = new float[numInline()][numCrossline()];
		counts = new float[numInline()][numCrossline()];
	}

	/** The guard value of the classes that bin; the normal value is not 0 */
	public static int getFlag()
	{
		return 1;
	}

	/** Also sets inlineIndex and crosslineIndex to the bin of the location */
	@Override
	public void setWorldLocation(double x, double y)
	{
		super.setWorldLocation(x, y);
		inlineIndex = P - inlineMin();
		crosslineIndex = Q - crosslineMin();
	}

	/** The bin values, [inline index][crossline index]; changes to the array change the grid */
	public float[][] getValues()
	{
		return values;
	}

	/** The spread (standard deviation) of the values of the bins that got weight, set by getOrigin; 1 before, or when they are all alike */
	public float spacing = 1.0f;

	/** The mean of the values of the bins that got weight (0 without any); also sets spacing */
	public float getOrigin()
	{
		double count = 0.0, sum = 0.0, squares = 0.0;
		for (int i = 0; i < values.length; i++)
		{
			for (int j = 0; j < values[i].length; j++)
			{
				if (counts[i][j] <= 0.0f)
					continue;
				count++;
				sum += values[i][j];
				squares += values[i][j] * (double) values[i][j];
			}
		}
		double mean = (count > 0.0) ? sum / count : 0.0;
		double spread = (count > 0.0) ? Math.sqrt(Math.max(0.0, squares / count - mean * mean)) : 0.0;
		spacing = (spread > 0.0) ? (float) spread : 1.0f;
		return (float) mean;
	}

	/** The world x of the centre of the bin with these indices */
	public double getX(int inlineIndex, int crosslineIndex)
	{
		return getWorldX(inlineMin() + inlineIndex, crosslineMin() + crosslineIndex);
	}

	/** The world y of the centre of the bin with these indices */
	public double getY(int inlineIndex, int crosslineIndex)
	{
		return getWorldY(inlineMin() + inlineIndex, crosslineMin() + crosslineIndex);
	}

	/** Widens the ranges to take in the inline and crossline numbers of the grid and a margin of bins */
	public void getRanges(Range_Double inlines, Range_Double crosslines, int margin)
	{
		inlines.expandRange(inlineMin() - margin);
		inlines.expandRange(inlineMax() + margin);
		crosslines.expandRange(crosslineMin() - margin);
		crosslines.expandRange(crosslineMax() + margin);
	}

	/** Empties every bin */
	public void clear()
	{
		fill(0.0f);
	}

	/** Gives every bin the value and no weight */
	public void fill(float value)
	{
		for (int i = 0; i < values.length; i++)
		{
			Arrays.fill(values[i], value);
			Arrays.fill(counts[i], 0.0f);
		}
	}

	/** Sets mode, radius, window and smoothing back to their defaults: 0, 0, the radius and one pass that leaves empty bins empty */
	public void reset()
	{
		mode = 0;
		radius = 0.0;
		windowSize = -1;
		smoothingPasses = 1;
		smoothingFillsEmpty = false;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/** Sets the radius, in bins, over which valueAt averages */
	public void setRadius(double radius)
	{
		this.radius = radius;
	}

	/** Sets the half width (bins) of the square over which valueAt averages; a negative one (the default) follows the radius */
	public void setWindowSize(int size)
	{
		windowSize = size;
	}

	/** Sets how many passes smooth makes, and whether it gives empty bins a value too */
	public void setSmoothing(int passes, boolean fillEmpty)
	{
		smoothingPasses = Math.max(1, passes);
		smoothingFillsEmpty = fillEmpty;
	}

	/** Adds a weighted sample to the bin that holds the location; a location outside the grid is left out */
	public void addSample(double x, double y, float value, float weight)
	{
		setWorldLocation(x, y);
		if (!inside(inlineIndex, crosslineIndex))
			return;
		float total = counts[inlineIndex][crosslineIndex] + weight;
		if (total == 0.0f)
			return;
		values[inlineIndex][crosslineIndex] = (values[inlineIndex][crosslineIndex] * counts[inlineIndex][crosslineIndex] + value * weight) / total;
		counts[inlineIndex][crosslineIndex] = total;
	}

	/**
	 * Adds a weighted slowness sample, the time (ms) over the distance, to the bin of the inline and crossline
	 * numbers; a bin outside the grid is left out
	 */
	public void addSample(int inline, int crossline, float distance, float time, float weight)
	{
		int i = inline - inlineMin(), j = crossline - crosslineMin();
		if (!inside(i, j) || distance == 0.0f || counts[i][j] + weight == 0.0f)
			return;
		values[i][j] = (values[i][j] * counts[i][j] + time / distance * weight) / (counts[i][j] + weight);
		counts[i][j] += weight;
	}

	/** Gives each empty bin the average over the bins that got weight within the radius (bins); with update they count as data then */
	public void fillGaps(double radius, boolean update)
	{
		interpolate((int) Math.round(radius));
		if (update)
			update();
	}

	/** Multiplies every bin's value by the factor */
	public void scale(double factor)
	{
		for (float[] row : values)
			for (int j = 0; j < row.length; j++)
				row[j] *= factor;
	}

	/** Limits the values to min .. max: of the bins whose centres lie inside (or outside) the polygon by the usage, of all when not used */
	public void clip(float min, float max, PolygonUsage usage, FlowCounter polygon)
	{
		for (int i = 0; i < values.length; i++)
		{
			for (int j = 0; j < values[i].length; j++)
			{
				boolean inside = polygon != null && polygon.contains(getX(i, j), getY(i, j));
				if ((usage == PolygonUsage.Inside && !inside) || (usage == PolygonUsage.Outside && inside))
					continue;
				values[i][j] = Math.max(min, Math.min(max, values[i][j]));
			}
		}
	}

	/**
	 * The average over the bins that got weight within the radius of the bin that holds the location;
	 * the bin's own value when there are none; NaN outside the grid.
	 */
	public float valueAt(double x, double y)
	{
		setWorldLocation(x, y);
		if (!inside(inlineIndex, crosslineIndex))
			return Float.NaN;
		double[] sum = windowSum(values, inlineIndex, crosslineIndex, (windowSize >= 0) ? windowSize : (int) Math.floor(radius), radius);
		return (sum[1] > 0.0) ? (float) (sum[0] / sum[1]) : values[inlineIndex][crosslineIndex];
	}

	/** Replaces each bin's value by the average over the bins that got weight within the square of halfWidth bins */
	public void smooth(double halfWidth)
	{
		for (int pass = 0; pass < smoothingPasses; pass++)
		{
			float[][] source = copy(values);
			for (int i = 0; i < values.length; i++)
			{
				for (int j = 0; j < values[i].length; j++)
				{
					if (counts[i][j] <= 0.0f && !smoothingFillsEmpty)
						continue;
					double[] sum = windowSum(source, i, j, (int) halfWidth, Double.MAX_VALUE);
					if (sum[1] > 0.0)
						values[i][j] = (float) (sum[0] / sum[1]);
				}
			}
		}
	}

	/** Gives each empty bin the average over the bins that got weight within the radius (in bins) */
	public void interpolate(int radius)
	{
		float[][] source = copy(values);
		for (int i = 0; i < values.length; i++)
		{
			for (int j = 0; j < values[i].length; j++)
			{
				if (counts[i][j] > 0.0f)
					continue;
				double[] sum = windowSum(source, i, j, radius, radius);
				if (sum[1] > 0.0)
					values[i][j] = (float) (sum[0] / sum[1]);
			}
		}
	}

	/** Takes the values that interpolate or smooth gave to empty bins as data: such a bin with a value other than 0 gets weight 1 */
	public void update()
	{
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++)
				if (counts[i][j] <= 0.0f && values[i][j] != 0.0f && !Float.isNaN(values[i][j]))
					counts[i][j] = 1.0f;
	}

	/** A copy with its own bins */
	@Override
	public BinningGrid clone()
	{
		BinningGrid copy = (BinningGrid) super.clone();
		copy.values = copy(values);
		copy.counts = copy(counts);
		return copy;
	}

	protected boolean inside(int i, int j)
	{
		return i >= 0 && i < values.length && j >= 0 && j < values[i].length;
	}

	/** The sum of the counted values and the sum of their weights over the bins within the square and the distance */
	protected double[] windowSum(float[][] source, int i, int j, int halfWidth, double distance)
	{
		double[] sum = new double[2];
		for (int a = Math.max(0, i - halfWidth); a <= Math.min(source.length - 1, i + halfWidth); a++)
		{
			for (int b = Math.max(0, j - halfWidth); b <= Math.min(source[a].length - 1, j + halfWidth); b++)
			{
				if (counts[a][b] <= 0.0f || (a - i) * (a - i) + (b - j) * (b - j) > distance * distance)
					continue;
				double count = (mode == 0) ? counts[a][b] : 1.0;
				sum[0] += count * source[a][b];
				sum[1] += count;
			}
		}
		return sum;
	}

	protected static float[][] copy(float[][] array)
	{
		float[][] result = new float[array.length][];
		for (int i = 0; i < array.length; i++)
			result[i] = array[i].clone();
		return result;
	}
}
