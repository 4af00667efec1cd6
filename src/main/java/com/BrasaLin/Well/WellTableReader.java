package com.BrasaLin.Well;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.BrasaLin.Volume.VolumeManager;

/**
 * Reads a table of well values from the open volume project's database: the x, y and value columns
 * the user chose, in that order.
 */
public class WellTableReader
{
	/** The three columns of the table, or null when any name is missing or the table can't be read */
	public static Table_Abstract readTable(String table, String xColumn, String yColumn, String valueColumn)
	{
		try
		{
			if (table == null || xColumn == null || yColumn == null || valueColumn == null)
				return null;
			String sql = "SELECT " + xColumn + ", " + yColumn + ", " + valueColumn + " FROM " + table;
			return VolumeManager.getInstance().getDatabase().queryTable(table, sql, Pecos.B);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
}
