package com.BrasaLin.Echos;

/**
 * One Echos attribute to import: the column of that name is copied from the Echos table into the survey table.
 */
public class EchoItem
{
	public EchoItem(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	protected String label;
}
