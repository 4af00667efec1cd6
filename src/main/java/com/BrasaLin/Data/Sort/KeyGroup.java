package com.BrasaLin.Data.Sort;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The traces of one key pair in a sorted trace file: the keys, the index of the first record and
 * the number of records that follow it.
 */
public class KeyGroup
{
	public int primaryKey;
	public int secondaryKey;
	public long firstRecordIndex = 0;
	public int traceCount = 0;

	public KeyGroup(int primaryKey, int secondaryKey)
	{
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
	}

	/** Writes the group as one index record: primary key, secondary key, first record, trace count */
	public void write(RandomAccessFile file) throws IOException
	{
		file.writeInt(primaryKey);
		file.writeInt(secondaryKey);
		file.writeLong(firstRecordIndex);
		file.writeInt(traceCount);
	}
}
