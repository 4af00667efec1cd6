package com.BrasaLin.Windows.Java2D;

import java.awt.Rectangle;

/**
 * The pixel rectangle a canvas plots into.
 */
public class PlotArea extends Rectangle
{
	private static final long serialVersionUID = 1L;
}
