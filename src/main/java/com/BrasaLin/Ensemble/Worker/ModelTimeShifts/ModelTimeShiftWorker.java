/*
 * Applies per-trace time shifts to a shot ensemble, using an eikonal model loaded from a
 * subdirectory that the user picks in the editor. The editor combo lists the subdirectories of a
 * project directory. The chosen path is stored in the parameters and loaded through loadModel.
 * work reads the shot position from the first trace and sets up the shot on the model. It then
 * asks the model for each trace's receiver value and moves that trace's first-sample coordinate.
 * The ensemble is changed in place and handed on as the only output.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The listener interfaces route combo events, button clicks and messenger messages back to this
 * worker.
 */
public class ModelTimeShiftWorker extends EnsembleWorker_Base implements
IParameterWidgetListener, ActionListener,
GenericObjectListener.Listener, Messenger.Listener {
	
	  /**
	   * Set by work to the ensemble it was given. output(0) returns it, and outputValid depends on
	   * it being non-null.
	   */
	  protected Ensemble currentEnsemble = null;
	  protected float[] samples = null;
	  
	  protected LinearLayoutWidget editorLayout;
	  protected ComboStringListWrapper directoryCombo;
	  protected JButton actionButton;
	  protected EikonalModel model;
	  /**
	   * Starts true so that combo events fired while the list is being filled are ignored.
	   * refreshDirectoryList clears it once it has finished.
	   */
	  protected boolean selectionLocked = true;
	  /**
	   * -9999 marks that no shot has been set. loadModel resets it, and work updates it after
	   * setupShot succeeds.
	   */
	  protected int shotIndex = -9999;
	  
	  public ModelTimeShiftWorker() {
		  
		  try {
			  
			
		    // The labels come from the STRINGS table; any exception is recorded instead of being
		    // thrown.
		    displayName = STRINGS[11];
		    category = STRINGS[13];
		    description = STRINGS[21];
		    enabled = true;
		    
		  }
		  catch(Exception e) {
			ExceptionMonitor.add(e);
		  }
	  }
	  
	  public void handleMessenger(Messenger.Message id, Object o1, Object o2) {}

	  public void handleGenericObjectListener(Object id, Object object) {

	    try {

	      // Only the directory combo is handled, and only while unlocked, so an outside selection
	      // change stores the new path, reloads the model and broadcasts.
	      if(id != directoryCombo) return;
	      if(!selectionLocked) {
	        String modelPath = directoryCombo.getSelectedString();
	        parameters.string_put(STRINGS[10], modelPath);
	        loadModel();
	        broadcast(this, STRINGS[22]);
	      }

	    }
	    catch(Exception e) { ExceptionMonitor.add(e); }

	  }
	  //=================================================
	  //  generic
	  //=================================================
	  @Override
	  public String uniqueID() { return STRINGS[17]; }
	  //=================================================
	  //  protected refreshDirectoryList
	  //=================================================
	  protected void refreshDirectoryList() {

	    try {

	      // The lock stops setStringArray and setPreferredSelected from re-entering
	      // handleGenericObjectListener and reloading the model for each change.
	      selectionLocked = true;
	      RefractionContext c = RefractionContext.getInstance();
	      String path = c.directoryPath(STRINGS[18]);
	      ArrayList<String> lst = Tools_FileSystem.subdirectories(path, false);
	      // populate widget
	      directoryCombo.setStringArray(lst);

	      // set preferred
	      String modelPath = parameters.string_get(STRINGS[10], "");
	      // A stored path must be longer than one character before it is offered as the preferred
	      // selection.
	      if(modelPath.length() > 1) directoryCombo.setPreferredSelected(modelPath);

	      // load the selected model if none is loaded yet
	      if(directoryCombo.getItemCount() >= 1 && model == null) {

	        // Reached only when the combo has at least one entry and no model is loaded yet; an
	        // already loaded model is kept.
	        modelPath = directoryCombo.getSelectedString();
	        parameters.string_put(STRINGS[10], modelPath);
	        loadModel();
	        broadcast(this, STRINGS[0]);

	      }

	      selectionLocked = false;
	      
	    }
	    catch(Exception e) { 
	    	
	    	ExceptionMonitor.add(e); 
	    	
	    } 

	  }
	  //=================================================
	  //  protected loadModel
	  //=================================================
	  protected void loadModel() {

	    try {

	      // The model is cleared first, so an empty path, an exception or an invalid model all
	      // leave it null, which work reports as an error.
	      model = null;
	      shotIndex = -9999;
	      String modelPath = parameters.string_get(STRINGS[10], "");
	      if(modelPath.length() < 1) return;
	      model = new EikonalModel(modelPath);
	      if(!model.isValid()) model = null;

	    }
	    catch(Exception e) { ExceptionMonitor.add(e); }

	  }
	  //=================================================
	  //  actionPerformed
	  //=================================================
	  @Override
	  public void actionPerformed(ActionEvent e) {

	    try {

	      // The button rescans the directories; this loads a model only if none is loaded.
	      refreshDirectoryList();

	    }
	    catch(Exception x) { ExceptionMonitor.add(x); }


	  }
	  //=================================================
	  //  widget listener handle change
	  //=================================================
	  public void handleParameterWidgetChanged(Object id) { }
	  //=================================================
	  //  getParametersFromWidget
	  //=================================================
	  @Override
	  public void getParametersFromWidget() {

	    try {

	      // Nothing is written before the editor exists or while the combo is empty.
	      if(editorLayout == null) return;
	      if(directoryCombo.getItemCount() < 1) return;

	      String modelPath = directoryCombo.getSelectedString();
	      parameters.string_put(STRINGS[7], modelPath);

	    }
	    catch(Exception e) { ExceptionMonitor.add(e); }

	  }
	  //=================================================
	  //  hasEditorWidget
	  //=================================================
	  @Override
	  public boolean hasEditorWidget() { return true; }
	  //=================================================
	  //  editorWidget
	  //=================================================
	  @Override
	  public JComponent editorWidget() throws Exception {

	    try {

	      // The layout is built once and cached, so the listener and messenger registrations
	      // happen only on the first call.
	      if(editorLayout == null) {
	        // Add entries
	        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

	        directoryCombo = new ComboStringListWrapper();
	        directoryCombo.listener().addListener(this);
	        JLabel l = new JLabel(STRINGS[23]);
	        editorLayout.addComponent(l, 0);
	        editorLayout.createGapLabel(15);
	        editorLayout.addComponent(directoryCombo, 0);
	        actionButton = editorLayout.createButton(STRINGS[20], this, 0);

	        editorLayout.addStretch(10);
	        // The combo must exist before refreshDirectoryList fills it. loadModel then reloads
	        // from whatever path is stored.
	        refreshDirectoryList();
	        loadModel();
	        Messenger.singleton().addListener(this);

	      }

	      return editorLayout;

	    }
	    catch(Exception e) { ExceptionMonitor.add(e); throw e; }

	  }
	  //=================================================
	  //  protected work
	  //=================================================
	  protected void work(Ensemble ups) throws Exception {
		
		// Read once per call and checked inside the trace loop.
		boolean cr = FlowState.isActive();
	    try {

	      currentEnsemble = ups;
	      int nTraces = currentEnsemble.traceCount();
	      // An empty ensemble returns early without setting an error.
	      if(nTraces < 1) return;
	      
	      RefractionContext rc = RefractionContext.getInstance();
	      if(!rc.isProjectOpen()) return;
	      // Check for model
	      if(model == null) loadModel();
	      // One reload is tried first; if the model is still null, the call fails with a message.
	      if(model == null) {

	        workSucceeded = false;
	        errorMessage = STRINGS[25];
	        return;

	      }

	      // Check for proper shot position
	      int shotIndex = Tools_Ensemble.isShotEnsemble(ups);
	      // A negative result from isShotEnsemble means the ensemble is not grouped by shot.
	      if(shotIndex < 0) {

	        workSucceeded = false;
	        errorMessage = STRINGS[6];
	        return;

	      }


	      // Header entries
	      EnsembleHeaderDictionary head = currentEnsemble.dictionary();
	      // headers for eikonal engine
	      int shotElIndex     = head.getEntryIndex(STRINGS[3], STRINGS[16]);
	      // The header indices are looked up once per ensemble and reused for every trace.
	      int shotSrcIndex    = currentEnsemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[5]);
	      int shotRecIndex    = currentEnsemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[4]);
	      int shotStkIndex    = -9999;
	      // The static header is optional: when it is absent, the index stays -9999 and the shot
	      // static used below stays 0.
	      if(currentEnsemble.dictionary().containsEntry(STRINGS[8], STRINGS[26])) 
	        shotStkIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[15]);

	      // receiver headers
	      int recElIndex = head.getEntryIndex(STRINGS[19], STRINGS[24]);
	      int recSrcIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[12]);
	      int recRecIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[14]);

	      // Create eikonal for the ensemble - setup shot and reciever values
	      EnsembleTrace currTrace0 = currentEnsemble.trace(0);
	      // The shot values come only from trace 0, so every trace is taken to belong to that same
	      // shot.
	      double shotElevation_m0 = currTrace0.header().getDouble(shotElIndex);
	      double shotLocX_m0 = currTrace0.header().getDouble(shotSrcIndex);
	      double shotLocY_m0 = currTrace0.header().getDouble(shotRecIndex);
	      double shotStatic_m0 = 0.;
	      if(shotStkIndex >= 0) shotStatic_m0 = currTrace0.header().getDouble(shotStkIndex);
	      double maxOffset_m = Tools_Ensemble.maximumOffset(currentEnsemble);
	      
	      try {
	        // The shot is set up once per ensemble, with the largest offset, before any receiver
	        // value is requested.
	        model.setupShot(-9999, shotElevation_m0, shotLocX_m0, shotLocY_m0, shotStatic_m0, maxOffset_m);
	        // If the shot Ensemble has changed, update our states
	        if(shotIndex != this.shotIndex) this.shotIndex = shotIndex;
	      } catch (Exception e1) { throw e1 instanceof Exception ? (Exception)e1 : new RuntimeException(e1);}

	      // For each trace calculate the time shift
	      for(int index = 0; index < currentEnsemble.traceCount(); index++) {

	        EnsembleTrace currTrace = currentEnsemble.trace(index);
	        double recElevation_m = currTrace.header().getDouble(recElIndex);
	        double recLocX_m = currTrace.header().getDouble(recSrcIndex);
	        double recLocY_m = currTrace.header().getDouble(recRecIndex);
	        
	        // Each trace's receiver elevation and X/Y headers are passed to the model set up
	        // above.
	        float velocity = model.receiverTime(-9999, recElevation_m, recLocX_m, recLocY_m);

	        
	        try {

	          // If cr is false, the loop stops before the first shift and no trace is changed.
	          // Values of 20000 or more are skipped. A returned 0.035, for example, moves the
	          // first-sample coordinate by -0.035.
	          if(!cr) break;

	          // update the trace with the time shift value.
	          if(velocity < 20000.f) currTrace.data().addShiftToFirstSampleCoord(-velocity);

	        }
	        catch(Exception e) { throw e instanceof Exception ? (Exception)e : new RuntimeException(e);}

	      }

	    }
	    catch(Exception e) { ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage();}
	    
	    if(RefractionContext.getState() == null) return;
	    
	    return;

	  }
	  //=================================================
	  //  output methods
	  //=================================================
	  public int outputCount() { return 1; }

	  public boolean outputValid(int n) throws Exception {

	    try {

	      // Only output index 0 exists, and it is valid only after work has stored an ensemble.
	      if(n != 0) return false;
	      if(currentEnsemble == null) return false;
	      return true;

	    }
	    catch(Exception e) { throw e instanceof Exception ? (Exception)e : new RuntimeException(e);}



	  }

	  public String outputName(int n) throws Exception {

	    try {

	      // Any index other than 0 gets a second name from the table.
	      if(n == 0) return STRINGS[9];
	      return STRINGS[2];

	    }
	    catch(Exception e) { throw e instanceof Exception ? (Exception)e : new RuntimeException(e);}

	  }

	  @Override
	  public Ensemble output(int n) throws Exception {

	    try {

	      // The same ensemble object that work modified in place is returned, not a copy.
	      if(n == 0) return currentEnsemble;
	      return null;

	    }
	    catch(Exception e) { throw e instanceof Exception ? (Exception)e : new RuntimeException(e);}

	  }
	  //=================================================
	  //  reloadEditorWidgetFromParams
	  //=================================================
	  public void reloadEditorWidgetFromParams() { }
	  

	  /**
	   * Holds the 27 text entries indexed throughout the class. It is filled once by the static
	   * initializer below.
	   */
	  private static final String[] STRINGS;
	  static {
	    String[] table = new String[27];
	    int count = 0;
	    String packed = "";

	    int packedLength = packed.length();
	    // The first chunk length comes from the initial char value; each later length is read from
	    // the packed text itself.
	    int chunkLength = '\b';

	    int pos = -1;
	    int salt = 1;
	    boolean secondPart = false;

	    // each chunk is prefixed by its length; the second part uses a different salt
	    for(;;) {

	      // Moves past the length character, or from -1 to 0 on the first pass.
	      pos++;
	      // A packed part of length zero ends the loop at once.
	      if(packedLength==0) break;
	      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

	      for(int x = 0; x < chars.length; x++) {

	        int k;
	        // The key repeats every 7 characters, and each char is XORed with salt ^ k. For
	        // example, x = 8 gives 8 % 7 = 1, so k = 14, and with salt 1 the mask is 1 ^ 14 = 15.
	        switch(x % 7) {
	          case 0: k = 125; break;
	          case 1: k = 14; break;
	          case 2: k = 112; break;
	          case 3: k = 97; break;
	          case 4: k = 99; break;
	          case 5: k = 64; break;
	          default: k = 90; break;
	        }
	        chars[x] ^= (salt ^ k);

	      }

	      // Each rebuilt chunk fills the next table slot in order.
	      table[count++] = new String(chars).intern();

	      pos += chunkLength;
	      // The character right after a chunk gives the next chunk's length.
	      if(pos < packedLength) {
	        chunkLength = packed.charAt(pos);
	        continue;
	      }
	      // The loop ends when the second part runs out; after the first part, it switches once to
	      // the second part.
	      if(secondPart) break;

	      packed = "";
	      packedLength = packed.length();
	      chunkLength = '\u0019';
	      pos = -1;
	      // The second part uses salt 55 and starts with a chunk length of 25.
	      salt = 55;
	      secondPart = true;

	    }

	    STRINGS = table;

	  }


}
