/*
 * Asks the user for a name and appends a Float column with that name, behind a fixed prefix, to
 * the trace table of the RefractionContext singleton. Each edit of the name field fires a
 * DocumentListener callback that reruns validateName. That method first disables OK and turns it
 * back on only when every check passes, then shows either an error in red or the resulting column
 * name in blue. showDialog clears accepted and validates before the modal setVisible call blocks.
 * actionPerformed appends the column on OK and sets accepted, so after showDialog returns the
 * caller reads accepted to learn whether a column was added.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NewColumnDialog extends JDialog implements ActionListener, DocumentListener {
	protected JButton okButton = new JButton(strings[4]);
	protected JButton cancelButton = new JButton(strings[8]);
	protected JTextField nameField = new JTextField("");
	/**
	 * Holds the validation feedback; validateName rewrites its text and colour on every call.
	 */
	protected JLabel messageLabel = new JLabel("");
	
	public boolean accepted = false;
	
	public NewColumnDialog() {
		try {
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget dialogPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			GridLayoutWidget gl = dialogPanel.createGridLayoutWidget(3,0);
			gl.addSimple(0,new JLabel(strings[0]),nameField);
			gl.addSimple(1,new JLabel(" "),messageLabel);
			// A listener on the document fires for typed, deleted and pasted text alike.
			nameField.getDocument().addDocumentListener(this);
			dialogPanel.addStretch(10);
			LinearLayoutWidget horizontalPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			horizontalPanel.addComponent(okButton, 0);
			horizontalPanel.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			horizontalPanel.addStretch(10);
			getContentPane().add(dialogPanel, strings[9]);
			getContentPane().add(horizontalPanel, strings[7]);
			// Application modality makes setVisible(true) in showDialog block until
			// actionPerformed disposes the dialog.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			pack();
			setSize(this.getSize().width+100,this.getSize().height);
			setTitle(strings[12]);
			setLocationRelativeTo(null);
		} 
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * OK is disabled first so that any early return leaves it off, and the checks run in order
	 * with the first failure winning. For example, "ab" stops at the length check with
	 * strings[10]. "1abc" passes the length check and, if Tools_Strings counts it as alphanumeric,
	 * stops at startsWithNumber with strings[3].
	 */
	protected void validateName() {
		try {
			okButton.setEnabled(false);
			String name = nameField.getText();
			messageLabel.setText("");
			
			if(name.length() < 3) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[10]);
				return;
			}
			
			if(!Tools_Strings.isAlphaNumeric(name, true, false)) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[1]);
				return;
			}
			
			if(Tools_Strings.startsWithNumber(name)) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[3]);
				return;
			}
			
			// The existence check and the success message both use the name with strings[6] in
			// front.
			String columnName = strings[6] + name;
			
			RefractionContext refractionContext = RefractionContext.getInstance();
			// The table is read afresh on each call, so a column added since the last keystroke is
			// still caught.
			ITraceTable traceTable = refractionContext.getTraceSource().traceTable();
			
			if(traceTable.column_exists(columnName)) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[2]);
				return;
			}
			
			okButton.setEnabled(true);
			messageLabel.setForeground(Color.blue);
			messageLabel.setText(strings[13]+columnName);
		} 
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}	
	}

	/**
	 * All three document callbacks only revalidate, so every kind of change to the text refreshes
	 * OK and the message.
	 */
	@Override
	public void insertUpdate(DocumentEvent ev) {
		try {
			validateName();
		} 
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void removeUpdate(DocumentEvent ev) {
		try {
			validateName();
		} 
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void changedUpdate(DocumentEvent ev) {
		try {
			validateName();
		} 
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void showDialog() {
		try {
			accepted = false;
			// Validating before showing sets OK and the message to match the field's current text,
			// which may still hold a name from an earlier showing.
			validateName();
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
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			if(ev.getSource()==okButton) {
				String customColumnName = nameField.getText();
				String pickingColumnPrefix = strings[5];
				String finalColumnName = pickingColumnPrefix+customColumnName;
				
				RefractionContext refractionContext = RefractionContext.getInstance();
				ITraceTable traceTable = refractionContext.getTraceSource().traceTable();
				// Appending a Float column may need more table memory, and the user is asked
				// before that expansion.
				if(traceTable.needToExpandTableMemory(DataType.Float)) {
					String text = strings[11];
					int warningResult = JOptionPane.showConfirmDialog(null,text,"",JOptionPane.YES_NO_OPTION);
					// JOptionPane's OK_OPTION equals YES_OPTION, so only Yes continues. No, or
					// closing the box, returns and leaves this dialog open with accepted still
					// false.
					if(warningResult!=JOptionPane.OK_OPTION) return;
					// The wait cursor covers the expansion and is reset afterwards whether or not
					// the expansion throws.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					try {
						refractionContext.expandTableMemory();
					}
					catch(Exception ex) { }
					
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				
				// The table is fetched again so that the column goes into whatever table the trace
				// source holds after an expansion.
				traceTable = refractionContext.getTraceSource().traceTable();
				int newColumnIndex = traceTable.column_append(finalColumnName, DataType.Float);
				// column_append returns the new column's index, and setColumnValue uses that index
				// to give the column the value -9999.0F.
				traceTable.setColumnValue(newColumnIndex, -9999.0F);
				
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
	
	/**
	 * Filled once by the static block and indexed by the field initializers, the constructor,
	 * validateName and actionPerformed.
	 */
	private static final String[] strings;
	// decodes the dialog's text table
	static {
		String[] decoded = new String[14];
		int count = 0;
		String source = "";
		int length = source.length();
		// The first part's length is this constant; each later part's length is the char stored
		// just before that part in source.
		char partLength = 9;
		int pos = -1;
		outer: while(true) {
			// Each outer pass restarts with this key; each char is XORed with the key combined
			// with one of seven constants, picked by j%7.
			int key = 11;
			pos++;
			if(length == 0) break;
			String part = source.substring(pos, pos + partLength);
			int mode = -1;
			while(true) {
				char[] chars = part.toCharArray();
				for(int j = 0; j < chars.length; j++) {
					chars[j] = (char)(chars[j]^(key^((j%7)==0?17:((j%7)==1?57:((j%7)==2?105:
						((j%7)==3?47:((j%7)==4?19:((j%7)==5?25:78))))))));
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
						// its first part is 29 chars long, it uses key 30, and case 0 handles
						// every part in it.
						source = "";
						length = source.length();
						partLength = 29;
						pos = -1;
						break;
				}
				key = 30;
				pos++;
				part = source.substring(pos, pos + partLength);
				mode = 0;
			}
		}
		strings = decoded;
	}
}
