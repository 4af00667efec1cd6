package com.BrasaLin.Data.TraceTable;

import com.BrasaLin.Windows.Java2D.Paintables.CmpBinGrid;

/**
 * Gathers the picked traces into the CMP bins of the refraction tomography (RefractionPanel4): each trace with a
 * first-break time goes, with its shot and receiver IDs, offset and time, into every bin within the grid's radius
 * of its midpoint.
 */
public class TomographyInverter extends AbstractTraceScanner
{
	public TomographyInverter(CmpBinGrid bins)
	{
		this.bins = bins;
	}

	@Override
	public void processRow() throws Exception
	{
		if (rawTimeF > 0)
			bins.accumulateIntoBins(cmp_x, cmp_y, shotId, receiverId, (float) offset, (float) rawTimeF);
	}

	@Override
	public void finish() throws Exception
	{
	}

	protected final CmpBinGrid bins;
}
