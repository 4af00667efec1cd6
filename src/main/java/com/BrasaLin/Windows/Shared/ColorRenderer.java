package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Color cell of a table as a swatch, with a border in the table's background (bordered is always so).
 */
public class ColorRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public ColorRenderer(boolean bordered)
	{
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		setBackground((Color) value);
		setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5,
				isSelected ? table.getSelectionBackground() : table.getBackground()));
		return this;
	}
}
