package com.PecosCore.Tools;

import java.util.ArrayList;
import java.util.Locale;

/**
 * String checks, tokenisers and cleaners for names, paths and text lines.
 * A null text gives false, an empty list or null back.
 */
public class Tools_Strings
{
	/** True when every character is a letter or digit, or an underscore or dash where allowed */
	public static boolean isAlphaNumeric(String text, boolean allowUnderscore, boolean allowDash)
	{
		if (text == null)
			return false;
		for (char c : text.toCharArray())
		{
			if (Character.isLetterOrDigit(c))
				continue;
			if (c == '_' && allowUnderscore)
				continue;
			if (c == '-' && allowDash)
				continue;
			return false;
		}
		return true;
	}

	public static boolean startsWithNumber(String text)
	{
		return text != null && text.length() > 0 && Character.isDigit(text.charAt(0));
	}

	public static boolean startsWithIgnoreCase(String text, String prefix)
	{
		if (text == null || prefix == null)
			return false;
		return text.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/** True when the character appears twice in a row (an empty cell between two delimiters) */
	public static boolean containsDoubleChar(String text, char c)
	{
		if (text == null)
			return false;
		for (int i = 1; i < text.length(); i++)
		{
			if (text.charAt(i) == c && text.charAt(i - 1) == c)
				return true;
		}
		return false;
	}

	/** Splits on white space */
	public static ArrayList<String> tokenizer(String text)
	{
		return split(text, " \t\r\n\f", false);
	}

	/** Splits on any of the separator characters; a null or empty separator leaves the text whole */
	public static ArrayList<String> tokenizer(String text, String separators, boolean keepEmpty)
	{
		return split(text, separators, keepEmpty);
	}

	/** Splits on commas and trims each cell; keepEmpty keeps the empty cells between two commas */
	public static ArrayList<String> tokenizer_comma(String text, boolean keepEmpty)
	{
		ArrayList<String> list = split(text, ",", keepEmpty);
		for (int i = 0; i < list.size(); i++)
			list.set(i, list.get(i).trim());
		return list;
	}

	public static ArrayList<String> tokenizer_space(String text, boolean keepEmpty)
	{
		return split(text, " \t", keepEmpty);
	}

	/** Splits on one character, keeping empty cells; a delimiter inside double quotes is part of the cell */
	public static ArrayList<String> tokenizer_improved(String text, char delimiter)
	{
		ArrayList<String> list = new ArrayList<String>();
		if (text == null)
			return list;
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (char c : text.toCharArray())
		{
			if (c == '"')
				quoted = !quoted;
			else if (c == delimiter && !quoted)
			{
				list.add(cell.toString());
				cell.setLength(0);
			}
			else
				cell.append(c);
		}
		list.add(cell.toString());
		return list;
	}

	protected static ArrayList<String> split(String text, String separators, boolean keepEmpty)
	{
		ArrayList<String> list = new ArrayList<String>();
		if (text == null)
			return list;
		StringBuilder token = new StringBuilder();
		for (char c : text.toCharArray())
		{
			if (separators != null && separators.indexOf(c) >= 0)
			{
				if (keepEmpty || token.length() > 0)
					list.add(token.toString());
				token.setLength(0);
			}
			else
				token.append(c);
		}
		if (keepEmpty || token.length() > 0)
			list.add(token.toString());
		return list;
	}

	/** Appends the suffix (with its dot) unless the path already ends with it */
	public static String confirmSuffix(String path, String suffix)
	{
		if (path == null || suffix == null || suffix.isEmpty())
			return path;
		String ending = suffix.startsWith(".") ? suffix : "." + suffix;
		if (path.toLowerCase(Locale.ROOT).endsWith(ending.toLowerCase(Locale.ROOT)))
			return path;
		return path + ending;
	}

	/** Keeps letters, digits and underscores */
	public static String removeCrap(String text)
	{
		return removeCrap(text, false);
	}

	/** Keeps letters, digits and underscores; with spaceToUnderscore a space becomes an underscore */
	public static String removeCrap(String text, boolean spaceToUnderscore)
	{
		if (text == null)
			return null;
		StringBuilder result = new StringBuilder();
		for (char c : text.trim().toCharArray())
		{
			if (Character.isLetterOrDigit(c) || c == '_')
				result.append(c);
			else if (spaceToUnderscore && c == ' ')
				result.append('_');
		}
		return result.toString();
	}

	/** Drops the suffix after the last dot of the file name */
	public static String removeFileSuffix(String name)
	{
		if (name == null)
			return null;
		int dot = name.lastIndexOf('.');
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return dot > slash + 1 ? name.substring(0, dot) : name;
	}

	/** Drops control characters, quotes, semicolons and backslashes */
	public static String removeMostSpecialChars(String text)
	{
		if (text == null)
			return null;
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray())
		{
			if (!Character.isISOControl(c) && "'\"`;\\".indexOf(c) < 0)
				result.append(c);
		}
		return result.toString();
	}

	public static String removeSpace(String text)
	{
		if (text == null)
			return null;
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray())
		{
			if (!Character.isWhitespace(c))
				result.append(c);
		}
		return result.toString();
	}

	/** The value with a fixed number of decimals and a dot as decimal mark */
	public static String getString(double value, int decimals)
	{
		return String.format(Locale.ROOT, "%." + Math.max(0, decimals) + "f", value);
	}
}
