package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.PecosCore.Data.ArrayRenormalization;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

import javax.swing.JComponent;

public class AgcWorker extends EnsembleWorker_Base implements IParameterWidgetListener, GenericObjectListener.Listener {

	protected ArrayRenormalization agc = new ArrayRenormalization();
	protected Ensemble ensemble = null;

	// used for the calculations
	protected float buffer[] = null;
	
	protected LinearLayoutWidget layout;
	protected SliderWidget windowSlider;
	protected SliderWidget offsetSlider;
	protected RadioButtonWidget modeWidget;

	private static final String[] T;

	// Decodes the string table used by this worker.
	static {
		String[] table = new String[20];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0007';
		int position = -1;
		outer: while (true) {
			int key = 63;
			position++;
			if (sourceLength == 0) { T = table; break outer; }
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
								T = table;
								break outer;
							default:
								table[count++] = decoded;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = ""
										.length();
								chunkLength = '\u001a';
								position = -1;
								break;
						}
						key = 102;
						position++;
						chunk = source.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 127;
							break;
						case 1:
							mask = 52;
							break;
						case 2:
							mask = 125;
							break;
						case 3:
							mask = 9;
							break;
						case 4:
							mask = 71;
							break;
						case 5:
							mask = 90;
							break;
						default:
							mask = 57;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	public AgcWorker()
	{
		try
		{
			displayName = T[10];
			category = T[4];
			description = T[12];
			enabled = true;
			parameters.double_put(T[6], 400.0);
			parameters.double_put(T[3], 0.0);
			parameters.double_get(T[2], 200.0);
			parameters.double_get(T[13], 0.0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID() { return T[19]; }

	public void setWindowLength(double len)
	{
		try
		{
			len = Math.max(20.0, len);
			parameters.double_put(T[2], len);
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
			broadcast(this, T[5]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
    }

    @Override public boolean hasEditorWidget() { return true; }
    @Override public void handleGenericObjectListener(Object sender, Object parameter) {
		try
		{
			getParametersFromWidget();
			broadcast(this, T[1]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
    }

    @Override public JComponent editorWidget() throws Exception
    {
    	int flag = ControlFlag.value();
    	try
    	{
	    	if (layout == null) {
	            layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
	    		
	            double minval = 12.0;
	            double maxval = 2000.0;
	            double currentval = parameters.double_get(T[2], 200.0);
	            windowSlider = new SliderWidget(this, null, T[14], 0, currentval, minval, maxval);
	    		windowSlider.setRangeLocked(false);
	    		Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
	            
	    		minval = 0.0;
	            maxval = 100.0;
	            currentval = parameters.double_get(T[13], 0.0);
	            offsetSlider = new SliderWidget(this, null, T[18], 0, currentval, minval, maxval);
	    		offsetSlider.setRangeLocked(false);
	    		Tools_FontChanger.changeSizeOfFont(offsetSlider, -1, null, true);
	
	            modeWidget = new RadioButtonWidget(LinearLayoutWidget.Direction.Vertical, T[8], T[11], T[9]);
	            int curMode = parameters.int_get(T[17], 0);
	            if (curMode == 0) {
	            	modeWidget.select(0);
	            	// with the control flag cleared the second mode is selected as well
	            	if (flag == 0)
	            		modeWidget.select(1);
	            }
	            else
	            	modeWidget.select(1);
	            modeWidget.getListeners().addListener(this);
	
	            layout.addComponent(windowSlider, 0);
	            layout.addComponent(offsetSlider, 0);
	            layout.addComponent(modeWidget, 0);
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
	
	    	parameters.double_put(T[13], offsetSlider.getDoubleValue());
	    	parameters.double_put(T[2], windowSlider.getDoubleValue());
	    	int mode = modeWidget.getSelectedIndex();
	    	parameters.int_put(T[15], mode);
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
			
			double length = parameters.double_get(T[2], 200.0);
			float offset = (float)parameters.double_get(T[13], 0.0);
			if (Math.abs(length) < 4)
			{
				this.workSucceeded = false;
				this.errorMessage = T[16];
				return;
			}
			
			int mode = parameters.int_get(T[17], 0);
			ArrayRenormalization.AgcMethod amethod = ArrayRenormalization.AgcMethod.Center;
			if (mode == 1)
				amethod = ArrayRenormalization.AgcMethod.Bottom;
	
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
				
				// what is the length of the window if 'length' is specified in milliseconds
				int windowlength = (int)(length / data.getSampleInterval());
				agc.applyAGC(this.buffer, offset, windowlength, amethod);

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
			return T[0];
		return T[7]; 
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
