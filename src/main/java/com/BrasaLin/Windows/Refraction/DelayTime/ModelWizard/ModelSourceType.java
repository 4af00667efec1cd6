package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Where the values of a record of a delay-time model come from (ModelTypeDialog): a table of points
 * (ModelPanel2), another delay-time model or a column of the project database (DelayModelPanel), a function
 * of the coordinates (FunctionPanel), or the uphole survey (UpholePanel).
 */
public enum ModelSourceType
{
	AsciiTable, DelayTimeModel, Database, Function, UpholeSurvey
}
