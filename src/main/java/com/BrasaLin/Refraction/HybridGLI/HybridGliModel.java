package com.BrasaLin.Refraction.HybridGLI;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The hybrid GLI/delay-time runs of the project: each run is a folder in the project folder that holds its
 * start velocity and, once run, its result grids. A run is a generalized linear inversion of the first-break
 * picks of the trace table: the picks are split by offset into getCount() layers, and for each layer
 * t = shot delay + receiver delay + |offset| / velocity is solved in the least-squares sense for the layer's
 * velocity and the station delays. Times are in ms, distances and velocities in the project's units.
 */
public class HybridGliModel
{
	/** @return the selected run (the project's setting), "" for none */
	public String getPreferred()
	{
		return RefractionContext.getInstance().getParameters().string_get(RUN_KEY, "");
	}

	/** Selects the run; with a velocity other than -9999 makes its folder and sets its start velocity */
	public void select(String name, double velocity)
	{
		RefractionContext context = RefractionContext.getInstance();
		context.getParameters().string_put(RUN_KEY, name);
		context.saveParameters();
		if (velocity == -9999.0 || name == null)
			return;
		new File(folder()).mkdirs();
		ParameterTree settings = settings();
		settings.double_put(VELOCITY_KEY, velocity);
		settings.save(folder() + SETTINGS_FILE);
	}

