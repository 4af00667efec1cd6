package com.BrasaLin.Ensemble.Worker.Amplitude;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.rms;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.run;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.samples;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.sine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;

import org.junit.jupiter.api.Test;

/** The amplitude workers, each a step of a sequence, with their default settings */
public class AmplitudeWorkersTest
{
	/** A 25 Hz sine, 4 ms samples over 1 s, 20 times louder from 500 ms on */
	static Ensemble loudLater(int traces)
	{
		return ensemble(traces, 250, 4.0f, (i, t) -> ((t < 500.0) ? 1.0 : 20.0) * sine(25.0, t));
	}

	/** AGC (200 ms window, centred) evens the quiet and the loud part of a trace */
	@Test
	void agcEvensAmplitudes()
	{
		float[] out = samples(run(loudLater(1), new AgcWorker()), 0);
		assertEquals(1.0, rms(out, 10, 100), 0.1, "the quiet part comes to one");
		assertEquals(1.0, rms(out, 150, 250), 0.1, "the loud part too, to the last sample");
	}

	/**
	 * The envelope AGC (50 ms window, order 2) keeps an arrival's onset, where the window holds all
	 * the energy so far, and damps the energy after it down to the floor 0.2
	 */
	@Test
	void envelopeAgcKeepsTheOnsetAndDampsTheTail()
	{
		Ensemble input = ensemble(1, 250, 4.0f, (i, t) -> (t < 400.0) ? 0.0 : Math.cos(2.0 * Math.PI * 25.0 * (t - 400.0) / 1000.0));
		float[] before = samples(input, 0);
		float[] out = samples(run(input, new AmplitudeAgcWorker()), 0);
		for (int k = 100; k < 112; k++)
			assertEquals(before[k], out[k], 1e-6f, "the first window after the onset keeps its gain");
		for (int k = 180; k < 250; k++)
			assertEquals(0.2f * before[k], out[k], 1e-6f, "the tail is damped to the floor");
	}

	/** A trace shorter than two windows (80 ms, 50 ms window) keeps its first window and is damped after it, as a longer one */
	@Test
	void envelopeAgcRunsOnATraceShorterThanTwoWindows()
	{
		Ensemble input = ensemble(1, 20, 4.0f, (i, t) -> sine(25.0, t));
		float[] before = samples(input, 0);
		float[] out = samples(run(input, new AmplitudeAgcWorker()), 0);
		for (int k = 0; k < 20; k++)
			assertEquals(((k < 12) ? 1.0f : 0.2f) * before[k], out[k], 1e-6f, "sample " + k);
	}

	/** Renormalisation (200 ms window, 2 % gain) evens a trace and takes out its scale */
	@Test
	void renormalisationEvensAndTakesOutTheScale()
	{
		Ensemble input = ensemble(2, 250, 4.0f, (i, t) -> ((i == 0) ? 1.0 : 1000.0) * ((t < 500.0) ? 1.0 : 10.0) * sine(25.0, t));
		Ensemble out = run(input, new AmplitudeRenormalizeWorker());
		float[] first = samples(out, 0);
		float[] second = samples(out, 1);
		for (int k = 0; k < first.length; k++)
			assertEquals(first[k], second[k], 1e-4f, "traces that differ in scale only come out alike");
		double ratio = rms(first, 150, 240) / rms(first, 10, 100);
		assertTrue(ratio > 0.8 && ratio < 1.25, "the tenfold step is evened out: " + ratio);
	}

	/** Log amplitudes sign(x) log10(1 + |x| / r), r = 1 % of the window's RMS */
	@Test
	void logAmplitudeCompressesKeepingTheSign()
	{
		Ensemble input = ensemble(2, 250, 4.0f, (i, t) -> ((i == 0) ? 1.0 : 1000.0) * (((int) (t / 20.0) % 2 == 0) ? 1.0 : -1.0));
		float[] before = samples(input, 0);
		Ensemble out = run(input, new LogAmplitudeWorker());
		double expected = Math.log10(101.0);
		for (int trace = 0; trace < 2; trace++)
		{
			float[] after = samples(out, trace);
			for (int k = 0; k < after.length; k++)
				assertEquals(Math.signum(before[k]) * expected, after[k], 1e-4, "sample " + k + " of trace " + trace);
		}
	}

	/**
	 * RMS normalisation gives every trace an RMS of one; after the log amplitudes of the same
	 * sequence it still does so for every ensemble (area3 5.A: no worker switches it off)
	 */
	@Test
	void rmsNormalisesEveryEnsembleOfASequence()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		sequence.add(new LogAmplitudeWorker());
		sequence.add(new RmsWorker());
		for (int pass = 0; pass < 2; pass++)
		{
			Ensemble input = ensemble(3, 250, 4.0f, (i, t) -> (1 + 50 * i) * sine(25.0, t));
			Ensemble out = sequence.work(input);
			for (int trace = 0; trace < 3; trace++)
				assertEquals(1.0, rms(samples(out, trace), 0, 250), 1e-4, "trace " + trace + " of ensemble " + pass);
		}
	}
}
