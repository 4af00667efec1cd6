/*
 * Three labelled text fields; the getters return the trimmed text, or for the line field a whole
 * number.
 */
package com.BrasaLin.Windows.Echos;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import javax.swing.JTextField;

/**
 * Entry of an Echos survey: its name, its id (the key) and the line index.
 */
@SuppressWarnings("serial")
public class SurveyKeyPanel extends LinearLayoutWidget
{
	public SurveyKeyPanel()
	{
		super(Direction.Vertical, 3, null);

		try
		{
			nameField = createSubTextField("Survey", "", null);
			idField = createSubTextField("Survey id", "", null);
			lineField = createSubTextField("Line", "0", null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String getSurveyName()
	{
		return nameField.getText().trim();
	}

	public String getSurveyId()
	{
		return idField.getText().trim();
	}

	public int getLineIndex()
	{
		// Passes 0 as the default and 0 to Integer.MAX_VALUE as the bounds, matching the field's
		// initial text of 0.
		return Tools_Widget.extractInteger(lineField, 0, 0, Integer.MAX_VALUE);
	}

	protected JTextField nameField, idField, lineField;
}
