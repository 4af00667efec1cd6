package com.PecosCore.Data;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.PecosCore.Shared.ExceptionMonitor;

/**
 * A project's history: lines of text that save appends to the history file.
 */
public class History
{
	protected final String filePath;
	protected final ArrayList<String> pending = new ArrayList<String>();

	public History(String filePath)
	{
		this.filePath = filePath;
	}

	/** Adds a line; a null text adds nothing */
	public void add(String text)
	{
		if (text != null)
			pending.add(text);
	}

	/** Adds a line that starts with the current date and time */
	public void addWithTime(String text)
	{
		if (text != null)
			pending.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "  " + text);
	}

	/** Appends the lines added since the last save to the history file */
	public void save()
	{
		try
		{
			if (filePath == null || pending.isEmpty())
				return;
			BufferedWriter writer = new BufferedWriter(new FileWriter(filePath, true));
			try
			{
				for (String line : pending)
				{
					writer.write(line);
					writer.newLine();
				}
			}
			finally
			{
				writer.close();
			}
			pending.clear();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
