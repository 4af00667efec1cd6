package com.BrasaLin.Windows.ASCII;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Strings;

/**
 * Shows a window of lines of a text file under a character ruler, with the characters of the
 * selected layout field marked. Selecting characters on a line asks the listener to give them to the
 * selected field.
 */
public class RowNavigator extends JPanel
{
	public interface Listener
	{
		/** The user selected count characters from the first one (counted from 1) */
		void navigationRequested(RowNavigator source, int first, int count);

		/** A file was read: the line (counted from 1) where its data begin */
		void rowsCounted(RowNavigator source, int count);

		void positionChanged(RowNavigator source);
	}

	/** How many lines are shown at once */
	public int visibleRows = 20;

	protected Listener listener;
	protected AsciiFormat format;
	protected ArrayList<String> lines = new ArrayList<String>();
	protected int position = 0;
	protected JTextArea ruler = new JTextArea(1, 60);
	protected JTextArea textArea = new JTextArea(20, 60);
	protected Highlighter.HighlightPainter marker = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 230, 150));

	public RowNavigator(Listener listener, AsciiFormat format)
	{
		super(new BorderLayout());
		this.listener = listener;
		this.format = format;
		try
		{
			Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
			ruler.setFont(font);
			ruler.setEditable(false);
			ruler.setBackground(Color.LIGHT_GRAY);
			textArea.setFont(font);
			textArea.setEditable(false);
			add(ruler, BorderLayout.NORTH);
			add(textArea, BorderLayout.CENTER);
			MouseAdapter mouse = new MouseAdapter()
			{
				@Override
				public void mouseReleased(MouseEvent event)
				{
					selectionMade();
				}

				@Override
				public void mouseWheelMoved(MouseWheelEvent event)
				{
					moveTo(position + 3 * event.getWheelRotation());
				}
			};
			textArea.addMouseListener(mouse);
			textArea.addMouseWheelListener(mouse);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Every line of the file */
	public ArrayList<String> getLines()
	{
		return lines;
	}

	/** The first line shown (counted from 0) */
	public int getPosition()
	{
		return position;
	}

	/** Reads the file (none when it doesn't exist), reports where its data begin and shows its start */
	public void setPath(String path)
	{
		lines = new ArrayList<String>();
		try
		{
			if (path != null && Tools_FileSystem.exists_file(path))
			{
				BufferedReader reader = new BufferedReader(new FileReader(path));
				try
				{
					String line;
					while ((line = reader.readLine()) != null)
						lines.add(line);
				}
				finally
				{
					reader.close();
				}
			}
			int first = 0;
			while (first < lines.size() && !Tools_Strings.startsWithNumber(lines.get(first).trim().replaceFirst("^[-+]?\\.?", "")))
				first++;
			listener.rowsCounted(this, (first < lines.size()) ? first + 1 : 1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		position = -1;
		moveTo(0);
	}

	/** Shows the lines from this one (kept inside the file) on */
	public void moveTo(int line)
	{
		line = Math.max(0, Math.min(line, lines.size() - visibleRows));
		position = line;
		refresh();
		listener.positionChanged(this);
	}

	/** Shows the lines again, with the characters of the selected field marked */
	public void refresh()
	{
		try
		{
			StringBuilder text = new StringBuilder();
			int width = 10;
			int end = Math.min(lines.size(), position + visibleRows);
			for (int i = position; i < end; i++)
			{
				text.append(lines.get(i)).append('\n');
				width = Math.max(width, lines.get(i).length());
			}
			textArea.setText(text.toString());
			StringBuilder scale = new StringBuilder();
			for (int i = 1; i <= width; i++)
				scale.append((i % 10 == 0) ? Character.forDigit((i / 10) % 10, 10) : (i % 5 == 0) ? '+' : '.');
			ruler.setText(scale.toString());

			textArea.getHighlighter().removeAllHighlights();
			if (format.selectedRow < 0 || format.selectedRow >= format.getFields().size())
				return;
			AsciiFormat.AsciiField field = format.getFields().get(format.selectedRow);
			for (int i = 0; i < end - position; i++)
			{
				int start = textArea.getLineStartOffset(i);
				int length = lines.get(position + i).length();
				if (field.start > length)
					continue;
				textArea.getHighlighter().addHighlight(start + field.start - 1, start + Math.min(field.end, length), marker);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// hands the characters selected on one line to the listener
	protected void selectionMade()
	{
		try
		{
			int from = textArea.getSelectionStart();
			int to = textArea.getSelectionEnd();
			if (to <= from)
				return;
			int line = textArea.getLineOfOffset(from);
			int lineEnd = textArea.getLineEndOffset(line) - 1;
			int column = from - textArea.getLineStartOffset(line);
			listener.navigationRequested(this, column + 1, Math.min(to, lineEnd) - from);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
