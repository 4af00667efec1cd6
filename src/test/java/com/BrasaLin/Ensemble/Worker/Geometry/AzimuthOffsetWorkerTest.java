package com.BrasaLin.Ensemble.Worker.Geometry;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.header;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The azimuth and offset step writes each trace's offset and azimuth from its shot and receiver; the source relocation search */
public class AzimuthOffsetWorkerTest
{
	@Test
	void offsetsFromTheGeometry()
	{
		TestEnsembles.temporaryHome();
		Ensemble in = ensemble(4, 10, 4.0f, (i, t) -> 0.0);
		in.trace(3).header().putDouble(header(in, Tools_Ensemble.receiverYName), 300.0);
		Ensemble out = run(in, new AzimuthOffsetWorker());
		int offset = header(out, Tools_Ensemble.offsetName), azimuth = header(out, Tools_Ensemble.azimuthName);
		assertEquals(0.0, out.trace(2).header().getDouble(azimuth), 1e-9, "due east: azimuth 0");
		for (int i = 0; i < 3; i++)
			assertEquals(100.0 * (i + 1), Math.abs(out.trace(i).header().getDouble(offset)), 1e-6, "trace " + i);
		assertEquals(500.0, out.trace(3).header().getDouble(offset), 1e-6, "a receiver 400 m east and 300 m north");
		assertEquals(Math.atan2(300.0, 400.0), out.trace(3).header().getDouble(azimuth), 1e-9);
	}

	/**
	 * The source relocation search scores its start with the same distance weighting as every trial position
	 * (the run stops after its first pass, at the hidden format of its progress line)
	 */
	@Test
	void relocationScoresEveryPositionAlike()
	{
		TestEnsembles.temporaryHome();
		Set<Double> radii = new HashSet<Double>();
		OffsetGridSearchWorker worker = new OffsetGridSearchWorker()
		{
			@Override
			protected double computeScore(Ensemble ensemble, double centerX, double centerY)
			{
				radii.add(weightRadius);
				return super.computeScore(ensemble, centerX, centerY);
			}
		};
		worker.process(ensemble(4, 10, 4.0f, (i, t) -> 0.0));
		assertEquals(Set.of(10.0), radii, "the metric weight radius throughout");
	}
}
