package com.BrasaLin.Ensemble;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Refraction.PickConfig;

import java.awt.Color;

/**
 * First-break picking on the traces of an ensemble. A pick is a time (ms, on the trace's time axis with
 * its shifts) kept in a Float header entry of EnsembleHeaderDictionary.traceGroup named by the caller; a
 * trace without a pick holds noPick. A null name names nothing: nothing is picked or changed.
 * Only traces that are okay (EnsembleTrace.traceOkay) are picked; the others get noPick.
 * The event a pick snaps to (PickConfig) is the first peak (local maximum) or trough (local minimum) at
 * or after the onset; NoEvent keeps the onset.
 */
public class EnsemblePickHelper
{
	public static final float noPick = -9999.0f;

	// ---------------------------------------------------------------- picking

	/**
	 * Picks each trace's onset: the first sample whose absolute amplitude reaches the fraction of the
	 * trace's largest; the method names the event to snap to (a PickConfig name, other names NoEvent).
	 */
	public static void pick(Ensemble ensemble, String method, String name, float fraction)
	{
		PickConfig config = PickConfig.NoEvent;
		for (PickConfig value : PickConfig.values())
		{
			if (value.name().equalsIgnoreCase(method))
				config = value;
		}
		int key = entry(ensemble, name);
		for (int i = 0; key >= 0 && i < ensemble.traceCount(); i++)
		{
			float[] samples = samples(ensemble.trace(i));
			int index = (samples == null) ? -1 : onset(samples, 0, samples.length - 1, fraction, true, 0.0f);
			put(ensemble.trace(i), key, (index < 0) ? -1 : toEvent(samples, index, config));
		}
	}

	/**
	 * Picks by energy ratio: from the start time on, the sample where the energy of the following window
	 * (ms) most exceeds the energy of the window before it.
	 */
	public static void pick(Ensemble ensemble, String name, float start, float window)
	{
		int key = entry(ensemble, name);
		for (int i = 0; key >= 0 && i < ensemble.traceCount(); i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			float[] samples = samples(trace);
			int best = -1;
			if (samples != null)
			{
				int width = Math.max(1, Math.round(window / trace.data().getSampleInterval()));
				double bestRatio = 0.0;
				for (int s = Math.max(width, index(trace, start)); s + width <= samples.length; s++)
				{
					double before = 1.0e-20, after = 1.0e-20;
					for (int k = 0; k < width; k++)
					{
						before += samples[s - 1 - k] * samples[s - 1 - k];
						after += samples[s + k] * samples[s + k];
					}
					if (after / before > bestRatio)
					{
						bestRatio = after / before;
						best = s;
					}
				}
			}
			put(trace, key, best);
		}
	}

	/**
	 * Picks each trace's onset from the start time on: the first sample whose amplitude (absolute when
	 * rectify) reaches the fraction of the largest one from the start on, and at least the minimum.
	 */
	public static void pick(Ensemble ensemble, String name, float fraction, boolean rectify, float start, float minimum)
	{
		int key = entry(ensemble, name);
		for (int i = 0; key >= 0 && i < ensemble.traceCount(); i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			float[] samples = samples(trace);
			put(trace, key, (samples == null) ? -1 : onset(samples, index(trace, start), samples.length - 1, fraction, rectify, minimum));
		}
	}

