package com.PecosCore.Project;

import com.PecosCore.Shared.ExceptionMonitor;

import java.io.File;

/**
 * Makes the folder of a new project.
 */
public class ProjectCreator
{
	public ProjectCreator(String folder)
	{
		this.folder = folder;
	}

	/**
	 * Makes the project's folder
	 *
	 * @return false when it exists already or cannot be made
	 */
	public boolean create()
	{
		try
		{
			File file = new File(folder);
			return !file.exists() && file.mkdirs();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	protected final String folder;
}
