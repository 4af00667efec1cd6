package com.PecosCore.Application;

import java.util.HashMap;

/**
 * The program's start environment: the command-line arguments, as key=value pairs
 * (an argument without '=' is stored under itself).
 */
public class Environment
{
	public static final HashMap<String, String> e = new HashMap<String, String>();

	public static void fill(String[] args)
	{
		if (args == null)
			return;
		for (String arg : args)
		{
			int split = arg.indexOf('=');
			if (split > 0)
				e.put(arg.substring(0, split), arg.substring(split + 1));
			else
				e.put(arg, arg);
		}
	}
}
