package com.BrasaLin.Ensemble.Worker.Filter;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.AverageFilter;
import com.BrasaLin.Math.Filter.SmoothingFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SmoothingWorker extends EnsembleWorker_Base
    implements IParameterWidgetListener, ActionListener
{
    protected SmoothingFilter primaryFilter;
    protected AverageFilter secondaryFilter;

    protected Ensemble inputEnsemble;
    protected float[] sampleBuffer;

    protected LinearLayoutWidget editorLayout;
    protected SliderWidget offsetSlider;
    protected SliderWidget windowSlider;
    protected JTextField windowField;



    public SmoothingWorker()
    {
        primaryFilter = new SmoothingFilter();
        secondaryFilter = new AverageFilter();
        inputEnsemble = null;
        sampleBuffer = null;

        try
        {
            displayName = strings[9];
            category = strings[11];
            description = strings[0];

            primaryFilter.setDesign(secondaryFilter);

            enabled = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }



    @Override public String uniqueID()
    {
        return strings[1];
    }



    public void handleParameterWidgetChanged(Object source)
    {
        try
        {
            pushParameters(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }



    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            if (actionEvent.getSource() == windowField)
            {
                pushParameters(true);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }



    protected void pushParameters(boolean notifyIfChanged)
    {
        try
        {
            int filterSize = Tools_Widget.extractInteger(windowField, 41, 11, 121);

            try
            {
                parameters.int_put(strings[13], filterSize);
                parameters.double_put(strings[15], offsetSlider.getDoubleValue());
                parameters.double_put(strings[14], windowSlider.getDoubleValue());

                if (notifyIfChanged)
                {
                    broadcast(this, strings[5]);
                }
            }
            catch (Exception e) { throw passException(e); }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }



    public void getParametersFromWidget()
    {
        try
        {
            if (editorLayout == null)
            {
                return;
            }

            pushParameters(false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }



    public boolean hasEditorWidget()
    {
        return true;
    }



    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                double startVal = parameters.double_get(strings[3], 60.0);
                offsetSlider = new SliderWidget(this, null, strings[4], 0, startVal, 1.0, 120.0);
                offsetSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(offsetSlider, -1, null, true);
                editorLayout.addComponent(offsetSlider, 0);

                startVal = parameters.double_get(strings[7], 2.0);
                windowSlider = new SliderWidget(this, null, strings[6], 0, startVal, 1.0, 20.0);
                windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
                editorLayout.addComponent(windowSlider, 0);

                GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
                int filterSize = parameters.int_get(strings[10], 41);
                windowField = new JTextField(Integer.toString(filterSize));
                windowField.addActionListener(this);
                grid.addSimple(0, new JLabel(strings[12]), windowField);

                editorLayout.addStretch(10);
            }

            return editorLayout;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }




    public void reloadEditorWidgetFromParams()
    {
    }




    protected void work(Ensemble ensemble) throws Exception
    {
        boolean wasStopped = Worker_Base.isStopped();
        try
        {
            inputEnsemble = ensemble;
            int filterSize = parameters.int_get(strings[10], 41);
            double startVal = parameters.double_get(strings[3], 60.0);
            double endVal = parameters.double_get(strings[7], 2.0);
            secondaryFilter.setStartValue((float)startVal);
            secondaryFilter.setEndValue((float)endVal);
            primaryFilter.setLength(filterSize);

            EnsembleTrace trace;

            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                trace = ensemble.trace(i);

                try
                {
                    if (wasStopped)
                    {
                        break;
                    }

                    if (!trace.hasData())
                    {
                        continue;
                    }
                }
                catch (Exception e)
                {
                    throw passException(e);
                }

                FloatArrayWrapper traceData = trace.data();

                try
                {
                    if (sampleBuffer == null)
                    {
                        sampleBuffer = new float[traceData.length()];
                    }
                }
                catch (Exception e)
                {
                    throw passException(e);
                }

                try
                {
                    if (sampleBuffer.length != traceData.length())
                    {
                        sampleBuffer = new float[traceData.length()];
                    }
                }
                catch (Exception e)
                {
                    throw passException(e);
                }

                traceData.copyToArray(sampleBuffer);

                primaryFilter.setSampleInterval(traceData.getSampleInterval());
                primaryFilter.apply(sampleBuffer, sampleBuffer.length);
                traceData.insertArray(sampleBuffer, sampleBuffer.length);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage= e.getMessage();
        }
    }



    public int outputCount()
    {
        return 1;
    }



    public boolean outputValid(int outputIdx) throws Exception
    {
        try
        {
            if (outputIdx != 0)
            {
                return false;
            }

            if (inputEnsemble == null)
            {
                return false;
            }

            return true;
        }
        catch (Exception e) { throw passException(e); }
    }



    public String outputName(int outputIdx) throws Exception
    {
        try
        {
            if (outputIdx == 0)
            {
                return strings[8];
            }
        }
        catch (Exception e) { throw passException(e); }

        return strings[2];
    }



    public Ensemble output(int outputIdx) throws Exception
    {
        try
        {
            if (outputIdx == 0)
            {
                return this.inputEnsemble;
            }
        }
        catch (Exception e) { throw passException(e); }

        return null;
    }











    private static final String[] strings;
    private static Exception passException(Exception nested) { return nested; }

    // Decodes the class's string table.
    static
    {
        String[] decoded = new String[16];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char partLength = '\u0006';
        int position = -1;
        outer: while (true) {
            int seed = 13;
            position++;
            if (encodedLength == 0) { strings = decoded; break outer; }
            String part = encoded.substring(position, position + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += partLength) < encodedLength) {
                                    partLength = encoded.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += partLength) < encodedLength) {
                                    partLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                partLength = '\u0005';
                                position = -1;
                                break;
                        }
                        seed = 49;
                        position++;
                        part = encoded.substring(position, position + partLength);
                        stage = 0;
                        break;
                    }
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 71;
                            break;
                        case 1:
                            key = 86;
                            break;
                        case 2:
                            key = 55;
                            break;
                        case 3:
                            key = 33;
                            break;
                        case 4:
                            key = 37;
                            break;
                        case 5:
                            key = 110;
                            break;
                        default:
                            key = 31;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
    }



}
