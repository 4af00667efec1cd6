package com.BrasaLin.Ensemble.Worker.Selectors;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.header;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The trace selectors, each a step of a sequence, with their default settings */
public class SelectorWorkersTest
{
	static ArrayList<Integer> receivers(Ensemble ensemble)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		int key = header(ensemble, Tools_Ensemble.receiverIdName);
		for (int i = 0; i < ensemble.traceCount(); i++)
			ids.add(ensemble.trace(i).header().getInt(key));
		return ids;
	}

	/** The azimuth filter (centre 0, the x axis, 45 degrees wide, both directions) removes the traces outside its sector */
	@Test
	void azimuthFilterKeepsItsSector()
	{
		double[] azimuths = { 0.0, 10.0, 30.0, 90.0, 180.0, 200.0, 215.0, 340.0 };
		Ensemble input = ensemble(azimuths.length, 10, 4.0f, (i, t) -> 1.0);
		int x = header(input, Tools_Ensemble.receiverXName);
		int y = header(input, Tools_Ensemble.receiverYName);
		for (int i = 0; i < azimuths.length; i++)
		{
			input.trace(i).header().putDouble(x, 1000.0 * Math.cos(Math.toRadians(azimuths[i])));
			input.trace(i).header().putDouble(y, 1000.0 * Math.sin(Math.toRadians(azimuths[i])));
		}
		Tools_Ensemble.computeAzimuthAndOffset(input);
		assertEquals(Arrays.asList(1, 2, 5, 6, 8), receivers(run(input, new AzimuthFilterWorker())));
	}

	/** The decimator (interval 10) keeps every tenth trace */
	@Test
	void decimatorKeepsEveryTenthTrace()
	{
		assertEquals(Arrays.asList(1, 11, 21), receivers(run(ensemble(25, 10, 4.0f, (i, t) -> 1.0), new TraceDecimator())));
	}
}
