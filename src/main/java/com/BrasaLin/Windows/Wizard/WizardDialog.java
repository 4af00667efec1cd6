/*
 * Runs a modal wizard over a list of Step cards in a CardLayout, with Cancel, Back and Next/Finish
 * buttons. The field index is the shared cursor: actionPerformed moves it, and updateNavigation
 * refreshes the progress text, button labels, title and visible card, then calls enterPage on
 * WizardPage steps. Pages can veto Next through canProceed, get leavePage before a move, and can
 * close the wizard by sending a matching string through their listener. Callers use start to reset
 * and show the dialog, then read finished and cancelled once the modal call returns.
 */
package com.BrasaLin.Windows.Wizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WizardDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	private static String[] stringTable;
	private static final String[] messages;

	/**
	 * Two pools are unmasked in turn, the first with seed 22 and first length 11, the second with
	 * seed 110 and first length 5. Later lengths come from the char after each entry, as in a
	 * length-prefixed list. For example, at i = 2 the key is 57, so the first pool's mask is 22 ^
	 * 57 = 47.
	 */
	static
	{
		String payload;
		String[] fragments;

		int mySize;
		int count;

		char[] chars;
		int seed, partLength, position;
		boolean secondPool;

		fragments = new String[9];
		count = 0;
		String[] temp = new String[1];
		setStringTable(temp);

		payload = "";
		mySize = "".length();
		partLength = 11;
		position = -1;
		seed = 22;
		secondPool = false;

		// two pools of length-prefixed entries, each masked with its own seed
		while (true)
		{
			position++;
			if (mySize == 0) break;
			chars = payload.substring(position, position + partLength).toCharArray();

			for (int i = 0; i < chars.length; i++)
			{
				int key;

				switch (i % 7)
				{
					case 0: key = 19; break;
					case 1: key = 14; break;
					case 2: key = 57; break;
					case 3: key = 58; break;
					case 4: key = 12; break;
					case 5: key = 61; break;
					default: key = 36; break;
				}

				chars[i] = (char)(chars[i] ^ (seed ^ key));
			}

			// The nine slots are shared by both pools, so together they may hold at most nine
			// entries.
			fragments[count++] = new String(chars).intern();

			position += partLength;
			if (position < mySize)
			{
				partLength = payload.charAt(position);
				continue;
			}

			// When the first pool runs out, the state is reset for the second. The secondPool flag
			// ends the loop once that pool is done too.
			if (secondPool)
				break;

			payload = "";
			mySize = "".length();
			partLength = 5;
			position = -1;
			seed = 110;
			secondPool = true;
		}

		messages = fragments;
	}

	protected ArrayList<Step> steps;
	protected int index;

	protected JPanel cardPanel;
	protected CardLayout cards;

	protected JLabel titleLabel; // shows the current step's title
	protected JLabel progressLabel; // shows the current position among the steps

	protected JButton nextButton, backButton, cancelButton;
	public boolean finished, cancelled;

	/**
	 * cardName is the key under which the component is added to the card panel and later shown.
	 * title is shown in the title label while the step is current.
	 */
	public static class Step
	{
		public JComponent component;
		public String title;
		public String cardName;

		public Step(JComponent component, String title, String cardName)
		{
			this.component = component;
			this.title = title;

			this.cardName = cardName;
		}
	}

	public WizardDialog(ArrayList<Step> list, String title, int width, int height)
	{
		this(list, title, width, height, false);
	}

	/**
	 * When closed is true, closing the window disposes the dialog; otherwise it only hides it. The
	 * list is kept by reference. If it is empty, updateNavigation's steps.get(0) throws, and the
	 * exception is caught and reported there.
	 */
	public WizardDialog(ArrayList<Step> list, String title, int width, int height, boolean closed)
	{
		super();

		finished = cancelled = false;
		index = 0;

		cardPanel = new JPanel();
		cards = new CardLayout();

		titleLabel = new JLabel("", JLabel.CENTER);
		progressLabel = new JLabel("", JLabel.CENTER);

		try
		{
			getContentPane().setLayout(new BorderLayout());

			// add components

			steps = list;

			cardPanel.setLayout(cards);

			titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			titleLabel.setForeground(Color.blue);
			Tools_FontChanger.changeSizeOfFont(titleLabel, 3, true);

			LinearLayoutWidget lp = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			lp.addComponent(titleLabel, 0);
			lp.addComponent(cardPanel, 10);

			for (Step step : list)
			{
				cardPanel.add(step.component, step.cardName);

				// pages may report back through their listener
				if (step.component instanceof WizardPage)
				{
					WizardPage page = (WizardPage)step.component;

					if (page.getObjectListener() != null)
						page.getObjectListener().addListener(this);
				}
			}

			// [2] add controls
			LinearLayoutWidget controls = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			cancelButton = controls.createButton(messages[4], this, 0);
			// The progress label gets weight 10, so it takes the spare width between Cancel and
			// the Back and Next buttons.
			controls.addComponent(progressLabel, 10);

			backButton = controls.createButton(messages[0], this, 0);

			nextButton = controls.createButton(messages[6], this, 0);

			// [3] bind windows

			getContentPane().add(lp, messages[1]);
			getContentPane().add(controls, messages[7]);

			updateNavigation();

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			if (closed)
				setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			else
				setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

			setSize(width, height);
			setLocationRelativeTo(null);

			setTitle(title);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * resetPage runs on every page both before and after updateNavigation, so the first page gets
	 * resetPage, then enterPage, then resetPage. Because the dialog is modal, setVisible blocks
	 * until it is disposed or hidden.
	 */
	public void start()
	{
		try
		{
			finished = false;

			for (Step step : steps)
			{
				if (step.component instanceof WizardPage)
				{
					WizardPage page = (WizardPage)step.component;

					page.resetPage();
				}
			}

			index = 0;
			updateNavigation();

			for (Step step : steps)
			{
				if (step.component instanceof WizardPage)
				{
					WizardPage page = (WizardPage)step.component;

					page.resetPage();
				}
			}

			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Null and non-String values are ignored. A case-insensitive match with messages[3] marks the
	 * wizard cancelled and not finished, then disposes it.
	 */
	@Override
	public void handleGenericObjectListener(Object source, Object value)
	{
		String temp;

		try
		{
			if (value == null)
				return;

			if (!(value instanceof String))
				return;

			temp = (String)value;

			if (temp.equalsIgnoreCase(messages[3]))
			{
				finished = false;
				cancelled = true;

				dispose();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void updateNavigation()
	{
		try
		{
			// The position is shown 1-based: with index 1 and four steps, the arguments are 2 and
			// 4.
			progressLabel.setText(String.format(messages[5], index + 1, steps.size()));

			// Only the last step gets the messages[2] label, since that Next press finishes
			// instead of advancing.
			if (index < steps.size() - 1)
				nextButton.setText(messages[8]);
			else
				nextButton.setText(messages[2]);

			backButton.setEnabled(index >= 1);

			titleLabel.setText(steps.get(index).title);
			cards.show(cardPanel, steps.get(index).cardName);

			if (steps.get(index).component instanceof WizardPage)
			{
				WizardPage page = (WizardPage)steps.get(index).component;

				page.enterPage();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == cancelButton)
			{
				finished = false;
				dispose();
			}

			// The veto is checked before leavePage, so a refused Next leaves the page and index
			// untouched.
			if (e.getSource() == nextButton && steps.get(index).component instanceof WizardPage)
			{
				WizardPage page = (WizardPage)steps.get(index).component;

				if (!page.canProceed())
					return;
			}

			if ((e.getSource() == nextButton || e.getSource() == backButton) && steps.get(index).component instanceof WizardPage)
			{
				WizardPage page = (WizardPage)steps.get(index).component;

				page.leavePage();
			}

			if (e.getSource() == nextButton)
			{
				// With three steps at index 2, the test 2 < 2 fails, so Next sets finished and
				// disposes instead of advancing.
				if (index < steps.size() - 1)
				{
					index++;
					updateNavigation();
				}
				else
				{
					finished = true;
					dispose();
				}
			}

			if (e.getSource() == backButton)
			{
				// Back does nothing on the first step, matching the button being disabled there.
				if (index >= 1)
				{
					index--;
					updateNavigation();
				}
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public static void setStringTable(String[] stringTable)
	{
		WizardDialog.stringTable = stringTable;
	}

	public static String[] getStringTable()
	{
		return stringTable;
	}
}
