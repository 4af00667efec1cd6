package com.BrasaLin.Echos;

/**
 * Counts of an Echos attribute import (EchoCollector.collect): rows read, rows copied, rows of other lines, rows
 * without a match.
 */
public class EchoResult
{
	public int total, valid, skipped, failed;
}
