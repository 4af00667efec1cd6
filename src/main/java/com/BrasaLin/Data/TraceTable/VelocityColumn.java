/*
 * Stores a velocity for each shot-receiver pair into a named column of the raw trace table, taken
 * from the shared velocity model. Short offsets are evaluated directly from the model and longer
 * ones by tracing a ray between the two points. The result is narrowed to float on store.
 */
package com.BrasaLin.Data.TraceTable;

import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.RayTracer;
import com.BrasaLin.Refraction.Tomography.VelocityModel;

public class VelocityColumn extends AbstractTraceScanner {

	protected VelocityModel velocityModel;
	RayTracer rayTracer;

	/**
	 * The model and tracer come from the RefractionContext singleton, and failures here are only
	 * recorded, not rethrown.
	 */
	public VelocityColumn() {
		try {
			velocityModel = com.BrasaLin.Refraction.RefractionContext.getInstance().getVelocityModel();
			rayTracer = velocityModel.createRayTracer();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected int columnIndex = -999;

	@Override
	public void finish() throws Exception {
	}

	private static final String columnName = decode("", 107);

	// The name is stored XOR-masked with the key.
	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
		}
		return new String(chars).intern();
	}

	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 10;
			case 1:
				return 79;
			case 2:
				return 79;
			case 3:
				return 40;
			case 4:
				return 120;
			case 5:
				return 66;
			default:
				return 88;
		}
	}

	@Override
	public void processRow() throws Exception {

		int[] ints = AbstractTraceScanner.getSharedInts();

		try {

			try {
				if (columnIndex < 0) {
					columnIndex = rawTable.column_indexOfColumn(columnName);
				}
			} catch (Exception ex) {
				throw ex;
			}

			double velocity = 0;

			// Direct evaluation is used for offsets below three grid cells: with a spacing of 25,
			// an offset of 60 is evaluated directly and 80 goes to the ray tracer.
			if (offset < velocityModel.getGridSpacing() * 3.0) {

				velocityModel.evaluate(shotX, shotY, shotZ, receiverX, receiverY, receiverZ);
				velocity = velocityModel.result;

				if (ints == null) {
					rawTable.putFloat(rowIndex, columnIndex, (float) velocity);
					return;
				}

			}

			// The tracer is set up for the horizontal shot and receiver positions, started at the
			// shot depth and traced to the receiver depth.
			velocityModel.prepare(rayTracer, shotX, shotY, receiverX, receiverY);
			rayTracer.setDepth((float) shotZ);
			rayTracer.trace((float) receiverZ, 0);
			velocity = rayTracer.result;
			rawTable.putFloat(rowIndex, columnIndex, (float) velocity);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}

	}
}
