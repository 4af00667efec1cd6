package com.PecosCore.Ensemble;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;

import com.PecosCore.Math.AzimuthSelector;
import com.PecosCore.Shared.Pecos;

/**
 * A gather of traces that share one header dictionary, with the picks a display draws on them and the
 * results that some processing leaves on the gather as a whole.
 */
public class Ensemble
{
	/** The number of refractor layers the delay-time analysis keeps per trace */
	public static final int layerCount = 10;

	/** Where the delay-time analysis predicts the common shot or receiver to lie */
	public static class PredictedCoordinates
	{
		public boolean valid = false;
		/** The common shot or receiver (see Tools_Ensemble.isShotEnsemble), or -1 */
		public int station = -1;
		public double x, y, deltaX, deltaY;
	}

	/** Set by a relocation search: the common shot or receiver's better position */
	public boolean relocated = false;
	public double relocationAzimuth, relocationDistance, relocatedX, relocatedY;

	/** How a display draws the gather */
	public Color color = null;
	public boolean uniformSpacing = false;
	public String spacingHeader = null;

	/** Per layer, the header index of the receiver and of the shot velocity (see prepDelayTimeAnalysisIndices) */
	public int[] receiverVelocityKeys = new int[layerCount];
	public int[] shotVelocityKeys = new int[layerCount];

	protected EnsembleHeaderDictionary dictionary;
	protected final ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();
	protected final EnsembleFirstBreakPickPlotData pickPlotData = new EnsembleFirstBreakPickPlotData();
	protected final PredictedCoordinates predictedCoordinates = new PredictedCoordinates();

	public Ensemble()
	{
		this(new EnsembleHeaderDictionary());
	}

	/** An empty ensemble whose traces use the dictionary */
	public Ensemble(EnsembleHeaderDictionary dictionary)
	{
		this.dictionary = dictionary;
	}

	public EnsembleHeaderDictionary dictionary()
	{
		return dictionary;
	}

	public int traceCount()
	{
		return traces.size();
	}

	public EnsembleTrace trace(int index)
	{
		return traces.get(index);
	}

	/** Adds an empty trace at the end and gives it */
	public EnsembleTrace addTrace()
	{
		EnsembleTrace trace = new EnsembleTrace();
		traces.add(trace);
		return trace;
	}

	/** Adds the trace itself (not a copy) at the end */
	public void addTrace(EnsembleTrace trace)
	{
		traces.add(trace);
	}

	public void removeTrace(int index)
	{
		traces.remove(index);
	}

	/** Removes every trace (the dictionary stays); with release the storage is given back as well */
	public void clearTraces(boolean release)
	{
		traces.clear();
		if (release)
			traces.trimToSize();
	}

	public EnsembleFirstBreakPickPlotData pickPlotData()
	{
		return pickPlotData;
	}

	public PredictedCoordinates predictedCoordinates()
	{
		return predictedCoordinates;
	}

	/** Makes the other ensemble a copy of this one: dictionary, traces, picks and gather results */
	public void copyToOtherEnsemble(Ensemble other)
	{
		if (other == this)
			return;
		other.clearTraces(false);
		other.dictionary.copyFrom(dictionary);
		for (EnsembleTrace trace : traces)
			other.addTrace().copyFrom(trace);
		other.pickPlotData.copyFrom(pickPlotData);
		other.predictedCoordinates.valid = predictedCoordinates.valid;
		other.predictedCoordinates.station = predictedCoordinates.station;
		other.predictedCoordinates.x = predictedCoordinates.x;
		other.predictedCoordinates.y = predictedCoordinates.y;
		other.predictedCoordinates.deltaX = predictedCoordinates.deltaX;
		other.predictedCoordinates.deltaY = predictedCoordinates.deltaY;
		other.relocated = relocated;
		other.relocationAzimuth = relocationAzimuth;
		other.relocationDistance = relocationDistance;
		other.relocatedX = relocatedX;
		other.relocatedY = relocatedY;
		other.color = color;
		other.uniformSpacing = uniformSpacing;
		other.spacingHeader = spacingHeader;
	}

	/** Sorts the traces from the first index on by two integer header entries (a missing entry reads zero) */
	public void sortInt(int first, String group1, String name1, String group2, String name2)
	{
		int key1 = dictionary.getEntryIndex(group1, name1);
		int key2 = dictionary.getEntryIndex(group2, name2);
		sort(first, Comparator.comparingLong((EnsembleTrace t) -> t.header().getInt(key1))
				.thenComparingLong(t -> t.header().getInt(key2)));
	}

	/** Sorts the traces from the first index on by two long header entries (a missing entry reads zero) */
	public void sortLong(int first, String group1, String name1, String group2, String name2)
	{
		int key1 = dictionary.getEntryIndex(group1, name1);
		int key2 = dictionary.getEntryIndex(group2, name2);
		sort(first, Comparator.comparingLong((EnsembleTrace t) -> t.header().getLong(key1))
				.thenComparingLong(t -> t.header().getLong(key2)));
	}

	/** Sorts the traces from the first index on by a real header entry (a missing entry reads zero) */
	public void sortDouble(int first, String group, String name)
	{
		int key = dictionary.getEntryIndex(group, name);
		sort(first, Comparator.comparingDouble((EnsembleTrace t) -> t.header().getDouble(key)));
	}

	/** Sorts the traces from the first index on, keeping the order of equal ones */
	protected void sort(int first, Comparator<EnsembleTrace> order)
	{
		if (first < traces.size())
			traces.subList(Math.max(0, first), traces.size()).sort(order);
	}

	/** Removes the traces whose header entry lies outside min..max; without the entry nothing is removed */
	public void filter(String group, String name, double min, double max)
	{
		int key = dictionary.getEntryIndex(group, name);
		if (key < 0)
			return;
		traces.removeIf(trace -> trace.header().getDouble(key) < min - 1e-6 || trace.header().getDouble(key) > max + 1e-6);
	}

	/** Removes the traces whose azimuth (Tools_Ensemble.azimuthName, radians) the selector does not accept; without azimuths nothing is removed */
	public void filterAzimuth(AzimuthSelector selector)
	{
		int key = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.azimuthName);
		if (key < 0)
			return;
		traces.removeIf(trace -> !selector.accepts(trace.header().getDouble(key)));
	}

	/** Clears the dead, muted and rejected flags of every trace */
	public void resetAllKillFlags()
	{
		for (EnsembleTrace trace : traces)
		{
			trace.dead = false;
			trace.muted = false;
			trace.rejected = false;
		}
	}

	/**
	 * Finds, per layer, the header entries of the receiver and shot velocities: in
	 * EnsembleHeaderDictionary.traceGroup, named Tools_Ensemble.receiverPrefix or shotPrefix followed by Pecos.getColNameVel(layer)
	 */
	public void prepDelayTimeAnalysisIndices()
	{
		for (int layer = 0; layer < layerCount; layer++)
		{
			receiverVelocityKeys[layer] = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.receiverPrefix + Pecos.getColNameVel(layer));
			shotVelocityKeys[layer] = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.shotPrefix + Pecos.getColNameVel(layer));
		}
	}
}
