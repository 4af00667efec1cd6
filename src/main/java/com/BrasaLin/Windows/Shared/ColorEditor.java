/*
 * The table passes the cell's current Color to the editor, which shows it as the button's
 * background and returns the button. A click opens a colour chooser seeded with that colour.
 * Editing then stops, and the table reads back the chosen colour, or the old one if the chooser
 * was cancelled.
 */
package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a Color cell of a table: a click on the cell opens a colour chooser.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
	private static final long serialVersionUID = 1L;

	protected Color color;

	protected JButton button = new JButton();

	public ColorEditor()
	{
		// With no border painted, the button shows only its fill colour.
		button.setBorderPainted(false);
		button.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			Color chosen = JColorChooser.showDialog(button, null, color);
			// A cancelled chooser returns null, which leaves the earlier colour in place.
			if (chosen != null)
				color = chosen;
			// Editing stops on a cancel as well, so the table commits the colour unchanged.
			fireEditingStopped();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public Object getCellEditorValue()
	{
		return color;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		color = (Color) value;
		button.setBackground(color);
		return button;
	}
}
