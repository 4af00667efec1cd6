/*
 * Shows the entries held by `ExceptionMonitor` in one table and the selected entry's details in a
 * second table, with a button that tells the monitor to save its current state. The monitor
 * singleton is the entry table's model, and each entry is itself a table model that is placed in
 * the detail table when its row is selected. The panel registers with the monitor, and an
 * `ExceptionAdded` message triggers `reset`, which clears the details, refreshes the entry table
 * and shows a red status. Errors are printed with `printStackTrace` instead of being passed to
 * `ExceptionMonitor.add`.
 */
package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.ExceptionMonitorEntry;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * {@link ExceptionMonitor} content panel
 *
 */
public class ExceptionMonitorPanel extends LinearLayoutWidget implements
		ActionListener, ListSelectionListener, GenericObjectListener.Listener {

	/** The save button */
	protected JButton saveButton;

	/** The status label */
	protected JLabel statusLabel;

	/** The entry table */
	protected ScrollTablePane entryTable = new ScrollTablePane();

	/** The detail table */
	protected ScrollTablePane detailTable = new ScrollTablePane();

	/**
	 * Constructor
	 */
	public ExceptionMonitorPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		
		try {
			// A horizontal row holding the save button and the status label, placed above both
			// tables.
			LinearLayoutWidget row =
					createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
	
			saveButton = row.createButton(texts[2], this, 0);
	
			statusLabel = row.createLabel("", 0, 10);
			addComponent(entryTable, 10);
			addComponent(new JLabel(texts[0]), 0);
			addComponent(detailTable, 10);
			// Using the monitor singleton as the model makes the entry table's rows reflect the
			// monitor's entries directly.
			entryTable.getTable().setModel(ExceptionMonitor.instance());
			entryTable.getTable().getSelectionModel()
					.addListSelectionListener(this);
			entryTable.setColumnWidth(0, 410);
			entryTable.setColumnWidth(1, 310);
	
			// Registration must come after the tables are built, because each `ExceptionAdded`
			// message calls `reset`, which uses them.
			ExceptionMonitor.instance().getListenerController().addListener(this);

			reset();
			// `reset` has just set the red status text, so blanking it here makes the panel start
			// with an empty status.
			statusLabel.setText("");
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reset to initial state
	 */
	protected void reset() {
		try {
			detailTable.getTable().setModel(new DefaultTableModel());
			// Tells every view of the monitor model to reload all rows, so newly added entries
			// appear.
			ExceptionMonitor.instance().fireTableDataChanged();
			statusLabel.setText(texts[1]);
			statusLabel.setForeground(Color.red);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data) {
		try {
			// Only `ExceptionMonitor.Message` values sent by the monitor singleton are handled;
			// any other source or payload is ignored.
			if(	(source != ExceptionMonitor.instance()) || (data == null) ||
				!(data instanceof ExceptionMonitor.Message)) {
				return;
			}
			
			ExceptionMonitor.Message message = (ExceptionMonitor.Message)data;
			if(message == ExceptionMonitor.Message.ExceptionAdded) {
				reset();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent ev) {
		try {
			// Clearing first means an empty selection or a missing entry leaves the detail table
			// blank instead of showing a stale entry.
			detailTable.getTable().setModel(new DefaultTableModel());
			int[] selection = entryTable.getTable().getSelectedRows();

			if(selection == null) {
				return;
			}

			if(selection.length < 1) {
				return;
			}

			// Only the first selected row is shown: with rows 2 and 5 selected, entry 2 is
			// displayed.
			ExceptionMonitorEntry entry =
					ExceptionMonitor.instance().getEntry(selection[0]);

			if(entry == null) {
				return;
			}

			detailTable.getTable().setModel(entry);
			detailTable.setColumnWidth(0, 410);
			detailTable.setColumnWidth(1, 310);
			// Column 2 keeps its default width; only columns 0, 1 and 3 are sized.
			detailTable.setColumnWidth(3, 310);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			if(ev.getSource() == saveButton) {
				String status =
						ExceptionMonitor.instance().saveCurrentState();
				statusLabel.setText(status);
				// Blue separates the save result from the red status that `reset` sets.
				statusLabel.setForeground(Color.blue);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Constant string array */
	private static final String[] texts;

	// Decodes the packed string table in length-prefixed chunks
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the first chunk; this block decodes a single table and stops once the offset
		// reaches the end.
		char chunkLength = '\u001e';
		int offset = -1;

		while(true) {
			offset++;
			if(packedLength==0) break;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();

			for(int index = 0; index < chars.length; index++) {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 68;
					break;
				case 1:
					mask = 54;
					break;
				case 2:
					mask = 29;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 89;
					break;
				default:
					mask = 61;
					break;
				}
				// Uses the fixed key 99 XOR the mask chosen by position mod 7; for example, index
				// 3 gives mask 64.
				chars[index] = (char)(chars[index] ^ (99 ^ mask));
			}

			decoded[count++] = new String(chars).intern();

			// Past the end means every chunk is decoded; otherwise the character at `offset` holds
			// the next chunk length.
			if((offset += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(offset);
		}

		texts = decoded;
	}

}
