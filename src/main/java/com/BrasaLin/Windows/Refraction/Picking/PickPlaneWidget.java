/*
 * Shows shot and receiver point layers on a PlotPanel and turns mouse picks on that plot into
 * PickListener callbacks and Messenger broadcasts. setPickPlane picks the active plane (Shot,
 * Receiver, Bin, Sparse or Offset). It then rebuilds the mode combo, reloads the column list
 * through reloadStringList, rebuilds the canvas through redraw and reattaches mouse handlers
 * through updateEventHandlers. redraw uses createLayer, which queries the project database once
 * for each point table. Events from the handlers and the column selector come back through
 * handleGenericObjectListener, which dispatches by event source and by plane. Every label, table
 * name, column name and SQL template is read by index from STRINGS.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.Seismic.SparseCmpGatherManager;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Refraction.Picking.PickPlaneEnum;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintListener;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.CmpGatherLayer;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;
import com.BrasaLin.Windows.Java2D.Paintables.PickPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointPicker;
import com.BrasaLin.Windows.Java2D.UserEventHandler.TraceEventHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class PickPlaneWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener
{
    /**
     * Filled once by the static initializer below; every literal text in the class is read from it
     * by index, so indices must stay in step with the packed data.
     */
    private static final String[] STRINGS;

    /**
     * Both calls write into one 44-slot array; the second call starts at the count returned by the
     * first, so its strings follow on without overwriting the first batch.
     */
    static
    {
        String[] decoded = new String[44];
        int count = decodeStrings("", 8, 93, decoded, 0);
        decodeStrings("", 12, 69, decoded, count);
        STRINGS = decoded;
    }

    // Each chunk is preceded by its length, except the first one whose length is given.
    private static int decodeStrings(String data, int firstLength, int key, String[] target, int count)
    {
        // Total length of the packed data; chunks are read until the position reaches this length.
        int length = data.length();
        int chunkLength = firstLength;
        int pos = 0;

        while (true)
        {
            // Empty input decodes no strings and returns the incoming count unchanged.
            if (length == 0) return count;
            // Takes chunkLength characters starting at pos; substring throws if a stored length
            // runs past the end of the data.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                // Each character is XORed with the call's key combined with a position key that
                // repeats every seven characters; for example, index 8 uses keyFor(8), which picks
                // the case 8 % 7 = 1. XOR is its own inverse, so the same step both packs and
                // unpacks.
                chars[i] = (char) (chars[i] ^ (key ^ keyFor(i)));
            }
            // Interned so that equal strings share one instance.
            target[count++] = new String(chars).intern();

            pos += chunkLength;
            // Stops when the chunk ends at or past the end of the data, so the last chunk has no
            // trailing length character.
            if (pos >= length) return count;

            // The next chunk's length is stored as one char value, which limits a chunk to 65535
            // characters; pos then moves past that length character.
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Returns one of seven fixed values chosen by position modulo 7, so positions 0, 7 and 14 all
     * get the same value.
     */
    private static int keyFor(int position)
    {
        switch (position % 7)
        {
            case 0: return 115;
            case 1: return 123;
            case 2: return 92;
            case 3: return 105;
            case 4: return 17;
            case 5: return 61;
            default: return 112;
        }
    }

    /**
     * Button in the first grid row; actionPerformed answers it with redraw(false), which rebuilds
     * every layer and keeps the current zoom.
     */
    protected JButton refreshButton;
    
    /**
     * Callbacks fired from handleGenericObjectListener. Which method runs depends on the handler
     * that raised the event and on the active pick plane.
     */
    public interface PickListener
    {
        void shotSelected(int index);
        void binSelected(int index);
        void traceOffsetChanged(int shot,int offset);
        void receiverSelected(int index);
        void gridPointSelected(int x,int y);
        void ensembleChanged(Ensemble ensemble);
        void shotMoved(double x,double y);
        void shotPicked(double x,double y);
        void receiverMoved(double x,double y);
        void receiverPicked(double x,double y);
    }

    /**
     * Listeners are held weakly so this widget does not keep them alive; each dispatch loop calls
     * get() and skips entries whose referent has been collected.
     */
    protected ArrayList<WeakReference<PickListener>> _listeners = new ArrayList<WeakReference<PickListener>>();
    

    protected PlotPanel _viewer;
    
    /**
     * Active plane; starts as Shot. setPickPlane changes it and then rebuilds the combo, column
     * list, layers and handlers to match.
     */
    protected PickPlaneEnum _pickPlane = PickPlaneEnum.Shot;
    
    protected JButton _reloadButton;
    /**
     * Column selector. Its selected string becomes the filter column passed to createLayer and the
     * plot's Z label. Its change events reach handleGenericObjectListener, which calls
     * redraw(false).
     */
    protected ComboStringListWrapper _stringSelector = new ComboStringListWrapper(STRINGS[39]);
    /**
     * Column names loaded by reloadStringList. Null when the plane gives no list; that disables
     * the selector and makes redraw use its default filter column.
     */
    protected ArrayList<String>      _stringValues = null;
    
    /**
     * Only toggles label drawing on the pick overlay and repaints; no layers are rebuilt.
     */
    protected JCheckBox _labelCheckBox       = new JCheckBox(STRINGS[15]);
    
    /**
     * In the Shot and Receiver planes with a basemap, decides whether the other point table is
     * drawn too; setPickPlane sets its text per plane.
     */
    protected JCheckBox _secondaryCheckBox   = new JCheckBox(STRINGS[30]);
    /**
     * createLayer copies this into each filtered layer's optionEnabled; toggling it redraws.
     */
    protected JCheckBox _optionCheckBox      = new JCheckBox(STRINGS[20]);
    /**
     * When checked and the table has the trace column, createLayer uses the trace-filtered query
     * template.
     */
    protected JCheckBox _filterCheckBox      = new JCheckBox(STRINGS[4]);
    /**
     * Copied into the trace handler's trackingEnabled each time updateEventHandlers runs.
     */
    protected JCheckBox _trackCheckBox       = new JCheckBox(STRINGS[23]);
    
    
    /**
     * Mode selector. In updateEventHandlers, index 0 attaches the click or trace handler, index 1
     * the polygon picker and index 2 the point picker.
     */
    protected JComboBox<String> _modeCombo = new JComboBox<String>();
    /**
     * Starts true and the constructor never clears it, so mode changes are ignored until
     * setPickPlane first runs. setPickPlane sets it while it rebuilds the items and clears it
     * afterwards.
     */
    protected boolean           _suppressEvents = true;
    protected JButton           _polygonButton;
    
    /**
     * Rebuilt on every redraw, and either may stay null for a plane that does not draw it. The bin
     * click handling looks up clicked rows in them through findIndex.
     */
    protected PointPaintable    _shotLayer = null;
    protected PointPaintable    _receiverLayer = null;
    /**
     * Set by redraw when the X and Y columns match one fixed pair. It gates the flow counter
     * layer, the basemap axis order, the secondary layers and the bin and CMP selection paths.
     */
    protected boolean           _basemapEnabled = false;
    
    
    /**
     * Created once, lazily, in updateEventHandlers and then reused across rebuilds; this widget
     * registers itself as listener on each one.
     */
    protected ClickEventHandler _binEventHandler;
    protected TraceEventHandler _traceEventHandler;
    protected PointPicker       _polygonEventHandler;
    protected PointEventHandler _pointEventHandler;
    /**
     * Optional extra handler that is added before the built-in one every time the handlers are
     * rebuilt.
     */
    protected KeyEventHandler   _customHandler = null;
    
    /**
     * Overlay that draws the current ensemble, pointer and labels; the setters below change its
     * fields directly.
     */
    protected PickPaintable       _pickPaintable = new PickPaintable();
    /**
     * One ensemble object reused for every sparse CMP pick and filled in place;
     * getSelectedEnsemble returns this same instance.
     */
    protected Ensemble            _selectedEnsemble = new Ensemble();
    /**
     * Extra paintables that redraw puts on the cleared canvas first, each with its stored order.
     */
    protected ArrayList<PaintableLayer> _highlights = new ArrayList<PaintableLayer>();
    
    public Ensemble getSelectedEnsemble()
    {
        return _selectedEnsemble;
    }
    
    /**
     * Builds the controls top-down: a checkbox row, a grid of three button-plus-control rows, the
     * tracking checkbox, then the plot. The initial reload, redraw and handler setup need _viewer,
     * so they run last.
     */
    public PickPlaneWidget(PickListener listener)
    {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);
        
        try
        {
            // The constructor adds its listener without the null check that addPickListener
            // applies.
            _listeners.add(new WeakReference<PickListener>(listener));
            
            LinearLayoutWidget radioHorz = horz(0, null);
            radioHorz.addComponent(_labelCheckBox, 0);
            radioHorz.addComponent(_secondaryCheckBox,0);
            radioHorz.addComponent(_filterCheckBox,0);
            radioHorz.addComponent(_optionCheckBox,10);
            
            // All four display checkboxes start checked, and their action events go to
            // actionPerformed.
            _filterCheckBox.setSelected(true);
            _filterCheckBox.addActionListener(this);
            
            _labelCheckBox.setSelected(true);
            _labelCheckBox.addActionListener(this);
            
            _secondaryCheckBox.setSelected(true);
            _secondaryCheckBox.addActionListener(this);
            
            _optionCheckBox.setSelected(true);
            _optionCheckBox.addActionListener(this);
            
            GridLayoutWidget gridLayout = createGridLayoutWidget(0,0);
            
            // row advances after each grid row, so each button shares a row with its control:
            // refresh with the checkboxes (0), reload with the selector (1), polygon with the mode
            // combo (2).
            int row = 0;
            
            refreshButton = gridLayout.createButton(STRINGS[43], this, row, 0);
            gridLayout.addComponent(radioHorz,row++,1,0.0,0.0);
            
            _reloadButton = gridLayout.createButton(STRINGS[10], this, row, 0);
            gridLayout.addComponent(_stringSelector, row++, 1, 0.0, 10.0, 1, 2);
            _stringSelector.listener().addListener(this);
            
            _polygonButton = gridLayout.createButton(STRINGS[14], this, row, 0);
            gridLayout.addComponent(_modeCombo, row++, 1, 0.0, 10.0, 1, 2);
            
            // Only two modes exist at construction, so index 2 (point picking) cannot be chosen
            // until setPickPlane adds a third item for Shot or Receiver.
            _modeCombo.addItem(STRINGS[27]);
            _modeCombo.addItem(STRINGS[33]);
            
            _modeCombo.setSelectedIndex(0);
            _modeCombo.addItemListener(this);
            
            // The plot has no scrollbars and can zoom on both axes.
            _viewer = new PlotPanel(true);
            _viewer.setScrollable(false, false);
            _viewer.enableZoom(true, true);

            _trackCheckBox.setSelected(false);
            _trackCheckBox.addActionListener(this);
            addComponent(_trackCheckBox,0);
            
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            addComponent(_viewer,10);
            
            // Runs before redraw so the selector already holds a column when redraw reads the
            // filter.
            reloadStringList();
            redraw(true);
            // redraw already ends with updateEventHandlers; this second call rebuilds the same
            // handler set again.
            updateEventHandlers();   // Called from redraw()
            // Registers for broadcasts while the widget is displayable; handleMessenger uses them
            // to redraw.
            Messenger.singleton().addListenerWhileDisplayable(this, this);
        }
        catch (Exception e)
        {
          // A failure here is only reported, so the widget may be left partly built.
          ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Stores the handler and rebuilds the handlers at once so it takes effect; null removes it on
     * that rebuild.
     */
    public void setCustomHandler(KeyEventHandler handler)
    {
        try
        {
            _customHandler = handler;
            updateEventHandlers();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * Only sets the flag and does not repaint, so the change shows on the next paint.
     */
    public void setDrawFlag(boolean draw)
    {
      try
      {
        _pickPaintable.drawEnabled = draw;
      }
      catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    @Override
    public void handleMessenger(Messenger.Message msg, Object param1, Object param2)
    {
        try
        {
            // Only polygon, project version, geometry and kill messages trigger a redraw, and
            // redraw(false) keeps the current zoom; all other messages are ignored.
            boolean reload =
                (msg == Messenger.Message.ProjectPolygonModified) ||
                (msg == Messenger.Message.ProjectVersionChanged) ||
                (msg == Messenger.Message.ReceiverGeometryChanged) ||
                (msg == Messenger.Message.ShotGeometryChanged) ||
                (msg == Messenger.Message.ShotKilled) ||
                (msg == Messenger.Message.ReceiverKilled);
            
            if (reload)
            {
                redraw(false);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Saves the current view so restoreViewer or redraw can return to it; exceptions here are
     * discarded without reporting.
     */
    public void clearViewer()
    {
      try { getViewer().saveView(); } catch(Exception ex){}
    }
    
    public void restoreViewer()
    {
      try { getViewer().restoreView(); } catch(Exception ex){}
      
    }
    
    public void addPickListener(PickListener listener)
    {
        try
        {
            // Null listeners are ignored. A duplicate is added again and then receives each
            // callback twice.
            if (listener != null)
            {
                _listeners.add(new WeakReference<PickListener>(listener));                
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    protected DatabaseConnection getDatabase()
    {
        // Returns null if reaching the context throws, so callers that dereference the result fail
        // inside their own try blocks.
        try { return RefractionContext.getInstance().getDatabase(); }
        catch (Exception e) { ExceptionMonitor.add(e); return null; }
    }


    /**
     * Builds a point layer for one table. With a filter column it runs one of two filtered query
     * templates and returns a selectable square-symbol layer. Otherwise, or when that branch does
     * not return, it runs the plain XY query and returns an unselectable light gray plus layer.
     * Returns null on any exception.
     */
    protected PointPaintable createLayer(String tableName,String xColumn,String yColumn,String filterString)
    {
        RefractionContext[] tempArray = RefractionRegistry.getContexts();

        try
        {
            PointPaintable layer = new PointPaintable();
            
            // Suffix added to the table name to form the companion XY table that every query
            // reads.
            String tableNameXY = tableName + STRINGS[31];
            
            layer.resetStyle();
            layer.filterEnabled    = false;
            
            RefractionContext context = RefractionContext.getInstance();
            // The trace column is checked only for the two known point tables, so any other table
            // name leaves hasTrace false and disables trace filtering.
            boolean hasTrace = false;
            if (tableName.equalsIgnoreCase(STRINGS[2])) hasTrace = context.shotTable().column_exists(STRINGS[3]);
            if (tableName.equalsIgnoreCase(STRINGS[13])) hasTrace = context.receiverTable().column_exists(STRINGS[3]);
            
            String sqlString = "";
            if (filterString != null)
            {
                // The trace-filtered template needs both the trace column and a checked filter
                // box; otherwise the simpler filter template is used.
                layer.filterEnabled = (hasTrace) && (_filterCheckBox.isSelected());
                if (layer.filterEnabled)
                {
                    sqlString = String.format(
                        STRINGS[36],
                        STRINGS[28],
                        STRINGS[21],
                        STRINGS[3],
                        STRINGS[5],
                        xColumn,
                        yColumn,
                        filterString,
                        tableNameXY,
                        tableName);
                    
                    if (tempArray == null)
                    {
                        sqlString = String.format(
                            STRINGS[35],
                            STRINGS[24],
                            STRINGS[29],
                            xColumn,
                            yColumn,
                            filterString,
                            tableNameXY,
                            tableName);
                    }
                }
                else
                {
                    sqlString = String.format(
                        STRINGS[35],
                        STRINGS[24],
                        STRINGS[29],
                        xColumn,
                        yColumn,
                        filterString,
                        tableNameXY,
                        tableName);
                }

                // The query result becomes the layer's data; the filter column is also passed to
                // the layer.
                Table_Abstract table  = getDatabase().queryTable(tableName, sqlString, Pecos.B);

                layer.setTable(table);
                layer.setFilter(filterString);
                layer.selectable    = true;
                layer.symbol        = Java2D_PointSymbol.FilledSquare;
                layer.optionEnabled = _optionCheckBox.isSelected();
                // Filtered layers normally return here. If they do not, the code below queries
                // again and restyles the same object as a plain layer.
                if (tempArray != null)
                {
                    layer.setXColumn(xColumn);
                    layer.setYColumn(yColumn);
                    return layer;
                }
            }

            // The plain query selects only the X and Y columns from the XY table joined to the
            // base table.
            sqlString = String.format(STRINGS[1],xColumn,yColumn,tableNameXY,tableName);

            Table_Abstract table  = getDatabase().queryTable(tableName, sqlString, Pecos.B);

            layer.setTable(table);
            layer.selectable    = false;
            layer.color         = Color.LIGHT_GRAY;
            layer.symbol        = Java2D_PointSymbol.Plus;
            layer.optionEnabled = false;
            layer.setXColumn(xColumn);
            layer.setYColumn(yColumn);
            
            return layer;
        }
        catch (Exception e){ ExceptionMonitor.add(e); return null; }
    }
    
    public void setPointerLocation(int x,int y)
    {
        // Sets the pointer position in the overlay and repaints; redraw resets it each time it
        // rebuilds.
        try
        {
            _pickPaintable.pointerY = y;
            _pickPaintable.pointerX = x;
            
            
            _viewer.repaint();
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }
    
    public void setEnsemble(Ensemble ensemble)
    {
        try
        {
            // While the point handler is active and holds a pick, incoming ensembles are ignored,
            // so the overlay keeps the one being edited.
            if (_pointEventHandler != null)
            {
                if (_pointEventHandler.active == true && _pointEventHandler.picked == true)
                {
                    return;
                }
            }
            
            _pickPaintable.ensemble = ensemble;
            _viewer.repaint();
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }
    
    public PlotPanel getViewer()
    {
        return _viewer;
    }
    
    /**
     * Returns early when no column list is loaded. Otherwise it redraws only when the selection
     * equals one of two exact names or starts with one of two prefixes.
     */
    public void onSelectionChanged()
    {
        try
        {
            if (_stringValues == null) return;
            
            String cmd = _stringSelector.getSelectedString();
            
            boolean redraw = false;
            if (cmd.equalsIgnoreCase(STRINGS[42]) ||
                cmd.equalsIgnoreCase(STRINGS[19]) ||
                cmd.startsWith      (STRINGS[26]) ||
                cmd.startsWith      (STRINGS[7])
                )
            {
                redraw = true;
            }
            
            if (redraw)
            {
                redraw(false);
            }
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }
    
    /**
     * Takes effect on the next redraw, which clears the canvas and adds back only what is left in
     * this list.
     */
    public void clearHighlights()
    {
        _highlights.clear();
    }
    
    /**
     * Wraps the paint listener with its order; null is ignored. Nothing shows until the next
     * redraw.
     */
    public void addHighlight(PaintListener layer,int index)
    {
        try
        {
            if (layer == null) return;
            PaintableLayer highlight = new PaintableLayer();
            highlight.paintable = layer;
            highlight.order = index;
            
            _highlights.add(highlight);
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }
    
    /**
     * Only sets the overlay flag, with no repaint.
     */
    public void setOverlayEnabled(boolean flag)
    {
      try
      {
        _pickPaintable.overlayEnabled = flag;
      }
      catch (Exception e){ ExceptionMonitor.add(e); }
    }
    
    
    /**
     * Rebuilds the whole canvas in this order: pointer reset, optional view save, clear,
     * highlights, basemap flow counter, point layers for the plane, pick overlay, axis order,
     * labels, fitView and handler rebuild. restoreView then runs even if the rebuild threw. With
     * clearZoom false the view saved at the start replaces the fitted extent; with true no save
     * happens, so the restore uses the last view saved elsewhere.
     */
    public void redraw(boolean clearZoom)
    {
        RefractionContext[] tempArray = RefractionRegistry.getContexts();

        try
        {
            // Resets the pointer so a stale position from the old layers is not kept.
            _pickPaintable.pointerY = -9999;
            _pickPaintable.pointerX = -9999;
            
            if (clearZoom == false) getViewer().saveView();
            
            PlotCanvas canvas  = _viewer.getCanvas();
            canvas.clear();
            
            // Highlights are added first with their own order values, before any layer below.
            for (PaintableLayer highlight : _highlights)
            {
                canvas.addPaintable(highlight.paintable, highlight.order);
                
                if (tempArray == null) return;
            }
            
            // X and Y columns are fixed; the filter column falls back to a default when no column
            // list is loaded.
            String xString    = STRINGS[41];
            String yString    = STRINGS[9];
            String filterX    = STRINGS[17];
            
            if (_stringValues != null)
            {
                filterX    = _stringSelector.getSelectedString();
            }

            _pickPaintable.xColumn = xString;
            _pickPaintable.yColumn  = yString;
            // Both sides of this test are fixed entries, so it gives the same result on every
            // redraw.
            _basemapEnabled  = (xString.equalsIgnoreCase(STRINGS[25]) && yString.equalsIgnoreCase(STRINGS[0]));

            if (_basemapEnabled)
            {
                RefractionContext context = RefractionContext.getInstance();
                FlowCounter flow = context.getFlowCounter();
                
                // The flow counter is drawn only when it reports itself valid.
                if (flow.isValid()) canvas.addPaintable(flow, -9999);
            }
            
            // Both are cleared first, so a plane that builds only one layer leaves the other null
            // for the click handling.
            _receiverLayer = null;
            _shotLayer     = null;
            
            // Sparse draws both tables unfiltered, so neither is selectable. It adds the CMP
            // gather layer only when the manager holds at least one gather.
            if (_pickPlane == PickPlaneEnum.Sparse)
            {
                _shotLayer     = createLayer(STRINGS[2], xString, yString, null);
                canvas.addPaintable(_shotLayer, -9999);
                
                _receiverLayer = createLayer(STRINGS[13], xString, yString, null);
                canvas.addPaintable(_receiverLayer, -9999);
                
                RefractionContext refContext = RefractionContext.getInstance();
                SparseCmpGatherManager gatherManager = refContext.getGatherManager();
                
                if (gatherManager.size() > 0)
                {
                    CmpGatherLayer cmpGatherLayer = new CmpGatherLayer(gatherManager);
                    canvas.addPaintable(cmpGatherLayer, -9999);
                }
            }

            // Bin and Offset both draw the two tables with the selected filter column.
            if (_pickPlane == PickPlaneEnum.Bin)
            {
                _shotLayer     = createLayer(STRINGS[2], xString, yString, filterX);
                canvas.addPaintable(_shotLayer, -9999);
                
                _receiverLayer = createLayer(STRINGS[13], xString, yString, filterX);
                canvas.addPaintable(_receiverLayer, -9999);
            }

            if (_pickPlane == PickPlaneEnum.Shot)
            {
                // With a basemap and the secondary box checked, the receivers are drawn unfiltered
                // before the filtered shots; the Receiver branch below mirrors this.
                if (_basemapEnabled && _secondaryCheckBox.isSelected())
                {
                    _receiverLayer = createLayer(STRINGS[13], xString, yString, null);
                    canvas.addPaintable(_receiverLayer, -9999);
                }
                
                _shotLayer = createLayer(STRINGS[2], xString, yString, filterX);
                canvas.addPaintable(_shotLayer, -9999);
            }

            if (_pickPlane == PickPlaneEnum.Receiver)
            {
                if (_basemapEnabled && _secondaryCheckBox.isSelected())
                {
                    _shotLayer = createLayer(STRINGS[2], xString, yString, null);
                    canvas.addPaintable(_shotLayer, -9999);
                }
                
                _receiverLayer = createLayer(STRINGS[13], xString, yString, filterX);
                canvas.addPaintable(_receiverLayer, -9999);
            }
            
            if (_pickPlane == PickPlaneEnum.Offset)
            {
                _shotLayer     = createLayer(STRINGS[2], xString, yString, filterX);
                canvas.addPaintable(_shotLayer, -9999);
                
                _receiverLayer = createLayer(STRINGS[13], xString, yString, filterX);
                canvas.addPaintable(_receiverLayer, -9999);
            }
            
            // The overlay is told the current plane and added after all point layers.
            _pickPaintable.pickPlane = _pickPlane;
            canvas.addPaintable(_pickPaintable, -9999);
                
            // A basemap sets the basemap axis order; without one the normal order is used.
            if (_basemapEnabled)
            {
                canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
            }

            if (!_basemapEnabled || tempArray == null)
            {
                canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Normal);
            }
            
            _viewer.setXLabel(xString);
            _viewer.setYLabel(yString);
            _viewer.setZLabel(filterX);
            
            // fitView fits the extent to the new layers; the restoreView that follows can then
            // override it with a saved view.
            canvas.fitView();
            
            updateEventHandlers();
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
        
        try
        {
          // Runs even if the rebuild above threw, so a saved zoom is still applied.
          getViewer().restoreView();
        } catch(Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * Clears the canvas handlers, then attaches the custom handler if set and at most one built-in
     * handler chosen by mode index and plane. Index 2 uses the point picker, index 0 the bin click
     * or trace handler, and index 1 or the Offset plane the polygon picker. Example: Offset has
     * one combo item at index 0; no index-0 case matches it, and the Offset test below gives it
     * the polygon picker.
     */
    protected void updateEventHandlers()
    {
        RefractionContext[] tempArray = RefractionRegistry.getContexts();

        try
        {
            PlotCanvas canvas  = _viewer.getCanvas();
            
            canvas.clearHandlers();
            canvas.clearHandlers();
            
            if (_customHandler != null) canvas.addHandler(_customHandler);
            
            // Handlers are created once and kept, so their picked, moved and polygon state lasts
            // across rebuilds.
            if (_pointEventHandler == null)
            {
                _pointEventHandler = new PointEventHandler();
                _pointEventHandler.addListener(this);
            }
            
            if (_traceEventHandler == null)
            {
                _traceEventHandler = new TraceEventHandler(canvas);
                _traceEventHandler.addListener(this);
            }
            
            // Tracking is refreshed from the checkbox on every rebuild; the track checkbox action
            // calls this method for that.
            _traceEventHandler.trackingEnabled = _trackCheckBox.isSelected();
            
            if (_binEventHandler == null)
            {
                _binEventHandler   = new ClickEventHandler(1);
                _binEventHandler.addListener(this);
            }
            
            // Point mode turns the handler off, then passes the overlay's ensemble with a key that
            // depends on the plane. The handler is attached only if active is true after those
            // calls; otherwise a message goes to standard error and no built-in handler is
            // attached.
            if (_modeCombo.getSelectedIndex() == 2)
            {
                _pointEventHandler.active = false;

                if (_pickPlane == PickPlaneEnum.Shot   ) _pointEventHandler.setEnsemble(_pickPaintable.ensemble, STRINGS[11]);
                if (_pickPlane == PickPlaneEnum.Receiver) _pointEventHandler.setEnsemble(_pickPaintable.ensemble, STRINGS[6]);
                
                if (_pointEventHandler.active == true)
                {
                    canvas.addHandler(_pointEventHandler);
                    if (tempArray != null) return;
                }
                
                System.err.println(STRINGS[32]);
                
                return;
            }
            
            if (_modeCombo.getSelectedIndex() == 0)
            {
                // Bin and Sparse use the click handler. Shot and Receiver use the trace handler
                // bound to that plane's layer, so its selectedIndex refers to rows of that layer.
                if (_pickPlane == PickPlaneEnum.Bin || _pickPlane == PickPlaneEnum.Sparse)
                {
                    canvas.addHandler(_binEventHandler);
                    return;
                }
                
                if (_pickPlane == PickPlaneEnum.Receiver)
                {
                    canvas.addHandler(_traceEventHandler);
                    _traceEventHandler.layer = _receiverLayer;
                    return;
                }
                
                if (_pickPlane == PickPlaneEnum.Shot)
                {
                    canvas.addHandler(_traceEventHandler);
                    _traceEventHandler.layer = _shotLayer;
                    return;
                }
            }
            
            // Any other mode index outside the Offset plane gets no built-in handler.
            if (_modeCombo.getSelectedIndex() != 1 && _pickPlane != PickPlaneEnum.Offset)
            {
                return;
            }
            
            if (_polygonEventHandler == null)    
            {
                // The picker is created once as a closed polygon; handleGenericObjectListener
                // reads its points when it finishes.
                _polygonEventHandler = new PointPicker();
                _polygonEventHandler.addListener(this);
                _polygonEventHandler.closed = true;
            }

            canvas.addHandler(_polygonEventHandler);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Shot and Receiver list their own table's columns; Bin, Sparse and Offset list columns common
     * to both tables. The selector is emptied, then disabled if no list was found or refilled from
     * the list.
     */
    public void reloadStringList()
    {
        try
        {
            _stringValues = null;
            
            if (_pickPlane == PickPlaneEnum.Shot   ) _stringValues = getDatabase().getColumnNames(STRINGS[2]);
            if (_pickPlane == PickPlaneEnum.Receiver) _stringValues = getDatabase().getColumnNames(STRINGS[13]);
            
            if (_pickPlane == PickPlaneEnum.Bin   ) _stringValues = getDatabase().intersectColumns(STRINGS[13], STRINGS[2]);
            if (_pickPlane == PickPlaneEnum.Sparse) _stringValues = getDatabase().intersectColumns(STRINGS[13], STRINGS[2]);
            if (_pickPlane == PickPlaneEnum.Offset) _stringValues = getDatabase().intersectColumns(STRINGS[13], STRINGS[2]);
            
            _stringSelector.removeAllItems();

            _stringSelector.setEnabled(_stringValues != null);

            if (_stringValues != null) _stringSelector.setStringArray(_stringValues);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
        
    /**
     * Rebuilds the mode items for the new plane: one plane-specific item for Shot, Receiver, Bin
     * or Sparse, a shared item, then a third item for Shot or Receiver. The old index is clamped
     * to the new count; for example, index 2 in Shot becomes min(2, 1) = 1 when switching to Bin.
     */
    public void setPickPlane(PickPlaneEnum plane)
    {
        try
        {
            _pickPlane = plane;
            
            // Blocks the item events fired by removeAllItems, addItem and setSelectedIndex, so
            // updateEventHandlers does not run against a half-built combo.
            _suppressEvents = true;            
            int index = _modeCombo.getSelectedIndex();
            
            _modeCombo.removeAllItems();
            
            if (_pickPlane == PickPlaneEnum.Shot   ) _modeCombo.addItem(STRINGS[16]);

            if (_pickPlane == PickPlaneEnum.Receiver) _modeCombo.addItem(STRINGS[18]);
            
            if (_pickPlane == PickPlaneEnum.Bin) _modeCombo.addItem(STRINGS[40]);

            if (_pickPlane == PickPlaneEnum.Sparse) _modeCombo.addItem(STRINGS[12]);
            
            if (_pickPlane == PickPlaneEnum.Shot   ) _secondaryCheckBox.setText(STRINGS[22]);
            
            if (_pickPlane == PickPlaneEnum.Receiver) _secondaryCheckBox.setText(STRINGS[8]);
            
            // Hidden only for Bin; Sparse and Offset still show it with its previous text, though
            // redraw reads it only for Shot and Receiver.
            _secondaryCheckBox.setVisible(_pickPlane != PickPlaneEnum.Bin);
            
            _modeCombo.addItem(STRINGS[34]);

            
            if (_pickPlane == PickPlaneEnum.Shot   ) _modeCombo.addItem(STRINGS[38]);
            if (_pickPlane == PickPlaneEnum.Receiver) _modeCombo.addItem(STRINGS[37]);
            _modeCombo.setSelectedIndex(Math.min(index, _modeCombo.getItemCount() - 1));
            
            _suppressEvents = false;

            // Once the combo is stable: reload the column list, redraw with the zoom reset, then
            // rebuild the handlers again.
            reloadStringList();
            redraw(true);
            updateEventHandlers();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * Returns a new empty vertical layout widget, or null after reporting a failure.
     */
    protected JComponent createPanel()
    {
        try
        {
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            
            return panel;
        }
        catch (Exception e) { ExceptionMonitor.add(e); return null; }
    }


    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            // Only mode combo events outside suppression rebuild the handlers. A selection change
            // fires both a deselect and a select event, so the rebuild runs twice.
            if (e.getSource() != _modeCombo) return;
            if (_suppressEvents) return;
            
            updateEventHandlers();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
          // The context is fetched up front but used only by the polygon button branch.
          RefractionContext context   = RefractionContext.getInstance();
          
          // The display checkboxes rebuild every layer with the zoom kept. The label box, further
          // down, only repaints.
          if (e.getSource() == _secondaryCheckBox ||
              e.getSource() == _optionCheckBox    ||
              e.getSource() == _filterCheckBox)
          {
              redraw(false);
              return;
          }
          
          if (e.getSource() == _trackCheckBox)
          {
              updateEventHandlers();
              return;
          }
          
          if (e.getSource() == _labelCheckBox)
          {
              _pickPaintable.labelsVisible = _labelCheckBox.isSelected();
              _viewer.repaint();
              return;
          }

          // Reload refreshes only the column list and does not redraw until a selection event
          // arrives.
          if (e.getSource() == _reloadButton)
          {
              reloadStringList();
              return;
          }
          
          if (e.getSource() == refreshButton)
          {
              redraw(false);
              return;
          }
          
          if (_polygonButton == e.getSource())
          {
            // Clears the flow counter, tells the context its polygon changed, then broadcasts the
            // change with this widget as sender.
            context.getFlowCounter().clear();
            context.polygonModified();
            
            Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this);
            return;
          } 
        }
        catch (Exception ee) { ExceptionMonitor.add(ee); }
    }

    /**
     * Returns the click handler's last plot and world coordinates; the handler exists once
     * updateEventHandlers has run, which the constructor does.
     */
    public int getBinX()
    {
        return _binEventHandler.plotX;
    }
    
    public int getBinY()
    {
        return _binEventHandler.plotY;
    }
    
    public double getWorldX()
    {
        return _binEventHandler.worldX;
    }
    
    public double getWorldY()
    {
        return  _binEventHandler.worldY;
    }

    /**
     * Single dispatcher for the column selector and the four pick handlers. It tests the event
     * source in order and returns after the first matching branch.
     */
    public void handleGenericObjectListener(Object source,Object event)
    {
        RefractionContext[] tempArray = RefractionRegistry.getContexts();
        
        try
        {
            if (source == _stringSelector            )
            {
                redraw(false);
                return;
            }
            
            RefractionContext context  = RefractionContext.getInstance();
            
            // A pick sends shotPicked or receiverPicked for the matching plane. A move first sets
            // the mode back to 0, which rebuilds the handlers when events are not suppressed, then
            // sends shotMoved or receiverMoved.
            if (source == _pointEventHandler)
            {
                if (_pointEventHandler.picked)
                {
                    for (WeakReference<PickListener> ref : _listeners)
                    {
                        PickListener listener = ref.get();
                        if (listener != null)
                        {
                            if (_pickPlane == PickPlaneEnum.Shot   )
                            {
                                listener.shotPicked(_pointEventHandler.pickX, _pointEventHandler.pickY);
                            }

                            if (_pickPlane == PickPlaneEnum.Receiver) listener.receiverPicked(_pointEventHandler.pickX, _pointEventHandler.pickY);
                        }
                        
                        if (tempArray == null) break;
                    }
                }
                else if (_pointEventHandler.moved)
                {
                    _modeCombo.setSelectedIndex(0);
                    
                    for (WeakReference<PickListener> ref : _listeners)
                    {
                        PickListener listener = ref.get();
                        if (listener != null)
                        {
                            if (_pickPlane == PickPlaneEnum.Shot   ) listener.shotMoved(_pointEventHandler.pickX, _pointEventHandler.pickY);
                            if (_pickPlane == PickPlaneEnum.Receiver) listener.receiverMoved(_pointEventHandler.pickX, _pointEventHandler.pickY);
                        }
                        
                        if (tempArray == null) break;
                    }
                    
                }
                
                return;
            }
            
            if (source == _polygonEventHandler)
            {
                // The event is ignored while the polygon is being edited, before it is finished,
                // or when it has fewer than three points.
                if (_polygonEventHandler.editing == true) return;
                if (_polygonEventHandler.finished   == false) return;
                
                int n = _polygonEventHandler.getPointCount();
                if (_polygonEventHandler.getPointCount() < 3) return;
                
                FlowCounter flowCounter  = RefractionContext.getInstance().getFlowCounter();
                
                // Vertices go into new arrays on the shared flow counter; a triangle gives n = 3
                // and two arrays of three values each.
                flowCounter.xValues  = new double[n];
                flowCounter.yValues  = new double[n];
                
                for (int i=0;i<n;++i)
                {
                    flowCounter.xValues[i] = _polygonEventHandler.getX(i);
                    flowCounter.yValues[i] = _polygonEventHandler.getY(i);
                    
                    if (tempArray == null) return;
                }
                
                // The context is notified before the broadcast goes out, so receivers see the new
                // polygon.
                RefractionContext.getInstance().polygonModified();
                Messenger.broadcast(Messenger.Message.ProjectPolygonModified, source, null);
                
                return;
            }


            if (source == _traceEventHandler)
            {
                // A negative selectedIndex means the trace handler hit nothing. In the Receiver
                // plane, receiverSelected is sent only when traceOffset is negative.
                if (_pickPlane == PickPlaneEnum.Receiver)
                {
                    int index = _traceEventHandler.selectedIndex;
                    if (index < 0) return;
                    
                    for (WeakReference<PickListener> ref : _listeners)
                    {
                        PickListener listener = ref.get();
                        
                        if (tempArray == null)
                        {
                            if (listener != null)
                            {
                                if (_traceEventHandler.traceOffset >= 0)
                                {
                                    listener.traceOffsetChanged(index,_traceEventHandler.traceOffset);
                                }
                                listener.shotSelected(index);
                            }
                            return;
                        }
                        
                        if (listener != null)
                        {
                            if (_traceEventHandler.traceOffset < 0)
                            {
                                listener.receiverSelected(index);
                            }
                        }
                    }
                }
                else if (_pickPlane == PickPlaneEnum.Shot)
                {
                    // In the Shot plane, traceOffsetChanged is sent when traceOffset is zero or
                    // more, and shotSelected otherwise.
                    int index = _traceEventHandler.selectedIndex;
                    if (index < 0) return;
                    
                    for (WeakReference<PickListener> ref : _listeners)
                    {
                        PickListener listener = ref.get();
                        
                        if (listener != null)
                        {
                          if (_traceEventHandler.traceOffset >= 0)
                          {
                              listener.traceOffsetChanged(index,_traceEventHandler.traceOffset);
                              if (tempArray == null) listener.shotSelected(index);
                          }
                          else
                          {
                            listener.shotSelected(index);
                          }
                        }
                        
                        if (tempArray == null) break;
                    }
                    
                }
                
                return;
            }

            if (source == _binEventHandler)
            {
                // A Bin click on a basemap with a 2D bin grid maps the world point to its nearest
                // lookup index.
                if (_pickPlane == PickPlaneEnum.Bin &&
                    _basemapEnabled && context.has2DBinGrid())
                {
                    int index = context.getCoordinateLookup().nearestIndex(_binEventHandler.worldX, _binEventHandler.worldY);
                    
                    // With broadcastSelection set, the selection goes out through Messenger and
                    // the direct binSelected calls below are skipped.
                    if (_binEventHandler.broadcastSelection)
                    {
                        Messenger.broadcastBin2DSelected(this, index);
                    }
                    
                    if (!_binEventHandler.broadcastSelection || tempArray == null)
                    {
                        for (WeakReference<PickListener> ref : _listeners)
                        {
                            PickListener listener = ref.get();
                            
                            if (tempArray == null)
                            {
                                if (listener != null) listener.receiverSelected(index);
                                return;
                            }
                            
                            if (listener != null)
                            {
                                listener.binSelected(index);
                            }
                        }
                    }
                }
                
                // A Sparse click on a 3D basemap fills the shared ensemble with the nearest CMP
                // gather. It then fills the headers from the trace table, processes the ensemble,
                // makes it active and sends ensembleChanged.
                if (_pickPlane == PickPlaneEnum.Sparse &&
                    _basemapEnabled && context.is3D())
                {
                    RefractionContext refContext = RefractionContext.getInstance();
                    
                    SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
                    
                    gatherManager.selectNearestCMP(_binEventHandler.worldX, _binEventHandler.worldY,_selectedEnsemble);
                    
                    refContext.getTraceSource().traceTable().fillEnsembleHeaders(_selectedEnsemble);
                    refContext.process(_selectedEnsemble, true, true);
                    refContext.setActiveEnsemble(_selectedEnsemble);
                    
                    for (WeakReference<PickListener> ref : _listeners)
                    {
                        PickListener listener = ref.get();
                        
                        if (tempArray == null) break;
                        
                        if (listener != null)
                        {
                            listener.ensembleChanged(_selectedEnsemble);
                        }
                    }
                }

                // A Bin click on a 3D basemap can pass both this test and the 2D one above, and
                // then both blocks run. Here the world point is set on the grid conversion, and
                // its P and Q fields are sent as the grid coordinates.
                if (_pickPlane == PickPlaneEnum.Bin &&
                    _basemapEnabled && context.is3D())
                {
                    context.getGridConversion().setWorldLocation(_binEventHandler.worldX, _binEventHandler.worldY);
                    
                    int gridX = context.getGridConversion().P;
                    int gridY = context.getGridConversion().Q;

                    if (_binEventHandler.broadcastSelection)
                    {
                        Messenger.broadcastBin3DSelected(this, gridX, gridY);
                        
                        if (tempArray != null) return;
                    }
                    
                    for (WeakReference<PickListener> ref : _listeners)
                    {
                        PickListener listener = ref.get();
                        
                        if (tempArray == null) return;
                        
                        if (listener != null)
                        {
                            listener.gridPointSelected(gridX, gridY);
                        }
                    }
                }
                
                if (_pickPlane == PickPlaneEnum.Shot)
                {
                    // The clicked plot position is mapped to a shot layer row; a negative result
                    // means no shot was hit.
                    int index = _shotLayer.findIndex(_binEventHandler.plotX, _binEventHandler.plotY);
                    
                    if (index < 0) return;

                    // With broadcastSelection set, the shot selection goes out through Messenger
                    // instead of the direct shotSelected calls.
                    if (_binEventHandler.broadcastSelection)
                    {
                        Messenger.broadcastShotSelected(this, index);

                        if (tempArray != null) return;
                    }

                    for (WeakReference<PickListener> ref : _listeners)
                    {
                        PickListener listener = ref.get();
                        
                        if (tempArray == null)
                        {
                            if (listener != null) listener.receiverSelected(index);
                            return;
                        }
                        
                        if (listener != null)
                        {
                            listener.shotSelected(index);
                        }
                    }
                }
                
                // All planes except Receiver stop here. Receiver looks the click up in the
                // receiver layer and broadcasts it or calls receiverSelected.
                if (_pickPlane != PickPlaneEnum.Receiver) return;
                
                int index = _receiverLayer.findIndex(_binEventHandler.plotX, _binEventHandler.plotY);
                if (index < 0) return;
                
                if (_binEventHandler.broadcastSelection)
                {
                    Messenger.broadcastReceiverSelected(this, index);
                    
                    if (tempArray != null) return;
                }
                
                for (WeakReference<PickListener> ref : _listeners)
                {
                    PickListener listener = ref.get();
                    
                    if (tempArray == null) return;
                    
                    if (listener != null)
                    {
                        listener.receiverSelected(index);
                    }
                }
            }
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }
}
