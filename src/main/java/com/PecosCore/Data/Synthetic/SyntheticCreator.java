package com.PecosCore.Data.Synthetic;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Random;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.EnsembleTraceHeader;
import com.PecosCore.Ensemble.Tools_Ensemble;

/**
 * A synthetic refraction survey. Geometry: receiver lines along x, lineSpacing apart, stations a random
 * distance (minSpacing..maxSpacing) apart, over an area areaWidth by areaHeight; the shots lie at random
 * in it and record every receiver up to maxOffset. Model: each station has a weathering velocity
 * (minVelocity..maxVelocity); below lie three layers (thickness1..3, velocity1..3), the lowest without
 * end. Shots are numbered from firstShotID, receivers from 1; the shot ensembles hold the first
 * arrival (a Ricker wavelet) of each trace.
 */
public class SyntheticCreator
{
	public static final int firstShotID = 1000;
	/** The header entry (Trace group) of the first-arrival time (ms) */
	public static final String firstBreakName = "FirstBreak";
	protected static final float sampleInterval = 4.0f;
	protected static final double waveletFrequency = 20.0;

	protected Table_Memory shots = new Table_Memory();
	protected Table_Memory receivers = new Table_Memory();
	protected double maxOffset = 5000.0;
	protected double recordLength = 2000.0;
	/** Per layer from 1, the thickness and velocity; layer 0 (the weathering) belongs to each station */
	protected double[] thickness = new double[4];
	protected double[] velocity = new double[4];

	public SyntheticCreator()
	{
		shots.setName("Shots");
		receivers.setName("Receivers");
	}

	/** Lays out the receivers and the shots from the parameters */
	public void createGeometry(ParameterTree parameters)
	{
		Random random = new Random(1);
		double width = parameters.double_get("areaWidth", 100000.0);
		double height = parameters.double_get("areaHeight", 100000.0);
		double lineSpacing = parameters.double_get("lineSpacing", 500.0);
		double minSpacing = parameters.double_get("minSpacing", 100.0);
		double maxSpacing = parameters.double_get("maxSpacing", 800.0);
		int receiverCount = parameters.int_get("receiverCount", 2000);
		maxOffset = parameters.double_get("maxOffset", 5000.0);
		recordLength = parameters.double_get("recordLength", 2000.0);
		prepareTable(receivers);
		double x = 0.0, y = 0.0, maxX = 0.0;
		while (receivers.row_count() < receiverCount && y <= height)
		{
			addStation(receivers, receivers.row_count() + 1, x, y);
			maxX = Math.max(maxX, x);
			x += minSpacing + random.nextDouble() * (maxSpacing - minSpacing);
			if (x > width)
			{
				x = 0.0;
				y += lineSpacing;
			}
		}
		double maxY = (receivers.row_count() > 0) ? receivers.getDouble(receivers.row_count() - 1, 2) : 0.0;
		prepareTable(shots);
		int shotCount = parameters.int_get("shotCount", 1000);
		for (int i = 0; i < shotCount; i++)
			addStation(shots, firstShotID + i, random.nextDouble() * maxX, random.nextDouble() * maxY);
	}

	/** Gives every station a weathering velocity and sets the layers from the parameters */
	public void setVelocityModel(ParameterTree parameters)
	{
		Random random = new Random(2);
		double minVelocity = parameters.double_get("minVelocity", 500.0);
		double maxVelocity = parameters.double_get("maxVelocity", 800.0);
		for (Table_Memory table : new Table_Memory[] { shots, receivers })
		{
			for (int row = 0; row < table.row_count(); row++)
				table.putDouble(row, 3, minVelocity + random.nextDouble() * (maxVelocity - minVelocity));
		}
		double[] thicknesses = { 0.0, 20.0, 100.0, 300.0 };
		double[] velocities = { 0.0, 1800.0, 3000.0, 4500.0 };
		for (int layer = 1; layer <= 3; layer++)
		{
			thickness[layer] = parameters.double_get("thickness" + layer, thicknesses[layer]);
			velocity[layer] = parameters.double_get("velocity" + layer, velocities[layer]);
		}
	}

	public int shotCount()
	{
		return shots.row_count();
	}

	/** Columns ID, X, Y (positions) and Velocity (weathering) */
	public Table_Abstract getShotTable()
	{
		return shots;
	}

	public Table_Abstract getReceiverTable()
	{
		return receivers;
	}

