package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A modal question with one button per answer. The constructor returns when the user has answered;
 * choice then holds the label of the pressed button ("" when the dialog was closed).
 */
public class Prompt extends JDialog
{
	private static final long serialVersionUID = 1L;

	/** The answers, each a heading, an explanation and a button label */
	public static class Builder
	{
		protected ArrayList<String[]> options = new ArrayList<String[]>();

		public void add(String heading, String text, String label)
		{
			options.add(new String[] { heading, text, label });
		}
	}

	/** The label of the pressed button */
	public String choice = "";

	public Prompt(String heading, Component parent, String title, Builder builder)
	{
		super(parent == null ? null : SwingUtilities.getWindowAncestor(parent), title, ModalityType.APPLICATION_MODAL);
		try
		{
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 5, null);
			if (heading != null)
				layout.addComponent(new JLabel(heading), 0);
			for (String[] option : builder.options)
			{
				LinearLayoutWidget row = layout.createHorizontal(0, null, 0);
				JButton button = new JButton(option[2]);
				button.addActionListener(event -> { choice = (option[2] == null) ? "" : option[2]; dispose(); });
				row.addComponent(button, 0);
				LinearLayoutWidget text = row.createVertical(0, null, 10);
				JLabel label = new JLabel(option[0]);
				label.setFont(label.getFont().deriveFont(Font.BOLD));
				text.addComponent(label, 0);
				if (option[1] != null)
					text.addComponent(new JLabel(option[1]), 0);
			}
			setContentPane(layout);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setLocationRelativeTo(parent);
			setVisible(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
