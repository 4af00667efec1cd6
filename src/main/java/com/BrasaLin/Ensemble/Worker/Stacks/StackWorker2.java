package com.BrasaLin.Ensemble.Worker.Stacks;

import com.PecosCore.Data.ArrayRenormalization;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Data.Seismic.CubicTraceInterpolator;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleGroupManager;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.HeaderEntryWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class StackWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener,ItemListener,GenericObjectListener.Listener
  {
   // Protected data:
    FrequencySpikeWorker qcWorker; //QC worker that computes the trace statistics used for weighting
    protected ArrayRenormalization renormalizer; //computes trace noise levels
    protected ArrayList<TraceState> traceStates; //info and temp buffers for each trace, parallels the trace list
    protected Ensemble outputEnsemble; //output ensemble
    protected float[] buffer;

   // Parameters:
    protected JTabbedPane tabs; //widget's tabbed pane
    protected JTextField windowField; //window value on the extras tab (default 300)
    protected JTextField stepField; //step value on the extras tab (default 50)
    protected JCheckBox normalizeBox; //checkbox on the extras tab
    protected JComboBox <String> windowCombo; //user sets the number of traces in the stack window
    protected JCheckBox enabledBox; //checkbox on the options tab
    protected JTextField countField; //user sets the number of samples
    protected JTextField noiseLevelField; //user sets the noise level
    protected JCheckBox optionBox; //second checkbox on the options tab
    protected float sampleStep = 4.0f; //sample step for interpolation and correlation array
    protected float lagRange = 200.0f; //half-length of the correlation and resampling window
    protected float maxShift = 60.0f; //max time shift
    protected boolean alignTraces = false; //if true we align traces before stacking
    protected float[] traceBuffer = new float[20]; //scratch trace storage
    private static final String[] strings; //decoded text table

    /** Guard tables (obfuscation leftover): non-null on the normal path */
    public static RefractionContext[] getSharedTables() { return new RefractionContext[0]; }

    static
      {
       // Decode the packed text table.
        String[] decoded = new String[59];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 27;
        int pos = -1;
        int key = 20;
        boolean secondBlock = false;
        while (true)
          {
            pos++;
            if (packedLength == 0) break;
            char[] chars = packed.substring(pos,pos+chunkLength).toCharArray();
            for (int j=0;j<chars.length;j++)
              {
                int mask;
                switch (j % 7)
                  {
                    case 0: mask = 15; break;
                    case 1: mask = 74; break;
                    case 2: mask = 82; break;
                    case 3: mask = 97; break;
                    case 4: mask = 86; break;
                    case 5: mask = 23; break;
                    default: mask = 15; break;
                  }
                chars[j] = (char)(chars[j] ^ (key ^ mask));
              }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength)
              {
                chunkLength = packed.charAt(pos);
                continue;
              }
            if (secondBlock) break;
           // Switch to the second packed block.
            packed = "";
            packedLength = packed.length();
            chunkLength = 10;
            pos = -1;
            key = 74;
            secondBlock = true;
          }
        strings = decoded;
      }
                                                                                                                         
   // Constructor:
    public StackWorker2()
      {
       // Create empty worker.
        super();
        qcWorker = new FrequencySpikeWorker();
        renormalizer = new ArrayRenormalization();
        traceStates = new ArrayList<TraceState>();
        outputEnsemble = null;
        buffer = null;
        try
          {
            enabled = true;
            displayName = strings[20];
            category = strings[7];
            description = strings[36];
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }

   // Class Name.
    public String uniqueID()
      {
        return strings[55];
      }
      
   // Respond to being notified that some generic object has changed.
    public void handleGenericObjectListener(Object sender,Object parameter)
      {
        try
          {
            broadcast(this,strings[40]);
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }
      
   // Respond to a user changing parameters in the control panel.
    public void handleParameterWidgetChanged(Object sender)
      {
        try
          {
            saveParameters(true);
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }
      
   // Update parameters from changes made by the user since the parameter widget was last used.
    public void getParametersFromWidget()
      {
        try
          {
            if (tabs == null) return;
            saveParameters(false);
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }
      
   // We have an editor widget.
    public boolean hasEditorWidget()
      {
        return true;
      }
      
   // Get a reference to the widget for manipulating parameters.
    public JComponent editorWidget() throws Exception
      {
        try
          {
            if (tabs != null) return tabs;
            tabs = new JTabbedPane();
            RefractionContext cT = RefractionContext.getInstance();
            cT.refresh();
           // Start the main control panel.
            LinearLayoutWidget main = LinearLayoutWidget.vert(0,null);
            HeaderEntryWidget map_0 = new HeaderEntryWidget(strings[12],0,parameters,this,strings[57],strings[4],strings[41],strings[46]);
              main.addComponent(map_0,0);
            HeaderEntryWidget map_1 = new HeaderEntryWidget(strings[23],0,parameters,this,strings[16],strings[29],strings[41],strings[30]);
              main.addComponent(map_1,0);
           // Put the number of traces to stack into the main panel.
            LinearLayoutWidget line = main.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,strings[27],0);
            int wTraces = parameters.int_get(strings[51],3);
            int selected = wTraces/2-1;
            windowCombo = new JComboBox <String>();
            for (int j=1;j<=10;j++)
              {
               // Add another menu item for half window of j.
                String item = String.format(strings[9],1+2*j,j);
                windowCombo.addItem(item);
              }
            windowCombo.setSelectedIndex(selected);
            windowCombo.addItemListener(this);
              line.addComponent(windowCombo,0);
           // Stretch at the bottom of the main panel.
            main.addStretch(10);
            tabs.addTab(strings[2],main);
           // Put the options into the next tab.
            main = LinearLayoutWidget.vert(0,null);
            line = main.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,strings[32],0);
           // Put the noise level into the options tab.
            double dNoise = parameters.double_get(strings[50],0.03);
              dNoise = Math.max(0.01,dNoise);
              dNoise = Math.min(1.0,dNoise);
            noiseLevelField = new JTextField(Double.toString(dNoise));
            noiseLevelField.addActionListener(this);
           // Put the number of noise samples into the options tab.
            int nSamp = parameters.int_get(strings[38],20);
              nSamp = Math.max(5,nSamp);
              nSamp = Math.min(500,nSamp);
            countField = new JTextField(Integer.toString(nSamp));
            countField.addActionListener(this);
           // Start by creating the first checkbox of the options tab.
            enabledBox = new JCheckBox(strings[42]);
              enabledBox.addActionListener(this);
              enabledBox.setSelected(parameters.bool_get(strings[24],false));
              line.addComponent(enabledBox,0);
           // Put in the number of samples.
              line.createGapLabel(10);
              line.addComponent(new JLabel(strings[52]),0);
              line.addComponent(countField,0);
           // Put in the noise level.
              line.createGapLabel(10);
              line.addComponent(new JLabel(strings[18]),0);
              line.addComponent(noiseLevelField,0);
           // Put the second checkbox into the options tab.
             line = main.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,strings[0],0);
             optionBox = new JCheckBox(strings[56]);
              optionBox.addActionListener(this);
              optionBox.setSelected(parameters.bool_get(strings[19],false));
              line.addComponent(optionBox,0);
           // Stretch at the bottom of the options panel.
            main.addStretch(10);
            tabs.addTab(strings[24],main);
            double dStep = parameters.double_get(strings[54],60.0);
            double stackW0 = parameters.double_get(strings[5],300.0);
            stepField = new JTextField(Double.toString(dStep));
              stepField.addActionListener(this);
            windowField = new JTextField(Double.toString(stackW0));
              windowField.addActionListener(this);
           // Put all of the extra options into the extras tab.
            main = LinearLayoutWidget.vert(0,null);
           // Start by adding the warning label.
            JLabel warning = new JLabel(strings[58]);
              warning.setForeground(Color.red);
              warning.setBorder(BorderFactory.createRaisedBevelBorder());
              main.addComponent(warning,0);
           // Put the checkbox into the extras panel.
            normalizeBox = new JCheckBox(strings[47]);
              normalizeBox.addActionListener(this);
              normalizeBox.setSelected(parameters.bool_get(strings[34],false));
              main.addComponent(normalizeBox,0);
           // Create a grid layout widget to put the extra editing fields into.
            GridLayoutWidget gl = main.createGridLayoutWidget(3,0);
              gl.addSimple(0,new JLabel(strings[3]),windowField);
              gl.addSimple(1,new JLabel(strings[49]),stepField);
           // Stretch at the bottom of the extras panel.
            main.addStretch(10);
            tabs.addTab(strings[1],main);
           // Use a smaller font.
            Tools_FontChanger.changeSizeOfFont(tabs,-2,null,true);
           // Return the editor tabbed pane.
            return tabs;
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
            throw e;
          }
      }
      
   // Save the parameters currently visible in the editor panel.
    protected void saveParameters(boolean broadcastChange)
      {
        try
          {
           // Save the number of traces we are going to stack from the combo box selection.
            int nT = 3+2*windowCombo.getSelectedIndex();
              parameters.int_put(strings[51],nT);
           // Save the first options checkbox.
            boolean gVal = enabledBox.isSelected();
              parameters.bool_put(strings[24],gVal);
           // Store the double precision noise level.
            double dNoise = Tools_Widget.extractDouble(noiseLevelField,0.03,0.01,1.0);
              parameters.double_put(strings[50],dNoise);
           // Store the number of noise samples to use.
            int nSamp = Tools_Widget.extractInteger(countField,20,10,1000);
              parameters.int_put(strings[38],nSamp);
           // Save the second options checkbox.
            boolean oVal = optionBox.isSelected();
              parameters.bool_put(strings[19],oVal);
           // Update and save the window parameter value.
            double stackW = Tools_Widget.extractDouble(windowField,300.0,50.0,500.0);
              parameters.double_put(strings[5],stackW);
           // Update and save the step parameter value.
            double STEP = Tools_Widget.extractDouble(stepField,50.0,20.0,500.0);
              parameters.double_put(strings[54],STEP);
              parameters.bool_put(strings[34],normalizeBox.isSelected());
             // Broadcast the parameter change if desired.
              if (broadcastChange) broadcast(this,strings[15]);
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }
      
   // Describe the ensemble worker.
    public String getColumnName()
      {
        try
          {
            String target = parameters.string_get(strings[39],"");
            return strings[8]+target;
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
            return "";
          }
      }
      
   // Handle combo box selections.
    public void itemStateChanged(ItemEvent event)
      {
        try
          {
            saveParameters(true);
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }
      
   // Get notified that the user pressed enter after typing in a text field.
    public void actionPerformed(ActionEvent event)
      {
        try
          {
            saveParameters(true);
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }
      
   // Support functions:
    protected float bestShift(TraceState a,TraceState b)
      {
        try
          {
           // See if the interpolator input traces are valid.
            if (!a.interpolator.inputValid()) return 0.0f;
            if (!b.interpolator.inputValid()) return 0.0f;
           // For this time shift b relative to a...
            float timeShift,bestShift,bestCorr,t,corr;
            for (timeShift=-maxShift,bestShift=0.0f,bestCorr=0.0f;timeShift<=maxShift;timeShift+=1.0f)
              {
               // Compute the correlation at this time shift.
                for (t=(-lagRange),corr = 0.0f;t<lagRange;t+=4.0f)
                  {
                   // Interpolate the two trace values.
                    float aVal = a.interpolator.interpolate(t);
                    float bVal = b.interpolator.interpolate(t+timeShift);
                   // Compute the cross product of the interpolated values.
                    corr+=aVal*bVal;
                  }
               // Keep track of the time shift that made the correlation max.
                if (corr>bestCorr)
                  {
                   // Update best correlation value.
                    bestCorr = corr;
                   // Store the time shift at this correlation.
                    bestShift = timeShift;
                  }
              }
           // Return the best shift.
            return bestShift;
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
            return 0.0f;
          }
      }
      
   // Walk the traces of an ensemble together with their trace states.
    protected void prepareStates(Ensemble ens)
      {
        try
          {
            for (int n = 0;n<ens.traceCount();n++)
              {
                EnsembleTrace trace = ens.trace(n);
                TraceState state=traceStates.get(n);
              }
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }
      
   // Compute trace QC information for use in weighting.
    protected void prepareTraces(Ensemble ens)
      {
        try
          {
           // Do actual QC work (trace statistic header assignment) for this ensemble.
            boolean useHeaderWeights = parameters.bool_get(strings[25],false);
            int h0 = -9999;
            if (useHeaderWeights)
              {
               // Compute the trace statistics with the QC worker.
                qcWorker.performWork(ens);
               // Find the header index of the weight value.
                h0 = ens.dictionary().getEntryIndex(strings[43],strings[11]);
              }
           // Extract default QC parameters from the worker's parameter block.
            boolean normalize = parameters.bool_get(strings[48],false);
            double noiseMax = parameters.double_get(strings[50],0.03);
              noiseMax = Math.max(0.01,noiseMax);
              noiseMax = Math.min(1.0,noiseMax);
            int nSamples = parameters.int_get(strings[38],20);
              nSamples = Math.max(5,nSamples);
              nSamples = Math.min(500,nSamples);
           // Set the resample size based on current sample step and the lag range.
            int sampleCount = 1+2*(int)(lagRange/sampleStep);
           // Start with the ArrayList() of trace information. Make sure it is parallel to the trace list.
            while (traceStates.size() < ens.traceCount()) traceStates.add(new TraceState());
           // Compute QC values for each trace, and stuff these values into the provided trace state.
            for (int n=0;n<ens.traceCount();n++)
              {
               // Get the trace, its state and its samples.
                EnsembleTrace trace = ens.trace(n);
                TraceState state=traceStates.get(n);
                FloatArrayWrapper data = trace.data();
                state.valid = false;
                state.sampleInterval = data.getSampleInterval();
                state.firstSampleCoord = data.getFirstSampleCoord_WithShifts();
               // Set the initial noise level and scale factors.
                state.noiseLevel = 1.0f;
                state.scale = 1.0f;
                state.headerWeight = 1.0f;
                state.gain = 1.0f;
               // Set the interpolated output array for this trace state if not already allocated.
                //  If the allocated length differs from the resample size we re-allocate.
                if (state.interpolated == null) state.interpolated = new float[sampleCount];
                if (state.interpolated.length != sampleCount) state.interpolated = new float[sampleCount];
                if (data.length() <= 10) continue; //Too little data.
               // Make sure we have a live trace.
                if (!trace.traceOkay()) continue;
               // We have a valid trace, so continue with setting QC factors.
                state.valid = true;
               // Allocate some scratch trace storage.
                if (traceBuffer.length <= data.length()) traceBuffer = new float[100+data.length()];
               // Copy the trace into the scratch trace storage area.
                data.copyToArray(traceBuffer);
               // Compute a normalized noise level for this trace based on its samples.
                state.noiseLevel = 100.0f*renormalizer.computeNoiseLevel(traceBuffer,nSamples);
               // Compute a scale factor based on this noise level.
                state.scale = 100.0f/((float)noiseMax + state.noiseLevel);
               // See if we are using trace statistics as weights.
                if (useHeaderWeights)
                  {
                   // Get the weight header value.
                    float h = trace.header().getFloat(h0);
                   // The weight is the inverse square of the header value.
                    state.headerWeight = 1.0f/(0.0001f+h*h);
                    state.gain*=state.headerWeight;
                  }
               // Optionally include the noise based scale factor in the gain.
                if (normalize) state.gain*=state.scale;
               // Apply this global gain to the trace copy.
                for (int m=0;m<traceBuffer.length;m++) traceBuffer[m] *=state.gain;
                state.interpolator.prepareInput(traceBuffer,state.firstSampleCoord,state.sampleInterval);
               // Resample the adjusted trace.
                for (int m=0;m<sampleCount;m++)
                  {
                   // Generate the output time point we're interested in.
                    float t0 = -lagRange + m*sampleStep;
                   // Interpolate and store at this coordinate in the trace buffer.
                    state.interpolated[m] = state.interpolator.interpolate(t0);
                  }
              }
           // All traces have a set of statistical results and a prepared interpolator.
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }

   // Stack an ensemble using trace information in the trace states parallel ArrayList().
    protected void stackTraces(Ensemble ens)
      {
        try
          {
           // Decide how many traces to stack (half window value.)
            int nWindow = parameters.int_get(strings[51],3);
              nWindow /=2;
              nWindow  =Math.max(1,nWindow);
              nWindow  =Math.min(10,nWindow);
           // Place to store the stacking results for each sample point.
            float[] stack = new float[10];
            for (int n=0;n<ens.traceCount();n++)
              {
               // Get the trace qc state info at this location.
                TraceState state=traceStates.get(n);
               // Get the current trace from the ensemble.
                EnsembleTrace trace = ens.trace(n);
               // Get the trace samples.
                FloatArrayWrapper data = trace.data();
               // Check to make sure we want to stack at this trace location.
                if (!state.valid || !state.interpolator.inputValid()) continue;
                if (data.length() <= 10) continue;
               // Allocate the stack buffer of the correct length.
                if (stack.length != data.length()) stack = new float[data.length()];
               // Initialize the stack buffer to constant zero.
                for (int m=0;m<stack.length;m++) stack[m] = 0.0f;
               // Get the sample value for the first sample coordinate and sample interval.
                float tStack = data.getFirstSampleCoord_WithShifts();
                float sampleInterval = data.getSampleInterval();
               // Sum the interpolated values of the neighbouring traces.
                int mStack = 0;
                for (int m=(n-nWindow);m<=(n+nWindow);m++)
                  {
                   // We skip traces that fall outside the ensemble or are not valid.
                    if (m<0) continue;
                    if (m>=ens.traceCount()) continue;
                   // Get the qc state info at this ensemble location.
                    TraceState s=traceStates.get(m);
                    if (!s.valid) continue;
                    if (!s.interpolator.inputValid()) continue;
                   // This trace state is valid, so add to stack.
                    mStack++;
                   // Compute the trace shift, if any, that will bring this trace into alignment.
                    float shift = 0.0f;
                    if (alignTraces) shift = bestShift(state,s);
                   // Stack values into our output buffer.
                    float t0 = tStack;
                    for (int m0=0;m0<stack.length;m0++,t0+=sampleInterval)
                      {
                       // Interpolate the input array at the time coordinate of the next output value.
                        float v = s.interpolator.interpolate(t0+shift);
                       // Add the resampled value at the proper location in the output buffer.
                        stack[m0] +=v;
                      }
                  }
               // Make sure there's something to stack.
                if (mStack<2) continue;
              // Scale the stack by the number of members.
                float ScaleFactor = 1.0f/mStack;
                for (int m=0;m<stack.length;m++) stack[m] *=ScaleFactor;
               // Put this stack back into the original trace's float array wrapper.
                data.insertArray(stack,stack.length);
              }
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
          }
      }

   // Perform the stack.
    protected void work(Ensemble ens) throws Exception
      {
        try
          {
           // The input ensemble is also the output; its traces are stacked in place.
            outputEnsemble = ens;
           // Read the maximum time shift.
            double maxTime = parameters.double_get(strings[14],50);
           // Read the trace count parameter; the value is not used.
            parameters.int_get(strings[10],3);
           // Determine whether we are going to perform fine alignment on each set of traces.
            alignTraces = parameters.bool_get(strings[26],false);
           // Extract the length of the correlation window for the trace alignment.
            double win = parameters.double_get(strings[5],300);
            lagRange = (float)win;
           // Extract the time shift constraint used for each trace.
            maxShift = (float)maxTime;
           // Find out the ensemble header key that we will use to sort into the
           //  stacking order.
            String key = parameters.string_get(strings[45],strings[37]);
           // Find out the sort order we will use.
            String order = parameters.string_get(strings[35],strings[53]);
           // Extract parameters used for grouping the dataset.
            String groupKey = parameters.string_get(strings[21],strings[41]);
            String groupVal = parameters.string_get(strings[22],strings[17]);
           // Get the list of output ensembles based on the grouping parameters provided.
            EnsembleGroupManager groupManager = new EnsembleGroupManager();
              groupManager.setParentEnsemble(outputEnsemble);
              groupManager.prepareGroupsBasedOnInteger(groupKey,groupVal);
           // Process each group.
            for (int n=0;n<groupManager.groups.size();n++)
              {
               // Get this group's ensemble.
                Ensemble tEnsemble = ((EnsembleGroupManager.GroupInfo)groupManager.groups.get(n)).ensemble;
               // Sort the traces in this ensemble by the specified key and order.
                tEnsemble.sortInt(0,key,order,strings[41],strings[28]);
               // Skip groups with fewer than five traces.
                if (tEnsemble.traceCount() < 5) continue;
               // We have a group of traces in this ensemble that are sorted by the
               //  specified key.
                prepareTraces(tEnsemble);
               // we rewrite the input trace data with the output of the stack.
                stackTraces(tEnsemble);
              }
          }
        catch (Exception e)
          {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
          }
      }

   // Number of outputs.
    public int outputCount()
      {
       // This worker only has one output.
        return 1;
      }
      
   // Check whether an output is valid.
    public  boolean outputValid(int index) throws Exception
      {
        if (index!=0) return false;
        return (outputEnsemble != null);  
      }
      
   // Name of an output.
    public String outputName(int index) throws Exception
      {
        if (index==0) return strings[6];  
        return strings[13];
      }
      
   // Return a requested output.
    public Ensemble output(int index) throws Exception
      {
        if (index == 0) return outputEnsemble;
        return null;
      }
      
   // Nothing to reload.
    public void reloadEditorWidgetFromParams(){}
                           
  // Support classes:
    protected class TraceState
      {
       // Per-trace data:
        public boolean valid;
        public float sampleInterval;
        public float firstSampleCoord;
        public float noiseLevel;
        public float scale;
        public float headerWeight;
        public float gain;
        public CubicTraceInterpolator interpolator;
        public float[] interpolated;
        
       // Protected constructor.
        protected TraceState()
          {
           // Weights start at one and a fresh interpolator is created.
            valid = false;
            headerWeight = 1.0f;
            gain = 1.0f;
            interpolator = new CubicTraceInterpolator();
          }
      }
  }
