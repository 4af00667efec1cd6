/*
 * Sliders for a time window and a percentage write their values into the worker's parameters, and
 * each change triggers a broadcast to listeners. The work method reads those parameters and
 * converts the window into a sample count for each trace. It copies each trace into a reused
 * buffer, runs log-amplitude renormalization on it and writes the result back in place, so output
 * 0 is the same ensemble that was passed in. Traces are processed only while the static state held
 * by RmsWorker is zero. All labels and parameter keys come from a string table built when the
 * class loads.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.PecosCore.Data.ArrayRenormalization;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

/*
 *  Applies logarithmic amplitude renormalization to every trace of an ensemble,
 *  using a time window and a percentage taken from the parameters.
 */
public class LogAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener{
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    /**
     * Set at the start of work, even if the window is then rejected, so outputValid is true once
     * any work call has begun.
     */
    protected Ensemble             ensemble     = null;
    /**
     * Reused across traces and calls, and reallocated only when a trace length differs from the
     * previous one.
     */
    protected float[]              samples      = null;

    /**
     * Built lazily on the first editorWidget call; until then getParametersFromWidget does nothing
     * and the parameters keep their stored values.
     */
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget       windowSlider;
    protected SliderWidget       percentSlider;

    public LogAmplitudeWorker() {
        // Failures in the table lookups are recorded rather than thrown, so construction still
        // completes.
        try{
            displayName       = keyStrings[10];
            category    = keyStrings[5];
            description = keyStrings[12];
            enabled = true;
        }
        catch(Exception ex){ExceptionMonitor.add(ex);}
    }
    public String uniqueID(){return keyStrings[11];}

    //   widget handling
    public void handleParameterWidgetChanged(Object obj){
        try{
            // Parameters are written before the broadcast so listeners already see the new slider
            // values.
            getParametersFromWidget();
            broadcast(LogAmplitudeWorker.this, keyStrings[2]);
        }
        catch(Exception ex){ExceptionMonitor.add(ex);}
    }
    public void getParametersFromWidget(){
        try{
            if(editorLayout == null) return;
            // Stored as the slider's whole-number percent; work scales it by 0.01.
            parameters.double_put(keyStrings[7], percentSlider.getDoubleValue());
            parameters.double_put(keyStrings[1], windowSlider.getDoubleValue());
        }
        catch(Exception ex){ExceptionMonitor.add(ex);}
    }
    public boolean hasEditorWidget() {return true;}
    public JComponent editorWidget() throws Exception {
        try{
            if(editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // The initial window and percent values come from the parameters, defaulting to
                // 200 and 10 when absent.
                double windowLength = parameters.double_get(keyStrings[0], 200);
                windowSlider        = new SliderWidget(this, null, keyStrings[3], 0, windowLength, 12,   2000);
                windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);

                double percent   = parameters.double_get(keyStrings[13], 10);
                percentSlider       = new SliderWidget(this, null, keyStrings[8], 0, percent,      0,   100);
                percentSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(percentSlider, -1, null, true);

                editorLayout.addComponent(windowSlider,    0);
                editorLayout.addComponent(percentSlider,   0);
                editorLayout.addStretch(10);
            }
            return editorLayout;
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            // Unlike the other handlers, this one rethrows after recording, so the caller learns
            // that no widget exists.
            throw ex;
        }
    }
    public void reloadEditorWidgetFromParams(){}

//   processing
    protected void work(Ensemble ensemble) throws Exception{
        // The state is read once per call, so a setState during the loop does not affect this run.
        int stateFlag = RmsWorker.getState();
        try{
            this.ensemble = ensemble;
            double window = parameters.double_get(keyStrings[1], 200);
            // The percent becomes a fraction after a float cast; for example, 10 becomes 0.1.
            double percent = 0.01 * (float) parameters.double_get(keyStrings[7], 1);
            // A window below 4 in magnitude fails the run before any trace is modified.
            if(Math.abs(window)<4){
                workSucceeded = false;
                errorMessage = keyStrings[4];
                return;
            }
            for(int i=0; i<ensemble.traceCount(); i++){
                EnsembleTrace trace = ensemble.trace(i);
                // traces are only processed while the shared state is zero
                if(stateFlag!=0) break;
                // Traces without data are skipped rather than treated as failures.
                if(!trace.hasData()) continue;
                FloatArrayWrapper fa = trace.data();
                if(samples==null) samples = new float[fa.length()];
                // For example, traces of length 1000, 1000 and 1500 allocate the buffer at the
                // first trace and again at the third.
                if(samples.length!=fa.length()) samples = new float[fa.length()];
                fa.copyToArray(samples);
                // The window is divided by the sample interval and truncated; for example, 200
                // with interval 4 gives 50 samples, and with interval 3 gives 66.
                int timeWindowInSamples = (int) (window/fa.getSampleInterval());
                renormalizer.applyLogAmp(samples, percent, timeWindowInSamples);
                // Writing the buffer back overwrites the trace data, which is how output 0 carries
                // the result.
                fa.insertArray(samples, samples.length);
            }
        }
        catch(Exception ex) {
            // A failure partway through the loop leaves earlier traces already renormalized and
            // later ones untouched.
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
        if(RefractionContext.getInstance()!=null) {
            stateFlag++;
        }
    }

    public int     outputCount()        {return 1;}
    public boolean outputValid(int idx) throws Exception {
        try{
            // Only index 0 exists, and it is valid once work has stored an ensemble.
            if(idx!=0) return false;
            return ensemble != null;
        }
        catch(Exception ex){throw ex;}
    }
    public String  outputName(int idx)  throws Exception {
        try{
            if(idx==0) return keyStrings[6];
        }
        catch(Exception ex){throw ex;}
        // Any index other than 0 gets a shared fallback name.
        return keyStrings[9];
    }
    public Ensemble output(int idx)     throws Exception {
        try{
            if(idx==0) return ensemble;
            return null;
        }
        catch(Exception ex){throw ex;}
    }

	/**
	 * Every display string and parameter key above is an index into this table.
	 */
	private static final String keyStrings[];
	static {
		// decodes two length-prefixed sources, each with its own key
		String [] decoded = new String[14];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = 6;
		int position = -1;
		int key = 96;
		boolean secondSource = false;
		while (true) {
			position++;
			if (sourceLength == 0) break;
			// Each chunk's characters are XORed with the key combined with a mask picked by
			// position modulo 7, and the character after a chunk gives the next chunk's length.
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 127;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 35;
					break;
				default:
					mask = 109;
					break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			// When the first source is used up, the loop switches once to a second source with its
			// own chunk length and key, and it stops at the end of that source.
			if (secondSource) {
				break;
			}
			source = "";
			sourceLength = source.length();
			chunkLength = 9;
			position = -1;
			key = 7;
			secondSource = true;
		}
		keyStrings = decoded;
	}

}
