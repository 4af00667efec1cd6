/*
 * Removes frequency spikes from every trace of an input ensemble in place and passes that same
 * ensemble on as its single output. The cutoff comes from the worker's parameter store. An
 * optional editor holds one text field whose value is written back into the parameters. Each run
 * checks a stop flag held statically by SmoothingFilterWorker, and when a RefractionContext
 * instance exists, it sets that class's ready flag afterwards.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.FFT.FFT_1D_Wrapper;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FrequencySpikeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected Ensemble ensemble = null;
	protected float[] buffer = null;
	protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(32);
	
	
	public FrequencySpikeWorker()
	{
		try {
			this.displayName = strings[7];
			this.category = strings[0];
			this.description = strings[3];
			this.enabled = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public String uniqueID()
	{
		return strings[6];
	}
	
	public void handleParameterWidgetChanged(Object sender)
	{
		try {
			applyValue(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void actionPerformed(ActionEvent e)
	{
		try {
			applyValue(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Reads the text field as a float and stores it in the parameters. When doChangedMsg is true
	 * it also broadcasts a change. It returns quietly until the editor has been built, and it logs
	 * failures instead of throwing them.
	 */
	protected void applyValue(boolean doChangedMsg)
	{
		try {
			if (widget == null)
				return;
			float r = (float)Tools_Widget.extractDouble(valueField, 20.0, 10.0, 200.0);
			try {
				parameters.double_put(strings[1], r);
				if (doChangedMsg)
					broadcast(this, strings[8]);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void getParametersFromWidget()
	{
		try {
			if (widget == null)
				return;
			// Passes false so the current field value is saved without broadcasting a change.
			applyValue(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected LinearLayoutWidget widget;
	protected JTextField valueField;
	public boolean hasEditorWidget()
	{
		return true;
	}
	public JComponent editorWidget() throws Exception
	{
		try {
			// The editor is built only once, so later calls return the same widget and the field
			// keeps the user's text rather than reloading it from the parameters.
			if (widget == null)
			{
		        widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		        float c = (float)parameters.double_get(strings[1], 20.0);
		        valueField = new JTextField(Float.toString(c));
		        // Pressing Enter in the field reaches actionPerformed, which stores the value and
		        // broadcasts.
		        valueField.addActionListener(this);
		        widget.addComponent(new JLabel(strings[2]), 0);
		        widget.addComponent(valueField, 0);
		        widget.addStretch(10);
			}
			return widget;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	protected void work(Ensemble input) throws Exception
	{
		// The flag is read once before the loop. If it is set, the first iteration breaks, so no
		// trace is filtered, yet the ensemble is still kept and output 0 becomes valid.
		boolean stopped = SmoothingFilterWorker.isStopped();
		try {
			// The ensemble is stored before any processing, so output 0 returns this input even if
			// filtering later throws.
			ensemble = input;
			// get cutoff from parameters
			float cutoff = (float)parameters.double_get(strings[5], 20.0);
			for(int ii=0; ii<input.traceCount(); ii++)
			{
				EnsembleTrace t = input.trace(ii);
				if (stopped)
					break;
				if (!t.hasData())
					continue;
				FloatArrayWrapper arr = t.data();
				// The buffer is reused across traces and calls and reallocated only when the
				// length changes. For example, trace lengths 1000, 1000 and 500 cause two
				// allocations.
				if (buffer == null)
					buffer = new float[arr.length()];
				if (buffer.length != arr.length())
					buffer = new float[arr.length()];
				// Copies the samples out, filters them in the buffer, then writes them back, so
				// the input ensemble's trace data is overwritten.
				arr.copyToArray(buffer);
				fft.removeFrequencySpikes(buffer, cutoff);
				arr.insertArray(buffer, buffer.length);
			}
		} catch (Exception ex) {
			// The failure is recorded but the method still goes on to update the shared ready flag
			// below.
			ExceptionMonitor.add(ex);
			this.workSucceeded = false;
			this.errorMessage = ex.getMessage();
		}
		// Without a RefractionContext instance, the shared ready flag is left unchanged.
		if (RefractionContext.getInstance() == null)
			return;
		// Marks SmoothingFilterWorker ready only when this run was not stopped, and this holds
		// even when filtering threw.
		SmoothingFilterWorker.setReady(!stopped);
	}


	public int outputCount()
	{
		return 1;
	}
	public boolean outputValid(int i) throws Exception
	{
		// Only index 0 exists, and it is valid once work has stored an ensemble.
		if (i == 0)
			return ensemble != null;
		return false;
	}
	public String outputName(int i) throws Exception
	{
		if (i == 0)
			return strings[4];
		return strings[9];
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
		String[] table = new String[10];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunk = '\u0017';
		int pos = -1;
		outer:
		while (true)
		{
			int key = 31;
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
							mask = 45;
							break;
						case 1:
							mask = 31;
							break;
						case 2:
							mask = 14;
							break;
						case 3:
							mask = 18;
							break;
						case 4:
							mask = 82;
							break;
						case 5:
							mask = 12;
							break;
						default:
							mask = 50;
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
					chunk = '\b';
					pos = -1;
				}
				key = 111;
				pos++;
				part = data.substring(pos, pos + chunk);
				phase = 0;
			}
		}
	}
}
