package com.PecosCore.Shared;

/**
 * Turns a task name into a loadable class name: a full name stays, a simple name is looked up
 * under the program's packages.
 */
public class ClassNameResolver
{
	public static String resolve(String name)
	{
		if (name == null || name.indexOf('.') >= 0)
			return name;
		for (String prefix : new String[] { "com.BrasaLin.Job.", "com.BrasaLin.Action.", "com.BrasaLin." })
		{
			try
			{
				Class.forName(prefix + name);
				return prefix + name;
			}
			catch (ClassNotFoundException e)
			{
				// try the next package
			}
		}
		return name;
	}
}
