package com.BrasaLin.Refraction.HybridGLI;

import com.PecosCore.Ensemble.Ensemble;
import com.BrasaLin.Refraction.RefractionContext;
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

	/**
	 * Writes the hybrid layers of the traces (LAYER_NAME) and, through the project's delay-time state, the
	 * station columns, the modelled times and the uphole term into the ensemble's headers
	 */
	public void applyFlags(Ensemble ensemble, boolean layers, boolean stations, boolean modelTimes, boolean uphole)
	{
		if (layers)
			calculator.writeHeader(ensemble, LAYER_NAME);
		RefractionContext.getInstance().getDelayTimeContext().apply(ensemble, false, stations, modelTimes, uphole, false);
	}

	public static final String LAYER_NAME = "HybridGliLayer";
	protected static final String CALCULATOR_FILE = "hybridgli_layers.xml";

	protected final DelayTimeCalculator calculator = new DelayTimeCalculator();
}
