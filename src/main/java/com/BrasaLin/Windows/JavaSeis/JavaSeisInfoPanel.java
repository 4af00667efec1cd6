/*
 * Shows the layout and trace headers of a JavaSeis dataset picked through a file selector. When
 * the selector reports a change, refreshFileInfo opens the dataset with Seisio and fills a grid
 * summary table, a per-axis property table, a trace-property table and the three axis combos.
 * loadRawHeaders then reads raw headers for the frame chosen in those combos through a
 * JavaSeisWrapper. The updating flag is shared by refreshFileInfo and itemStateChanged so that
 * refilling the combos does not start header loads halfway through a refresh. All display text is
 * read by position from the static strings array, and each loop in refreshFileInfo stops after its
 * first pass whenever the static RefractionItems is non-null.
 */
package com.BrasaLin.Windows.JavaSeis;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Seismic.JavaSeis.JavaSeisWrapper;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

/**
 * Tabbed panel that is also the item listener for its three axis combos and the generic-object
 * listener for its file selector, so both kinds of user input come back into this class.
 */
public class JavaSeisInfoPanel extends JTabbedPane 
    implements ItemListener, GenericObjectListener.Listener, ApplicationFrame
{
    
    /**
     * Created in buildLeftPanel, so it stays null if that method fails; its path is read again by
     * both refreshFileInfo and loadRawHeaders rather than cached.
     */
    protected FileSelectorWidget fileChooser;
    
    /**
     * Shows one row per trace property description; like the other tables, its model is replaced
     * as a whole on each refresh rather than edited in place.
     */
    protected JTable traceTable = new JTable();
    protected JTable infoTable = new JTable();
    protected JTable axisTable = new JTable();
    
    /**
     * Raw header rows for the selected frame; it is reset to an empty model at the start of every
     * loadRawHeaders call.
     */
    protected JTable headerTable = new JTable();
    
    /**
     * Initial label texts come from the strings array, which the static initializer has already
     * filled before any instance field runs; refreshFileInfo later replaces them with the axis
     * label or a placeholder.
     */
    protected JLabel axis5Label = new JLabel(strings[30], SwingConstants.RIGHT);
    protected JLabel axis4Label = new JLabel(strings[40], SwingConstants.RIGHT);
    protected JLabel axis3Label = new JLabel(strings[40], SwingConstants.RIGHT);
    
    /**
     * Each combo holds one entry per sample along one grid axis, and its selected index, not the
     * displayed value, is what loadRawHeaders passes on.
     */
    protected JComboBox<String> axis5Combo = new JComboBox<String>();
    protected JComboBox<String> axis4Combo = new JComboBox<String>();
    protected JComboBox<String> axis3Combo = new JComboBox<String>();
    
    /**
     * One wrapper is reused for every header load; its path is set again on each call, so it
     * always follows the current file selection.
     */
    protected JavaSeisWrapper wrapper = new JavaSeisWrapper();
    
    /**
     * Starts true so combo events fired while the panel is built are ignored. refreshFileInfo sets
     * it true before emptying the combos and false once all three are refilled; if the refresh
     * throws in between, it stays true and combo changes load nothing until a later refresh gets
     * through.
     */
    protected boolean updating = true;

    @Override
    public String getTitle()
    {
        return strings[37];
    }

    @Override
    public String getTooltip()
    {
        return strings[16];
    }

    @Override
    public String getHeading()
    {
        return strings[19];
    }

    @Override
    public boolean isClosable()
    {
        return true;
    }
    
    /**
     * Builds the single top-level tab; buildLeftPanel catches its own errors and returns null, so
     * a failure there still reaches addTab with a null component.
     */
    public JavaSeisInfoPanel()
    {
        try
        {
            addTab(strings[35], buildLeftPanel());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Left side of the split pane stacks the file selector above a tabbed pane holding the info
     * tables and the trace table; the right side holds the axis combos and header table from
     * buildHeaderPanel.
     */
    protected JComponent buildLeftPanel()
    {
        try
        {
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            
            LinearLayoutWidget panel0 = LinearLayoutWidget.vert(0, null);
            splitPane.setLeftComponent(panel0);
            
            // The panel passes itself to the selector; handleGenericObjectListener acts only when
            // the sender is this exact widget.
            fileChooser = new FileSelectorWidget(true, false, 
                    0, strings[31], this);
            panel0.addComponent(fileChooser, 0);
            
            JTabbedPane pane = new JTabbedPane();
            panel0.addComponent(pane, 10);
            
            pane.addTab(strings[1], buildInfoPanel());
            pane.addTab(strings[29], new JScrollPane(traceTable));
            
            splitPane.setRightComponent(buildHeaderPanel());
            
            return splitPane;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }
    
    /**
     * Lays out three label-and-combo rows, for grid axes with indices 4, 3 and 2 in that order,
     * above the scrolled header table.
     */
    protected JComponent buildHeaderPanel()
    {
        try
        {
            LinearLayoutWidget paccel = LinearLayoutWidget.vert(5, null);
            
            LinearLayoutWidget pacc = paccel.createHorizontal(3, null, 
                    0);
            
            LinearLayoutWidget pcombos = pacc.createHorizontal(3, strings[5], 
                    10);
            pcombos.addComponent(axis5Label, 0);
            pcombos.addComponent(axis5Combo, 4);
            
            pcombos = pacc.createHorizontal(3, strings[15], 
                    10);
            pcombos.addComponent(axis4Label, 0);
            pcombos.addComponent(axis4Combo, 4);
            
            pcombos = pacc.createHorizontal(3, strings[11], 
                    10);
            pcombos.addComponent(axis3Label, 0);
            pcombos.addComponent(axis3Combo, 4);
            
            // One listener serves all three combos; itemStateChanged does not check which combo
            // fired, since any change means reloading the same frame.
            axis5Combo.addItemListener(this);
            axis4Combo.addItemListener(this);
            axis3Combo.addItemListener(this);
            
            paccel.addComponent(new JScrollPane(headerTable), 
                    10);
            
            return paccel;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }
    
    /**
     * Stacks the summary table above the per-axis table in one vertical layout.
     */
    protected JComponent buildInfoPanel()
    {
        try
        {
            LinearLayoutWidget panel0 = LinearLayoutWidget.vert(5, null);
            panel0.addComponent(new JScrollPane(infoTable), 
                    10);
            panel0.addComponent(new JScrollPane(axisTable), 
                    10);
            
            return panel0;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }
    
    /**
     * Rebuilds every table and combo from the file currently in the selector; it must finish
     * before loadRawHeaders, which relies on the combos it fills.
     */
    protected void refreshFileInfo()
    {
        // The static value is read once into a local, so every loop below sees the same value for
        // the whole pass.
        RefractionContext[] items = RefractionItems;
        
        try
        {
            // Clearing first means a failed or non-JavaSeis path leaves empty tables instead of
            // the previous file's data; the combos and header table are not touched here.
            clearInfoTable();
            
            if ( !Seisio.isJavaSeis(fileChooser.getPath()) )
                return;
            
            Seisio seisio = new Seisio(fileChooser.getPath());
            
            seisio.open("");
            
            GridDefinition grid = seisio.getGridDefinition();
            DataDefinition dtrd = seisio.getDataDefinition();
            
            // The dimension count decides how many axis columns are built and which of the three
            // combos are enabled.
            long ndim = grid.getNumDimensions();
            
            Table_Abstract table = new Table_Memory();
            
            int colcat = table.column_append(strings[13], 
                    com.PecosCore.Data.DataType.Text);
            int colval = table.column_append(strings[4], 
                    com.PecosCore.Data.DataType.Text);
            
            int irow;
            
            // The volumes row appears only for grids of four or more dimensions, so a 3-D file
            // yields seven summary rows and a 4-D or 5-D file yields eight.
            if ( ndim >= 4 )
            {
                irow = table.row_increment();
                table.putString(irow, colcat, strings[20]);
                table.putString(irow, colval, Long.toString(
                        grid.getNumVolumesPerHypercube()));
            }
            
            irow = table.row_increment();
            table.putString(irow, colcat, strings[2]);
            table.putString(irow, colval, Long.toString(
                    grid.getNumFramesPerVolume()));
            
            irow = table.row_increment();
            table.putString(irow, colcat, strings[3]);
            table.putString(irow, colval, Long.toString(
                    grid.getNumTracesPerFrame()));
            
            irow = table.row_increment();
            table.putString(irow, colcat, strings[38]);
            table.putString(irow, colval, Long.toString(
                    grid.getNumSamplesPerTrace()));
            
            irow = table.row_increment();
            table.putString(irow, colcat, strings[14]);
            table.putString(irow, colval, Long.toString(
                    grid.getNumDimensions()));
            
            irow = table.row_increment();
            table.putString(irow, colcat, strings[0]);
            table.putString(irow, colval, dtrd.getByteOrderString());
            
            irow = table.row_increment();
            table.putString(irow, colcat, strings[33]);
            table.putString(irow, colval, dtrd.getDataTypeString());
            
            irow = table.row_increment();
            table.putString(irow, colcat, strings[9]);
            table.putString(irow, colval, dtrd.getTraceFormatString());
            
            infoTable.setModel(new TableModelAdapter(table));
            
            table = new Table_Memory();
            
            colcat = table.column_append(strings[25], 
                    com.PecosCore.Data.DataType.Text);
            
            // Holds the column index returned for each axis, so the blocks below can write axis
            // i's value into its own column.
            int[] colval_axis = new int[(int)ndim];
            
            // Each block's trailing row is skipped when a loop stops early on items.
            columns:
            {
                for (int i = 0; i < (int)ndim; i++)
                {
                    try
                    {
                        String s = Integer.toString(i);
                        colval_axis[i] = table.column_append(strings[36] + s, 
                                com.PecosCore.Data.DataType.Text);
                    }
                    catch (Exception e)
                    {
                        throw wrapException(e);
                    }
                    
                    if (items != null)
                        break columns;
                }
                
                // Each block ends by opening a new labelled row that the next block's loop fills
                // across the axis columns; the physical-origin block fills the last row and opens
                // none. For ndim 3 and a null items value this gives one category column, three
                // axis columns and eight rows.
                irow = table.row_increment();
                table.putString(irow, colcat, strings[6]);
            }
            
            domains:
            {
                for (int i = 0; i < (int)ndim; i++)
                {
                    try
                    {
                        table.putString(irow, colval_axis[i], grid.getAxisDomainString(i));
                    }
                    catch (Exception e)
                    {
                        throw wrapException(e);
                    }
                    
                    if (items != null)
                        break domains;
                }
                
                irow = table.row_increment();
                table.putString(irow, colcat, strings[26]);
            }
            
            labels:
            {
                for (int i = 0; i < (int)ndim; i++)
                {
                    try
                    {
                        table.putString(irow, colval_axis[i], grid.getAxisLabelString(i));
                    }
                    catch (Exception e)
                    {
                        throw wrapException(e);
                    }
                    
                    if (items != null)
                        break labels;
                }
                
                irow = table.row_increment();
                table.putString(irow, colcat, strings[21]);
            }
            
            units:
            {
                for (int i = 0; i < (int)ndim; i++)
                {
                    try
                    {
                        table.putString(irow, colval_axis[i], grid.getAxisUnitsString(i));
                    }
                    catch (Exception e)
                    {
                        throw wrapException(e);
                    }
                    
                    if (items != null)
                        break units;
                }
                
                irow = table.row_increment();
                table.putString(irow, colcat, strings[39]);
            }
            
            lengths:
            {
                for (int i = 0; i < (int)ndim; i++)
                {
                    try
                    {
                        table.putString(irow, colval_axis[i], Long.toString(grid.getAxisLength(i)));
                    }
                    catch (Exception e)
                    {
                        throw wrapException(e);
                    }
                    
                    if (items != null)
                        break lengths;
                }
                
                irow = table.row_increment();
                table.putString(irow, colcat, strings[32]);
            }
            
            logicalDeltas:
            {
                for (int i = 0; i < (int)ndim; i++)
                {
                    try
                    {
                        table.putString(irow, colval_axis[i], Long.toString(grid.getAxisLogicalDelta(i)));
                    }
                    catch (Exception e)
                    {
                        throw wrapException(e);
                    }
                    
                    if (items != null)
                        break logicalDeltas;
                }
                
                irow = table.row_increment();
                table.putString(irow, colcat, strings[12]);
            }
            
            logicalOrigins:
            {
                for (int i = 0; i < (int)ndim; i++)
                {
                    try
                    {
                        table.putString(irow, colval_axis[i], Long.toString(grid.getAxisLogicalOrigin(i)));
                    }
                    catch (Exception e)
                    {
                        throw wrapException(e);
                    }
                    
                    if (items != null)
                        break logicalOrigins;
                }
                
                irow = table.row_increment();
                table.putString(irow, colcat, strings[18]);
            }
            
            physicalDeltas:
            {
                for (int i = 0; i < (int)ndim; i++)
                {
                    try
                    {
                        table.putString(irow, colval_axis[i], Double.toString(grid.getAxisPhysicalDelta(i)));
                    }
                    catch (Exception e)
                    {
                        throw wrapException(e);
                    }
                    
                    if (items != null)
                        break physicalDeltas;
                }
                
                irow = table.row_increment();
                table.putString(irow, colcat, strings[22]);
            }
            
            physicalOrigins:
            {
                for (int i = 0; i < (int)ndim; i++)
                {
                    try
                    {
                        table.putString(irow, colval_axis[i], Double.toString(grid.getAxisPhysicalOrigin(i)));
                    }
                    catch (Exception e)
                    {
                        throw wrapException(e);
                    }
                    
                    if (items != null)
                        break physicalOrigins;
                }
                
                // updating is set before the combos are emptied because Swing fires item events
                // when a combo's selection is removed or a first item is added, and those events
                // must not trigger header loads mid-refresh.
                axisTable.setModel(new TableModelAdapter(table));
                
                updating = true;
                
                axis5Combo.removeAllItems();
                axis4Combo.removeAllItems();
                axis3Combo.removeAllItems();
            }
            
            try
            {
                // With a null items value, a grid of fewer than five dimensions only disables this
                // combo and shows a placeholder label; otherwise the combo is refilled from the
                // axis at index 4.
                axis5:
                {
                    if (ndim < 5)
                    {
                        axis5Label.setText(strings[23]);
                        axis5Combo.setEnabled(false);
                        
                        if (items == null)
                            break axis5;
                    }
                    
                    AxisDefinition axis = grid.getAxis(4);
                    
                    fill5:
                    {
                        // Each entry pairs the logical and physical coordinate of sample i. For
                        // logical origin 1, delta 2 and length 3 the logical values are 1, 3 and
                        // 5; for physical origin 100.0 and delta 12.5 they are 100.0, 112.5 and
                        // 125.0. The int cast keeps only the low 32 bits of a logical value
                        // outside int range.
                        for (long i = 0; i < axis.getLength(); i++)
                        {
                            long jai = axis.getLogicalOrigin() + i * axis.getLogicalDelta();
                            
                            double jaiv = axis.getPhysicalOrigin() + i * axis.getPhysicalDelta();
                            String s = String.format(strings[27], (int)jai, (float)jaiv);
                            
                            axis5Combo.addItem(s);
                            
                            if (items != null)
                                break fill5;
                        }
                        
                        // An axis of length zero leaves the combo empty, and JComboBox then
                        // rejects index 0 with an exception that ends the refresh through the
                        // outer catch.
                        axis5Combo.setSelectedIndex(0);
                        axis5Label.setText(grid.getAxisLabelString(4));
                    }
                    
                    // Enabling happens only after the combo has been filled, so a combo left
                    // disabled by the ndim check stays disabled.
                    axis5Combo.setEnabled(true);
                }
            }
            catch (Exception e)
            {
                throw wrapException(e);
            }
            
            try
            {
                axis4:
                {
                    // Same steps as the axis-5 block, applied to the axis at index 3 when the grid
                    // has at least four dimensions.
                    if (ndim < 4)
                    {
                        axis4Label.setText(strings[24]);
                        axis4Combo.setEnabled(false);
                        
                        if (items == null)
                            break axis4;
                    }
                    
                    AxisDefinition axis = grid.getAxis(3);
                    
                    fill4:
                    {
                        for (long i = 0; i < axis.getLength(); i++)
                        {
                            long jai = axis.getLogicalOrigin() + i * axis.getLogicalDelta();
                            
                            double jaiv = axis.getPhysicalOrigin() + i * axis.getPhysicalDelta();
                            String s = String.format(strings[28], (int)jai, (float)jaiv);
                            
                            axis4Combo.addItem(s);
                            
                            if (items != null)
                                break fill4;
                        }
                        
                        axis4Combo.setSelectedIndex(0);
                        axis4Label.setText(grid.getAxisLabelString(3));
                    }
                    
                    axis4Combo.setEnabled(true);
                }
            }
            catch (Exception e)
            {
                throw wrapException(e);
            }
            
            try
            {
                axis3:
                {
                    // Same steps again for the axis at index 2 when the grid has at least three
                    // dimensions.
                    if (ndim < 3)
                    {
                        axis3Label.setText(strings[24]);
                        axis3Combo.setEnabled(false);
                        
                        if (items == null)
                            break axis3;
                    }
                    
                    AxisDefinition axis = grid.getAxis(2);
                    
                    fill3:
                    {
                        for (long i = 0; i < axis.getLength(); i++)
                        {
                            long jai = axis.getLogicalOrigin() + i * axis.getLogicalDelta();
                            
                            double jaiv = axis.getPhysicalOrigin() + i * axis.getPhysicalDelta();
                            String s = String.format(strings[28], (int)jai, (float)jaiv);
                            
                            axis3Combo.addItem(s);
                            
                            if (items != null)
                                break fill3;
                        }
                        
                        axis3Combo.setSelectedIndex(0);
                        axis3Label.setText(grid.getAxisLabelString(2));
                    }
                    
                    axis3Combo.setEnabled(true);
                }
            }
            catch (Exception e)
            {
                throw wrapException(e);
            }
            
            // Clearing the flag here lets later combo changes reload headers; the first load for
            // the new file comes from handleGenericObjectListener right after this method returns.
            updating = false;
            
            // Builds one row per trace property description, with the count and offset stored as
            // ints and the other three fields as text.
            TraceProperties tpro = seisio.getTraceProperties();
            
            PropertyDescription[] propd = tpro.getTraceProperties();
            
            table = new Table_Memory();
            
            int colnm = table.column_append(strings[7], 
                    com.PecosCore.Data.DataType.Text);
            int coldesc = table.column_append(strings[10], 
                    com.PecosCore.Data.DataType.Text);
            int colform = table.column_append(strings[34], 
                    com.PecosCore.Data.DataType.Text);
            int collabl = table.column_append(strings[17], 
                    com.PecosCore.Data.DataType.Text);
            int coloff = table.column_append(strings[8], 
                    com.PecosCore.Data.DataType.Text);
            
            for (int i = 0; i < propd.length; i++)
            {
                irow = table.row_increment();
                
                try
                {
                    table.putInt(irow, colnm, propd[i].getCount());
                    table.putString(irow, coldesc, propd[i].getDescription());
                    table.putString(irow, colform, propd[i].getFormatString());
                    table.putString(irow, collabl, propd[i].getLabel());
                    table.putInt(irow, coloff, propd[i].getOffset());
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
                
                // When items is non-null the method returns after the first property, so
                // traceTable keeps the empty model set by clearInfoTable.
                if (items != null)
                    return;
            }
            
            traceTable.setModel(new TableModelAdapter(table));
            
            seisio.close();
        }
        catch (Exception e)
        {
            // Errors are only recorded, so tables and combos filled before the failure keep their
            // new contents.
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Reloads the raw headers for the frame picked in the combos. Only 5-D datasets load anything;
     * for any other dimension count the header table stays empty. Combo indices are sample
     * positions, not coordinates: with logical origin 1 and delta 2, picking the entry for logical
     * value 3 passes index 1.
     */
    protected void loadRawHeaders()
    {
        try
        {
            headerTable.setModel(new DefaultTableModel());
            
            // The path is set on every call, so the wrapper always reflects the current selection
            // even after the file changes.
            wrapper.setJavaSeisPath(fileChooser.getPath());
            
            if ( !wrapper.valid() )
                return;
            
            if (wrapper.numDimensions() == 5)
            {
                // JComboBox returns -1 when nothing is selected, and that value is passed to the
                // wrapper unchanged.
                int i5 = axis5Combo.getSelectedIndex();
                int i4 = axis4Combo.getSelectedIndex();
                int i3 = axis3Combo.getSelectedIndex();
                
                wrapper.load_Cube_Volume_Frame(i5, i4, i3);
                headerTable.setModel(new TableModelAdapter(
                        wrapper.rawHeaderTable()));
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Swing fires both a deselect and a select event when a combo's choice changes, so one user
     * change can call loadRawHeaders twice.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            // Ignores events raised while refreshFileInfo is emptying and refilling the combos.
            if (updating) return;
            
            loadRawHeaders();
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }
    
    /**
     * Resets the three info tables to empty models; the header table is reset separately at the
     * start of loadRawHeaders.
     */
    protected void clearInfoTable()
    {
        try
        {
            infoTable.setModel(new DefaultTableModel());
            axisTable.setModel(new DefaultTableModel());
            traceTable.setModel(new DefaultTableModel());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Reacts only to the file selector. Refresh runs before the header load because it refills the
     * combos and clears updating, and loadRawHeaders reads the new selections.
     */
    public void handleGenericObjectListener(Object sender, Object args)
    {
        try
        {
            if (sender == fileChooser)
            {
                refreshFileInfo();
                loadRawHeaders();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * Shared by every instance of the panel; the static initializer sets it to null, and any
     * non-null value makes each loop in refreshFileInfo stop after its first iteration.
     */
    private static RefractionContext[] RefractionItems;
    public static void setRefractionItems(RefractionContext[] items)
    {
        RefractionItems = items;
    }
    public static RefractionContext[] getRefractionItems()
    {
        return RefractionItems;
    }
    /**
     * Returns the exception it is given unchanged, so each inner catch rethrows the original
     * exception to the outer catch of refreshFileInfo.
     */
    private static Exception wrapException(Exception e)
    {
        return e;
    }
    /**
     * Filled once by the static initializer and then read by fixed index throughout the class for
     * titles, labels, column names and format patterns.
     */
    private static final String[] strings;
    // Decodes the string table.
    static
    {
        // Holds 41 entries, and count is the next slot to fill, so entries are stored in the order
        // their chunks are read.
        String[] decoded = new String[41];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Chunks are length-prefixed: the first chunk's length comes from this initial value, and
        // each later length is the char found at pos just after the previous chunk.
        char chunkLength = '\t';
        int pos = -1;
        // Running this inside the static initializer guarantees RefractionItems starts as null
        // before any panel is built.
        setRefractionItems(null);
        outer:
        while (true)
        {
            int seed = 101;
            pos++;
            // With no packed text, the array is published as it stands and the loop ends.
            if (packedLength == 0) { strings = decoded; break outer; }
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true)
            {
                // Transforms the current chunk in place one char at a time; when the index passes
                // the end, the finished text is interned and stored.
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true)
                {
                    if (chars.length <= index)
                    {
                        String value = new String(chars).intern();
                        // Stage -1 covers the first packed text, where the seed resets to 101 on
                        // every outer pass; stage 0 covers the second source, read with seed 126.
                        switch (stage)
                        {
                        case 0:
                            decoded[count++] = value;
                            if ((pos += chunkLength) < packedLength)
                            {
                                chunkLength = packed.charAt(pos);
                                break;
                            }
                            strings = decoded;
                            break outer;

                        default:
                            decoded[count++] = value;
                            if ((pos += chunkLength) < packedLength)
                            {
                                chunkLength = packed.charAt(pos);
                                continue outer;
                            }
                            // When the first text runs out, the state is reset to read the second
                            // source from its start with a fresh length prefix.
                            packed = "";
                            packedLength = packed.length();
                            chunkLength = '\n';
                            pos = -1;
                            break;
                        }
                        // After the switch, the next chunk starts one char past the length prefix;
                        // breaking out of the index loop sends the chunk loop round again with the
                        // new chunk.
                        seed = 126;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int key;
                    // The key cycles through seven fixed values by position, so chars 0, 7, 14 and
                    // so on share one key.
                    switch (index % 7)
                    {
                    case 0:
                        key = 80;
                        break;

                    case 1:
                        key = 18;
                        break;

                    case 2:
                        key = 17;
                        break;

                    case 3:
                        key = 68;
                        break;

                    case 4:
                        key = 85;
                        break;

                    case 5:
                        key = 43;
                        break;

                    default:
                        key = 31;
                        break;
                    }
                    // XOR with seed^key is its own inverse; each char is changed exactly once
                    // before the chunk is turned into a string.
                    chars[index] = (char)(chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
    }
}
