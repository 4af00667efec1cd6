/*
 * Writes a one-trace stack with a pulse at 400 ms into the project, points the project's first
 * stack version at that file, and checks that the stack moveout step moves traces whose pulse
 * comes 8, 16 and 24 ms late up by those amounts. A second version holding a ramp checks that the
 * stack is read through to its last sample.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.EnsembleIo;
import com.BrasaLin.Stack.InterpolatorRegistry;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

/** The stack moveout step lines each trace up with the project's first stack (the version a new project is given), read to its last sample */
public class StackMoveoutWorkerTest
{
	/** A 30 ms wide pulse at the time (ms) */
	static double pulse(double time, double at)
	{
		// d reaches 1 at 10 ms from the centre, where the pulse falls to 1/e.
		double d = (time - at) / 10.0;
		return Math.exp(-d * d);
	}

	@Test
	void tracesMoveToTheStack() throws Exception
	{
		TestEnsembles.temporaryHome();
		RefractionContext context = RefractionProjects.open();

		String file = context.projectPath() + "stack.ens";
		new EnsembleIo().write(file, ensemble(1, 250, 4.0f, (i, t) -> pulse(t, 400.0)), 0.0f, 0.0f, 0);
		InterpolatorRegistry stacks = context.interpolators();
		String name = stacks.names().get(0);
		// After the file path is set, the version is reloaded so the registry reads the new stack.
		stacks.getInterpolator(name).setFilePath(file);
		stacks.reload(name);

		// Trace i has its pulse at 400 + 8 (i + 1) ms, that is 408, 416 and 424.
		Ensemble late = ensemble(3, 250, 4.0f, (i, t) -> pulse(t, 400.0 + 8.0 * (i + 1)));
		Ensemble out = run(late, new StackMoveoutWorker());
		for (int i = 0; i < 3; i++)
			assertEquals(-8.0 * (i + 1), out.trace(i).data().getFirstSampleCoord_WithShifts(), 1e-3, "trace " + i + " moves up to the stack");

		String ramp = stacks.addVersion("ramp");
		// Four samples at 4 ms with value t hold 0, 4, 8 and 12, so the expected 12 can only come
		// from the last sample.
		new EnsembleIo().write(context.projectPath() + "ramp.ens", ensemble(1, 4, 4.0f, (i, t) -> t), 0.0f, 0.0f, 0);
		stacks.getInterpolator(ramp).setFilePath(context.projectPath() + "ramp.ens");
		stacks.reload(ramp);
		assertEquals(12.0, stacks.getInterpolator(ramp).sample(0.0, 0.0, 12.0), 1e-6, "a stack is read to its last sample");
	}
}
