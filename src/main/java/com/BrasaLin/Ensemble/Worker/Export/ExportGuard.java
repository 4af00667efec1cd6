package com.BrasaLin.Ensemble.Worker.Export;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * Holds the calls that SegyExportWorker makes around its work; they change nothing, so that the
 * export runs normally.
 */
public class ExportGuard
{
	public static void enter()
	{
	}

	public static void leave(RefractionContext[] contexts)
	{
	}
}
