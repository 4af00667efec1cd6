/*
 * Provides a configurable stacking step inside an ensemble pipeline: an editor with three text
 * fields (window size, step and count) reads and writes those settings through the shared
 * parameters. The editor writes the settings and work reads them back. Any field change or Enter
 * press routes to applySettings, which stores the values and broadcasts a notification. When the
 * step runs, work hands the input ensemble and the stored settings to a StackProcessor and keeps
 * the input ensemble, which is then exposed as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class StackWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener,ItemListener 
{
	/**
	 * Looks up entry i of the 19-slot table assigned in the static block; every parameter key,
	 * label and name in this class comes through here or strings directly, so indices must stay
	 * below 19.
	 */
	static private final String str(int i)
	{
		return strings[i];
	}
	static private final String strings[];
	// Decodes the string table: segments of the first block use key 121, those of the second block key 19.
	static
	{
		String[] decoded = new String[19];
		String scrambled = "";
		int scrambledLength = scrambled.length();
		char tempCharacter = 26;
		int magic1 = 121;
		int magic2 = -1;
		int i = 0;
		boolean secondBlock = false;
		while(true)
		{
			magic2++;
			if (scrambledLength == 0) break;
			String tempString = scrambled.substring(magic2,magic2 + tempCharacter);
			char tempcharArray[] = tempString.toCharArray();
			int length = tempcharArray.length;
			int j = 0;
			while (j < length)
			{
				int mask;
				switch (j % 7)
				{
					case 0: mask = 17; break;
					case 1: mask = 123; break;
					case 2: mask = 27; break;
					case 3: mask = 114; break;
					case 4: mask = 40; break;
					case 5: mask = 97; break;
					default: mask = 116; break;
				}
				tempcharArray[j] = (char) (tempcharArray[j] ^ (magic1 ^ mask));
				j++;
			}
			decoded[i++] = new String(tempcharArray).intern();
			magic2 = magic2 + tempCharacter;
			if (magic2 < scrambledLength)
			{
				tempCharacter = scrambled.charAt(magic2);
				continue;
			}
			if (secondBlock)
			{
				break;
			}
			scrambled = "";
			scrambledLength = scrambled.length();
			tempCharacter = 11;
			magic1 = 19;
			magic2 = -1;
			secondBlock = true;
		}
		strings = decoded;
	}
	/**
	 * Configured in work with the input ensemble and settings; no result is read back from it in
	 * this class.
	 */
	protected StackProcessor stack			= new StackProcessor();
	protected Ensemble ensemble								= null;
	protected float [] samples	= null;
	
	/**
	 * Created lazily by editorWidget; while it is null, getParametersFromWidget returns early, so
	 * applySettings never reads text fields that do not exist yet.
	 */
	protected LinearLayoutWidget layout;
	protected JTextField sizeField; 
	protected JTextField stepField;
	protected JTextField countField;

	/**
	 * Any Exception while filling the display metadata is reported to ExceptionMonitor rather than
	 * thrown, so construction completes.
	 */
	public StackWorker() 
	{
		try
		{
			displayName = strings[17];
			category = strings[4];
			description = strings[13];
			enabled = true;
		}
		catch(Exception f) 
		{ 
			ExceptionMonitor.add(f);
		}
	}
	
	@Override
	public String uniqueID()
	{
		return str(0);
	}

	/**
	 * This handler, itemStateChanged and actionPerformed all funnel into applySettings, so every
	 * kind of edit saves all three fields together.
	 */
	public void handleParameterWidgetChanged(Object sender) 
	{ 		
		try { applySettings(); }
		catch(Exception f) 
		{ 
			ExceptionMonitor.add(f);
		}
	}
	@Override public void getParametersFromWidget() 
	{		
		try
		{
			if(null == layout) return;
			applySettings();
		}
		catch(Exception f) 
		{ 
			ExceptionMonitor.add(f);
		}
	}
	
	@Override
	public boolean hasEditorWidget(){return true;}
	@Override
	public JComponent editorWidget() throws Exception
	{ 		
		try
		{
			// Built only once; later calls return the same component, so typed values persist
			// between openings of the editor.
			if(null == layout)
			{
				RefractionContext context = RefractionContext.getInstance(); 
				context.prepare();
		
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				// These defaults (2, 48, 16) match the ones work uses, so the editor shows what
				// work would run with when nothing is stored.
				int count = parameters.int_get(str(15),2);
				double sizeMS = parameters.double_get(str(10),48);
				double stepMS = parameters.double_get(str(2),16);
	
				sizeField = new JTextField(Double.toString(sizeMS));
				stepField = new JTextField(Double.toString(stepMS));
				countField = new JTextField(Integer.toString(count));
				
				// Pressing Enter in a field fires actionPerformed, which saves and broadcasts.
				sizeField.addActionListener(this);
				stepField.addActionListener(this);
				countField.addActionListener(this);
				
				GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
				int y = 0;
				
				grid.addSimple(y++,new JLabel(str(12)), sizeField);
				grid.addSimple(y++,new JLabel(str(1)), stepField);
				grid.addSimple(y++,new JLabel(str(6)), countField);
				
				layout.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(layout, -2, null,true);
			}
			return layout;
		}
		catch(Exception f) 
		{ 
			ExceptionMonitor.add(f);
			// Rethrown after logging so the caller also sees the failure.
			throw f;
		}
	}

	public void reloadEditorWidgetFromParams()
	{
	}
	
	/**
	 * Each field is read through Tools_Widget with the numeric arguments shown and stored under
	 * the same keys editorWidget and work read; the broadcast then tells listeners the settings
	 * changed.
	 */
	protected void applySettings()
	{		
		try 
		{ 
			int count =Tools_Widget.extractInteger(countField,1,1,10);
			parameters.int_put(str(15),count); 
			double sizeMS = Tools_Widget.extractDouble(sizeField, 100, 32, 500);
			parameters.double_put(str(10),sizeMS);
			double stepMS = Tools_Widget.extractDouble(stepField,8, 4, 64);
			parameters.double_put(str(2),stepMS);
			broadcast(this, str(14)); 
		} 
		catch(Exception f) 
		{ 
			ExceptionMonitor.add(f);
		}
	}

	@Override
	public String getColumnName()
	{
		try
		{
			// The column name is a table prefix followed by the stored stack type, or the empty
			// string if the lookup throws.
			String stackType = parameters.string_get(str(5),"");
			return str(16) + stackType;
			
		}
		catch(Exception f){ ExceptionMonitor.add(f);} 
		return "";
	}

	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		try { applySettings(); } catch(Exception f) { ExceptionMonitor.add(f); }
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try { applySettings(); } catch(Exception f) { ExceptionMonitor.add(f); }
	}

	protected void work(Ensemble input) throws Exception
	{
		try
		{
			ensemble = input;
			int count = parameters.int_get(str(15),2);
			double sizeMS = parameters.double_get(str(10),48);
			double stepMS = parameters.double_get(str(2),16);
			// No method in this class writes this key, so the default of 0 applies unless the
			// parameters already hold it.
			double zpMS = parameters.double_get(str(9),0);
			
			// Caps the step at half the window: size 48 with step 30 gives 24, while size 48 with
			// step 16 stays 16.
			stepMS = Math.min(stepMS, sizeMS / 2);
			stack.prepare(input,count,(float) sizeMS,(float) stepMS);
			stack.setZeroPadding(zpMS);
		}
		catch (Exception f)
		{
			ExceptionMonitor.add(f);
			// Failures are reported through workSucceeded and errorMessage instead of propagating
			// out of work.
			workSucceeded=false;
			errorMessage = f.getMessage();
		}
	}
	public int outputCount() { return 1; }
	public boolean outputValid(int i) throws Exception 
	{ 
		try
		{
			switch (i)
			{
				// Output 0 is available once work has stored an ensemble; it is the input object
				// itself.
				case 0: return ensemble != null;
				default: break;
			}
		}
		catch(Exception f)
		{
			throw f;
		}
		return false;
	}
	public String outputName(int i)  throws Exception 
	{ 
		try
		{
			switch (i)
			{
				case 0: return str(7);
				default: break;
			}
		}
		catch(Exception f)
		{
			throw f;
		}
		// Indices other than 0 get a different table entry as their name.
		return str(3);
	}
	@Override public Ensemble output(int i) throws Exception
	{ 
		try
		{
			switch (i)
			{
				case 0: return ensemble;
				default: break;
			}
		}
		catch (Exception f)
		{
			throw f;
		}
		return null;
	}
}
