package com.PecosCore.Data;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * A Pecos file of named entries (an entry count, then each name), opened and read through a RandomAccessFile.
 */
public class PecosFile
{
	/** The entries read when the file was opened */
	public static class Reader
	{
		protected final ArrayList<String> entries = new ArrayList<String>();

		public int count()
		{
			return entries.size();
		}

		public String getEntry(int index)
		{
			return entries.get(index);
		}
	}

	protected final String fileName;
	protected RandomAccessFile file;
	protected Reader reader = new Reader();

	public PecosFile(String fileName)
	{
		this.fileName = fileName;
	}

	/** Opens the file and reads its entries */
	public void openPecosRAF() throws Exception
	{
		closePecosRAF();
		file = new RandomAccessFile(fileName, "r");
		reader = new Reader();
		int count = file.readInt();
		for (int i = 0; i < count; i++)
			reader.entries.add(file.readUTF());
	}

	public Reader getReader()
	{
		return reader;
	}

	public void closePecosRAF() throws Exception
	{
		if (file != null)
			file.close();
		file = null;
	}
}
