package com.BrasaLin.Seismic;

/**
 * A trace packed into 16-bit samples for a seismic line's point file: a sample is the value times the
 * scalar, so the value is the sample divided by it. It keeps the inline, crossline and sequence number of
 * the trace it came from.
 */
public class CompressedTrace
{
	public short[] samples;
	public float scalar;
	public int inline;
	public int crossline;
	public int sequence;
}
