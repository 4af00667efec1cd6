package com.BrasaLin.Ensemble.Worker.Filter;

import com.PecosCore.Data.ArrayRenormalization;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Data.Seismic.CubicTraceInterpolator;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleGroupManager;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.FFT.FFT_2D_Wrapper;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SpectralNoiseFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener,ItemListener
    {
    public SpectralNoiseFilterWorker()
        {
        try
            {
            enabled = true;
            displayName = strings[25];
            category = strings[2];
            description = strings[8];
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }


    private static final String[] strings;
    // decodes the string table: two blocks of length-prefixed chunks, each with its own key
    static {
    String[] decoded = new String[33];
    int count = 0;
    String data = "";
    int dataLength = ""
            .length();
    int chunkLength = '\b';
    int index = -1;
    int key = 95;
    boolean secondBlock = false;
    while (true)
        {
        index++;
        if (dataLength == 0) break;
        char[] chars = data.substring(index, index + chunkLength).toCharArray();
        for (int q = 0; q < chars.length; q++)
            {
            int mask;
            switch (q % 7)
                {
                case 0: mask = 41; break;
                case 1: mask = 37; break;
                case 2: mask = 50; break;
                case 3: mask = 18; break;
                case 4: mask = 50; break;
                case 5: mask = 16; break;
                default: mask = 112; break;
                }
            chars[q] = (char) (chars[q] ^ (key ^ mask));
            }
        decoded[count++] = new String(chars).intern();
        index += chunkLength;
        if (index < dataLength)
            {
            chunkLength = data.charAt(index);
            continue;
            }
        if (secondBlock) break;
        secondBlock = true;
        data = "";
        dataLength = ""
                .length();
        chunkLength = '\u0004';
        index = -1;
        key = 17;
        }
    strings = decoded;
    }


    @Override
public String uniqueID()
    {
    return strings[24];
    }


    com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker qcHelper=new com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker();

    public void handleParameterWidgetChanged(Object source)
        {
        try
            {
            saveParameters(true);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }
    @Override
    public void getParametersFromWidget()
        {
        try
            {
            if (editorLayout==null)return;
            saveParameters(false);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }





    protected FFT_2D_Wrapper fft=new FFT_2D_Wrapper();
    protected ArrayRenormalization renormalizer=new ArrayRenormalization();

    @Override
    public boolean hasEditorWidget()
        {
        return true;
        }


    protected LinearLayoutWidget editorLayout;
    protected SliderWidget noiseSlider;
    protected SliderWidget windowSlider;

    protected JTextField gateField;
    protected JTextField thresholdField;
    protected JTextField startField;
    protected JTextField lengthField;


    @Override
    public JComponent editorWidget() throws Exception
        {
        try
            {
            if (editorLayout==null)
                {
                editorLayout= LinearLayoutWidget.vert(0,null);
                RefractionContext context=RefractionContext.getInstance();
                context.refresh();

                JLabel topLabel=new JLabel(strings[11]);
                topLabel.setForeground(Color.blue);
                topLabel.setBorder(BorderFactory.createRaisedBevelBorder());
                editorLayout.addComponent(topLabel,0);


                int value=(int)parameters.double_get(strings[19],20.0);
                noiseSlider= new SliderWidget(this,null,strings[32],0,value,1.0,99.0);
                noiseSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(noiseSlider,0,null,true);
                editorLayout.addComponent(noiseSlider,0);

                value=(int)parameters.double_get(strings[22],20.0);
                windowSlider=new SliderWidget(this,null,strings[28],0,value,1.0,99.0);
                windowSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(windowSlider,0,null,true);
                editorLayout.addComponent(windowSlider,0);

                GridLayoutWidget grid=editorLayout.createGridLayoutWidget(3,0);

                int row=0;
                double d=parameters.double_get_range(strings[20],-300,-2000,0);
                startField=new JTextField(Double.toString(d));
                startField.addActionListener(this);
                grid.addComponent(new JLabel(strings[1]), row, 0);
                grid.addComponent(startField, row++,1,0.0,10.0,1,1);


                d=parameters.double_get_range(strings[21],500,200,2000);
                lengthField=new JTextField(Double.toString(d));
                lengthField.addActionListener(this);
                grid.addComponent(new JLabel(strings[16]), row, 0);
                grid.addComponent(lengthField, row++,1,0.0,10.0,1,1);


                d=parameters.double_get_range(strings[26],200,50,2000);
                gateField=new JTextField(Double.toString(d));
                gateField.addActionListener(this);
                grid.addComponent(new JLabel(strings[4]), row, 0);
                grid.addComponent(gateField, row++,1,0.0,10.0,1,1);

                d=parameters.double_get_range(strings[12],0.7,0.01,0.99);
                thresholdField=new JTextField(Double.toString(d));
                thresholdField.addActionListener(this);
                grid.addComponent(new JLabel(strings[9]), row, 0);
                grid.addComponent(thresholdField, row++,1,0.0,10.0,1,1);

                editorLayout.addStretch(10);
                }


            return editorLayout;
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            throw ex;
            }
        }

    double taperPercent= 0.20;
    double cutPercent= 0.20;
    double startCoord= 0.20;
    double sampleSpan= 0.20;
    int sampleCount=100;
    double windowLength=0.20;
    double noiseThreshold=0.20;


    public void reloadEditorWidgetFromParams()
        {
        }

    protected void saveParameters(final boolean inWorker)
        {
        try
            {
            double d;
            parameters.double_put(strings[22],windowSlider.getDoubleValue());
            parameters.double_put(strings[19],noiseSlider.getDoubleValue());

            d=Tools_Widget.extractDouble(startField,-300,-2000,0);
            parameters.double_put(strings[20],d);

            d=Tools_Widget.extractDouble(lengthField,500,200,2000);
            parameters.double_put(strings[21],d);

            d=Tools_Widget.extractDouble(gateField,200,50,2000);
            parameters.double_put(strings[26],d);

            d=Tools_Widget.extractDouble(thresholdField,0.2,0.01,0.99);
            parameters.double_put(strings[12],d);


            try
                {

                if (inWorker)
                    {
                    broadcast(this, strings[27]);
                    }

                }
            catch (Exception ex)
                {
                throw wrapException(ex);
                }

            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }
    @Override
    public String getColumnName()
        {
        try
            {
            String name= parameters.string_get(strings[31], "");
            return strings[15] +name;
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        return "";
        }


    @Override
    public void itemStateChanged(final ItemEvent e)
        {
        try
            {
            saveParameters(true);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }

        }
    @Override
    public void actionPerformed(final ActionEvent e)
        {
        try
            {
            saveParameters(true);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }


    protected ArrayList<TraceState> traceStates=new ArrayList<TraceState>();

    protected Ensemble outputEnsemble=null;


    protected float[] tempBuffer=null;//reused, rebuilt whenever the sample count changes


    protected void resampleTraces(Ensemble space)
        {
        try
            {
            for (int t=0;t<space.traceCount();t++)
                {
                EnsembleTrace trace=space.trace(t);
                TraceState state=traceStates.get(t);
                FloatArrayWrapper data=trace.data();
                try
                    {
                    if (tempBuffer==null)tempBuffer=new float[data.length()];
                    if (tempBuffer.length!=data.length())tempBuffer=new float[data.length()];
                    }
                catch (Exception ex)
                    {
                    throw wrapException(ex);
                    }
                data.copyToArray(tempBuffer);

                state.interpolator.prepareInput(state.interpolated,(float)startCoord,4.0F);
                for (int s=0;s<data.length();s++)
                    {
                    float coord=state.firstCoord+(state.sampleInterval*s);
                    try
                        {
                        tempBuffer[s]=state.interpolator.interpolate(coord);
                        }
                    catch (Exception ex)
                        {
                        throw wrapException(ex);
                        }
                    }
                data.insertArray(tempBuffer,tempBuffer.length);
                }
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }


    protected float[] traceSamples=new float[20];
    protected int activeTraceCount=0;

    protected void prepareTraceStates(Ensemble space)
        {
            try
                {
                while (traceStates.size()<space.traceCount()) traceStates.add(new TraceState());

                int smoothWidth = (int)(0.5+windowLength/4);
                activeTraceCount=0;

                for (int t=0;t<space.traceCount();t++)
                    {
                    EnsembleTrace trace=space.trace(t);
                    TraceState state=traceStates.get(t);

                    FloatArrayWrapper data=trace.data();

                    state.traceValid=false;

                    state.sampleInterval=data.getSampleInterval();
                    state.firstCoord=data.getFirstSampleCoord_WithShifts();


                    state.noiseLevel=1;
                    state.scale=1;
                    state.weight=1;
                    state.gain=1;

                    try
                        {
                        if (state.interpolated==null)state.interpolated=new float[sampleCount];
                        if (state.interpolated.length!=sampleCount) state.interpolated=new float[sampleCount];
                        }
                    catch (Exception ex)
                        {
                        throw wrapException(ex);
                        }

                    if (data.length()<=10) continue;
                    try
                        {
                        if (!trace.traceOkay()) continue;
                        }
                    catch (Exception ex)
                        {
                        throw wrapException(ex);
                        }

                    state.traceValid=true;
                    activeTraceCount++;

                    //temporary copy of the trace samples
                    if (traceSamples.length<=data.length()) traceSamples=new float[100+data.length()];
                    data.copyToArray(traceSamples);
                    state.interpolator.prepareInput(traceSamples,state.firstCoord,state.sampleInterval);
                    for (int s=0;s<sampleCount;s++)
                        {
                        //coordinate of the interpolated sample
                        float value=(float)(startCoord+(s*4));

                        try
                            {
                            state.interpolated[s]=state.interpolator.interpolate(value);
                            }
                        catch (Exception ex)
                            {
                            throw wrapException(ex);
                            }
                        }
                    state.noiseLevel=renormalizer.computeNoiseLevel(state.interpolated,smoothWidth);


                    if (state.noiseLevel>noiseThreshold)
                        {
                        for (int s=0;s<sampleCount;s++)
                            {

                            try
                                {
                                state.interpolated[s]=0;
                                }
                            catch (Exception ex)
                                {
                                throw wrapException(ex);
                                }
                            }
                        }
                    }
                }
            catch (Exception ex)
                {
                ExceptionMonitor.add(ex);
                }
        }



    @Override
    protected void work(Ensemble sourceEnsemble) throws Exception
        {
        try
            {
            outputEnsemble=sourceEnsemble;
            taperPercent=(0.01*parameters.double_get(strings[5],20));

            cutPercent=(0.01*parameters.double_get(strings[10],35));

            startCoord = parameters.double_get_range(strings[7],-300,-2000,0);
            sampleSpan = parameters.double_get_range(strings[30],500,200,2000);
            sampleCount=(int)(0.5+sampleSpan/4);
            windowLength= parameters.double_get_range(strings[14],200,50,2000);
            noiseThreshold= parameters.double_get_range(strings[18],0.2,0.01,0.99);




            EnsembleGroupManager manager=new EnsembleGroupManager();
            manager.setParentEnsemble(outputEnsemble);
            manager.prepareGroupsBasedOnInteger(strings[23],strings[3]);

            for (int g=0;g<manager.groups.size();g++)
                {
                EnsembleGroupManager.GroupInfo info=(EnsembleGroupManager.GroupInfo)manager.groups.get(g);
                Ensemble group=info.ensemble;

                try
                    {
                    group.sortInt(0,strings[0],strings[29],strings[0],strings[13]);
                    }
                catch (Exception ex)
                    {
                    throw wrapException(ex);
                    }
                if (group.traceCount()<5) continue;

                prepareTraceStates(group);

                FFT_2D_Wrapper fft=new FFT_2D_Wrapper();

                if (activeTraceCount==group.traceCount())
                    {
                    fft.setExternalDimensions(sampleCount,activeTraceCount);
                    for (int column=0;column<activeTraceCount;column++)
                        {
                        try
                            {
                            fft.insertColumn_Float(column,traceStates.get(column).interpolated);
                            }
                        catch (Exception ex)
                            {
                            throw wrapException(ex);
                            }
                        }

                    fft.forward();
                    fft.filter(cutPercent,taperPercent);
                    fft.inverse();

                    for (int column=0;column<activeTraceCount;column++)
                        {
                        try
                            {
                            fft.getColumn_Float(column,traceStates.get(column).interpolated);
                            }
                        catch (Exception ex)
                            {
                            throw wrapException(ex);
                            }
                        }
                    resampleTraces(group);
                    }
                }
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
            }
        }



    public int outputCount()
        {
        return 1;
        }
    public String outputName(final int outputIndex) throws Exception
        {
        try
            {
            if (outputIndex==0) return strings[6];
            return strings[17];
            }
        catch (Exception ex)
            {
            throw wrapException(ex);
            }
        }
    public boolean outputValid(final int outputIndex) throws Exception
        {
        try
            {
            if (outputIndex!=0) return false;
            return (outputEnsemble!=null);
            }
        catch (Exception ex)
            {
            throw wrapException(ex);
            }
        }
    @Override
    public Ensemble output(final int outputIndex) throws Exception
        {
        try
            {
            if (outputIndex==0) return outputEnsemble;
            return null;
            }
        catch (Exception ex)
            {
            throw wrapException(ex);
            }
        }

    protected class TraceState
        {
        protected TraceState()
            {
            }
        public boolean traceValid=false;

        public float sampleInterval;
        public float firstCoord;
        public float noiseLevel;
        public float scale;
        public float weight=1;
        public float gain=1;
        public CubicTraceInterpolator interpolator=new CubicTraceInterpolator();
        public float[] interpolated;
        }

    private static Exception wrapException(Exception ex)
        {
        return ex;
        }
    }
