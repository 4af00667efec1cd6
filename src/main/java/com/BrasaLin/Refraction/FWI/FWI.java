package com.BrasaLin.Refraction.FWI;

import com.PecosCore.Data.History;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Math.Grid3D_Conversion;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;
import com.BrasaLin.Refraction.Tomography.VelocityModel;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

/**
 * A 3-D velocity model (m/s) in one folder under the project's model directory: cell (i,j,k) lies at
 * originX+i*step, originY+j*step, originZ+k*step (z up, k=0 deepest), kept in model.bin. It gives the model as
 * map grids and the statics of a station through it. shots and receivers hold a correction (ms) per station id,
 * read from the folder's shots.txt and receivers.txt ("id value" lines) when there are any.
 */
public class FWI
{
	/** One station's correction (ms) */
	public static class Station
	{
		public double value;
	}

	/** Loads the model in the folder of this name under the model directory */
	public FWI(String directoryName) throws Exception
	{
		this.directoryName = directoryName;
		folder = RefractionContext.getInstance().modelDirectory() + directoryName + File.separator;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(folder + MODEL_FILE))))
		{
			int nx = in.readInt(), ny = in.readInt(), nz = in.readInt();
			originX = in.readDouble();
			originY = in.readDouble();
			originZ = in.readDouble();
			step = in.readDouble();
			velocity = new float[nx][ny][nz];
			for (int i = 0; i < nx; i++)
				for (int j = 0; j < ny; j++)
					for (int k = 0; k < nz; k++)
						velocity[i][j][k] = in.readFloat();
		}
		readStations(shots, SHOT_FILE);
		readStations(receivers, RECEIVER_FILE);
		model = new VelocityModel(originX, originY, originZ, step, velocity);
	}

	/** Makes a model folder of this name under the model directory and writes the cells into it */
	public FWI(String directoryName, double originX, double originY, double originZ, double step, float[][][] velocity) throws Exception
	{
		this.directoryName = directoryName;
		folder = RefractionContext.getInstance().modelDirectory() + directoryName + File.separator;
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		this.step = step;
		this.velocity = velocity;
		model = new VelocityModel(originX, originY, originZ, step, velocity);
		save();
	}

	protected void save() throws Exception
	{
		new File(folder).mkdirs();
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(folder + MODEL_FILE))))
		{
			out.writeInt(countX());
			out.writeInt(countY());
			out.writeInt(countZ());
			out.writeDouble(originX);
			out.writeDouble(originY);
			out.writeDouble(originZ);
			out.writeDouble(step);
			for (float[][] plane : velocity)
				for (float[] column : plane)
					for (float value : column)
						out.writeFloat(value);
		}
	}

	protected void readStations(HashMap_Integers<Station> stations, String name) throws Exception
	{
		if (!new File(folder + name).exists())
			return;
		try (BufferedReader reader = new BufferedReader(new FileReader(folder + name)))
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				String[] parts = line.trim().split("\\s+");
				if (parts.length < 2)
					continue;
				Station station = new Station();
				station.value = Double.parseDouble(parts[1]);
				stations.put(station, Integer.parseInt(parts[0]));
			}
		}
	}

	public String directoryName()
	{
		return directoryName;
	}

	public double stepXY()
	{
		return step;
	}

	public double stepZ()
	{
		return step;
	}

	public double originZ()
	{
		return originZ;
	}

	public int countX()
	{
		return velocity.length;
	}

	public int countY()
	{
		return velocity[0].length;
	}

	public int countZ()
	{
		return velocity[0][0].length;
	}

	public History history()
	{
		if (history == null)
			history = new History(folder + HISTORY_FILE);
		return history;
	}

	/** The mean velocity of each column */
	public BinningGrid modelGrid()
	{
		BinningGrid grid = createGrid();
		for (int i = 0; i < countX(); i++)
			for (int j = 0; j < countY(); j++)
			{
				double sum = 0.0;
				for (float value : velocity[i][j])
					sum += value;
				grid.getValues()[i][j] = (float) (sum / countZ());
			}
		return grid;
	}

	/** The velocity at level k */
	public BinningGrid primaryGrid(int k)
	{
		BinningGrid grid = createGrid();
		for (int i = 0; i < countX(); i++)
			for (int j = 0; j < countY(); j++)
				grid.getValues()[i][j] = velocity[i][j][k];
		return grid;
	}

	/** The vertical travel time (ms) from the top of the model down to level k */
	public BinningGrid secondaryGrid(int k)
	{
		BinningGrid grid = createGrid();
		double top = originZ + (countZ() - 1) * step;
		for (int i = 0; i < countX(); i++)
			for (int j = 0; j < countY(); j++)
				grid.getValues()[i][j] = (float) (1000.0 * verticalTime(grid.getX(i, j), grid.getY(i, j), top, originZ + k * step));
		return grid;
	}

	/** The elevation at which the velocity first reaches the value going down from the top; NaN where it never does */
	public BinningGrid gridAt(float value)
	{
		BinningGrid grid = createGrid();
		for (int i = 0; i < countX(); i++)
			for (int j = 0; j < countY(); j++)
			{
				grid.getValues()[i][j] = Float.NaN;
				for (int k = countZ() - 1; k >= 0; k--)
					if (velocity[i][j][k] >= value)
					{
						grid.getValues()[i][j] = (float) (originZ + k * step);
						break;
					}
			}
		return grid;
	}

	protected BinningGrid createGrid()
	{
		Grid3D_Conversion conversion = new Grid3D_Conversion();
		conversion.setOrigin(originX, originY);
		conversion.setBinSize(step, step);
		conversion.setRange(0, countX() - 1, 0, countY() - 1);
		return new BinningGrid(conversion);
	}

	/** The one-way vertical time (s) through the model between two elevations at the location */
	protected double verticalTime(double x, double y, double z1, double z2)
	{
		model.evaluate(x, y, z1, x, y, z2);
		return Math.abs(z1 - z2) / model.result;
	}

	/**
	 * Sets lastValue to the static (ms) that moves a station at (x, y, elevation) to the datum: the time through
	 * the model down to a datum below it taken off, or the time at the replacement velocity up to a datum above
	 * it added, plus the shift (ms).
	 */
	public void evaluate(double x, double y, double elevation, double datum, double shift, double replacementVelocity)
	{
		double time = (datum > elevation) ? (datum - elevation) / replacementVelocity : -verticalTime(x, y, elevation, datum);
		lastValue = shift + 1000.0 * time;
	}

	/**
	 * Fits the model to the tomography picks that have a velocity: each pick whose residual (its vertical time at its model velocity down to
	 * its depth less the model's, ms) lies within the window, or every pick when auto is set, scales the columns by
	 * inverse distance squared weights so that the model's times match the picks'; the model is saved.
	 */
	public void applyWindow(float windowMs, boolean auto) throws Exception
	{
		double top = originZ + (countZ() - 1) * step;
		java.util.ArrayList<double[]> ratios = new java.util.ArrayList<double[]>();
		for (PickModel pick : RefractionContext.getInstance().getTomographyModel().getPicks())
		{
			double modelTime = verticalTime(pick.x, pick.y, top, top - pick.depth), pickTime = pick.depth / pick.value;
			if (modelTime > 0.0 && pick.value > 0.0 && (auto || Math.abs(1000.0 * (pickTime - modelTime)) <= windowMs))
				ratios.add(new double[] { pick.x, pick.y, modelTime / pickTime });
		}
		if (ratios.isEmpty())
			return;
		for (int i = 0; i < countX(); i++)
			for (int j = 0; j < countY(); j++)
			{
				double x = originX + i * step, y = originY + j * step, sum = 0.0, weights = 0.0;
				for (double[] r : ratios)
				{
					double w = 1.0 / Math.max(1e-6, (r[0] - x) * (r[0] - x) + (r[1] - y) * (r[1] - y));
					sum += w * r[2];
					weights += w;
				}
				for (int k = 0; k < countZ(); k++)
					velocity[i][j][k] *= (float) (sum / weights);
			}
		save();
	}

	public double lastValue;
	public final HashMap_Integers<Station> shots = new HashMap_Integers<Station>();
	public final HashMap_Integers<Station> receivers = new HashMap_Integers<Station>();

	protected static final String MODEL_FILE = "model.bin";
	protected static final String SHOT_FILE = "shots.txt";
	protected static final String RECEIVER_FILE = "receivers.txt";
	protected static final String HISTORY_FILE = "history.txt";

	protected final String directoryName;
	protected final String folder;
	protected final double originX, originY, originZ, step;
	protected final float[][][] velocity;
	protected final VelocityModel model;
	protected History history;
}
