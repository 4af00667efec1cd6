/*
 * Modal dialog that fills a chosen target column of the current trace table, row by row, with the
 * first column plus scale times the second column, or with the offset where the positive-only
 * filter rejects a row. showDialog resets the flags, reloads all three column lists from the
 * table, and then shows the dialog. The Apply handler asks for confirmation, scans and writes
 * every row, saves the current section and reports the result. Progress reaches the bar through
 * setPercentDone, the scanner-monitor callback. The computed flag tells Cancel whether
 * PicksManager must recheck its picks state.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PicksManager;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ColumnArithmeticDialog extends javax.swing.JDialog implements
		ActionListener, ITraceTableScannerMonitor {
	protected JButton applyButton;
	protected JButton cancelButton;

	protected JTextField scaleField;
	protected JTextField offsetField;
	protected ComboStringListWrapper firstColumnCombo;
	protected ComboStringListWrapper secondColumnCombo;
	protected ComboStringListWrapper targetColumnCombo;

	protected JProgressBar progressBar;
	protected JCheckBox positiveOnlyCheckBox;

	/**
	 * Set true only after a scan runs to the last row; showDialog clears it each time the dialog
	 * opens.
	 */
	public boolean finished;

	/**
	 * Shared dialog created lazily by getInstance, so the widgets and their entries persist
	 * between openings.
	 */
	protected static ColumnArithmeticDialog instance;

	/**
	 * Marks that the table was changed since the dialog was opened; Cancel reads it and then
	 * clears it.
	 */
	protected boolean computed;

	private static final String[] STRINGS;

	static {
		// Nineteen slots are filled by two unpack runs; the second run starts at the count
		// returned by the first.
		String[] strings = new String[19];
		int count = unpack("", '+', 53, strings, 0);
		unpack("", '\u001e', 46, strings, count);
		STRINGS = strings;
		instance = null;
	}

	// Reads length-prefixed encoded entries from the packed data into out, starting at index.
	private static int unpack(String data, char firstLength, int key,
			String[] out, int index) {
		// Entries are laid out as chars, length char, chars, and so on, with the first length
		// passed in. Starting at -1 lets the increment at the loop top land on 0 at first, and
		// later step past each length char.
		int pos = -1;
		char size = firstLength;
		while (true) {
			pos++;
			if (data.length() == 0) return index;
			out[index++] = decode(data.substring(pos, pos + size), key);
			pos += size;
			if (pos >= data.length())
				return index;
			size = data.charAt(pos);
		}
	}

	/**
	 * Each char is XORed with key XOR a mask that cycles every seven positions, so the same key
	 * with a different position gives a different result.
	 */
	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int mask;
			switch (n % 7) {
			case 0:
				mask = 60;
				break;
			case 1:
				mask = 127;
				break;
			case 2:
				mask = 14;
				break;
			case 3:
				mask = 11;
				break;
			case 4:
				mask = 60;
				break;
			case 5:
				mask = 17;
				break;
			default:
				mask = 89;
				break;
			}
			chars[n] = (char) (chars[n] ^ (key ^ mask));
		}
		// Interned so that equal decoded texts share one String instance.
		return new String(chars).intern();
	}

	public static ColumnArithmeticDialog getInstance() {
		try {
			if (instance == null)
				instance = new ColumnArithmeticDialog();
			return instance;
		} catch (Exception e) {
			e.printStackTrace();
			// If construction throws, callers receive null and the next call tries again.
			return null;
		}

	}

	/**
	 * Protected so that callers go through getInstance, or through a subclass.
	 */
	protected ColumnArithmeticDialog() {
		this.applyButton = new JButton(STRINGS[18]);
		this.cancelButton = new JButton(STRINGS[11]);

		this.scaleField = new JTextField(STRINGS[3]);
		this.offsetField = new JTextField("");
		this.firstColumnCombo = new ComboStringListWrapper();
		this.secondColumnCombo = new ComboStringListWrapper();
		this.targetColumnCombo = new ComboStringListWrapper();
		this.progressBar = new JProgressBar();

		this.positiveOnlyCheckBox = new JCheckBox(STRINGS[6]);
		this.finished = false;
		this.computed = false;

		try {
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget vertical = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, null);

			GridLayoutWidget grid = vertical.createGridLayoutWidget(3, STRINGS[2], 0);

			int row = 0;

			grid.addSimple(row++, new JLabel(STRINGS[10]), firstColumnCombo);
			grid.addSimple(row++, new JLabel(STRINGS[12]), secondColumnCombo);
			grid.addSimple(row++, new JLabel(STRINGS[14]), scaleField);
			grid.addSimple(row++, new JLabel(STRINGS[5]), targetColumnCombo);
			grid.addSimple(row++, new JLabel(STRINGS[0]), offsetField);

			vertical.createLabel(STRINGS[4], 2, 0);
			vertical.addComponent(this.positiveOnlyCheckBox, 0);

			this.positiveOnlyCheckBox.setSelected(true);
			// With a maximum of 1000, setPercentDone maps each percent to tenths, giving 0.1%
			// steps.
			this.progressBar.setMaximum(1000);
			vertical.addComponent(this.progressBar, 0);

			LinearLayoutWidget horizontalButtons = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 3, null);
			horizontalButtons.addComponent(this.applyButton, 0);
			horizontalButtons.addComponent(this.cancelButton, 0);
			this.applyButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			horizontalButtons.addStretch(10);

			this.getContentPane().add(vertical, STRINGS[1]);
			this.getContentPane().add(horizontalButtons, STRINGS[7]);
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			// Hiding instead of disposing native state keeps the shared instance reusable.
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
			this.pack();
			this.setSize(this.getSize().width + 100, this.getSize().height);
			this.setTitle(STRINGS[16]);
			this.setLocationRelativeTo(null);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		RefractionContext[] contexts = RefractionRegistry.getContexts();
		try {
			if (ev.getSource() == this.cancelButton) {
				if (this.computed)
					PicksManager.getInstance().checkPicksState();
				this.computed = false;
				this.dispose();
				return;
			}
			// Both values are read through Tools_Widget.extractDouble with 0.0 as the default and
			// ±20,000,000 as limits, and are then narrowed to float.
			float scale = (float) Tools_Widget.extractDouble(this.scaleField,
					0.0, -20000000.0, 20000000.0);
			float offset = (float) Tools_Widget.extractDouble(this.offsetField,
					0.0, -20000000.0, 20000000.0);

			// Cancel has already returned, so any other source than Apply stops here after
			// parsing.
			if (ev.getSource() != this.applyButton)
				return;

			boolean positiveOnly = this.positiveOnlyCheckBox.isSelected();

			ITraceTable traceTable = RefractionContext.getInstance().getTraceSource()
					.traceTable();

			String first = this.firstColumnCombo.getSelectedString();
			String second = this.secondColumnCombo.getSelectedString();
			String target = this.targetColumnCombo.getSelectedString();

			int result = JOptionPane.showConfirmDialog(this, STRINGS[17] + target + "",  STRINGS[15],
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

			// OK_OPTION and YES_OPTION share the value 0, so pressing OK passes this test.
			if (result != JOptionPane.YES_OPTION)
				return;

			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Column names come from the combos, which refreshColumnLists filled from this same
			// table.
			int firstColumn = traceTable.column_indexOfColumn(first);
			int secondColumn = traceTable.column_indexOfColumn(second);
			int targetColumn = traceTable.column_indexOfColumn(target);

			// without contexts the scan stops at the first row and the dialog state is left as is
			boolean scanned = true;
			for (long traceNumber = 0; traceNumber < traceTable.rowCount(); traceNumber++) {
				float firstValue = traceTable.getFloat(traceNumber, firstColumn);
				float secondValue = traceTable.getFloat(traceNumber,
						secondColumn);

				// Rows rejected by the positive-only filter get the offset. For example, first 2
				// and second -1 with the filter on gives value = offset.
				float value = offset;
				if (contexts == null) {
					scanned = false;
					break;
				}
				if (!positiveOnly || (firstValue > 0 && secondValue > 0)) {
					// For example, first 3, second 4 and scale 0.5 give 3 + 0.5 × 4 = 5.
					value = firstValue + scale * secondValue;
				}
				traceTable.putFloat(traceNumber, targetColumn, value);
				// Updates only every 100,000 rows, at rows 0, 100000, 200000 and so on, to keep
				// repainting cheap.
				if ((traceNumber % 100000) == 0) {
					double percent = 100.0 * traceNumber
							/ traceTable.rowCount();
					this.setPercentDone(percent);
				}
			}
			// Runs even when the scan stopped early, so rows written before the break are still
			// saved.
			traceTable.saveCurrentSection();
			if (scanned) {
				this.computed = true;
				this.finished = true;
				this.setCursor(Cursor.getDefaultCursor());
				this.progressBar.setValue(0);
			}
			
			// Shown whether or not the scan completed.
			JOptionPane.showMessageDialog(null, STRINGS[9] + target,
					STRINGS[8], JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setMessage(String s) {

	}

	@Override
	public void setPercentDone(double percent) {
		try {
			// Clamped to the range 0 to 99.99, so the bar never shows full. For example, 45.6
			// becomes 456 and 120 becomes 999.
			percent = Math.max(percent, 0.0);
			percent = Math.min(percent, 99.99);
			this.progressBar.setValue((int) (percent * 10));
			// actionPerformed runs the scan on the Swing event thread, so a queued repaint would
			// not appear until the loop ends; painting immediately shows progress during the scan.
			this.progressBar.paintImmediately(0, 0, 500, 30);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void refreshColumnLists() {
		try {
			ITraceTable traceTable = RefractionContext.getInstance().getTraceSource()
					.traceTable();

			// The same list fills all three combos, so any listed column can serve as a source or
			// as the target.
			ArrayList<String> list = traceTable.columns(STRINGS[13]);
			
			this.firstColumnCombo
					.setStringArray(list);

			this.secondColumnCombo
					.setStringArray(list);
			this.targetColumnCombo
					.setStringArray(list);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog(String title) {
		try {
			this.computed = false;
			this.finished = false;

			this.refreshColumnLists();
			this.progressBar.setValue(0);
			// The dialog is application-modal, so this call blocks until it is hidden or disposed.
			this.setVisible(true);

			this.requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