	/**
	 * Fills the ensemble with the traces of the shot of that ID: headers (shot and receiver IDs and
	 * positions, offset, first-arrival time) and samples, with random noise when asked
	 */
	public void createEnsemble(Ensemble ensemble, int shotID, boolean addNoise)
	{
		ensemble.clearTraces(false);
		int shot = shotID - firstShotID;
		if (shot < 0 || shot >= shots.row_count())
			return;
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		String group = EnsembleHeaderDictionary.traceGroup;
		int[] keys = { dictionary.addEntry(group, Tools_Ensemble.shotIdName, DataType.Int),
				dictionary.addEntry(group, Tools_Ensemble.shotXName, DataType.Double),
				dictionary.addEntry(group, Tools_Ensemble.shotYName, DataType.Double),
				dictionary.addEntry(group, Tools_Ensemble.receiverIdName, DataType.Int),
				dictionary.addEntry(group, Tools_Ensemble.receiverXName, DataType.Double),
				dictionary.addEntry(group, Tools_Ensemble.receiverYName, DataType.Double),
				dictionary.addEntry(group, Tools_Ensemble.offsetName, DataType.Double),
				dictionary.addEntry(group, firstBreakName, DataType.Double) };
		Random random = new Random(shotID);
		float[] samples = new float[1 + (int) (recordLength / sampleInterval)];
		for (int receiver = 0; receiver < receivers.row_count(); receiver++)
		{
			double offset = offset(shot, receiver);
			if (offset > maxOffset)
				continue;
			double time = firstBreak(shot, receiver);
			double amplitude = 1.0 / (1.0 + offset / 1000.0);
			for (int i = 0; i < samples.length; i++)
			{
				double a = Math.PI * waveletFrequency * (i * sampleInterval - time) / 1000.0;
				samples[i] = (float) (amplitude * (1.0 - 2.0 * a * a) * Math.exp(-a * a));
				if (addNoise)
					samples[i] += (float) (0.05 * amplitude * random.nextGaussian());
			}
			EnsembleTrace trace = ensemble.addTrace();
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(sampleInterval);
			trace.data().setFirstSampleCoord(0.0f);
			EnsembleTraceHeader header = trace.header();
			header.putInt(keys[0], shots.getInt(shot, 0));
			header.putDouble(keys[1], shots.getDouble(shot, 1));
			header.putDouble(keys[2], shots.getDouble(shot, 2));
			header.putInt(keys[3], receivers.getInt(receiver, 0));
			header.putDouble(keys[4], receivers.getDouble(receiver, 1));
			header.putDouble(keys[5], receivers.getDouble(receiver, 2));
			header.putDouble(keys[6], offset);
			header.putDouble(keys[7], time);
		}
	}

	/** Writes, through the buffer (12 bytes), a record per trace: shot ID, receiver ID (ints), first-arrival time (float, ms) */
	public void createBinaryPicks(ByteBuffer buffer, FileChannel channel) throws Exception
	{
		for (int shot = 0; shot < shots.row_count(); shot++)
		{
			for (int receiver = 0; receiver < receivers.row_count(); receiver++)
			{
				if (offset(shot, receiver) > maxOffset)
					continue;
				buffer.clear();
				buffer.putInt(shots.getInt(shot, 0));
				buffer.putInt(receivers.getInt(receiver, 0));
				buffer.putFloat((float) firstBreak(shot, receiver));
				buffer.flip();
				channel.write(buffer);
			}
		}
	}

	protected void prepareTable(Table_Memory table)
	{
		table.row_clear(false);
		table.column_append("ID", DataType.Int);
		table.column_append("X", DataType.Double);
		table.column_append("Y", DataType.Double);
		table.column_append("Velocity", DataType.Double);
	}

	protected void addStation(Table_Memory table, int id, double x, double y)
	{
		int row = table.row_increment();
		table.putInt(row, 0, id);
		table.putDouble(row, 1, x);
		table.putDouble(row, 2, y);
	}

	protected double offset(int shot, int receiver)
	{
		return Math.hypot(receivers.getDouble(receiver, 1) - shots.getDouble(shot, 1), receivers.getDouble(receiver, 2) - shots.getDouble(shot, 2));
	}

	/** The first-arrival time (ms) of the trace: the earliest of the direct wave and the refractions */
	protected double firstBreak(int shot, int receiver)
	{
		double offset = offset(shot, receiver);
		double best = Double.MAX_VALUE;
		for (int layer = 0; layer <= 3; layer++)
			best = Math.min(best, time(layer, offset, shots.getDouble(shot, 3), receivers.getDouble(receiver, 3)));
		return best;
	}

	/** The time (ms) of the wave along the layer (0 = direct) at the offset, below stations of those weathering velocities */
	protected double time(int layer, double offset, double shotVelocity, double receiverVelocity)
	{
		if (layer == 0)
			return 2000.0 * offset / (shotVelocity + receiverVelocity);
		double seconds = offset / velocity[layer];
		for (double station : new double[] { shotVelocity, receiverVelocity })
		{
			for (int k = 1; k <= layer; k++)
			{
				double above = (k == 1) ? station : velocity[k - 1];
				seconds += thickness[k] * Math.sqrt(Math.max(0.0, 1.0 / (above * above) - 1.0 / (velocity[layer] * velocity[layer])));
			}
		}
		return 1000.0 * seconds;
	}
}
