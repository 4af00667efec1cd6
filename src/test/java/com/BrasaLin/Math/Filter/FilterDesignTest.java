/*
 * Measures how much of a unit sine SmoothingFilter passes with each design, using 500 samples 4 ms
 * apart. Band-pass and low-pass designs have to keep their pass band near 1 and cut their stop
 * band below 0.05. The moving average has to keep a constant level and remove fast oscillation.
 */
package com.BrasaLin.Math.Filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The FIR filter's designs: each passes its pass band and stops its stop band (4 ms samples) */
public class FilterDesignTest
{
	/** The amplitude a unit sine of the frequency keeps through the filter, measured away from the ends */
	static double gain(SmoothingFilter.Design design, int length, double hz)
	{
		SmoothingFilter filter = new SmoothingFilter();
		filter.setDesign(design);
		filter.setLength(length);
		// 4 ms matches the 0.004 s step of the test sine, so frequencies in Hz mean the same to
		// both; half the sample rate is 125 Hz.
		filter.setSampleInterval(4.0f);
		float[] samples = new float[500];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (float) Math.sin(2.0 * Math.PI * hz * i * 0.004);
		filter.apply(samples, samples.length);
		double a = 0.0, b = 0.0;
		// Samples 100 to 399 are used so that the ends, where a 61-point filter runs off the data,
		// are left out; twice the projection divided by 300 gives 1 for an untouched unit sine.
		for (int i = 100; i < 400; i++)
		{
			a += samples[i] * Math.sin(2.0 * Math.PI * hz * i * 0.004);
			b += samples[i] * Math.cos(2.0 * Math.PI * hz * i * 0.004);
		}
		return 2.0 * Math.hypot(a, b) / 300.0;
	}

	@Test
	void passAndStopBands()
	{
		BandpassDesign bandpass = new BandpassDesign();
		bandpass.setCorners(10.0f, 15.0f, 30.0f, 40.0f);
		assertEquals(1.0, gain(bandpass, 61, 22.0), 0.05, "band-pass: pass band");
		assertTrue(gain(bandpass, 61, 3.0) < 0.05, "band-pass: below the band");
		assertTrue(gain(bandpass, 61, 70.0) < 0.05, "band-pass: above the band");

		CutoffFilter lowPass = new CutoffFilter();
		lowPass.setCutoff(30.0f);
		lowPass.setOrder(6);
		assertEquals(1.0, gain(lowPass, 61, 10.0), 0.05, "low-pass: pass band");
		// Half power means an amplitude of sqrt(0.5), about 0.707, at 30 Hz.
		assertEquals(Math.sqrt(0.5), gain(lowPass, 61, 30.0), 0.1, "low-pass: half power at the cutoff");
		assertTrue(gain(lowPass, 61, 80.0) < 0.05, "low-pass: stop band");

		AverageFilter average = new AverageFilter();
		SmoothingFilter filter = new SmoothingFilter();
		filter.setDesign(average);
		filter.setLength(41);
		float[] level = new float[100];
		Arrays.fill(level, 3.0f);
		filter.apply(level, level.length);
		// Sample 50 lies far enough from both ends that a 41-point average sees only the constant
		// 3.
		assertEquals(3.0f, level[50], 1e-5f, "average: the level stays");
		// At 4 ms a 100 Hz sine repeats every 2.5 samples, so 41 of its samples nearly cancel.
		assertTrue(gain(average, 41, 100.0) < 0.05, "average: fast changes go");
	}
}
