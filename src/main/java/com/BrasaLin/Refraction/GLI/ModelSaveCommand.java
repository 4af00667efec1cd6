package com.BrasaLin.Refraction.GLI;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;

import com.PecosCore.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;

/**
 * Saves the GLI model being set up as a hybrid GLI run of that name (a folder in the project folder): the run
 * starts from the model's first refractor velocity, and the folder keeps the model (place, weathering
 * velocity, branch velocities and intercepts, thicknesses). The project's list of saved models is then made anew.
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
		boolean saved = tree.save(context.projectPath() + name + File.separator + MODEL_FILE);
		context.getSaveCommand().models = null;
		return saved;
	}

	/** True once the saved models are listed (open) */
	public boolean isDone()
	{
		return models != null;
	}

	/** Lists the models saved in the project: its folders that hold a MODEL_FILE */
	public void open()
	{
		models = new ArrayList<String>();
		for (String folder : Tools_FileSystem.subdirectories(RefractionContext.getInstance().projectPath(), true))
		{
			if (Tools_FileSystem.exists_file(folder + File.separator + MODEL_FILE))
				models.add(folder + File.separator + MODEL_FILE);
		}
	}

	/** The number of saved models */
	public int count()
	{
		return (models == null) ? 0 : models.size();
	}

	/** Reads the saved model (1 .. count) */
	public void select(int index)
	{
		selected = new ParameterTree();
		selected.read(models.get(index - 1));
	}

	/**
	 * The static (s) of a trace of the shot and receiver by the selected model: the delay times of both through
	 * its weathering layer over its first refractor, the same at every station
	 */
	public double shiftFor(int shot, int receiver) throws Exception
	{
		double weathering = selected.double_get("weathering_velocity", 0.0), refractor = selected.double_get("velocity1", 0.0);
		if (!(weathering > 0.0) || !(refractor > weathering))
			throw new Exception("The model has no weathering layer over a faster refractor");
		DelayTimeModel layers = new DelayTimeModel();
		layers.layerCount = 1;
		layers.velocities = new double[] { weathering, refractor };
		layers.thicknesses[0] = selected.double_get("thickness0", 0.0);
		return 2.0 * layers.delayTime(1) / 1000.0;
	}

	public static final String MODEL_FILE = "gli_model.xml";

	protected ArrayList<String> models;
	protected ParameterTree selected = new ParameterTree();
}
