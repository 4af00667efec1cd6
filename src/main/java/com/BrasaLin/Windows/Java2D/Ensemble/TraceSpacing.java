package com.BrasaLin.Windows.Java2D.Ensemble;

/**
 * Where a gather display puts its traces across: at a trace header's value, or one unit apart in order.
 */
public enum TraceSpacing
{
	TraceHeader,
	UniformSpacing
}
