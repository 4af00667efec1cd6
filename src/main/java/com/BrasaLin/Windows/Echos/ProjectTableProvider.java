package com.BrasaLin.Windows.Echos;

import com.PecosCore.Data.Table_Abstract;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.List;

/**
 * The tables of the Echos attribute import (EchoWizard2) in the open project: its shot and receiver tables, which
 * are its one survey's too (at index 0, whatever the survey's name). Saving writes the imported attributes' columns
 * of the table to the project database.
 */
public class ProjectTableProvider implements TableProvider
{
	@Override
	public Table_Abstract getShotTable()
	{
		return RefractionContext.getInstance().shotTable();
	}

	@Override
	public Table_Abstract getRecTable()
	{
		return RefractionContext.getInstance().receiverTable();
	}

	@Override
	public int shotIndexOf(String name)
	{
		return 0;
	}

	@Override
	public int recIndexOf(String name)
	{
		return 0;
	}

	@Override
	public Table_Abstract getShotTableAt(int index)
	{
		return getShotTable();
	}

	@Override
	public Table_Abstract getRecTableAt(int index)
	{
		return getRecTable();
	}

	@Override
	public void saveValues(Table_Abstract table, String name, List<String> labels) throws Exception
	{
		for (String label : labels)
			RefractionContext.getInstance().getDatabase().updateRows(table, label);
	}
}
