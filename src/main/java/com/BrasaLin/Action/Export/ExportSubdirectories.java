package com.BrasaLin.Action.Export;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ExportSubdirectories extends ActionBase
{
	private static final String[] strings;

	public String targetPath;
	public ArrayList<String> selected;

	/**
	 * Constructor
	 */
	public ExportSubdirectories()
	{
		super();
		this.interactive = false;
		this.actionName = ExportSubdirectories.strings[3];
		this.undoable = false;
		this.bufferSize = 512;
	}

	/**
	 * Performs the work of the action
	 */
	@Override
	public boolean execute(final IProgressMonitor monitor)
	{
		final int[] trace = TraceTableExport.getKeys();
		try
		{
			final String path = SharedApplicationData.staticsProjectPath();
			ArrayList<String> directories = Tools_FileSystem.subdirectories(path, false);
			Iterator it;
			boolean b = false;
			boolean resume = false;
			selection:
			{
				if (this.selected != null && this.selected.size() > 0)
				{
					directories.clear();
					it = this.selected.iterator();
					while (it.hasNext())
					{
						final String s = (String) it.next();
						b = s.endsWith(ExportSubdirectories.strings[0]);
						if (trace == null)
						{
							// go on with the selection iterator and the last test result
							resume = true;
							break selection;
						}
						if (b)
						{
							directories.add(s);
						}
						else
						{
							directories.add(s + ExportSubdirectories.strings[2]);
						}
					}
				}
				it = directories.iterator();
			}
			if (!resume)
			{
				b = it.hasNext();
			}
			while (b)
			{
				final String feature = (String) it.next();
				System.out.println(ExportSubdirectories.strings[1] + feature);
				final String fullname = path + File.separator + feature;
				final boolean b2 = Tools_FileSystem.exists_path(fullname);
				if (trace == null)
				{
					return b2;
				}
				if (b2)
				{
					String shotfile;
					if (feature.endsWith(ExportSubdirectories.strings[2]))
					{
						final int n = feature.length() - ExportSubdirectories.strings[2].length();
						shotfile = feature.substring(0, n);
					}
					else
					{
						shotfile = feature;
					}
					final RefractionContext rc = new RefractionContext(shotfile, true);
					final ExportDirectoryFlagAction a = new ExportDirectoryFlagAction();
					a.context = rc;
					a.useFilter = false;
					a.outputPath = Tools_FileSystem.confirmSubDirectoryExists(this.targetPath, shotfile);
					a.execute(monitor);
				}
				b = it.hasNext();
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	static
	{
		final String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int length = packed.length();
		char segmentLength = '\u0006';
		int pos = -1;
		int key = 43;
		boolean last = false;
		// each segment is preceded by its length; two packed strings are read in turn
		while (true)
		{
			pos++;
			if (length == 0) break;
			final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{
				case 0:
				{
					mask = 11;
					break;
				}
				case 1:
				{
					mask = 79;
					break;
				}
				case 2:
				{
					mask = 69;
					break;
				}
				case 3:
				{
					mask = 106;
					break;
				}
				case 4:
				{
					mask = 41;
					break;
				}
				case 5:
				{
					mask = 1;
					break;
				}
				default:
				{
					mask = 127;
					break;
				}
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < length)
			{
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (last)
			{
				break;
			}
			packed = "";
			length = packed.length();
			segmentLength = '\u0006';
			pos = -1;
			key = 35;
			last = true;
		}
		strings = decoded;
	}
}
