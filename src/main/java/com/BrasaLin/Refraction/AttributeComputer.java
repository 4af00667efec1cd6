package com.BrasaLin.Refraction;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTraceHeader;
import com.PecosCore.Ensemble.Tools_Ensemble;

/**
 * Trace attributes that depend on the geometry: the signal energy of each trace in a window that starts at the
 * first-break time the project's moveout trend gives for its midpoint and offset.
 */
public class AttributeComputer
{
	/**
	 * Writes each trace's mean square amplitude over WINDOW ms from its trend time into the Double header entry
	 * of that name (trace group); normalised is not used (its caller passes false)
	 */
	public void compute(Ensemble ensemble, String name, boolean normalised) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		String group = EnsembleHeaderDictionary.traceGroup;
		int key = dictionary.addEntry(group, name, DataType.Double);
		int sx = dictionary.getEntryIndex(group, Tools_Ensemble.shotXName);
		int sy = dictionary.getEntryIndex(group, Tools_Ensemble.shotYName);
		int rx = dictionary.getEntryIndex(group, Tools_Ensemble.receiverXName);
		int ry = dictionary.getEntryIndex(group, Tools_Ensemble.receiverYName);
		int offsetKey = dictionary.getEntryIndex(group, Tools_Ensemble.offsetName);
		if (key < 0 || sx < 0 || sy < 0 || rx < 0 || ry < 0 || offsetKey < 0)
			return;
		MoveoutTrend trend = RefractionContext.getInstance().moveoutTrend();
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			EnsembleTraceHeader header = ensemble.trace(i).header();
			double x = 0.5 * (header.getDouble(sx) + header.getDouble(rx)), y = 0.5 * (header.getDouble(sy) + header.getDouble(ry));
			float start = trend.getTime(x, y, (float) Math.abs(header.getDouble(offsetKey)), false);
			header.putDouble(key, Tools_Ensemble.meanSquare(ensemble.trace(i).data(), start, start + WINDOW));
		}
	}

	/** The length (ms) of the window */
	public static final float WINDOW = 200.0f;
}
