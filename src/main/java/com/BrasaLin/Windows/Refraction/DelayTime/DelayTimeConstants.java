package com.BrasaLin.Windows.Refraction.DelayTime;

/**
 * Constants of the delay-time windows: the layer on which their plots draw the data.
 */
public class DelayTimeConstants
{
	/** The paint layers of the delay-time plots */
	public static class paintOrder
	{
		public static final int data = 10;
	}
}
