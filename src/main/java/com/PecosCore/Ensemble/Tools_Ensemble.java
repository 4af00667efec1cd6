package com.PecosCore.Ensemble;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Math.Grid3D_Conversion;

/**
 * Work on whole ensembles: geometry (offsets, azimuths, common shot or receiver), moveout, amplitude
 * statistics, trace flags, header values and tables of the headers.
 * The entries it reads and writes are in the group EnsembleHeaderDictionary.traceGroup under the names
 * below: the shot and receiver positions and IDs, and the offsets and azimuths (radians, from the x axis)
 * computed from them.
 */
public class Tools_Ensemble
{
	public static final String shotIdName = "ShotID";
	public static final String shotXName = "ShotX";
	public static final String shotYName = "ShotY";
	public static final String receiverIdName = "ReceiverID";
	public static final String receiverXName = "ReceiverX";
	public static final String receiverYName = "ReceiverY";
	public static final String offsetName = "Offset";
	public static final String azimuthName = "Azimuth";
	public static final String dcBiasName = "DCBias";
	public static final String firstValidSampleName = "FirstValidSample";
	public static final String inlineName = "Inline";
	public static final String crosslineName = "Crossline";
	/** A shot or receiver station column as a trace header: this prefix followed by the column name */
	public static final String shotPrefix = "Shot";
	public static final String receiverPrefix = "Receiver";

	public Tools_Ensemble()
	{
	}

	// ---------------------------------------------------------------- geometry

