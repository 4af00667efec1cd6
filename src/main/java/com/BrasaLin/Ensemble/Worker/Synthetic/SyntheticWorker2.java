package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.AppType;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.StatsHelper;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Worker that generates synthetic trace data.
 */
public class SyntheticWorker2 extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget layout = null;
	
	protected RadioButtonWidget modeSelector;
	protected JTextField firstStart,firstEnd;
	protected JTextField secondStart,secondEnd;
	protected JTextField angle;
	protected JTextField spacing;
	protected JTextField singleValue; 
	
	protected ComboStringListWrapper primaryCombo;
	protected ComboStringListWrapper secondaryCombo;
	
	protected JTextField maxFrequency;
	protected JTextField noiseLevel;
	
	protected Range_Double firstRange = null;
	protected Range_Double secondRange = null;
	
	protected StatsHelper helper = new StatsHelper();
	
	/************************************************************************************************************
	 * Constructor.  Set default parameter values.
	 ************************************************************************************************************/
	public SyntheticWorker2()
	{
	try {
		displayName															= strings[44];
		category																= strings[59];
		description																= strings[60];
		enabled																= true;
	} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/************************************************************************************************************
	 * Return unique id for registry.
	 ************************************************************************************************************/
	@Override
	public String uniqueID() 																									{ return strings[8]; }
	
	
	/************************************************************************************************************
	 * Handle messenger broadcasts.
	 ************************************************************************************************************/
	@Override
	public void handleMessenger(Messenger.Message msg, Object sender, Object data)
	{
		try
		{
		if ( msg == Messenger.Message.ColumnsModified || msg == Messenger.Message.ProjectVersionChanged )
			{
				updateComboLists();
			}
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/************************************************************************************************************
	 * Handle combo and mode radio changes.
	 ************************************************************************************************************/
	@Override
	public void handleGenericObjectListener(Object caller, Object info)
	{
		try
		{
		storeParameters(true);
		
		String prim											= primaryCombo.getSelectedString();
		String sec											= secondaryCombo.getSelectedString();
		
		int modType											= modeSelector.getSelectedIndex();
		
		firstStart.setEnabled						( modType == 1 );
		firstEnd.setEnabled							( modType == 1 );
		
		secondEnd.setEnabled						     ( modType == 2 );
		secondStart.setEnabled					     ( modType == 2 );
		
		
		angle.setEnabled                                ( modType == 1 || modType == 2 );

		
		singleValue.setEnabled						( modType == 0 );
		
		parameters.string_put(strings[48],prim);
		parameters.string_put(strings[41],sec);
		
		broadcast(this,strings[57]);                                   // Broadcast this
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/************************************************************************************************************
	 * Recreate the primary/secondary combo lists.
	 ************************************************************************************************************/
	protected void updateComboLists()
	{
		try
		{
		RefractionContext.update();
		if ( layout == null )										return;
		
		ArrayList<String> sl										= null;
		if ( AppType.isRefraction() )
			sl																= RefractionContext.getInstance().getTraceTable().columns(strings[32]);
		
		Collections.sort(sl);
		
		primaryCombo.setStringArray(sl);
		
		sl															= RefractionContext.getInstance().getTraceTable().columns();
		secondaryCombo.setStringArray(sl);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	/************************************************************************************************************
	 * Handle edits in the text fields.
	 ************************************************************************************************************/
	@Override
	public void actionPerformed(ActionEvent evt)
	{storeParameters(true);}
	
	
	/************************************************************************************************************
	 * Copy widget values into the parameter tree.
	 ************************************************************************************************************/
	@Override
	public void getParametersFromWidget() { storeParameters(false); }
	
	
	/************************************************************************************************************
	 * Handle parameters.  Should be fine to just call this when object has-no-gui.
	 ************************************************************************************************************/
	public void storeParameters(boolean broadcast)
	{
		try
		{
		if ( layout == null )										return;
		
		String primStr												= primaryCombo		.getSelectedString();
		String secStr												= secondaryCombo		.getSelectedString();
		
		parameters.int_put(strings[22],modeSelector.getSelectedIndex());
		
		parameters.string_put(strings[48],primStr);
		parameters.string_put(strings[41],secStr);
		
		
		parameters.double_put(strings[14],Tools_Widget.extractDouble(secondStart	,500,200,1000));
		parameters.double_put(strings[11],Tools_Widget.extractDouble(secondEnd	,500,200,3000));
		
		parameters.double_put(strings[56],Tools_Widget.extractDouble(firstStart	,500,200,1000));
		parameters.double_put(strings[4],Tools_Widget.extractDouble(firstEnd	,500,200,3000));
		
		
		parameters.double_put(strings[42],Tools_Widget.extractDouble(angle,50,5,90));
		
		parameters.double_put(strings[16],Tools_Widget.extractDouble(singleValue,500,200,1000));
		parameters.double_put(strings[6],Tools_Widget.extractDouble(spacing,1000,1000,3000));
		
		parameters.double_put(strings[2],Tools_Widget.extractDouble(maxFrequency,5000,1000,30000));
		parameters.double_put(strings[61],Tools_Widget.extractDouble(noiseLevel,10,0,100));
		
		
		if(broadcast)
			broadcast(this,strings[62]);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	/************************************************************************************************************
	 * We have a GUI element.
	 ************************************************************************************************************/
	@Override
	public boolean hasEditorWidget()											{ return true; }
	
	
	/************************************************************************************************************
	 * Returns the GUI component for editing parameters.
	 ************************************************************************************************************/
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
		if ( layout == null )
		{
		layout														= LinearLayoutWidget.vert(3,null);
		
		double val												= parameters.double_get(strings[6],1000);
		spacing													= new JTextField(Double.toString(val));
		spacing.addActionListener(this);
		layout.addHorzPair(new JLabel(strings[19]),0,spacing,10);
		
		int modType												= parameters.int_get(strings[22],0);
		
		modeSelector										= new RadioButtonWidget(LinearLayoutWidget.Direction.Horizontal, strings[38],strings[31],strings[51],strings[17]);
		modeSelector.select										( modType );
		layout.addComponent(modeSelector,0);
		
		modeSelector.getListeners().addListener(this);
		
		modType													= modeSelector.getSelectedIndex();
		
		int r													= 0;
		
		GridLayoutWidget grid									= layout.createGridLayoutWidget(0,0);
		
		val														= parameters.double_get(strings[56],500);
		firstStart												= new JTextField(Double.toString(val));
		firstStart.addActionListener							( this );
		firstStart.setEnabled									( modType == 1 );
		
		val														= parameters.double_get(strings[4],500);
		firstEnd												= new JTextField(Double.toString(val));
		firstEnd.addActionListener								( this );
		firstEnd.setEnabled									   ( modType == 1 );
		
		
		val														= parameters.double_get(strings[11],500);
		secondEnd												= new JTextField(Double.toString(val));
		secondEnd.addActionListener							    ( this );
		secondEnd.setEnabled                                    ( modType == 2 );
		
		
		
		val														= parameters.double_get(strings[14],500);
		secondStart												= new JTextField(Double.toString(val));
		secondStart.addActionListener								( this );
		secondStart.setEnabled								    ( modType == 2 );
		
		
		
		val														= parameters.double_get(strings[42],50);
		angle													= new JTextField(Double.toString(val));
		angle.addActionListener									( this );
		angle.setEnabled										( modType == 1 || modType == 2 );
		
		grid.addSimple(r++,new JLabel(strings[15]),firstStart);
		grid.addSimple(r++,new JLabel(strings[36]),firstEnd);

		grid.addSimple(r++, new JLabel(strings[24]),secondEnd);
		
		grid.addSimple(r++, new JLabel(strings[50]),secondStart);
		
	
		grid.addSimple(r++,new JLabel(strings[9]),angle);
		
		val														= parameters.double_get(strings[16],500);
		singleValue												= new JTextField(Double.toString(val));
		singleValue.addActionListener							( this );
		singleValue.setEnabled									( modType == 0 );
		
		grid.addSimple(r++,new JLabel(strings[18]),singleValue);
		
		String primStr											= parameters.string_get(strings[48],strings[12]);
		String secStr											= parameters.string_get(strings[41],strings[12]);
		
		primaryCombo											= new ComboStringListWrapper();
		primaryCombo.listener().								addListener(this);
		primaryCombo.setPreferredSelected						( primStr );
		
		secondaryCombo											= new ComboStringListWrapper();
		secondaryCombo.listener().								addListener(this);
		secondaryCombo.setPreferredSelected						( secStr );
		
		
		grid.addSimple(r++,new JLabel(strings[26]),primaryCombo);
		grid.addSimple(r++,new JLabel(strings[1]),secondaryCombo);
		
		double freq														= parameters.double_get(strings[2],5000);
		double noise													= parameters.double_get(strings[61],0.0);
		
		maxFrequency													= new JTextField(Double.toString(freq));
		noiseLevel														= new JTextField(Double.toString(noise));
		
		maxFrequency.addActionListener									( this );
		noiseLevel	.addActionListener									( this );
		
		grid.addSimple(r++, new JLabel(strings[52]),maxFrequency);
		grid.addSimple(r++, new JLabel(strings[58]),noiseLevel);
		
		updateComboLists();
		
		layout.addStretch(10);
		
		Tools_FontChanger.changeSizeOfFont(layout,-2,null,true);
		
		Messenger.singleton().addListener(this);
		
		getParametersFromWidget();
		}
		
		return layout;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
		
	}
	
	
	/************************************************************************************************************
	 * Generate the synthetic traces for the ensemble.
	 ************************************************************************************************************/
	protected void work(Ensemble ens)
	throws Exception
	{
		RefractionContext [] models									= ModelRegistry.currentContexts();
		
		try
		{
		ensemble												= ens;
		if ( ens.traceCount() < 1 )                             return;
	// get parameters
		storeParameters(false);              // do not broadcast
	
	// create ranges if needed
		if ( firstRange == null )
			firstRange = ColumnChecks.rangeFor(strings[10], true, true);
	
		if ( secondRange == null )
			secondRange = ColumnChecks.rangeFor(strings[28], true, true);
	
	// get modes from param tree
	int modType = parameters.int_get(strings[43],0);
    double firstStartVal = parameters.double_get(strings[47],500);
	double firstEndVal = parameters.double_get(strings[20],500);
	
	double secondEndVal = parameters.double_get(strings[25],500);
	double secondStartVal = parameters.double_get(strings[29],500);
	
	double angleVal = parameters.double_get(strings[53],50);
	
	//calcs the bounds of the middle region using "angle"
	double angleFrac = Math.max(0.1, (angleVal* 0.01));
	
	angleFrac = Math.min(angleFrac,0.9);
    
    // get the first range bounds, then recalc with the angle
	double aRange = firstRange.range(); 
	
	double centerRange = angleFrac * aRange;
	
	double extra = (aRange - centerRange) / 2;
	double aStart = firstRange.rangeMin() + extra;
	double aEnd = firstRange.rangeMax() - extra;
	// calc the start/end in the middle section
	double aRise,aWidth, cA, c ;
	aRise = firstStartVal- firstEndVal;  //how much the chart rises across the middle section
	aWidth = aEnd- aStart; //center function width
	cA = aRise/aWidth; //coeff
	c = firstEndVal - cA*aStart; //offset, adjusted so the start attaches to the right value
	// get the second range bounds, then recalc with the angle
	double bRangeMin = 0;
	double bRangeMax = 0;
	// calc the start/end in the middle section
	double bCoef = 0;
	double bOffset = 0;
	if(modType == 2) {
		double bRange = secondRange.range();
		centerRange = angleFrac * bRange;
		extra = (bRange - centerRange) / 2;
		bRangeMin = secondRange.rangeMin() + extra;
		bRangeMax = secondRange.rangeMax() - extra;
		bCoef = (secondStartVal - secondEndVal) /
				(bRangeMax-bRangeMin);
		bOffset = secondEndVal - bCoef * bRangeMin;
	}
	// get the header columns that receive the averaged positions
	int averageFunct = ensemble.dictionary().getEntryIndex( strings[13],
	strings[35]
	);
	int centerFunct = ensemble.dictionary().getEntryIndex( strings[40],
	strings[39]
	);
	
	
	int averageAIdx = ensemble.dictionary().getEntryIndex( strings[27],
			strings[0]
			);
	
	int centerAIdx = ensemble.dictionary().getEntryIndex( strings[54],
			strings[30]
			);
	
	
	int averageBIdx = ensemble.dictionary().getEntryIndex( strings[21],
			strings[0]
			);
	
	int centerBIdx = ensemble.dictionary().getEntryIndex( strings[33],
		strings[30]
		);
	
	
	// go through each trace in the ensemble calculating the average and center columns
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace	= ensemble.trace(t);
			
			double centerA = trace.header().getDouble(centerAIdx);
			double centerB =trace.header().getDouble(centerBIdx);
			
			double center = 0.5 * (centerA + centerB);
			trace.header().putDouble(centerFunct, center); 
			
			double averageA = trace.header().getDouble(averageAIdx);
			double averageB =trace.header().getDouble(averageBIdx);
			
			double average = 0.5 * (averageA + averageB);
			
			trace.header().putDouble(averageFunct,average); 
			 if (models != null) // nothing more to do when models exist
		            return;
		}
	
	
	
	// get data generation parameters
	double freq = parameters.double_get(strings[7],1000);
	double maxAmp = parameters.double_get(strings[34],500);
	
	int numSamples = (int) ((0.5 + freq/ 4));  //4 is sample interval in ms
	
	
	double stDev = parameters.double_get(strings[23],5000);
	double stdPercent = parameters.double_get(strings[3],0);
	
	// coefficient of the offset-squared time correction
	double varianceCoeff = stdPercent / (stDev* stDev);
	
	// get column names
	String primName = parameters.string_get(strings[49],"");
	String secName = parameters.string_get(strings[45],strings[46]);
	
	float [] sample = new float[numSamples];
	
	
	// get column indices
	int primStartF = ensemble.dictionary().getEntryIndex( strings[33],
		primName);
	
	int primEndF = ensemble.dictionary().getEntryIndex( strings[54],
		primName);
	
	int secStartF = ensemble.dictionary().getEntryIndex( strings[33],
		secName);
	
	int secEndF = ensemble.dictionary().getEntryIndex( strings[54],
		secName);
	
	int off = ensemble.dictionary().getEntryIndex( strings[40],
		strings[37]
		);
	
	//values modified by the mode selector, kept from trace to trace
	double maxVal = maxAmp;
	
	// process each trace
	for(int t = 0; t < ensemble.traceCount(); t++)
	{
		EnsembleTrace trace	= ensemble.trace(t);
		
		double timeStart = trace.header().getDouble(primEndF);
		double timeEnd = trace.header().getDouble(primStartF);
		
		
		double secStartVal = trace.header().getDouble(secStartF);
		double secEndVal = trace.header().getDouble(secEndF);
		
		double offset = trace.header().getDouble(off);
		double offsetCorrection = varianceCoeff * offset*offset;
		
		double avg = 0;
		double center = 0;
				if (models != null) // nothing more to do when models exist
					  return;
			if(modType == 2) {
        // get the average column
        avg = trace.header().getDouble(averageFunct);        
		if(avg <= bRangeMin)
          maxVal = secondEndVal; 
		if(avg >= bRangeMax)
         maxVal = secondStartVal;
		if(avg >= bRangeMin && avg <= bRangeMax)
         maxVal = bCoef* avg + bOffset;
     
          
		}

			if(modType == 1) {
          // get the center column
          center = trace.header().getDouble(centerFunct);

					if(center <= aStart)
            maxVal = firstEndVal; 
					if(center >= aEnd)
            maxVal = firstStartVal;
					if(center >= aStart && center <= aEnd)
            maxVal = cA*center + c;

				}
			//end of maxVal updates
		
		
		for(int s = 0; s < numSamples; s++)
        {
		  sample[s] = 0.0f;

		  // Pulse time in ms
		  double tMS = maxVal+timeEnd+timeStart+offsetCorrection;
		  
		  // Time from this sample to the pulse, in seconds
		  float pulseTime = (float) Math.abs(0.001 * tMS - s * 0.001 * 4);
		  
		  // Now create the decaying cosine 
		  float pulseVal = (float) (Math.cos(pulseTime/0.007f) * Math.exp(0.0 - pulseTime/0.012f));
		  
		  // create noise scaled by the secondary column values
		  float noiseVal = (float) (secStartVal+secEndVal);  
		  float noise = noiseVal *2.0F*(0.5f - (float)Math.random());
		  
		  if (models != null) // nothing more to do when models exist
			  return;
	     // combine pulse wavelet and noise
		  sample[s] += 100.0f * ( pulseVal + noise);

        }

		// insert the samples
		trace.data().insertArray(sample,numSamples);
		trace.data().setFirstSampleCoord(0.0f);
		trace.data().setSampleInterval(4.0F);
		
		}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}
	
	
	/************************************************************************************************************
	 * We have outputs.
	 ************************************************************************************************************/
	@Override
	public int outputCount()													{ return 1; }
	
	
	/************************************************************************************************************
	 * Returns true if we can supply the requested (0 based) output now.
	 ************************************************************************************************************/
	@Override
	public boolean outputValid(int index)
	throws Exception
	{
		if ( index !=  0 )														return false;
		return ensemble != null;
	}
	
	
	/************************************************************************************************************
	 * Return output name for connector display.
	 ************************************************************************************************************/
	@Override
	public String outputName(int oix)
	throws Exception
	{
		if ( oix == 0 )															return strings[55];
		
		return strings[5];
	}
	
	
	/************************************************************************************************************
	 * Return output.
	 ************************************************************************************************************/
	@Override
	public Ensemble output(int oix)
	throws Exception
	{
		if ( oix == 0 )														return ensemble;
		
		return null;
	}
	
	/************************************************************************************************************
	 * Nothing to reload.
	 ************************************************************************************************************/
	public void reloadEditorWidgetFromParams()									{ }
	
	/************************************************************************************************************
	 * String table, decoded when the class loads.
	 ************************************************************************************************************/
	private static final String[] strings;
	
	static
	{
		String[] table = new String[63];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
		int key = 76;
		boolean secondBlock = false;
		while (true)
		{
			pos++;
			if (packedLength == 0) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
				case 0: mask = 45; break;
				case 1: mask = 79; break;
				case 2: mask = 54; break;
				case 3: mask = 9; break;
				case 4: mask = 80; break;
				case 5: mask = 37; break;
				default: mask = 127; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondBlock)
				break;
			
			// continue with the second packed block
			packed = "";
			packedLength = "".length();
			chunkLength = '\b';
			pos = -1;
			key = 20;
			secondBlock = true;
		}
		strings = table;
	}

}
