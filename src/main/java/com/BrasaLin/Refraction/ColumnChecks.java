package com.BrasaLin.Refraction;

import com.PecosCore.Data.Table_Abstract;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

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
	 * The stations of the project table of that name (the shot or the receiver table) as a map layer: the
	 * rows drawn at their x and y, the columns after the station id; none for another name
	 */
	public static PointPaintable createLayer(String tableName)
	{
		RefractionContext context = RefractionContext.getInstance();
		PointPaintable layer = new PointPaintable();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			if (tableName == null || !tableName.equals(table.name()) || table.column_count() < 3)
				continue;
			layer.setTable(table);
			layer.setXColumn(table.column_name(1));
			layer.setYColumn(table.column_name(2));
		}
		return layer;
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
