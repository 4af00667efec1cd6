/*
 * Checks two rules of processing sequences. SequenceFiles saves a sequence and loads it back into
 * another one, bringing back the worker classes in order, their parameter values and their
 * disabled flags, and replacing whatever workers the target held. A disabled worker is passed over
 * while the workers after it still run; this check goes through TestEnsembles.run, which uses an
 * interactive sequence.
 */
package com.BrasaLin.Ensemble.Worker;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.rms;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.samples;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Ensemble.Worker.Gravity.LinearMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimator;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The rules the sequences rest on */
public class SequenceRulesTest
{
	/** A saved sequence loads again with its workers in order, their settings and which are switched off */
	@Test
	void saveAndLoadRoundTrip() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(new AgcWorker());
		sequence.add(new LinearMoveoutWorker());
		sequence.add(new TraceDecimator());
		// These values are set so the loaded workers can be checked against them; the middle
		// worker is left with its own settings and only switched off.
		sequence.worker(0).parameterTree().double_put("window", 320.0);
		sequence.worker(2).parameterTree().int_put("interval", 4);
		sequence.worker(1).disabled = true;
		String path = Files.createTempDirectory("sequence") + File.separator + "saved.seq";
		assertTrue(SequenceFiles.save(sequence, path));

		EnsembleWorker_Sequence loaded = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		// The RmsWorker placed here shows that a load replaces the sequence's workers and does not
		// append to them: three come back, not four.
		loaded.add(new RmsWorker());
		assertTrue(SequenceFiles.load(loaded, path));
		assertEquals(3, loaded.size(), "the file's workers replace those there");
		assertTrue(loaded.worker(0) instanceof AgcWorker);
		assertTrue(loaded.worker(1) instanceof LinearMoveoutWorker, "the Gravity worker, not its Moveout namesake");
		assertTrue(loaded.worker(2) instanceof TraceDecimator);
		assertEquals(320.0, loaded.worker(0).parameterTree().double_get("window", 0.0));
		assertEquals(4, loaded.worker(2).parameterTree().int_get("interval", 0));
		assertFalse(loaded.worker(0).disabled);
		assertTrue(loaded.worker(1).disabled);
		// Appending "x" names a file the temporary directory does not hold, so load returns false
		// and the sequence keeps its three workers.
		assertFalse(SequenceFiles.load(loaded, path + "x"), "a missing file loads nothing");
		assertEquals(3, loaded.size(), "and leaves the sequence");
	}

	/** A switched-off worker is skipped, the others run */
	@Test
	void disabledWorkerSkipped()
	{
		TraceDecimator decimator = new TraceDecimator();
		decimator.disabled = true;
		// Trace i holds (i + 1) sin(t / 7), so trace 24 has amplitude 25; an RMS of 1 over its 100
		// samples can only come from RmsWorker having run after the switched-off decimator.
		Ensemble out = TestEnsembles.run(ensemble(25, 100, 4.0f, (i, t) -> (i + 1) * Math.sin(t / 7.0)), decimator, new RmsWorker());
		// An enabled decimator keeps only every tenth trace by default, so all 25 traces left show
		// that it did nothing.
		assertEquals(25, out.traceCount(), "no trace removed");
		assertEquals(1.0, rms(samples(out, 24), 0, 100), 1e-4, "the next worker ran");
	}
}
