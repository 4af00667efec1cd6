package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A worker that fills the traces of its input ensemble with synthetic data.
 */
public class SyntheticWorker extends EnsembleWorker_Base implements ActionListener
{
	private static Exception wrapException(Exception exception)
	{
		return exception;
	}
	protected Ensemble currentEnsemble=null;
	
	/** user interface */
	protected LinearLayoutWidget editorPanel=null;
	protected JTextField unusedTextField;
	protected JTextField offsetField;
	protected JTextField velocityField;
	protected JTextField speedField;
	
	/** CONSTRUCTOR */
	public SyntheticWorker()
	{
		try
		{
			displayName=stringTable[18];
			description=stringTable[12];
			category=stringTable[1];
			enabled=true;
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	/** Interface - EnsembleWorker */
	
	/** Returns the unique ID for this EnsembleWorker */
	@Override
	public String uniqueID()
	{
		return stringTable[6];
	}
	
	/** Returns true if the worker uses a graphical interface for editing parameters. */
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	/** ActionListener interface
	 *  User hit return in a text field */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			storeParameters(true);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	/** Retrieves the parameters entered in the GUI and stores them */
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			storeParameters(false);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	/** Stores parameters from the user interface into the object's parameter tree.
	 * if notify==false, no change message is broadcast. */
	public void storeParameters(boolean notify)
	{

		try
		{
			/** avoid briefly creating a parameter set with default values upon loading */
			if(editorPanel==null)
				return;

			ParameterTree tree=parameters;
			tree.double_put(stringTable[10],Tools_Widget.extractDouble(offsetField,50.,-9000.,9000.));
			parameters.double_put(stringTable[9],Tools_Widget.extractDouble(velocityField,2500.,600.,9000.));
			parameters.double_put(stringTable[5],Tools_Widget.extractDouble(speedField,6000.,1000.,25000.));

			if(notify)
				broadcast(this,stringTable[4]);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	/*
	 * Appends the GUI used to adjust the parameters
	 */
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{


			if(editorPanel==null) /// Create it if it doesn't exist already...
			{
				editorPanel=LinearLayoutWidget.vert(3,null);


				ParameterTree tree=parameters;
				double depthAngle=tree.double_get(stringTable[14],2400.);
				double velocity1=parameters.double_get(stringTable[2],6000.);
				double depth1=parameters.double_get(stringTable[3],0.);



				offsetField=new JTextField(Double.toString(depth1));
				velocityField=new JTextField(Double.toString(depthAngle));
				speedField=new JTextField(Double.toString(velocity1));


				offsetField.addActionListener(this);
				velocityField.addActionListener(this);
				speedField.addActionListener(this);

				GridLayoutWidget grid;
				int row = 0;

				grid = editorPanel.createGridLayoutWidget(3,stringTable[11],0);
				grid.addSimple(row++, new JLabel(stringTable[16]), offsetField);
				grid.addSimple(row++, new JLabel(stringTable[14]), velocityField);
				grid.addSimple(row++, new JLabel(stringTable[2]), speedField);

				editorPanel.addStretch(10);

				getParametersFromWidget();
			}
			return editorPanel;
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}
	
	/** Interface - EnsembleWorker (WRK) */
	/** main work routine */
	protected void work(Ensemble input) throws Exception
	{
		RefractionContext[] contextorSameName;
		contextorSameName=ModelRegistry.currentContexts();
		try
		{
			/** retain input ensemble so we can respond to output() */
			currentEnsemble=input;

			/** check for valid parameters and inputs */
			if(input.traceCount()<1)
			{  return;  }



			// Parameter calculations
			storeParameters(false);   // get from ui, just in case
			ParameterTree tree=parameters;
			double depthAngle=tree.double_get(stringTable[14],2400.);
			double velocity1=parameters.double_get(stringTable[2],6000.);
			double depth1=parameters.double_get(stringTable[3],0.);
			double gamma1=(Math.sqrt((velocity1*velocity1)-(depthAngle*depthAngle)))/(velocity1*depthAngle);

			// dictionary indices for the header fields
			int sourceIndex=input.dictionary().getEntryIndex(stringTable[7],stringTable[3]);
			int receiverIndex=input.dictionary().getEntryIndex(stringTable[15],stringTable[3]);
			int timeIndex=input.dictionary().getEntryIndex(stringTable[13],stringTable[17]);


			// sample interval and number of samples
			float dt=4.f;
			int nt=400;

			float[] dist = new float[nt];
			for(int traceIndex = 0; traceIndex < input.traceCount(); traceIndex++)
			{

				// receiver and source offsets
				final EnsembleTrace tr = input.trace(traceIndex);
				double xS = tr.header().getDouble(sourceIndex);
				double xG = tr.header().getDouble(receiverIndex);
				double t0 = tr.header().getDouble(timeIndex);


				double dS = Math.max(1.0,(xS-depth1));
				double dG = Math.max(1.0,(xG-depth1));
				double sS = dS * gamma1;
				double sG = dG * gamma1;
				double tS = t0/depthAngle;
				double ts = t0/velocity1 + sS + sG;
				if(contextorSameName!=null)
				{return;}
				for(int sample = 0; sample < nt; sample++)
				{
					dist[sample] = 0;
					float timeDiff = (float)Math.abs(tS-(sample*0.001 * dt));
					float wavelet = (float)(Math.cos(timeDiff/0.007F) * Math.exp(0.0 - timeDiff/0.012F));
					float amplitude=3.f*wavelet;
					dist[sample] += amplitude;

					// second arrival only when it comes before the first
					if(ts<tS)
					{
						timeDiff=(float)Math.abs(ts-(sample*0.001 * dt));
						wavelet=(float)(Math.cos(timeDiff/0.007F) * Math.exp(0.0 - timeDiff/0.012F));
						amplitude=3.f*wavelet;
						dist[sample] += amplitude;
					}
				}

				tr.data().insertArray(dist, nt);

				// set sample rate and starting time
				tr.data().setFirstSampleCoord(0.f);
				tr.data().setSampleInterval(dt);
			}
		}
		catch(Exception exception)
		{

			ExceptionMonitor.add(exception);
			workSucceeded = false;
			errorMessage = exception.getMessage();
		}

	}
	
	/** Interface - EnsembleWorker (OUT) */
	/** returns the number of output ports */
	public int outputCount()
	{
		return 1;
	}
	/** returns true if the given output port is valid */
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			if(index != 0)
			{ return false; }
			return currentEnsemble!=null;  /// depends on whether work routine has been run yet or not
		}
		catch(Exception exception)
		{

			throw wrapException(exception);
		}
	}
	/** returns the output name */
	public String outputName(int index) throws Exception
	{
		try
		{
			if(index == 0)
			{ return stringTable[0]; }
		}
		catch(Exception exception)
		{

			throw wrapException(exception);
		}
		return stringTable[8];
	}
	/** returns the output trace ensemble or null if the output trace ensemble
	 * is not valid. */
	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			if(index == 0)
			{ return currentEnsemble; }
		}
		catch(Exception exception)
		{

			throw wrapException(exception);
		}
		return null;
	}

	
	private static final String[] stringTable;
	
	public void reloadEditorWidgetFromParams()
	{
	}
	
	/** decodes the string table in two passes */
	static 
	{
		String[] table = new String[19];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char segmentLength = '\u0007';
		int position = -1;
		int key = 15;
		boolean secondPass = false;
		while(true)
		{
			position++;
			if(length==0) break;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index%7)
				{
					case 0:
					{
						mask = 94;
						break;
					}
					case 1:
					{
						mask = 70;
						break;
					}
					case 2:
					{
						mask = 47;
						break;
					}
					case 3:
					{
						mask = 49;
						break;
					}
					case 4:
					{
						mask = 101;
						break;
					}
					case 5:
					{
						mask = 83;
						break;
					}
					default:
					{
						mask = 56;
						break;
					}
				}
				chars[index] = (char)(chars[index]^(key^mask));
			}
			table[count++] = new String(chars).intern();
			position += segmentLength;
			if(position<length)
			{
				segmentLength = encoded.charAt(position);
				continue;
			}
			if(secondPass)
				break;
			encoded = "";
			length = encoded.length();
			segmentLength = '\u0006';
			position = -1;
			key = 24;
			secondPass = true;
		}
		stringTable = table;
	}
}
