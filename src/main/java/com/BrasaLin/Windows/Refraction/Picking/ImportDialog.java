/*
 * Shows a modal dialog with three labelled text fields above an OK and a Cancel button, and
 * records in accepted whether the user confirmed. A caller calls showDialog, which clears
 * accepted, sets the OK button's state through refreshState and canSubmit, and then blocks in
 * setVisible until actionPerformed disposes the dialog. The caller then reads accepted and the
 * fields. Every method catches its own exceptions and hands them to ExceptionMonitor instead of
 * throwing them.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import com.BrasaLin.Ensemble.Worker.Import.ImportHelper;

public class ImportDialog extends JDialog implements ActionListener {
	/**
	 * Button and field texts come from strings, which the static block fills during class
	 * initialization, before any instance field initializer runs.
	 */
	protected JButton okButton = new JButton(strings[6]);
	protected JButton cancelButton = new JButton(strings[8]);
	protected JTextField nameField = new JTextField("");
	protected JTextField detailField = new JTextField(strings[3]);
	protected JTextField commentField = new JTextField(strings[0]);
	
	/**
	 * Only the OK button sets this to true; showDialog resets it so that an answer from an earlier
	 * showing cannot carry over.
	 */
	public boolean accepted = false;
	
	public ImportDialog() {
		try {
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget dialogPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			GridLayoutWidget gl = dialogPanel.createGridLayoutWidget(3,0);
			gl.addSimple(0,new JLabel(strings[2]),nameField);
			gl.addSimple(1,new JLabel(strings[1]),detailField);
			gl.addSimple(2,new JLabel(strings[5]),commentField);
			dialogPanel.addStretch(10);
			LinearLayoutWidget horizontalPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			horizontalPanel.addComponent(okButton, 0);
			horizontalPanel.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			horizontalPanel.addStretch(10);
			// strings[9] and strings[4] serve as the BorderLayout constraints that place the field
			// panel and the button row.
			getContentPane().add(dialogPanel, strings[9]);
			getContentPane().add(horizontalPanel, strings[4]);
			// Application modality makes setVisible(true) in showDialog block until the dialog is
			// disposed or hidden.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// Closing with the window's close button only hides the dialog, so accepted stays
			// false, just as on Cancel.
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			pack();
			// Widens the packed size by 100 pixels and keeps the packed height.
			setSize(this.getSize().width+100,this.getSize().height);
			setTitle(strings[7]);
			setLocationRelativeTo(null);
		} 
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * canSubmit returns true in this class, so here the OK button always ends up enabled.
	 */
	protected void refreshState() {
		try {
			okButton.setEnabled(canSubmit());
			commentField.getText();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void showDialog() {
		try {
			accepted = false;
			refreshState();
			setVisible(true);
			requestFocus();
		} 
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}	
	}
	
	protected boolean canSubmit() {
		return true;
	}
	
	/**
	 * Builds a Processing sequence and adds to it one ImportHelper set to Sequential mode.
	 */
	public void addImportStep(){
		try {
			EnsembleWorker_Sequence import_sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
			ImportHelper import_helper = new ImportHelper();
			import_helper.setMode(ImportHelper.ImportMode.Sequential);
			import_sequence.add(import_helper);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			// OK marks the dialog accepted before disposing it, and disposing ends the modal wait
			// in showDialog.
			if(ev.getSource()==okButton) {
				accepted = true;
				dispose();
			}
			if(ev.getSource()==cancelButton) {
				dispose();
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	private static final String[] strings;
	// decodes the dialog's text table
	static {
		String[] decoded = new String[10];
		int count = 0;
		String source = "";
		int length = source.length();
		// The first part's length is this constant; each later part's length is the char stored
		// just before that part in source.
		char partLength = 7;
		int pos = -1;
		outer: while(true) {
			// Each outer pass restarts with this key; each char is XORed with the key combined
			// with one of seven constants, picked by j%7.
			int key = 5;
			pos++;
			if(length == 0) break;
			String part = source.substring(pos, pos + partLength);
			int mode = -1;
			while(true) {
				char[] chars = part.toCharArray();
				for(int j = 0; j < chars.length; j++) {
					chars[j] = (char)(chars[j]^(key^((j%7)==0?0x2c:((j%7)==1?0xd:((j%7)==2?0x34:
						((j%7)==3?0x28:((j%7)==4?0xf:((j%7)==5?0x37:0x38))))))));
				}
				String value = new String(chars).intern();
				switch(mode) {
					case 0:
						decoded[count++] = value;
						pos += partLength;
						if(pos < length) {
							partLength = source.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						pos += partLength;
						if(pos < length) {
							partLength = source.charAt(pos);
							continue outer;
						}
						// When the first segment runs out, reading switches to a second segment:
						// its first part is 6 chars long, it uses key 96, and case 0 handles every
						// part in it.
						source = "";
						length = source.length();
						partLength = 6;
						pos = -1;
						break;
				}
				key = 96;
				pos++;
				part = source.substring(pos, pos + partLength);
				mode = 0;
			}
		}
		strings = decoded;
	}

}
