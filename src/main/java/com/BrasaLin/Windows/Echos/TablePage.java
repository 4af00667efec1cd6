/*
 * Collects attribute names typed one per line and turns them, with the answers of the survey's
 * primary and secondary questions, into an EchosDefaults. Next is allowed once at least one
 * non-blank line exists. The page keeps nothing but the text area, so entering, resetting and
 * leaving do nothing.
 */
package com.BrasaLin.Windows.Echos;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchoItem;
import com.BrasaLin.Echos.EchosDefaults;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * An Echos wizard page listing the attributes (one name a line) to import into the shot or receiver table.
 */
@SuppressWarnings("serial")
public class TablePage extends LinearLayoutWidget implements WizardPage
{
	public TablePage(boolean editable, String title, String label, SurveyState settings, TableProvider tables, boolean stations)
	{
		super(Direction.Vertical, 3, title);

		try
		{
			this.settings = settings;
			addComponent(new JLabel(label), 0);
			namesArea.setEditable(editable);
			addComponent(new JScrollPane(namesArea), 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Builds a new EchosDefaults on every call, so each caller gets its own copy. Blank lines are
	 * skipped and names are trimmed; for example, the text " a\n\n b " gives the items "a" and
	 * "b".
	 */
	public EchosDefaults getDefaults()
	{
		EchosDefaults defaults = new EchosDefaults();

		try
		{
			defaults.keyColumn = settings.primaryQuestion.answer;
			defaults.lineColumn = settings.secondaryQuestion.answer;

			for (String name : namesArea.getText().split("\n"))
			{
				if (name.trim().length() > 0)
					defaults.getItems().add(new EchoItem(name.trim()));
			}
		}
		catch (Exception e)
		{
			// An exception partway through still returns the defaults filled so far.
			ExceptionMonitor.add(e);
		}

		return defaults;
	}

	@Override
	public GenericObjectListener getObjectListener()
	{
		return null;
	}

	@Override
	public void resetPage()
	{
	}

	@Override
	public void enterPage()
	{
	}

	@Override
	public boolean canProceed()
	{
		// Rebuilds the whole defaults from the current text each time it is asked.
		return getDefaults().getItems().size() > 0;
	}

	@Override
	public void leavePage()
	{
	}

	protected SurveyState settings;
	protected JTextArea namesArea = new JTextArea(10, 30);
}