	/**
	 * Moves the ensemble's required picks (its plot data's) forward to the event: for Peak the first
	 * peak at or above the threshold, for Trough the first trough at or below it, for NoEvent the first
	 * crossing of the threshold.
	 */
	public static void pick(Ensemble ensemble, PickConfig config, float threshold)
	{
		for (String name : ensemble.pickPlotData().requiredPicks)
		{
			int key = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, name);
			for (int i = 0; key >= 0 && i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				float[] samples = samples(trace);
				float time = trace.header().getFloat(key);
				if (samples != null && time != noPick)
					put(trace, key, snap(samples, Math.max(0, index(trace, time)), config, threshold));
			}
		}
	}

	/**
	 * Picks into a column: each trace's pick goes to the event of the kind nearest the reference time, or
	 * (showShifted false) to the reference time itself. The reference is the time, or with shiftByDistance
	 * the trace's pick in the column moved by the time (traces without one are left). A maxCount above zero
	 * limits the search to that many samples either side of the reference.
	 */
	public static void pickColumn(Ensemble ensemble, String name, PickConfig config, float time, boolean shiftByDistance, int maxCount, boolean showShifted)
	{
		int key = entry(ensemble, name);
		for (int i = 0; key >= 0 && i < ensemble.traceCount(); i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			float[] samples = samples(trace);
			float pick = trace.header().getFloat(key);
			if (shiftByDistance && pick == noPick)
				continue;
			int reference = index(trace, shiftByDistance ? pick + time : time);
			if (samples == null || reference < 0 || reference >= samples.length)
			{
				put(trace, key, -1);
				continue;
			}
			int best = reference;
			int reach = (maxCount > 0) ? maxCount : samples.length;
			for (int d = 0; showShifted && config != PickConfig.NoEvent && d <= reach; d++)
			{
				if (isEvent(samples, reference + d, config))
				{
					best = reference + d;
					break;
				}
				if (isEvent(samples, reference - d, config))
				{
					best = reference - d;
					break;
				}
			}
			put(trace, key, best);
		}
	}

	/**
	 * Picks first arrivals: on the traces whose offset lies in offsetMin..offsetMax (all traces without
	 * offsetFilter or without offsets), the first sample in windowStart..windowEnd ms (the whole trace
	 * without useWindow) whose absolute amplitude reaches the fraction of the largest there, snapped to the
	 * event. The other traces get no pick.
	 */
	public static void pickArrivals(Ensemble ensemble, String name, PickConfig config, float fraction, boolean useWindow, float windowStart, float windowEnd, boolean offsetFilter, double offsetMin, double offsetMax)
	{
		int key = entry(ensemble, name);
		int offset = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.offsetName);
		if (offset < 0 && offsetFilter && Tools_Ensemble.computeAzimuthAndOffset(ensemble))
			offset = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.offsetName);
		for (int i = 0; key >= 0 && i < ensemble.traceCount(); i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			float[] samples = samples(trace);
			double distance = Math.abs(trace.header().getDouble(offset));
			int index = -1;
			if (samples != null && !(offsetFilter && offset >= 0 && (distance < offsetMin || distance > offsetMax)))
			{
				int first = useWindow ? Math.max(0, index(trace, windowStart)) : 0;
				int last = useWindow ? Math.min(samples.length - 1, index(trace, windowEnd)) : samples.length - 1;
				index = onset(samples, first, last, fraction, true, 0.0f);
				if (index >= 0)
					index = toEvent(samples, index, config);
			}
			put(trace, key, index);
		}
	}

	// ---------------------------------------------------------------- editing picks

	/** Adds the picks to the ensemble's plot data: red for peaks, blue for troughs, green for onsets */
	public static void overlayPicks(Ensemble ensemble, String name, PickConfig config)
	{
		if (name == null)
			return;
		Color color = (config == PickConfig.Peak) ? Color.red : (config == PickConfig.Trough) ? Color.blue : Color.green;
		ensemble.pickPlotData().add(name, color, 9, Java2D_PointSymbol.FilledOval);
	}

	/** Clears the picks that lie outside low..high (ms) */
	public static void applyRange(Ensemble ensemble, String name, float low, float high)
	{
		int key = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, name);
		for (int i = 0; key >= 0 && i < ensemble.traceCount(); i++)
		{
			float time = ensemble.trace(i).header().getFloat(key);
			if (time != noPick && (time < low || time > high))
				ensemble.trace(i).header().putFloat(key, noPick);
		}
	}

	/** Clears the picks farther than the range (ms) from the centre time */
	public static void limitRange(Ensemble ensemble, String name, float centre, float range)
	{
		applyRange(ensemble, name, centre - Math.abs(range), centre + Math.abs(range));
	}

	/** Clears the picks where the trace's absolute amplitude is below the minimum */
	public static void applyThreshold(Ensemble ensemble, String name, float minimum)
	{
		int key = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, name);
		for (int i = 0; key >= 0 && i < ensemble.traceCount(); i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			float[] samples = samples(trace);
			float time = trace.header().getFloat(key);
			int index = (time == noPick) ? -1 : index(trace, time);
			if (index >= 0 && (samples == null || index >= samples.length || Math.abs(samples[index]) < minimum))
				trace.header().putFloat(key, noPick);
		}
	}

	// ---------------------------------------------------------------- samples

	/** The pick entry, added when missing; -1 for a null name */
	protected static int entry(Ensemble ensemble, String name)
	{
		return ensemble.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, name, DataType.Float);
	}

	/** The samples of an okay trace, or null */
	protected static float[] samples(EnsembleTrace trace)
	{
		return trace.traceOkay() ? trace.data().cloneData() : null;
	}

	/** The sample nearest the time (may lie outside the trace) */
	protected static int index(EnsembleTrace trace, float time)
	{
		FloatArrayWrapper data = trace.data();
		return Math.round((time - data.getFirstSampleCoord_WithShifts()) / data.getSampleInterval());
	}

	/** Writes the time of the sample as the trace's pick, or noPick for a negative sample */
	protected static void put(EnsembleTrace trace, int key, int index)
	{
		FloatArrayWrapper data = trace.data();
		trace.header().putFloat(key, (index < 0) ? noPick : data.getFirstSampleCoord_WithShifts() + index * data.getSampleInterval());
	}

	/** The first sample in first..last whose amplitude reaches the fraction of the largest there and the minimum; -1 when none */
	protected static int onset(float[] samples, int first, int last, float fraction, boolean rectify, float minimum)
	{
		float max = 0.0f;
		for (int s = Math.max(0, first); s <= last; s++)
			max = Math.max(max, rectify ? Math.abs(samples[s]) : samples[s]);
		float level = Math.max(fraction * max, minimum);
		for (int s = Math.max(0, first); max > 0.0f && s <= last; s++)
		{
			if ((rectify ? Math.abs(samples[s]) : samples[s]) >= level)
				return s;
		}
		return -1;
	}

	/** The first peak or trough at or after the onset; for NoEvent the onset itself */
	protected static int toEvent(float[] samples, int onset, PickConfig config)
	{
		return (config == PickConfig.NoEvent) ? onset : snap(samples, onset, config, 0.0f);
	}

	/**
	 * The first event at or after the sample: a peak at or above the threshold, a trough at or below it,
	 * or (NoEvent) a crossing of the threshold; the sample itself when there is none
	 */
	protected static int snap(float[] samples, int from, PickConfig config, float threshold)
	{
		for (int s = from; s < samples.length; s++)
		{
			if (config == PickConfig.NoEvent ? s > from && (samples[s - 1] - threshold) * (samples[s] - threshold) <= 0.0f
					: isEvent(samples, s, config) && (config == PickConfig.Peak ? samples[s] >= threshold : samples[s] <= threshold))
				return s;
		}
		return from;
	}

	/** True where the sample is a peak (Peak) or a trough (Trough) */
	protected static boolean isEvent(float[] samples, int s, PickConfig config)
	{
		if (s < 1 || s >= samples.length - 1)
			return false;
		if (config == PickConfig.Peak)
			return samples[s] >= samples[s - 1] && samples[s] > samples[s + 1];
		return config == PickConfig.Trough && samples[s] <= samples[s - 1] && samples[s] < samples[s + 1];
	}
}
