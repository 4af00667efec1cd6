/*
 * Computes a frequency-spike value for each trace that has data in an incoming ensemble, using an
 * FFT_1D_Wrapper. The value is written into the trace header under a Double entry added to the
 * ensemble's dictionary, and the same ensemble is then offered on one output port. A float buffer
 * is reused across traces and calls and is reallocated only when the trace length changes. A
 * static string, cleared at class load and settable from anywhere through setSharedValue, is read
 * once per work call; if it is non-null, the trace loop stops before writing any header. The
 * editor panel is an empty vertical layout, and widget events go to an empty hook.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.FFT.FFT_1D_Wrapper;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class FrequencySpikeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    /**
     * One transform helper reused for every trace in every work call.
     */
    protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(10);
    protected Ensemble inputEnsemble = null;

    /**
     * Holds a copy of the current trace's samples; it is kept between calls and resized inside
     * work.
     */
    protected float[] traceBuffer = null;

    //widgets
    protected LinearLayoutWidget widgetPanel;

    private static final String[] stringTable;

    // decodes the packed string table in two parts, each with its own xor key
    static
    {
        // Uses the same length-prefixed chunk scheme as the other workers. Characters are XORed
        // with key ^ mask, with mask chosen by position mod 7, and a second text is read after the
        // first with its own start length and key.
        String[] decoded = new String[8];
        int decodedIdx = 0;
        String packed =
                "";
        int packedLength =
                packed.length();
        int chunkLength = 25;
        // Clears sharedValue during class initialisation; that field's declaration has no
        // initializer, so the null stays until setSharedValue is called.
        setSharedValue(null);
        int pos = -1;
        int key = 103;
        boolean secondPart = false;
        while (true) {
            pos++;
            if (packedLength == 0) break;
            String chunk = packed.substring(pos, pos + chunkLength);

            char[] chars = chunk.toCharArray();
            for (int idx = 0; idx < chars.length; idx++) {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
            }
            decoded[decodedIdx++] = new String(chars).intern();

            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                if (!secondPart)
                    key = 103;
                continue;
            }

            if (secondPart)
                break;

            packed = "";
            packedLength = packed.length();
            chunkLength = 7;
            pos = -1;
            key = 85;
            secondPart = true;
        }

        stringTable = decoded;
    }

    public FrequencySpikeWorker()
    {
        super();
        try {
            displayName = stringTable[5];
            category = stringTable[0];
            description = stringTable[7];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    { return stringTable[1]; }

    /**
     * Every action and widget event routes here; the body is empty, so those events change no
     * parameters.
     */
    protected void onParametersChanged()
    {

    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try {
            onParametersChanged();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleParameterWidgetChanged(Object o)
    {
        try {
            onParametersChanged();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget()
    {
        try {
            if (this.widgetPanel == null)
                return;

            onParametersChanged();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget()
    { return true; }

    /**
     * Creates an empty vertical panel on the first call and returns that same panel afterwards.
     */
    @Override
    public JComponent editorWidget() throws Exception {
        try
        {
            if (this.widgetPanel == null)
            {
                this.widgetPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            }

            return this.widgetPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void work(Ensemble input) throws Exception
    {
        // Read once before the loop, so a setSharedValue call made while the loop runs does not
        // affect this run.
        final String exname = getSharedValue();
        try {
            inputEnsemble = input;

            // addEntry runs on every work call before any trace is examined, including calls where
            // the loop then breaks or skips every trace.
            final int insertionUid = input.dictionary().addEntry(stringTable[3],
                    stringTable[4], DataType.Double);

            for (int itrace = 0; itrace < input.traceCount(); itrace++)
            {
                EnsembleTrace trace = input.trace(itrace);

                // A non-null shared value ends the loop at the first trace, so no header is
                // written in this call.
                if (exname != null)
                    break;

                // Traces without samples are skipped and get no spike value in their header.
                if (trace.hasData() == false)
                    continue;

                FloatArrayWrapper data = trace.data();

                // For traces of 1000, 1000 and 2000 samples, the buffer is created at 1000, reused
                // for the second trace, and replaced with a 2000-sample array for the third.
                if (this.traceBuffer == null) {
                    this.traceBuffer = new float[data.length()];
                }

                if (this.traceBuffer.length != data.length())
                    this.traceBuffer = new float[data.length()];

                data.copyToArray(this.traceBuffer);

                final float spike = this.fft.computeFrequencySpike(this.traceBuffer);

                // The float spike is widened to double to fit the Double entry added above.
                trace.header().putDouble(insertionUid, spike);
            }
        } catch (Exception e) {
            // Headers written before the failing trace keep their values; the run is marked failed
            // with the exception's message.
            ExceptionMonitor.add(e);

            super.workSucceeded = false;
            super.errorMessage = e.getMessage();
        }

    }

    public int outputCount()
    { return 1; }

    /**
     * Only port 0 exists; it becomes valid once work has stored an ensemble, whether or not that
     * run succeeded.
     */
    public boolean outputValid(int portIndex) throws Exception
    {
        try {
            if (portIndex != 0)
                return false;

            return this.inputEnsemble != null;
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    /**
     * Port 0 has its own name; any other index falls through to a fallback name.
     */
    public String outputName(int portIndex) throws Exception {
        try {
            if (portIndex == 0)
                return stringTable[6];
        } catch (Exception e) {
            throw wrapException(e);
        }
        return stringTable[2];
    }

    @Override
    public Ensemble output(int indexToUse) throws Exception {
        try {
            if (indexToUse == 0)
                return this.inputEnsemble;
            return null;
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    public void reloadEditorWidgetFromParams()
    {

    }

    /**
     * Static, so one value is shared by all instances and read by each work call through
     * getSharedValue.
     */
    private static String sharedValue;
    public static void setSharedValue(String sharedValue) {
        FrequencySpikeWorker.sharedValue = sharedValue;
    }
    public static String getSharedValue() {
        return sharedValue;
    }

    /**
     * Returns the same exception unchanged, so callers rethrow the original.
     */
    private static Exception wrapException(Exception e) {
        return e;
    }
}
