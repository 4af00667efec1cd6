/*
 * Imports traces from a list of SEG-Y files as a source worker, handing them out in batches of
 * 1000 trace indices. prepareSource must run first: it reads the file list and an optional
 * dictionary file path from the parameters, keeps the files that pass a check and hold traces, and
 * resets the read cursor. Callers then alternate hasMoreEnsembles, which fills the shared ensemble
 * with the next batch and moves to the next file when one is used up, and nextEnsemble, which
 * returns that same reused ensemble. percentDone compares traces read with the total counted in
 * prepareSource.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;

public class SegyImportWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
   protected Ensemble outputEnsemble = null;
   protected float[] floats = null;
   protected ArrayList<String> fileNames;
   /**
    * Holds only the files kept by prepareSource; fileIndex and traceOffset form a cursor into this
    * list and the current file.
    */
   protected ArrayList<Segy> segyFiles = new ArrayList();
   protected long totalTraceCount = 0;
   protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
   protected int traceOffset = 0, fileIndex = 0;
   protected long tracesRead = 0;
   /**
    * The array length sets the batch size, because hasMoreEnsembles always fills and passes the
    * whole array.
    */
   protected long[] traceIndices = new long[1000];
   /**
    * One ensemble object is reused for every batch, so a caller must finish with it before the
    * next hasMoreEnsembles call.
    */
   protected Ensemble ensemble = new Ensemble();
   public boolean ready = false;
   protected LinearLayoutWidget layoutWidget;
   protected FileSelectorWidget fileNameWidget;
   protected FileListPanel fileListWidget;
   private static final String[] strings;

   // Decodes the class's string table (parameter keys, labels and messages)
   static {
      final String[] table = new String[13];
      int count = 0;
      String s = "";
      int x = s.length();
      char n = 23;
      int t = -1;
      int key = 45;
      boolean lastBlock = false;
      while (true) {
         ++t;
         if (x == 0) break;
         final char[] charArray = s.substring(t, t + n).toCharArray();
         for (int j = 0; charArray.length > j; ++j) {
            final char c = charArray[j];
            int n4 = 0;
            switch (j % 7) {
               case 0: {
                  n4 = 95;
                  break;
               }
               case 1: {
                  n4 = 115;
                  break;
               }
               case 2: {
                  n4 = 34;
                  break;
               }
               case 3: {
                  n4 = 47;
                  break;
               }
               case 4: {
                  n4 = 63;
                  break;
               }
               case 5: {
                  n4 = 72;
                  break;
               }
               default: {
                  n4 = 51;
                  break;
               }
            }
            // Each character is XORed with the block key combined with a mask chosen by its
            // position modulo 7.
            charArray[j] = (char)(c ^ (key ^ n4));
         }
         table[count++] = new String(charArray).intern();
         // The character right after a chunk gives the length of the next chunk.
         t += n;
         if (t < x) {
            n = s.charAt(t);
            continue;
         }
         if (lastBlock) {
            break;
         }
         s = "";
         x = s.length();
         n = 4;
         t = -1;
         key = 87;
         lastBlock = true;
      }
      strings = table;
   }

   public SegyImportWorker() {
      try {
         displayName = strings[11];
         category = strings[5];
         description = strings[4];
         isSource = true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
	public String uniqueID() {
      return strings[0];
   }

   /**
    * Appends to the list stored under the same key that prepareSource iterates to open files.
    */
   public void addFileName(String fileName) {
      try {
         final ArrayList<String> fileNames = parameters.stringList_get(strings[9]);
         fileNames.add(fileName);
         return;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void setFileNameParameter(String name) {
      try {
         // This key is read by prepareSource as the path of a dictionary file shared by all opened
         // files.
         parameters.string_put(strings[10], name);
         return;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
	public boolean prepareSource() {
      RefractionContext[] context = ImportHelper.getContexts();

      try {
         segyFiles.clear();
         totalTraceCount = 0;
         // The dictionary file is applied only if it exists on disk; a missing file is skipped
         // without error.
         if (parameters.string_exists(strings[10])) {
            String fileName = parameters.string_get(strings[10], "");
            try {
               if(Tools_FileSystem.exists_file(fileName))
                  segyDictionary.setOpenFileName(fileName);
            } catch(Exception exx) {
               // Rethrown failures reach the outer catch, which logs them and makes prepareSource
               // return false.
               throw exx;
               }
         }
         fileNames = parameters.stringList_get(strings[9]);
         for (String fileName: fileNames) {
            Segy segy = new Segy();
            try {
               segy.setFileName(fileName);
               boolean bOK = segy.isFileOK();
               if(context!=null) return bOK;
               // Files that fail the check or hold no traces are dropped, so their traces never
               // count toward the total.
               if (bOK&&(segy.traceCount()>0)) {
                  totalTraceCount += segy.traceCount();
                  segyFiles.add(segy);
                  segy.setSegyDictionary(segyDictionary);
               }
            } catch(Exception exx) {
               throw exx;
         }
            if(context==null) continue;
            break;
         }
         // Resetting the cursor lets a second prepareSource restart from the first kept file.
         fileIndex = 0;
         traceOffset = 0;
         tracesRead = 0;
         // An empty file list, or one with no usable traces, yields false so no reading starts.
         return totalTraceCount > 0;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         }
      return false;
   }

   @Override
	public boolean hasMoreEnsembles() {
      RefractionContext[] context = ImportHelper.getContexts();
      try {
         ensemble.clearTraces(false);
         if (totalTraceCount < 1)
            return false;
         if (fileIndex >= segyFiles.size())
            return false;
         Segy segy = segyFiles.get(fileIndex);
         int i;
         while (true) {
            // When the current file is used up, the cursor moves to the next file and restarts at
            // offset zero; running past the last file ends the import.
            if (traceOffset >= segy.traceCount()) {
               try {
                  ++fileIndex;
                  i = fileIndex;
                  if(context!=null) break;
                  if (fileIndex >= segyFiles.size())
                     return false;
               } catch (Exception exx) {
                  throw exx;
            }
               segy = segyFiles.get(fileIndex);
               traceOffset = 0;
               if(context==null) continue;
            }
            // The shared variables are cleared and set to the current file name for every batch,
            // so downstream workers see which file it came from.
            sharedData.variables.clear();
            sharedData.variables.put(strings[6], segy.fileName());
            i=0;
            break;
         }
         while (i < traceIndices.length) {
            try {
               // Each slot holds an absolute trace index in the current file; with traceOffset
               // 2000 the batch asks for traces 2000 to 2999.
               traceIndices[i] = i+traceOffset;
               ++i;
               if(context!=null) return true;
            } catch (Exception ex) {
               throw ex;
         }
            if(context==null) continue;
            break;
         }
         segy.populateEnsemble(ensemble, traceIndices, traceIndices.length, true, true);
         // The trace count actually placed in the ensemble is added, rather than the batch size,
         // so progress follows what was returned.
         tracesRead += ensemble.traceCount();
         // The offset advances by the full batch size, so the next call starts 1000 traces further
         // on.
         traceOffset += traceIndices.length;
         return true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
      return false;
   }

   @Override
	public double percentDone() {
      // Example: 1500 traces read of 6000 counted gives 25.0; with no counted traces it reports 0
      // instead of dividing by zero.
      if (totalTraceCount > 0)
         return 100.0 * (tracesRead) / totalTraceCount;
      else
         return 0.0;
   }

   @Override
	public Ensemble nextEnsemble() {
      return ensemble;
   }

   public void handleParameterWidgetChanged(Object widget) {
   }

   public void handleGenericObjectListener(Object observed, Object arg) {
   }

   @Override
	public void getParametersFromWidget() {
      try {
         // Before the editor widget is built there are no fields to read, so the parameters are
         // left unchanged.
         if (layoutWidget == null) {
             return;
         }
         parameters.stringList_put(strings[9], fileListWidget.getFileNames());
         parameters.string_put(strings[10], fileNameWidget.getPath());
         return;
     } catch (Exception ex) {
         ExceptionMonitor.add(ex);
     }
   }

   @Override
	public boolean hasEditorWidget() {
      return (true);
   }

   @Override
	public JComponent editorWidget() throws Exception {
       try {
           // The widget is built once and reused; later calls return the same instance without
           // reloading values from the parameters.
           if (layoutWidget == null) {
               layoutWidget = LinearLayoutWidget.vert(3, null);
               fileNameWidget = new FileSelectorWidget(false, 3, strings[8], this);
               layoutWidget.addComponent(fileNameWidget, 0);
               fileListWidget = new FileListPanel(strings[7]);
               layoutWidget.addComponent(fileListWidget, 10);
               ArrayList<String> fileList = parameters.stringList_get(strings[3]);
               fileListWidget.setFiles(fileList, false);
               String s = parameters.string_get(strings[1], "");
               fileNameWidget.setPath(s);
      }
            return layoutWidget;
       } catch (Exception ex) {
           ExceptionMonitor.add(ex);
           throw ex;
      }
   }

   @Override
   public void itemStateChanged(ItemEvent e) {
      // Any item change in the editor pushes the current file list and path back into the
      // parameters.
      try {
         getParametersFromWidget();
         return;
     } catch (Exception ex) {
         ExceptionMonitor.add(ex);
     }
 }

   @Override
   public void actionPerformed(ActionEvent e) {
      // Action events, such as those from the file selector, sync the parameters the same way.
      try {
         getParametersFromWidget();
         return;
     } catch (Exception ex) {
         ExceptionMonitor.add(ex);
     }
   }

	protected void work(Ensemble ensembleIn) throws Exception {
     try {
       // The input ensemble is passed through unchanged as the single output.
       outputEnsemble = ensembleIn;
     } catch (Exception ex) {
       ExceptionMonitor.add(ex);
       workSucceeded = false;
       errorMessage = ex.getMessage();
     }
   }

    public int outputCount() {
        return (1);
    }

    public boolean outputValid(int i) throws Exception {
        // Output 0 is valid only once work has stored a non-null input; any other index is never
        // valid.
        if (i == 0) {
             return (outputEnsemble != null);
        }
        else
            return (false);
    }

    public String outputName(int i) throws Exception {
        if (i == 0)
            return (strings[2]);
        else
            return (strings[12]);
    }

   @Override
    public Ensemble output(int i) throws Exception {
        if (i == 0)
            return (outputEnsemble);
        else
            return (null);
    }

    public void reloadEditorWidgetFromParams() {
    }

}
