package com.PecosCore.Windows.Java2D;

/**
 * The symbols that plots draw points with.
 */
public enum Java2D_PointSymbol
{
	FilledOval,
	FilledSquare,
	HollowSquare,
	Plus,
	X
}
