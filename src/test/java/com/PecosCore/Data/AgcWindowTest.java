package com.PecosCore.Data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The AGC window: a loud sample lowers the gain of the samples whose window holds it, and only those */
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
		float[] centred = agc(ArrayRenormalization.AgcMethod.Center);
		for (int i = 0; i < 200; i++)
		{
			if (Math.abs(i - 100) > 10)
				assertEquals(1.0f, centred[i], 1e-6f, "centred: sample " + i + " lies more than half a window away");
			else if (i != 100)
				assertTrue(centred[i] < 0.2f, "centred: sample " + i + " is damped");
		}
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