	/** Writes each trace's source-receiver offset and azimuth; false when the positions are missing */
	public static boolean computeAzimuthAndOffset(Ensemble ensemble)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int sx = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, shotXName);
		int sy = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, shotYName);
		int rx = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, receiverXName);
		int ry = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, receiverYName);
		if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
			return false;
		int offset = dictionary.addEntry(EnsembleHeaderDictionary.traceGroup, offsetName, DataType.Double);
		int azimuth = dictionary.addEntry(EnsembleHeaderDictionary.traceGroup, azimuthName, DataType.Double);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			EnsembleTraceHeader header = ensemble.trace(i).header();
			double dx = header.getDouble(rx) - header.getDouble(sx);
			double dy = header.getDouble(ry) - header.getDouble(sy);
			header.putDouble(offset, Math.sqrt(dx * dx + dy * dy));
			header.putDouble(azimuth, Math.atan2(dy, dx));
		}
		return true;
	}

	/** The header index of the offsets, computed first when missing; -1 when they cannot be had */
	public static int offsetIndex(Ensemble ensemble)
	{
		int index = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, offsetName);
		if (index < 0 && computeAzimuthAndOffset(ensemble))
			index = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, offsetName);
		return index;
	}

	/** Writes the inline and crossline of each trace's midpoint in the grid to the header; nothing without positions */
	public static void computeInlineCrossline(Ensemble ensemble, Grid3D_Conversion grid)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int sx = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, shotXName);
		int sy = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, shotYName);
		int rx = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, receiverXName);
		int ry = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, receiverYName);
		if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
			return;
		int inline = dictionary.addEntry(EnsembleHeaderDictionary.traceGroup, inlineName, DataType.Int);
		int crossline = dictionary.addEntry(EnsembleHeaderDictionary.traceGroup, crosslineName, DataType.Int);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			EnsembleTraceHeader header = ensemble.trace(i).header();
			grid.setWorldLocation(0.5 * (header.getDouble(sx) + header.getDouble(rx)), 0.5 * (header.getDouble(sy) + header.getDouble(ry)));
			header.putInt(inline, grid.P);
			header.putInt(crossline, grid.Q);
		}
	}

	/** The largest offset of the traces (0 without offsets) */
	public static double maximumOffset(Ensemble ensemble)
	{
		int offset = offsetIndex(ensemble);
		double max = 0.0;
		for (int i = 0; offset >= 0 && i < ensemble.traceCount(); i++)
			max = Math.max(max, Math.abs(ensemble.trace(i).header().getDouble(offset)));
		return max;
	}

	/** The shot all traces share (its ID), or -1 when they do not share one */
	public static int isShotEnsemble(Ensemble ensemble)
	{
		return commonValue(ensemble, shotIdName);
	}

	/** The receiver all traces share (its ID), or -1 when they do not share one */
	public static int isReceiverEnsemble(Ensemble ensemble)
	{
		return commonValue(ensemble, receiverIdName);
	}

	protected static int commonValue(Ensemble ensemble, String name)
	{
		int key = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, name);
		if (key < 0 || ensemble.traceCount() < 1)
			return -1;
		int value = ensemble.trace(0).header().getInt(key);
		for (int i = 1; i < ensemble.traceCount(); i++)
		{
			if (ensemble.trace(i).header().getInt(key) != value)
				return -1;
		}
		return value;
	}

	// ---------------------------------------------------------------- moveout

	/** Removes the linear moveout offset/velocity from every trace (see applyLinearMoveout(Ensemble, double, boolean)) */
	public static boolean applyLinearMoveout(Ensemble ensemble, double velocity)
	{
		return applyLinearMoveout(ensemble, velocity, true);
	}

	/**
	 * Shifts each trace's time axis by the linear moveout 1000·|offset|/velocity (ms): earlier when
	 * applying, back when not. False without offsets or velocity.
	 */
	public static boolean applyLinearMoveout(Ensemble ensemble, double velocity, boolean apply)
	{
		double[] shifts = linearMoveout(ensemble, velocity, apply);
		if (shifts == null)
			return false;
		for (int i = 0; i < ensemble.traceCount(); i++)
			ensemble.trace(i).data().addShiftToFirstSampleCoord((float) shifts[i]);
		return true;
	}

	/** As applyLinearMoveout, less the mean shift, so that the traces move by zero on average */
	public static boolean applyLinearMoveout_ZeroMean(Ensemble ensemble, double velocity, boolean apply)
	{
		double[] shifts = linearMoveout(ensemble, velocity, apply);
		if (shifts == null)
			return false;
		double mean = 0.0;
		for (double shift : shifts)
			mean += shift / Math.max(1, shifts.length);
		for (int i = 0; i < ensemble.traceCount(); i++)
			ensemble.trace(i).data().addShiftToFirstSampleCoord((float) (shifts[i] - mean));
		return true;
	}

	protected static double[] linearMoveout(Ensemble ensemble, double velocity, boolean apply)
	{
		int offset = offsetIndex(ensemble);
		if (offset < 0 || velocity == 0.0)
			return null;
		double[] shifts = new double[ensemble.traceCount()];
		for (int i = 0; i < shifts.length; i++)
		{
			double time = 1000.0 * Math.abs(ensemble.trace(i).header().getDouble(offset)) / Math.abs(velocity);
			shifts[i] = apply ? -time : time;
		}
		return shifts;
	}

	/**
	 * Normal moveout relative to a reference offset: each sample at time t (ms) takes the value at
	 * sqrt(t² + 10⁶·(offset² − reference²)/velocity²), so that hyperbolic events line up with their time
	 * at the reference offset. False without offsets or velocity.
	 */
	public static boolean applyNormalMoveout(Ensemble ensemble, double velocity, double referenceOffset)
	{
		int offset = offsetIndex(ensemble);
		if (offset < 0 || velocity == 0.0)
			return false;
		float[] input = new float[0];
		float[] output = new float[0];
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			if (!trace.hasData())
				continue;
			FloatArrayWrapper data = trace.data();
			int n = data.length();
			if (input.length != n)
			{
				input = new float[n];
				output = new float[n];
			}
			data.copyToArray(input);
			double x = trace.header().getDouble(offset);
			double term = 1.0e6 * (x * x - referenceOffset * referenceOffset) / (velocity * velocity);
			double t0 = data.getFirstSampleCoord_WithShifts();
			double dt = data.getSampleInterval();
			for (int k = 0; k < n; k++)
			{
				double t = t0 + k * dt;
				double squared = t * t + term;
				output[k] = (squared < 0.0) ? 0.0f : sample(input, (Math.sqrt(squared) - t0) / dt);
			}
			data.insertArray(output, n);
		}
		return true;
	}

	/** The samples interpolated linearly at a fractional index; zero outside */
	public static float sample(float[] values, double index)
	{
		if (index < 0.0 || index > values.length - 1)
			return 0.0f;
		int k = (int) index;
		if (k >= values.length - 1)
			return values[values.length - 1];
		double f = index - k;
		return (float) ((1.0 - f) * values[k] + f * values[k + 1]);
	}

	// ---------------------------------------------------------------- amplitudes

	/** Writes each trace's mean square amplitude over the first window (ms) of its time axis to the header */
	public static void computeEnergy(Ensemble ensemble, String name, float window)
	{
		int key = ensemble.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, name, DataType.Double);
		for (int i = 0; i < ensemble.traceCount(); i++)
			ensemble.trace(i).header().putDouble(key, meanSquare(ensemble.trace(i).data(), ensemble.trace(i).data().getFirstSampleCoord_WithShifts(), ensemble.trace(i).data().getFirstSampleCoord_WithShifts() + window));
	}

	/** The mean square of the samples whose time (ms) lies from start to end, both included; 0 when there are none */
	public static double meanSquare(FloatArrayWrapper data, double start, double end)
	{
		float[] values = data.cloneData();
		double sum = 0.0;
		int count = 0;
		for (int k = 0; k < values.length; k++)
		{
			double t = data.getFirstSampleCoord_WithShifts() + k * data.getSampleInterval();
			if (t >= start && t <= end)
			{
				sum += values[k] * values[k];
				count++;
			}
		}
		return (count > 0) ? sum / count : 0.0;
	}

	/** Writes each trace's largest absolute amplitude to the header */
	public static void computeMaximumAmplitude(Ensemble ensemble, String name)
	{
		int key = ensemble.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, name, DataType.Float);
		for (int i = 0; i < ensemble.traceCount(); i++)
			ensemble.trace(i).header().putFloat(key, ensemble.trace(i).data().absoluteMax());
	}

	/** Writes each trace's mean absolute amplitude to the header */
	public static void computeAverageAmplitude(Ensemble ensemble, String name)
	{
		int key = ensemble.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, name, DataType.Float);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			float[] values = ensemble.trace(i).data().cloneData();
			double sum = 0.0;
			for (float value : values)
				sum += Math.abs(value);
			ensemble.trace(i).header().putFloat(key, (values.length > 0) ? (float) (sum / values.length) : 0.0f);
		}
	}

	/**
	 * Writes each trace's DC bias (mean sample) to the header and flags the traces whose bias exceeds
	 * the threshold in size; with removeBias the bias is taken out of the samples.
	 */
	public void computeDCBias(Ensemble ensemble, boolean removeBias, double threshold)
	{
		int key = ensemble.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, dcBiasName, DataType.Double);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			float[] values = trace.data().cloneData();
			double sum = 0.0;
			for (float value : values)
				sum += value;
			double bias = (values.length > 0) ? sum / values.length : 0.0;
			trace.header().putDouble(key, bias);
			trace.dcBiasFlagged = Math.abs(bias) > threshold;
			if (removeBias && values.length > 0)
			{
				for (int k = 0; k < values.length; k++)
					values[k] -= (float) bias;
				trace.data().insertArray(values, values.length);
			}
		}
	}

	/** Writes each trace's index of its first non-zero sample to the header (the sample count when all are zero) */
	public static void findFirstValidSample(Ensemble ensemble)
	{
		int key = ensemble.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, firstValidSampleName, DataType.Int);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			float[] values = ensemble.trace(i).data().cloneData();
			int k = 0;
			while (k < values.length && values[k] == 0.0f)
				k++;
			ensemble.trace(i).header().putInt(key, k);
		}
	}

	// ---------------------------------------------------------------- flags

	/** Marks the traces without samples dead */
	public static void killTraces(Ensemble ensemble)
	{
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			if (!ensemble.trace(i).hasData())
				ensemble.trace(i).dead = true;
		}
	}

	/** True when the bits of the mask are set in the trace's integer header entry */
	public static boolean getFlag(EnsembleTrace trace, int key, int mask)
	{
		return (trace.header().getLong(key) & mask) != 0;
	}

	/**
	 * Flags out (used = false) the traces whose header entry of that name (any group) compares to the
	 * target: comparison "<", "<=", ">", ">=", "!=" or "<>"; any other means equal within the tolerance.
	 */
	public static void flagTracesForInputEnsemble(Ensemble ensemble, String name, String comparison, double target, double tolerance)
	{
		int key = ensemble.dictionary().getEntryIndex(name);
		if (key < 0)
			return;
		String operator = (comparison == null) ? "" : comparison.trim();
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			double value = ensemble.trace(i).header().getDouble(key);
			boolean match;
			switch (operator)
			{
				case "<":
					match = value < target;
					break;
				case "<=":
					match = value <= target;
					break;
				case ">":
					match = value > target;
					break;
				case ">=":
					match = value >= target;
					break;
				case "!=":
				case "<>":
					match = Math.abs(value - target) > Math.abs(tolerance);
					break;
				default:
					match = Math.abs(value - target) <= Math.abs(tolerance);
			}
			if (match)
				ensemble.trace(i).used = false;
		}
	}

	/** Takes every trace back in (used = true) */
	public static void clearFlagTracesForInputEnsemble(Ensemble ensemble)
	{
		for (int i = 0; i < ensemble.traceCount(); i++)
			ensemble.trace(i).used = true;
	}

	// ---------------------------------------------------------------- header values

	/** Sets an Int entry on the traces from the first on: value, value + increment, ... */
	public static void setHeaderValue(Ensemble ensemble, String group, String name, int first, int value, int increment)
	{
		int key = ensemble.dictionary().addEntry(group, name, DataType.Int);
		for (int i = Math.max(0, first); i < ensemble.traceCount(); i++)
			ensemble.trace(i).header().putInt(key, value + (i - first) * increment);
	}

	/** Sets a Long entry on the traces from the first on: value, value + increment, ... */
	public static void setHeaderLong(Ensemble ensemble, String group, String name, int first, long value, long increment)
	{
		int key = ensemble.dictionary().addEntry(group, name, DataType.Long);
		for (int i = Math.max(0, first); i < ensemble.traceCount(); i++)
			ensemble.trace(i).header().putLong(key, value + (i - first) * increment);
	}

	/** Sets a Float entry to the value on every trace */
	public static void setHeaderFloat(Ensemble ensemble, String group, String name, float value)
	{
		int key = ensemble.dictionary().addEntry(group, name, DataType.Float);
		for (int i = 0; i < ensemble.traceCount(); i++)
			ensemble.trace(i).header().putFloat(key, value);
	}

	// ---------------------------------------------------------------- tables

	/** A table of that name with a column for each header entry (by entry name; the first entry of a name wins), no rows */
	public static Table_Abstract createEmptyTable(Ensemble ensemble, String name)
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		for (int i = 0; i < dictionary.size(); i++)
		{
			if (!table.column_exists(dictionary.getEntry(i).name))
				table.column_append(dictionary.getEntry(i).name, dictionary.getEntry(i).type);
		}
		return table;
	}

	/** As createEmptyTable, with a row of header values for each trace */
	public static Table_Abstract createPopulatedTable(Ensemble ensemble, String name)
	{
		Table_Abstract table = createEmptyTable(ensemble, name);
		table.populateFromEnsemble(ensemble);
		return table;
	}
}
