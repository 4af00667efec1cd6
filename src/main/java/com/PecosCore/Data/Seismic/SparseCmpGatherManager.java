package com.PecosCore.Data.Seismic;

import java.util.ArrayList;
import java.util.Comparator;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Map.HashMap_Integers;

/**
 * CMP gathers at sparse points: the nodes of a square grid (spacing apart, from the origin). A gather
 * takes the traces whose midpoint lies in the square bin (binSize wide) around its node and whose
 * offset lies in minOffset..maxOffset; it keeps their trace-table rows (the trace ids), by offset.
 */
public class SparseCmpGatherManager
{
	/** One gather: its node and its traces */
	protected static class Gather
	{
		public final double x, y;
		/** Per trace: offset and trace id */
		public final ArrayList<double[]> traces = new ArrayList<double[]>();

		public Gather(double x, double y)
		{
			this.x = x;
			this.y = y;
		}
	}

	public double minOffset = 0.0;
	public double maxOffset = Double.MAX_VALUE;
	/** The node of the gather selectNearestCMP chose last */
	public double selectedX = 0.0, selectedY = 0.0;

	protected double spacing = 5000.0;
	protected double binSize = 200.0;
	protected boolean finished = false;
	protected final HashMap_Integers<Gather> gathers = new HashMap_Integers<Gather>();

	public SparseCmpGatherManager()
	{
	}

	/** Drops the gathers and sets the grid for those to come */
	public void prepare(double spacing, double binSize)
	{
		this.spacing = Math.max(1.0e-6, spacing);
		this.binSize = binSize;
		gathers.clear();
		finished = false;
	}

	/** Adds the traces of the ensemble that fall in a gather (they need ids, shot and receiver positions) */
	public void append(Ensemble ensemble)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int sx = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.shotXName);
		int sy = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.shotYName);
		int rx = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.receiverXName);
		int ry = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.receiverYName);
		if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
			return;
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			double dx = trace.header().getDouble(rx) - trace.header().getDouble(sx);
			double dy = trace.header().getDouble(ry) - trace.header().getDouble(sy);
			double offset = Math.sqrt(dx * dx + dy * dy);
			if (trace.id < 0 || offset < minOffset || offset > maxOffset)
				continue;
			double mx = 0.5 * (trace.header().getDouble(sx) + trace.header().getDouble(rx));
			double my = 0.5 * (trace.header().getDouble(sy) + trace.header().getDouble(ry));
			int ix = (int) Math.round(mx / spacing);
			int iy = (int) Math.round(my / spacing);
			if (Math.abs(mx - ix * spacing) > 0.5 * binSize || Math.abs(my - iy * spacing) > 0.5 * binSize)
				continue;
			Gather gather = gathers.get(ix, iy);
			if (gather == null)
			{
				gather = new Gather(ix * spacing, iy * spacing);
				gathers.put(gather, ix, iy);
			}
			gather.traces.add(new double[] { offset, trace.id });
		}
	}

	/** Ends the appending: each gather's traces are put in order of offset */
	public void finishAppending()
	{
		for (Gather gather : gathers.getValues())
			gather.traces.sort(Comparator.comparingDouble((double[] t) -> t[0]));
		finished = true;
	}

	/** The number of gathers */
	public int size()
	{
		return gathers.size();
	}

	/** Per gather: its node x and y and its trace count */
	public ArrayList<double[]> getNodes()
	{
		ArrayList<double[]> nodes = new ArrayList<double[]>();
		for (Gather gather : gathers.getValues())
			nodes.add(new double[] { gather.x, gather.y, gather.traces.size() });
		return nodes;
	}

	/** The gathers are complete and there are some */
	public boolean valid()
	{
		return finished && size() > 0;
	}

	/**
	 * Makes the ensemble hold the traces (ids only: headers and samples are read by the caller) of the
	 * gather nearest the point, and selects it; without gathers the ensemble is left alone
	 */
	public void selectNearestCMP(double x, double y, Ensemble ensemble)
	{
		Gather nearest = null;
		double best = Double.MAX_VALUE;
		for (Gather gather : gathers.getValues())
		{
			double distance = (gather.x - x) * (gather.x - x) + (gather.y - y) * (gather.y - y);
			if (distance < best)
			{
				best = distance;
				nearest = gather;
			}
		}
		if (nearest == null)
			return;
		selectedX = nearest.x;
		selectedY = nearest.y;
		ensemble.clearTraces(false);
		for (double[] trace : nearest.traces)
			ensemble.addTrace().id = (int) trace[1];
	}
}
