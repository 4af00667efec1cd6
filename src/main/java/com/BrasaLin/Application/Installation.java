package com.BrasaLin.Application;

import java.io.File;

/**
 * Where the program is installed: the directory it runs from, ending with a separator.
 */
public class Installation
{
	public static String getLocation()
	{
		return new File(System.getProperty("user.dir")).getAbsolutePath() + File.separator;
	}
}
