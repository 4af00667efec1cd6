package com.BrasaLin.Windows.Java2D;

/**
 * A paintable on a canvas with the layer it draws on (lower layers first).
 */
public class PaintableLayer
{
	public PaintListener paintable;
	public int order;
}
