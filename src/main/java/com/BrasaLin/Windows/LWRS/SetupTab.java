/*
 * Lists the points of a line in a single-selection table whose model reads the current line on
 * every call. When a selection settles on a row, the listener hears that row's index. selectIndex
 * lets other views move the selection; that change is reported in the same way.
 */
package com.BrasaLin.Windows.LWRS;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.BrasaLin.Seismic.SeismicLine;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The points of a line stack in a table (index, x, y, traces); the listener hears the tab and the selected
 * point's index when the selection changes.
 */
public class SetupTab extends JPanel implements ListSelectionListener
{
	private static final long serialVersionUID = 1L;

	protected static final String[] COLUMNS = { "Point", "X", "Y", "Traces" };

	protected SeismicLine profile;
	protected final JTable table = new JTable();
	protected final GenericObjectListener broadcaster = new GenericObjectListener();
	/**
	 * The model holds no data of its own; every value is read from profile, and the row count is 0
	 * when there is none.
	 */
	protected final AbstractTableModel model = new AbstractTableModel()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount()
		{
			return (profile == null) ? 0 : profile.getPointCount();
		}

		@Override
		public int getColumnCount()
		{
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return COLUMNS[column];
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			// Column 0 is the row index itself. The default branch serves column 3, the trace
			// count.
			switch (column)
			{
			case 0:
				return row;
			case 1:
				return profile.getPointX(row);
			case 2:
				return profile.getPointY(row);
			default:
				return profile.getPoint(row).traceCount;
			}
		}
	};

	public SetupTab(GenericObjectListener.Listener listener)
	{
		super(new BorderLayout());
		try
		{
			if (listener != null)
				broadcaster.addListener(listener);
			table.setModel(model);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(this);
			add(new JScrollPane(table), BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setProfile(SeismicLine profile)
	{
		this.profile = profile;
		// This event makes the table read the rows again from the new line.
		model.fireTableDataChanged();
	}

	/** Selects the point's row and shows it */
	public void selectIndex(int index)
	{
		// Indexes out of range are ignored, including any index while no line is set.
		if (index < 0 || index >= model.getRowCount())
			return;
		// A change of selection here goes through valueChanged, so the listener hears it too.
		table.setRowSelectionInterval(index, index);
		table.scrollRectToVisible(table.getCellRect(index, 0, true));
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Events sent while the selection is still adjusting, and an empty selection, are not
		// broadcast.
		if (!e.getValueIsAdjusting() && table.getSelectedRow() >= 0)
			broadcaster.broadcast(this, table.getSelectedRow());
	}
}
