/*
 * Shows a SurveyKeyPanel above a red message line. canProceed tries to open the survey named in
 * the panel and stores it in the shared SurveyState, so the Next check itself loads the survey.
 * leavePage then copies the survey name and line index into that state.
 */
package com.BrasaLin.Windows.Echos;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosLoader;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * The Echos wizard page that chooses the survey and its line: Next opens the survey through EchosLoader and
 * shows why when it can not be opened.
 */
@SuppressWarnings("serial")
public class TimePage extends LinearLayoutWidget implements WizardPage
{
	public TimePage(String title, SurveyState settings, TableProvider tables, String label)
	{
		super(Direction.Vertical, 3, title);

		try
		{
			this.settings = settings;
			addComponent(new JLabel(label), 0);
			addComponent(keyPanel, 0);
			addComponent(messageLabel, 0);
			messageLabel.setForeground(Color.red);
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getObjectListener()
	{
		return null;
	}

	@Override
	public void resetPage()
	{
		// A single space rather than empty text keeps the label one text line high.
		messageLabel.setText(" ");
	}

	@Override
	public void enterPage()
	{
	}

	@Override
	public boolean canProceed()
	{
		try
		{
			// The survey is reopened on every check, replacing any survey stored by an earlier
			// attempt.
			settings.survey = EchosLoader.openSurvey(keyPanel.getSurveyName(), keyPanel.getSurveyId(), 0);
			messageLabel.setText(" ");
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// On failure the stored survey is cleared, so no survey from an earlier attempt is
			// left behind, and the exception's message is shown.
			settings.survey = null;
			messageLabel.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public void leavePage()
	{
		// Reads the panel again instead of reusing what canProceed saw; the name and line here
		// come from the fields as they stand on leaving.
		settings.name = keyPanel.getSurveyName();
		settings.answerIndex = keyPanel.getLineIndex();
	}

	protected SurveyState settings;
	protected SurveyKeyPanel keyPanel = new SurveyKeyPanel();
	protected JLabel messageLabel = new JLabel(" ");
}
