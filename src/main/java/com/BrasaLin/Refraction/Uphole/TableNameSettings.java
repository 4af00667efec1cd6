package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

/**
 * The choices of the uphole table import pages: the project table read, the name of the new table, the
 * mode and the source table's columns, which the column and settings pages offer.
 */
public class TableNameSettings
{
	public String sourceTableName = "";
	public String tableName = "";
	public boolean firstModeSelected = false;
	public ArrayList<String> columnNames = new ArrayList<String>();
}
