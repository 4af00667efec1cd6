package com.PecosCore.Data.TraceTable;

/**
 * Hears the progress of a scan over a trace table.
 */
public interface ITraceTableScannerMonitor
{
	void setPercentDone(double percentDone);
}
