package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Color cell of a table as a swatch, with an optional border in the table's background.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	protected boolean bordered;

	public ColorRenderer(boolean bordered)
	{
		this.bordered = bordered;
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		setBackground((Color) value);
		if (bordered)
			setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5,
					isSelected ? table.getSelectionBackground() : table.getBackground()));
		return this;
	}
}
