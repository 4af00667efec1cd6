/*
 * Builds a modal dialog around a ProjectListPanel and shows it from inside the constructor, so
 * construction returns only after the user closes it. The caller then reads confirmed, result,
 * selectedItems and remembered. In warning mode, a red warning label is added, OK is relabelled,
 * the remember checkbox is left out and OK collects every selected name. Otherwise OK takes a
 * single name, stores it in the shared application map and returns it in result. When
 * bEnsembleOrLine is true, a two-choice radio widget sits beside the buttons.
 */
package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ListPickerDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected JButton okButton = new JButton(strings[8]);
	protected JButton cancelButton = new JButton(strings[6]);
	protected Checkbox rememberBox = new Checkbox(strings[14], false);
	protected ProjectListPanel selectionPanel;
	/**
	 * Fixed when the dialog is built; it decides both the layout and which result fields OK fills.
	 */
	protected boolean warningMode = false;
	/**
	 * This widget is created and set to its first choice even when it is not added to the layout.
	 */
	public RadioButtonWidget listWidget;
	/**
	 * confirmed, remembered, result and selectedItems are set only by OK and are read after the
	 * constructor returns.
	 */
	public boolean confirmed = false;
	public boolean remembered = false;
	public String result = "";
	public ArrayList<String> selectedItems = new ArrayList<String>();
	
	@SuppressWarnings("resource")
	public ListPickerDialog(boolean bEnsembleOrLine, boolean warningMode) {
			EnsembleSelector.SelectorKind.names();
			try {
				getContentPane().setLayout(new BorderLayout());
				selectionPanel = new ProjectListPanel();
				this.warningMode = warningMode;
				
				LinearLayoutWidget lwButtons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
				lwButtons.addComponent(okButton, 0);
				lwButtons.addComponent(cancelButton, 0);
				// In warning mode the checkbox is never shown, and it starts unchecked, so
				// remembered stays false.
				if (!warningMode)
					lwButtons.addComponent(rememberBox, 0);
				okButton.addActionListener(this);
				cancelButton.addActionListener(this);
				lwButtons.addStretch(10);
				listWidget  = new RadioButtonWidget(LinearLayoutWidget.Direction.Horizontal, null, strings[11], strings[3]);
				if (bEnsembleOrLine)
					lwButtons.addComponent(listWidget, 0);
				listWidget.select(0);
				if (this.warningMode) {
					JLabel labelWarning = new JLabel(strings[1]);
					labelWarning.setForeground(Color.red);
					Font f = labelWarning.getFont();
					labelWarning.setFont(new Font(strings[7], Font.BOLD, f.getSize()+3));
					getContentPane().add(labelWarning, strings[10]);
					
					okButton.setText(strings[5]);
				}
				getContentPane().add(selectionPanel, strings[4]);
				getContentPane().add(lwButtons, strings[13]);
				setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
				// Closing from the window frame disposes the dialog without setting confirmed.
				setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				pack();
				// A fixed 1200 by 500 size replaces the packed size.
				setSize(1200, 500);
				if (warningMode)
					setTitle(strings[12]);
				else
					setTitle(strings[2]);
				setLocationRelativeTo(null);
				// Because the dialog is application-modal, this call blocks until dispose, and
				// button clicks are handled during the wait.
				setVisible(true);
				requestFocus();
			} catch (Exception exc) {
					ExceptionMonitor.add(exc);
			}
	}
	
	public void handleGenericObjectListener(Object objectListening, Object dataObject) {
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		EnsembleSelector.SelectorKind.names();
		try {
			if (e.getSource() == okButton) {
				// With nothing selected, an error box appears and the dialog stays open.
				if (!selectionPanel.hasSelection()) {
					JOptionPane.showMessageDialog(null, strings[9], "", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (warningMode) {
					// In warning mode every selected name is returned, while result stays empty.
					selectedItems = selectionPanel.getSelectedNames();
				} else {
					// The single chosen name replaces any earlier value stored under this key in
					// the shared map and becomes result; selectedItems stays empty.
					HashMap<String,String> w = SharedApplicationData.singleton().w;
					String selectedKey = selectionPanel.getSelectedName();
					w.put(strings[0], selectedKey);
					result = selectedKey;
				}
				confirmed = true;
				// The checkbox is read only when OK succeeds; Cancel leaves remembered false.
				remembered = rememberBox.getState();
				dispose();
			} else if (e.getSource() == cancelButton) {
				dispose();
			}
		} catch (Exception exc) {
				ExceptionMonitor.add(exc);
		}
	}
	/**
	 * Filled once by the static block below. The entries serve as button, label and title texts, a
	 * font name, BorderLayout positions and the shared-map key.
	 */
	private static final String[] strings;
	 
	// Decodes the string table: length-prefixed segments, each char XOR-masked by key and position
	static {
		// There is room for 15 segments across both blocks.
		String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int segmentLength = 11;
		int key = 51;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			if (dataLength == 0) break;
			// A segment is cut at pos, and the char just after it gives the next segment's length.
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				char ch = chars[j];
				switch (j % 7) {
				case 0: ch ^= key ^ 'l';
				break;
				case 1: ch ^= key ^ 't';
				break;
				case 2: ch ^= key ^ 'Z';
				break;
				case 3: ch ^= key ^ 'n';
				break;
				case 4: ch ^= key ^ 'C';
				break;
				case 5: ch ^= key ^ ']';
				break;
				default: ch ^= key ^ '\f';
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
			// Starts the second block, with key 30 and a first segment length of 5; lastBlock
			// stops the loop after it.
			data = "";
			dataLength = "".length();
			segmentLength = 5;
			pos = -1;
			key = 30;
			lastBlock = true;
		}
		strings = decoded;
	}
		  
}
