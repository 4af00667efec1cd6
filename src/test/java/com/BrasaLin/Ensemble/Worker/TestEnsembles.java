package com.BrasaLin.Ensemble.Worker;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;

import java.nio.file.Files;

/**
 * The small ensembles the worker tests run on: traces with samples of a known function of the time and
 * the geometry headers of one shot at the origin, and the sequence that runs workers on them as the
 * program's panels do. The program's folder is a temporary one.
 */
public class TestEnsembles
{
	static
	{
		try
		{
			if (System.getProperty("refraction.home") == null)
				System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Makes sure the program's folder is the temporary one (the class is loaded) */
	public static void temporaryHome()
	{
	}

	/** The sample of a trace at a time (ms) */
	public interface Samples
	{
		double at(int trace, double time);
	}

	/**
	 * Traces of sampleCount samples dt ms apart from time 0, of shot 1 at (0, 0); trace i has receiver
	 * i + 1 at 100 (i + 1) east of the shot
	 */
	public static Ensemble ensemble(int traceCount, int sampleCount, float dt, Samples samples)
	{
		Ensemble ensemble = new Ensemble();
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		String group = EnsembleHeaderDictionary.traceGroup;
		int shotId = dictionary.addEntry(group, Tools_Ensemble.shotIdName, DataType.Int);
		int shotX = dictionary.addEntry(group, Tools_Ensemble.shotXName, DataType.Double);
		int shotY = dictionary.addEntry(group, Tools_Ensemble.shotYName, DataType.Double);
		int receiverId = dictionary.addEntry(group, Tools_Ensemble.receiverIdName, DataType.Int);
		int receiverX = dictionary.addEntry(group, Tools_Ensemble.receiverXName, DataType.Double);
		int receiverY = dictionary.addEntry(group, Tools_Ensemble.receiverYName, DataType.Double);
		for (int i = 0; i < traceCount; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			float[] values = new float[sampleCount];
			for (int k = 0; k < sampleCount; k++)
				values[k] = (float) samples.at(i, k * dt);
			trace.data().insertArray(values, sampleCount);
			trace.data().setSampleInterval(dt);
			trace.data().setFirstSampleCoord(0.0f);
			trace.header().putInt(shotId, 1);
			trace.header().putDouble(shotX, 0.0);
			trace.header().putDouble(shotY, 0.0);
			trace.header().putInt(receiverId, i + 1);
			trace.header().putDouble(receiverX, 100.0 * (i + 1));
			trace.header().putDouble(receiverY, 0.0);
		}
		return ensemble;
	}

	/** Runs the workers as the steps of an interactive sequence, as the panels run it, and gives its output */
	public static Ensemble run(Ensemble ensemble, EnsembleWorker_Base... workers)
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		for (EnsembleWorker_Base worker : workers)
			sequence.add(worker);
		return sequence.work(ensemble);
	}

	public static float[] samples(Ensemble ensemble, int trace)
	{
		return ensemble.trace(trace).data().cloneData();
	}

	/** The index of the Trace-group header entry of that name */
	public static int header(Ensemble ensemble, String name)
	{
		return ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, name);
	}

	/** sin(2 pi f t) at the time (ms) */
	public static double sine(double hz, double time)
	{
		return Math.sin(2.0 * Math.PI * hz * time / 1000.0);
	}

	/** The amplitude of the sine of that frequency in the samples from..to-1 (dt ms apart), by projection */
	public static double amplitude(float[] samples, float dt, double hz, int from, int to)
	{
		double a = 0.0, b = 0.0;
		for (int k = from; k < to; k++)
		{
			double phase = 2.0 * Math.PI * hz * k * dt / 1000.0;
			a += samples[k] * Math.sin(phase);
			b += samples[k] * Math.cos(phase);
		}
		return 2.0 * Math.hypot(a, b) / (to - from);
	}

	public static double rms(float[] samples, int from, int to)
	{
		double sum = 0.0;
		for (int k = from; k < to; k++)
			sum += samples[k] * samples[k];
		return Math.sqrt(sum / (to - from));
	}

	/** The index of the largest absolute sample in from..to-1 */
	public static int peak(float[] samples, int from, int to)
	{
		int best = from;
		for (int k = from; k < to; k++)
		{
			if (Math.abs(samples[k]) > Math.abs(samples[best]))
				best = k;
		}
		return best;
	}
}
