package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AmplitudeAgcWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected Ensemble ensemble = null;
	protected float[] signal = null;
	protected float[] envelope = null;

	public AmplitudeAgcWorker()
	{
		try
		{
			displayName = lookupStrings[9];
			category = lookupStrings[7];
			description = lookupStrings[12];
			enabled = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID()
	{
		return lookupStrings[1];
	}
	
	public void handleParameterWidgetChanged(Object address)
	{
		try
		{
			saveParameters(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == lengthField)
				saveParameters(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void saveParameters(boolean andBroadcastParameterChange)
	{
		try
		{
			if (layout == null)
				return;

			int numberOfPoints = Tools_Widget.extractInteger(lengthField, 2, 1, 20);
			
			parameters.int_put(lookupStrings[8], numberOfPoints);
			parameters.double_put(lookupStrings[0], windowSlider.getDoubleValue());
			
			if (andBroadcastParameterChange)
				broadcast(this, lookupStrings[5]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (layout == null)
				return;

			saveParameters(false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	protected LinearLayoutWidget layout;
	protected SliderWidget windowSlider;
	protected JTextField lengthField;
	
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception 
	{
		try
		{
			if (layout == null)
			{
				double value;

				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				value = parameters.double_get(lookupStrings[0], 50.0);

				windowSlider = new SliderWidget(this, null, lookupStrings[4], 0, value, 1.0, 500.0);
				windowSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);

				layout.addComponent(windowSlider, 0);

				GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
				
				int length = parameters.int_get(lookupStrings[8], 2);
				
				lengthField = new JTextField(Integer.toString(length));
				
				lengthField.addActionListener(this);
				
				grid.addSimple(1, new JLabel(lookupStrings[6]), lengthField);
				
				layout.addStretch(10);
			}

			return layout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void work(Ensemble strip) throws Exception
	{
		// a non-zero flag stops the trace loop
		int flowFlag = WorkerFlags.current();
		
		try
		{
			ensemble = strip;

			double windowSeconds;
			
			int order = parameters.int_get(lookupStrings[2], 2);
			
			windowSeconds = parameters.double_get(lookupStrings[3], 50.0);

			for (int trace_num=0; trace_num<strip.traceCount(); trace_num++)
			{
				EnsembleTrace trace = strip.trace(trace_num);

				if (flowFlag != 0)
					return;

				if (trace.hasData())
				{
					FloatArrayWrapper array = trace.data();

					if (signal == null)
						signal = new float[array.length()];
					if (signal.length != array.length())
						signal = new float[array.length()];
	
					if (envelope == null)
						envelope = new float[array.length()];
					if (envelope.length != array.length())
						envelope = new float[array.length()];

					array.copyToArray(signal);
	
					//
					// envelope becomes the 'weight vector'
					
					int windowSamples = (int)(windowSeconds / array.getSampleInterval());

					windowSamples = Math.min(Math.max(2,  windowSamples), signal.length);
					
					int i, k;
					double building, total, a, b;
					
					int s2 = Math.min(2*windowSamples, signal.length);

					for (i=0; i<s2; i++)
					{
						if (flowFlag != 0)
							return;

						envelope[i] = 0.0f; // no correction
					}
					
					for (i=s2; i<signal.length; i++)
					{
						if (flowFlag != 0)
							return;

						envelope[i] = Math.abs(signal[i]);
					}
					
					//
					// for each point in time, compare the envelope summed over the current
					// window with the running total of the envelope so far
					
					// use a box kernel (running sum) for efficiency
	
					total = 1e-40;
					building = 0;
					
					for (i=0; i<windowSamples; i++)
					{
						building += envelope[i];
						total += envelope[i];
					}
					
					for (i=windowSamples; i<signal.length; i++)
					{
						k = i - windowSamples;
						
						building -= envelope[k];
						building += envelope[i];
	
						total += envelope[i];
	
						a = building / total;
						b = Math.pow(a, order);
						b = Math.max(b, 0.2);
						
						signal[i] = signal[i] * (float)b;
					}

					array.insertArray(signal, signal.length);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);

			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int outputIndex) throws Exception
	{
		if (outputIndex != 0)
			return false;

		return (ensemble != null);
	}

	public String outputName(int outputIndex) throws Exception
	{
		if (outputIndex == 0)
			return lookupStrings[10];

		return lookupStrings[11];
	}

	@Override
	public Ensemble output(int outputIndex) throws Exception
	{
		if (outputIndex == 0)
			return ensemble;

		return null;
	}

	private static final String[] lookupStrings;

	static
	{
		String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		decoding: while (true)
		{
			int key = 43;
			position++;
			if (encodedLength == 0) { lookupStrings = decoded; break decoding; }
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String text = new String(chars).intern();
						switch (stage)
						{
							case 0:
								decoded[count++] = text;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									break;
								}
								lookupStrings = decoded;
								break decoding;
							default:
								decoded[count++] = text;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									continue decoding;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0005';
								position = -1;
								break;
						}
						key = 18;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 34;
							break;
						case 1:
							mask = 42;
							break;
						case 2:
							mask = 21;
							break;
						case 3:
							mask = 41;
							break;
						case 4:
							mask = 30;
							break;
						case 5:
							mask = 4;
							break;
						default:
							mask = 12;
							break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

}
