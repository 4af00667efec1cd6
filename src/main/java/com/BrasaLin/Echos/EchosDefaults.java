package com.BrasaLin.Echos;

import java.util.ArrayList;
import java.util.List;

/**
 * What an Echos attribute import copies (TablePage.getDefaults): the attributes, the column that matches rows of
 * the two tables (the answer to the primary question) and the column holding the line (the secondary one).
 */
public class EchosDefaults
{
	public static Question getPrimaryQuestion()
	{
		return new Question("Column matching the rows");
	}

	public static Question getSecondaryQuestion()
	{
		return new Question("Line column");
	}

	public List<EchoItem> getItems()
	{
		return items;
	}

	public String keyColumn = "", lineColumn = "";
	protected ArrayList<EchoItem> items = new ArrayList<>();
}
