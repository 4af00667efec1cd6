/*
 * Lets a table cell act as a button. The editor hands the table a JButton whose click ends
 * editing, and JTable then calls getCellEditorValue, which acts on the cell's value. For a
 * DelayRecord it opens a ModelTypeDialog and renames the record. For a RecordWrapper it refreshes
 * the owning DelayTimeModel. Other values, and the record cases when markers are present, end in a
 * message dialog. The editing flag is set when an edit starts and cleared on every exit, so these
 * actions run at most once per edit.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ButtonCellEditor extends DefaultCellEditor
{
	/**
	 * One component reused for every edited cell; its colours and text are reset on each call to
	 * getTableCellEditorComponent.
	 */
	protected JButton button;
	private String text;
	/**
	 * True from getTableCellEditorComponent until the next getCellEditorValue or stopCellEditing;
	 * getCellEditorValue runs its actions only while this is set.
	 */
	private boolean editing;
	private Object value;
	/**
	 * Two entries filled by the static block: index 1 becomes a record's name and index 0 is
	 * appended to the cell text in the message dialog.
	 */
	private final static String[] messages;
	// decodes the message strings
	static
	{
		// Each pass XORs one block of chars with key^mask, where the mask cycles through seven
		// values by index modulo 7. The char after the block gives the next block's length. For
		// example, the first block covers 0–14, its successor's length sits at 15, and that block
		// starts at 16.
		String[] strs= new String[2];
		int count= 0;
		String chunk= "";
		int chunkLen= chunk.length();
		char blockSize= 15;
		int pos= -1;
		while (true)
		{
			pos++;
			if (chunkLen == 0) { messages= strs; break; }
			char[] chars= chunk.substring(pos, pos+blockSize).toCharArray();
			int key= 125;
			for (int index= 0;index< chars.length;++index)
			{
				int mask;
				switch (index%7)
				{
					case 0: mask= 0x06; break;
					case 1: mask= 0x32; break;
					case 2: mask= 0x6B; break;
					case 3: mask= 0x60; break;
					case 4: mask= 0x3F; break;
					case 5: mask= 0x50; break;
					default: mask= 0x54; break;
				}
				chars[index]= (char)(chars[index]^(key^mask));
			}
			strs[count++]= new String(chars).intern();
			pos+= blockSize;
			if (pos>= chunkLen)
			{
				messages= strs;
				break;
			}
			blockSize= chunk.charAt(pos);
		}
	}
	/**
	 * The check box only satisfies DefaultCellEditor's constructor; the component the table
	 * actually shows is the button, and its click calls fireEditingStopped directly.
	 */
	public ButtonCellEditor(JCheckBox checkBox) {
		super(checkBox);
		button= new JButton();
		button.setOpaque(true);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				fireEditingStopped();
			}
		});
	}
	public Component getTableCellEditorComponent(JTable table, Object value,boolean isSelected, int row, int column)
	{
		// When markers exist, a selected cell keeps the table's normal colours instead of the
		// selection colours.
		String[]markers= DelayTimeModel.getMarkers();
		if (isSelected)
		{
			button.setForeground(table.getSelectionForeground());
			button.setBackground(table.getSelectionBackground());
			if (markers!= null)
			{
				button.setForeground(table.getForeground());
				button.setBackground(table.getBackground());
			}
		}
		else
		{
			button.setForeground(table.getForeground());
			button.setBackground(table.getBackground());
		}
		// A null value shows as blank; text is kept for the returned value and the message dialog.
		text= (value== null) ? "" : value.toString();
		button.setText(text);
		editing= true;
		this.value= value;
		return button;
		}
	public Object getCellEditorValue() {
	// The labelled block lets each case leave early with break handled, so the message dialog
	// appears only when no branch broke out.
	String[]marker= DelayTimeModel.getMarkers();
		if (editing)
		{
			handled:
			{
				if (value instanceof DelayRecord)
				{
					DelayRecord record= (DelayRecord)value;
					ModelTypeDialog dlg= new ModelTypeDialog(record);
					dlg.showDialog();
					// The name is set once showDialog returns, regardless of what happened in the
					// dialog.
					record.setName(messages[1]);
					if (marker== null)
						break handled;
				}
				if (value instanceof RecordWrapper)
				{
					RecordWrapper wrapper= (RecordWrapper)value;
					DelayRecord record= wrapper.getRecord();
					DelayTimeModel owner= record.getOwner();
					owner.refresh();
					if (marker== null)
						break handled;
				}
				JOptionPane.showMessageDialog(button,text+messages[0]);
			}
		}
		editing = false;
		// The table receives the cell's text from the start of the edit, even when the value was a
		// record.
		return new String(text);
		}
	/**
	 * Clearing the flag first means a stop requested by the table, rather than by the button,
	 * skips the actions in getCellEditorValue.
	 */
	public boolean stopCellEditing() {
		editing = false;
		return super.stopCellEditing();
	}
	protected void fireEditingStopped() {
		super.fireEditingStopped();
	}
}
