/*
 * Runs refraction worker steps on the shared project state. The delay-time step and the third
 * picker label traces by refractor layer. The delay-time context computes a modelled time from the
 * station tables, and the model time shift step shifts traces by a saved GLI model. Each test
 * opens the project and sets its calculator, stations or model before running a step, and the home
 * is made temporary once for the whole class.
 */
package com.BrasaLin.Ensemble.Worker;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.header;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Ensemble.Worker.DelayTime.DelayTimeWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftsWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker3;
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;
import com.BrasaLin.Refraction.GLI.ModelSaveCommand;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeWindowsTest;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Worker jobs on the open project's state, each a step of a sequence on an ensemble the test makes */
public class MoreWorkerJobsTest
{
	@BeforeAll
	static void home()
	{
		// Runs once before every test here, since each of them opens a project.
		TestEnsembles.temporaryHome();
	}

	/** The delay-time step and its misnamed copy write each trace's refractor layer by its offset, also one at a layer's start taken from UTM coordinates */
	@Test
	void delayTimeStepsWriteTheLayers() throws Exception
	{
		// Starts at 150 and 350 m give three layers, so the traces at 100, 200, 300 and 400 m are
		// expected in layers 0, 1, 1 and 2.
		RefractionProjects.open().getDelayTimeContext().getCalculator().setStartOffsets(new double[] { 150.0, 350.0 });
		// Each worker gets a fresh ensemble, so a layer header one worker writes cannot stand in
		// for the other's.
		for (EnsembleWorker_Base worker : new EnsembleWorker_Base[] { new DelayTimeWorker(), new PickerWorker3() })
		{
			Ensemble out = run(ensemble(4, 10, 4.0f, (i, t) -> 0.0), worker);
			int layer = header(out, DelayTimeContext.LAYER_NAME);
			assertTrue(layer >= 0, worker.typeName);
			for (int i = 0; i < 4; i++)
				assertEquals(new int[] { 0, 1, 1, 2 }[i], out.trace(i).header().getInt(layer), worker.typeName + ", offset " + 100 * (i + 1));
		}
		// The receiver lies 8765498.7 − 8765432.1 = 66.6 m north of the shot, exactly at the
		// single layer start. A distance equal to a start must count as the layer that begins
		// there (layer 1), even when it is taken from coordinates this large.
		RefractionContext.getInstance().getDelayTimeContext().getCalculator().setStartOffsets(new double[] { 66.6 });
		Ensemble utm = ensemble(1, 10, 4.0f, (i, t) -> 0.0);
		utm.trace(0).header().putDouble(header(utm, Tools_Ensemble.shotYName), 8765432.1);
		utm.trace(0).header().putDouble(header(utm, Tools_Ensemble.receiverXName), 0.0);
		utm.trace(0).header().putDouble(header(utm, Tools_Ensemble.receiverYName), 8765498.7);
		Ensemble out = run(utm, new DelayTimeWorker());
		assertEquals(1, out.trace(0).header().getInt(header(out, DelayTimeContext.LAYER_NAME)), "a receiver 66.6 m north of a shot at UTM northing 8765432.1 is in the layer that starts at 66.6 m");
	}

	/** Without an Offset header a trace's modelled time takes the shot-receiver distance, as its layer does; it needs both stations' velocities */
	@Test
	void modelTimeWithoutAnOffsetHeader() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		context.getDelayTimeContext().getCalculator().setStartOffsets(new double[] { 150.0 });
		// Shot and receiver ids 100 to 103 map to station rows 0 to 3, so the trace's shot 100 and
		// receiver 101 find rows 0 and 1.
		DelayTimeWindowsTest.stations();
		for (int row = 0; row < 4; row++)
		{
			context.getShotMap().put(100 + row, row);
			context.getReceiverMap().put(100 + row, row);
		}
		Ensemble ensemble = ensemble(1, 10, 4.0f, (i, t) -> 0.0);
		ensemble.trace(0).header().putInt(header(ensemble, Tools_Ensemble.shotIdName), 100);
		ensemble.trace(0).header().putInt(header(ensemble, Tools_Ensemble.receiverIdName), 101);
		ensemble.trace(0).header().putDouble(header(ensemble, Tools_Ensemble.receiverXName), 200.0);
		// Both calls pass the same flags, so between them only the receiver id changes.
		context.getDelayTimeContext().apply(ensemble, false, false, true, false, false);
		// The receiver X of 200 gives a distance of 200 m, which at 2000 takes 1000 · 200 / 2000 =
		// 100 ms, and adding 10 and 11 gives 121 ms.
		assertEquals(1000.0 * 200.0 / 2000.0 + 10.0 + 11.0, ensemble.trace(0).header().getFloat(header(ensemble, DelayTimeContext.MODEL_TIME_NAME)), 1e-3);

		// Id 999 is not in the receiver map, so the receiver has no station row, and the modelled
		// time is expected to be 0.
		ensemble.trace(0).header().putInt(header(ensemble, Tools_Ensemble.receiverIdName), 999);
		context.getDelayTimeContext().apply(ensemble, false, false, true, false, false);
		assertEquals(0.0f, ensemble.trace(0).header().getFloat(header(ensemble, DelayTimeContext.MODEL_TIME_NAME)),
				"a receiver the receiver table lacks (velocity header 0, no value) gives no modelled time, not one at half the shot's velocity");
	}

	/** A GLI model saved in the project (after a run without) shifts every trace up by its delay times, the 40 ms intercept */
	@Test
	void savedGliModelShiftsTheTraces() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		// The model gets one branch, velocity 2000 with a 40 ms intercept. The first run, before
		// any save, must leave the first sample at 0.
		context.getModelState().setLocation(100.0, 200.0, 600.0, 300.0);
		context.getModelState().getModel().addBranch(2000.0, 40.0);
		assertEquals(0.0f, run(ensemble(1, 10, 4.0f, (i, t) -> 0.0), new ModelTimeShiftsWorker()).trace(0).data().getFirstSampleCoord_WithShifts(), "no model yet");
		ModelSaveCommand save = new ModelSaveCommand();
		save.setName("first");
		assertTrue(save.execute(new ActionStatus()));

		// After the save, each trace's first sample moves to −40, the intercept.
		Ensemble out = run(ensemble(3, 10, 4.0f, (i, t) -> 0.0), new ModelTimeShiftsWorker());
		for (int i = 0; i < 3; i++)
			assertEquals(-40.0f, out.trace(i).data().getFirstSampleCoord_WithShifts(), 1e-3f, "trace " + i);
	}
}
