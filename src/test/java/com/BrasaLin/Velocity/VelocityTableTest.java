package com.BrasaLin.Velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Interval velocities from (time, Vrms) picks by Dix's equation. (Loading a file stops at its hidden
 * keyed-line marker.)
 */
public class VelocityTableTest
{
	@Test
	void intervalVelocitiesFollowDix()
	{
		VelocityTable table = new VelocityTable();
		double[][] picks = { { 1000, 2000 }, { 2000, 2500 } };
		for (double[] pick : picks)
		{
			VelocityTable.Point2 p = table.new Point2();
			p.position = pick[0];
			p.reading = pick[1];
			table.points.add(p);
		}
		table.computeVelocities();
		assertTrue(table.ready);
		assertEquals(2000.0, table.points.get(0).velocity, 1e-9);
		assertEquals(Math.sqrt((2500.0 * 2500.0 * 2 - 2000.0 * 2000.0) / 1.0), table.points.get(1).velocity, 1e-6);
		assertEquals(2, table.getRowCount());
	}
}
