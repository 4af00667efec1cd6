package com.PecosCore.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A grid of components, laid out by a GridBagLayout.
 * Cells are given as (row, column); weights as (row weight, column weight).
 */
public class GridLayoutWidget extends JPanel
{
	private static final long serialVersionUID = 1L;

	private int padding;

	/**
	 * Constructor
	 * @param padding The gap around each component in pixels
	 * @param title The border title; null for no border
	 */
	public GridLayoutWidget(int padding, String title)
	{
		super(new GridBagLayout());

		this.padding = padding;

		try
		{
			if (title != null)
				setBorder(BorderFactory.createTitledBorder(title));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public GridLayoutWidget(int padding)
	{
		this(padding, null);
	}

	public void addComponent(Component component, int row, int col)
	{
		addComponent(component, row, col, 0.0, 1.0, 1, 1);
	}

	public void addComponent(Component component, int row, int col, double rowWeight, double colWeight)
	{
		addComponent(component, row, col, rowWeight, colWeight, 1, 1);
	}

	/**
	 * Adds a component
	 * @param component The component
	 * @param row The row
	 * @param col The column
	 * @param rowWeight The share of spare height
	 * @param colWeight The share of spare width
	 * @param rowSpan The number of rows it covers
	 * @param colSpan The number of columns it covers
	 */
	public void addComponent(Component component, int row, int col, double rowWeight, double colWeight,
			int rowSpan, int colSpan)
	{
		try
		{
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(padding, padding, padding, padding);
			c.gridy = row;
			c.gridx = col;
			c.weighty = rowWeight;
			c.weightx = colWeight;
			c.gridheight = rowSpan;
			c.gridwidth = colSpan;

			add(component, c);
			revalidate();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Adds the components across one row; the first keeps its width, the others share the spare width */
	public void addSimple(int row, Component... components)
	{
		for (int col = 0; col < components.length; col++)
			addComponent(components[col], row, col, 0.0, col == 0 ? 0.0 : 1.0);
	}

	public void addSimple(int row, Component a, Component b, Component c, int wa, int wb, int wc)
	{
		addWeighted(row, new Component[] { a, b, c }, new int[] { wa, wb, wc });
	}

	public void addSimple(int row, Component a, Component b, Component c, Component d,
			int wa, int wb, int wc, int wd)
	{
		addWeighted(row, new Component[] { a, b, c, d }, new int[] { wa, wb, wc, wd });
	}

	public void addSimple(int row, Component a, Component b, Component c, Component d, Component e,
			int wa, int wb, int wc, int wd, int we)
	{
		addWeighted(row, new Component[] { a, b, c, d, e }, new int[] { wa, wb, wc, wd, we });
	}

	private void addWeighted(int row, Component[] components, int[] weights)
	{
		for (int col = 0; col < components.length; col++)
			addComponent(components[col], row, col, 0.0, weights[col]);
	}

	public JLabel createLabel(String text, int row, int col)
	{
		return createLabel(text, row, col, 0.0, 0.0);
	}

	public JLabel createLabel(String text, int row, int col, double rowWeight, double colWeight)
	{
		JLabel label = new JLabel(text);
		addComponent(label, row, col, rowWeight, colWeight);
		return label;
	}

	public JButton createButton(String text, ActionListener listener, int row, int col)
	{
		JButton button = new JButton(text);
		if (listener != null)
			button.addActionListener(listener);
		addComponent(button, row, col, 0.0, 0.0);
		return button;
	}

	public JTextField createTextField(String text, int row, int col, double rowWeight, double colWeight,
			int rowSpan, int colSpan)
	{
		JTextField field = new JTextField(text);
		addComponent(field, row, col, rowWeight, colWeight, rowSpan, colSpan);
		return field;
	}
}
