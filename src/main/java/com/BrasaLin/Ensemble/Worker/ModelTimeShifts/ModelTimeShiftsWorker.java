/*
 * Applies per-trace time shifts from the open refraction project's save command to an ensemble,
 * then exposes that same ensemble as its single output. work() stores the input and opens the save
 * command if needed. For each trace with neither flag header set, it asks the save command for a
 * shift keyed by two header integers, scales it by 1000 and adds the negated result to the trace's
 * first-sample coordinate. The editor widget is built lazily and registers this worker with the
 * shared Messenger. All display and lookup text comes from the static string table.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.GLI.ModelSaveCommand;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class ModelTimeShiftsWorker extends EnsembleWorker_Base
		implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener {
	
  /**
   * Last ensemble passed to work(). Its traces are changed in place and the same object is
   * returned as output 0; it stays null until work runs.
   */
  protected Ensemble ensemble = null;
  protected float[] shifts = null;
  protected LinearLayoutWidget widget;
  protected int unsetIndex = -9999;
  public ModelTimeShiftsWorker() {
    try {
      enabled = true;
      displayName = strings[11];
      category = strings[2];
      description = strings[14];
    }catch(Exception e) {ExceptionMonitor.add(e);} 
  }

  public void handleMessenger(Messenger.Message msg, Object sender, Object data) {
    try {
    }catch(Exception e) {ExceptionMonitor.add(e);}
  }

  public void handleGenericObjectListener(Object sender, Object data) {
    try {
    }catch(Exception e) {ExceptionMonitor.add(e);}
  }
  
  @Override
  public String uniqueID() {
    return strings[20];
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      getParametersFromWidget();
      // Runs on widget actions: parameters are read first, then other components are notified
      // through the base-class broadcast.
      broadcast(this, strings[5]);
    }catch(Exception ex) {ExceptionMonitor.add(ex);} 
  }
  
  public void handleParameterWidgetChanged(Object sender) {
    try {
    }catch(Exception ex) {ExceptionMonitor.add(ex);} 
  }
  
  @Override
  public void getParametersFromWidget() {
	try {
      if(widget == null) {
        return;
      }
	}catch(Exception ex) {ExceptionMonitor.add(ex);} 
  }
  
  public void storeBoolean(boolean val) {
	try {
      parameters.bool_put(strings[18], val);
	}catch(Exception ex) {ExceptionMonitor.add(ex);} 
  }
  
  @Override
  public boolean hasEditorWidget() {
    return true;
  }
  
  @Override
  public JComponent editorWidget() throws Exception {
    try {
      // Built only once, so this method adds the worker to the Messenger at most once.
      if(widget == null) {
        widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        Messenger.singleton().addListener(this);
      }
      return widget;
    } catch(Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }
  
  public void reloadEditorWidgetFromParams() {}
  
  protected void work(Ensemble input) throws Exception {
    // Read once per run. When false, the selection loop stops after its first item and the trace
    // loop returns before shifting any trace.
    boolean running = ProcessingGate.isEnabled();
    try {
      ensemble = input;
      int i = 0;
      // With i at 0, this returns when the ensemble has no traces, leaving it stored but
      // unshifted.
      if(ensemble.traceCount() < i+1) return;
      RefractionContext context;
      if(!RefractionContext.getInstance().isProjectOpen()) return;
      context = RefractionContext.getInstance();
      ModelSaveCommand save = context.getSaveCommand();
      // Opened only when not already done, so repeated runs reuse the open command.
      if(!save.isDone()) {
        save.open();
      }
      
      i = i+1;
      // Selects save entries 1 through count() in order. For example, with count() of 3 and
      // running true it selects 1, 2 and 3, then leaves at the count check; with count() of 0 it
      // selects nothing.
      while(true) {
        if(i <= save.count()) {
          save.select(i);
          i = i+1;
          if(!running) break;
          if(running) continue;
        }
        parameters.bool_get(strings[13], true);
        break;
      }
      if(save == null) {
        errorMessage = strings[6];
        workSucceeded = false;
        return;
      }
      
      
      // Both flag indices are looked up unconditionally. The two integer indices keep -9999 when
      // their entries are absent, so -9999 is passed as that key to shiftFor.
      int ind_model = ensemble.dictionary().getEntryIndex(strings[8], strings[0]);
      int ind_groupShift = -9999;
      if(ensemble.dictionary().containsEntry(strings[23], strings[4])) {
        ind_groupShift = ensemble.dictionary().getEntryIndex(strings[23], strings[21]);
      }
      int ind_groupTime = ensemble.dictionary().getEntryIndex(strings[9], strings[19]);
      int ind_traceTime = -9999;
      if(ensemble.dictionary().containsEntry(strings[12], strings[16])) {
        ind_traceTime = ensemble.dictionary().getEntryIndex(strings[12], strings[3]);
      }    
      
      ensemble.dictionary().addEntry(strings[7], strings[15], DataType.Double);
      ensemble.dictionary().addEntry(strings[10], strings[17], DataType.Double); 
    
      
      int j = 0;
      while(j < ensemble.traceCount()) {
        EnsembleTrace trace = ensemble.trace(j);
        if(!running) return;
        
        boolean badTrace = true;
        // A trace is skipped when either flag header is true; only traces with both flags false
        // receive a shift.
        if(trace.header().getBool(ind_model) || trace.header().getBool(ind_groupTime)) {
          badTrace = true;
        } else {
          badTrace = false;
        }   
        int shotID = (ind_groupShift >= 0) ? trace.header().getInt(ind_groupShift) : -9999;
        int headID = (ind_traceTime >= 0) ? trace.header().getInt(ind_traceTime) : -9999;     
        float timeShift = 0;
        float shiftSec = 0;
        if(!badTrace) {
          try {
            // Example: a shiftFor result of 0.004 gives a timeShift of 4.0, and the first-sample
            // coordinate is moved by -4.0. A failure here is caught per trace, so that trace keeps
            // its coordinate and the loop goes on.
            shiftSec = (float) save.shiftFor(shotID, headID);
            timeShift = 1000 * shiftSec;
            trace.data().addShiftToFirstSampleCoord(-timeShift);
          } catch(Exception q) {
            shiftSec = 0;
          }
        }    
        j = j+1;
      }
    }catch(Exception e) {
      // Any other failure marks the run unsuccessful and copies the exception message into
      // errorMessage. Traces already shifted stay shifted.
      ExceptionMonitor.add(e);
      workSucceeded = false;
      String errorMsg = e.getMessage();
      this.errorMessage = errorMsg;
    }
  }
  
  public int outputCount() {
    return 1;
  }
  
  public boolean outputValid(int index) throws Exception {
    try {
      // Only index 0 exists, and it is valid once work has stored an ensemble.
      if(index == 0) {
        return(ensemble != null);
      }
      return false;
    }catch(Exception e) {throw passThrough(e);}
  }
  
  public String outputName(int idx) throws Exception {
    try {
      if(idx == 0) {
        return strings[22];
      }
    }catch(Exception e) {throw passThrough(e);}
    // Every index other than 0 gets the same fallback name from the table.
    return strings[1];
  }
  
  @Override
  public Ensemble output(int index) throws Exception {
    try {
      if(index == 0) {
        return ensemble;
      }
    }catch(Exception e) {throw passThrough(e);}
    return null;
  }

  private static final String[] strings;
  
  static {
    String decoded[] = new String[24];
    int index = 0;
    // decodes the packed string table: each chunk is XORed with a key and a rotating mask, then interned
    int ce;
    int rd;
    String cs = "";
    ce = cs.length();
    // Each chunk's length comes from a character. The first length is set here, and the character
    // right after each chunk gives the length of the next one.
    char code = (char)6;
    rd = -1;
    outer:
    for(;;) {
      int key = 12;
      rd++;
      if(ce==0) break;
      String ups = cs.substring(rd, rd + code);
      int mtd = -1;
      for(;;) {
        char[] al = ups.toCharArray();
        int ctd = al.length;
        for(int t = 0; t < ctd; t++) {
          int ml = t % 7;
          switch(ml) {
            case 0:
              ml = 126;
              break;
            case 1:
              ml = 97;
              break;
            case 2:
              ml = 6;
              break;
            case 3:
              ml = 15;
              break;
            case 4:
              ml = 19;
              break;
            case 5:
              ml = 67;
              break;
            default:
              ml = 111;
          }
          al[t] = (char) (al[t] ^ (key ^ ml));
        }
        String s = new String(al).intern();
        switch(mtd) {
          case 0:
            decoded[index++] = s;
            rd += code;
            if(rd <  ce) {
              code = cs.charAt(rd);
            }
            else {
              break outer;
            }
            break;
          default:
            decoded[index++] = s;
            rd += code;
            if(rd <  ce) {
              code = cs.charAt(rd);
              continue outer;
            }
            else {
              // Once the first source is used up, decoding moves to a second source, starting with
              // length 7 and key 20. When that source ends, the whole decode stops.
              cs = "";
              ce = cs.length();
              code = (char)7;
              rd = -1;
            }
        }
        key = 20;
        rd++;
        ups = cs.substring(rd, rd +code);
        mtd = 0;
      }
    }
    strings = decoded;
  } 
  /**
   * Returns the exception unchanged so that the output methods rethrow it as it is.
   */
  private static Exception passThrough(Exception e) { return(e);} 
}
