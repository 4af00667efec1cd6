package com.PecosCore.Tools;

import com.PecosCore.Shared.ExceptionMonitor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;

/**
 * File and folder tests, listings and operations. A null path or name names nothing.
 */
public class Tools_FileSystem
{
	/** True when a file (not a folder) is at the path */
	public static boolean exists_file(String path)
	{
		return path != null && new File(path).isFile();
	}

	/** True when anything (file or folder) is at the path */
	public static boolean exists_path(String path)
	{
		return path != null && new File(path).exists();
	}

	/** The names of the files in the folder, sorted; fullPath gives whole paths, includeHidden keeps dot files */
	public static ArrayList<String> files(String directory, boolean fullPath, boolean includeHidden)
	{
		return list(directory, false, fullPath, includeHidden);
	}

	/** The names of the sub-folders of the folder, sorted; fullPath gives whole paths */
	public static ArrayList<String> subdirectories(String directory, boolean fullPath)
	{
		return list(directory, true, fullPath, false);
	}

	protected static ArrayList<String> list(String directory, boolean folders, boolean fullPath, boolean includeHidden)
	{
		ArrayList<String> result = new ArrayList<String>();
		try
		{
			File[] entries = directory == null ? null : new File(directory).listFiles();
			if (entries == null)
				return result;
			for (File entry : entries)
			{
				if (entry.isDirectory() != folders || (!includeHidden && entry.getName().startsWith(".")))
					continue;
				result.add(fullPath ? entry.getPath() : entry.getName());
			}
			Collections.sort(result);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return result;
	}

	/**
	 * Creates the sub-folder if needed and returns its path, ending with a separator so that a file name can be
	 * appended. A null or empty name names no folder: the result is null.
	 */
	public static String confirmSubDirectoryExists(String parent, String name)
	{
		try
		{
			if (parent == null || name == null || name.isEmpty())
				return null;
			File folder = new File(parent, name);
			if (!folder.isDirectory() && !folder.mkdirs())
				return null;
			return folder.getPath() + File.separator;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/** The path with forward slashes */
	public static String convertToUnixFileName(String path)
	{
		return path == null ? null : path.replace('\\', '/');
	}

	/** The name of the file or folder the path ends in */
	public static String getObjectName(String path)
	{
		return path == null ? null : new File(path).getName();
	}

	public static void copyFile(String source, String target)
	{
		try
		{
			Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public static void deleteFile(String path)
	{
		try
		{
			if (exists_file(path))
				Files.delete(new File(path).toPath());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Deletes the file, or the folder with everything in it */
	public static void deletePathIfExists(String path)
	{
		try
		{
			if (exists_path(path))
				delete(new File(path));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static void delete(File file) throws Exception
	{
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null)
		{
			for (File child : children)
				delete(child);
		}
		Files.delete(file.toPath());
	}
}
