package com.BrasaLin.Windows.Shared;

/**
 * Builds the text of a multi-line label: lines, and pairs shown as name and value in two columns.
 */
public class LabelTextBuilder
{
	protected StringBuilder text = new StringBuilder();

	public void addLine(String line)
	{
		text.append("<tr><td colspan=2>").append(line == null ? "" : line).append("</td></tr>");
	}

	public void addPair(String name, String value)
	{
		text.append("<tr><td>").append(name == null ? "" : name).append("</td><td>")
			.append(value == null ? "" : value).append("</td></tr>");
	}

	/** The label text (HTML) */
	public String build()
	{
		return "<html><table>" + text + "</table></html>";
	}
}
