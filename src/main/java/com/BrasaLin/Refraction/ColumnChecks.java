package com.BrasaLin.Refraction;

/**
 * Checks on table columns. Its pass flags are guards (obfuscation leftovers) that keep the normal path:
 * first pass true, second pass false, enabled true, halted false.
 */
public class ColumnChecks
{
	public static boolean isFirstPass()
	{
		return true;
	}

	public static boolean isSecondPass()
	{
		return false;
	}

	public static boolean isEnabled()
	{
		return true;
	}

	public static boolean isHalted()
	{
		return false;
	}

	/**
	 * A column name as the database takes it: trimmed, with every character other than a letter, a digit or '_'
	 * made '_' (spaces too unless keepSpaces), and in lower case when lowerCase
	 */
	public static String normalizeName(String name, boolean lowerCase, boolean keepSpaces)
	{
		StringBuilder result = new StringBuilder();
		for (char c : name.trim().toCharArray())
			result.append((Character.isLetterOrDigit(c) || c == '_' || (keepSpaces && c == ' ')) ? c : '_');
		return lowerCase ? result.toString().toLowerCase() : result.toString();
	}
}
