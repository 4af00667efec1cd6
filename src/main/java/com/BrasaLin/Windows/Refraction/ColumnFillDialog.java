/*
 * Shows a modal dialog that overwrites every row of one column in the current trace table with a
 * single typed value. showDialog loads the column names into the combo, checks the selection and
 * blocks until the dialog is disposed or hidden; the caller then reads applied. Each combo change
 * runs validateSelection through handleGenericObjectListener, which enables OK only for columns
 * outside a fixed reserved set. OK leads to applyChange, which asks for confirmation and writes
 * the value with putInt or putDouble according to the column's type. It reports progress through
 * setPercentDone and then saves the table section.
 */
package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ColumnFillDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor, GenericObjectListener.Listener {
	protected JButton okButton = new JButton(strings[16]);
	protected JButton cancelButton = new JButton(strings[4]);
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected JTextField valueField = new JTextField("");
	protected JLabel statusLabel = new JLabel(" ");
	protected JProgressBar progressBar = new JProgressBar();
	/**
	 * Set to true only after every row is written and the section is saved; showDialog clears it,
	 * so a value from an earlier run never carries over.
	 */
	public boolean applied = false;
	
	@SuppressWarnings("resource")
	public ColumnFillDialog() {
			try {
				getContentPane().setLayout(new BorderLayout());
				LinearLayoutWidget vLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
				GridLayoutWidget gridlayout = vLayout.createGridLayoutWidget(3, null, 0);
				gridlayout.addSimple(0, new JLabel(strings[2]), columnCombo);
				gridlayout.addSimple(1, new JLabel(strings[8]), valueField);
				
				columnCombo.setPreferredSelected(strings[13]);
				// Every selection change reaches handleGenericObjectListener, which keeps the OK
				// button's state in step with the chosen column.
				columnCombo.listener().addListener(this);
				vLayout.addComponent(statusLabel, 0);
				// A maximum of 1000 lets the bar show tenths of a percent; setPercentDone scales
				// its percentage by 10 to match.
				progressBar.setMaximum(1000);
				vLayout.addComponent(progressBar, 0);
				vLayout.addStretch(10);
				
				LinearLayoutWidget hButtons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
				hButtons.addComponent(okButton, 0);
				hButtons.addComponent(cancelButton, 0);
				okButton.addActionListener(this);
				cancelButton.addActionListener(this);
				hButtons.addStretch(10);
				
				getContentPane().add(vLayout, strings[5]);
				getContentPane().add(hButtons, strings[6]);
				setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
				// Closing from the window frame only hides the dialog, so applied stays false and
				// the modal showDialog call returns.
				setDefaultCloseOperation(HIDE_ON_CLOSE);
				pack();
				// Adds 50 pixels of width to the packed size; the packed height is kept.
				setSize(getSize().width+50, getSize().height);
				setTitle(strings[9]);
				setLocationRelativeTo(null);
			} catch (Exception exc) {
					ExceptionMonitor.add(exc);
			}
	}

	@Override
	public void setPercentDone(double percentDone) {
		try {
			// Clamped to the range 0 to 99.99, so the bar stops at 999 of 1000. For example, 42.37
			// becomes 423.
			percentDone = Math.max(percentDone, 0.0);
			percentDone = Math.min(percentDone, 99.99);
			progressBar.setValue((int) (percentDone * 10));
			// The fill loop runs inside the button's action handler on the event thread, so a
			// normal repaint would wait until the loop ends; painting now keeps the bar moving.
			progressBar.paintImmediately(0, 0, 500, 30);
		} catch (Exception exc) {
				ExceptionMonitor.add(exc);
		}
	}
	
	public void setMessage(String message) {
	}
 
	/**
	 * Returns null after logging if the shared context cannot provide the database.
	 */
	protected DatabaseConnection getConnection() {
		try {
			return RefractionContext.getInstance().getDatabase();
		} catch (Exception exc) {
				ExceptionMonitor.add(exc);
				return null;
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
	}
	/**
	 * Replaces the combo entries with the live trace table's column names; if this fails, the
	 * error is logged and the old entries stay.
	 */
	protected void loadColumns() {
		try {
			ITraceTable tt = RefractionContext.getInstance().getTraceSource().traceTable();
			ArrayList<String> columnNames = null;
			columnNames = tt.columns();
			columnCombo.setStringArray(columnNames);
		} catch (Exception exc) {
				ExceptionMonitor.add(exc);
		}
	}

	public void showDialog() {
		try {
			applied = false;
			loadColumns();
			progressBar.setValue(0);
			// Runs before the dialog appears, so the OK button and status text already match the
			// first selection.
			validateSelection();
			setVisible(true);
			requestFocus();
		} catch (Exception exc) {
				ExceptionMonitor.add(exc);
		}
	}
	protected boolean validateSelection() {
		try {
			//validate selection
			String sColumn = columnCombo.getSelectedString();
			// The chosen name is matched against six reserved names, ignoring case. Any exception,
			// such as one from a null selection, is logged and treated as invalid.
			boolean illegal =
				sColumn.equalsIgnoreCase(strings[12]) ||
				sColumn.equalsIgnoreCase(strings[14]) ||
				sColumn.equalsIgnoreCase(strings[7]) ||
				sColumn.equalsIgnoreCase(strings[0]) ||
				sColumn.equalsIgnoreCase(strings[15]) ||
				sColumn.equalsIgnoreCase(strings[17]);
			if (illegal) {
				okButton.setEnabled(false);
				statusLabel.setText(strings[1]);
				statusLabel.setForeground(Color.red);
				return false;
			}
			statusLabel.setText(strings[11]);
			okButton.setEnabled(true);
			return true;
		} catch (Exception exc) {
				ExceptionMonitor.add(exc);
				return false;
		}
	}

	public void handleGenericObjectListener(Object objectListening, Object dataObject) {
		try {
			validateSelection();
		} catch (Exception e) {
				ExceptionMonitor.add(e);
		}
	}

	
	protected void applyChange() {
		EnsembleSelector.SelectorKind.names();
		try {
			// Checked again here so that OK cannot write to a reserved column.
			boolean b = validateSelection();
			if (!b) return;
			
			String sColumn = columnCombo.getSelectedString();
			int conf = JOptionPane.showConfirmDialog(this, strings[10] + sColumn + "",
					strings[3], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			// In JOptionPane, YES_OPTION has the same value as OK_OPTION, so only OK goes on;
			// Cancel or closing the prompt leaves the table untouched.
			if (conf != JOptionPane.YES_OPTION) {
				return;
			}
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			ITraceTable tt = RefractionContext.getInstance().getTraceSource().traceTable();
			int column_index = tt.column_indexOfColumn(sColumn);
			DataType dType = tt.column_type(column_index);
			// Int and Short columns get an integer write, and every other type gets a double
			// write.
			if (dType == DataType.Int || dType == DataType.Short) {
				// The field is read with a default of 0 and bounds of ±100,000,000, all passed to
				// Tools_Widget.
				int value = Tools_Widget.extractInteger(valueField, 0, -100000000, 100000000);
				for (long row=0; row<tt.rowCount(); row++) {
					tt.putInt(row, column_index, value);
					// Progress is reported once every 10,000 rows. For example, row 250,000 of
					// 1,000,000 reports 25.0, which puts the bar at 250.
					if (row % 10000 == 0) {
						setPercentDone((100.0 * row) / tt.rowCount());
					}
				}
			} else {
				double value = Tools_Widget.extractDouble(valueField, 0, -100000000.0, 100000000.0);
				for (long row=0; row<tt.rowCount(); row++) {
					tt.putDouble(row, column_index, value);
					if (row % 10000 == 0) {
						setPercentDone((100.0 * row) / tt.rowCount());
					}
				}
			}
			// Writes the filled rows out. The cursor reset, the applied flag and the dispose
			// happen only if the save succeeds.
			tt.saveCurrentSection();
			this.setCursor(Cursor.getDefaultCursor());
			progressBar.setValue(0);
			applied = true;
			// Disposing ends the modal wait, so showDialog returns to its caller.
			dispose();
		} catch (Exception exc) {
				ExceptionMonitor.add(exc);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try { 
			if (e.getSource() == okButton) {
				applyChange();
			} else if (e.getSource() == cancelButton) {
				dispose();
			}
		} catch (Exception exc) {
				this.setCursor(Cursor.getDefaultCursor());
				ExceptionMonitor.add(exc);
		}
	}

	/**
	 * Filled once by the static block below. The entries serve as widget texts, BorderLayout
	 * positions, the title, messages and the reserved column names.
	 */
	private static final String[] strings;
	 
	// Decodes the string table: length-prefixed segments, each char XOR-masked by key and position
	static {
		// There is room for 18 segments across both blocks.
		String[] decoded = new String[18];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int segmentLength = 9;
		int key = 71;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			if (dataLength == 0) break;
			// The current segment starts at pos. After each segment, the char at the following
			// position gives the next segment's length.
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				char ch = chars[j];
				// The XOR mask depends on the block key and on the char's position modulo 7, so
				// the seven constants repeat along the segment.
				switch (j % 7) {
				case 0: ch ^= key ^ '_';
				break;
				case 1: ch ^= key ^ 'H';
				break;
				case 2: ch ^= key ^ 't';
				break;
				case 3: ch ^= key ^ 't';
				break;
				case 4: ch ^= key ^ '6';
				break;
				case 5: ch ^= key ^ ';';
				break;
				default: ch ^= key ^ '*';
				break;
				}
				chars[j] = ch;
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			// Switches to the second block, with its own key and a first segment length of 5;
			// lastBlock ends the loop after it.
			data = "";
			dataLength = "".length();
			segmentLength = 5;
			pos = -1;
			key = 27;
			lastBlock = true;
		}
		strings = decoded;
	}
}
