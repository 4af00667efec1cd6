/*
 * Lists the delay-time refractor layers in a table, one row per layer, with the offset where that
 * layer starts and the offset where the next one starts. The rows come from the project's
 * DelayTimeCalculator. When editable, the start offsets can be changed and rows added or removed
 * at the end, and OK writes them back through the delay-time context and broadcasts PicksChanged.
 * When read-only, the dialog reloads its rows on PicksChanged and ProjectVersionChanged messages.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The refractor layers of the project's delay-time solution, one row a layer with the offsets of the traces it
 * takes. For PickKind.Picks the start offsets (the picks) can be edited, layers added and removed, and OK keeps
 * them in the project; for PickKind.Traces the dialog only shows them, as they are now (PicksChanged, ProjectVersionChanged).
 */
public class PicksDialog extends JDialog implements ActionListener, Messenger.Listener
{
	public PicksDialog(DelayTimeOptions.PickKind kind, boolean modal)
	{
		editable = kind == DelayTimeOptions.PickKind.Picks;
		try
		{
			load();
			// updateRanges writes only to column 2, so its own setValueAt calls fire column-2
			// events and do not trigger this listener again.
			model.addTableModelListener(event -> { if (event.getColumn() == 1) updateRanges(); });
			// Only the read-only dialog listens for messages. The editable one keeps the user's
			// edits unchanged until OK or Close.
			if (!editable)
				Messenger.singleton().addListenerWhileDisplayable(this, this);

			LinearLayoutWidget south = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			addButton.setEnabled(editable);
			removeButton.setEnabled(editable);
			okButton.setEnabled(editable);
			south.addComponent(addButton, 0);
			south.addComponent(removeButton, 0);
			south.addStretch(10);
			south.addComponent(okButton, 0);
			south.addComponent(closeButton, 0);
			addButton.addActionListener(this);
			removeButton.addActionListener(this);
			okButton.addActionListener(this);
			closeButton.addActionListener(this);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
			getContentPane().add(south, BorderLayout.SOUTH);
			setTitle(editable ? "Delay-time layer picks" : "Delay-time layer traces");
			setModal(modal);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setLocationRelativeTo(null);
			// With modal set, setVisible blocks here until the dialog is closed.
			setVisible(true);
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
			// Any open edit is committed first, so offsetAt reads the value just typed rather than
			// the old one.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			if (e.getSource() == addButton)
			{
				int rows = model.getRowCount();
				// A new row continues the numbering and starts 1000 past the last start offset, or
				// at 0.0 when the table is empty. For example, two rows ending at 1500 get a third
				// row {3, 2500.0}.
				model.addRow(new Object[] { rows + 1, (rows == 0) ? 0.0 : offsetAt(rows - 1) + 1000.0, null });
			}
			if (e.getSource() == removeButton && model.getRowCount() > 0)
				model.removeRow(model.getRowCount() - 1);
			if (e.getSource() == okButton)
			{
				// Offsets are passed in row order, not sorted. Text that does not parse throws
				// NumberFormatException, which goes to ExceptionMonitor and leaves the dialog
				// open.
				double[] offsets = new double[model.getRowCount()];
				for (int row = 0; row < offsets.length; row++)
					offsets[row] = offsetAt(row);
				DelayTimeCalculator picks = new DelayTimeCalculator();
				picks.setStartOffsets(offsets);
				RefractionContext.getInstance().getDelayTimeContext().apply(picks);
				// Broadcasting PicksChanged makes any open read-only PicksDialog reload the new
				// layers.
				Messenger.broadcast(Messenger.Message.PicksChanged, this, null);
				dispose();
			}
			if (e.getSource() == closeButton)
				dispose();
			// This also runs after dispose, which only changes the table model.
			updateRanges();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Shows the project's layers */
	protected void load()
	{
		model.setRowCount(0);
		DelayTimeCalculator calculator = RefractionContext.getInstance().getDelayTimeContext().getCalculator();
		// Layers are numbered from 1 to count(), and each row number is the layer index passed to
		// getStartOffset.
		for (int layer = 1; layer <= calculator.count(); layer++)
			model.addRow(new Object[] { layer, calculator.getStartOffset(layer), null });
		updateRanges();
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object argument)
	{
		try
		{
			if (message == Messenger.Message.PicksChanged || message == Messenger.Message.ProjectVersionChanged)
				load();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected double offsetAt(int row)
	{
		// Cells hold either the Double values from load or the add button, or the text the user
		// typed, so the value is parsed through toString.
		return Double.parseDouble(model.getValueAt(row, 1).toString());
	}

	/** Shows in each row the offset at which the next layer starts */
	protected void updateRanges()
	{
		for (int row = 0; row < model.getRowCount(); row++)
			model.setValueAt((row + 1 < model.getRowCount()) ? model.getValueAt(row + 1, 1) : null, row, 2);
	}

	protected final boolean editable;
	protected final DefaultTableModel model = new DefaultTableModel(new Object[] { "Layer", "From offset", "To offset" }, 0)
	{
		@Override
		public boolean isCellEditable(int row, int column)
		{
			// Only the start offset can be edited, and only in the editable dialog. editable is
			// read on each call, so its value at construction applies.
			return editable && column == 1;
		}
	};
	protected final JTable table = new JTable(model);
	protected final JButton addButton = new JButton("Add layer");
	protected final JButton removeButton = new JButton("Remove layer");
	protected final JButton okButton = new JButton("OK");
	protected final JButton closeButton = new JButton("Close");
}
