/*
 * A Swing panel that plots shot and receiver positions over a binning-grid outline and lets the
 * user rotate a private copy of the grid (or, in 2D, a velocity grid) through mouse angle input,
 * then rebins every trace with the edited geometry. The constructor clones the context's grid and
 * velocity lookup, builds the buttons and plot layers, and can start a timer that runs one
 * automatic rebin. Angle-handler notifications arrive in handleGenericObjectListener, which
 * rotates the copy and redraws through refreshLayers. rebin copies the edited grid settings into
 * the context's own grid and writes inline, crossline and optional velocity values into the trace
 * table. It also accumulates fold counts, writes a fold-area log, and then notifies the listener
 * once.
 */
package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Math.CoordinateLookup;
import com.BrasaLin.Math.GridVelocityLookup;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Button clicks and timer ticks both arrive through actionPerformed; angle-handler events arrive
 * through handleGenericObjectListener.
 */
public class RefractionPanel3 extends JPanel implements ActionListener, GenericObjectListener.Listener
{
/**
 * Callbacks to the owner of the panel, which holds them only through a weak reference.
 */
public interface RefractionListener
{
   /**
    * Called when the cancel button is pressed, but only while a listener is still registered.
    */
   void onCancel(RefractionPanel3 sender);
   /**
    * Called at the end of a rebin; the listener is dropped right afterwards, so it hears this at
    * most once.
    */
   void onRebinned(RefractionPanel3 sender);
}

/**
 * The constructor hides its toolbar and replaces its canvas handlers with the angle handler.
 */
protected PlotPanel plotView = new PlotPanel(false);

/**
 * Supplies the angle, pivot, lock and drag state read in handleGenericObjectListener.
 */
protected AngleHandler mouseHandler = new AngleHandler();
   
/**
 * Shots are drawn as red X symbols and receivers as blue plus symbols, both read from the
 * context's tables.
 */
protected PointPaintable shotLayer = new PointPaintable();
protected PointPaintable receiverLayer = new PointPaintable();
   
/**
 * The cancel button exists only when showCancel is set, and reset and statistics only in 3D, so
 * these may stay null; the source checks in actionPerformed then simply never match them.
 */
protected JButton rebinButton;
protected JButton cancelButton;
protected JButton resetButton;
protected JButton statisticsButton;

/**
 * Both its maximum and its value count thousands of trace rows, as set in rebin.
 */
protected JProgressBar progressBar = new JProgressBar();

/**
 * Taken from isFullEnsembleView; decides whether a cancel button exists and whether a rebin from
 * the button is broadcast.
 */
protected boolean showCancel;
/**
 * Taken from is3D at construction; when true, refreshLayers draws the grid outline under the
 * points.
 */
protected boolean basemapEnabled;

// velocity modeling
protected Grid3D_Conversion grid;
/**
 * A clone of the context's velocity lookup; edits stay local until rebin installs it in the
 * context, which it does only when a velocity model is in use.
 */
protected CoordinateLookup velocityModel;

/**
 * Weak so the panel does not keep the listener alive; set to null after a rebin.
 */
protected WeakReference<RefractionListener> callbackRef;
                                                     
/**
 * Fires every 300 ms into actionPerformed once started; it is started only for auto refresh and
 * stops itself on the second tick, about 600 ms in.
 */
protected Timer refreshTimer = new Timer(300, this);
/**
 * Counts timer ticks so that the second one triggers the rebin.
 */
protected int tickCount = 0;

/**
 * Labels, column names, parameter keys and messages, filled once by the static initializer and
 * read by index everywhere else.
 */
private static final String[] strings;

// decodes the string table
static
{
   // The encoded text is read as a run of parts, each preceded by a character giving its length;
   // every character is XORed with key ^ mask, the mask cycling with its position modulo seven,
   // and the interned results are stored in order.
   String[] decoded = new String[43];
   int n = 0;
   String encoded = "";
   int length = "".length();
   // The first part's length is given directly rather than read from the text.
   char partLength = '7';
   int position = -1;
   outer: while (true)
   {
      int key = 74;
      position++;
      // Stops as soon as the encoded text has no length, keeping whatever has been decoded so far.
      if (length == 0) { strings = decoded; break outer; }
      String part = encoded.substring(position, position + partLength);
      int mode = -1;
      while (true)
      {
         char[] chars = part.toCharArray();
         for (int index = 0; index < chars.length; index++)
         {
            int mask;
            switch (index % 7)
            {
            case 0:
               mask = 23;
               break;
            case 1:
               mask = 83;
               break;
            case 2:
               mask = 98;
               break;
            case 3:
               mask = 109;
               break;
            case 4:
               mask = 96;
               break;
            case 5:
               mask = 78;
               break;
            default:
               mask = 21;
               break;
            }
            // key is 74 for the first encoded source and 45 once the loop has switched to the
            // second.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }
         String decodedString = new String(chars).intern();
         // In mode -1, running past the last part switches to a second encoded source with a new
         // key and first length; in mode 0, running past the last part ends decoding.
         switch (mode)
         {
         case 0:
            decoded[n++] = decodedString;
            if ((position += partLength) < length)
            {
               partLength = encoded.charAt(position);
               break;
            }
            strings = decoded;
            break outer;
         default:
            decoded[n++] = decodedString;
            if ((position += partLength) < length)
            {
               partLength = encoded.charAt(position);
               continue outer;
            }
            encoded = "";
            length = "".length();
            partLength = '\u0011';
            position = -1;
            break;
         }
         key = 45;
         position++;
         part = encoded.substring(position, position + partLength);
         mode = 0;
      }
   }
}

/**
 * Needs RefractionContext to supply a grid conversion, velocity lookup and shot and receiver
 * tables; any failure goes to ExceptionMonitor and leaves the panel partly built.
 */
public RefractionPanel3(final boolean isFullEnsembleView, RefractionListener callback, boolean doAutoRefresh)
{                
   try
   {
      if (callback != null) { callbackRef = new WeakReference<RefractionListener>(callback); }

      basemapEnabled = RefractionContext.getInstance().is3D();

      showCancel = isFullEnsembleView;
          
      plotView.setToolbarVisible(false);
          
      Grid3D_Conversion currentGrid = RefractionContext.getInstance().getGridConversion();

      // Rotations change only this copy; rebin later copies its bin size, origin and angle into
      // the context's grid.
      grid = currentGrid.clone();            // create a copy we can mess with if desired        

      ColumnChecks.ensureHeaderInfo(grid);               // make sure grid has header info

      velocityModel = RefractionContext.getInstance().velocityLookup().clone();    // allow user to change velocityModel without affecting actual one
      
      LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

      if (showCancel) { cancelButton = buttons.createButton(strings[22], this, 0); }
      
      if (RefractionContext.getInstance().is3D())
      {
         resetButton = buttons.createButton(strings[29], this, 0);
         
         statisticsButton = buttons.createButton(strings[41], this, 0);
      }
   
      // The rebin button is created in every case.
      rebinButton = buttons.createButton(strings[30], this, 0);
      
      buttons.addComponent(progressBar, 10);

      String description = strings[9];
       
      JLabel topLabel = new JLabel(description, JLabel.CENTER);

      topLabel.setBorder(BorderFactory.createRaisedBevelBorder());

      this.setLayout(new BorderLayout());
   
      // The three strings serve as BorderLayout constraints for the label, the plot and the button
      // row.
      this.add(topLabel, strings[10]);
      this.add(plotView, strings[23]);
      this.add(buttons, strings[42]);
            
      RefractionContext context = RefractionContext.getInstance();
      
      shotLayer.setTable(context.shotTable());

      shotLayer.showLabels = false;
      shotLayer.symbolSize = 3;
      shotLayer.color = Color.RED;
      shotLayer.symbol = Java2D_PointSymbol.X;
      // Both layers use the same x and y column names that rebin later uses to read the shot and
      // receiver tables.
      shotLayer.setXColumn(strings[26]);
      shotLayer.setYColumn(strings[2]);
      
      receiverLayer.setTable(context.receiverTable());

      receiverLayer.showLabels = false;
      receiverLayer.symbolSize = 3;
      receiverLayer.color = Color.BLUE;
      receiverLayer.symbol = Java2D_PointSymbol.Plus;
      receiverLayer.setXColumn(strings[26]);
      receiverLayer.setYColumn(strings[2]);
      
      // Clearing first leaves the angle handler as the only handler on the canvas.
      plotView.getCanvas().clearHandlers();
      plotView.getCanvas().addHandler(mouseHandler);
      
      // Registering this panel routes the handler's notifications into
      // handleGenericObjectListener.
      mouseHandler.addListener(this);
               
      // refreshLayers paints the grid copy and the two layers configured above, so they must be
      // set up first.
      refreshLayers();                     // must be after above lines
      
      if (doAutoRefresh) { refreshTimer.start(); }
   }
   catch (Exception ex) { ExceptionMonitor.add(ex); }
}

/**
 * Rebuilds the canvas contents from scratch, so repeated calls do not stack paintables.
 */
protected void refreshLayers()
{
   try
   {
      PlotCanvas canvas = plotView.getCanvas();
      canvas.clear();         
      
      if (basemapEnabled)
      {
         // A new BinningGrid is built from the current copy on each call, so the outline follows
         // the latest rotation; only its outline is drawn.
         BinningGrid binningGrid = new BinningGrid(grid);

         binningGrid.drawFill = false;
         binningGrid.drawOutline = true;  
      
         canvas.addPaintable(binningGrid, -9999);
      }

      // Receivers are added before shots.
      canvas.addPaintable(receiverLayer, -9999);
      
      canvas.addPaintable(shotLayer, -9999);
      
      canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
      
      canvas.refresh();
   }
   catch (Exception ex) { ExceptionMonitor.add(ex); }
}

/**
 * Redraws on each unlocked notification, but changes the grid only once a drag has ended.
 */
public void handleGenericObjectListener(Object sender, Object userData)
{
   try
   {
      // Notifications from any other sender are ignored.
      if (sender != mouseHandler) { return; }

      int currVelocity = (int)mouseHandler.velocity;
      // Converts radians to degrees, for example π/2 becomes 90.
      double angleDegrees = mouseHandler.angle * 180 / Math.PI;
      
      // While locked, nothing is repainted or rotated.
      if (mouseHandler.locked) { return; }
      
      plotView.getCanvas().repaint();
      
      if (mouseHandler.dragInProgress == false)
      {
         // In 3D the grid copy is rotated about the pivot and its header info refreshed; in 2D
         // only a GridVelocityLookup copy is rotated; otherwise nothing rotates but the layers are
         // still redrawn.
         if (RefractionContext.getInstance().is3D()) 
         { 
            // Created only for its construction; the instance is not stored.
            new GridRotator(grid, angleDegrees, mouseHandler.pivotX, mouseHandler.pivotY);

            ColumnChecks.ensureHeaderInfo(grid); 
         }
         else if (velocityModel instanceof GridVelocityLookup)
         {
            new VelocityGridRotator(grid, (GridVelocityLookup)velocityModel, angleDegrees, mouseHandler.pivotX, mouseHandler.pivotY);
         }

         refreshLayers();
      }
   }
   catch (Exception ex) { ExceptionMonitor.add(ex); }
}

/**
 * Resets the grid copy, refreshes its header info and redraws; a failure is reported and shown in
 * an error dialog, and a failure of the dialog is reported too.
 */
public void resetVelocity()
{
   try
   {
      new GridReset(grid, true);
      
      ColumnChecks.ensureHeaderInfo(grid);
      
      refreshLayers();
   }
   catch (Exception ex)
   {
      ExceptionMonitor.add(ex);

      try
      {
         JOptionPane.showMessageDialog(null, strings[11], strings[20], JOptionPane.ERROR_MESSAGE);
      }
      catch (Exception ex2)
      {
         ExceptionMonitor.add(ex2);
      }
   }
}

/**
 * The flag only controls whether a completion dialog is shown at the end.
 */
public void rebin(boolean showProgressMessageUponCompletion)
{
   try
   {            
      final RefractionContext context = RefractionContext.getInstance();
   
      // The undo point is started before any change to the context.
      context.startUndo();
         
      boolean usingVelocityModel = context.usingVelocityModel();
      
      CoordinateLookup velocityLookup = context.velocityLookup();
         
      Grid3D_Conversion outputGrid = context.getGridConversion();
         
      // The edited velocity copy is installed, and velocityLookup is read again so the per-trace
      // lookups use the installed model.
      if (usingVelocityModel) 
      { 
         context.setVelocityLookup(velocityModel);     // keep any work that was done to velocity lookup

         velocityLookup = context.velocityLookup();
      }
      
      // copy some attributes over from display grid

      outputGrid.setBinSize(grid.inlineBinSize(), grid.crosslineBinSize());

      // These setters change the context's own grid, not the clone, which is where the user's
      // rotation takes effect.
      outputGrid.setOrigin(grid.originX(), grid.originY());

      outputGrid.setInlineAngle(grid.inlineAngle());

      outputGrid.setCrosslineAtOrigin(grid.crosslineAtOrigin());
      outputGrid.setInlineAtOrigin(grid.inlineAtOrigin());
        
      ColumnChecks.ensureHeaderInfo(outputGrid); // ensure grid has header info
      
      // Old fold data is cleared and the binning values zeroed before any trace is counted.
      context.clearFoldMap();        // clear old fold map
        
      BinningGrid binning = context.getBinningGrid();      // binning grid
      
      binning.fill(0.0F);

      float[][] fold = binning.getValues();
      
      // Counts failed fold increments; only the first nine print a stack trace.
      int count = 0;
            
      ITraceTable traceTable = context.getTraceSource().traceTable();

      // Example: 2,500,000 rows give a maximum of 2500.
      progressBar.setMaximum((int)(traceTable.rowCount() / 1000));
                    
   // find columns where results will be written
      
      int traceTable_inlineColumn = traceTable.column_indexOfColumn(strings[33]);
      int traceTable_crosslineColumn = traceTable.column_indexOfColumn(strings[12]);

   // find some columns in trace table
      
      int traceTable_shotIndex = traceTable.column_indexOfColumn(strings[32]);
      int traceTable_receiverIndex = traceTable.column_indexOfColumn(strings[6]);
      
      // The velocity column is appended only when a model is in use; otherwise -9999 is kept and
      // never written to.
      int velColumn = (usingVelocityModel) ? traceTable.column_append(strings[8], DataType.Int) : -9999;
      
   // get indexes of some shot table and receiver table columns needed below
      
      final Table_Abstract shotTable = context.shotTable();
      // Both maps turn record numbers into row indices of their tables.
      final HashMap_Integer shotMap = context.getShotMap();
      
      int shotTable_xIndex = shotTable.column_indexOfColumn(strings[26]);
      int shotTable_yIndex = shotTable.column_indexOfColumn(strings[2]);
      // The shot and receiver tables use different exclude column names.
      int shotTable_excludeIndex = shotTable.column_indexOfColumn(strings[21]);
      
      final Table_Abstract receiverTable = context.receiverTable();
      final HashMap_Integer receiverMap = context.getReceiverMap();
      
      int receiverTable_xIndex = receiverTable.column_indexOfColumn(strings[26]);
      int receiverTable_yIndex = receiverTable.column_indexOfColumn(strings[2]);
      int receiverTable_excludeIndex = receiverTable.column_indexOfColumn(strings[3]);
       
      // If no trace has both records, maxOffset stays 0 and minOffset is saved as
      // Integer.MAX_VALUE.
      int maxOffset = 0;
      int minOffset = Integer.MAX_VALUE;
      
   // process every trace

      long nTraces = traceTable.rowCount();
      
      for (long row=0; row<nTraces; row++)
      {
         int shotRecordNumber = traceTable.getInt(row, traceTable_shotIndex);
         // If either record number is missing from its map, the continue below skips the trace
         // entirely: no inline, crossline, fold or velocity is written and no progress update
         // happens for that row.
         int receiverRecordNumber = traceTable.getInt(row, traceTable_receiverIndex);
  
      // make sure that shot and receiver records exist and then get indices into their tables
            
         if (shotMap.containsKey(shotRecordNumber) == false || receiverMap.containsKey(receiverRecordNumber) == false) { continue; }
                  
         int shotIndex = shotMap.get(shotRecordNumber);
         int receiverIndex = receiverMap.get(receiverRecordNumber);
               
      // get information about shot and receiver records   
      
         double shotX = shotTable.getDouble(shotIndex, shotTable_xIndex);
         double shotY = shotTable.getDouble(shotIndex, shotTable_yIndex);
         boolean shotSkip = shotTable.getBool(shotIndex, shotTable_excludeIndex);   
            
         double receiverX = receiverTable.getDouble(receiverIndex, receiverTable_xIndex);
         double receiverY = receiverTable.getDouble(receiverIndex, receiverTable_yIndex);
         boolean receiverSkip = receiverTable.getBool(receiverIndex, receiverTable_excludeIndex);
                  
         // Example: shot (0,0) and receiver (30,40) give the midpoint (15,20).
         double x = 0.5 * (shotX + receiverX);   // trace midpoint
         double y = 0.5 * (shotY + receiverY);
                  
         // For that example the offset is sqrt(0.001 + 900 + 1600) = 50.00001, truncated to 50.
         double ex = receiverX - shotX, ey = receiverY - shotY;
         
      // calculate approximate offset
               
         int offset = (int)Math.sqrt(0.001 + ex * ex + ey * ey);
         
         // Offsets of excluded traces still count towards the minimum and maximum.
         maxOffset = Math.max(maxOffset, offset);
         minOffset = Math.min(minOffset, offset);
                  
      // calculate inline / crossline
         
         outputGrid.setWorldLocation(x, y);
            
         // P and Q come from the midpoint placed on the output grid and are written for excluded
         // traces too.
         traceTable.putInt(row, traceTable_inlineColumn,outputGrid.P);
         traceTable.putInt(row, traceTable_crosslineColumn, outputGrid.Q);

         // A trace is excluded if either its shot or its receiver is flagged; exclusion affects
         // only the fold count.
         boolean skipTrace = (shotSkip || receiverSkip);
            
         if (skipTrace == false)
         {
            try
            {
               // Any exception here, such as an index outside the fold array, is counted rather
               // than stopping the loop.
               binning.setWorldLocation(x, y);
               
               int r = binning.inlineIndex;
               int s = binning.crosslineIndex;

               fold[r][s]++;                 
            }
            catch (Exception ex2)
            {
               if (++count < 10) { ex2.printStackTrace(); }
            }           
         }
            
         if (usingVelocityModel) 
         { 
            // Velocity is looked up at the midpoint.
            int velocity = velocityLookup.lookup(x, y);
         
            traceTable.putInt(row, velColumn, velocity);
         }
         
         // Every 100,000 rows the bar is set to row/1000, e.g. 300 at row 300,000;
         // paintImmediately redraws a fixed 1200 by 25 region right away.
         if (row % 100000 == 0)
         { 
            progressBar.setValue((int)(row/1000)); 
            progressBar.paintImmediately(0, 0, 1200, 25);
         }
         
      } // next trace
      
      progressBar.setValue(0);

      // Called once, after every row has been written.
      traceTable.saveCurrentSection();
      
   // save maximum offset found for this dataset and minimum offset found
      
      ParameterTree parameters = context.getParameters();
      
      // Both offsets are stored as strings and then saved with the parameters.
      parameters.string_put(strings[24], Integer.toString(maxOffset));
      context.getParameters().string_put(strings[37], Integer.toString(minOffset));

      context.saveParameters();
      
   // calculate area covered at each fold

      double binArea = outputGrid.inlineBinSize() / 1000.0
                     *            (outputGrid.crosslineBinSize() / 1000.0);    // SI...
      
      // Without feet, bin sizes are divided by 1000, so 25 by 25 bins give 0.000625 per bin; with
      // feet they are divided by 5280 instead.
      if (context.units_feet())
      {
         binArea = outputGrid.inlineBinSize() / 5280.0 
                 *            (outputGrid.crosslineBinSize() / 5280.0);
      }
      
      // The fold log is written under the project path.
      String logPathname = context.projectPath() + strings[19];
     
      BufferedWriter writer = null;
                  
      try
      {
         writer = new BufferedWriter(new FileWriter(logPathname));

         writer.write(strings[25] + shotTable.row_count());
         writer.newLine();

         writer.write(strings[34] + receiverTable.row_count());
         writer.newLine();               
         
         writer.write(strings[28]);
         writer.newLine();
      
         // For each fold level f it counts bins whose fold exceeds f - 0.5, i.e. at least f for
         // whole counts; bins of fold 0, 1 and 3 give 2, 1, 1 and then 0 for f = 1 to 4.
         for (int f=1;;f++)
         {
            int foldArea = 0;

            float target = f - 0.5f;
         
            for (int r=0; r<fold.length; r++)
            {
               for (int s=0; s<fold[r].length; s++)
               {
                  if (fold[r][s] > target) 
                  { 
                     foldArea++; 
                  }
               }
            }
            
            double fillArea = binArea * foldArea;
                
            writer.write(String.format(strings[14], f,foldArea, (float)(fillArea)));
            writer.newLine();
            
            // Only the level-1 area is stored, truncated to three decimals: 12.34567 becomes 12345
            // and then 12.345.
            if (f==1) 
            { 
               int fillAreaTimeThousand = (int)(fillArea * 1000);
                                             
               fillArea = fillAreaTimeThousand / 1000.0;
                  
               context.getParameters().string_put(strings[1], Double.toString(fillArea));

               context.saveParameters();
            }

            // The loop stops after the first level with no bins, whose zero line has already been
            // written; an empty fold array stops it at f = 1.
            if (foldArea < 1) { break; }
         
         } // next fold
      }
      catch (Exception ex){ ex.printStackTrace(); }
      
      // The writer is closed outside the write block; write failures are only printed.
      try { if (writer != null) { writer.flush(); writer.close(); } } catch (Exception ex) { ExceptionMonitor.add(ex); }
               
      if (showProgressMessageUponCompletion) 
      { 
         JOptionPane.showMessageDialog(null, strings[38], " ", JOptionPane.INFORMATION_MESSAGE); 
      }
         
      // The listener is notified and then dropped, so later cancels and rebins do not call it.
      if (callbackRef != null) { callbackRef.get().onRebinned(this); }
      
      callbackRef = null;
   }
   catch (Exception ex) { ExceptionMonitor.add(ex); }
}

/**
 * Prints receiver spacing to the console in two passes: an average per-station step, then an
 * average over only those steps close to the first average.
 */
protected void printStatistics()
{
   try
   {
      // A pair counts only if its station difference is 1 to 9; the second pass admits deviations
      // up to 20% of the first average.
      final int maximumStationSpacing = 10;
      
      final double maxMovePercent = 0.2;
      
      DatabaseConnection database = RefractionContext.getInstance().getDatabase();

      // The receiver table is queried fresh from the database rather than taken from the context.
      Table_Abstract receiverTable = database.queryTable(strings[39], strings[0], Pecos.B);
      
      System.out.println(strings[36] + receiverTable.row_count());
            
      int lineIndex = receiverTable.column_indexOfColumn(strings[17]);
      int stationIndex = receiverTable.column_indexOfColumn(strings[4]);
      
      int xIndex = receiverTable.column_indexOfColumn(strings[27]);
      int yIndex = receiverTable.column_indexOfColumn(strings[40]);
      
      double totalMoveX = 0, totalMoveY = 0;
      
      // Starting just above zero means that with no pairs the averages come out 0 instead of NaN.
      double count = 1e-20;
      
      for (int i=0; i<receiverTable.row_count(); i++)
      {
         double x0 = receiverTable.getDouble(i, xIndex);
         double y0 = receiverTable.getDouble(i, yIndex);
                  
         double line0 = receiverTable.getInt(i, lineIndex);
      
         int station0 = receiverTable.getInt(i, stationIndex);
         
         // Each row is compared with at most the ten rows after it; the last row has none.
         int maxGroupRow = Math.min(i + 10, receiverTable.row_count() - 1);
      
         for (int ii = i + 1; ii <= maxGroupRow; ii++)
         {
            double line1 = receiverTable.getInt(ii, lineIndex);
               
            // Only rows on the same line form a pair.
            if (line0 != line1) { continue; }

            int station1 = receiverTable.getInt(ii, stationIndex);
         
            int deltaStation = station1 - station0;
            
            if (deltaStation < 1 || deltaStation >= maximumStationSpacing) { continue; }
            
            double x1 = receiverTable.getDouble(ii, xIndex);
            double y1 = receiverTable.getDouble(ii, yIndex);
            
            // Example: stations 100 and 102 with x going from 0 to 50 give dx = 25 per station.
            double dx = (x1 - x0) / (station1 - station0);
            double dy = (y1 - y0) / (station1 - station0);
                     
            totalMoveX += dx;
            totalMoveY += dy;
   
            count++;
         
         } // next station in this line group
      
      } // next row in this receiver table                
      
      double averageMoveX = totalMoveX / count;
      double averageMoveY = totalMoveY / count;

      System.out.println(strings[18] + averageMoveX);
      System.out.println(strings[15] + averageMoveY);
            
      double total = Math.sqrt(averageMoveX * averageMoveX + averageMoveY * averageMoveY);
      
      System.out.println(strings[5] + total);
      
      // Example: an average dx of 25 gives a tolerance of 5, so a step of 31 is rejected and 28
      // kept.
      double rejectMoveX = maxMovePercent * Math.abs(averageMoveX);
      double rejectMoveY = maxMovePercent * Math.abs(averageMoveY);
            
      totalMoveX = 0; totalMoveY = 0;
      
      count = 1e-20;

      // The second pass visits the same pairs but keeps only those within both tolerances.
      for (int i=0; i<receiverTable.row_count(); i++)
      {
         double x0 = receiverTable.getDouble(i, xIndex);
         double y0 = receiverTable.getDouble(i, yIndex);
                  
         double line0 = receiverTable.getInt(i, lineIndex);
      
         int station0 = receiverTable.getInt(i, stationIndex);
         
         int maxGroupRow = Math.min(i + 10, receiverTable.row_count() - 1);
      
         for (int ii = i + 1; ii <= maxGroupRow; ii++)
         {
            double line1 = receiverTable.getInt(ii, lineIndex);
               
            if (line0 != line1) { continue; }

            int station1 = receiverTable.getInt(ii, stationIndex);
         
            int deltaStation = station1 - station0;
            
            if (deltaStation < 1 || deltaStation >= maximumStationSpacing) { continue; }
            
            double x1 = receiverTable.getDouble(ii, xIndex);
            double y1 = receiverTable.getDouble(ii, yIndex);
            
            double dx = (x1 - x0) / (station1 - station0);
            double dy = (y1 - y0) / (station1 - station0);
                     
            double differenceX = Math.abs(dx - averageMoveX);
            double differenceY = Math.abs(dy - averageMoveY);
            
            // The test is strict, so an axis whose first average is zero has zero tolerance and no
            // pair passes; both second averages then become 0.
            if (differenceX < rejectMoveX && differenceY < rejectMoveY)
            {
               totalMoveX += dx;
               totalMoveY += dy;
   
               count++;
            }
         
         } // next station in this line group
      
      } // next row in this receiver table                
                
      averageMoveX = totalMoveX / count;
      averageMoveY = totalMoveY / count;
            
      System.out.println(strings[7] + averageMoveX);
      System.out.println(strings[13] + averageMoveY);
      
      total = Math.sqrt(averageMoveX * averageMoveX + averageMoveY * averageMoveY);
      
      System.out.println(strings[35] + total);
         
      Math.atan2(averageMoveY, averageMoveX);
   }
   catch (Exception ex) { ExceptionMonitor.add(ex); }
}

/**
 * Dispatches on the event source; each branch returns after handling it.
 */
@Override
public void actionPerformed(ActionEvent event)
{
   try
   {
      // The first tick only prints; the second stops the timer and rebins without the completion
      // dialog.
      if (event.getSource() == refreshTimer)
      {
         System.out.println(strings[31]);
         
         if (++tickCount == 2)
         {
            refreshTimer.stop();
            
            System.out.println(strings[16]);
            
            rebin(false);
         }
         
         return;
      }
      
      if (event.getSource() == statisticsButton)
      {
         printStatistics();
         
         return;
      }
      
      if (event.getSource() == resetButton)
      {
         resetVelocity();
         
         return;
      }
    
      // Rebinning from the button shows the dialog, and the Rebinned message is broadcast only in
      // the full-ensemble view.
      if (event.getSource() == rebinButton)
      {
         rebin(true);
      
         if (showCancel) 
         { 
            Messenger.broadcast(Messenger.Message.Rebinned, null, null);
         }
      
         return;
      }
   
      // Does nothing once a rebin has dropped the listener.
      if (event.getSource() == cancelButton)
      {
         if (callbackRef != null) { callbackRef.get().onCancel(this); }
         
         return;
      }
   }
   catch (Exception ex) { ExceptionMonitor.add(ex); }
}
}
