package com.PecosCore.FFT;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Random;

import org.junit.jupiter.api.Test;

/** The transforms the filter workers rest on */
public class FftTest
{
	/** A panel of traces taken forward and back comes out as it went in; so does a trace with no spike to remove */
	@Test
	void forwardAndInverseRoundTrip()
	{
		Random random = new Random(7);
		FFT_2D_Wrapper panel = new FFT_2D_Wrapper();
		panel.setExternalDimensions(64, 6);
		float[][] traces = new float[6][64];
		for (int c = 0; c < 6; c++)
		{
			for (int i = 0; i < 64; i++)
				traces[c][i] = (float) random.nextGaussian();
			panel.insertColumn_Float(c, traces[c]);
		}
		panel.forward();
		panel.inverse();
		for (int c = 0; c < 6; c++)
		{
			float[] back = new float[64];
			panel.getColumn_Float(c, back);
			assertArrayEquals(traces[c], back, 1e-4f, "trace " + c);
		}

		float[] trace = traces[0].clone();
		new FFT_1D_Wrapper(16).removeFrequencySpikes(trace, 1000.0f);
		assertArrayEquals(traces[0], trace, 1e-4f, "the one-dimensional transform and its inverse");
	}
}
