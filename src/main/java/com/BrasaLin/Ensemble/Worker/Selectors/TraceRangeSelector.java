package com.BrasaLin.Ensemble.Worker.Selectors;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceRangeSelector
   extends EnsembleWorker_Base
   implements GenericObjectListener.Listener,
              java.awt.event.ActionListener,
              IParameterWidgetListener,
              ItemListener
   {
   protected Ensemble        ensemble = null;
   
   protected LinearLayoutWidget layout;
   protected JTextField      keyField;
   protected JTextField      valueField;
   protected JTextField      minField;
   protected JTextField      maxField;
   
   private static String currentAbortReason;  
   private static final String[] TEXTS;
   static
   {
   // decodes the string table
   String[] table = new String[22];
   int count = 0;
   String data = "";
   int length = data.length();
   char chunkLength = '\u0006';
   int pos = -1;
   setAbortReason(null);
   outer:
   while (true)
      {
      int key = 47;
      pos++;
      if (length == 0) { TEXTS = table; break outer; }
      String chunk = data.substring(pos, pos + chunkLength);
      int stage = -1;
      while (true)
         {
         char[] chars = chunk.toCharArray();
         for (int j = 0; j < chars.length; j++)
            {
            int mask;
            switch (j % 7)
               {
               case 0:
                  mask = 19;
                  break;
               case 1:
                  mask = 114;
                  break;
               case 2:
                  mask = 32;
                  break;
               case 3:
                  mask = 91;
                  break;
               case 4:
                  mask = 107;
                  break;
               case 5:
                  mask = 79;
                  break;
               default:
                  mask = 84;
                  break;
               }
            chars[j] = (char)(chars[j] ^ (key ^ mask));
            }
         String decoded = new String(chars).intern();
         switch (stage)
            {
            case 0:
               table[count++] = decoded;
               if ((pos += chunkLength) < length)
                  {
                  chunkLength = data.charAt(pos);
                  break;
                  }
               TEXTS = table;
               break outer;
            default:
               table[count++] = decoded;
               if ((pos += chunkLength) < length)
                  {
                  chunkLength = data.charAt(pos);
                  continue outer;
                  }
               data = "";
               length = data.length();
               chunkLength = '\u0005';
               pos = -1;
               break;
            }
         key = 114;
         pos++;
         chunk = data.substring(pos, pos + chunkLength);
         stage = 0;
         }
      }
   }
   
   public TraceRangeSelector()
      {
      try
         {
         displayName = TEXTS[20];
            category = TEXTS[6];
            description = TEXTS[18];
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
   
   @Override
   public String uniqueID()
      {
      return TEXTS[14];
      }
   
   public void handleParameterWidgetChanged(Object source)
      {
      try
         {
         storeWidgetValues(true);
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
   
   protected void storeWidgetValues(boolean broadcastChanges)
      {
      try
         {
         double min = Tools_Widget.extractDouble(minField, 0.0, -1e20, 1e20);
         double max = Tools_Widget.extractDouble(maxField, 0.0, -1e20, 1e20);
         try
            {
            parameters.string_put(TEXTS[21], keyField.getText());
            parameters.string_put(TEXTS[0], valueField.getText());
            parameters.double_put(TEXTS[15], min);
            parameters.double_put(TEXTS[19], max);
            if (broadcastChanges)
               broadcast(this, TEXTS[3]);
            }
         catch (Exception e)
            {
            throw wrapException(e);
            }
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
   
   public void handleGenericObjectListener(Object source, Object object)
      {
      
      }
   
   @Override
   public void itemStateChanged(ItemEvent e)
      {
      try
         {
         storeWidgetValues(true);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }
   
   @Override
   public void actionPerformed(ActionEvent e)
      {
      try
         {
         storeWidgetValues(true);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }
   
   @Override
   public void getParametersFromWidget()
      {
      try
         {
         if (layout == null) return;
         storeWidgetValues(false);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }
   
   @Override
   public boolean hasEditorWidget()
      {
      return true;
      }
   
   @Override
   public JComponent editorWidget()
      throws Exception
      {
      try
         {
         if (layout == null)
            {
            layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            ParameterTree tree = parameters;
            String key = tree.string_get(TEXTS[2], "");
            String value = parameters.string_get(TEXTS[17], "");
            double min = parameters.double_get(TEXTS[12], 0.0);
            double max = parameters.double_get(TEXTS[11], 1000.0);
            parameters.bool_get(TEXTS[8], true);
            keyField = new javax.swing.JTextField(key);
            valueField = new javax.swing.JTextField(value);
            keyField.addActionListener(this);
            valueField.addActionListener(this);
            minField = new javax.swing.JTextField(Double.toString(min));
            maxField = new javax.swing.JTextField(Double.toString(max));
            minField.addActionListener(this);
            maxField.addActionListener(this);
            GridLayoutWidget g = layout.createGridLayoutWidget(3, 0);
            g.addSimple(0, new javax.swing.JLabel(TEXTS[9]), keyField);
            g.addSimple(1, new javax.swing.JLabel(TEXTS[16]), valueField);
            g.addSimple(2, new javax.swing.JLabel(TEXTS[5]), minField);
            g.addSimple(3, new javax.swing.JLabel(TEXTS[10]), maxField);
            layout.addStretch(10);
            com.PecosCore.Tools.Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            }
         return layout;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         throw e;
         }
      }
   
   protected void work(Ensemble e)
	   throws Exception
      {
      String abortReason = getAbortReason();
   	try
   	   {
   	   ensemble = e;
   		
   		String key = parameters.string_get(TEXTS[2], "");
         String value = parameters.string_get(TEXTS[17], "");
   		double min = parameters.double_get(TEXTS[12], 0.0);
   		double max = parameters.double_get(TEXTS[11], 1000.0);
   		parameters.bool_get(TEXTS[7], true);
   		
   		if (ensemble.dictionary().containsEntry(key, value) == false)
   		   {
   		   workSucceeded = false;
   		   errorMessage = TEXTS[13];
   		   return;
   		   }
   		int index = ensemble.dictionary().getEntryIndex(key, value);
   		
   		// removes every trace whose header value lies outside [min, max]
   		for (int i = ensemble.traceCount() - 1; i >= 0; i--)
   		   {
   		   double v = ensemble.trace(i).header().getDouble(index);
   		   for (;;)
   		      {
   		      try
   		         {
   		         if (abortReason != null) return;
   		         } catch (Exception exc)
   		         {
   		         throw wrapException(exc);
   		         } break;
   		      }
   		   boolean remove = v < min || v > max;
   		   try
                  {
                  if (remove)
                     {
                     ensemble.removeTrace(i);
                     }
                  } catch (Exception exc)
                  {
                  throw wrapException(exc);
                  }
		      }
	   	} catch (Exception exc)
   	   {
   		ExceptionMonitor.add(exc);
   		workSucceeded = false;
   		errorMessage = exc.getMessage();
   	   }
		}
	
   public int outputCount()
	   {
	   return 1;
	   }
	
	public boolean outputValid(int index)
	   throws Exception
	   {
	   try
	      {
	      if (index != 0) return false;
	      return ensemble != null;
	      } catch (Exception e)
	      {
	      throw wrapException(e);
	      }
	   }
	
	public String outputName(int index)
	   throws Exception
	   {
	   try
	      {
	      if (index == 0)
	      return TEXTS[4];
	      return TEXTS[1];
	      } catch (Exception e)
	      {
	      throw wrapException(e);
	      }
	   }
	
	@Override
	public Ensemble output(int index)
	   throws Exception
	   {
	   try
	      {
	      if (index == 0)
	      return ensemble;
	      return null;
	      } catch (Exception e)
	      {
	      throw wrapException(e);
	      }
	   }
	
	public void reloadEditorWidgetFromParams()
	   {
	   
	   }
	
	public static void setAbortReason(String reason)
   {
   currentAbortReason = reason;
   }
	
	public static String getAbortReason()
   {
   return currentAbortReason;
   }
	
	// returns the exception unchanged
	private static Exception wrapException(Exception e)
   {
   return e;
   }
	}
