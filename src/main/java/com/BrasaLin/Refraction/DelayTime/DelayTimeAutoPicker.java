package com.BrasaLin.Refraction.DelayTime;

import java.util.Arrays;

import com.PecosCore.Data.Synthetic.SyntheticCreator;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.BrasaLin.Math.CoordinateTransformer;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Picks from first-break picks (the trace header PICK_NAME, ms; none at or below zero) against the absolute
 * offset (header Tools_Ensemble.offsetName). autoPick(layers, firstLayer) picks the start offsets of the
 * project's refractor layers from the active ensemble: a straight line a piece, fitted by least squares, the
 * breaks between the pieces are the start offsets. autoPick(ensemble) fits a line to the picks of each layer
 * of the project and gives each trace its pick error (its distance from the line) and the number of picks
 * of its line (0 for a trace without a pick).
 */
public class DelayTimeAutoPicker
{
	public static synchronized DelayTimeAutoPicker getInstance()
	{
		if (instance == null)
			instance = new DelayTimeAutoPicker();
		return instance;
	}

	/**
	 * Picks the start offsets of the layers firstLayer .. layers from the picks of the project's active ensemble
	 * (those beyond the start of layer firstLayer - 1); the layers before firstLayer keep theirs
	 *
	 * @return true when the project takes the new layers
	 */
	public boolean autoPick(int layers, int firstLayer)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			Ensemble ensemble = context.getActiveEnsemble();
			DelayTimeCalculator current = context.getDelayTimeContext().getCalculator();
			firstLayer = Math.max(1, Math.min(firstLayer, current.count() + 1));
			if (ensemble == null || layers < firstLayer)
				return false;
			double start = (firstLayer > 1) ? current.getStartOffset(firstLayer - 1) : 0.0;
			double[][] picks = readPicks(ensemble, start);
			double[] breaks = fitBreaks(picks[0], picks[1], layers - firstLayer + 2);
			if (breaks == null)
				return false;
			double[] offsets = new double[layers];
			for (int layer = 1; layer <= layers; layer++)
				offsets[layer - 1] = (layer < firstLayer) ? current.getStartOffset(layer) : breaks[layer - firstLayer];
			DelayTimeCalculator picked = new DelayTimeCalculator();
			picked.setStartOffsets(offsets);
			context.getDelayTimeContext().apply(picked);
			Messenger.broadcast(Messenger.Message.PicksChanged, this, null);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** Gives each trace of the ensemble its pick error (a, ms) and the number of picks of its layer's line (b) */
	public void autoPick(Ensemble ensemble)
	{
		try
		{
			DelayTimeCalculator calculator = RefractionContext.getInstance().getDelayTimeContext().getCalculator();
			int count = calculator.count() + 1;
			CoordinateTransformer[] lines = new CoordinateTransformer[count];
			for (int k = 0; k < count; k++)
				lines[k] = new CoordinateTransformer();
			int[] layers = new int[ensemble.traceCount()];
			double[][] picks = readPicks(ensemble, 0.0);
			for (int i = 0; i < layers.length; i++)
			{
				layers[i] = calculator.getLayer(0.0, 0.0, picks[0][i]);
				if (picks[1][i] > 0.0)
					lines[layers[i]].addPoint(picks[0][i], picks[1][i]);
			}
			for (CoordinateTransformer line : lines)
				line.getSolution();
			for (int i = 0; i < layers.length; i++)
			{
				EnsembleTrace.DelayTimePickError error = ensemble.trace(i).delayTimePickErrorData();
				CoordinateTransformer line = lines[layers[i]];
				boolean picked = picks[1][i] > 0.0 && line.hasSolution();
				error.a = picked ? (float) Math.abs(picks[1][i] - line.evaluate(picks[0][i])) : 0.0f;
				error.b = picked ? line.count : 0;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The absolute offsets [0] and the pick times [1] of the traces, picks at offsets below start taken as none */
	public static double[][] readPicks(Ensemble ensemble, double start)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int offsetKey = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.offsetName);
		int pickKey = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, PICK_NAME);
		double[][] picks = new double[2][ensemble.traceCount()];
		for (int i = 0; offsetKey >= 0 && pickKey >= 0 && i < ensemble.traceCount(); i++)
		{
			picks[0][i] = Math.abs(ensemble.trace(i).header().getDouble(offsetKey));
			picks[1][i] = (picks[0][i] >= start) ? ensemble.trace(i).header().getDouble(pickKey) : 0.0;
		}
		return picks;
	}

