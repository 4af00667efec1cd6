package com.PecosCore.Ensemble;

import java.nio.ByteBuffer;
import java.util.HashMap;

import com.PecosCore.Data.FloatArrayWrapper;

/**
 * One trace of an ensemble: its samples, its header values (indexed by the ensemble's dictionary),
 * its state flags and the working data that pickers and the delay-time analysis keep per trace.
 */
public class EnsembleTrace
{
	/** How a display shows the trace */
	public static class PaintInfo
	{
		public boolean included = true;
		public boolean marked = false;
		public boolean selected = false;
		public boolean flagged = false;
	}

	/** The geometry error of the trace found by the delay-time analysis (per refractor layer) */
	public static class GeometryError
	{
		/** The refractor the pick lies on (see prepOffAz); below 1 for none */
		public int layer;
		public float pickTime;
		public double shotX, shotY, receiverX, receiverY;
		/** The source-receiver offset and azimuth (radians, from the x axis), see prepOffAz */
		public double offset, azimuth;
		public double shotErrorX, shotErrorY, receiverErrorX, receiverErrorY;
		public double firstShotErrorX, firstShotErrorY, firstReceiverErrorX, firstReceiverErrorY;
		public float[] shotStatics = new float[Ensemble.layerCount];
		public float[] receiverStatics = new float[Ensemble.layerCount];

		/** Resets the errors (the positions, layer, pick time and statics stay) */
		public void clear()
		{
			shotErrorX = shotErrorY = receiverErrorX = receiverErrorY = 0.0;
		}

		/**
		 * From the positions and statics loaded: the offset, the azimuth, and the layer, taken as the
		 * deepest layer (1 on) with both a shot and a receiver static above zero.
		 */
		public void prepOffAz()
		{
			double dx = receiverX - shotX;
			double dy = receiverY - shotY;
			offset = Math.sqrt(dx * dx + dy * dy);
			azimuth = Math.atan2(dy, dx);
			layer = 0;
			for (int l = 1; l < Math.min(shotStatics.length, receiverStatics.length); l++)
			{
				if (shotStatics[l] > 0.0f && receiverStatics[l] > 0.0f)
					layer = l;
			}
		}
	}

	/** The error of the delay-time pick of the trace: a = the error, b = the number of picks */
	public static class DelayTimePickError
	{
		public float a;
		public int b;
	}

	/** The trace is dead (no usable samples) */
	public boolean dead = false;
	public boolean muted = false;
	public boolean rejected = false;
	/** False when trace criteria flagged the trace out */
	public boolean used = true;
	public boolean noiseFlagged = false;
	public boolean dcBiasFlagged = false;

	/** The trace's row in the trace table it was read from, or -1 */
	public int id = -1;

	/** The raw trace record (header and samples) as read from its file, when kept */
	public ByteBuffer z = null;

	public final PaintInfo paintInfo = new PaintInfo();

	/** Named sample series computed for the trace (attributes) */
	public final HashMap<String, FloatArrayWrapper> supplementalData = new HashMap<String, FloatArrayWrapper>();

	protected final FloatArrayWrapper data = new FloatArrayWrapper();
	protected final EnsembleTraceHeader header = new EnsembleTraceHeader();
	protected GeometryError geometryError = null;
	protected DelayTimePickError delayTimePickError = null;

	public EnsembleTrace()
	{
	}

	public FloatArrayWrapper data()
	{
		return data;
	}

	public EnsembleTraceHeader header()
	{
		return header;
	}

	public boolean hasData()
	{
		return data.length() > 0;
	}

	/** True for a trace with samples that is neither dead, muted nor rejected */
	public boolean traceOkay()
	{
		return !dead && !muted && !rejected && hasData();
	}

	/** Stores a named sample series with its sample interval (ms) and first sample time; a null name stores nothing */
	public void putSupplementalData(String name, float[] values, float sampleInterval, float firstSample)
	{
		if (name == null || values == null)
			return;
		FloatArrayWrapper series = new FloatArrayWrapper();
		series.insertArray(values, values.length);
		series.setSampleInterval(sampleInterval);
		series.setFirstSampleCoord(firstSample);
		supplementalData.put(name, series);
	}

	public GeometryError geometryErrorData()
	{
		if (geometryError == null)
			geometryError = new GeometryError();
		return geometryError;
	}

	public DelayTimePickError delayTimePickErrorData()
	{
		if (delayTimePickError == null)
			delayTimePickError = new DelayTimePickError();
		return delayTimePickError;
	}

	/** Makes this trace a copy of the other: samples, header values, flags and id */
	public void copyFrom(EnsembleTrace other)
	{
		data.copyFrom(other.data);
		header.copyFrom(other.header);
		dead = other.dead;
		muted = other.muted;
		rejected = other.rejected;
		used = other.used;
		noiseFlagged = other.noiseFlagged;
		dcBiasFlagged = other.dcBiasFlagged;
		id = other.id;
		z = (other.z == null) ? null : ByteBuffer.wrap(other.z.array().clone());
		paintInfo.included = other.paintInfo.included;
		paintInfo.marked = other.paintInfo.marked;
		paintInfo.selected = other.paintInfo.selected;
		paintInfo.flagged = other.paintInfo.flagged;
		supplementalData.clear();
		supplementalData.putAll(other.supplementalData);
	}
}
