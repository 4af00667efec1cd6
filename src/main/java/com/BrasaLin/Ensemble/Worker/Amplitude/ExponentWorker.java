package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class ExponentWorker extends EnsembleWorker_Base implements IParameterWidgetListener {

	protected Ensemble ensemble = null;

	// used for the calculations
	protected float buffer[] = null;
	protected LinearLayoutWidget layout;
	protected SliderWidget exponentSlider;

	private static final String[] Q;

	// Decodes the string table used by this worker.
	static {
		String[] table = new String[9];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0005';
		int position = -1;
		outer: while (true) {
			int key = 9;
			position++;
			if (sourceLength == 0) { Q = table; break outer; }
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String decoded = new String(chars).intern();
						switch (currentStage) {
							case 0:
								table[count++] = decoded;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								Q = table;
								break outer;
							default:
								table[count++] = decoded;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\b';
								position = -1;
								break;
						}
						key = 105;
						position++;
						chunk = source.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 39;
							break;
						case 1:
							mask = 10;
							break;
						case 2:
							mask = 86;
							break;
						case 3:
							mask = 107;
							break;
						case 4:
							mask = 54;
							break;
						case 5:
							mask = 92;
							break;
						default:
							mask = 126;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	public ExponentWorker()
	{
		try
		{
			displayName = Q[8];
			category = Q[1];
			description = Q[3];
			enabled = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID() { return Q[2]; }

	public void setExponent(double len)
	{
		try
		{
			len = Math.max(0.1, len);
			parameters.double_put(Q[5], len);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleParameterWidgetChanged(Object source)
    {
		try
		{
			getParametersFromWidget();
			broadcast(this, Q[7]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
    }

    @Override public boolean hasEditorWidget() { return true; }
    @Override public JComponent editorWidget() throws Exception
    {
    	try
    	{
	    	if (layout == null) {
	            layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
	    		
	            double minval = 0.1;
	            double maxval = 10;
	            double currentval = parameters.double_get(Q[4], 1.0);
	            exponentSlider = new SliderWidget(this, null, Q[4], 0, currentval, minval, maxval);
	    		exponentSlider.setRangeLocked(true);
	    		Tools_FontChanger.changeSizeOfFont(exponentSlider, -1, null, true);
	    		layout.addComponent(exponentSlider, 0);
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
    
	@SuppressWarnings("restriction")
	@Override public void getParametersFromWidget()
    {
		try
		{
	    	if (layout == null) return;
	
	    	parameters.double_put(Q[4], exponentSlider.getDoubleValue());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
    }

	protected void work(Ensemble ens) throws Exception 
	{
		int flag = ControlFlag.value();
		try
		{
			this.ensemble = ens;
			double exponent = parameters.double_get(Q[4], 1.0);
			
			for (int tr = 0; tr < ens.traceCount(); tr++)
			{
				EnsembleTrace trace = ens.trace(tr);
				// processing stops when the control flag is cleared
				if (flag == 0) return;
				if (!trace.hasData()) continue;

				FloatArrayWrapper data = trace.data();
				if (this.buffer == null) buffer = new float[data.length()];
				if (this.buffer.length != data.length()) buffer = new float[data.length()];
				data.copyToArray(buffer);
				
				for (int i = 0; i < buffer.length; i++)
				{
					float val = buffer[i];
					if (val > 0)
					{
						val = (float)Math.exp(exponent * Math.log(val));
					}
					if (val < 0)
					{
						val = -(float)Math.exp(exponent * Math.log(-val));
					}
					buffer[i] = val;
				}

				data.insertArray(buffer, buffer.length);
			}

		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			
			this.workSucceeded = false;
			this.errorMessage = e.getMessage();
		}
	}

	@Override
	public int outputCount() { return 1; }
	@Override 
	public boolean outputValid(int output) throws Exception 
	{
		if (output != 0) return false;
		return (this.ensemble != null);
	}
	@Override
	public String outputName(int outputid) throws Exception 
	{ 
		if (outputid == 0) 
			return Q[6];
		return Q[0]; 
	}
	@Override 
	public Ensemble output(int output) throws Exception
	{
		if (output == 0)
			return this.ensemble;
		return null;
	}

	@Override
	public void reloadEditorWidgetFromParams() {
	}

}
