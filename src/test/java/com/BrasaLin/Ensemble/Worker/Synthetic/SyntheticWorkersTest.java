package com.BrasaLin.Ensemble.Worker.Synthetic;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.header;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.peak;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.run;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.samples;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.PecosCore.Data.Synthetic.SyntheticCreator;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTraceHeader;
import com.PecosCore.Ensemble.Tools_Ensemble;

import org.junit.jupiter.api.Test;

/**
 * The synthetic workers with their default settings: the steps fill the traces of an
 * ensemble, the sources make ensembles as the first worker of a processing sequence does. The header
 * entries that the steps read the geometry from are named by hidden strings, so they read a zero offset.
 */
public class SyntheticWorkersTest
{
	/** Four arrivals, at the direct, second, third and fourth layer times of the default model at zero offset */
	@Test
	void layeredWaveletsAtTheLayerTimes()
	{
		Ensemble out = run(ensemble(3, 10, 4.0f, (i, t) -> 0.0), new LayeredWaveletWorker());
		// delay times 2 * 1000 h sqrt(v_n^2 - v_k^2) / (v_n v_k) summed over the layers above, h = 100, 500, 500
		double[] arrivals = { 0.0, 53.33, 200.24, 338.83 };
		for (int i = 0; i < 3; i++)
		{
			float[] trace = samples(out, i);
			assertEquals(750, trace.length, "3000 ms of 4 ms samples");
			assertEquals(4.0f, out.trace(i).data().getSampleInterval());
			for (double time : arrivals)
				assertTrue(trace[(int) Math.round(time / 4.0)] > 80.0f, "an arrival at " + time + " ms");
			assertTrue(Math.abs(trace[250]) < 1.0f, "nothing at 1000 ms");
		}
	}

	/** The synthetic survey source makes shot gathers whose traces peak at their first-break time */
	@Test
	void syntheticSurveyMakesShotGathers() throws Exception
	{
		SyntheticDataWorker source = new SyntheticDataWorker();
		assertTrue(source.isEnsembleSource());
		assertTrue(source.prepareSource());
		assertTrue(source.hasMoreEnsembles());
		Ensemble gather = source.nextEnsemble();
		assertEquals(SyntheticCreator.firstShotID, Tools_Ensemble.isShotEnsemble(gather), "the first shot's gather");
		assertTrue(gather.traceCount() > 10);
		int firstBreak = header(gather, SyntheticCreator.firstBreakName);
		int offset = header(gather, Tools_Ensemble.offsetName);
		for (int i = 0; i < gather.traceCount(); i++)
		{
			assertTrue(gather.trace(i).header().getDouble(offset) <= 5000.0, "within the largest offset");
			double time = gather.trace(i).header().getDouble(firstBreak);
			assertEquals(time, 4.0 * peak(samples(gather, i), 0, gather.trace(i).data().length()), 2.0, "trace " + i);
		}
		EnsembleTraceHeader first = gather.trace(0).header();
		double distance = Math.hypot(first.getDouble(header(gather, Tools_Ensemble.receiverXName)) - first.getDouble(header(gather, Tools_Ensemble.shotXName)),
			first.getDouble(header(gather, Tools_Ensemble.receiverYName)) - first.getDouble(header(gather, Tools_Ensemble.shotYName)));
		assertEquals(first.getDouble(offset), distance, 1e-6, "the shot and receiver positions give the offset");
		assertEquals(1.0 / (1.0 + distance / 1000.0), samples(gather, 0)[(int) Math.round(first.getDouble(firstBreak) / 4.0)], 0.02, "the arrival falls off with offset");
	}

	/**
	 * The 1-D model source: its first ensemble holds the points within 3000 m of the first
	 * position (25 m); near it the direct arrival (1000 m/s) comes first, at 975 m the refraction
	 */
	@Test
	void oneDimensionalModelSource() throws Exception
	{
		SyntheticEnsembleWorker source = new SyntheticEnsembleWorker();
		assertTrue(source.prepareSource());
		assertTrue(source.hasMoreEnsembles());
		Ensemble first = source.nextEnsemble();
		assertEquals(61, first.traceCount(), "points 0, 50, ... 3000 m");
		assertEquals(750, first.trace(0).data().length());
		assertEquals(25.0, 4.0 * peak(samples(first, 0), 0, 125), 4.0, "direct arrival at 25 m");
		// spreads 2 * 50 sqrt(2000^2 - 1000^2) / (2000 * 1000) s and 975 m at 2000 m/s
		assertEquals(574.1, 4.0 * peak(samples(first, 20), 0, 175), 4.0, "refraction at 975 m");
		assertTrue(samples(first, 0)[150] > 1.5f, "the first layer's event at 600 ms");
	}

	/** Five events, all at 1000 ms at zero offset, over weak noise */
	@Test
	void anisotropicEventsAtTheirZeroOffsetTime()
	{
		Ensemble out = run(ensemble(2, 10, 4.0f, (i, t) -> 0.0), new SyntheticTraceWorker());
		for (int i = 0; i < 2; i++)
		{
			float[] trace = samples(out, i);
			assertEquals(750, trace.length);
			assertEquals(250, peak(trace, 0, trace.length), "the events at 1000 ms");
			assertTrue(trace[250] > 20.0f, "five events of 5 add up");
			assertTrue(Math.abs(trace[100]) <= 0.2f, "only noise elsewhere");
		}
	}

	/** Opened in its editor, the step puts each band's events at the band's time there: 600 ms for the first, 800 ms for the second */
	@Test
	void anisotropicEventsAtTheEditorTimes() throws Exception
	{
		SyntheticTraceWorker worker = new SyntheticTraceWorker();
		worker.editorWidget();
		worker.bandwidthFields.get(0).setText("600");
		float[] trace = samples(run(ensemble(1, 10, 4.0f, (i, t) -> 0.0), worker), 0);
		assertTrue(trace[150] > 4.0f && trace[200] > 4.0f, "events at 600 and 800 ms");
	}

	/** A second editor on the step's settings shows the damping that the first one stored */
	@Test
	void anisotropicSettingsShownAgain() throws Exception
	{
		SyntheticTraceWorker first = new SyntheticTraceWorker();
		first.editorWidget();
		first.dampingFields.get(0).setText("5");
		first.getParametersFromWidget();
		SyntheticTraceWorker second = new SyntheticTraceWorker();
		second.parameterTree().copyFrom(first.parameterTree());
		second.editorWidget();
		assertEquals("5.0", second.dampingFields.get(0).getText());
	}

	/** The two-layer synthetic fills 1600 ms traces; at zero offset only the direct arrival, at time zero */
	@Test
	void twoLayerSyntheticDirectArrival()
	{
		Ensemble out = run(ensemble(2, 10, 4.0f, (i, t) -> 0.0), new SyntheticWorker());
		float[] trace = samples(out, 1);
		assertEquals(400, trace.length);
		assertEquals(400, samples(out, 0).length, "every trace is filled");
		assertEquals(3.0f, trace[0], 1e-5f);
		assertTrue(Math.abs(trace[50]) < 0.01f, "nothing later");
	}
}
