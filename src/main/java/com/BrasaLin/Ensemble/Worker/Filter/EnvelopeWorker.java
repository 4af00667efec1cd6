package com.BrasaLin.Ensemble.Worker.Filter;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.FFT.FFT_1D_Wrapper;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class EnvelopeWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
	protected Ensemble ensemble = null;
	protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(512);
	protected float[] buffer = null;
	protected LinearLayoutWidget widget;
	
	public EnvelopeWorker()
	{
		try {
			this.displayName = strings[3];
			this.category = strings[5];
			this.description = strings[2];
			this.enabled = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public String uniqueID()
	{
		return strings[1];
	}

	public void handleParameterWidgetChanged(Object sender) {}
	public void getParametersFromWidget()
	{
		try {
			if (widget == null)
				return;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public boolean hasEditorWidget()
	{
		return false;
	}
	public JComponent editorWidget() throws Exception
	{
		try {
			if (widget == null)
			{
				widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			}
			return widget;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	protected void work(Ensemble input) throws Exception
	{
		boolean ready = SmoothingFilterWorker.isReady();
		try {
			ensemble = input;
			for(int ii=0; ii<input.traceCount(); ii++)
			{
				EnsembleTrace t = input.trace(ii);
				if (!ready)
					break;
				if (!t.hasData())
					continue;
				FloatArrayWrapper arr = t.data();
				if (buffer == null)
					buffer = new float[arr.length()];
				if (buffer.length != arr.length())
					buffer = new float[arr.length()];
				arr.copyToArray(buffer);
				fft.envelope(buffer);
				arr.insertArray(buffer, buffer.length);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.workSucceeded = false;
			this.errorMessage = ex.getMessage();
		}
	}
	public int outputCount()
	{
		return 1;
	}
	public boolean outputValid(int i) throws Exception
	{
		if (i == 0)
			return ensemble != null;
		return false;
	}
	public String outputName(int i) throws Exception
	{
		if (i == 0)
			return strings[4];
		return strings[0];
	}
	public Ensemble output(int i) throws Exception
	{
		if (i == 0)
			return ensemble;
		return null;
	}

	public void reloadEditorWidgetFromParams() {}

	private static final String[] strings;

	// decodes the string table: each chunk is XORed with a key and a 7-step mask
	static
	{
		String[] table = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunk = '\u0005';
		int pos = -1;
		outer:
		while (true)
		{
			int key = 91;
			pos++;
			if (dataLength == 0) { strings = table; break outer; }
			String part = data.substring(pos, pos + chunk);
			int phase = -1;
			while (true)
			{
				char[] chars = part.toCharArray();
				for (int ii = 0; ii < chars.length; ii++)
				{
					int mask;
					switch (ii % 7)
					{
						case 0:
							mask = 40;
							break;
						case 1:
							mask = 49;
							break;
						case 2:
							mask = 111;
							break;
						case 3:
							mask = 23;
							break;
						case 4:
							mask = 65;
							break;
						case 5:
							mask = 2;
							break;
						default:
							mask = 71;
							break;
					}
					chars[ii] = (char) (chars[ii] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				if (phase == 0)
				{
					table[count++] = decoded;
					if ((pos += chunk) >= dataLength)
					{
						strings = table;
						break outer;
					}
					chunk = data.charAt(pos);
				}
				else
				{
					table[count++] = decoded;
					if ((pos += chunk) < dataLength)
					{
						chunk = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = data.length();
					chunk = '\u0007';
					pos = -1;
				}
				key = 21;
				pos++;
				part = data.substring(pos, pos + chunk);
				phase = 0;
			}
		}
	}
}
