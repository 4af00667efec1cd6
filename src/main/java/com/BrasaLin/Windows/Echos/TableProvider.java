package com.BrasaLin.Windows.Echos;

import com.PecosCore.Data.Table_Abstract;

import java.util.List;

/**
 * The tables an Echos attribute import works on (EchoWizard2): the Echos shot and receiver tables, the survey
 * tables by index, and where the imported attribute names are kept.
 */
public interface TableProvider
{
	Table_Abstract getShotTable();

	Table_Abstract getRecTable();

	int shotIndexOf(String name);

	int recIndexOf(String name);

	Table_Abstract getShotTableAt(int index);

	Table_Abstract getRecTableAt(int index);

	void saveValues(Table_Abstract table, String name, List<String> labels) throws Exception;
}
