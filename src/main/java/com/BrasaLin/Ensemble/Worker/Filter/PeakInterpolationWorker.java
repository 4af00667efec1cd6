package com.BrasaLin.Ensemble.Worker.Filter;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.FFT.FFT_1D_Wrapper;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class PeakInterpolationWorker extends EnsembleWorker_Base implements IParameterWidgetListener

{
	protected LinearLayoutWidget editorLayout;

	protected Ensemble outputEnsembleRef = null;

	protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(512);

	protected float[] values = null;
	protected boolean[] peakFlags = null;

	private static final String[] TEXTS;

	// Decodes the string table chunk by chunk
	static {
		String[] table = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
		outer: while (true) {
			int key = 126;
			pos++;
			if (dataLength == 0) { TEXTS = table; break outer; }
			String chunk = data.substring(pos, pos + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
						case 0: mask = 104; break;
						case 1: mask = 118; break;
						case 2: mask = 112; break;
						case 3: mask = 90; break;
						case 4: mask = 82; break;
						case 5: mask = 88; break;
						default: mask = 3; break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				if (phase == 0) {
					table[count++] = decoded;
					if ((pos += chunkLength) < dataLength) {
						chunkLength = data.charAt(pos);
					} else {
						TEXTS = table;
						break outer;
					}
				} else {
					table[count++] = decoded;
					if ((pos += chunkLength) < dataLength) {
						chunkLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					chunkLength = '\u001c';
					pos = -1;
				}
				key = 107;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				phase = 0;
			}
		}
	}

	public PeakInterpolationWorker() {try{

		displayName = TEXTS[1];
		description = TEXTS[3];
		category = TEXTS[2];

		enabled = true;

	}catch(Exception e){ExceptionMonitor.add(e);}}

	public String uniqueID() {return TEXTS[4];}

	public void handleParameterWidgetChanged(Object O) { }

	public void getParametersFromWidget() {try{

		if (editorLayout == null) return;

	}catch(Exception e){ExceptionMonitor.add(e);}}

	public boolean hasEditorWidget() {return false;}

	public JComponent editorWidget() throws Exception {try{
		try{if (editorLayout == null) {

			editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

		}}catch(Exception e){throw passThrough(e);}
		return editorLayout;
	}catch(Exception e){ExceptionMonitor.add(e); throw e;}}

	public void reloadEditorWidgetFromParams() { }

	protected void work(Ensemble in) throws Exception {try {

			boolean stopped = SmoothingFilterWorker.isStopped();

			outputEnsembleRef = in;

			for (int j = 0; j < in.traceCount(); j++) {

				EnsembleTrace trace = in.trace(j);
				try{if (stopped) return;}catch(Exception e){throw passThrough(e);}
				try{if (trace.hasData()) {

				FloatArrayWrapper data = trace.data();

				try{if (peakFlags == null) peakFlags = new boolean[data.length()];}catch(Exception e){throw passThrough(e);}
				try{if (peakFlags.length != data.length()) peakFlags = new boolean[data.length()];}catch(Exception e){throw passThrough(e);}
				try{if (values == null) values = new float[data.length()];}catch(Exception e){throw passThrough(e);}
				try{if (values.length != data.length()) values = new float[data.length()];}catch(Exception e){throw passThrough(e);}

				data.copyToArray(values);
				for (int i = 0; i < values.length; i++)
					values[i] = Math.abs(values[i]);

				// Mark local maxima of the absolute values; both ends count as peaks

				peakFlags[0] = true;

				for (int i = 1; i < values.length-1; i++) {

					values[i] = Math.abs(values[i]);

					float A = values[i-1];
					float B = values[i];
					float C = values[i+1];

					int con = (B > A) ? +1 : (B < A) ? -1 : 0;
					try{if (stopped) return;}catch(Exception e){throw passThrough(e);}

					peakFlags[i] = (con > 0 && B > C);

				}
				peakFlags[values.length-1] = true;

				for (int i = 1; i < values.length-1; i++) {

					try{if (stopped) return;}catch(Exception e){throw passThrough(e);}
					if (peakFlags[i]) continue;

					// Find left and right peak

					int leftPeak = i; while(!peakFlags[leftPeak]) { leftPeak--;try{if (stopped) return;}catch(Exception e){throw passThrough(e);} }
					int rightPeak = i; while(!peakFlags[rightPeak]) { rightPeak++;try{if (stopped) return;}catch(Exception e){throw passThrough(e);} }

					// Linear interpolation

					float A = values[leftPeak];
					float B = values[rightPeak];

					values[i] = A + (i-leftPeak)*(B-A)/(rightPeak-leftPeak);
				}

				data.insertArray(values,values.length);

			} }catch(Exception e){throw passThrough(e);}
				try{if (stopped) return;}catch(Exception e){throw passThrough(e);}

			}

	}catch(Exception ex){ExceptionMonitor.add(ex); workSucceeded = false; errorMessage = ex.getMessage();}}

	public int outputCount() { return 1; }

	public boolean outputValid(int index) throws Exception { try{

		if (index == 0) return (outputEnsembleRef != null);
		return false;

	}catch(Exception e){throw passThrough(e);}}

	public String outputName(int index) throws Exception { try{

		if (index == 0) return TEXTS[0];
	
	}catch(Exception e){throw passThrough(e);}

		return TEXTS[5];

	}

	public Ensemble output(int index) throws Exception {try{

		if (index == 0) return outputEnsembleRef;
		return null;

	}catch(Exception e){throw passThrough(e);}}

	private static Exception passThrough(Exception e) { return e; }

}
