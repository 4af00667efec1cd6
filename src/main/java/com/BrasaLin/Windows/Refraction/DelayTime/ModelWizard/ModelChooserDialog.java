package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ModelChooserDialog extends JDialog implements ActionListener,
		ListSelectionListener {
	protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(
			LinearLayoutWidget.Direction.Horizontal, 3, null);
	protected JButton closeButton = new JButton(labels[0]);
	protected JList list = new JList();
	protected ArrayList<String> items = new ArrayList<>();
	private static final String[] labels = decodeLabels();

	public ModelChooserDialog(Frame owner, String title) {
		super(owner, title, true);

		try {
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(new JScrollPane(list), labels[2]);
			list.addListSelectionListener(this);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			items = DelayTimeModel.getModelNames();
			list.setListData(items.toArray());
			buttonPanel.addStretch(12);
			buttonPanel.addComponent(closeButton, 0);
			buttonPanel.addStretch(12);
			closeButton.addActionListener(this);
			getContentPane().add(buttonPanel, labels[1]);

			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setSize(300, 380);
			setLocationRelativeTo(null);
			SharedApplicationData.singleton().v = null;
			setVisible(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		try {
			int index = list.getSelectedIndex();
			if (index >= 0) {
				SharedApplicationData.singleton().v = (items.get(index));
				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() != closeButton) {
				return;
			}
			SharedApplicationData.singleton().v = null;
			dispose();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] decodeLabels() {
		String[] decoded = new String[3];
		int index = 0;
		String encoded = "".intern();
		int encodedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		do {
			position++;
			if (encodedLength == 0) return decoded;
			char[] chars = encoded.substring(position, position + chunkLength)
					.toCharArray();
			int charCount = chars.length;
			int key = 67;
			for (int charIndex = 0; charCount > charIndex; charIndex++) {
				char ch = chars[charIndex];
				int mask;
				switch (charIndex % 7) {
				case 0:
					mask = 39;
					break;
				case 1:
					mask = 91;
					break;
				case 2:
					mask = 65;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 50;
					break;
				case 5:
					mask = 31;
					break;
				default:
					mask = 115;
					break;
				}
				ch = (char) (ch ^ (key ^ mask));
				chars[charIndex] = ch;
			}
			String word = new String(chars).intern();
			decoded[index++] = word;
			position += chunkLength;
			if (position >= encodedLength)
				return decoded;
			chunkLength = encoded.charAt(position);
		} while (true);
	}

}
