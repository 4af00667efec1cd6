/*
 * Attaches two per-sample attributes to each trace of an ensemble that has data, derived from
 * short-window FFT amplitude spectra. work copies each trace into a reusable buffer and runs
 * FFT_ShortWindowAnalysis on it. It passes each sample's spectrum over the first frequency band to
 * plotSpectrum, then stores the slope and intercept left in the shared series field as two
 * supplemental arrays on the trace. Band limits, window length and overlap live in parameters;
 * applyWidgetValues writes them from six text fields, and the editor panel reads them back when
 * first built. The input ensemble is kept and returned as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Attribute;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.FFT.FFT_ShortWindowAnalysis;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CoordinateTransformer;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SpectralBandAttribute extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
    /**
     * One analysis object is reused for every trace; work feeds each trace into it with
     * insertTraceData, computeResampledTrace and computeAllData in that order before reading
     * fftAmp.
     */
    protected FFT_ShortWindowAnalysis fftAnalysis = new FFT_ShortWindowAnalysis();
    /**
     * Holds the last ensemble passed to work; output and outputValid read it, so output 0 stays
     * null until work has run.
     */
    protected Ensemble ensemble = null;

    /**
     * Reused across traces and reallocated only when a trace length differs, as decided by
     * resizeArray.
     */
    protected float[] sampleBuffer = null;

    /**
     * Built lazily by editorWidget and then cached; while it is null the six text fields below are
     * also null.
     */
    protected LinearLayoutWidget editorPanel;
    protected JTextField windowField;
    protected JTextField resolutionField;
    protected JTextField lowerStartField;
    protected JTextField lowerEndField;
    protected JTextField upperStartField;
    protected JTextField upperEndField;

    /**
     * plotSpectrum resets and refills it for each spectrum, and work reads its slope and intercept
     * right after, so the two methods share it and must run one after the other.
     */
    protected CoordinateTransformer series = new CoordinateTransformer();

    /**
     * Shared by all instances; work and plotSpectrum take a copy on entry and stop their loops
     * when that copy is null.
     */
    private static String tag;
    /**
     * Filled once by the static initializer; the constructor, parameter keys, labels and output
     * names all index into its 31 slots.
     */
    private static final String[] stringTable;

    static {
        // count is passed from the first decodeStrings call into the second, so the second batch
        // is appended after the first; stringTable is assigned only after both finish.
        String[] table = new String[31];
        int count = 0;
        setTag("");
        count = decodeStrings("", 7, 67, table, count);
        decodeStrings("", 20, 45, table, count);
        stringTable = table;
    }

    // Each blob holds length-prefixed segments; the first segment's length is given, later ones are read from the blob.
    private static int decodeStrings(String blob, int firstLength, int key, String[] target, int count) {
        // Each pass pre-increments position, which skips the length char just read, then takes
        // segmentLength chars; afterwards position moves past the segment and the char there gives
        // the next length. A blob of length zero returns count unchanged without writing anything.
        int length = blob.length();
        int segmentLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            if (length == 0) return count;
            char[] chars = blob.substring(position, position + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                // Each char is XORed with key combined with a mask picked from a seven-entry cycle
                // by its index within the segment, so index 7 uses the same mask as index 0.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            // Strings are stored in decode order, so target must have a slot for every segment in
            // both blobs.
            target[count++] = new String(chars).intern();
            position += segmentLength;
            if (position >= length) {
                return count;
            }
            segmentLength = blob.charAt(position);
        }
    }

    public SpectralBandAttribute() {
        try {
            // Any failure while setting the labels is reported to ExceptionMonitor instead of
            // thrown, so construction still completes.
            displayName = stringTable[0];
            category = stringTable[14];
            description = stringTable[11];
            enabled = true;
        }
        catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public String uniqueID() {
        return stringTable[9];
    }

    /**
     * The parameter-widget callback and text-field Enter events both end in applyWidgetValues, so
     * either path saves all six values together.
     */
    public void handleParameterWidgetChanged(Object widget) {
        try {
            applyWidgetValues();
        }
        catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void actionPerformed(ActionEvent action) {
        try {
            applyWidgetValues();
        }
        catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    protected void applyWidgetValues() {
        try {
            float lowBand1 = (float) Tools_Widget.extractDouble(lowerStartField, 35, 0, 120);
            // Each band end is read with 1 plus its band start as an argument, so every start
            // field must be read before its end field.
            float highBand1 = (float) Tools_Widget.extractDouble(lowerEndField, 80, 1 + lowBand1, 240);
            float lowBand2 = (float) Tools_Widget.extractDouble(upperStartField, 0, 0, 120);
            float highBand2 = (float) Tools_Widget.extractDouble(upperEndField, 25, 1 + lowBand2, 240);
            float shortWindow = (float) Tools_Widget.extractDouble(windowField, 64, 10, 1020);
            float overlap = (float) Tools_Widget.extractDouble(resolutionField, 12, 4, 100);

            // save params
            parameters.double_put(stringTable[20], shortWindow);
            parameters.double_put(stringTable[28], overlap);
            parameters.double_put(stringTable[26], lowBand1);
            parameters.double_put(stringTable[10], highBand1);
            parameters.double_put(stringTable[22], lowBand2);
            parameters.double_put(stringTable[25], highBand2);

            // The broadcast comes after all six puts, so listeners see the complete new parameter
            // set.
            broadcast(this, stringTable[12]);
        }
        catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Before the panel exists the text fields are null, so nothing is read and the stored
            // parameters stay as they are.
            if (editorPanel == null) return;
            applyWidgetValues();
        }
        catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        getTag();
        LinearLayoutWidget returnedWidget = null;
        GridLayoutWidget grid;

        try {
            // The panel is built only on the first call; later calls return the same panel with
            // its current field text instead of reloading from parameters.
            if (editorPanel == null) {
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // get values from Params
                float shortWindow = (float) parameters.double_get(stringTable[20], 64);
                float overlap = (float) parameters.double_get(stringTable[28], 12);
                float lowBand1 = (float) parameters.double_get(stringTable[26], 35);
                float highBand1 = (float) parameters.double_get(stringTable[10], 80);
                float lowBand2 = (float) parameters.double_get(stringTable[22], 5);
                float highBand2 = (float) parameters.double_get(stringTable[25], 25);

                // initialize text fields
                windowField = new JTextField(Float.toString(shortWindow));
                resolutionField = new JTextField(Float.toString(overlap));
                lowerStartField = new JTextField(Float.toString(lowBand1));
                lowerEndField = new JTextField(Float.toString(highBand1));
                upperStartField = new JTextField(Float.toString(lowBand2));
                upperEndField = new JTextField(Float.toString(highBand2));

                // add event listeners
                windowField.addActionListener(this);
                resolutionField.addActionListener(this);
                lowerStartField.addActionListener(this);
                lowerEndField.addActionListener(this);
                upperStartField.addActionListener(this);
                upperEndField.addActionListener(this);

                // Three titled grids hold, in order, the window settings, the first band limits
                // and the second band limits.
                grid = editorPanel.createGridLayoutWidget(3, stringTable[6], 0);
                grid.addSimple(1, new JLabel(stringTable[21]), windowField);
                grid.addSimple(2, new JLabel(stringTable[18]), resolutionField);

                grid = editorPanel.createGridLayoutWidget(3, stringTable[15], 0);
                grid.addSimple(1, new JLabel(stringTable[8]), lowerStartField);
                grid.addSimple(2, new JLabel(stringTable[3]), lowerEndField);

                grid = editorPanel.createGridLayoutWidget(3, stringTable[29], 0);
                grid.addSimple(3, new JLabel(stringTable[2]), upperStartField);
                grid.addSimple(4, new JLabel(stringTable[23]), upperEndField);

                editorPanel.addStretch(10);
            }

            returnedWidget = editorPanel;
        }
        catch (Exception error) {
            ExceptionMonitor.add(error);
            throw error;
        }

        if (RefractionContext.getState() != null) setTag("");

        return returnedWidget;
    }

    protected void plotSpectrum(float[] amplitudeSpectrum, float frequencyIncrement, float lowFreq, float highFreq, boolean usingLogScale) {
        final String tag = getTag();
        try {
            // Frequencies become bin indices by rounding to the nearest bin: with an increment of
            // 2, lowFreq 35 gives 0.5 + 17.5 = 18, and highFreq 80 gives 40.5, truncated to 40.
            int low = (int) (0.5 + lowFreq / frequencyIncrement);
            int high = (int) (0.5 + highFreq / frequencyIncrement);
            low = Math.max(0, low);
            // high is capped at half the spectrum length and the loop below is inclusive, so a
            // 64-value spectrum is read up to index 32.
            high = Math.min(high, amplitudeSpectrum.length / 2);
            series.reset();

            for (int i = low; i <= high; i++) {
                float ampValue = amplitudeSpectrum[i];
                if (tag == null) return;
                if (usingLogScale) ampValue = (float) Math.log10(ampValue);
                // x is the bin's frequency, not its index, so with an increment of 2, bin 18 is
                // added at x = 36.
                series.addPoint(i * frequencyIncrement, ampValue);

                if (tag == null) break;
            }

            // Called once after all points are added; work then reads the slope and intercept this
            // leaves on series.
            series.getSolution();

        }
        catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    protected float[] resizeArray(int newSize, float[] array) {
        try {
            // Sizes below 10 are raised to 10, so a request for 4 gives an array of length 10.
            newSize = Math.max(10, newSize);
            if (array == null) return new float[newSize];
            else if (array.length == newSize) return array;
            return new float[newSize];
        }
        catch (Exception error) {
            ExceptionMonitor.add(error);
            return new float[newSize];
        }
    }

    protected void work(Ensemble inputEnsemble) throws Exception {
        final String tag = getTag();
        try {
            ensemble = inputEnsemble;

            // get params
            parameters.int_get(stringTable[7], 21);
            float lowBand1 = (float) parameters.double_get(stringTable[24], 35);
            float highBand1 = (float) parameters.double_get(stringTable[16], 80);
            float lowBand2 = (float) parameters.double_get(stringTable[17], 5);
            float highBand2 = (float) parameters.double_get(stringTable[5], 25);
            float shortWindow = (float) parameters.double_get(stringTable[13], 64);
            float overlap = (float) parameters.double_get(stringTable[4], 12);

            // Start small and are sized to each trace by resizeArray inside the loop.
            float[] upper = new float[10];
            float[] lower = new float[10];

            for (int t = 0; t < inputEnsemble.traceCount(); t++) {
                final EnsembleTrace trace = inputEnsemble.trace(t);
                if (tag == null) break;
                // Traces without data are skipped and receive no supplemental arrays.
                if (!trace.hasData()) continue;

                FloatArrayWrapper data = trace.data();
                upper = resizeArray(data.length(), upper);
                lower = resizeArray(data.length(), lower);
                sampleBuffer = resizeArray(data.length(), sampleBuffer);

                data.copyToArray(sampleBuffer);

                // short-window spectra for the trace
                fftAnalysis.insertTraceData(sampleBuffer, data.getFirstSampleCoord_WithShifts(), data.getSampleInterval());
                fftAnalysis.computeResampledTrace();
                fftAnalysis.computeAllData(shortWindow, overlap, true);

                // compute fft amps
                float[][] fftAmps = fftAnalysis.fftAmp();

                // fftAmps is indexed by sample number, one spectrum per sample, for as many
                // samples as the trace holds.
                for (int s = 0; s < data.length(); s++) {
                    plotSpectrum(fftAmps[s], fftAnalysis.frequencyIncrement(), lowBand1, highBand1, false);
                    // The first band's fitted slope goes into lower and its intercept into upper
                    // at the same sample index.
                    lower[s] = (float) series.slope;
                    upper[s] = (float) series.intercept;
                    if (tag == null) return;
                    if (tag != null) continue;
                    RefractionContext.setState(new int[2]);
                    break;
                }

                // Both arrays are stored with the trace's sample interval and first sample
                // coordinate, so they line up with the trace samples.
                float z1 = data.getSampleInterval(); // sample spacing
                float z2 = data.getFirstSampleCoord_WithShifts(); // first sample loc
                trace.putSupplementalData(stringTable[19], upper, z1, z2);
                trace.putSupplementalData(stringTable[1], lower, z1, z2);

                if (tag == null) break;
            }

        }
        catch (Exception error) {
            // Failures are recorded instead of thrown: workSucceeded is cleared, the message is
            // kept, and ensemble keeps whatever was assigned before the error.
            ExceptionMonitor.add(error);
            workSucceeded = false;
            errorMessage = error.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int outputIndex) throws Exception {
        try {
            // Valid only for index 0, and only after work has stored an ensemble.
            if (outputIndex != 0) return false;
            return ensemble != null;
        }
        catch (Exception error) {
            throw passThrough(error);
        }
    }

    public String outputName(int outputIndex) throws Exception {
        try {
            // Index 0 gets its own name; any other index falls through to a separate table entry.
            if (outputIndex == 0) return stringTable[30];
        }
        catch (Exception error) {
            throw passThrough(error);
        }

        return stringTable[27];
    }

    @Override
    public Ensemble output(int outputIndex) throws Exception {
        try {
            // Any index other than 0 yields null.
            if (outputIndex == 0) return ensemble;
            return null;
        }
        catch (Exception error) {
            throw passThrough(error);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    /**
     * The field is static, so a new value affects every instance and any work or plotSpectrum call
     * that starts afterward; loops already running keep the copy they took on entry.
     */
    public static void setTag(String t) {
        tag = t;
    }

    public static String getTag() {
        return tag;
    }

    /**
     * Returns the same exception object, so callers rethrow it unchanged.
     */
    private static Exception passThrough(Exception it) {
        return it;
    }
}
