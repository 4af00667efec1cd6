/*
 * Applies a bandpass filter in place to every trace of each ensemble passing through the worker.
 * The editor panel shows a taper length and four corner frequencies. Pressing Enter in a field, or
 * a parameter-widget change, stores these values in the shared parameters and broadcasts the
 * change, while getParametersFromWidget stores them without broadcasting. Work reads the values
 * back from the parameters and sets them on the BandpassDesign that the SmoothingFilter was bound
 * to at construction. It then copies each trace's samples into a reusable buffer, filters them and
 * writes them back. The modified ensemble is the single output.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.BandpassDesign;
import com.BrasaLin.Math.Filter.SmoothingFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class BandpassFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected SmoothingFilter firFilter = new SmoothingFilter();
	/**
	 * The filter holds this design from construction on, so setting corners on filterDesign in
	 * work changes what firFilter applies.
	 */
	protected BandpassDesign filterDesign = new BandpassDesign();
    protected Ensemble ensemble = null;
    /**
     * A scratch buffer shared across traces and calls; it is reallocated only when a trace's
     * length differs from it.
     */
    protected float[] samples = null;

    protected LinearLayoutWidget editorLayout;
	protected JTextField firstCornerField;
	protected JTextField secondCornerField;
	protected JTextField thirdCornerField;
	protected JTextField fourthCornerField;
	protected JTextField taperLengthField;
	private static final String[] TEXT;

	static
	{
		String[] strings = new String[22];
		int count = decodeInto(strings, 0, "", 7, 69);
		decodeInto(strings, count, "", 7, 91);
		TEXT = strings;
	}

	// Unpacks length-prefixed, XOR-masked entries from a packed string into the table.
	private static int decodeInto(String[] table, int index, String packed, int firstLength, int key)
	{
		int length = firstLength;
		int pos = 0;
		while(true)
		{
			if(packed.length()==0) return index;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for(int k = 0; k < chars.length; k++)
			{
				chars[k] = (char)(chars[k] ^ (key ^ mask(k)));
			}
			table[index++] = new String(chars).intern();
			pos += length;
			if(pos >= packed.length()) return index;
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static int mask(int position)
	{
		switch(position % 7)
		{
			case 0: return 52;
			case 1: return 87;
			case 2: return 29;
			case 3: return 55;
			case 4: return 92;
			case 5: return 41;
			default: return 96;
		}
	}
	
	public BandpassFilterWorker()
	{
		try
		{
			category = TEXT[18];
			displayName = TEXT[8];
			description = TEXT[5];

			// Binds the design once; after this, work only changes the corners and the filter
			// length.
			firFilter.setDesign(filterDesign);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID()
	{
		return TEXT[13];
	}	
	
	@Override
	public void handleParameterWidgetChanged(Object owner)
	{
		try
		{
			updateParameters(true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			updateParameters(true);
		}
		catch(Exception exp)
		{
			ExceptionMonitor.add(exp);
		}
	}
	
	/**
	 * Reads all five fields into the parameters. broadcastChange decides whether listeners are
	 * told: the event handlers pass true, and getParametersFromWidget passes false.
	 */
	protected void updateParameters(boolean broadcastChange)
	{
		try
		{
			if(editorLayout == null) return;

			float flow1 = (float)Tools_Widget.extractDouble(firstCornerField, 5f, 0f, 100f);
			// Each later corner passes the previous corner's value in the slot where the first
			// corner passes 0f, tying each field's range to the corner before it; for example,
			// with flow1 = 5 the second field's range argument starts at 5.
			float flow2 = (float)Tools_Widget.extractDouble(secondCornerField, 10f, flow1, 120f);
			float fhigh1 = (float)Tools_Widget.extractDouble(thirdCornerField, 35f, flow2, 140f);
			float fhigh2 = (float)Tools_Widget.extractDouble(fourthCornerField, 45f, fhigh1, 200f);

			parameters.double_put(TEXT[0], flow1);
			parameters.double_put(TEXT[12], flow2);
			parameters.double_put(TEXT[20], fhigh1);
			parameters.double_put(TEXT[6], fhigh2);

			int taperLen = Tools_Widget.extractInteger(taperLengthField, 21, 11, 121);
			try
			{
				parameters.int_put(TEXT[17], taperLen);
				if(broadcastChange) broadcast(BandpassFilterWorker.this, TEXT[15]); 
			}
			catch (Exception e)
			{
				// Rethrown to the outer catch, which logs it, so no exception leaves this method.
				throw e;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (editorLayout == null) return;
			
			// Stores the values without broadcasting.
			updateParameters(false);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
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
			if(editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget g = editorLayout.createGridLayoutWidget(3, 0);

				// The fields start from the stored parameters, falling back to the same numbers
				// work uses as defaults (21, 5, 10, 35, 45).
				int taperlen = parameters.int_get(TEXT[17], 21);
				float flow1 = (float)parameters.double_get(TEXT[0], 5.0);
				float flow2 = (float)parameters.double_get(TEXT[12], 10.0);
				float fhigh1 = (float)parameters.double_get(TEXT[20], 35.0);
				float fhigh2 = (float)parameters.double_get(TEXT[6], 45.0);
				
				taperLengthField = new JTextField(Integer.toString(taperlen));
				firstCornerField = new JTextField(Float.toString(flow1));
				secondCornerField = new JTextField(Float.toString(flow2));
				thirdCornerField = new JTextField(Float.toString(fhigh1));
				fourthCornerField = new JTextField(Float.toString(fhigh2));

				// Pressing Enter in any field triggers actionPerformed, which stores and
				// broadcasts all five values.
				taperLengthField.addActionListener(this);
				firstCornerField.addActionListener(this);
				secondCornerField.addActionListener(this);
				thirdCornerField.addActionListener(this);
				fourthCornerField.addActionListener(this);

				g.addSimple(0, new JLabel(TEXT[11]), taperLengthField);
				g.addSimple(1, new JLabel(TEXT[19]), firstCornerField);
				g.addSimple(2, new JLabel(TEXT[4]), secondCornerField);
				g.addSimple(3, new JLabel(TEXT[21]), thirdCornerField);
				g.addSimple(4, new JLabel(TEXT[3]), fourthCornerField);

				editorLayout.addStretch(10);
			}
			return editorLayout;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	@Override
	public void reloadEditorWidgetFromParams()
	{
		
	}
	
	@Override
	protected void work(Ensemble ensemble) throws Exception
	{
		// The stop request is sampled once on entry, so a request made while this call runs is not
		// seen until the next ensemble.
		boolean dostop = FilterGuard.stopRequested();
		
		try
		{
			this.ensemble = ensemble;

			// The values are read fresh on each call, so edits take effect on the next ensemble.
			int ntaper = parameters.int_get(TEXT[14], 21);
			float flow1 = (float)parameters.double_get(TEXT[7], 5.0);
			float flow2 = (float)parameters.double_get(TEXT[16], 10.0);
			float fhigh1 = (float)parameters.double_get(TEXT[10], 35.0);
			float fhigh2 = (float)parameters.double_get(TEXT[2], 45.0);

			filterDesign.setCorners(flow1, flow2, fhigh1, fhigh2);
			firFilter.setLength(ntaper);

			for(int i=0; i<ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				try
				{
					// When a stop was requested, this returns before the first trace is touched
					// and the ensemble is left unfiltered.
					if(dostop) return;
					// Traces without data are skipped and keep their contents.
					if(!trace.hasData()) continue;
				}
				catch (Exception e)
				{
					throw e;
				}
				
				FloatArrayWrapper data = trace.data();
				
				try
				{
					// The buffer is sized from the first trace that has data and is then reused.
					if(samples == null)
					{
						samples = new float[data.length()];
					}
				}
				catch (Exception e)
				{
					throw e;
				}
				
				try
				{
					// For example, a 1000-sample buffer meeting a 1500-sample trace is replaced by
					// a 1500-sample one, so copyToArray and apply always see a buffer that matches
					// the trace.
					if(samples.length != data.length())
					{
						// changing data length while running?
						samples = new float[data.length()];
					}
				}
				catch (Exception e)
				{
					throw e;
				}

				// Copies the samples out, filters the copy in place, then writes it back, so the
				// ensemble's own trace data ends up filtered.
				data.copyToArray(samples);
				// Set for every trace, because the interval comes from each trace's own data.
				firFilter.setSampleInterval(data.getSampleInterval());
				firFilter.apply(samples, samples.length);
				data.insertArray(samples, samples.length);
				
				if(dostop) return;
			}
		}
		catch(Exception exp)
		{
			// Any failure skips the remaining traces, marks the run as failed and keeps the
			// message; traces already filtered stay changed.
			ExceptionMonitor.add(exp);
			workSucceeded = false;
			errorMessage = exp.getMessage();
		}
	}
	
	@Override
	public int outputCount()
	{
		return 1;
	}
	
	@Override
	public boolean outputValid(int index) throws Exception
	{
		// Output 0 becomes valid once work has received an ensemble, even if filtering failed
		// partway.
		if(index == 0) return ensemble != null;
		return false;
	}
	
	@Override
	public String outputName(int index) throws Exception
	{
		if(index == 0) return TEXT[9];
		// Any index other than 0 gets this fallback name.
		return TEXT[1];
	}
	
	@Override
	public Ensemble output(int index) throws Exception
	{
		if(index == 0) return ensemble;
		return null;
	}
}
