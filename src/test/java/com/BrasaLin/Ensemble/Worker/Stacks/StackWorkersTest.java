package com.BrasaLin.Ensemble.Worker.Stacks;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.run;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.samples;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.sine;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Windows.Menus.MenuJobsTest;
import com.PecosCore.Ensemble.Ensemble;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/** The stack preparation worker as a step of a sequence, and the neighbour stack of a group's traces */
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

	/** A dead trace of a later group stays as it came in the neighbour stack and in the group stack, though the trace at its place in an earlier group was live */
	@Test
	void deadTraceOfALaterGroupStays()
	{
		StackWorker2 neighbourStack = new StackWorker2();
		assertDeadTraceStays(neighbourStack::prepareTraces, neighbourStack::stackTraces);
		EnsembleStackWorker groupStack = new EnsembleStackWorker();
		assertDeadTraceStays(groupStack::prepareTraces, groupStack::stackTraces);
	}

	private static void assertDeadTraceStays(Consumer<Ensemble> prepareTraces, Consumer<Ensemble> stackTraces)
	{
		prepareTraces.accept(ensemble(6, 200, 4.0f, (i, t) -> sine(20.0 + i, t)));
		Ensemble group = ensemble(6, 200, 4.0f, (i, t) -> sine(20.0 + i, t));
		group.trace(2).dead = true;
		float[] before = samples(group, 2);
		prepareTraces.accept(group);
		stackTraces.accept(group);
		assertArrayEquals(before, samples(group, 2), "the dead trace is not replaced by its neighbours' stack");
	}
}
