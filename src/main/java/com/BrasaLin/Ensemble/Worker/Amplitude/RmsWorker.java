/*
 * Each trace of the ensemble is copied into a reused buffer, RMS-renormalized and written back in
 * place, and output 0 returns the same ensemble. This worker has no editor or parameters. A static
 * state, also read by LogAmplitudeWorker, gates processing: getStateFlag yields a nonzero flag
 * only when the state is zero, and work returns before touching any trace when the flag is zero.
 * Class loading sets the state to zero before the string table is built.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.PecosCore.Data.ArrayRenormalization;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;

import javax.swing.JComponent;

/*
 *  Applies RMS renormalization to every trace of an ensemble.
 */

public class RmsWorker extends EnsembleWorker_Base implements IParameterWidgetListener{
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    /**
     * Stored before the loop, so output 0 returns it even when work returns early or fails.
     */
    protected Ensemble             ensemble     = null;
    protected float[]              samples      = null;

    public RmsWorker(){
        try{
            displayName       = keyStrings[3];
            category    = keyStrings[1];
            description = keyStrings[0];
            enabled = true;
        }
        catch(Exception ex){ExceptionMonitor.add(ex);}
    }
    public String uniqueID() {return keyStrings[4];}

    //   widget handling
    public void handleParameterWidgetChanged(Object obj) {}
    /**
     * With no editor, the widget hooks do nothing and editorWidget returns null.
     */
    public void getParametersFromWidget()                {}
    public boolean     hasEditorWidget()                 {return false;}
    public JComponent  editorWidget()       throws Exception {return null;}
    public void reloadEditorWidgetFromParams()           {}

//   processing
    protected void work(Ensemble ensemble) throws Exception{
        // The flag is read once per call, so a state change during the loop does not affect this
        // run.
        int stateFlag = getStateFlag();
        try{
            this.ensemble = ensemble;
            for(int i=0; i<ensemble.traceCount(); i++){
                EnsembleTrace trace = ensemble.trace(i);
                // For example, after setState(1) the flag is 0 and every trace stays as it was;
                // with state 0 the flag is 46 and all traces with data are processed.
                if(stateFlag==0) return;
                if(!trace.hasData()) continue;
                FloatArrayWrapper fa = trace.data();
                if(samples==null) samples = new float[fa.length()];
                // The buffer is reallocated only when a trace length differs from the previous
                // one.
                if(samples.length!=fa.length()) samples = new float[fa.length()];
                fa.copyToArray(samples);
                // Renormalization works on the copy, and insertArray then overwrites the trace
                // with it.
                renormalizer.rms(samples);
                fa.insertArray(samples, samples.length);
            }
        }
        catch(Exception ex) {
            // A failure partway through leaves earlier traces renormalized and later ones
            // untouched.
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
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
            if(idx==0) return keyStrings[2];
        }
        catch(Exception ex){throw ex;}
        // Any index other than 0 gets a shared fallback name.
        return keyStrings[5];
    }
    public Ensemble output(int idx)     throws Exception {
        try{
            if(idx==0) return ensemble;
            return null;
        }
        catch(Exception ex){throw ex;}
    }

	// state shared with LogAmplitudeWorker; processing runs only while it is zero
	private static int state;
	/**
	 * The state is static, so a change affects both workers on their next work call.
	 */
	static public void setState(int state1) {
		state = state1;
	}
	static public int getState() {
		return state;
	}
	static public int getStateFlag() {
		// Only whether the flag is nonzero matters, because work compares it with zero.
		if (getState() == 0)
			return 46;

		return 0;
	}

	private static final String keyStrings[];
	static {
		// Setting the state to zero first leaves processing enabled by default.
		setState(0);
		// decodes two length-prefixed sources, each with its own key
		String [] decoded = new String[6];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = 9;
		int position = -1;
		int key = 35;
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
					mask = 88;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 92;
					break;
				case 5:
					mask = 1;
					break;
				default:
					mask = 57;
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
			// After the first source ends, the loop switches once to a second source with its own
			// chunk length and key.
			if (secondSource) {
				break;
			}
			source = "";
			sourceLength = source.length();
			chunkLength = 18;
			position = -1;
			key = 99;
			secondSource = true;
		}
		keyStrings = decoded;
	}

}
