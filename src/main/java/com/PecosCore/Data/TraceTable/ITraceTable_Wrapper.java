package com.PecosCore.Data.TraceTable;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;

/**
 * Holds an open trace table.
 */
public interface ITraceTable_Wrapper
{
	ITraceTable traceTable();
}
