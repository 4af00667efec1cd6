package com.BrasaLin.Windows.Refraction.Tomography;

import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.FWI.FWI;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;
import com.BrasaLin.Refraction.Tomography.VelocityModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Builds the project's 3-D velocity grid from the tomography picks: each column of cells takes the inverse
 * distance (squared) weighted velocity of the picks that have one, over the picks' extent with a margin and down to twice the
 * deepest pick; the eikonal travel times are traced through it (RayTracer). completed tells whether a model was
 * made. The FWI3D kind also saves the grid as a new FWI model folder (named by the time) and makes it the
 * project's FWI model.
 */
public class EikonalSolver
{
	public enum SolverKind
	{
		FWI3D, Eikonal3D
	}

	public enum PickSource
	{
		Linear, InteractivePicks
	}

	public EikonalSolver(SolverKind kind, PickSource source)
	{
		this.kind = kind;
	}

	public void run()
	{
		completed = false;
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ArrayList<PickModel> picks = new ArrayList<PickModel>(context.getTomographyModel().getPicks());
			picks.removeIf(p -> !(p.value > 0.0));
			if (picks.isEmpty())
				return;
			double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE, depth = 0.0;
			double[] px = new double[picks.size()], py = new double[picks.size()], pv = new double[picks.size()];
			for (int k = 0; k < picks.size(); k++)
			{
				PickModel pick = picks.get(k);
				px[k] = pick.x;
				py[k] = pick.y;
				pv[k] = pick.value;
				minX = Math.min(minX, pick.x);
				maxX = Math.max(maxX, pick.x);
				minY = Math.min(minY, pick.y);
				maxY = Math.max(maxY, pick.y);
				depth = Math.max(depth, pick.depth);
			}
			double extent = Math.max(maxX - minX, maxY - minY);
			double spacing = Math.max(1.0, Math.max(extent, 2.0 * depth) / CELLS);
			double margin = CELLS / 10 * spacing;
			int nx = 1 + (int) Math.ceil((maxX - minX + 2 * margin) / spacing);
			int ny = 1 + (int) Math.ceil((maxY - minY + 2 * margin) / spacing);
			int nz = 1 + (int) Math.ceil(2.0 * Math.max(depth, spacing) / spacing);
			float[][][] velocity = new float[nx][ny][nz];
			GridInterpolator interpolator = new GridInterpolator();
			interpolator.setPoints(px, py, pv);
			for (int i = 0; i < nx; i++)
				for (int j = 0; j < ny; j++)
					java.util.Arrays.fill(velocity[i][j], interpolator.valueAt(minX - margin + i * spacing, minY - margin + j * spacing));
			model = new VelocityModel(minX - margin, minY - margin, -(nz - 1) * spacing, spacing, velocity);
			context.setVelocityModel(model);
			if (kind == SolverKind.FWI3D)
			{
				String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), name = stamp;
				for (int n = 2; new java.io.File(context.modelDirectory() + name).exists(); n++)
					name = stamp + "_" + n;
				context.setFwiModel(new FWI(name, minX - margin, minY - margin, -(nz - 1) * spacing, spacing, velocity));
			}
			completed = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public VelocityModel getModel()
	{
		return model;
	}

	protected static final int CELLS = 40;

	public boolean completed;
	protected final SolverKind kind;
	protected VelocityModel model;
}
