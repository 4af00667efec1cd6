package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The station whose values the labels of a delay-time model show: a shot (shot) or a receiver, by its row.
 */
public class RowPosition
{
	public boolean shot = true;
	public int index = 0;
}
