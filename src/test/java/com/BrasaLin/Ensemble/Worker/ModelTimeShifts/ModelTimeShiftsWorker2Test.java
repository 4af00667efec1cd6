/*
 * Gives the project's hybrid GLI delay-time calculator one layer start offset and checks that the
 * second model time shift step writes, for each trace of a four-trace test ensemble, the hybrid
 * layer its offset falls in.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.header;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.HybridGLI.HybridGliSource;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

/** With a hybrid GLI solution in the project, the step writes each trace's hybrid layer */
public class ModelTimeShiftsWorker2Test
{
	@Test
	void hybridLayersOfTheTraces() throws Exception
	{
		TestEnsembles.temporaryHome();
		RefractionContext context = RefractionProjects.open();
		// A single start at 250 m gives two layers, so the traces at 100 and 200 m land in layer 0
		// and those at 300 and 400 m in layer 1.
		context.getHybridGli().getDelayTimeCalculator().setStartOffsets(new double[] { 250.0 });
		assertTrue(context.isHybridGliActive());

		Ensemble out = run(ensemble(4, 10, 4.0f, (i, t) -> 0.0), new ModelTimeShiftsWorker2());
		int layer = header(out, HybridGliSource.LAYER_NAME);
		// A negative index would mean the step added no layer header.
		assertTrue(layer >= 0);
		for (int i = 0; i < 4; i++)
			assertEquals((i < 2) ? 0 : 1, out.trace(i).header().getInt(layer), "trace " + i + " at offset " + 100 * (i + 1));
	}
}
