/*
 * Applies the moveout trend held by the shared refraction context as a time shift to each ensemble
 * passed to work, and exposes that same ensemble as the worker's one output. The editor is a
 * vertical layout built once; building it also registers the worker with the messenger singleton,
 * after which trend-modified messages are rebroadcast. A checkbox, when present, writes its state
 * into the parameter tree before a broadcast. Display text comes from a static string table filled
 * when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener{
	/**
	 * Holds the ensemble given to work, which applyTimeShift changes in place; it stays null until
	 * work runs, so outputValid(0) is false before then.
	 */
	protected Ensemble outputEnsemble = null;
	protected float[] values = null;

	protected LinearLayoutWidget editorLayout;
	protected JCheckBox enabledBox;
	protected SliderWidget slider;

	public MoveoutTrendWorker(){
		try {
			super.displayName = strings[6];
			super.category = strings[8];
			super.description = strings[5];
			super.enabled = true;
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}

	}

	@Override
	public String uniqueID(){
	return strings[4];
	}


@Override
public void handleMessenger(Messenger.Message message, Object source, Object msg) {
  try {

	// Rebroadcasting here lets listeners of this worker react to a changed trend. The messenger
	// registration happens only in editorWidget, so these messages arrive only after the editor
	// has been built.
	if(message == Messenger.Message.MoveoutTrendModified){
		broadcast(this, strings[3]);
	}

  }
  catch(Exception ex){ExceptionMonitor.add(ex);}
}

public void handleParameterWidgetChanged(Object sender) {
}

@Override
public void actionPerformed(ActionEvent e) {

	try{

		// Only the enabled box is handled here; its state is saved to the parameters before the
		// broadcast so that listeners read the new value.
		if(e.getSource() == enabledBox){
		getParametersFromWidget();
		broadcast(this, strings[2]);
		}

	}
	catch(Exception ex){ExceptionMonitor.add(ex);}
}

public void getParametersFromWidget() {
	try {

		// Without a built editor there is no widget state to read, so nothing is written.
		if(editorLayout == null) return;

		if(enabledBox != null){
		parameters.bool_put(strings[0], enabledBox.isSelected());
		}

	}
	catch(Exception ex){ExceptionMonitor.add(ex);}
}// getParametersFromWidget

@Override
public boolean hasEditorWidget(){
return true;
}

@Override
public JComponent editorWidget() throws Exception
{
 JComponent ret = null;
 try{

	// The null check makes construction and the messenger registration happen once per worker,
	// whatever the number of calls.
	if(editorLayout == null){
	editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

	editorLayout.addStretch(10);
	Messenger.singleton().addListener(this);
	}

 ret = editorLayout;
 }catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
 return ret;
}// editorWidget

protected void work(Ensemble ensemble) throws Exception {
 try{
	int call = StackMoveoutWorker.getCounter();

	// This inner catch records the failure without rethrowing, so the counter check below still
	// runs after a failed shift.
	try{
		this.outputEnsemble = ensemble;

		this.parameters.bool_get(strings[9], false);

		RefractionContext rc = RefractionContext.getInstance();
		// The second argument, true, is passed unchanged to applyTimeShift; the shift is applied
		// to the same object that output(0) returns.
		rc.moveoutTrend().applyTimeShift(outputEnsemble, true);
	}
	catch(Exception ex){ExceptionMonitor.add(ex); super.workSucceeded = false; super.errorMessage = ex.getMessage();}

	// The context state is reset with a new five-element array only when the shared counter reads
	// zero.
	if(call == 0){
	int[] traces = new int[5];
	RefractionContext.setState(traces);
	}
 }catch(Exception ex){throw passThrough(ex);}

}//protected void work(Ensemble ensemble)


public int outputCount(){return 1;}

public Ensemble output(int output) throws Exception
{
 try{
	if(output == 0) return outputEnsemble;

	return null;

 }catch(Exception ex){throw passThrough(ex);}
}//output() throws Exception

public boolean outputValid(int iOut) throws Exception
{
   try{

 if(iOut == 0) return (outputEnsemble != null);
 return false;

   }catch(Exception ex){try{throw passThrough(ex);}catch(Exception ex2){throw passThrough(ex2);}}
}

public String outputName(int iOut) throws Exception {
 try{

 if(iOut == 0) return strings[7];

 }catch(Exception ex){throw passThrough(ex);}
 // Any index other than 0 gets this fallback name rather than an exception.
 return strings[1];
}

@Override
public void reloadEditorWidgetFromParams(){
}


/**
 * Returns its argument, so throw passThrough(ex) rethrows the original exception unchanged.
 */
private static Exception passThrough(Exception e){
	    return e;
	  }
	private static final String[] strings;
	// decodes the string table
	static{
	  // Each chunk's characters are XORed with key ^ mask, where the mask cycles every seven
	  // positions; the character after a chunk gives the next chunk's length.
	  String[] decoded = new String[10];
	  int count = 0;
	  String data = "";
	  int dataLength = "".length();
	  char chunkLength = '\b';
	  int pos = -1;
	  outer:
	  while(true){
	    int key = 12;
	    pos++;
	    if(dataLength==0) { strings = decoded; break outer; }
	    String chunk = data.substring(pos, pos + chunkLength);
	    int stage = -1;
	    while(true){
	      char[] chars = chunk.toCharArray();
	      for(int k = 0; k < chars.length; k++){
	        int mask;
	        switch(k % 7){
	          case 0: mask = 5; break;
	          case 1: mask = 73; break;
	          case 2: mask = 58; break;
	          case 3: mask = 22; break;
	          case 4: mask = 57; break;
	          case 5: mask = 42; break;
	          default: mask = 54; break;
	        }
	        chars[k] = (char)(chars[k] ^ (key ^ mask));
	      }
	      String value = new String(chars).intern();
	      switch(stage){
	        case 0:
	          decoded[count++] = value;
	          if((pos += chunkLength) < dataLength){
	            chunkLength = data.charAt(pos);
	            break;
	          }
	          strings = decoded;
	          break outer;
	        default:
	          decoded[count++] = value;
	          if((pos += chunkLength) < dataLength){
	            chunkLength = data.charAt(pos);
	            continue outer;
	          }
	          data = "";
	          dataLength = "".length();
	          chunkLength = '\u001f';
	          pos = -1;
	          break;
	      }
	      key = 26;
	      pos++;
	      chunk = data.substring(pos, pos + chunkLength);
	      stage = 0;
	    }
	  }
	}

}// class MoveoutTrendWorker
