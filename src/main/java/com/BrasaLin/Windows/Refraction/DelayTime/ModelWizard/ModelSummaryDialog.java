package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class ModelSummaryDialog extends JDialog implements ActionListener,
		GenericObjectListener.Listener {
	Boolean confirmed = false;
	DelayTimeWizardPage panel;
	com.BrasaLin.Refraction.DelayTime.DelayTimeModel2 model;
	LinearLayoutWidget buttonRow;
	LinearLayoutWidget extraRow;
	JButton okButton, cancelButton;
	private static final String[] labels = decodeLabels();

	public ModelSummaryDialog(DelayModel2 page, DelayTimeModel models) {
		try {
			getContentPane().setLayout(new BorderLayout());
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			setSize(800, 300);
			setLocationRelativeTo(null);

			DelayRecord cwr = page.getContext();
			String cablename = cwr.getName();
			String chartitle = page.toString();
			chartitle = labels[5] + cablename + labels[6]
					+ chartitle;
			setTitle(chartitle);

			model = new com.BrasaLin.Refraction.DelayTime.DelayTimeModel2();

			panel = new DelayTimeWizardPage(model, models);
			getContentPane().add(panel, labels[0]);

			buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			okButton = buttonRow.createButton(labels[3], this, 3);
			cancelButton = buttonRow.createButton(labels[1], this, 3);

			getContentPane().add(buttonRow, labels[4]);

			extraRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			getContentPane().add(extraRow, labels[2]);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public double getDefaultDelay() {
		double defaultDelay = 0.0;
		return defaultDelay;
	}

	public com.BrasaLin.Refraction.DelayTime.DelayTimeModel2 getModel() {
		return model;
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

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == okButton) {
				panel.leavePage();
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
		String[] decoded = new String[7];
		int index = 0;
		String encoded = "".intern();
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 86;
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
					mask = 21;
					break;
				case 1:
					mask = 125;
					break;
				case 2:
					mask = 17;
					break;
				case 3:
					mask = 10;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 90;
					break;
				default:
					mask = 12;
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
			chunkLength = '\007';
			position = -1;
			key = 90;
			mode = 0;
		}
	}

}
