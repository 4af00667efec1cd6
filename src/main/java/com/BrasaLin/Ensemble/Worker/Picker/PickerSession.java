package com.BrasaLin.Ensemble.Worker.Picker;

/**
 * The selection the plot picker's editor tests (it only chooses a button label): none.
 */
public class PickerSession
{
	public static int[] currentSelection()
	{
		return null;
	}
}
