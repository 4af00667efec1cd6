package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;

public class NewModelDialog extends JDialog implements ActionListener,
		GenericObjectListener.Listener {
	JTable table;
	DelayTimeModel models;
	RefractionTableModel tableModel;

	JButton okButton, cancelButton;
	JTextField nameField;
	LinearLayoutWidget nameRow, buttonRow;
	Boolean confirmed;
	private static final String[] labels = decodeLabels();

	public NewModelDialog() {
		super();
		confirmed = false;
		try {
			getContentPane().setLayout(new BorderLayout());
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

			setSize(850, 600);
			setLocationRelativeTo(null);
			setTitle(labels[9]);

			models = new DelayTimeModel();
			models.addRecord(new DelayRecord(ModelType.Free, models));
			models.addRecord(new DelayRecord(ModelType.Refracting, models));
			models.addRecord(new DelayRecord(ModelType.Base, models));

			tableModel = new RefractionTableModel(models);

			table = new JTable(tableModel);
			TableColumn typeColumn = table.getColumnModel().getColumn(1);
			JComboBox typeCombo = new JComboBox();
			for (int i = 0; i < ModelType.values().length; ++i) {
				typeCombo.addItem(ModelType.values()[i]);
			}
			typeColumn.setCellEditor(new DefaultCellEditor(typeCombo));

			table.getColumn(RefractionTableModel.lastColumnName)
					.setCellRenderer(new ButtonCellRenderer());
			table.getColumn(RefractionTableModel.lastColumnName)
					.setCellEditor(new ButtonCellEditor(new JCheckBox()));

			table.getColumnModel().getColumn(0).setPreferredWidth(30);
			table.getColumnModel().getColumn(1).setPreferredWidth(20);
			table.getColumnModel().getColumn(2).setPreferredWidth(20);
			table.getColumnModel().getColumn(3).setPreferredWidth(20);
			table.getColumnModel().getColumn(4).setPreferredWidth(20);
			table.getColumnModel().getColumn(5).setPreferredWidth(20);
			table.getColumnModel().getColumn(6).setPreferredWidth(200);
			JScrollPane scrollPane = new JScrollPane(table);
			getContentPane().add(scrollPane, labels[10]);

			buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			okButton = buttonRow.createButton(labels[14], this, 3);
			cancelButton = buttonRow.createButton(labels[12], this, 3);

			nameRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			nameRow.createLabel(labels[13], 0, 3);
			nameField = nameRow.createTextField(labels[5], this, 3);

			getContentPane().add(buttonRow, labels[0]);
			getContentPane().add(nameRow, labels[8]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public double getDefaultDelay() {
		double defaultDelay = 0.0;
		return defaultDelay;
	}

	public void showDialog() {
		try {
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public Boolean isConfirmed() {
		return confirmed;
	}

	Boolean validateName() {
		try {
			String name = nameField.getText();
			if (name == null) {
				JOptionPane.showMessageDialog(null, labels[3], "", 0);
				return false;
			} else if (name.length() < 3) {
				JOptionPane.showMessageDialog(null, labels[2], "", 0);
				return false;
			} else if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
				JOptionPane.showMessageDialog(null, labels[1], "", 0);
				return false;
			} else if (Tools_Strings.startsWithNumber(name)) {
				JOptionPane.showMessageDialog(null, labels[11], "", 0);
				return false;
			} else if (DelayTimeModel.exists(name)) {
				JOptionPane.showMessageDialog(null, labels[6], "", 0);
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public String getModelName() {
		return nameField.getText();
	}

	Boolean validateItems() {
		try {
			int itemCount = models.getSize();
			Boolean allValid = true;
			int lastInvalidRow = -1;

			for (int i = 0; i < itemCount; ++i) {
				if (!models.getElementAt(i).isValid()) {
					allValid = false;
					lastInvalidRow = i;
				}
			}

			if (!allValid) {
				String message = labels[7]
						+ Integer.toString(lastInvalidRow + 1);
				JOptionPane.showMessageDialog(null, message, "", 0);
				return false;
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == okButton) {
				String name = getModelName();
				if (!validateName()) {
					return;
				}
				if (!validateItems()) {
					return;
				}
				try {
					double defaultDelay = getDefaultDelay();
					models.applyDelay(defaultDelay);
				} catch (Exception error) {
					String errorMessage = error.getMessage();
					JOptionPane
							.showMessageDialog(
									null,
									labels[4]
											+ errorMessage,
									"", 0);
					return;
				}
				models.save(name, false);
				confirmed = true;
				dispose();
			}

			if (e.getSource() == cancelButton) {
				confirmed = false;
				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sender, Object object) {

	}

	private static final String[] decodeLabels() {
		String[] decoded = new String[15];
		int index = 0;
		String encoded = "".intern();
		int encodedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		int key = 17;
		// -1 while reading the first encoded string, 0 for the second
		int mode = -1;
		while (true) {
			position++;
			if (encodedLength == 0) return decoded;
			char[] chars = encoded.substring(position, position + chunkLength)
					.toCharArray();
			int charCount = chars.length;
			for (int charIndex = 0; charCount > charIndex; charIndex++) {
				char ch = chars[charIndex];
				int mask;
				switch (charIndex % 7) {
				case 0:
					mask = '\u004B';
					break;
				case 1:
					mask = '\u0050';
					break;
				case 2:
					mask = '\u006D';
					break;
				case 3:
					mask = 'I';
					break;
				case 4:
					mask = 'I';
					break;
				case 5:
					mask = '\u0013';
					break;
				default:
					mask = 'F';
					break;
				}
				ch = (char) (ch ^ (key ^ mask));
				chars[charIndex] = ch;
			}
			String word = new String(chars).intern();
			decoded[index++] = word;
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (mode == 0) {
				return decoded;
			}
			encoded = "".intern();
			encodedLength = "".length();
			chunkLength = '\n';
			position = -1;
			key = 8;
			mode = 0;
		}
	}

}
