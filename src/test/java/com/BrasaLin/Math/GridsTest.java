/*
 * Five separate checks with no state shared between them. They cover two-integer keys in
 * HashMap_Integers, locating a cell and averaging values in a BinningGrid built from a
 * Grid3D_Conversion, a line fit with point projection in CoordinateTransformer, the cells of
 * Grid.covering, and the keyed coefficient lookup of SplineTable.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Geometry.SplineTable;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Math.Grid3D_Conversion;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Keys, grids, fits and the spline table */
public class GridsTest
{
	@Test
	void integerKeysFindTheirValuesInOrder()
	{
		HashMap_Integers<String> map = new HashMap_Integers<String>();
		map.put("b", 2, 7);
		map.put("a", 1, 9);
		map.put("c", 7, 2);
		// (7, 2) finds "c" while (2, 7) holds "b", so the two keys are not interchangeable.
		assertEquals("c", map.get(7, 2), "key order matters");
		// The pair (2, 8) was never put, so get returns null.
		assertNull(map.get(2, 8));
		assertEquals(Arrays.asList("b", "a", "c"), map.getValues(), "values keep the order they were put");
	}

	@Test
	void binningGridFindsTheCellOfALocation()
	{
		Grid3D_Conversion conversion = new Grid3D_Conversion();
		conversion.setOrigin(1000.0, 2000.0);
		conversion.setInlineAngle(90.0);
		conversion.setBinSize(10.0, 20.0);
		conversion.setRange(0, 9, 0, 4);
		BinningGrid grid = new BinningGrid(conversion);
		// The point is 45 m west and 31 m north of the origin. With inline north in 10 m bins, 31
		// / 10 gives inline 3; with crossline west in 20 m bins, 45 / 20 gives crossline 2.
		grid.setWorldLocation(1000.0 - 45.0, 2000.0 + 31.0);
		assertEquals(3, grid.inlineIndex, "inline runs north at 90 degrees");
		assertEquals(2, grid.crosslineIndex, "crossline runs west");
		// Values 4 and 8 with weights 1 and 3 fall in the same cell: (4·1 + 8·3) / 4 = 7.
		grid.addSample(grid.getX(3, 2), grid.getY(3, 2), 4.0f, 1.0f);
		grid.addSample(grid.getX(3, 2), grid.getY(3, 2), 8.0f, 3.0f);
		assertEquals(7.0f, grid.getValues()[3][2], 1e-6f, "the weighted average of the samples");
		// (0, 0) lies far from the origin at (1000, 2000), outside the 10 by 5 cells.
		assertTrue(Float.isNaN(grid.valueAt(0.0, 0.0)), "a location outside the grid has no value");
	}

	@Test
	void lineFitAndProjection()
	{
		CoordinateTransformer fit = new CoordinateTransformer();
		fit.addPoint(1.0, 1.0);
		fit.getSolution();
		assertFalse(fit.hasSolution(), "one point fits no line");
		// (1, 1), (3, 5) and (5, 9) lie exactly on y = 2x − 1.
		fit.addPoint(3.0, 5.0);
		fit.addPoint(5.0, 9.0);
		fit.getSolution();
		assertEquals(2.0, fit.slope, 1e-9);
		assertEquals(-1.0, fit.intercept, 1e-9);
		// For (1, 6): relative to (0, −1) on the line it is (1, 7); its dot product with direction
		// (1, 2) is 15, divided by 5 gives x = 3, and the line gives y = 5.
		fit.project(3.0 - 2.0, 5.0 + 1.0);
		assertEquals(3.0, fit.projectedX, 1e-9);
		assertEquals(5.0, fit.projectedY, 1e-9);
	}

	/** The covering grid of the hybrid GLI run's delays holds every station, here a 1080 m by 675 m survey (62.5 cells high) */
	@Test
	void coveringGridHoldsItsHighestStations()
	{
		double[] xs = { 500000.0, 501080.0 }, ys = { 6500000.0, 6500675.0 };
		// The two stations sit at the opposite corners of the survey; the one added here is the
		// top right corner, which must land in cell (nx − 1, ny − 1).
		Grid grid = Grid.covering(xs, ys, 2, 0.0);
		grid.add(xs[1], ys[1], 5.0);
		assertEquals(5.0, grid.get(grid.nx - 1, grid.ny - 1), "the highest station is in the grid's last cell");
	}

	/** The spline coefficient table keeps each spline's per-order coefficients under its key */
	@Test
	void splineCoefficientsByKey() throws Exception
	{
		SplineTable table = new SplineTable(2);
		int[] keys = { 5, 2 };
		table.setKey(0, 5);
		table.setKey(1, 2);
		float[][] amplitudes = { { 1.0f, 2.0f }, { 3.0f, 4.0f } };
		float[][] offsets = { { 0.0f, 0.5f }, { 0.0f, 0.0f } };
		float[][] scales = { { 0.0f, 1.0f }, { 0.0f, 0.0f } };
		float[][] zero = new float[2][2];
		// Coefficients are loaded at order 1, indexed per spline and then per order, so
		// amplitudes[0][1] = 2 belongs to key 5 at order 1.
		table.loadPhaseTables(1, keys, zero, amplitudes, offsets, scales, zero, zero);
		int spline = table.indexOfKey(5);
		assertEquals(0, spline);
		assertEquals(1, table.indexOfKey(2));
		assertEquals(-1, table.indexOfKey(3));
		assertEquals(2.0f, table.getAmplitude(spline, 1));
		// Spline 0 at order 1: amplitude 2, plus scale 1 times the cosine at its own offset 0.5,
		// which is 1, gives 3.
		assertEquals(3.0f, table.evaluate(spline, 1, 0.5, true, false), 1e-6f, "amplitude plus the scaled cosine at the offset");
		// Spline 1 has scale 0, so it gives its amplitude 4 at any argument, here 9.
		assertEquals(4.0f, table.evaluate(1, 1, 9.0, false, false));
	}

	/** Coefficients of order 0, the order a new table starts at, are kept too */
	@Test
	void splineCoefficientsOfOrderZero() throws Exception
	{
		SplineTable table = new SplineTable(1);
		float[][] amplitudes = { { 7.0f } };
		float[][] zero = new float[1][1];
		table.loadPhaseTables(0, new int[] { 0 }, zero, amplitudes, zero, zero, zero, zero);
		assertEquals(7.0f, table.getAmplitude(0, 0));
	}

	/** A key set after a lookup is found under its new value */
	@Test
	void splineKeyChangedAfterALookup()
	{
		SplineTable table = new SplineTable(2);
		table.setKey(0, 5);
		table.setKey(1, 2);
		assertEquals(1, table.indexOfKey(2));
		// The key is changed after a lookup has found the old one; the index has to follow the new
		// key.
		table.setKey(1, 9);
		assertEquals(1, table.indexOfKey(9));
		assertEquals(-1, table.indexOfKey(2), "the old key names no spline");
	}
}
