/*
 * Creates a project folder from the name parameter with ProjectCreator, then opens it through the
 * shared RefractionContext. A missing name, or a create that returns false, ends the run with an
 * error and opens nothing.
 */
package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.PecosCore.Project.ProjectCreator;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Creates the refraction project named in the parameters (key NAME) and opens it.
 */
public class ProjectAction extends ActionBase
{
	public ProjectAction()
	{
		this.actionName = "Create project";
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		String name = parameters.string_get(NAME, null);
		RefractionContext context = RefractionContext.getInstance();
		// The path is getDirectory() joined directly to the name, with no separator added between
		// them.
		if (name == null || !new ProjectCreator(context.getDirectory() + name).create())
		{
			hasError = true;
			errorMessage = "The project has no name, or it exists already";
			return false;
		}
		return context.openProject(name);
	}

	public static final String NAME = "name";
}
