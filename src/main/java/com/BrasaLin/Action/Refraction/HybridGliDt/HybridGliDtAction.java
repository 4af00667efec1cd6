package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Runs the selected hybrid GLI/delay-time run of the project (HybridGliModel.run): layer velocities and
 * station delays from the first-break picks, written as the run's grids.
 */
public class HybridGliDtAction extends ActionBase
{
	public HybridGliDtAction()
	{
		this.actionName = "Hybrid GLI";
		this.requiresProject = true;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		errorMessage = RefractionContext.getInstance().getGli().run(monitor);
		hasError = errorMessage != null;
		return !hasError;
	}
}
