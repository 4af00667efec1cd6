package com.BrasaLin.Ensemble.Worker.Stacks;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.run;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.samples;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.sine;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;

import org.junit.jupiter.api.Test;

/**
 * The stack workers (J124-J126), each a step of a sequence. Their grouping headers are named by hidden
 * strings, so a gather has none of them: the steps then hand the gather on as it came.
 */
public class StackWorkersTest
{
	static Ensemble gather()
	{
		return ensemble(6, 200, 4.0f, (i, t) -> sine(20.0 + i, t));
	}

	static void passesThrough(EnsembleWorker_Base worker)
	{
		Ensemble input = gather();
		float[] before = samples(input, 3);
		Ensemble output = run(input, worker);
		assertEquals(6, output.traceCount());
		assertArrayEquals(before, samples(output, 3), "the gather goes on unchanged");
	}

	/** J124: the neighbour mix */
	@Test
	void neighbourMixStep()
	{
		passesThrough(new EnsembleStackWorker());
	}

	/** J125: the stack preparation step only prepares its processor */
	@Test
	void stackPrepareStep()
	{
		passesThrough(new StackWorker());
	}

	/** J126: the aligned neighbour stack */
	@Test
	void alignedStackStep()
	{
		passesThrough(new StackWorker2());
	}
}
