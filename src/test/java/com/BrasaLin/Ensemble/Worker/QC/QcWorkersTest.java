package com.BrasaLin.Ensemble.Worker.QC;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.header;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.run;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.samples;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.sine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;

import java.util.Random;

import org.junit.jupiter.api.Test;

/** The QC workers, each a step of a sequence, with their default settings */
public class QcWorkersTest
{
	/** The DC bias of each trace goes to its header and out of its samples; a bias above 150 flags the trace */
	@Test
	void dcBiasMeasuredRemovedAndFlagged()
	{
		double[] bias = { 0.0, 50.0, 300.0 };
		Ensemble out = run(ensemble(3, 250, 4.0f, (i, t) -> bias[i] + sine(25.0, t)), new DcBiasWorker());
		int key = header(out, Tools_Ensemble.dcBiasName);
		for (int i = 0; i < 3; i++)
		{
			assertEquals(bias[i], out.trace(i).header().getDouble(key), 1e-3, "the bias of trace " + i);
			double mean = 0.0;
			for (float value : samples(out, i))
				mean += value / 250.0;
			assertEquals(0.0, mean, 1e-3, "the bias is taken out");
			assertEquals(i == 2, out.trace(i).dcBiasFlagged, "only the large bias flags");
		}
	}

	/** A trace with noise before its arrival (first 100 ms above 10 % of its peak) is flagged, a clean one is not */
	@Test
	void noisyTraceFlagged()
	{
		Random random = new Random(3);
		Ensemble input = ensemble(2, 250, 4.0f, (i, t) -> ((t >= 300.0) ? sine(25.0, t) : 0.0) + ((i == 1) ? 0.5 * random.nextGaussian() : 0.0));
		Ensemble out = run(input, new NoiseLevelWorker());
		assertFalse(out.trace(0).noiseFlagged, "quiet before the arrival");
		assertTrue(out.trace(1).noiseFlagged, "noisy before the arrival");
		assertTrue(header(out, Tools_Ensemble.dcBiasName) >= 0, "the DC bias is measured too");
	}
}