	/** @return the names of the selected run's result grids */
	public ArrayList<String> getItemNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (String file : Tools_FileSystem.files(folder(), false, false))
			if (file.endsWith(GRID_EXTENSION))
				names.add(file.substring(0, file.length() - GRID_EXTENSION.length()));
		names.sort(null);
		return names;
	}

	/** @return the selected run's result grid of that name, or null */
	public Grid getGrid(String item)
	{
		String path = folder() + item + GRID_EXTENSION;
		return (item != null && Tools_FileSystem.exists_file(path)) ? Grid.read(path) : null;
	}

	/** @return the layer velocities of the selected run's last inversion (none before it) */
	public double[] getVelocities()
	{
		ParameterTree settings = settings();
		double[] velocities = new double[settings.int_get(LAYERS_KEY, 0)];
		for (int k = 0; k < velocities.length; k++)
			velocities[k] = settings.double_get(VELOCITY_KEY + (k + 1), 0.0);
		return velocities;
	}

	/**
	 * Inverts the picks of the trace table for the selected run and writes its grids in place of its last run's
	 * (Delay k: the station delays, Residual k: the mean absolute residual (ms) at the trace midpoints) and layer velocities
	 *
	 * @return an error message, or null when it ran
	 */
	public String run(IProgressMonitor monitor)
	{
		RefractionContext context = RefractionContext.getInstance();
		ITraceTable table = context.getTraceTable();
		String[] names = { Tools_Ensemble.shotIdName, Tools_Ensemble.receiverIdName, Tools_Ensemble.offsetName, Tools_Ensemble.shotXName, Tools_Ensemble.shotYName,
				Tools_Ensemble.receiverXName, Tools_Ensemble.receiverYName, DelayTimeAutoPicker.PICK_NAME };
		int[] c = new int[names.length];
		for (int i = 0; table != null && i < names.length; i++)
			c[i] = table.column_indexOfColumn(names[i]);
		if (table == null || Arrays.stream(c).min().getAsInt() < 0 || getPreferred().isEmpty())
			return "No run selected, or no picked traces";
		ArrayList<double[]> picks = new ArrayList<double[]>();
		for (long row = 0; row < table.rowCount(); row++)
		{
			double[] p = new double[names.length];
			for (int i = 0; i < names.length; i++)
				p[i] = (i < 2) ? table.getInt(row, c[i]) : table.getDouble(row, c[i]);
			p[2] = Math.abs(p[2]);
			if (p[7] > 0 && p[2] > 0)
				picks.add(p);
		}
		int layers = context.getCount();
		if (picks.size() < 3 * layers)
			return "Too few picks";
		for (String item : getItemNames())
			if (item.matches("(" + DELAY_ITEM + "|" + RESIDUAL_ITEM + ") \\d+"))
				Tools_FileSystem.deleteFile(folder() + item + GRID_EXTENSION);
		picks.sort(Comparator.comparingDouble(p -> p[2]));
		ParameterTree settings = settings();
		settings.int_put(LAYERS_KEY, layers);
		double velocity = settings.double_get(VELOCITY_KEY, 3000.0);
		double[] starts = new double[layers];
		for (int k = 0; k < layers; k++)
		{
			monitor.setPercentDone(100.0 * k / layers);
			starts[k] = picks.get(k * picks.size() / layers)[2];
			velocity = invert(picks.subList(k * picks.size() / layers, (k + 1) * picks.size() / layers), velocity, k + 1);
			settings.double_put(VELOCITY_KEY + (k + 1), velocity);
		}
		settings.save(folder() + SETTINGS_FILE);
		DelayTimeCalculator calculator = context.getHybridGli().getDelayTimeCalculator();
		calculator.setStartOffsets(starts);
		calculator.save(context.projectPath() + HybridGliSource.CALCULATOR_FILE);
		return null;
	}

	/**
	 * Solves one layer's picks by alternating least squares (the velocity is fitted together with a delay common to
	 * all stations, split between shots and receivers) and writes its grids; @return its velocity
	 */
	protected double invert(java.util.List<double[]> picks, double velocity, int layer)
	{
		HashMap<Integer, double[]> shots = new HashMap<Integer, double[]>(), receivers = new HashMap<Integer, double[]>();
		for (double[] p : picks)
		{
			shots.putIfAbsent((int) p[0], new double[] { p[3], p[4], 0, 0, 0 });
			receivers.putIfAbsent((int) p[1], new double[] { p[5], p[6], 0, 0, 0 });
		}
		double slowness = 1000.0 / velocity;
		for (int iteration = 0; iteration < ITERATIONS; iteration++)
		{
			for (int side = 0; side < 2; side++)
			{
				HashMap<Integer, double[]> solved = (side == 0) ? shots : receivers, other = (side == 0) ? receivers : shots;
				for (double[] s : solved.values())
					s[3] = s[4] = 0;
				for (double[] p : picks)
				{
					double[] s = solved.get((int) p[side]);
					s[3] += p[7] - slowness * p[2] - other.get((int) p[1 - side])[2];
					s[4]++;
				}
				for (double[] s : solved.values())
					s[2] = s[3] / s[4];
			}
			double sx = 0, st = 0, sxt = 0, sxx = 0, count = picks.size();
			for (double[] p : picks)
			{
				double t = p[7] - shots.get((int) p[0])[2] - receivers.get((int) p[1])[2];
				sx += p[2];
				st += t;
				sxt += p[2] * t;
				sxx += p[2] * p[2];
			}
			if (count * sxx - sx * sx > 1.0e-9 * count * sxx)
				slowness = Math.max((count * sxt - sx * st) / (count * sxx - sx * sx), 1.0e-9);
			for (double[] s : shots.values())
				s[2] += (st - slowness * sx) / count / 2;
			for (double[] s : receivers.values())
				s[2] += (st - slowness * sx) / count / 2;
		}
		double shift = (mean(shots) - mean(receivers)) / 2;
		int n = shots.size() + receivers.size(), i = 0;
		double[] xs = new double[n], ys = new double[n];
		for (HashMap<Integer, double[]> stations : Arrays.asList(shots, receivers))
			for (double[] s : stations.values())
			{
				xs[i] = s[0];
				ys[i++] = s[1];
			}
		Grid delays = Grid.covering(xs, ys, n, 0.0), residuals = Grid.covering(xs, ys, n, 0.0);
		for (double[] s : shots.values())
			delays.add(s[0], s[1], s[2] - shift);
		for (double[] s : receivers.values())
			delays.add(s[0], s[1], s[2] + shift);
		for (double[] p : picks)
		{
			double r = p[7] - slowness * p[2] - shots.get((int) p[0])[2] - receivers.get((int) p[1])[2];
			residuals.add((p[3] + p[5]) / 2, (p[4] + p[6]) / 2, Math.abs(r));
		}
		delays.write(folder() + DELAY_ITEM + " " + layer + GRID_EXTENSION);
		residuals.write(folder() + RESIDUAL_ITEM + " " + layer + GRID_EXTENSION);
		return 1000.0 / slowness;
	}

	protected static double mean(HashMap<Integer, double[]> stations)
	{
		double sum = 0;
		for (double[] s : stations.values())
			sum += s[2];
		return sum / Math.max(stations.size(), 1);
	}

	/** @return the selected run's folder, with a trailing separator */
	protected String folder()
	{
		return RefractionContext.getInstance().projectPath() + getPreferred() + File.separator;
	}

	protected ParameterTree settings()
	{
		ParameterTree settings = new ParameterTree();
		if (Tools_FileSystem.exists_file(folder() + SETTINGS_FILE))
			settings.read(folder() + SETTINGS_FILE);
		return settings;
	}

	protected static final String RUN_KEY = "hybrid_gli_run", VELOCITY_KEY = "velocity", LAYERS_KEY = "layers", SETTINGS_FILE = "hybrid_gli.xml";
	protected static final String GRID_EXTENSION = ".grd", DELAY_ITEM = "Delay", RESIDUAL_ITEM = "Residual";
	protected static final int ITERATIONS = 200;
}
