package com.BrasaLin.Ensemble.Worker.Filter;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.amplitude;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.rms;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.run;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.samples;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.sine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.PecosCore.Ensemble.Ensemble;

import java.util.Random;

import org.junit.jupiter.api.Test;

/** The filter workers, each a step of a sequence, with their default settings; 4 ms samples over 1 s */
public class FilterWorkersTest
{
	/** Two sines of unit amplitude */
	static Ensemble twoSines(double low, double high)
	{
		return ensemble(2, 250, 4.0f, (i, t) -> sine(low, t) + sine(high, t));
	}

	/** The band-pass (5/10/35/45 Hz, 21 points) keeps 20 Hz and removes 100 Hz */
	@Test
	void bandpassRemovesAnOutOfBandSine()
	{
		float[] out = samples(run(twoSines(20.0, 100.0), new BandpassFilterWorker()), 1);
		assertEquals(1.0, amplitude(out, 4.0f, 20.0, 25, 225), 0.1, "in band");
		assertTrue(amplitude(out, 4.0f, 100.0, 25, 225) < 0.05, "out of band");
	}

	/** The envelope of a modulated 30 Hz carrier is its modulation */
	@Test
	void envelopeIsTheModulation()
	{
		Ensemble input = ensemble(1, 250, 4.0f, (i, t) -> Math.exp(-Math.pow((t - 500.0) / 150.0, 2)) * Math.cos(2.0 * Math.PI * 30.0 * t / 1000.0));
		float[] out = samples(run(input, new EnvelopeWorker()), 0);
		for (int k = 50; k < 200; k++)
			assertEquals(Math.exp(-Math.pow((4.0 * k - 500.0) / 150.0, 2)), out[k], 0.05, "sample " + k);
	}

	/** A 50 Hz line that stands out of noise by far more than the cutoff (20 dB) is brought down to the noise */
	@Test
	void frequencySpikeIsRemoved()
	{
		Random random = new Random(5);
		Ensemble input = ensemble(1, 250, 4.0f, (i, t) -> sine(50.0, t) + Math.cos(2.0 * Math.PI * 75.0 * t / 1000.0) + 0.1 * random.nextGaussian());
		float[] out = samples(run(input, new FrequencySpikeWorker()), 0);
		assertTrue(amplitude(out, 4.0f, 50.0, 0, 250) < 0.1, "the line is gone");
		assertTrue(amplitude(out, 4.0f, 75.0, 0, 250) < 0.1, "so is a line in cosine phase, whose spectrum is real");
		assertTrue(rms(out, 0, 250) > 0.05, "the noise stays");
	}

	/** The peak envelope joins the peaks of |x| by straight lines: a linearly growing sine gives its amplitude */
	@Test
	void peakInterpolationGivesThePeakEnvelope()
	{
		// 31.25 Hz: 8 samples a period, so that every peak and trough is a sample
		Ensemble input = ensemble(1, 250, 4.0f, (i, t) -> (1.0 + t / 1000.0) * sine(31.25, t));
		float[] out = samples(run(input, new PeakInterpolationWorker()), 0);
		for (int k = 2; k <= 246; k++)
			assertEquals(1.0 + 4.0 * k / 1000.0, out[k], 1e-4, "sample " + k);
	}

	/** The low-pass (35 Hz, order 4, 21 points) keeps 10 Hz and removes 100 Hz */
	@Test
	void lowPassRemovesAHighSine()
	{
		float[] out = samples(run(twoSines(10.0, 100.0), new SmoothingFilterWorker()), 0);
		assertEquals(1.0, amplitude(out, 4.0f, 10.0, 25, 225), 0.1, "pass band");
		assertTrue(amplitude(out, 4.0f, 100.0, 25, 225) < 0.05, "stop band");
	}

	/** The weighted average (41 points) keeps the mean level and smooths out the alternation */
	@Test
	void smoothingKeepsTheLevelAndRemovesTheAlternation()
	{
		Ensemble input = ensemble(1, 250, 4.0f, (i, t) -> 5.0 + (((int) (t / 4.0) % 2 == 0) ? 1.0 : -1.0));
		float[] out = samples(run(input, new SmoothingWorker()), 0);
		for (int k = 20; k < 230; k++)
			assertEquals(5.0, out[k], 0.005, "sample " + k);
	}
}
