package com.BrasaLin.Refraction.HybridGLI;

import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;

/**
 * The hybrid GLI solution of a project, as far as the picking windows use it: its refractor layers, a
 * delay-time calculator kept in the project folder (none without a file). The rest of the hybrid GLI layer
 * is not written here.
 */
public class HybridGliSource
{
	public HybridGliSource(String projectFolder)
	{
		if (projectFolder != null)
			calculator.load(projectFolder + CALCULATOR_FILE);
	}

	public DelayTimeCalculator getDelayTimeCalculator()
	{
		return calculator;
	}

	protected static final String CALCULATOR_FILE = "hybridgli_layers.xml";

	protected final DelayTimeCalculator calculator = new DelayTimeCalculator();
}
