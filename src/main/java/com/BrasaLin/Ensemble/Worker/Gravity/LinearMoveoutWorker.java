package com.BrasaLin.Ensemble.Worker.Gravity;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
   protected Ensemble outputEnsemble = null;
   protected float[] floats = null;
   protected LinearLayoutWidget widget;
   protected SliderWidget velocitySlider;
   private static String[] flowKeys;
   private static final String[] strings;

   // Decodes the class's string table (parameter keys, labels and messages)
   static {
      String[] table = new String[20];
      int count = 0;
      setFlowKeys(new String[5]);
      String encoded = "";
      int length = encoded.length();
      char chunkLength = '\u0002';
      int pos = -1;
      int key = 50;
      boolean lastBlock = false;
      while (true) {
         pos++;
         if (length == 0) break;
         char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
         for (int j = 0; j < chars.length; j++) {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 10;
                  break;
               case 1:
                  mask = 122;
                  break;
               case 2:
                  mask = 98;
                  break;
               case 3:
                  mask = 15;
                  break;
               case 4:
                  mask = 110;
                  break;
               case 5:
                  mask = 7;
                  break;
               default:
                  mask = 96;
                  break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
         }
         table[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < length) {
            chunkLength = encoded.charAt(pos);
            continue;
         }
         if (lastBlock) {
            break;
         }
         encoded = "";
         length = encoded.length();
         chunkLength = '-';
         pos = -1;
         key = 74;
         lastBlock = true;
      }
      strings = table;
   }

   public LinearMoveoutWorker() {
      try {
         displayName = strings[8];
         category = strings[1];
         description = strings[7];
         enabled = true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
	public String uniqueID() {
		return strings[16];
	}

   public void handleParameterWidgetChanged(Object widget) {
       try {
        getParametersFromWidget();
         broadcast(this, strings[12]);
         return;
     } catch (Exception ex) {
         ExceptionMonitor.add(ex);
     }
   }

   @Override
	public void getParametersFromWidget() {
      try {
         if (widget == null) {
             return;
         }
         parameters.double_put(strings[0], velocitySlider.getDoubleValue());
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
       getFlowKeys();
       try {
           if (widget == null) {
               widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
               double velocity = parameters.double_get(strings[0], 2000);
               velocitySlider = new SliderWidget(this, null, strings[17], 0, velocity, 200, 12000);
               velocitySlider.setRangeLocked(false);
               String sMessage = strings[14];
               sMessage += strings[15];
               sMessage += strings[2];
               sMessage += strings[6];
               sMessage += strings[18];
               sMessage += strings[19];
               sMessage += strings[5];
               sMessage += strings[3];
               widget.addComponent(velocitySlider, 0);
               widget.createGapLabel(20);
               widget.addComponent(new JLabel(sMessage), 10);

               Tools_FontChanger.changeSizeOfFont(widget, -1, null, true);
           }
       } catch (Exception ex) {
           ExceptionMonitor.add(ex);
           throw ex;
       }
       if (RefractionContext.getInstance() != null) {
           setFlowKeys(new String[4]);
       }
       return widget;
   }

	protected void work(Ensemble ensembleIn) throws Exception {
       String[] keys = getFlowKeys();
       try {
           outputEnsemble = ensembleIn;
           double velocity = parameters.double_get(strings[10], 0.0);
           if (Math.abs(velocity) < 0.001) {
               workSucceeded = false;
               errorMessage = strings[4];
               return;
         }
           boolean bResult = Tools_Ensemble.applyLinearMoveout(ensembleIn, velocity);
           if (!bResult) {
               workSucceeded = false;
               errorMessage = strings[11];
         }
     } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         workSucceeded = false;
         errorMessage = ex.getMessage();
     }
       if (keys == null) {
           RefractionContext.setState(new int[4]);
       }
 }

	public int outputCount() {
      return (1);
   }

	public boolean outputValid(int index) throws Exception {
      if (index == 0) {
         return (outputEnsemble != null);
      }
      else
         return (false);
   }

	public String outputName(int index) throws Exception {
      if (index == 0) {
         return (strings[13]);
      }
      else
         return (strings[9]);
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

   public static void setFlowKeys(String[] keys) {
      flowKeys = keys;
   }

   public static String[] getFlowKeys() {
      return flowKeys;
   }

}
