/*
 * Shows one question's text as the label of a field prefilled with its answer. Next is allowed
 * only when the trimmed answer is non-empty. Leaving the page writes the trimmed text back into
 * the question, and resetPage puts the question's answer back into the field.
 */
package com.BrasaLin.Windows.Echos;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.Question;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JTextField;

/**
 * The Echos wizard page that asks the survey's primary question (the column matching the rows).
 */
@SuppressWarnings("serial")
public class ConfigPage extends LinearLayoutWidget implements WizardPage
{
	public ConfigPage(SurveyState settings)
	{
		this(settings.primaryQuestion);
	}

	/**
	 * Subclasses pass another question of the same survey state; the field takes its label from
	 * the question's text.
	 */
	protected ConfigPage(Question question)
	{
		super(Direction.Vertical, 3, null);

		try
		{
			this.question = question;
			answerField = createSubTextField(question.text, question.answer, null);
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
		answerField.setText(question.answer);
	}

	@Override
	public void enterPage()
	{
	}

	@Override
	public boolean canProceed()
	{
		// Whitespace alone counts as empty, so an answer of only spaces keeps Next disabled.
		return answerField.getText().trim().length() > 0;
	}

	@Override
	public void leavePage()
	{
		question.answer = answerField.getText().trim();
	}

	protected Question question;
	protected JTextField answerField;
}
