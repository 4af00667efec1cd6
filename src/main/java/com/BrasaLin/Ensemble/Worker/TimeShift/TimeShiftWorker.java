package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class TimeShiftWorker
        extends EnsembleWorker_Base
        implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener
{
	// Helpers for the construction of the edditor widget
	protected LinearLayoutWidget layoutWidget;

	// The resultant output ensemble
	protected Ensemble ensemble = null;

	//##################################################
	// Decoded string table

	private static final String [] paramNames;

	// Decodes the packed string table at class load
	static
	{
		String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000e';
		int pos = -1;
		int key = 116;
		boolean lastPart = false;
		while(true)
		{
			pos++;
			if(packedLength==0) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int ic = 0; ic < chars.length; ic++)
			{
				int mask;
				switch(ic % 7)
				{
					case 0:
						mask = 52;
						break;
					case 1:
						mask = 10;
						break;
					case 2:
						mask = 15;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 92;
						break;
					case 5:
						mask = 50;
						break;
					default:
						mask = 95;
						break;
				}
				chars[ic] = (char)(chars[ic] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if(lastPart)
				break;

			// The second packed part uses its own key
			packed = "";
			packedLength = "".length();
			chunkLength = ',';
			pos = -1;
			key = 23;
			lastPart = true;
		}
		paramNames = decoded;
	}


	public TimeShiftWorker()
	{
		super();
        try
        {
        	displayName = paramNames[1];
	        category = paramNames[12];
	        description = paramNames[4];
	        enabled = true;
        } catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//##################################################
	// Top Ensemble Worker

	@Override
	public String uniqueID()
		{ return paramNames[9]; }

	//##################################################
	// Messenger methods

	public void handleParameterWidgetChanged(Object source)
	{
        try
        {
	        getParametersFromWidget();
			broadcast(this, paramNames[6]);
		} catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

    public void handleMessenger(Messenger.Message m, Object parm1, Object parm2)
    {
    }


	//##################################################
	// Message processing handlers - to fire parm change if table changes

	public void handleGenericObjectListener(Object source, Object caller)
	{
        try
        {
	        getParametersFromWidget();
			broadcast(this, paramNames[6]);
		} catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//##################################################
	/// Widget and config

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
			broadcast(this, paramNames[2]);
        } catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
			if(layoutWidget == null)
				return;

        } catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
    }

    @Override
	public boolean hasEditorWidget()
	{
		return true;
	}

    private static Exception passException(Exception e)
    {
    	return e;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
    	try
		{
    		try
    		{
		        if(layoutWidget == null)
		        {
					layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
					layoutWidget.addStretch(10);
		        }
    		}
    		catch(Exception e1) { throw passException(e1); }

			return layoutWidget;
        }
        catch(Exception e) { ExceptionMonitor.add(e); throw e; }
	}

    public void reloadEditorWidgetFromParams()
    {
	}


	//##################################################
	// Main work units

    /// Check if the ensemble requires new table columns for work
    @Override
	public boolean requiresTraceTableColumns()
	{
		return false;
	}

    /// Ensemble worker entry
	protected void work(Ensemble ensemble)
    throws Exception
    {
		RefractionContext[] handles = SliderTimeShiftWorker.getRefractionHandles();
		try
		{
			this.ensemble = ensemble;


			if(!ensemble.dictionary().containsEntry(paramNames[8], paramNames[0]))
				return;

			if(!ensemble.dictionary().containsEntry(paramNames[3], paramNames[10]))
				return;

			int sxIx = ensemble.dictionary().getEntryIndex(paramNames[11], paramNames[10]);
			int syIx = ensemble.dictionary().getEntryIndex(paramNames[13], paramNames[10]);
			for(int it = 0; it < ensemble.traceCount(); it++)
			{
				EnsembleTrace trace = ensemble.trace(it);
            	float sx = trace.header().getFloat(sxIx);
            	float sy = trace.header().getFloat(syIx);
            	float shiftVal = 0.f;

            	if(handles == null)
                	return;

            	if(Math.abs(sy) < 2000.f)
            	{
					shiftVal -= sy;
				}
            	if(Math.abs(sx) < 2000.f)
            	{
					shiftVal -= sx;
				}

				if(trace.hasData())
					trace.data().addShiftToFirstSampleCoord(shiftVal);
			}
		} catch(Exception e)
		{
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();

		}
    }

    /// Number of output ensembles (1)
    public int outputCount() { return 1; }

	@Override
	public boolean outputValid(int ensembleIndex)
	throws Exception
	{
  		try
  		{
	  		if(ensembleIndex != 0)
	  			return false;
	  		return ensemble != null;
	  	} catch(Exception e)
	  	{
			throw passException(e);
	  	}
	}

    @Override
	public String outputName(int ensembleIndex)
    	throws Exception
    {
    	try
    	{
	    	if(ensembleIndex == 0)
	    		return paramNames[ 7 ];
	    	return paramNames[ 5 ];
    	} catch(Exception e)
		{
			throw passException(e);
		}
    }

    @Override
	public Ensemble output(int ensembleIndex)
    	throws Exception
	{
    	try
    	{
    		if(ensembleIndex == 0)
    			return ensemble;
    		return null;
    	} catch(Exception e)
		{
			throw passException(e);
		}
	}
}
