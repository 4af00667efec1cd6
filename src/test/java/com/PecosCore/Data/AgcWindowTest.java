package com.PecosCore.Data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The AGC window ending at the sample: a loud sample lowers the gain of the samples whose window holds it, and only those */
public class AgcWindowTest
{
	static float[] agc(ArrayRenormalization.AgcMethod method)
	{
		float[] samples = new float[200];
		Arrays.fill(samples, 1.0f);
		samples[100] = 50.0f;
		new ArrayRenormalization().applyAGC(samples, 0.0f, 21, method);
		return samples;
	}

	@Test
	void onlyTheWindowHoldingALoudSampleIsDamped()
	{
		float[] ending = agc(ArrayRenormalization.AgcMethod.Bottom);
		for (int i = 0; i < 200; i++)
		{
			if (i < 100 || i > 120)
				assertEquals(1.0f, ending[i], 1e-6f, "ending: the window of sample " + i + " misses the loud one");
			else if (i != 100)
				assertTrue(ending[i] < 0.2f, "ending: sample " + i + " is damped");
		}
	}
}
