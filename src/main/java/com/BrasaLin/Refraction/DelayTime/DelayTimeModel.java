package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Ensemble.Ensemble;

/**
 * A flat layered model for intercept times: layer j (0 on) has the velocity velocities[j] and, above the
 * deepest refractor, the thickness thicknesses[j]. Refractor n (1 .. layerCount) is the top of layer n.
 */
public class DelayTimeModel
{
	/**
	 * The one-way delay time of refractor n in ms: the sum over the layers above it of
	 * 1000 * h * sqrt(1/v^2 - 1/vn^2); layers not slower than the refractor add nothing
	 */
	public double delayTime(int layer)
	{
		double sum = 0.0;
		if (layer < 1 || layer > layerCount)
			return sum;
		double slownessSquared = 1.0 / (velocities[layer] * velocities[layer]);
		for (int j = 0; j < layer; j++)
			sum += 1000.0 * thicknesses[j] * Math.sqrt(Math.max(0.0, 1.0 / (velocities[j] * velocities[j]) - slownessSquared));
		return sum;
	}

	/** The number of refractors */
	public int layerCount = 0;
	public double[] velocities = new double[Ensemble.layerCount + 1];
	public double[] thicknesses = new double[Ensemble.layerCount];
}
