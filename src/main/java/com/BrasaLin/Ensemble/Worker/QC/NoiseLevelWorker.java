/*
 * Scores each trace of an incoming ensemble for noise and adds a DC bias, then marks traces in
 * their headers. For each trace, work() copies the samples into a reused buffer and writes a
 * scaled noise level into a new header entry; when filtering is on, it sets the trace's
 * noiseFlagged above a threshold. It then calls Tools_Ensemble.computeDCBias and ORs the noise and
 * DC-bias flags into an existing boolean header entry. The editor panel's slider, check boxes and
 * text fields route every change through saveParameters into the shared parameter dictionary.
 * work() reads that dictionary afresh on each call. The processed ensemble is the same object that
 * was passed in, and it is exposed as the single output.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.PecosCore.Data.ArrayRenormalization;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Acts as its own listener: check boxes, text fields and the slider all call back into this
 * object, and each callback ends up in saveParameters.
 */
public class NoiseLevelWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    /**
     * Holds the last ensemble given to work(); it stays null until work() has run, which is what
     * outputValid tests.
     */
    protected Ensemble outputEnsemble = null;
    /**
     * Scratch copy of one trace's samples, kept between traces and between calls so a new array is
     * only allocated when the trace length changes.
     */
    protected float[] sampleBuffer = null;
    protected LinearLayoutWidget panel;
    protected SliderWidget slider;
    protected JCheckBox chk_Filter;
    protected JTextField txt_NoiseThreshold;
    protected JCheckBox chk_AddDCBias;
    protected JTextField txt_DCBias;

    protected Tools_Ensemble ensembleTools = new Tools_Ensemble();

    public NoiseLevelWorker()
    {
        // Setup failures are logged rather than thrown, so construction always completes even if a
        // field stays unset.
        try {
            displayName = decodedStrings[17];
            category = decodedStrings[2];
            description = decodedStrings[15];
            enabled = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    } // End of constructor

    /**
     * Every display text, dictionary key and ID in this class is looked up by position in this
     * table, so the indices used below must stay in step with its order.
     */
    private static final String[] decodedStrings;
    static
    {
        String[] strings = new String[30];
        int idx = 0;
        String src = "";
        int n = src.length();
        char c = 4;
        int i = -1;
        l1:
        for ( ; ; ) {
            int key = 28;
            i++;
            if (n == 0) break;
            String subStr = src.substring(i, i + c);
            int mode = -1;
            for ( ; ; ) {
                char[] cArr = subStr.toCharArray();
                for (int pos = 0; pos < cArr.length; pos++) {
                    char ch = cArr[pos];
                    char mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 11;
                            break;
                        case 1:
                            mask = 29;
                            break;
                        case 2:
                            mask = 124;
                            break;
                        case 3:
                            mask = 6;
                            break;
                        case 4:
                            mask = 33;
                            break;
                        case 5:
                            mask = 96;
                            break;
                        default:
                            mask = 52;
                            break;
                    }
                    cArr[pos] = (char)(ch ^ (key ^ mask));
                }
                subStr = new String(cArr).intern();
                switch (mode) {
                    case 0:
                        strings[idx++] = subStr;
                        if ((i += c) < n) {
                            c = src.charAt(i);
                            break;
                        }
                        break l1;
                    default:
                        strings[idx++] = subStr;
                        if ((i += c) < n) {
                            c = src.charAt(i);
                            continue l1;
                        }
                        // First table is done, continue with the second one
                        src = "";
                        n = src.length();
                        c = 27;
                        i = -1;
                        break;
                }
                key = 101;
                i++;
                subStr = src.substring(i, i + c);
                mode = 0;
            }
        }
        decodedStrings = strings;
    }

    @Override
    public String uniqueID() { return decodedStrings[11]; }

    /**
     * Reads values from edit fields and saves to parameter dictionary
     * @param triggerChangeEvent  Set to true to notify listeners that parameters have changed
     */
    protected void saveParameters(boolean triggerChangeEvent) {
        try {
            parameters.double_put(decodedStrings[3], slider.getDoubleValue());
            double dBias = Tools_Widget.extractDouble(txt_NoiseThreshold, 10.0, 0.01, 100.0);
            parameters.double_put(decodedStrings[5], dBias);
            parameters.bool_put(decodedStrings[26], chk_Filter.isSelected());
            parameters.bool_put(decodedStrings[19], chk_AddDCBias.isSelected());
            double dValue = Tools_Widget.extractDouble(txt_DCBias, 100.0,  10.0, 3000.0);
            parameters.double_put(decodedStrings[13], dValue);
            // getParametersFromWidget passes false here, so pulling values out of the widgets does
            // not fire a change event, while user edits pass true.
            if(triggerChangeEvent) {
                broadcast(this, decodedStrings[7]);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    } // End of saveParameters

    @Override
    public void actionPerformed(ActionEvent e) {
        // Fires for check box toggles and for action events on the text fields, saving everything
        // and notifying listeners.
        try {
            saveParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //region IParameterWidgetListener Interface
    @Override
    public void handleParameterWidgetChanged(Object sender) {
        try {
            saveParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    } // End of handleParameterWidgetChanged
    //endregion

    @Override
    public void getParametersFromWidget() {
        try {
            // Before the editor is built, the widget fields are null and saveParameters would fail
            // on slider, so there is nothing to read yet.
            if(panel == null) {
                return;
            }
            saveParameters(false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    } // End of getParametersFromWidget function

    @Override public boolean hasEditorWidget() { return true; }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            // The panel is built only on the first call, and later calls return the same instance,
            // so the widgets reflect the parameters as they were at that first call.
            if(panel == null) {
                LinearLayoutWidget mainPnl = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                panel = mainPnl;
                LinearLayoutWidget filterPnl;
                LinearLayoutWidget addBiasPnl;
                // The slider's upper range comes from the stored value, defaulting to 100, and
                // setRangeLocked(false) leaves that range open.
                double slider_maxDeviation = parameters.double_get(decodedStrings[27], 100.0);
                slider = new SliderWidget(this,null, decodedStrings[28], 0, slider_maxDeviation, 12.0, 2000.0);
                slider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(slider, -1,null, true);
                mainPnl.addComponent(slider, 0);

                //region Filter Panel
                filterPnl = mainPnl.createVertical(0,  decodedStrings[6], 0);
                boolean isChecked = parameters.bool_get(decodedStrings[0], true);
                chk_Filter = new JCheckBox(decodedStrings[9]);
                chk_Filter.setSelected(isChecked);
                chk_Filter.addActionListener(this);
                filterPnl.addComponent(chk_Filter, 0);
                double dThreshold = parameters.double_get(decodedStrings[22], 20.0);
                txt_NoiseThreshold = filterPnl.createSubTextField(decodedStrings[14], Double.toString(dThreshold),this);
                //endregion

                //region AddDCBiasPanel
                addBiasPnl = mainPnl.createVertical(0,  decodedStrings[29], 0);
                boolean isChecked2 = parameters.bool_get(decodedStrings[20], true);
                chk_AddDCBias = new JCheckBox(decodedStrings[8]);
                chk_AddDCBias.setSelected(isChecked2);
                chk_AddDCBias.addActionListener(this);
                addBiasPnl.addComponent(chk_AddDCBias, 0);
                double dRemoveValue = parameters.double_get(decodedStrings[4], 150.0);
                txt_DCBias = addBiasPnl.createSubTextField(decodedStrings[16], Double.toString(dRemoveValue),this);
                txt_DCBias.addActionListener(this);
                //endregion

                mainPnl.addStretch(10);

            }
            return panel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // After logging, the exception is rethrown so the caller sees that the editor could
            // not be built.
            throw ex;
        }
    } // End of editorWidget function

    //region Setter functions
    public void setSliderValue(double value){
        try {
            // The setters only update the parameter dictionary, not any existing widgets; the new
            // values take effect the next time work() reads them.
            parameters.double_put(decodedStrings[27], value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    public void setNoiseThreshold(double value) {
        try {
            parameters.double_put(decodedStrings[22], value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    public void setFilterEnabled(boolean value) {
        try {
            parameters.bool_put(decodedStrings[0], value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    public void setDcBiasEnabled(boolean value){
        try {
            parameters.bool_put(decodedStrings[20], value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    //endregion

    public void reloadEditorWidgetFromParams() {

    }

    protected void work(Ensemble eIn) throws Exception {
        String stoppingError = FrequencySpikeWorker.getSharedValue();
        try {
            // The output is the input ensemble itself, so every header change below is made in
            // place on the caller's object.
            outputEnsemble = eIn;
            double  analysisTime,
                    maxNoiseThreshold;
            boolean needsToBeRemoved;
            //region Init variables
            analysisTime = parameters.double_get(decodedStrings[27], 100.0);
            maxNoiseThreshold = parameters.double_get(decodedStrings[22], 10.0);
            needsToBeRemoved = parameters.bool_get(decodedStrings[0], true);

            //endregion
            if((Math.abs(analysisTime) < 4)) {
                workSucceeded = false;
                errorMessage = decodedStrings[21];
                return;
            }
            EnsembleHeaderDictionary dictionary = eIn.dictionary();
            // The returned index addresses the new double entry in every trace header written
            // inside the loop.
            int noiseIndex = dictionary.addEntry(decodedStrings[24], decodedStrings[1], DataType.Double);
            int ti = 0;
            while (ti < eIn.traceCount()) {
                EnsembleTrace t = eIn.trace(ti);
                // A non-null value from FrequencySpikeWorker stops the run at the first trace,
                // leaving earlier headers as they were.
                if(stoppingError != null) {
                    return;
                }
                // Traces without data get no noise value, and their noiseFlagged is not reset.
                if (t.hasData()) {
                    FloatArrayWrapper d = t.data();
                    if (sampleBuffer == null)
                        sampleBuffer = new float[d.length()];
                    // The buffer is reallocated only when the length differs; for example, traces
                    // of 1000, 1000 and 1200 samples cause two allocations.
                    if (sampleBuffer.length != d.length())
                        sampleBuffer = new float[d.length()];

                    d.copyToArray(sampleBuffer);
                    // The analysis time is converted into a sample count and truncated; for
                    // example, 100 divided by an interval of 2 gives a 50-sample window, and 100
                    // divided by 3 gives 33.
                    int windowSize = (int) (analysisTime / d.getSampleInterval());
                    // The renormalizer's result is multiplied by 100 before storing; for example,
                    // 0.15 becomes 15.0, which exceeds the default threshold of 10 and flags the
                    // trace when filtering is on.
                    float noiseLevel = 100.0F * renormalizer.computeNoiseLevel(sampleBuffer, windowSize);
                    t.header().putDouble(noiseIndex, noiseLevel);
                    // The flag is cleared first so that a flag left from an earlier run cannot
                    // survive when the new level is under the threshold.
                    t.noiseFlagged = false;
                    if(needsToBeRemoved && noiseLevel > maxNoiseThreshold) {
                        t.noiseFlagged = true;
                    }
                }
                ti++;
                if(stoppingError != null) {
                    RefractionContext.setState(new int[2]);
                    break;
                }
            } // End of while loop

            //region Add DC Bias
            double dAmountToAdd = parameters.double_get(decodedStrings[4], 150.0);
            boolean doAdd = parameters.bool_get(decodedStrings[20], true);

            // The DC-bias step runs only after all noise levels are set; the merge below reads
            // each trace's dcBiasFlagged, which this class never sets itself.
            ensembleTools.computeDCBias(eIn, doAdd, dAmountToAdd);
            //endregion

            EnsembleHeaderDictionary ehd = eIn.dictionary();
            // If the ensemble lacks the target boolean entry, the run ends here with the noise
            // values written but no header flags merged.
            if(!ehd.containsEntry(decodedStrings[23], decodedStrings[10])) {
                return;
            }
            int dcRemovedEntry = eIn.dictionary().getEntryIndex(decodedStrings[23], decodedStrings[12]);
            for (ti = 0; ti < eIn.traceCount(); ti++) {
                EnsembleTrace t = eIn.trace(ti);
                boolean wasDCRemoved = t.header().getBool(dcRemovedEntry);
                if(stoppingError != null) {
                    return;
                }
                // Mark the trace if the noise or the DC bias check flagged it
                wasDCRemoved = (needsToBeRemoved) ? wasDCRemoved || t.noiseFlagged : wasDCRemoved;
                wasDCRemoved = (doAdd) ? wasDCRemoved || t.dcBiasFlagged : wasDCRemoved;
                t.header().putBool(dcRemovedEntry, wasDCRemoved);
            }
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
            // Any failure during processing is reported through workSucceeded and errorMessage
            // rather than thrown to the caller.
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
    } // End of work
    //region Output functions
    public int outputCount() { return 1; } // has 1 output ensemble
    /**
     * Only index 0 is valid, and only after work() has stored an ensemble.
     */
    public boolean outputValid(int outputIndex) throws Exception {
        if (outputIndex != 0) { return false; }
        return (outputEnsemble != null);
    }
    public String outputName(int outputIndex) throws Exception {
        // Any index other than 0 gets the alternate name, even though only one output exists.
        if (outputIndex == 0) return decodedStrings[18];
        return decodedStrings[25];
    }
    @Override
    public Ensemble output(int outputIndex) throws Exception {
        if (outputIndex == 0) return outputEnsemble;
        return null;
    }
    //endregion
} // End of NoiseLevelWorker
