package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

/**
 * The choices of the uphole table import pages: the project table read, the name of the new table, the
 * mode, the source columns and the entries (page, title, note) of the settings page.
 */
public class TableNameSettings
{
	public String sourceTableName = "";
	public String tableName = "";
	public boolean firstModeSelected = false;
	public ArrayList<String> columnNames = new ArrayList<String>();
	public ArrayList<String> entries = new ArrayList<String>();
}
