package com.BrasaLin.Windows.Shear;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;

import java.io.BufferedWriter;
import java.io.FileWriter;

import javax.swing.JProgressBar;

/**
 * Three-component data of the shear window: three SEG-Y files of equal trace counts (first = vertical,
 * second and third = the two horizontals), read with one header dictionary, run through the sequence,
 * and rotated by the angle (about the vertical) and the tilt (from the vertical).
 * The rotated components are L = Z cos(tilt) + R sin(tilt), Q = -Z sin(tilt) + R cos(tilt), T = -N sin(angle) + E cos(angle),
 * with R = N cos(angle) + E sin(angle).
 * Export format (text): per trace a line "trace <index>", then one line a sample "<time> <L> <Q> <T>".
 */
public class ShearData
{
	/** One component: its rotated, processed traces */
	public static class Channel
	{
		public Ensemble ensemble = new Ensemble();
		protected Ensemble input = new Ensemble();
	}

	public EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
	public final Channel firstChannel = new Channel();
	public final Channel secondChannel = new Channel();
	public final Channel thirdChannel = new Channel();
	public final Segy primaryFile = new Segy();
	public final Segy secondaryFile = new Segy();
	public final Segy tertiaryFile = new Segy();
	/** The header dictionary the three files are read with */
	public final Segy_Dictionary outputFile = new Segy_Dictionary();
	public String outputPath = "";
	public boolean valid = false;
	public double angleRadians = 0.0;
	public double tiltRadians = 0.0;

	/**
	 * Reads count traces from the index on (1 for the first) of each file, rotates them and shows them:
	 * the rotated components in the graph's panels 0-2, the inputs below them (4-6).
	 */
	public void compute(EnsembleDisplay graph, int index, int count)
	{
		try
		{
			if (!valid)
				return;
			read(index - 1, count);
			graph.setEnsemble(0, firstChannel.ensemble);
			graph.setEnsemble(1, secondChannel.ensemble);
			graph.setEnsemble(2, thirdChannel.ensemble);
			graph.setEnsemble(4, firstChannel.input);
			graph.setEnsemble(5, secondChannel.input);
			graph.setEnsemble(6, thirdChannel.input);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Writes every trace of the files, rotated, to outputPath */
	public void export(JProgressBar progressBar)
	{
		try
		{
			if (!valid)
				return;
			int traceCount = (int) primaryFile.traceCount();
			progressBar.setMinimum(0);
			progressBar.setMaximum(traceCount);
			progressBar.setValue(0);
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath));
			try
			{
				for (int first = 0; first < traceCount; first += 100)
				{
					read(first, Math.min(100, traceCount - first));
					for (int i = 0; i < firstChannel.ensemble.traceCount(); i++)
					{
						float[] l = firstChannel.ensemble.trace(i).data().cloneData();
						float[] q = secondChannel.ensemble.trace(i).data().cloneData();
						float[] t = thirdChannel.ensemble.trace(i).data().cloneData();
						float start = firstChannel.ensemble.trace(i).data().getFirstSampleCoord_WithShifts();
						float interval = firstChannel.ensemble.trace(i).data().getSampleInterval();
						writer.write("trace " + (first + i + 1) + "\n");
						for (int j = 0; j < l.length; j++)
							writer.write((start + j * interval) + " " + l[j] + " " + q[j] + " " + t[j] + "\n");
					}
					progressBar.setValue(Math.min(traceCount, first + 100));
				}
			}
			finally
			{
				writer.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Reads count traces from first (0 for the first) of the three files, runs the sequence on each and rotates them */
	protected void read(int first, int count)
	{
		Channel[] channels = { firstChannel, secondChannel, thirdChannel };
		Segy[] files = { primaryFile, secondaryFile, tertiaryFile };
		for (int c = 0; c < 3; c++)
		{
			channels[c].input = new Ensemble();
			files[c].setSegyDictionary(outputFile);
			files[c].populateEnsemble(channels[c].input, first, count, true, false);
			channels[c].input = sequence.work(channels[c].input);
		}
		rotate();
	}

	/** Fills the channels' ensembles with the rotated inputs */
	protected void rotate()
	{
		double ca = Math.cos(angleRadians), sa = Math.sin(angleRadians);
		double ct = Math.cos(tiltRadians), st = Math.sin(tiltRadians);
		Ensemble z = firstChannel.input, n = secondChannel.input, e = thirdChannel.input;
		Ensemble l = new Ensemble(z.dictionary()), q = new Ensemble(z.dictionary()), t = new Ensemble(z.dictionary());
		int traces = Math.min(z.traceCount(), Math.min(n.traceCount(), e.traceCount()));
		for (int i = 0; i < traces; i++)
		{
			float[] zs = z.trace(i).data().cloneData(), ns = n.trace(i).data().cloneData(), es = e.trace(i).data().cloneData();
			int samples = Math.min(zs.length, Math.min(ns.length, es.length));
			float[] ls = new float[samples], qs = new float[samples], ts = new float[samples];
			for (int j = 0; j < samples; j++)
			{
				double r = ns[j] * ca + es[j] * sa;
				ls[j] = (float) (zs[j] * ct + r * st);
				qs[j] = (float) (-zs[j] * st + r * ct);
				ts[j] = (float) (-ns[j] * sa + es[j] * ca);
			}
			component(l, z.trace(i), ls);
			component(q, n.trace(i), qs);
			component(t, e.trace(i), ts);
		}
		firstChannel.ensemble = l;
		secondChannel.ensemble = q;
		thirdChannel.ensemble = t;
	}

	protected void component(Ensemble target, EnsembleTrace source, float[] samples)
	{
		EnsembleTrace trace = target.addTrace();
		trace.copyFrom(source);
		trace.data().insertArray(samples, samples.length);
	}
}
