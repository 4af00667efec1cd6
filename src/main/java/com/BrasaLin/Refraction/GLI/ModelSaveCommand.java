package com.BrasaLin.Refraction.GLI;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;

/**
 * Saves the GLI model being set up as a hybrid GLI run of that name (a folder in the project folder): the run
 * starts from the model's first refractor velocity, and the folder keeps the model (place, weathering
 * velocity, branch velocities and intercepts, thicknesses).
 */
public class ModelSaveCommand extends ActionBase
{
	protected String name;

	public ModelSaveCommand()
	{
		this.actionName = "Save GLI model";
		this.requiresProject = true;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		RefractionContext context = RefractionContext.getInstance();
		InversionModel model = context.getModelState().getModel();
		if (name == null || name.isEmpty() || model == null || !model.isValid())
		{
			hasError = true;
			errorMessage = "No name, or no valid model to save";
			return false;
		}
		context.getGli().select(name, model.getBranches().get(0)[0]);
		ParameterTree tree = new ParameterTree();
		double[] location = context.getModelState().getLocation(), thickness = model.getThicknesses();
		tree.double_put("x", location[0]);
		tree.double_put("y", location[1]);
		tree.double_put("weathering_velocity", model.weatheringVelocity);
		tree.int_put("layers", thickness.length);
		for (int i = 0; i < thickness.length; i++)
		{
			tree.double_put("velocity" + (i + 1), model.getBranches().get(i)[0]);
			tree.double_put("intercept" + (i + 1), model.getBranches().get(i)[1]);
			tree.double_put("thickness" + i, thickness[i]);
		}
		return tree.save(context.projectPath() + name + File.separator + MODEL_FILE);
	}

	public static final String MODEL_FILE = "gli_model.xml";
}
