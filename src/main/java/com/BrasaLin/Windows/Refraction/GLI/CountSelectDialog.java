package com.BrasaLin.Windows.Refraction.GLI;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public class CountSelectDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener
{
	protected boolean confirmed = false;
	protected JButton okButton;
	protected JButton cancelButton;
	protected JComboBox valueCombo;
	
	private static final String[] strings;
	
	public CountSelectDialog()
	{
		okButton = new JButton(strings[5]);
		RefractionContext[] instances = com.BrasaLin.Windows.GLI.GliMenu.getComponents();
		cancelButton = new JButton(strings[4]);
		valueCombo = new JComboBox();
		
		try
		{
			getContentPane().setLayout(new BorderLayout());
			int value = 1;
			while(true)
			{
				if(value<=10)
				{
					try
					{
						valueCombo.addItem(Integer.toString(value));
						value++;
						if(instances!=null)
							break;
						if(instances==null)
							continue;
					}
					catch(Exception e)
					{
						throw Tough(e);
					}
				}
				int current = RefractionContext.getInstance().getCount();
				valueCombo.setSelectedIndex(current - 1);
				break;
			}
			
			LinearLayoutWidget main = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget choice = main.createVertical(3, strings[3], 0);
			choice.add(valueCombo);
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			buttons.addStretch(10);
			
			getContentPane().add(main, strings[2]);
			getContentPane().add(buttons, strings[0]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(350, 150);
			setTitle(strings[1]);
			setLocationRelativeTo(null);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	// --- showDialog ---
	public void showDialog()
	{
		try
		{
			confirmed = false;
			
			setVisible(true);
			requestFocus();
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	// === ActionListener ===
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource()==okButton)
			{
				int value = valueCombo.getSelectedIndex() + 1;
				int current = RefractionContext.getInstance().getCount();
				RefractionContext.getInstance().setCount(value);
				try
				{
					if(current!=value)
					{
						RefractionContext.getInstance().getSequenceRunner().run();
					}
				}
				catch(Exception exception)
				{
					throw Tough(exception);
				}
				
				confirmed = true;
				dispose();
			}
			try
			{
				if(e.getSource()==cancelButton)
				{
					dispose();
				}
			}
			catch(Exception exception)
			{
				throw Tough(exception);
			}
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	// === GenericObjectListener.Listener ===
	@Override
	public void handleGenericObjectListener(Object obj, Object val)
	{
		try
		{
			if(obj==valueCombo)
			{
				
			}
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	// === IParameterWidgetListener ===
	@Override
	public void handleParameterWidgetChanged(Object value)
	{
		
	}
	// === ItemListener ===
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		
	}
	private static Exception Tough(Exception exception)
	{
		return exception;
	}
	// Decodes the packed string table
	static
	{
		String[] table = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int index = -1;
		outer: while(true)
		{
			int key = 69;
			index++;
			if(packedLength==0) { strings = table; break outer; }
			String chunk = packed.substring(index, index + chunkLength);
			int mode = -1;
			while(true)
			{
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				while(true)
				{
					if(charCount<=pos)
					{
						String value = new String(chars).intern();
						switch(currentMode)
						{
							case 0:
								table[count++] = value;
								if((index += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(index);
									break;
								}
								strings = table;
								break outer;
							default:
								table[count++] = value;
								if((index += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(index);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0006';
								index = -1;
								break;
						}
						key = 69;
						index++;
						chunk = packed.substring(index, index + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch(pos % 7)
					{
						case 0:
							mask = 33;
							break;
						case 1:
							mask = 119;
							break;
						case 2:
							mask = 25;
							break;
						case 3:
							mask = 71;
							break;
						case 4:
							mask = 15;
							break;
						case 5:
							mask = 86;
							break;
						default:
							mask = 110;
							break;
					}
					chars[pos] = (char)(chars[pos] ^ (key ^ mask));
					pos++;
				}
			}
		}
	}
}
