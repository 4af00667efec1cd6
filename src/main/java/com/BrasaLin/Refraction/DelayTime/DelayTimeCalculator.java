package com.BrasaLin.Refraction.DelayTime;

import java.util.Arrays;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTraceHeader;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;

/**
 * The refractor layers of a delay-time solution, given by their picks: layer n (1 .. count) holds the first
 * arrivals from its start offset on, up to the start offset of the next; nearer picks are direct arrivals
 * (layer 0). The layers are the same at every location. They are kept in a ParameterTree file.
 */
public class DelayTimeCalculator
{
	/** The number of layers */
	public int count()
	{
		return startOffsets.length;
	}

	/** The start offset of the layer (1 .. count) */
	public double getStartOffset(int layer)
	{
		return startOffsets[layer - 1];
	}

	/** Makes the layers start at these offsets (in any order) */
	public void setStartOffsets(double[] offsets)
	{
		startOffsets = offsets.clone();
		Arrays.sort(startOffsets);
	}

	/** The number of steps of a run over the layers: one a layer */
	public int getStepCount()
	{
		return startOffsets.length;
	}

	/** Checks the layer of the step (0 .. getStepCount() - 1, layer step + 1): true when it starts beyond the layer before (layer 1 beyond zero offset) */
	public boolean runStep(int step)
	{
		if (step < 0 || step >= startOffsets.length)
			return false;
		return startOffsets[step] > ((step > 0) ? startOffsets[step - 1] : 0.0);
	}

	/** The layer of a first arrival at the offset, 0 for a direct arrival; the location (x, y) does not matter */
	public int getLayer(double x, double y, double offset)
	{
		int layer = startOffsets.length;
		while (layer > 0 && Math.abs(offset) < startOffsets[layer - 1] - 1e-6)
			layer--;
		return layer;
	}

	/** Writes the layer of each trace (see getLayer, at the midpoint and offset) into the Int header entry of that name */
	public void writeHeader(Ensemble ensemble, String name)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		String group = EnsembleHeaderDictionary.traceGroup;
		int key = dictionary.addEntry(group, name, DataType.Int);
		int sx = dictionary.getEntryIndex(group, Tools_Ensemble.shotXName);
		int sy = dictionary.getEntryIndex(group, Tools_Ensemble.shotYName);
		int rx = dictionary.getEntryIndex(group, Tools_Ensemble.receiverXName);
		int ry = dictionary.getEntryIndex(group, Tools_Ensemble.receiverYName);
		int offsetKey = dictionary.getEntryIndex(group, Tools_Ensemble.offsetName);
		for (int i = 0; key >= 0 && i < ensemble.traceCount(); i++)
		{
			EnsembleTraceHeader header = ensemble.trace(i).header();
			double dx = header.getDouble(rx) - header.getDouble(sx);
			double dy = header.getDouble(ry) - header.getDouble(sy);
			double offset = (offsetKey >= 0) ? header.getDouble(offsetKey) : Math.sqrt(dx * dx + dy * dy);
			header.putInt(key, getLayer(header.getDouble(sx) + 0.5 * dx, header.getDouble(sy) + 0.5 * dy, offset));
		}
	}

	/** Reads the layers from the file; without a readable file there are none */
	public boolean load(String path)
	{
		startOffsets = new double[0];
		try
		{
			ParameterTree tree = new ParameterTree();
			if (!Tools_FileSystem.exists_file(path) || !tree.read(path))
				return false;
			double[] offsets = new double[Math.max(0, tree.int_get(COUNT_KEY, 0))];
			for (int layer = 1; layer <= offsets.length; layer++)
				offsets[layer - 1] = tree.double_get(OFFSET_KEY + layer, 0.0);
			setStartOffsets(offsets);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public boolean save(String path)
	{
		ParameterTree tree = new ParameterTree();
		tree.int_put(COUNT_KEY, startOffsets.length);
		for (int layer = 1; layer <= startOffsets.length; layer++)
			tree.double_put(OFFSET_KEY + layer, startOffsets[layer - 1]);
		return tree.save(path);
	}

	protected static final String COUNT_KEY = "layers";
	protected static final String OFFSET_KEY = "start_offset_";

	protected double[] startOffsets = new double[0];
}
