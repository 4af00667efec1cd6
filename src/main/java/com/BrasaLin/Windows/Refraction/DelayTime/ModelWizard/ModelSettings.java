package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Where the values of one kind of a record came from: whether they are valid, the source type and name
 * (a table or model), and up to three columns of it.
 */
public class ModelSettings
{
	public Boolean valid = false;
	public ModelSourceType sourceType = ModelSourceType.AsciiTable;
	public String sourceName = "";
	public String first;
	public String second;
	public String third;
}
