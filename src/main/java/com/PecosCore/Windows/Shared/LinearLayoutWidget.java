package com.PecosCore.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A row or a column of components, laid out by a GridBagLayout.
 * Each component gets a weight that shares out the spare length along the direction.
 */
public class LinearLayoutWidget extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** The direction in which components are added */
	public enum Direction
	{
		Horizontal, Vertical
	}

	private Direction direction;
	private int padding;
	private int count = 0;

	/**
	 * Constructor
	 * @param direction Horizontal or vertical
	 * @param padding The gap around each component in pixels
	 * @param title The border title; null for no border
	 */
	public LinearLayoutWidget(Direction direction, int padding, String title)
	{
		super(new GridBagLayout());

		this.direction = direction;
		this.padding = padding;

		try
		{
			if (title != null)
				setBorder(BorderFactory.createTitledBorder(title));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public static LinearLayoutWidget vert(int padding, String title)
	{
		return new LinearLayoutWidget(Direction.Vertical, padding, title);
	}

	public static LinearLayoutWidget horz(int padding, String title)
	{
		return new LinearLayoutWidget(Direction.Horizontal, padding, title);
	}

	/**
	 * Adds a component after the ones already added
	 * @param component The component
	 * @param weight The share of spare length along the direction
	 */
	public void addComponent(Component component, int weight)
	{
		try
		{
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(padding, padding, padding, padding);

			if (direction == Direction.Horizontal)
			{
				c.gridx = count;
				c.gridy = 0;
				c.weightx = weight;
				c.weighty = 1.0;
			}
			else
			{
				c.gridx = 0;
				c.gridy = count;
				c.weightx = 1.0;
				c.weighty = weight;
			}

			count++;
			add(component, c);
			revalidate();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Adds empty space that takes the given share of spare length */
	public void addStretch(int weight)
	{
		addComponent(new JLabel(), weight);
	}

	/** Adds a horizontal pair of components as one entry */
	public void addHorzPair(Component first, int firstWeight, Component second, int secondWeight)
	{
		LinearLayoutWidget pair = createHorizontal(0, null, 0);
		pair.addComponent(first, firstWeight);
		pair.addComponent(second, secondWeight);
	}

	/** Adds a fixed gap of the given size in pixels */
	public void createGapLabel(int size)
	{
		JLabel label = new JLabel();
		label.setPreferredSize(new Dimension(size, size));
		label.setMinimumSize(new Dimension(size, size));
		addComponent(label, 0);
	}

	public JButton createButton(String text, ActionListener listener, int weight)
	{
		JButton button = new JButton(text);
		if (listener != null)
			button.addActionListener(listener);
		addComponent(button, weight);
		return button;
	}

	public JLabel createLabel(String text, int alignment, int weight)
	{
		JLabel label = new JLabel(text, alignment);
		addComponent(label, weight);
		return label;
	}

	public JCheckBox createCheckBox(String text, int weight, ActionListener listener)
	{
		JCheckBox box = new JCheckBox(text);
		if (listener != null)
			box.addActionListener(listener);
		addComponent(box, weight);
		return box;
	}

	public JTextField createTextField(String text, ActionListener listener, int weight)
	{
		JTextField field = new JTextField(text);
		if (listener != null)
			field.addActionListener(listener);
		addComponent(field, weight);
		return field;
	}

	/** Adds a label and a text field as one horizontal entry; returns the field */
	public JTextField createSubTextField(String label, String text, ActionListener listener)
	{
		JTextField field = new JTextField(text);
		if (listener != null)
			field.addActionListener(listener);
		addHorzPair(new JLabel(label), 0, field, 10);
		return field;
	}

	/** Adds a label and a combo box as one horizontal entry; returns the combo box */
	public JComboBox<String> createSubComboBox(String label, ItemListener listener)
	{
		JComboBox<String> box = new JComboBox<String>();
		if (listener != null)
			box.addItemListener(listener);
		addHorzPair(new JLabel(label), 0, box, 10);
		return box;
	}

	public GridLayoutWidget createGridLayoutWidget(int padding, String title, int weight)
	{
		GridLayoutWidget grid = new GridLayoutWidget(padding, title);
		addComponent(grid, weight);
		return grid;
	}

	public GridLayoutWidget createGridLayoutWidget(int padding, int weight)
	{
		return createGridLayoutWidget(padding, null, weight);
	}

	public LinearLayoutWidget createLinearLayoutWidget(Direction direction, int padding, String title, int weight)
	{
		LinearLayoutWidget widget = new LinearLayoutWidget(direction, padding, title);
		addComponent(widget, weight);
		return widget;
	}

	public LinearLayoutWidget createHorizontal(int padding, String title, int weight)
	{
		return createLinearLayoutWidget(Direction.Horizontal, padding, title, weight);
	}

	public LinearLayoutWidget createVertical(int padding, String title, int weight)
	{
		return createLinearLayoutWidget(Direction.Vertical, padding, title, weight);
	}
}
