package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

public class ColumnExportDialog extends javax.swing.JDialog implements
		ActionListener {

	protected JButton exportButton;
	protected JButton closeButton;

	protected ComboStringListWrapper columnCombo;

	public boolean exported;

	private static final String[] STRINGS;

	static {
		String[] strings = new String[7];
		int count = unpack("", '\u0006', 25, strings, 0);
		unpack("", '\u0005', 88, strings, count);
		STRINGS = strings;
	}

	// Reads length-prefixed encoded entries from the packed data into out, starting at index.
	private static int unpack(String data, char firstLength, int key,
			String[] out, int index) {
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

	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int mask;
			switch (n % 7) {
			case 0:
				mask = 40;
				break;
			case 1:
				mask = 54;
				break;
			case 2:
				mask = 82;
				break;
			case 3:
				mask = 64;
				break;
			case 4:
				mask = 39;
				break;
			case 5:
				mask = 97;
				break;
			default:
				mask = 74;
				break;
			}
			chars[n] = (char) (chars[n] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	public ColumnExportDialog() {
		this.exportButton = new JButton(STRINGS[4]);
		this.closeButton = new JButton(STRINGS[1]);

		this.columnCombo = new ComboStringListWrapper();

		this.exported = false;

		try {
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget vertical = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, null);

			GridLayoutWidget grid = vertical.createGridLayoutWidget(3, 0);

			grid.addSimple(0, new JLabel(STRINGS[3]), columnCombo);

			this.columnCombo.setPreferredSelected(STRINGS[6]);
			
			vertical.addStretch(10);

			LinearLayoutWidget horizontalButtons = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 3, null);
			horizontalButtons.addComponent(this.exportButton, 0);
			horizontalButtons.addComponent(this.closeButton, 0);
			this.exportButton.addActionListener(this);
			this.closeButton.addActionListener(this);
			horizontalButtons.addStretch(10);

			this.getContentPane().add(vertical, STRINGS[0]);
			this.getContentPane().add(horizontalButtons, STRINGS[5]);
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
			this.pack();
			this.setSize(this.getSize().width + 100, this.getSize().height);
			this.setTitle(STRINGS[2]);
			this.setLocationRelativeTo(null);			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog() {
		try {
			this.exported = false;
			ITraceTable traceTable = RefractionContext.getInstance().getTraceSource()
					.traceTable();
			ArrayList<String> list = traceTable.columns();

			this.columnCombo.setStringArray(list);
			this.setVisible(true);

			this.requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected boolean shouldProceed(){
		return true;
	}


	@Override
	public void actionPerformed(java.awt.event.ActionEvent ev) {
		try {
			if (ev.getSource() == this.exportButton) {
				RefractionContext.getInstance().getTraceSource()
						.traceTable();

				String column = this.columnCombo.getSelectedString();
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				boolean selectedValuesOnly = false;
				RefractionContext.getInstance().getTraceSource()
						.exportColumn(column, selectedValuesOnly);
				this.setCursor(Cursor.getDefaultCursor());
				this.exported = true;
				this.dispose();
			}
			if (ev.getSource() == this.closeButton) {
				this.dispose();
				return;
			}

		} catch (Exception e) {
			this.setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(e);
		}
	}
}
