package com.BrasaLin.Stack;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;

/**
 * The vertical axis of a seismic line's section (its count of values from min to max), read from the
 * line's index file: the count (int), then min and max (doubles). Without the file it is empty.
 */
public class AxisIndex
{
	protected int count;
	protected double min, max;
	protected boolean loaded;

	public AxisIndex(String path)
	{
		try
		{
			if (path == null || !Tools_FileSystem.exists_file(path))
				return;
			try (RandomAccessFile file = new RandomAccessFile(path, "r"))
			{
				count = file.readInt();
				min = file.readDouble();
				max = file.readDouble();
			}
			loaded = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** True when the index file was read */
	public boolean isLoaded()
	{
		return loaded;
	}

	public int getCount()
	{
		return count;
	}

	public double getMin()
	{
		return min;
	}

	public double getMax()
	{
		return max;
	}
}
