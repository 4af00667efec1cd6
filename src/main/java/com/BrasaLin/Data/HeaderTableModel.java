package com.BrasaLin.Data;

import java.awt.Component;
import java.util.HashSet;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;

/**
 * An editable view of a table of header settings: the columns made editable take the text typed or
 * chosen into the table; rows can be switched off, and are then shown greyed and kept from editing.
 */
public class HeaderTableModel extends TableModelAdapter
{
	protected HashSet<Integer> editableColumns = new HashSet<Integer>();
	protected HashSet<Integer> disabledRows = new HashSet<Integer>();

	public HeaderTableModel(Table_Abstract table)
	{
		super(table);
	}

	/** The table shown and edited */
	public Table_Abstract getData()
	{
		return table;
	}

	public void setColumnEditable(int column, boolean editable)
	{
		if (editable)
			editableColumns.add(column);
		else
			editableColumns.remove(column);
	}

	public void setRowEnabled(int row, boolean enabled)
	{
		if (enabled)
			disabledRows.remove(row);
		else
			disabledRows.add(row);
		fireTableRowsUpdated(row, row);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return editableColumns.contains(column) && !disabledRows.contains(row);
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			table.putString(row, column, (value == null) ? "" : value.toString());
			fireTableCellUpdated(row, column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** An editor that offers the choices in a drop-down list */
	public ChoiceCellEditor getChoiceEditor(List<String> choices)
	{
		return new ChoiceCellEditor(choices);
	}

	/** A renderer for the cells of a choice column */
	public ChoiceCellRenderer getChoiceRenderer()
	{
		return new ChoiceCellRenderer();
	}

	/** A renderer for the column headers */
	public HeaderRenderer getHeaderRenderer()
	{
		return new HeaderRenderer();
	}

	public static class ChoiceCellEditor extends DefaultCellEditor
	{
		public ChoiceCellEditor(List<String> choices)
		{
			super(new JComboBox<String>(choices.toArray(new String[0])));
		}
	}

	/** Shows the value as it is, greyed on switched-off rows */
	public class ChoiceCellRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable view, Object value, boolean selected, boolean focused, int row, int column)
		{
			Component cell = super.getTableCellRendererComponent(view, value, selected, focused, row, column);
			cell.setEnabled(!disabledRows.contains(view.convertRowIndexToModel(row)));
			return cell;
		}
	}

	/** Shows a column header centred in the look of the table header */
	public static class HeaderRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable view, Object value, boolean selected, boolean focused, int row, int column)
		{
			JLabel label = (JLabel)super.getTableCellRendererComponent(view, value, false, false, row, column);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			if (view != null && view.getTableHeader() != null)
			{
				label.setFont(view.getTableHeader().getFont());
				label.setBackground(view.getTableHeader().getBackground());
			}
			return label;
		}
	}
}
