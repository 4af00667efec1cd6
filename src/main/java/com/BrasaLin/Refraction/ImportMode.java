package com.BrasaLin.Refraction;

/**
 * What a table import feeds: the geometry (shot and receiver tables), a plain table import, or the stack trace table.
 */
public enum ImportMode
{
	Geometry, Import, StackTraceTable
}
