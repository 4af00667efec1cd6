package com.BrasaLin.Action.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeStationModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Synthetic.SyntheticCreator;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.Pecos;

import org.junit.jupiter.api.Test;

/**
 * The station model of the delay-time actions, on the picks of a line of shots and receivers over a
 * refractor of 3000 m/s (delay time 20 ms at every station)
 */
public class DelayTimeStationModelTest
{
	static RefractionContext project() throws Exception
	{
		TestEnsembles.temporaryHome();
		RefractionContext context = RefractionProjects.open();
		context.getGridConversion().setBinSize(100.0, 100.0);
		context.getGridConversion().setRange(-60, 60, -60, 60);
		context.calculator().setStartOffsets(new double[] { 300.0 });
		stations(context.shotTable(), 0, 6, 1000.0);
		stations(context.receiverTable(), 0, 51, 100.0);

		Table_Memory picks = new Table_Memory();
		String[] names = { SyntheticCreator.firstBreakName, Tools_Ensemble.azimuthName, Tools_Ensemble.offsetName, DelayTimeContext.LAYER_NAME,
			DelayTimeStationModel.STATUS_COLUMN, Tools_Ensemble.shotIdName, Tools_Ensemble.receiverIdName };
		DataType[] types = { DataType.Float, DataType.Float, DataType.Float, DataType.Int, DataType.Int, DataType.Int, DataType.Int };
		for (int c = 0; c < names.length; c++)
			picks.column_append(names[c], types[c]);
		for (int shot = 0; shot < 6; shot++)
		{
			for (int receiver = 0; receiver < 51; receiver++)
			{
				double offset = Math.abs(100.0 * receiver - 1000.0 * shot);
				if (offset < 300.0)
					continue;
				int row = picks.row_increment();
				picks.putFloat(row, 0, (float) (1000.0 * offset / 3000.0 + 40.0));
				picks.putFloat(row, 2, (float) offset);
				picks.putInt(row, 3, 1);
				picks.putInt(row, 5, shot);
				picks.putInt(row, 6, receiver);
			}
		}
		TraceTable_Huge table = new TraceTable_Huge(context.projectPath(), null, picks, 0);
		table.appendTable(picks);
		table.finishedAppending(null);
		context.reloadTraceTable();
		return context;
	}

	/** Stations 0 .. count-1 along x, spacing apart */
	static void stations(Table_Abstract table, int first, int count, double spacing)
	{
		table.column_append("ID", DataType.Int);
		table.column_append("X", DataType.Double);
		table.column_append("Y", DataType.Double);
		for (int i = first; i < count; i++)
		{
			int row = table.row_increment();
			table.putInt(row, 0, i);
			table.putDouble(row, 1, spacing * i);
			table.putDouble(row, 2, 0.0);
		}
	}

	/**
	 * The actions themselves stop at their first progress message, whose format is a hidden (null) string; the
	 * model they refine is checked here: it finds the picks' columns and the stations, takes a pass's weighted
	 * velocities and writes them into the station tables
	 */
	@Test
	void stationModelOfTheProject() throws Exception
	{
		RefractionContext context = project();
		DelayTimeStationModel model = new DelayTimeStationModel();
		assertEquals(1, model.layerCount);
		assertTrue(model.timeColumn >= 0 && model.offsetColumn >= 0 && model.layerColumn >= 0 && model.statusColumn >= 0);
		assertEquals(5000.0, model.receivers.x[50], 1e-9);
		assertEquals(DelayTimeStationModel.DEFAULT_VELOCITY, model.receivers.getVelocity(1, 7), 1e-3f);
		model.receivers.weightedVelocitySum[7][1] = 6000.0f;
		model.receivers.weightSum[7][1] = 2.0f;
		model.receivers.applyAccumulated(1);
		model.receivers.commit();
		assertEquals(3000.0, context.receiverTable().getDouble(7, context.receiverTable().column_indexOfColumn(Pecos.getColNameVel(1))), 1e-3);
		assertEquals(0.0f, model.receivers.weightSum[7][1]);
	}

	/** A pass of the layer scale adds its corrections to the station tables and to the model that the next pass reads */
	@Test
	void scalePassCarriesIntoTheNextPass() throws Exception
	{
		RefractionContext context = project();
		DelayTimeStationModel model = new DelayTimeStationModel();
		model.receivers.commit();
		DelayTimeContext delayTimes = context.getDelayTimeContext();
		delayTimes.setScaleMode(true);
		delayTimes.addObservation(1, 0.0, 0.0, 700.0, 0.0, 10.0f, 50.0f);
		delayTimes.solveLayer(1, 40.0f, 20.0f);
		delayTimes.finish();
		double delay = context.receiverTable().getDouble(7, context.receiverTable().column_indexOfColumn(Pecos.getColNameDT(1)));
		assertEquals(5.0, delay, 1e-4);
		assertEquals(delay, model.receivers.getDelayTime(1, 7, 0.0, false, false), 1e-4);
	}
}
