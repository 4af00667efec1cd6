package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeSolver;

import java.util.ArrayList;

/**
 * Builds the project's layered VNS model from the tomography picks: one velocity node per pick at its depth
 * below the datum (elevation 0), in depth order. completed tells whether a model was made.
 */
public class VnsSolver
{
	public enum VnsSolverMode
	{
		InteractivePicks
	}

	public VnsSolver(VnsSolverMode mode)
	{
	}

	public void run()
	{
		completed = false;
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ArrayList<PickModel> picks = new ArrayList<PickModel>(context.getTomographyModel().getPicks());
			if (picks.isEmpty())
				return;
			picks.sort((a, b) -> Double.compare(a.depth, b.depth));
			float[] depths = new float[picks.size()], velocities = new float[picks.size()];
			for (int i = 0; i < picks.size(); i++)
			{
				depths[i] = (float) picks.get(i).depth;
				velocities[i] = (float) picks.get(i).value;
			}
			model = new TravelTimeSolver(0.0, depths, velocities);
			context.setSolver(model);
			completed = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public TravelTimeSolver getModel()
	{
		return model;
	}

	public boolean completed;
	protected TravelTimeSolver model;
}
