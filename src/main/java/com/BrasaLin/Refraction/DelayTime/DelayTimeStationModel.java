package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Synthetic.SyntheticCreator;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.Pecos;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The delay-time solution of the open project as the delay-time actions (DelayTimeBinning, DelayTimeScale,
 * DelayTimeInversionAction) refine it: the trace table with the columns they read, the project's binning grid,
 * and the shot and receiver stations with a velocity and a delay time per layer, taken from and written back to
 * the columns Pecos.getColNameVel and getColNameDT of the station tables. Stations are indexed by their IDs.
 */
public class DelayTimeStationModel
{
	/** The shots or the receivers: per station (its ID) and layer the solution, its terms and the sums of a pass */
	public class Stations
	{
		protected Stations(Table_Abstract table, boolean shots)
		{
			this.table = table;
			this.shots = shots;
			int count = 1;
			for (int row = 0; table.column_count() > 2 && row < table.row_count(); row++)
				count = Math.max(count, table.getInt(row, 0) + 1);
			x = new double[count];
			y = new double[count];
			velocity = new float[count][layerCount + 1];
			delayTime = new float[count][layerCount + 1];
			upholeTime = new float[count][layerCount + 1];
			staticCorrection = new float[count][layerCount + 1];
			clearAccumulators();
			for (int row = 0; table.column_count() > 2 && row < table.row_count(); row++)
			{
				int id = table.getInt(row, 0);
				x[id] = table.getDouble(row, 1);
				y[id] = table.getDouble(row, 2);
				for (int layer = 0; layer <= layerCount; layer++)
				{
					int v = table.column_indexOfColumn(Pecos.getColNameVel(layer)), dt = table.column_indexOfColumn(Pecos.getColNameDT(layer));
					velocity[id][layer] = (v >= 0) ? (float) table.getDouble(row, v) : DEFAULT_VELOCITY;
					delayTime[id][layer] = (dt >= 0) ? (float) table.getDouble(row, dt) : 0.0f;
				}
			}
		}

		/** Whether the display edits the stations: nothing reads it */
		public void setActive(boolean active)
		{
		}

		/** Sets every station's uphole term (ms) of every layer by the mode: the uphole time (only one above zero when the software determines), or none */
		public void setDelayMode(DelayModeKind.DelayModeOption mode)
		{
			int column = table.column_indexOfColumn(DelayModeKind.UPHOLE_COLUMN);
			for (int row = 0; table.column_count() > 2 && row < table.row_count(); row++)
				java.util.Arrays.fill(upholeTime[table.getInt(row, 0)], DelayModeKind.upholeTerm(mode, (column >= 0) ? table.getDouble(row, column) : 0.0));
		}

		/** Sets every station's static (ms) of every layer by the kind: its depth at the project's delay velocity where the kind takes these stations in, else none */
		public void setStationMode(DelayKindSetting.DelayKindOption kind)
		{
			double velocity = RefractionContext.getInstance().getDelayValue();
			int column = table.column_indexOfColumn(DelayKindSetting.DEPTH_COLUMN);
			for (int row = 0; table.column_count() > 2 && row < table.row_count(); row++)
				java.util.Arrays.fill(staticCorrection[table.getInt(row, 0)], DelayKindSetting.depthTerm(kind, shots, (column >= 0) ? table.getDouble(row, column) : 0.0, velocity));
		}

		public float getVelocity(int layer, int station)
		{
			return velocity[station][layer];
		}

		/**
		 * The station's delay time (ms) of the layer, the same in every direction (angle); filtered, the mean over the
		 * station and its neighbours by ID, weighted by their hit counts (plus one) when weighted
		 */
		public float getDelayTime(int layer, int station, double angle, boolean weighted, boolean filtered)
		{
			if (!filtered)
				return delayTime[station][layer];
			double sum = 0.0, weights = 0.0;
			for (int s = Math.max(0, station - 1); s <= Math.min(delayTime.length - 1, station + 1); s++)
			{
				double weight = weighted ? hitCount[s][layer] + 1.0 : 1.0;
				sum += weight * delayTime[s][layer];
				weights += weight;
			}
			return (float) (sum / weights);
		}

		/** Takes each station's weighted mean velocity of the pass where it got weight, then empties the sums */
		public void applyAccumulated(int pass)
		{
			for (int s = 0; s < velocity.length; s++)
				for (int layer = 0; layer <= layerCount; layer++)
					if (weightSum[s][layer] > 0.0f)
						velocity[s][layer] = weightedVelocitySum[s][layer] / weightSum[s][layer];
			clearAccumulators();
		}

		/**
		 * Fits each station's weighted corrections (s) of the pass by a line in the offset: the slope corrects its
		 * slowness, half the intercept its delay time (the other half is the other station's of the trace)
		 */
		public void solve()
		{
			for (int s = 0; s < velocity.length; s++)
			{
				for (int layer = 0; layer <= layerCount; layer++)
				{
					double n = weightSum[s][layer], sx = sumWeightedOffset[s][layer], sxx = sumWeightedOffsetSquared[s][layer];
					double sc = sumWeightedCorrection[s][layer], sxc = sumWeightedOffsetCorrection[s][layer], d = n * sxx - sx * sx;
					if (n <= 0.0 || Math.abs(d) < 1.0e-12)
						continue;
					double slope = (n * sxc - sx * sc) / d, intercept = (sc - slope * sx) / n;
					double slowness = 1.0 / velocity[s][layer] - slope;
					if (slowness > 0.0)
						velocity[s][layer] = (float) (1.0 / slowness);
					delayTime[s][layer] -= (float) (500.0 * intercept);
				}
			}
		}

