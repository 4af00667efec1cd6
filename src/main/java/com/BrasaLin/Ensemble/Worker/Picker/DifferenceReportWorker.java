package com.BrasaLin.Ensemble.Worker.Picker;

import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DifferenceReportWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{

	//writes min, max and average of the absolute difference of two headers to a report file

		
	//constructor
	public DifferenceReportWorker()
	{
		category = STRINGS[8];
		description = STRINGS[11];
		displayName = STRINGS[12];
		enabled = true;
	}
	
	GridLayoutWidget grid = null;

    Ensemble result;

	JLabel pathLabel;
	JTextField pathField;
	JButton browseButton;
	JButton extraButton;//merely for layout

	JLabel nameLabel;
	JLabel valueLabel;
	JTextField nameField;
	JTextField valueField;

	static final String pathKey;
	static final String nameKey;
	static final String valueKey;

	private static final String[] STRINGS;

	//decodes the string table
	static
	{
		String[] decoded = new String[30];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0005';
		int position = -1;
		outer: while (true)
		{
			int key = 64;
			position++;
			if (dataLength == 0) { STRINGS = decoded; valueKey = STRINGS[23]; pathKey = STRINGS[6]; nameKey = STRINGS[19]; break outer; }
			String chunk = data.substring(position, position + chunkLength);
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (true)
				{
					if (chars.length <= index)
					{
						String value = new String(chars).intern();
						switch (mode)
						{
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < dataLength)
							{
								chunkLength = data.charAt(position);
								break;
							}
							STRINGS = decoded;
							valueKey = STRINGS[23];
							pathKey = STRINGS[6];
							nameKey = STRINGS[19];
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < dataLength)
							{
								chunkLength = data.charAt(position);
								continue outer;
							}
							data = "";
							dataLength = ""
									.length();
							chunkLength = '\u0007';
							position = -1;
							break;
						}
						key = 51;
						position++;
						chunk = data.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 2;
						break;
					case 2:
						mask = 119;
						break;
					case 3:
						mask = 25;
						break;
					case 4:
						mask = 117;
						break;
					case 5:
						mask = 43;
						break;
					default:
						mask = 75;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	//uniqueID
	public String uniqueID()
	{
		return STRINGS[26];
	}
	
	//editorWidget
    //
	public boolean hasEditorWidget() { return true; }
	public JComponent editorWidget()
		throws Exception
	{
		if (grid == null)
		{
			grid = new GridLayoutWidget(3);//number of columns

			pathLabel = grid.createLabel(STRINGS[10], 0, 0);
			pathField = grid.createTextField("", 0, 1, 1, 1, 1, 1);
			browseButton = grid.createButton(STRINGS[27], this, 0, 2);

			nameLabel = grid.createLabel(STRINGS[9], 1, 0);
			nameField = grid.createTextField(STRINGS[24], 1, 1, 1, 1, 1, 1);

			valueLabel = grid.createLabel(STRINGS[20], 2, 0);
			valueField = grid.createTextField(STRINGS[21], 2, 1, 1, 1, 1, 1);

			extraButton = grid.createButton(STRINGS[5], this, 3, 0);

			//set initial value in path field
			String home = System.getProperty(STRINGS[18]);
			String defaultPath = home + STRINGS[1];

			pathField.setText(defaultPath);
			storeParameters(false);
		}

		return grid;
	}

	//storeParameters
	//
	protected void storeParameters(boolean useDirtyFlag)
	{
		try
		{
			parameters.string_put(pathKey, pathField.getText());

			parameters.string_put(nameKey, nameField.getText());
			parameters.string_put(valueKey, valueField.getText());

			if (useDirtyFlag)
			{
				broadcast(this, STRINGS[22]);
			}

		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//reloadEditorWidgetFromParams
	//
	public void reloadEditorWidgetFromParams()
	{
	}

	//handleParameterWidgetChanged
	//
	public void handleParameterWidgetChanged(Object sender)
	{
		try
		{
			
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//getParametersFromWidget
	//
	public void getParametersFromWidget()
	{
		try
		{
			if (grid == null) { return; }

			storeParameters(false);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//work
    //
    //
	protected void work(Ensemble inputGathers)
		throws Exception
	{
		try
		{
			result = inputGathers;
			EnsembleHeaderDictionary dict = inputGathers.dictionary();
			int indUse = dict.getEntryIndex(STRINGS[2], STRINGS[7]);
			int indEnd = inputGathers.dictionary().getEntryIndex(STRINGS[16], STRINGS[14]);
			int indTop = inputGathers.dictionary().getEntryIndex(STRINGS[15], STRINGS[14]);
            
			String colName = parameters.string_get(STRINGS[4]);
			String colValu = parameters.string_get(STRINGS[25]);
            String path = parameters.string_get(STRINGS[3]);
            
			int indName = inputGathers.dictionary().getEntryIndex(STRINGS[0], colName);
			int indValu = inputGathers.dictionary().getEntryIndex(STRINGS[0], colValu);
            
			int traces = inputGathers.traceCount();

			double sum = 0;
            double cnt = 0;
            float min = Float.MAX_VALUE;
            float max = Float.MIN_VALUE;
            
			for (int j = 0; j < traces; j++)
			{
				EnsembleTrace trace = inputGathers.trace(j);
				Column_Abstract header = trace.header();
                
				boolean useTrace = (header.getBool(indUse));
				boolean imTop = (header.getBool(indTop));
				boolean imEnd = (header.getBool(indEnd));
                
                if (useTrace == false && imTop == false && imEnd == false)
                {
                    float nam = header.getFloat(indName);
                    float val = header.getFloat(indValu);
                    
                    float rat_f = nam - val;
                    
                    float rat_fabs = java.lang.Math.abs(rat_f);
                    if (rat_fabs < min) { min = rat_fabs; }
                    if (rat_fabs > max) { max = rat_fabs; }
                    
                    sum += rat_fabs;
                    cnt++;
                }
			}
			
			if (cnt > 0)
			{
				//write here
				double avg = sum / cnt;
                
				FileWriter fstream = new FileWriter(path, false);
				PrintWriter out = new PrintWriter(fstream);
				out.printf(STRINGS[29], min, max, avg);
				out.close();
				fstream.close();
			}

		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}

	//outputCount
	//
	public int outputCount()
	{
		return 1;
	}

	//outputValid
	//
	public boolean outputValid(int index)
		throws Exception
	{
		try
		{
			switch (index)
			{
			case 0:
				return (result != null);

			default:
				return false;
			}

		} catch (Exception e)
		{
			throw e;
		}
	}

	//outputName
	//
	public String outputName(int index)
		throws Exception
	{
		try
		{
			switch (index)
			{
			case 0:
				return STRINGS[28];
			default:
				return STRINGS[17];
			}

		} catch (Exception e)
		{
			throw e;
		}
	}

	//output
	//
	public Ensemble output(int index)
		throws Exception
	{
		try
		{
			switch (index)
			{
			case 0:
				return result;
			default:
				return null;
			}

		} catch (Exception e)
		{
			throw e;
		}
	}

	//handleGenericObjectListener
    //
	public void handleGenericObjectListener(Object source, Object param)
	{
		try
		{
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//actionPerformed
	//
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == browseButton)
			{
				String name = Tools_Chooser.getSaveFileName(STRINGS[13]);
				
				pathField.setText(name);

				storeParameters(true);
			}

			if (e.getSource() == extraButton)
			{
			}

		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	//item event
    //
	public void itemStateChanged(ItemEvent e)
	{
		try
		{

		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}
}
