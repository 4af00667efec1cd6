/*
 * A plain stand-in for the Paradigm Echos system (its host program and the native library behind this JNI
 * wrapper), which can not be had here. It lets the project's code run: the environment does not initialize
 * ("Paradigm Echos is not installed") and no survey is accessible.
 */
package com.BrasaLin.Echos;

import java.util.ArrayList;

public class XtStringList
{
	public void add(String value)
	{
		values.add(value);
	}

	protected ArrayList<String> values = new ArrayList<>();
}
