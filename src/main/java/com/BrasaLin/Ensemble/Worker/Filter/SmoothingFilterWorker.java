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

import com.BrasaLin.Math.Filter.CutoffFilter;
import com.BrasaLin.Math.Filter.SmoothingFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SmoothingFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener

{
	static private boolean ready;
	static public void setReady(boolean B) { ready = B; }
	static public boolean isReady() { return ready; }
	static public boolean isStopped() { if (!isReady()) return true; return false; }

	private static final String[] TEXTS;

	// Decodes the string table chunk by chunk
	static {
		String[] table = new String[16];
		int count = 0;
		setReady(true);
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\b';
		int pos = -1;
		outer: while (true) {
			int key = 107;
			pos++;
			if (dataLength == 0) { TEXTS = table; break outer; }
			String chunk = data.substring(pos, pos + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
						case 0: mask = 2; break;
						case 1: mask = 76; break;
						case 2: mask = 95; break;
						case 3: mask = 120; break;
						case 4: mask = 60; break;
						case 5: mask = 62; break;
						default: mask = 90; break;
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
					chunkLength = '\u0005';
					pos = -1;
				}
				key = 97;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				phase = 0;
			}
		}
	}

	protected Ensemble outputEnsemble = null;
	protected float[] samples = null;

	protected LinearLayoutWidget editorLayout;
	protected SliderWidget cutoffSlider;
	protected JTextField orderField;
	protected JTextField sizeField;

	protected SmoothingFilter primaryFilter = new SmoothingFilter();
	protected CutoffFilter secondaryFilter = new CutoffFilter();

	public SmoothingFilterWorker() {try{

		displayName = TEXTS[4];
		description = TEXTS[7];
		category = TEXTS[15];

		primaryFilter.setDesign(secondaryFilter);

		enabled = true;

	}catch(Exception e){ExceptionMonitor.add(e);}}

	public String uniqueID() {return TEXTS[2];}

	public void handleParameterWidgetChanged(Object O) {try{ updateParameters(true); }catch(Exception e){ ExceptionMonitor.add(e); }}

	public void actionPerformed(ActionEvent ev) {try{
		try{if (ev.getSource() == sizeField) updateParameters(true);}catch(Exception e){throw passThrough(e);}
		try{if (ev.getSource() == orderField) updateParameters(true);}catch(Exception e){throw passThrough(e);}
	}catch(Exception e){ExceptionMonitor.add(e);}}

	protected void updateParameters(boolean sendNotifications) {try{
		if (editorLayout == null) return;

		int size = Tools_Widget.extractInteger(sizeField,21, 11, 121);
		parameters.int_put(TEXTS[3], size);

		int order = Tools_Widget.extractInteger(orderField,4, 1, 20);
		try{
		parameters.int_put(TEXTS[11], order);
		parameters.double_put(TEXTS[13], cutoffSlider.getDoubleValue());
		if (sendNotifications) { broadcast(this,TEXTS[0]); }
	}catch(Exception e){throw passThrough(e);}
	}catch(Exception e){ExceptionMonitor.add(e);}}

	public void getParametersFromWidget() {try{

		if (editorLayout == null) return;
		updateParameters(false);

	}catch(Exception e){ExceptionMonitor.add(e);}}

	public boolean hasEditorWidget() {return true;}

	public JComponent editorWidget() throws Exception {try{
		if (editorLayout == null) {

			editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			double cutoff = parameters.double_get(TEXTS[13],35.0);
			cutoffSlider = new SliderWidget(this,null,TEXTS[8],0,cutoff,1.0,100.0);
			cutoffSlider.setRangeLocked(false);

			Tools_FontChanger.changeSizeOfFont(cutoffSlider,-1,null,true);
			editorLayout.addComponent(cutoffSlider,0);

			GridLayoutWidget G = editorLayout.createGridLayoutWidget(3,0);

			int size = parameters.int_get(TEXTS[1],21);
			int order = parameters.int_get(TEXTS[11],4);

			sizeField = new JTextField(Integer.toString(size));
			orderField = new JTextField(Integer.toString(order));

			sizeField.addActionListener(this);
			orderField.addActionListener(this);

			G.addSimple(0,new JLabel(TEXTS[5]),sizeField);
			G.addSimple(1,new JLabel(TEXTS[12]),orderField);

			editorLayout.addStretch(10);

		}
		return editorLayout;
	}catch(Exception e){ExceptionMonitor.add(e); throw e;}}

	public void reloadEditorWidgetFromParams() { }

	public void setCutoff(double value) {try {
		parameters.double_put(TEXTS[9],value);
	}catch(Exception e){ExceptionMonitor.add(e);}}

	public void setSize(int value) {try {
		parameters.int_put(TEXTS[1],value);
	}catch(Exception e){ExceptionMonitor.add(e);}}

	public void setOrder(int value) {try {
		parameters.int_put(TEXTS[6],value);
	}catch(Exception e){ExceptionMonitor.add(e);}}

	protected void work(Ensemble in) throws Exception {try {

			boolean stopped = isStopped();

			outputEnsemble = in;

			int size = parameters.int_get(TEXTS[1],21);
			int order = parameters.int_get(TEXTS[11],4);
			double cutoff = parameters.double_get(TEXTS[13],35.0);

			secondaryFilter.setCutoff((float)cutoff);
			secondaryFilter.setOrder(order);
			primaryFilter.setLength(size);

			for (int i = 0; i < in.traceCount(); i++) {

				EnsembleTrace trace = in.trace(i);

				if (stopped) return;

				try{if (trace.hasData()) {
					
				FloatArrayWrapper data = trace.data();

				try{if (samples == null) samples = new float[data.length()];}catch(Exception e){throw passThrough(e);}
				try{if (samples.length!=data.length()) samples = new float[data.length()];}catch(Exception e){throw passThrough(e);}

				data.copyToArray(samples);

				primaryFilter.setSampleInterval(data.getSampleInterval());
				primaryFilter.apply(samples,samples.length);

				data.insertArray(samples,samples.length);

			} }catch(Exception e){throw passThrough(e);}
				if (stopped) return;
			}

	}catch(Exception e){ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage();}}

	public int outputCount() { return 1; }

	public boolean outputValid(int index) throws Exception { try{

		if (index == 0) return (outputEnsemble != null);
		return false;

	}catch(Exception e){throw passThrough(e);}}

	public String outputName(int index) throws Exception { try{

		if (index == 0) return TEXTS[10];
	
	}catch(Exception e){throw passThrough(e);}

		return TEXTS[14];

	}

	public Ensemble output(int index) throws Exception {try{

		if (index == 0) return outputEnsemble;
		return null;

	}catch(Exception e){throw passThrough(e);}}

	private static Exception passThrough(Exception e) { return e; }

}
