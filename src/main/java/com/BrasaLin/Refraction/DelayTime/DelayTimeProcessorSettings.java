package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Shared.PolygonUsage;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

/**
 * The settings a DelayTimeProcessor checks: they are valid, in mode 0, how the polygon restricts the
 * stations, and the option chosen (the weathering velocity is checked when it is the velocity option).
 */
public class DelayTimeProcessorSettings
{
	public boolean valid;
	public int mode;
	public PolygonUsage polygonUsage = PolygonUsage.NotUsed;
	public String selectedOption;
	public String velocityOption;
	public FlowCounter polygon;
}
