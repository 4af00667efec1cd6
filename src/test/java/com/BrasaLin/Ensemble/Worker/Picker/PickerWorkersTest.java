package com.BrasaLin.Ensemble.Worker.Picker;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.run;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.samples;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.sine;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.PecosCore.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

/**
 * The pickers that run with hidden settings. The others name their pick
 * column, report file or header entries by hidden strings, so they have nothing to pick into.
 */
public class PickerWorkersTest
{
	/** The column chooser passes the ensemble on as it is */
	@Test
	void columnChooserPassesTheEnsembleOn()
	{
		Ensemble input = ensemble(3, 50, 4.0f, (i, t) -> sine(25.0, t));
		float[] before = samples(input, 2);
		Ensemble out = run(input, new ColumnPickerWorker());
		assertSame(input, out);
		assertArrayEquals(before, samples(out, 2));
	}
}
