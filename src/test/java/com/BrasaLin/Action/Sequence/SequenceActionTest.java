package com.BrasaLin.Action.Sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Ensemble.Worker.Import.EnsembleGridImporter;
import com.BrasaLin.Ensemble.Worker.QC.DcBiasWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimator;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticDataWorker;
import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.PecosCore.Data.Synthetic.SyntheticCreator;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;

import org.junit.jupiter.api.Test;

/**
 * A batch sequence runs from its source worker through the action queue: every ensemble of the
 * source passes through the enabled steps in order, and a disabled step is skipped (area3 5.C)
 */
public class SequenceActionTest
{
	@Test
	void batchSequenceRunsFromItsSource() throws Exception
	{
		TestEnsembles.temporaryHome();
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		SyntheticDataWorker source = new SyntheticDataWorker();
		sequence.add(source);
		DcBiasWorker disabled = new DcBiasWorker();
		disabled.disabled = true;
		sequence.add(disabled);
		sequence.add(new TraceDecimator());
		SequenceAction action = new SequenceAction();
		action.workerSequence = sequence;

		ActionRunner runner = new ActionRunner();
		runner.add(action);
		ActionWorker worker = new ActionWorker();
		worker.setRunner(runner);
		worker.startWork();
		worker.join(60000);
		assertTrue(worker.isFinished());
		assertEquals(ActionRunner.State.Done, runner.getState(0));

		// the last ensemble of the source, as the steps left it
		SyntheticCreator creator = new SyntheticCreator();
		creator.createGeometry(source.parameterTree());
		creator.setVelocityModel(source.parameterTree());
		Ensemble expected = new Ensemble();
		creator.createEnsemble(expected, SyntheticCreator.firstShotID + creator.shotCount() - 1, false);
		Ensemble last = source.nextEnsemble();
		assertEquals(SyntheticCreator.firstShotID + creator.shotCount() - 1, Tools_Ensemble.isShotEnsemble(last), "every shot was made");
		assertEquals((expected.traceCount() + 9) / 10, last.traceCount(), "every tenth trace kept");
		assertTrue(last.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.dcBiasName) < 0, "the disabled step did not run");
		assertEquals(100.0, worker.getStatus().getProgress(), 0.1);
	}

	/** The trace-table grid source starts a batch sequence (its ensembles then stop on hidden column names) */
	@Test
	void gridSourceStartsASequence() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(new EnsembleGridImporter());
		SequenceAction action = new SequenceAction();
		action.workerSequence = sequence;
		assertTrue(action.prepareSequence());
	}
}
