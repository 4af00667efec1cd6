/*
 * Modal dialog that lets the user pick one entry from a delay-time model and see or edit the text
 * it produces. setModel fills a combo box with one entry per record and kind, kept in step with a
 * parallel list of model objects, then appends the model's plain labels after them. Each selection
 * change runs getSelectedValue and copies its result into the text field, unless a refill is under
 * way. Callers open it with showDialog, which blocks while the modal dialog is up, then read
 * isConfirmed and getText.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ModelPickerDialog extends JDialog implements ActionListener,  GenericObjectListener.Listener, ItemListener
{
	/**
	 * Set by setModel and read by getSelectedValue; getSelectedValue returns an empty string while
	 * this is null.
	 */
	DelayTimeModel model;
	
	LinearLayoutWidget buttonPanel ;
	LinearLayoutWidget inputPanel;
	
	JLabel comboLabel;
	public JComboBox<String> itemCombo = new JComboBox<String>();
	JLabel textLabel;
	JTextField textField;
	JButton okButton;
	JButton cancelButton;
	/**
	 * Set only by the OK and Cancel buttons, so closing the window leaves whatever value it
	 * already had.
	 */
	boolean confirmed = false;
	/**
	 * While true, itemStateChanged ignores combo events so a half-built items list is never
	 * indexed.
	 */
	boolean updating = false;
	
	/**
	 * Parallel to the first items.size() combo entries: combo index i maps to items.get(i), and
	 * later entries are labels with no model object.
	 */
	ArrayList<DelayModel2> items = new ArrayList<DelayModel2>();
	
	public ModelPickerDialog(DelayTimeModel model) 
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
			this.setModalityType(ModalityType.APPLICATION_MODAL);
		
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.setSize(800,600);
			this.setLocationRelativeTo(null);
			String str0 = strings[4];
			setTitle(str0);
	
			
			inputPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null );
			
			comboLabel = inputPanel.createLabel(strings[2], 0,0);
			inputPanel.addComponent(itemCombo, 0);
			
			// The listener is attached before setModel runs, so the events fired while the combo
			// is filled reach itemStateChanged and are filtered by the updating flag.
			itemCombo.addItemListener(this);
			
			textLabel = inputPanel.createLabel(strings[5], 0,0);
			textField = inputPanel.createTextField("", this, 2);
			
			buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null );
			okButton = buttonPanel.createButton(strings[3], this, 3);
			cancelButton = buttonPanel.createButton(strings[1], this, 3);
			
			// Entries of the string table serve as the BorderLayout region constraints for the two
			// panels.
			getContentPane().add(buttonPanel, strings[7]);
			getContentPane().add(inputPanel, strings[6]);
			
			setModel(model);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public String getText()
	{
		return(textField.getText());
	}
	
	public void setModel(DelayTimeModel model)
	{
		try
		{
			{
				// removeAllItems and addItem fire selection events, so the flag must be raised
				// before the list and combo are cleared.
				updating = true;
				
				this.model = model;
				
				items.clear();
				itemCombo.removeAllItems();
				
				for(int i = 0 ;i < model.getSize();i++)
				{
					DelayRecord delayRecord = model.getElementAt(i);
					ModelKind[] kinds = delayRecord.getKinds();
					
					for(ModelKind kind : kinds)
					{
						DelayModel2 delayModel = delayRecord.getModel(kind);
						String recordName = delayRecord.getName();
						{
							{
								String kindName = kind.toString();
								// Each display name is the record name, a separator from the
								// string table and the kind name; a record with two kinds adds two
								// entries.
								String displayName = recordName + strings[0] + kindName;
								
								itemCombo.addItem(displayName);
								items.add(delayModel);
						
							}
						}
					}
				}
				
				ArrayList<String> availableNames = model.getLabels();
				for(int i = 0;i < availableNames.size();i++)
				{
					String availableName = availableNames.get(i);
					{
						itemCombo.addItem(availableName);
					
					}
				}
				
				// Cleared before the toggle below so that the toggle's events do refresh the text
				// field.
				updating = false;
				// toggles the selection so the text field gets refreshed
				itemCombo.setSelectedIndex(1);itemCombo.setSelectedIndex(0);
	
	
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void showDialog()
	{
		try
		{
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Still false after the window close button, because only the OK button sets it to true.
	 */
	public Boolean isConfirmed()
	{
		Boolean result = confirmed;
		return (result);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			{
				{
					// Both buttons dispose the dialog, which returns control to the blocked
					// showDialog call.
					if (e.getSource() == okButton)
					{
						confirmed = true;
						this.dispose();
					}
				}
				{
					if (e.getSource() == cancelButton) 
					{
						confirmed = false;
						this.dispose();
					}
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Returns an empty string when there is no model, no selection or an exception. Example: with
	 * four model entries and two labels, index 5 returns the second label's text as it is, while
	 * index 2 returns model.describe for the third model object.
	 */
	public String getSelectedValue() 
	{
		String result = "";
		try
		{
			String item = "";
			
			{
				if (model != null)
				{
					{
						Boolean timeShift = false;
						Boolean userValue = false;
						int selectedIndex = itemCombo.getSelectedIndex();
						{
							{
								if (selectedIndex >= 0)
								{
									// entries past the model list are plain labels
									if (selectedIndex >= items.size())
									{
										userValue = true;
										item = itemCombo.getItemAt(selectedIndex).toString();
										result = item;
									}

									if (!userValue && !timeShift)
									{
										DelayModel2 model2 = items.get(selectedIndex);
										DelayRecord record = model2.getContext();
										String key = record.getKey();
										
										// Model entries are described by the DelayTimeModel from
										// the owning record's key and the model object's owner.
										result = model.describe(key, model2.getOwner());
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return (result);
	}
	


	@Override
	public void handleGenericObjectListener(Object sender, Object arg) 
	{
	}

	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		try
		{
			{
				if (e.getSource() == itemCombo)
				{
					{
						if (!updating)
						{
							String value = getSelectedValue();
							textField.setText(value);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Filled once by the static initializer; its entries supply the title, the labels, the name
	 * separator and the layout constraints.
	 */
	private static final String[] strings;
	// decodes the dialog's text resources
	static
	{
		String[] decoded = new String[8];
		int count = 0;
		String source = "";
		int length = "".length();
		char segmentLength = (char)3;
		int key = 25;
		boolean lastPart = false;
		int pos = -1;
		// Each pass takes segmentLength chars, XORs each with key combined with a mask picked by
		// position modulo 7, and stores the result. It then reads the next segment's length from
		// the char just after the segment. When the first source is used up, it switches to a
		// second source with a new key and segment length, and it stops after that one.
		for (;;)
		{
			pos++;
			if (length == 0) break;
			char[] cs = source.substring(pos, pos + segmentLength).toCharArray();
			for (int n = 0; n < cs.length; n++)
			{
				int mask;
				switch (n % 7)
				{
					case 0: mask = 56; break;
					case 1: mask = 86; break;
					case 2: mask = 11; break;
					case 3: mask = 25; break;
					case 4: mask = 124; break;
					case 5: mask = 56; break;
					default: mask = 61; break;
				}
				cs[n] = (char)(cs[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(cs).intern();
			pos += segmentLength;
			if (pos < length)
			{
				segmentLength = source.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			source = "";
			length = "".length();
			segmentLength = (char)5;
			key = 47;
			lastPart = true;
			pos = -1;
		}
		strings = decoded;
	}
}
