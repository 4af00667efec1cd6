package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.PecosCore.Data.ArrayRenormalization;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class AmplitudeRenormalizeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected Ensemble ensemble = null;
	protected float[] buffer = null;

	public AmplitudeRenormalizeWorker()
	{
		try
		{
			displayName = lookupStrings[16];
			category = lookupStrings[12];
			description = lookupStrings[6];
			enabled = true;

			parameters.double_put(lookupStrings[18], 50.0);
			parameters.double_put(lookupStrings[3], 2.0);
			
			parameters.bool_put(lookupStrings[13], false);
			parameters.bool_put(lookupStrings[17], false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID()
	{
		return lookupStrings[8];
	}

	public void setWindowSize(double seconds)
	{
		try
		{
			seconds = Math.max(20.0, seconds);

			parameters.double_put(lookupStrings[2], seconds);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void handleParameterWidgetChanged(Object address)
	{
		try
		{
			getParametersFromWidget();

			broadcast(this, lookupStrings[7]);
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
			getParametersFromWidget();

			broadcast(this, lookupStrings[11]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected LinearLayoutWidget layout;
	protected SliderWidget windowSlider;
	protected SliderWidget gainSlider;
	protected JCheckBox preCheckBox;
	protected JCheckBox postCheckBox;
	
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
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				double value = parameters.double_get(lookupStrings[18], 50.0);
				windowSlider = new SliderWidget(this, null, lookupStrings[10], 0, value, 12.0, 400.0);
				windowSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);

				value = parameters.double_get(lookupStrings[14], 2.0);
				gainSlider = new SliderWidget(this, null, lookupStrings[14], 0, value, 1.0, 50.0);
				gainSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(gainSlider, -1, null, true);

				preCheckBox = new JCheckBox(lookupStrings[5]);
				preCheckBox.addActionListener(this);
				preCheckBox.setSelected(parameters.bool_get(lookupStrings[19], false));

				postCheckBox = new JCheckBox(lookupStrings[0]);
				postCheckBox.addActionListener(this);
				postCheckBox.setSelected(parameters.bool_get(lookupStrings[4], false));

				layout.addComponent(windowSlider, 0);
				layout.addComponent(gainSlider, 0);
				layout.addComponent(preCheckBox, 0);
				layout.addComponent(postCheckBox, 0);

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
	
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (layout == null)
				return;

			parameters.double_put(lookupStrings[18], windowSlider.getDoubleValue());
			parameters.double_put(lookupStrings[14], gainSlider.getDoubleValue());
			
			parameters.bool_put(lookupStrings[19], preCheckBox.isSelected());
			parameters.bool_put(lookupStrings[4], postCheckBox.isSelected());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	protected void work(Ensemble strip) throws Exception
	{
		// a non-zero flag stops the trace loop
		int flowFlag = WorkerFlags.current();
		
		try
		{
			ensemble = strip;

			double windowSeconds = parameters.double_get(lookupStrings[18], 200.0);
			float gainFraction = (float)parameters.double_get(lookupStrings[14], 2.0);
			boolean preConditioning = parameters.bool_get(lookupStrings[19], false);
			boolean postConditioning = parameters.bool_get(lookupStrings[4], false);
			
			gainFraction = 0.01F * gainFraction;
			
			if (Math.abs(windowSeconds) < 4.0)
			{
				workSucceeded = false;
				errorMessage = lookupStrings[9];
				return;
			}

			for (int trace_num=0; trace_num<strip.traceCount(); trace_num++)
			{
				EnsembleTrace trace = strip.trace(trace_num);

				if (flowFlag != 0)
					return;
								
				if (trace.hasData())
				{				
					FloatArrayWrapper array = trace.data();

					if (buffer == null)
						buffer = new float[array.length()];

					if (buffer.length != array.length())
						buffer = new float[array.length()];

					array.copyToArray(buffer);

					int windowSamples = (int)(windowSeconds / array.getSampleInterval());

					renormalizer.applyPrePost(buffer, gainFraction, windowSamples, !preConditioning, postConditioning);
	
					array.insertArray(buffer, buffer.length);						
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
			return lookupStrings[15];

		return lookupStrings[1];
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
		String[] decoded = new String[20];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u001c';
		int position = -1;
		decoding: while (true)
		{
			int key = 28;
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
								chunkLength = '\u0006';
								position = -1;
								break;
						}
						key = 3;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 15;
							break;
						case 1:
							mask = 70;
							break;
						case 2:
							mask = 100;
							break;
						case 3:
							mask = 103;
							break;
						case 4:
							mask = 34;
							break;
						case 5:
							mask = 89;
							break;
						default:
							mask = 79;
							break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

}
