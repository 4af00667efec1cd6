package com.BrasaLin.WaveEquation;

/**
 * The wave-equation solver of WaveSolver2 stepped with its wider (fourth-order neighbourhood) stencil.
 */
public class VelocityModel extends WaveSolver2
{
	@Override
	public void advance(GridGeometry gridGeometry)
	{
		advanceFourthOrder(gridGeometry);
	}
}
