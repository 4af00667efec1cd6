/*
 * Shows a stack of plot panels, one per layer, each drawing a LayerRecord and a GridPainter on a
 * tint of that layer's color. The panel uses no layout manager. Only the first `columns` panels
 * are shown, each spanning the full width and sharing the height equally, and this layout is
 * redone on every resize.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.GridPainter;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeConstants;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Panel that stacks one plot panel per layer record vertically.
 */
public class TraceGridPanel extends JPanel implements ComponentListener {
    
    /**
     * panels, paintables and items are parallel lists, so index i in each belongs to the same
     * layer; setAllHighlighted depends on this.
     */
    public ArrayList<PlotPanel> panels;
    public ArrayList<GridPainter> paintables;
    /**
     * Count of visible stacked panels; layoutPanels clamps it to the range 1 to panels.size().
     */
    public int columns = 1;
    public ArrayList<LayerRecord> items=new ArrayList<LayerRecord>();
    
    public TraceGridPanel(int panelCount) {
        try{
            panels=new ArrayList<PlotPanel>();
            paintables=new ArrayList<GridPainter>();
            
            setLayout(null);

            for (int i=0; i<panelCount; i++) {
                LayerRecord item=new LayerRecord(null);
                item.index=i;
                PlotPanel panel=new PlotPanel(false);
                GridPainter grid=new GridPainter();
                paintables.add(grid);
                panel.getCanvas().addPaintable(item, DelayTimeConstants.paintOrder.data);
                panel.getCanvas().addPaintable(paintables.get(i), -9999);
                // Indices 0 to 4 get red, blue, magenta, yellow and cyan; every later index stays
                // black.
                Color col=Color.BLACK;
                if (i==0) col=Color.RED;
                if (i==1) col=Color.BLUE;
                if (i==2) col=Color.MAGENTA;
                if (i==3) col=Color.YELLOW;
                if (i==4) col=Color.CYAN;
                item.color=col;
                Color colp=StrokeStyles.lighten(col);
                panel.setPanelColor(colp);
                panels.add(panel);
                items.add(item);
                add(panel);
            }
            // The listener makes each resize rerun layoutPanels. Before the panel is shown, Swing
            // reports a 0x0 size, so this first layout gives zero-sized panels.
            addComponentListener(this);
            layoutPanels();
        }catch(Exception e){ExceptionMonitor.add(e);}
    }
    
    
    /** sets the highlight state of all paintables */
    public void setAllHighlighted(boolean h) {
        try{
            for (int i=0; i<paintables.size(); i++) {
                paintables.get(i).highlighted=h;
                panels.get(i).getCanvas().refresh();
            }
        }catch(Exception e){ExceptionMonitor.add(e);}
    }



    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    /** lays out the panels again when resized */
    public void componentResized(ComponentEvent e) {
        try{layoutPanels();}catch(Exception ex){ExceptionMonitor.add(ex);}
    }

    public void componentShown(ComponentEvent e) {
    }
    
    /** lays out the panels */
    public void layoutPanels() {
        try{
            int w=getSize().width;
            int h=getSize().height;
            columns=Math.max(1,columns);
            // With no panels, columns drops to 0 and the division below throws; the catch hands
            // that to ExceptionMonitor.
            columns=Math.min(columns, panels.size());
            // Integer division leaves the remainder unused: h=500 and columns=3 give ph=166, and
            // the bottom 2 pixels stay empty.
            int ph=h/columns;
            int y=0;
            for (int i=0; i<panels.size(); i++) {
                PlotPanel panel=panels.get(i);
                // Hidden panels keep their old bounds; only visible ones are repositioned below.
                panel.setVisible(i<columns);
            }
            for (int i=0; i<columns; i++) {
                PlotPanel panel=panels.get(i);
                panel.setBounds(0,y,w,ph);
                y+=ph;
            }
        }catch(Exception e){ExceptionMonitor.add(e);}
    }


    /** sets the number of visible panels */
    public void setColumns(int columns) {
        try{
            // Stored unclamped; layoutPanels corrects out-of-range values.
            this.columns=columns;
            layoutPanels();
        }catch(Exception e){ExceptionMonitor.add(e);}
    }

}
