package com.BrasaLin.Refraction.Uphole;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Reads the source table of the uphole import settings from the project database (up to Pecos.B rows).
 */
public class UpholeTableReader
{
	public static Table_Abstract readTable(TableNameSettings settings) throws Exception
	{
		String name = settings.sourceTableName;
		return RefractionContext.getInstance().getDatabase().queryTable(name, "SELECT * FROM " + name, Pecos.B);
	}
}
