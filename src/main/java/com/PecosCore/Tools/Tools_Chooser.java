/*
 * Shows Swing file and folder choosers over the currently active window and returns the chosen
 * path as a string. Every chooser is built by createChooser and starts in the shared
 * currentDirectory, which accept updates only after an approval, so a cancelled dialog leaves it
 * as it was. A cancel, or any exception (which is passed to ExceptionMonitor), gives null, or an
 * empty list for getFileNames.
 */
package com.PecosCore.Tools;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.KeyboardFocusManager;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File and folder choosers. Each opens where the last one was closed and gives null when cancelled.
 */
public class Tools_Chooser
{
	/**
	 * Shared by all dialogs; while null, JFileChooser opens in its own default folder.
	 */
	protected static File currentDirectory = null;

	public static String getFileName()
	{
		return getFileName(null, null);
	}

	public static String getFileName(String title, FileNameExtensionFilter filter)
	{
		try
		{
			JFileChooser chooser = createChooser(title, JFileChooser.FILES_ONLY);
			if (filter != null)
				chooser.setFileFilter(filter);
			if (chooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION)
				return accept(chooser, chooser.getSelectedFile());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/** Several files at once; an empty list when cancelled */
	public static ArrayList<String> getFileNames(FileNameExtensionFilter filter)
	{
		ArrayList<String> result = new ArrayList<String>();
		try
		{
			JFileChooser chooser = createChooser(null, JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(true);
			if (filter != null)
				chooser.setFileFilter(filter);
			if (chooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION)
			{
				// Each selected file goes through accept, so currentDirectory is set once per file
				// but always to the same folder.
				for (File file : chooser.getSelectedFiles())
					result.add(accept(chooser, file));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return result;
	}

	/** A file to write; the suffix, when given, filters the list and ends a name chosen without it */
	public static String getSaveFileName(String suffix)
	{
		try
		{
			JFileChooser chooser = createChooser(null, JFileChooser.FILES_ONLY);
			// A one-character suffix such as "." sets no filter. With ".segy" the filter takes
			// "segy", and confirmSuffix turns a chosen "line1" into "line1.segy".
			if (suffix != null && suffix.length() > 1)
			{
				String extension = suffix.startsWith(".") ? suffix.substring(1) : suffix;
				chooser.setFileFilter(new FileNameExtensionFilter(extension, extension));
			}
			if (chooser.showSaveDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION)
				return Tools_Strings.confirmSuffix(accept(chooser, chooser.getSelectedFile()), suffix);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/** A folder; its path ends with a separator */
	public static String getDirectory(String title)
	{
		try
		{
			JFileChooser chooser = createChooser(title, JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION)
			{
				String path = accept(chooser, chooser.getSelectedFile());
				// For example, "/data/proj" becomes "/data/proj/", so a file name can be appended
				// directly.
				return path.endsWith(File.separator) ? path : path + File.separator;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected static JFileChooser createChooser(String title, int mode)
	{
		JFileChooser chooser = new JFileChooser(currentDirectory);
		chooser.setFileSelectionMode(mode);
		if (title != null && !title.isEmpty())
			chooser.setDialogTitle(title);
		return chooser;
	}

	protected static String accept(JFileChooser chooser, File file)
	{
		// This is the folder the dialog was showing, not necessarily the selected file's folder,
		// so the next chooser reopens at that view.
		currentDirectory = chooser.getCurrentDirectory();
		return file.getPath();
	}
}
