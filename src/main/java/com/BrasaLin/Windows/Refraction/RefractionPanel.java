/*
 * Builds a vertical panel with a row holding a label, a velocity text field and a compute button,
 * placed above a plot canvas. Pressing the button reads the velocity and fills a cloned binning
 * grid with a moveout time for each node. It then repaints the canvas with that grid and two
 * column-check layers. The RefractionContext singleton supplies the grid, the moveout trend and
 * the database connection.
 */
package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RefractionPanel extends LinearLayoutWidget implements ActionListener {
   private static final String[] s;

   // Decodes the packed string table.
   static {
     String[] decoded = new String[5];
     int index=0;
     String packed = "";
     int len = packed.length();
     char chr = '\t';
     int pos = -1;

     outer:
     for (;;)
     {
      int key = 107;
      pos++;
      if (len == 0) { s = decoded; break outer; }
      String chunk = packed.substring(pos, pos+chr);
      int stage = -1;

      for (;;)
      {
       char[] chars = chunk.toCharArray();

       for (int i=0; i<chars.length; i++)
       {
        int mask;

        switch (i%7)
        {
          case 0:
            mask = 90;
            break;
          case 1:
            mask = 16;
            break;
          case 2:
            mask = 47;
            break;
          case 3:
            mask = 59;
            break;
          case 4:
            mask = 61;
            break;
          case 5:
            mask = 17;
            break;
          default:
            mask = 100;
            break;
        }

        // Each character is XORed with the current key combined with a mask picked by its position
        // modulo 7, so the mask sequence repeats every seven characters.
        chars[i] = (char)(chars[i] ^ (key ^ mask));
       }

       String value = new String(chars).intern();

       switch (stage)
       {
           case 0:
             decoded[index++] = value;
             if ((pos += chr) < len)
             {
               chr = packed.charAt(pos);
               break;
             }
             s = decoded;
             break outer;

           default:
             decoded[index++] = value;
             if ((pos += chr) < len)
             {
               chr = packed.charAt(pos);
               continue outer;
             }
             packed = "";
             len = packed.length();
             chr = '\f';
             pos = -1;
             break;
       }

       key = 31;
       pos++;
       chunk = packed.substring(pos, pos+chr);
       stage = 0;
      }
     }
   }

   protected PlotPanel mapWidget;
   protected JTextField velocityField;
   protected JButton computeButton;

   public RefractionPanel()
   {
     super(Direction.Vertical, 0, null);

     // The plot panel and text field are created outside the try, so both fields are set even if
     // building the layout below throws.
     mapWidget = new PlotPanel(false);

     velocityField = new JTextField(s[1]);

     try
     {
       LinearLayoutWidget row = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);

       row.addComponent(new JLabel(s[3]), 0);

       velocityField.setMinimumSize(new Dimension(200, 20));

       velocityField.setPreferredSize(new Dimension(200, 20));

       row.addComponent(velocityField, 0);

       // The panel registers itself as the button's listener; this is its only action source, so
       // actionPerformed does not check the event source.
       computeButton = row.createButton(s[0], this, 0);

       row.addStretch(10);

       addComponent(mapWidget, 10);
        
       mapWidget.getCanvas().initialize();
     }
     catch(Exception ex)
     {
       ExceptionMonitor.add(ex);
     }
   }

   /**
    * Logs any failure and returns null, so callers must handle a null connection.
    */
   protected DatabaseConnection getDatabase()
   {
     try
     {
       RefractionContext context=RefractionContext.getInstance();

       return context.getDatabase();
     }
     catch(Exception ex)
     {
       ExceptionMonitor.add(ex);
     }

     return null;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
     double velocity;
     int iin, xin;
     float val;
     double x, y;

     String[] flags=RefractionGuard.State.flags();

     try
     {
       velocity=Tools_Widget.extractDouble(velocityField, 1000.0, 1.0, 30000.0);

       RefractionContext context=RefractionContext.getInstance(); 

       // The context's grid is cloned, and only the clone is filled and painted.
       BinningGrid grid=context.getBinningGrid().clone();

       // z is indexed as [inline][crossline], which matches the nesting of the two loops below.
       float[][] z=grid.getValues();

       for (iin=0; iin<grid.numInline(); iin++)
       {
         // The guard is checked once per inline row. If it returns here, the canvas has not yet
         // been cleared, so the previous plot stays on screen.
         if (flags==null)
           return;

         for (xin=0; xin<grid.numCrossline(); xin++)
         {
           x=grid.getX(iin, xin);

           y=grid.getY(iin, xin);

           // Each node's map x and y go to the moveout trend, with the velocity narrowed from
           // double to float.
           val=context.moveoutTrend().getTime(x, y, (float)velocity, true);

           z[iin][xin]=val;
         }
       }

       // Clearing first keeps repeated clicks from stacking copies of the same layers.
       mapWidget.getCanvas().clear();
         
       mapWidget.getCanvas().addPaintable(grid, -9999);
         
       mapWidget.getCanvas().addPaintable(ColumnChecks.createLayer(s[4]), -9999);
         
       mapWidget.getCanvas().addPaintable(ColumnChecks.createLayer(s[2]), -9999);
         
       mapWidget.getCanvas().getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
         
       mapWidget.getCanvas().refresh();
     }
     catch(Exception ex)
     {
       // A failure before the clear leaves the canvas as it was; a failure after it can leave the
       // canvas partly rebuilt.
       ExceptionMonitor.add(ex);
     }
   }

}
