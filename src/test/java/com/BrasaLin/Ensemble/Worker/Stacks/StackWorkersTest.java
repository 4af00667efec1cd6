package com.BrasaLin.Ensemble.Worker.Stacks;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.run;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.samples;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.sine;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Windows.Menus.MenuJobsTest;
import com.PecosCore.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

/** The stack preparation worker as a step of a sequence */
public class StackWorkersTest
{
	/** The stack preparation step only prepares its processor: the gather goes on as it came */
	@Test
	void stackPrepareStep() throws Exception
	{
		Ensemble input = ensemble(6, 200, 4.0f, (i, t) -> sine(20.0 + i, t));
		float[] before = samples(input, 3);
		StackWorker worker = new StackWorker();
		Ensemble output = run(input, worker);
		assertEquals(6, output.traceCount());
		assertArrayEquals(before, samples(output, 3), "the gather goes on unchanged");
		assertEquals(2, (int) MenuJobsTest.field(worker.stack, "windowCount"), "its processor holds the two 48 ms windows");
	}
}
