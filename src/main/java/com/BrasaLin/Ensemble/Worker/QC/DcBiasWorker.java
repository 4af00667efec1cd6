/*
 * Runs a quality-control step that passes each incoming ensemble to Tools_Ensemble.computeDCBias
 * with a threshold and a boolean flag, then offers that same ensemble on its single output port. A
 * Swing panel is built on first request and holds a checkbox and a threshold field. Edits in
 * either control go through storeParameters, which writes both values into the inherited
 * parameters map and broadcasts a change. output and outputValid report the ensemble stored by the
 * latest work call, so they return null or false until work has run. Display text, parameter keys
 * and messages are all read from the static stringTable, which is filled once at class load.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.PecosCore.Data.ArrayRenormalization;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class DcBiasWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    /**
     * Set by work to the ensemble it received and returned unchanged by output on port 0; stays
     * null until work runs.
     */
    protected Ensemble inputEnsemble = null;

    protected float[] traceBuffer = null;

    //widgets
    protected LinearLayoutWidget widgetPanel;

    protected JCheckBox enableCheckBox;
    protected JTextField thresholdField;
    protected Tools_Ensemble ensembleTools = new Tools_Ensemble();

    /**
     * Filled once by the static block below; every label, parameter key, event name and message in
     * this class is an index into it.
     */
    private static final String[] stringTable;

    // decodes the packed string table in two parts, each with its own xor key
    static {
        // Reads the packed text as length-prefixed chunks. Each character of a chunk is XORed with
        // key ^ mask, where mask cycles through seven fixed values by position mod 7, and the
        // result is interned into the next slot. The character that follows a chunk gives the
        // length of the next chunk.
        String[] decoded = new String[14];
        int decodedIdx = 0;
        String packed =
                "";
        int packedLength =
                packed.length();
        int chunkLength = 4;
        int pos = -1;
        int key = 53;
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
                        mask = 64;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
            }
            decoded[decodedIdx++] = new String(chars).intern();

            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                // In the first part the key is reset before every chunk; in the second part it
                // keeps the start value assigned when that part begins.
                if (!secondPart)
                    key = 53;
                continue;
            }

            if (secondPart)
                break;

            // Once the first text is used up, the loop restarts a single time on a second text
            // with its own start length and key; secondPart makes the next exhaustion end the
            // loop.
            packed = "";
            packedLength = packed.length();
            chunkLength = 14;
            pos = -1;
            key = 34;
            secondPart = true;
        }

        stringTable = decoded;
    }

    /**
     * Failures are recorded in ExceptionMonitor instead of thrown, so construction always
     * completes even if a lookup fails.
     */
    public DcBiasWorker()
    {
        super();
        try {
            displayName = stringTable[2];
            category = stringTable[9];
            description = stringTable[7];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    { return stringTable[11]; }

    /**
     * Copies both widget values into parameters. Returns early while the panel is unbuilt, because
     * the checkbox and field are still null then. Only user edits pass true and broadcast a
     * change; getParametersFromWidget passes false.
     */
    protected void storeParameters(boolean raiseChangedEvent)
    {
        try {
            if (this.widgetPanel == null)
                return;

            // extractDouble gets the arguments 150, 50 and 1e9; 150 is also the default that
            // editorWidget uses when reading this key back.
            parameters.double_put(
                    stringTable[6],
                    Tools_Widget.extractDouble(this.thresholdField, 150, 50, 1e9)
            );

            parameters.bool_put(
                    stringTable[4],
                    this.enableCheckBox.isSelected()
            );

            if (raiseChangedEvent)
                broadcast(this, stringTable[10]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Fires on checkbox toggles and on Enter in the threshold field, since editorWidget registers
     * this object as the action listener on both.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try {
            storeParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Called by the panel's text field, which editorWidget creates with this object as its
     * parameter-widget listener.
     */
    @Override
    public void handleParameterWidgetChanged(Object o)
    {
        try {
            storeParameters(true);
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

            storeParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget()
    { return true; }

    /**
     * Builds the panel only on the first call and returns the same instance afterwards. The
     * controls start from the stored parameters, with defaults true and 150. Errors are recorded
     * and then rethrown to the caller.
     */
    @Override
    public JComponent editorWidget() throws Exception {
        try
        {
            if (this.widgetPanel == null)
            {
                this.widgetPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                boolean enabledSetting = parameters.bool_get(stringTable[4], true);
                this.enableCheckBox = new JCheckBox(stringTable[12]);
                this.enableCheckBox.setSelected(
                        enabledSetting
                );
                this.enableCheckBox.addActionListener(this);
                this.widgetPanel.addComponent(this.enableCheckBox, 0);


                double trace_peak_threshold = parameters.double_get(stringTable[6], 150);
                this.thresholdField = this.widgetPanel.createSubTextField(stringTable[1],
                        Double.toString(trace_peak_threshold), this);
                this.thresholdField.addActionListener(this);

                this.widgetPanel.addStretch(10);
            }

            return this.widgetPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void work(Ensemble input) throws Exception
    {
        try {

            // Stored before the threshold check, so outputValid reports true even when that check
            // fails.
            this.inputEnsemble = input;

            final double threshold = parameters.double_get(stringTable[8], 150);
            boolean virtual = parameters.bool_get(stringTable[0], true);

            // A threshold of -3 has magnitude 3 and fails here, leaving the ensemble unprocessed;
            // 150 or -150 passes.
            if (Math.abs(threshold) < 4) {
                super.workSucceeded = false;
                super.errorMessage = stringTable[13];
                return;
            }

            // Any exception from this call is caught below and turns into a failed run carrying
            // its message.
            ensembleTools.computeDCBias(input, virtual, threshold);
        } catch (Exception e) {
            ExceptionMonitor.add(e);

            super.workSucceeded = false;
            super.errorMessage = e.getMessage();
        }
    }

    public int outputCount()
    { return 1; }

    /**
     * Only port 0 exists; it is valid once work has stored an ensemble.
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
     * Port 0 gets its own name; every other index falls through to a shared fallback name.
     */
    public String outputName(int portIndex) throws Exception {
        try {
            if (portIndex == 0)
                return stringTable[5];
        } catch (Exception e) {
            throw wrapException(e);
        }
        return stringTable[3];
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
     * Returns the same exception unchanged, so callers rethrow the original.
     */
    private static Exception wrapException(Exception e) {
        return e;
    }
}