		/** Empties the sums of a pass */
		public void clearAccumulators()
		{
			int count = x.length;
			weightedVelocitySum = new float[count][layerCount + 1];
			weightSum = new float[count][layerCount + 1];
			residualSum = new float[count][layerCount + 1];
			hitCount = new float[count][layerCount + 1];
			sumWeightedCorrection = new float[count][layerCount + 1];
			sumWeightedOffsetCorrection = new float[count][layerCount + 1];
			sumWeightedOffsetSquared = new float[count][layerCount + 1];
			sumWeightedOffset = new float[count][layerCount + 1];
		}

		/** Adds the stations' velocities of the layer to the grid at their locations */
		public void copyToGrid(BinningGrid grid, int layer)
		{
			for (int row = 0; table.column_count() > 2 && row < table.row_count(); row++)
			{
				int id = table.getInt(row, 0);
				grid.addSample(x[id], y[id], velocity[id][layer], 1.0f);
			}
		}

		/** Gives the stations of the layer the grid's velocities at their locations, where it has one above zero */
		public void copyFromGrid(BinningGrid grid, int layer)
		{
			for (int row = 0; table.column_count() > 2 && row < table.row_count(); row++)
			{
				int id = table.getInt(row, 0);
				float value = grid.valueAt(x[id], y[id]);
				if (value > 0.0f)
					velocity[id][layer] = value;
			}
		}

		/** Writes the velocities and delay times into the station table's columns (made where missing) */
		public void commit()
		{
			for (int layer = 0; layer <= layerCount; layer++)
			{
				int v = table.column_append(Pecos.getColNameVel(layer), DataType.Double), dt = table.column_append(Pecos.getColNameDT(layer), DataType.Double);
				for (int row = 0; table.column_count() > 2 && row < table.row_count(); row++)
				{
					table.putDouble(row, v, velocity[table.getInt(row, 0)][layer]);
					table.putDouble(row, dt, delayTime[table.getInt(row, 0)][layer]);
				}
			}
		}

		public double[] x, y;
		public float[][] upholeTime, staticCorrection;
		public float[][] weightedVelocitySum, weightSum, residualSum, hitCount;
		public float[][] sumWeightedCorrection, sumWeightedOffsetCorrection, sumWeightedOffsetSquared, sumWeightedOffset;
		public boolean velocitiesChanged, delaysChanged, staticsChanged, needsRedraw, needsSave;

		protected float[][] velocity, delayTime;
		protected final Table_Abstract table;
		protected final boolean shots;
	}

	/** The model of the open project */
	public DelayTimeStationModel()
	{
		RefractionContext context = RefractionContext.getInstance();
		traces = (context.getTraceSource() == null) ? null : context.getTraceSource().traceTable();
		grid = context.createGrid();
		layerCount = context.calculator().count();
		if (traces != null)
		{
			timeColumn = traces.column_indexOfColumn(SyntheticCreator.firstBreakName);
			angleColumn = traces.column_indexOfColumn(Tools_Ensemble.azimuthName);
			offsetColumn = traces.column_indexOfColumn(Tools_Ensemble.offsetName);
			layerColumn = traces.column_indexOfColumn(DelayTimeContext.LAYER_NAME);
			statusColumn = traces.column_indexOfColumn(STATUS_COLUMN);
			sourceColumn = traces.column_indexOfColumn(Tools_Ensemble.shotIdName);
			receiverColumn = traces.column_indexOfColumn(Tools_Ensemble.receiverIdName);
		}
		java.util.Arrays.fill(layerSmoothingLength, SMOOTHING_LENGTH);
		sources = new Stations(context.shotTable(), true);
		receivers = new Stations(context.receiverTable(), false);
		context.getDelayTimeContext().stations = this;
	}

	/** Adds a correction (ms) to the layer's delay time of the station (its ID) of the shot or receiver table */
	protected void addDelayTime(Table_Abstract table, int station, int layer, float correction)
	{
		((table == sources.table) ? sources : receivers).delayTime[station][layer] += correction;
	}

	/** The trace-table column of the traces' status: only those holding 0 are used */
	public static final String STATUS_COLUMN = "Reject";
	public static final float DEFAULT_VELOCITY = 2000.0f;
	protected static final double SMOOTHING_LENGTH = 1000.0;

	public TraceTable_Huge traces;
	public BinningGrid grid;
	public Stations sources, receivers;
	public int timeColumn = -1, angleColumn = -1, offsetColumn = -1, layerColumn = -1, statusColumn = -1, sourceColumn = -1, receiverColumn = -1;
	public int layerCount;
	/** The length (world units) over which each layer's delays are smoothed */
	public double[] layerSmoothingLength = new double[Ensemble.layerCount];
}
