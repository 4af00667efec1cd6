package com.BrasaLin.Windows.Ensemble;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EnsembleSettingsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener 
	{
	protected GenericObjectListener changeListener = new GenericObjectListener();
	
	protected JTextField firstValueField = new JTextField(""); 		
	protected JTextField secondValueField = new JTextField(""); 		

	protected ComboStringListWrapper typeCombo = new ComboStringListWrapper(strings[17]); // Type element combo
	protected ComboStringListWrapper itemCombo = new ComboStringListWrapper(strings[2]); // Item combo
	
	protected JButton actionButton = new JButton(strings[8]);

	protected JCheckBox enabledCheckBox; // Enabled check box
	protected ParameterTree parameters;
	public GenericObjectListener getChangeListener() 
		{
		return changeListener;
		}
	public EnsembleSettingsWidget(int margin,String title,ParameterTree parameters)
		{
		super(Direction.Vertical,margin,title);
		try	{
			RefractionContext context = RefractionContext.getInstance();
			this.parameters = parameters;
			enabledCheckBox = new JCheckBox(strings[15]);
			this.addComponent(enabledCheckBox,0);
			GridLayoutWidget gridWidget = createGridLayoutWidget(margin, 0);
			int x = 0;
			gridWidget.addSimple(x++,new JLabel(strings[12]),typeCombo); // Type element combo
			gridWidget.addSimple(x++,new JLabel(strings[1]),itemCombo); // Item combo
			gridWidget.addSimple(x++,new JLabel(strings[14]),firstValueField);
			gridWidget.addSimple(x++,new JLabel(strings[18]),secondValueField);
			gridWidget.addSimple(x++,new JLabel(" "),actionButton);
			Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
			typeCombo.listener().addListener(this);
			itemCombo.listener().addListener(this);
			firstValueField.addActionListener(this);	
			secondValueField.addActionListener(this);	
			enabledCheckBox.addActionListener(this);
			ArrayList<String> list = new ArrayList<String>();
			list.add(strings[19]);
			list.add(strings[7]);
			list.add(strings[20]);
			typeCombo.setStringArray(list);
			typeCombo.setPreferredSelected(this.parameters.string_get(strings[21],strings[16]));
			String type = typeCombo.getSelectedString();
			if	(type.equalsIgnoreCase(strings[20]))
				{
				list = context.getTraceSource().traceTable().columns();
				}
			else	{
				list = context.getTraceSource().listItems(type);
				}
			itemCombo.setStringArray(list);
			itemCombo.setPreferredSelected(this.parameters.string_get(strings[0],strings[3]));
			firstValueField.setText(this.parameters.string_get(strings[6],""));
			secondValueField.setText(this.parameters.string_get(strings[24],strings[4]));
			enabledCheckBox.setSelected(this.parameters.bool_get(strings[10],false));
			}
		catch (Exception exception) 
			{ 
			ExceptionMonitor.add(exception); 
			}
		}
	public void setEnabledCheckBox(boolean state) 
		{
		try	{
			enabledCheckBox.setSelected(state);
			parameters.bool_put(strings[10],enabledCheckBox.isSelected()); // Save the enable flag.
			}
		catch (Exception exception) 
			{ 
			ExceptionMonitor.add(exception); 
			}
		}
	public void saveParameters() 
		{
		try	{
			parameters.string_put(strings[11],typeCombo.getSelectedString()); // Element type.
			parameters.string_put(strings[9],itemCombo.getSelectedString()); // Item name.
			parameters.double_put(strings[5],Tools_Widget.extractDouble(firstValueField,0.0,-1E20,1E20)); // First value.
			parameters.double_put(strings[13],Tools_Widget.extractDouble(secondValueField,0.0,-1E20,1E20)); // Second value.
			parameters.bool_put(strings[22],enabledCheckBox.isSelected()); // Save the enable flag.
			}
		catch (Exception exception) 
			{ 
			ExceptionMonitor.add(exception); 
			}
		}
	protected void saveAndBroadcast()
		{
		try	{
			saveParameters();
			changeListener.broadcast(this,null); 
			}
		catch (Exception exception) 
			{ 
			ExceptionMonitor.add(exception); 
			}
		}
	@Override public void actionPerformed(ActionEvent event) 
		{
		try	{
			saveAndBroadcast();
			}
		catch (Exception exception) 
			{ 
			ExceptionMonitor.add(exception); 
			}
		}
	public void handleGenericObjectListener(Object source,Object object) 
		{
		try	{
			RefractionContext context = RefractionContext.getInstance();
			if	(source == typeCombo) 
				{
				String type = typeCombo.getSelectedString();
				ArrayList<String> list;
				if	(type.equalsIgnoreCase(strings[23]))
					{
					list = context.getTraceSource().traceTable().columns();
					}
				else	{
					list = context.getTraceSource().listItems(type);
					}
				itemCombo.setStringArray(list);
				}
			saveAndBroadcast();
			}
		catch (Exception exception) 
			{ 
			ExceptionMonitor.add(exception); 
			}
		}
	private static final String[] strings;
	// Decodes the string table in two passes, each with its own mask.
	static	{
		String[] decoded = new String[25];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '\u0006';
		int position = -1;
		int mask = 78;
		boolean secondPart = false;
		while (true)
			{
			position++;
			if (sourceLength == 0) break;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
				{
				int key;
				switch (index % 7)
					{
					case 0: key = 87; break;
					case 1: key = 70; break;
					case 2: key = 47; break;
					case 3: key = 8; break;
					case 4: key = 7; break;
					case 5: key = 108; break;
					default: key = 90; break;
					}
				chars[index] = (char)(chars[index] ^ (mask ^ key));
				}
			decoded[count++] = new String(chars).intern();
			if	((position += chunkLength) < sourceLength)
				{
				chunkLength = source.charAt(position);
				continue;
				}
			if	(secondPart)
				{
				break;
				}
			source = "";
			sourceLength = source.length();
			chunkLength = '\u0005';
			position = -1;
			mask = 44;
			secondPart = true;
			}
		strings = decoded;
		}
	}
