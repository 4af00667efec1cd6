/*
 * Smooths seismic traces by replacing each one with the average of itself and its neighbours, with
 * a Swing editor for the settings. The editor writes the aperture size, a flag and a cutoff into
 * the worker's parameters and broadcasts each change. work() splits the input ensemble into groups
 * by an integer header and sorts each group. For each group it runs prepareTraces and then
 * stackTraces. prepareTraces must run first because it fills the per-trace interpolators that
 * stackTraces reads. The stored input ensemble is the single output.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Data.Seismic.CubicTraceInterpolator;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleGroupManager;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class EnsembleStackWorker extends EnsembleWorker_Base implements IParameterWidgetListener,  ActionListener,ItemListener
{	
	public EnsembleStackWorker() 
	{
		setupDefaults();
	}

	/**
	 * One state per trace position in the current group. The list only grows and is reused across
	 * groups and calls, so entry i always describes trace i of whichever group is being processed.
	 */
	protected ArrayList<TraceState> traces=new ArrayList<TraceState>(); //trace information

	protected Ensemble ensemble=null;

	public void handleParameterWidgetChanged(Object sender) {
		try{
		saveParams(true);
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected LinearLayoutWidget layout;
	protected JComboBox<String> sizeCombo;
	protected JCheckBox flagCheckBox;
	protected JTextField cutoffField;

	/**
	 * buffer is a scratch copy of one trace, grown on demand in prepareTraces. summedData is never
	 * assigned here.
	 */
	protected float[] summedData,buffer=new float[20];

	@Override
	public JComponent editorWidget() throws Exception{
		RefractionContext[] table=StackWorker2.getSharedTables();
		try{
		if (layout==null){
			layout=LinearLayoutWidget.vert(0,null);

			RefractionContext c=RefractionContext.getInstance();
			c.refresh();
			GridLayoutWidget grid=layout.createGridLayoutWidget(3,0);
			int row=0;

			grid.createLabel(strings[3],row,0);

			int sizeParam=parameters.int_get(strings[16],7);
			int comboInd=sizeParam/2-1;
			sizeCombo=new JComboBox<String>();
			// without shared tables only the first entry is added and the rest of the grid is skipped
			boolean skipRest=false;
			for (int rel=1;rel<11;rel++)
			{
				String label;
				// Each label carries the odd aperture 1+2*rel and its half-width rel, so the ten
				// items cover 3 through 21.
				label=String.format(strings[19],1+2*rel,rel);
				sizeCombo.addItem(label);
				if (table==null){
					skipRest=true;
					break;
				}
			}
			if (!skipRest)
			{
				sizeCombo.setSelectedIndex(comboInd);
				sizeCombo.addItemListener(this);
				grid.addComponent(sizeCombo,row++,1);

				flagCheckBox=new JCheckBox(strings[17]);
				flagCheckBox.addActionListener(this);
				flagCheckBox.setSelected(parameters.bool_get(strings[9],true));
				grid.addComponent(flagCheckBox,row++,1);
				
				grid.createLabel(strings[7],row,0);
			}

			// The cutoff defaults to 300 and is clamped to 50..2000. saveParams reads the field
			// back with the same default and bounds.
			double cutoff=parameters.double_get(strings[12],300);
			cutoff=Math.max(50.0,cutoff);
			cutoff=Math.min(2000.0,cutoff);

			cutoffField=new JTextField(Double.toString(cutoff));
			cutoffField.addActionListener(this);
			grid.addComponent(cutoffField,row++,1);

			layout.addStretch(10);
		}
		}catch (Exception ex){ExceptionMonitor.add(ex); throw ex;}
		return layout;
	}

	/**
	 * Inverts the combo mapping: index 2 is saved as 3+2*2=7, matching editorWidget's size/2-1.
	 * Listeners call this with broadcast true, while getParametersFromWidget uses false. Any
	 * failure is logged rather than propagated.
	 */
	protected void saveParams(boolean broadcast){
		try{
		int sizeIndex=sizeCombo.getSelectedIndex();
		int value=3+2*sizeIndex;
		parameters.int_put(strings[16],value);

		boolean b=flagCheckBox.isSelected();
		parameters.bool_put(strings[9],b);

		double cutoff=Tools_Widget.extractDouble(cutoffField,300.0,50,2000);
		try{
		parameters.double_put(strings[12],cutoff);

		if (broadcast)
		{
			this.broadcast(this,strings[2]);
		}
		}catch (Exception ex){throw rethrown(ex);}
		}catch (Exception ex){ExceptionMonitor.add(ex);}
	}

	@Override
	public void itemStateChanged(ItemEvent event){try{
		saveParams(true);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event){try{
		saveParams(true);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Per-trace data that prepareTraces fills and stackTraces consumes. valid marks traces long
	 * enough and okay to use. gain scales the samples handed to the interpolator.
	 */
	protected class TraceState{
		public boolean valid;
		public float sampleInterval;
		public float firstSample;
		public float weight,noiseWeight,scale,gain;
		public CubicTraceInterpolator interpolator;

		protected TraceState(){
			RefractionContext[] table=StackWorker2.getSharedTables();
			valid=false;
			scale=1.0F;
			gain=1.0F;
			interpolator=new CubicTraceInterpolator();
			if (table==null)
				RefractionContext.setState(new int[4]);
		}
	}
	
	/**
	 * Any exception is recorded in workSucceeded and errorMessage rather than thrown. Groups with
	 * fewer than 5 traces are left untouched.
	 */
	protected void work(Ensemble in) throws Exception
	{
		RefractionContext[] table=StackWorker2.getSharedTables();
		try{
		this.ensemble=in;
		
		EnsembleGroupManager g=new EnsembleGroupManager();
		g.setParentEnsemble(ensemble);
		g.prepareGroupsBasedOnInteger(strings[11],strings[15]);

		for(int i=0;i<g.groups.size();++i)
		{
			Ensemble e=g.groups.get(i).ensemble;

			e.sortInt(0, strings[21], strings[5]	,strings[21],  strings[0]);
			if (table==null)
				return;
			if (e.traceCount()<5)
				continue;
			prepareTraces(e);
			stackTraces(e);
		}
		
		}catch(Exception e){
			ExceptionMonitor.add(e);
			workSucceeded=false;
			errorMessage=e.getMessage();
		}
	}

	/**
	 * The aperture is halved and clamped to 1..10. For example, 7 gives a window of i-3..i+3,
	 * which includes trace i itself and drops indices outside the group.
	 */
	protected void stackTraces(Ensemble e){
		RefractionContext[] table=StackWorker2.getSharedTables();
		try{
		int aperture=parameters.int_get(strings[16], 3);
		int apertureDiv2=aperture/2;
		apertureDiv2=Math.max(1,apertureDiv2);
		apertureDiv2=Math.min(10,apertureDiv2);
		int traceCount=0,cd;
		float[] stk=new float[10];
		for(int i=0;i<e.traceCount();++i)
		{
			traceCount=0;
			TraceState tr=traces.get(i);
			EnsembleTrace tx=e.trace(i);
			FloatArrayWrapper data=tx.data();
			if (table==null)
				return;
			if (!tr.valid || !tr.interpolator.inputValid())
				continue;
			// Only traces longer than 10 samples are stacked. stk is reused and reallocated only
			// when the length changes.
			if (data.length()>10)
			{
				if (stk.length!=data.length())
					stk=new float[data.length()];
				for(cd=0;cd<stk.length;++cd)
					stk[cd]=0;
				float ts=data.getFirstSampleCoord_WithShifts();
				float si=data.getSampleInterval();
				//accumulate into stk
				for(int j=i-apertureDiv2;j<=i+apertureDiv2;++j)
				{
					if (j<0 || j>=e.traceCount())
						continue;
					TraceState trLoc=traces.get(j);
					
					if (!trLoc.valid || !trLoc.interpolator.inputValid())
						continue;
					
					++traceCount;
					float ts2=0;
					float t=ts;
					// Neighbours are sampled on the centre trace's time axis (ts + cd*si) through
					// their cubic interpolators. This lets traces with different start times or
					// intervals still line up.
					for(cd=0;cd<stk.length;++cd,t+=si)
					{
						float l=trLoc.interpolator.interpolate(t+ts2);
						stk[cd]+=l;
					}
				}
				// At least two contributing traces are needed, so a trace with no valid neighbours
				// keeps its data. With three contributors, each sample is multiplied by 1/3 before
				// being written back into the trace.
				if (traceCount>1){
					float rec=(1.0f)/(float)(traceCount);
					for(cd=0;cd<stk.length;++cd)
						stk[cd]*=rec;
					data.insertArray(stk,stk.length);
				}
			}
		}
		
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Every state is reset on each call, so a trace that fails the checks stays invalid even if it
	 * was valid for an earlier group.
	 */
	protected void prepareTraces(Ensemble e){
		RefractionContext[] table=StackWorker2.getSharedTables();
		try{
		boolean noiseNorm=parameters.bool_get(strings[10],false);
		double smoothLength=parameters.double_get(strings[8], 0.030);
		smoothLength=Math.max(0.010, smoothLength);
		smoothLength=Math.min(1.000, smoothLength);
		double workLength=parameters.double_get(strings[12],300.0);
		
		while (traces.size()<e.traceCount())
		{
			traces.add(new TraceState());
			if (table==null)
				return;
		}
		
		for(int i=0;i<e.traceCount();++i)
		{
			EnsembleTrace tr=e.trace(i);
			TraceState ts=traces.get(i);
			FloatArrayWrapper data=tr.data();
			ts.valid=false;
			ts.sampleInterval=data.getSampleInterval();
			ts.firstSample=data.getFirstSampleCoord_WithShifts();
			ts.weight=ts.noiseWeight=ts.scale=ts.gain=1.0F;
			if (table==null)
				return;

			if (data.length()<=10 || (!tr.traceOkay()))
				continue;
			
			ts.valid=true;
			
			// The buffer is grown with 100 samples of slack whenever it is not strictly longer
			// than the trace.
			if (buffer.length<=data.length())
				buffer=new float[100+data.length()];
			
			data.copyToArray(buffer);
			
			if (noiseNorm){
				// The noise window ends at the cutoff divided by the sample interval, e.g. 300/2
				// gives 150 samples. The weight is the squared inverse of 0.10 plus the noise, so
				// a noise of 0.4 gives (1/0.5)^2=4. The 0.10 term keeps the weight finite for zero
				// noise.
				int end=(int)(workLength/ts.sampleInterval);
				float noiseLevel=data.noise(end);
				noiseLevel=1.0f/(0.10f+noiseLevel);
				ts.noiseWeight=noiseLevel*noiseLevel;
				ts.gain*=ts.noiseWeight;
			}
			// The whole buffer is scaled, including any slack beyond the copied samples.
			for(int j=0;j<buffer.length;++j)
				buffer[j]*=ts.gain;
			
			ts.interpolator.prepareInput(buffer, ts.firstSample, ts.sampleInterval);
		}
		
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * @return number of output ensembles
	 */
	public int outputCount(){
		return 1;
	}

	/**
	 * Only index 0 is valid, and only after work has stored an input ensemble.
	 */
	public boolean outputValid(int n) throws Exception{
		try{
		return (n==0) && (ensemble!=null)	;
		}catch(Exception e){throw rethrown(e);}
	}
	
	public String outputName(int n) throws Exception{
		try{
		return (n==0)?strings[14]:strings[18];
		}catch(Exception e){throw rethrown(e);}
	}

	/**
	 * @return the output ensemble for the given index
	 */
	@Override
	public Ensemble output(int n) throws Exception
	{
		try{
		return (n== 0) ?	ensemble	:	null;
		}catch(Exception e){throw rethrown(e);}
	}

	public void reloadEditorWidgetFromParams(){
	}

	/**
	 * Returns early before the editor exists, because saveParams would read widgets that have not
	 * been created.
	 */
	@Override
	public void getParametersFromWidget(){
		if (layout==null)
				return;
		try{
		saveParams(false);
	} catch(Exception e) {
		ExceptionMonitor.add(e);
	}
	}

	/**
	 * @return true if editor widget is available
	 */
	@Override
	public boolean hasEditorWidget(){
		return true;
	}

	@Override
	public String uniqueID(){
		return strings[1];
	}

	private void setupDefaults(){
		try{
		enabled=true;
		displayName=strings[22];
		category=strings[4];
		description=strings[20];
		}catch(Exception e){ExceptionMonitor.add(e);}
	}

	/**
	 * Returns the same exception, so the catch-and-throw blocks propagate it unchanged.
	 */
	private static Exception rethrown(Exception e){
		return e;
	}
	
	 /**
	  * Lookup table that every parameter key, label and name in the class indexes into.
	  */
	 private static final String[] strings;
	  
	  static {
	    String[] strs=new String[23];
	    int j=0;
	    String cnst="";
	    int d=cnst.length();
	    char cn='\n';
	    int key=46;
	    boolean second=false;
	    int i=-1;
	    while(true) {
	      if(d==0) break;
	      // The character read just before each block gives that block's length. Each character is
	      // XORed with key^mask, with the mask cycling over seven values.
	      char[] cs=cnst.substring(++i,i+cn).toCharArray();
	      for(int k=0; k<cs.length; k++) {
	        int mask;
	        switch(k%7) {
	          case 0:
	            mask=67;
	            break;
	          case 1:
	            mask=97;
	            break;
	          case 2:
	            mask=103;
	            break;
	          case 3:
	            mask=3;
	            break;
	          case 4:
	            mask=105;
	            break;
	          case 5:
	            mask=124;
	            break;
	          default:
	            mask=104;
	        }
	        cs[k]=(char)(cs[k]^(key^mask));
	      }
	      strs[j++]=new String(cs).intern();
	      if((i+=cn)<d) {
	        cn=cnst.charAt(i);
	        continue;
	      }
	      // After the first block is exhausted the loop switches once to a second block with a new
	      // key and initial length, then stops.
	      if(second)
	        break;
	      // switch to the second encoded block
	      second=true;
	      cnst="";
	      d=cnst.length();
	      cn='\b';
	      i=-1;
	      key=108;
	    }
	    strings=strs;
	  }
}
