/*
 * Provides an ensemble worker that passes each input ensemble to the delay-time context of the
 * active refraction context, controlled by five checkbox options. The editor widget is built once,
 * seeds its boxes from the parameter tree with true as the default, and any box click copies every
 * selection back into the parameters and broadcasts a change. work stores the input as the single
 * output; if the refraction context is active and its calculator holds at least one entry, it
 * reads the five flags and calls apply. A static pending message links editorWidget and work:
 * editorWidget sets it when a refraction state exists, and work then replaces that state.
 */
package com.BrasaLin.Ensemble.Worker.DelayTime;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DelayTimeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

	//editor widget...
	
	protected LinearLayoutWidget editorLayout;
	protected JCheckBox firstOptionBox;
	protected JCheckBox secondOptionBox;
	protected JCheckBox thirdOptionBox;
	protected JCheckBox fourthOptionBox;
	protected JCheckBox fifthOptionBox;

	/**
	 * Shared by every instance because it is static; null means nothing is pending.
	 */
	private static String pendingMessage;
	private static final String[] STRINGS;

	// decodes the string table
	static {
		// Holds 25 slots filled in order; the constructor, keys, labels and messages below index
		// into this table.
		String[] decoded = new String[25];
		int count = 0;
		setPendingMessage(null);
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0010';
		int pos = -1;
		decode: while (true) {
			int key = 32;
			pos++;
			if (dataLength == 0) break;
			// After the first chunk, each chunk's length is read from the character just past the
			// previous chunk.
			String chunk = data.substring(pos, pos + chunkLength);
			int section = -1;
			while (true) {
				int currentSection = section;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int chunkKey = key;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentSection) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									break;
								}
								break decode;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue decode;
								}
								data = "";
								dataLength = ""
										.length();
								chunkLength = '\u001e';
								pos = -1;
								break;
						}
						key = 46;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						section = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 87;
							break;
						case 1:
							mask = 98;
							break;
						case 2:
							mask = 120;
							break;
						case 3:
							mask = 97;
							break;
						case 4:
							mask = 48;
							break;
						case 5:
							mask = 81;
							break;
						default:
							mask = 46;
							break;
					}
					// Each character is XORed with the chunk key combined with a mask that repeats
					// every seven positions.
					chars[index] = (char) (current ^ (chunkKey ^ mask));
					index++;
				}
			}
		}
		STRINGS = decoded;
	}

	public DelayTimeWorker() {
		try {
			// Failures are logged rather than thrown, so the worker is still constructed.
			displayName =  STRINGS[21];
			category = STRINGS[4];
			description =  STRINGS[12];
			enabled = true;
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return  STRINGS[23];
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {				
			// Parameters are refreshed before the broadcast so listeners read the new selections.
			getParametersFromWidget();
			broadcast(this, STRINGS[1]);
		}catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}			
	}
	
	public void handleParameterWidgetChanged(Object src) {
	}
	
	@Override
	public void getParametersFromWidget(){
		try {		
			// The boxes are null until editorWidget has run, so this return avoids dereferencing
			// them.
			if (null == editorLayout) return;			
			ParameterTree tree = parameters;
			tree.bool_put(STRINGS[5], firstOptionBox.isSelected());
			parameters.bool_put(STRINGS[18], thirdOptionBox.isSelected());
			parameters.bool_put(STRINGS[13], secondOptionBox.isSelected());
			parameters.bool_put(STRINGS[10], fourthOptionBox.isSelected());		
			parameters.bool_put(STRINGS[0], fifthOptionBox.isSelected());
			
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
 

	@Override
	public boolean hasEditorWidget() { return true; }
	@Override
	public JComponent editorWidget() throws Exception{
	    getPendingMessage();
		LinearLayoutWidget widget;
		try {
			if (null == editorLayout) {
			
				// Built only on the first call; later calls return the same layout, so boxes and
				// listeners are not added twice.
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				editorLayout.addComponent(new JLabel(STRINGS[7]), 0);
				editorLayout.createGapLabel(15);			
				editorLayout.addComponent(new JLabel(STRINGS[16]), 0);
				editorLayout.createGapLabel(15);
				
				// Keys missing from the tree default to true, so a new worker starts with every
				// option on.
				boolean secondOptionBoxOn = parameters.bool_get(STRINGS[2], true);
				boolean thirdOptionBoxOn = parameters.bool_get(STRINGS[3], true );				
				boolean firstOptionBoxOn = parameters.bool_get(STRINGS[15], true);
				boolean fourthOptionOn = parameters.bool_get(STRINGS[19], true);
				boolean fifthOptionOn = parameters.bool_get(STRINGS[22], true);
							
				firstOptionBox = new JCheckBox(STRINGS[24]);
				secondOptionBox = new JCheckBox(STRINGS[14]);
				thirdOptionBox = new JCheckBox(STRINGS[6]);
				fourthOptionBox = new JCheckBox(STRINGS[17]);
				fifthOptionBox = new JCheckBox(STRINGS[20]);
				
				
			
				firstOptionBox.setSelected(firstOptionBoxOn);
				secondOptionBox.setSelected(secondOptionBoxOn);
				fourthOptionBox.setSelected(fourthOptionOn);
				thirdOptionBox.setSelected(thirdOptionBoxOn);
				fifthOptionBox.setSelected(fifthOptionOn);
				
				editorLayout.addComponent(firstOptionBox, 0);
				editorLayout.addComponent(secondOptionBox,0);
		
				
				editorLayout.addComponent(thirdOptionBox, 0);
				editorLayout.addComponent(fourthOptionBox, 0);
				editorLayout.addComponent(fifthOptionBox, 0);
				
				
				// Listeners are attached after the boxes are seeded; JCheckBox.setSelected does
				// not fire action events in any case, so loading values does not trigger a
				// broadcast.
				firstOptionBox.addActionListener(this);
				secondOptionBox.addActionListener(this);			
				fourthOptionBox.addActionListener(this);
				thirdOptionBox.addActionListener(this);
				fifthOptionBox.addActionListener(this);
				
	
				editorLayout.addStretch(10);
			}
			
			widget = editorLayout;
		}catch(Exception e) {
			ExceptionMonitor.add(e);
			// Logged and then rethrown, so the caller still sees that the editor could not be
			// built.
			throw e;
		}
		
    	// Marks a message as pending whenever a refraction state exists; work consumes this by
    	// replacing the state.
    	if(null != RefractionContext.getState()){
    		setPendingMessage("");
    	}

		return widget;
	}
 	

	protected Ensemble outputEnsemble = null;
	
	
	protected float[] cachedValues = null;

	protected void work(Ensemble input) throws Exception {
		
			// Read before the main try so the state update at the end runs whether apply succeeds
			// or fails.
			String pendingString = getPendingMessage();		
			try {	
				// Assigned first, so output 0 passes the input through even when the context is
				// inactive or an early return follows.
				outputEnsemble = input;
			if(!RefractionContext.getInstance().isActive()) {
				
				return;
			}

			DelayTimeContext context = RefractionContext.getInstance().getDelayTimeContext();							
			// With an empty calculator the worker reports failure with a message and skips apply,
			// but the output is still the input.
			if( context.getCalculator().count() < 1) {   				
					workSucceeded = false;
					errorMessage = STRINGS[9];
				return;
			}
			
			ParameterTree tree = parameters;
			boolean secondOptionBoxOn = tree.bool_get(STRINGS[2], true);
			boolean firstOptionBoxOn = parameters.bool_get(STRINGS[15], true);
			boolean fourthOptionBoxOn = parameters.bool_get(STRINGS[19], true);
			boolean thirdOptionBoxOn = parameters.bool_get(STRINGS[3], true);
			boolean fifthOptionBoxOn = parameters.bool_get(STRINGS[22], true);
	
			
			
			// Flags are passed in the order second, first, fourth, third, fifth, not in field
			// order; keep this order when changing either side.
			context.apply(input, secondOptionBoxOn, firstOptionBoxOn, fourthOptionBoxOn, thirdOptionBoxOn, fifthOptionBoxOn);					
																													
			}catch(Exception e) {
				ExceptionMonitor.add(e);
				// Failure is recorded with the exception's message, which may be null.
				workSucceeded = false;
				errorMessage = e.getMessage();				
				
			}
			
			try {
				// Reached after success, failure or an inactive context alike.
				if(pendingString != null) { RefractionContext.setState(new int[5]); }
				return;
			}catch(Exception e) {
				throw rethrow(e);
			}
		
	}
 
	public int outputCount() {
		return 1;
	}
	public boolean outputValid(int id) throws Exception {
		try{
		switch(id) {
			// Valid once work has stored a non-null input ensemble.
			case 0: return (outputEnsemble != null);
		
		}
		return false;
		}catch(Exception e) {
			throw rethrow(e);
		}
	}
	public String outputName(int id) throws Exception {
		try {
			switch(id) {		
			case 0: return STRINGS[11];
			}
		}catch(Exception e) {
			throw rethrow(e);
		}		
		// Any id other than 0 gets this fallback name.
		return STRINGS[8];
	}
	@Override
	public Ensemble output(int id) throws Exception {
		try {
			switch(id) {
			case 0: return outputEnsemble;
			}
			// Ids other than 0 have no output.
			return null;
		}catch(Exception e) {
			throw rethrow(e);
		}
	}



	public void reloadEditorWidgetFromParams() { }  

	public static void setPendingMessage(String message) {
		pendingMessage = message;
	}

	public static String getPendingMessage() {
		return pendingMessage;
	}

	/**
	 * Returns the exception instead of throwing it, so callers can write throw rethrow(e) and the
	 * compiler treats the path as ending there.
	 */
	private static Exception rethrow(Exception e) {
		return e;
	}
	
}
