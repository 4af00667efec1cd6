package com.BrasaLin.Stack;

import com.PecosCore.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;

/**
 * The folder of a project's seismic line stacks: one sub-folder a line, named by the line. New names are
 * numbered on from the highest number that ends a name there.
 */
public class StackDirectory
{
	protected static final String NAME = "Stack";

	protected final String directory;
	protected final ArrayList<String> names = new ArrayList<String>();

	/** The folder (a path ending in a separator) is made when missing */
	public StackDirectory(String directory)
	{
		this.directory = directory;
		new File(directory).mkdirs();
		refresh();
	}

	/** The folder, ending in a separator */
	public String getDirectory()
	{
		return directory;
	}

	/** Lists the lines of the folder again */
	public void refresh()
	{
		names.clear();
		names.addAll(Tools_FileSystem.subdirectories(directory, false));
	}

	/** One more than the highest number (of up to 9 digits) that ends a line's name (1 when none does) */
	public int getNextIndex()
	{
		int next = 1;
		for (String name : names)
		{
			int start = name.length();
			while (start > 0 && Character.isDigit(name.charAt(start - 1)))
				start--;
			if (start < name.length() && name.length() - start < 10)
				next = Math.max(next, Integer.parseInt(name.substring(start)) + 1);
		}
		return next;
	}

	/** A name no line has yet */
	public String getNewName()
	{
		return NAME + getNextIndex();
	}

	/** Takes the name for a new line; false when it is empty or taken */
	public boolean add(String name)
	{
		if (name == null || name.isEmpty() || names.contains(name))
			return false;
		names.add(name);
		return true;
	}
}
