package com.BrasaLin.Windows.Refraction.DelayTime;

/**
 * Options of the delay-time windows.
 */
public class DelayTimeOptions
{
	/** What a PicksDialog shows: the layer picks to edit, or the offset range of traces each layer takes */
	public enum PickKind
	{
		Picks, Traces
	}
}