	/**
	 * Splits the picks (time above zero), in the order of their offsets, into the number of pieces with the
	 * least sum of squared distances from each piece's line, each piece of at least MIN_PICKS picks
	 *
	 * @return the offsets at which pieces 1 on start (midway between the pieces), or null with too few picks
	 */
	protected static double[] fitBreaks(double[] offsets, double[] times, int pieces)
	{
		int n = 0;
		Integer[] order = new Integer[offsets.length];
		for (int i = 0; i < offsets.length; i++)
		{
			if (times[i] > 0.0)
				order[n++] = i;
		}
		order = Arrays.copyOf(order, n);
		Arrays.sort(order, (a, b) -> Double.compare(offsets[a], offsets[b]));
		if (pieces < 1 || n < pieces * MIN_PICKS)
			return null;
		double[][] prefix = new double[n + 1][6];
		for (int i = 0; i < n; i++)
		{
			prefix[i + 1] = prefix[i].clone();
			add(prefix[i + 1], offsets[order[i]], times[order[i]]);
		}
		// cost[p][j]: the least error of the first j picks in p pieces; from[p][j] where the last piece starts
		double[][] cost = new double[pieces + 1][n + 1];
		int[][] from = new int[pieces + 1][n + 1];
		for (double[] row : cost)
			Arrays.fill(row, Double.MAX_VALUE);
		cost[0][0] = 0.0;
		for (int p = 1; p <= pieces; p++)
		{
			for (int j = p * MIN_PICKS; j <= n; j++)
			{
				for (int i = (p - 1) * MIN_PICKS; i <= j - MIN_PICKS; i++)
				{
					if (cost[p - 1][i] == Double.MAX_VALUE)
						continue;
					double total = cost[p - 1][i] + error(prefix[j], prefix[i]);
					if (total < cost[p][j])
					{
						cost[p][j] = total;
						from[p][j] = i;
					}
				}
			}
		}
		double[] breaks = new double[pieces - 1];
		for (int p = pieces, j = n; p > 1; p--)
		{
			j = from[p][j];
			breaks[p - 2] = 0.5 * (offsets[order[j - 1]] + offsets[order[j]]);
		}
		return breaks;
	}

	/** Adds the point to the sums: count, x, y, xx, xy, yy */
	protected static void add(double[] sums, double x, double y)
	{
		sums[0] += 1.0;
		sums[1] += x;
		sums[2] += y;
		sums[3] += x * x;
		sums[4] += x * y;
		sums[5] += y * y;
	}

	/** The sum of squared distances (in time) from their least-squares line of the points summed in upper but not in lower */
	protected static double error(double[] upper, double[] lower)
	{
		double n = upper[0] - lower[0];
		double x = upper[1] - lower[1];
		double y = upper[2] - lower[2];
		double sxx = upper[3] - lower[3] - x * x / n;
		double sxy = upper[4] - lower[4] - x * y / n;
		double syy = upper[5] - lower[5] - y * y / n;
		return syy - ((sxx > 1.0e-12) ? sxy * sxy / sxx : 0.0);
	}

	/** The trace header (Trace group) of the first-break picks */
	public static final String PICK_NAME = SyntheticCreator.firstBreakName;
	/** The fewest picks of a fitted line */
	protected static final int MIN_PICKS = 3;

	protected static DelayTimeAutoPicker instance;
}
