package com.BrasaLin.Echos;

/**
 * Checks a survey's name and key before EchosLoader opens it.
 */
public class SurveyValidator
{
	public static void validate(String name, String key) throws Exception
	{
		if (name == null || name.trim().isEmpty())
			throw new Exception("No Echos survey name");

		if (key == null || key.trim().isEmpty())
			throw new Exception("No Echos survey key for " + name);
	}
}
