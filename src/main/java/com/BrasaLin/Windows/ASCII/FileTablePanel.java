package com.BrasaLin.Windows.ASCII;

import com.PecosCore.Data.DataType;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.IconCatalog;
import com.BrasaLin.Tools.ToolIcon;
import com.BrasaLin.Windows.Shared.FilterWidget;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;

import java.awt.Adjustable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;

/** A table of rows in an <code>AsciiFormat</code> object that
 * supports the creation, editing, and display of data files.
 * 
 * Users can edit the table cells, add and delete rows, save the result,
 * and move forward/backward through the rows
 * with the help of <code>RowNavigator</code>
 */
public class FileTablePanel implements GenericObjectListener.Listener, ActionListener, RowNavigator.Listener, AdjustmentListener,
        FilterWidget.Listener, javax.swing.event.ListSelectionListener {
    // controls and other widgets
    protected JTable dataTable = new JTable();
    protected AsciiFormat tableModel = new AsciiFormat();
    protected GenericObjectListener listeners = new GenericObjectListener();
    protected LinearLayoutWidget topWidget; // layout includes the navigator
    protected LinearLayoutWidget mainWidget; // layout holds the data table
    protected JTextField pathField = new JTextField();
    protected JButton openButton, saveButton, saveAsButton, newButton,
            saveEditButton; // file buttons
    protected JButton addButton, deleteButton, deleteAllButton;
    protected FilterWidget actionWidget;
    protected String firstOption = STRINGS[6], secondOption = STRINGS[17], thirdOption = STRINGS[3],
            fourthOption = STRINGS[27]; // choices in action popup menu
    protected javax.swing.JComboBox<String> typeCombo = new javax.swing.JComboBox<>(); // choices in table
    protected FileSelectorWidget nameWidget; // name of Ascii datafile for navigator
    protected JTextField countField = new JTextField(""); // number of rows to display in navigator at once
    protected boolean showCountField = true; // whether the row count field is shown
    protected JLabel statusLabel = new JLabel(STRINGS[24], javax.swing.SwingConstants.CENTER); // comment about current state (not found, etc.)
    protected JScrollBar scrollBar = new JScrollBar(Adjustable.VERTICAL); // allows user to more easily navigate large files
    protected boolean scrollUpdating = true; // scroll bar change was initiated by this program instead of by the user
    protected RowNavigator navigator; // details displayed about a line of data
    
    protected LinearLayoutWidget fileBar; // top row of buttons for tracking open file
    
    // instance variables used for suppressing actions during updates
    boolean selectionSuppressed = false; // don't update the model when selection state changes according to the model
    
    /** Prevents multiple actions following user scroll commands */
    protected boolean scrollSuppressed = false;
    
    protected double scrollScale = 0.001; // rescaling amount for moving the scroll bar

    private static final String[] STRINGS;

    static {
        String[] decoded = new String[28];
        int count = decode("", '\u001c', 75, decoded, 0);
        decode("", '\b', 45, decoded, count);
        STRINGS = decoded;
    }

    /**
     * Unpacks length-prefixed, xor-masked segments of a packed string into the target array.
     *
     * @return index following the last stored entry
     */
    private static int decode(String packed, int firstLength, int seed, String[] target, int index) {
        int position = 0;
        int length = firstLength;
        while (true) {
            if (packed.length() == 0) return index;
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (seed ^ mask(k)));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return index;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 71;
            case 1:
                return 61;
            case 2:
                return 67;
            case 3:
                return 70;
            case 4:
                return 127;
            case 5:
                return 61;
            default:
                return 127;
        }
    }

    public AsciiFormat getModel() {
        return tableModel;
    }

    public GenericObjectListener getListeners() {
        return listeners;
    }

    public LinearLayoutWidget getTopWidget() {
        return topWidget;
    }

    public LinearLayoutWidget getMainWidget() {
        return mainWidget;
    }

    public String getFilePath() {
        return pathField.getText();
    }

    /**
     * Sets the table file path and loads its contents.
     */
    public void setFilePath(String path) {
        try {
            pathField.setText(path);
            tableModel.load(path);
            tableModel.fireTableDataChanged();
            navigator.refresh();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    public void setControlsEnabled(boolean enabled) {
        try {
            openButton.setVisible(enabled);
            saveAsButton.setVisible(enabled);
            newButton.setVisible(enabled);
            pathField.setEnabled(enabled);
            saveEditButton.setVisible(!enabled);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    public void setFileBarHidden(boolean hidden) {
        try {
            fileBar.setVisible(!hidden);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * FileSelectorWidget for navigating data rows
     */
    public FileSelectorWidget getNameWidget() {
        return nameWidget;
    }

    /**
     *
     * @return The full path and name of the file being examined by the navigator.
     */
    public String getName() {
        return nameWidget.getPath();
    }

    /**
     * path and name of file being accessed by navigator
     */
    public void setName(String name) {
        try {
            nameWidget.setPath(name);
            refreshStatus();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    public int getCountValue() {
        return Tools_Widget.extractInteger(countField, 1, 1, 10000000);
    }

    public void setCountValue(int value) {
        countField.setText(Integer.toString(value));
    }

    public RowNavigator getNavigator() {
        return navigator;
    }

    public FileTablePanel(boolean showCount, boolean doTypes, AsciiFormat model) {
        try {
            if (model != null) {
                tableModel = model;
            }
            tableModel.showTypes = doTypes;
            showCountField=showCount;
            initTable();
            initNavigator();
            tableModel.getListeners().addListener(this);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     *
     * @param parent layout receiving the file bar
     * @return A panel enabling the user to open a new or existing file.
     */
    protected JComponent createFileBar(LinearLayoutWidget parent) {
        try {
            fileBar = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[4], 0);
            pathField = fileBar.createTextField("", null, 0);
            pathField.setEditable(false);
            Tools_FontChanger.changeSizeOfFont(pathField, -2);

            LinearLayoutWidget row = fileBar.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            openButton = IconCatalog.addButtonToLayout(row, ToolIcon.FileOpen, STRINGS[1], this);
            saveButton = IconCatalog.addButtonToLayout(row, ToolIcon.FileSave, STRINGS[12], this);
            saveAsButton = IconCatalog.addButtonToLayout(row, ToolIcon.FileSaveAs, STRINGS[23], this);
            newButton = IconCatalog.addButtonToLayout(row, ToolIcon.FileNew, STRINGS[5], this);
            row.addStretch(10);
            return fileBar;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
            return null;
        }
    }

    protected void initTable() {
        try {
            mainWidget = LinearLayoutWidget.vert(3, null);
            createFileBar(mainWidget);

            LinearLayoutWidget row = mainWidget.createHorizontal(0, null, 0);
            addButton = IconCatalog.addButtonToLayout(row, ToolIcon.Add, STRINGS[19], this);
            deleteButton = IconCatalog.addButtonToLayout(row, ToolIcon.Delete, STRINGS[7], this);
            deleteAllButton = IconCatalog.addButtonToLayout(row, ToolIcon.DeleteAll, STRINGS[20], this);
            row.addStretch(10);
            
            saveEditButton = IconCatalog.addButtonToLayout(row, ToolIcon.FileSave,STRINGS[8], this);
            saveEditButton.setVisible(false);

            actionWidget = new FilterWidget(null, STRINGS[14], this);
            row.addComponent(actionWidget,0);
            actionWidget.addOption(firstOption);
            actionWidget.addOption(secondOption);
            actionWidget.addOption(thirdOption);
            actionWidget.addOption(fourthOption);

            dataTable.setModel(tableModel);
            dataTable.setGridColor(java.awt.Color.LIGHT_GRAY);
            dataTable.setShowGrid(true);

            // adjust row height
            int rowHeight = dataTable.getRowHeight();
            rowHeight = Math.max(rowHeight, 12); // minimum size
            dataTable.setRowHeight(rowHeight + 6);

            if (tableModel.showTypes) {
                typeCombo.addItem(DataType.Int.Description);
                typeCombo.addItem(DataType.Double.Description);
                typeCombo.addItem(DataType.Text.Description);
                TableColumn column=dataTable.getColumnModel().getColumn(1);
                column.setCellEditor(new DefaultCellEditor(typeCombo));
            }

            mainWidget.addComponent(new JScrollPane(dataTable),10);
            dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // users can only select one row number a time
            dataTable.getSelectionModel().addListSelectionListener(this); // keeps track of the row number
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * process popup menu commands
     */
    @Override
    public void optionSelected(FilterWidget source, String keyword) {
        try {
        if (source == actionWidget && keyword.equalsIgnoreCase(firstOption)) {
            tableModel.performFirstOption();
            tableModel.fireTableDataChanged();
            commitChanges(false);
            return;
        }

        if (source == actionWidget && keyword.equalsIgnoreCase(secondOption)) {
            tableModel.performSecondOption();
            tableModel.fireTableDataChanged();
            commitChanges(false);
            return;
        }

        if (source == actionWidget && keyword.equalsIgnoreCase(thirdOption)) {
            tableModel.performThirdOption();
            tableModel.fireTableDataChanged();
            commitChanges(false);
            return;
        }

        if (source == actionWidget && keyword.equalsIgnoreCase(fourthOption)) {
            tableModel.performFourthOption();
            tableModel.fireTableDataChanged();
            commitChanges(false);
            return;
        }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    protected void initNavigator() {
        try {
            topWidget = LinearLayoutWidget.vert(0, null);
            
            //------------------------------------------------------------------filename
            nameWidget = new FileSelectorWidget(false, false, 0,
                    STRINGS[11], this);
            topWidget.addComponent(nameWidget,0);
            
            LinearLayoutWidget row = topWidget.createHorizontal(0, null, 0);
            if (showCountField) {
                row.addComponent(new JLabel(STRINGS[2]),0);                
                row.addComponent(countField,1);
            }
            row.addComponent(statusLabel,10);
            
            //-----------------------------------------------------------------navigator
            row = topWidget.createHorizontal(3, null, 10);
            navigator = new RowNavigator(this, tableModel);
            row.addComponent(navigator,10); 
            row.addComponent(scrollBar,0);
            scrollBar.addAdjustmentListener(this); // move to new location on scroll bar
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * Writes the table to the file named in the path field, unless the field is empty.
     */
    protected void applyPathEntry() {
        try {
            String filePath = pathField.getText();

            if (filePath.isEmpty()) {
                return;
            }

            tableModel.save(filePath);
            navigator.refresh();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * reaction to user change of selected row
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {
        try {
        if (event.getValueIsAdjusting()) {
            return;
        }
        if (event.getSource() != dataTable.getSelectionModel()) {
            return;
        }
        if (selectionSuppressed) {
            return;
        }

        if (tableModel.getRowCount() < 1) {
            tableModel.selectedRow = -1;
            navigator.refresh();
        }

        int number = dataTable.getSelectedRow(); // remember selection

        if (number < 0 || number >= tableModel.getRowCount()) {
            tableModel.selectedRow = -1;
            navigator.refresh();
            return;
        }

        tableModel.selectedRow = number; // keep track of selected row
        navigator.refresh(); // show a form with the selected row of data
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // a value still being typed into a cell is entered first
            if (dataTable.isEditing())
                dataTable.getCellEditor().stopCellEditing();
            // add new row (at the end of the table)
            if (event.getSource() == addButton) {
                tableModel.addRow();
                tableModel.fireTableDataChanged();
                commitChanges(false);
                return;
            }

            // delete selected row
            if (event.getSource() == deleteButton) {
                tableModel.deleteRow(dataTable.getSelectedRow());
                tableModel.fireTableDataChanged();
                commitChanges(false);
                return;
            }

            // delete all rows
            if (event.getSource() == deleteAllButton) {
                int forSure = JOptionPane.showConfirmDialog(null,
                        STRINGS[15],
                        STRINGS[18], JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE, null);

                if (forSure != JOptionPane.OK_OPTION) {
                    return;
                }
                tableModel.clearRows();
                tableModel.fireTableDataChanged();
                commitChanges(false);
                return;
            }

            // save table contents to file
            if (event.getSource() == saveEditButton || event.getSource() == saveButton) {
                String fileName = pathField.getText();

                if (fileName.isEmpty()) {
                    fileName = com.PecosCore.Tools.Tools_Chooser.getSaveFileName(STRINGS[26]);

                    if (fileName == null) {
                        return;
                    }
                    fileName = com.PecosCore.Tools.Tools_Strings.confirmSuffix(fileName, STRINGS[9]);
                    pathField.setText(fileName);
                    tableModel.fireTableDataChanged();
                    commitChanges(true);
                }
                applyPathEntry();
                return;
            }

            // save table contents to a different filename
            if (event.getSource() == saveAsButton) {
                String fileName = Tools_Chooser.getSaveFileName(STRINGS[9]);

                if (fileName == null) {
                    return;
                }

                fileName = com.PecosCore.Tools.Tools_Strings.confirmSuffix(fileName, STRINGS[9]);
                pathField.setText(fileName);
                tableModel.fireTableDataChanged();
                commitChanges(true);
                return;
            }

            // start new file
            if (event.getSource() == newButton) {
                String fileName = Tools_Chooser.getSaveFileName(STRINGS[9]);

                if (fileName == null) {
                    return;
                }

                fileName = com.PecosCore.Tools.Tools_Strings.confirmSuffix(fileName, STRINGS[9]);
                tableModel.clearRows();
                tableModel.fireTableDataChanged();
                pathField.setText(fileName);
                commitChanges(true);
                return;
            }

            // open existing file
            if (event.getSource() == openButton) {
                javax.swing.filechooser.FileNameExtensionFilter filter = new javax.swing.filechooser.FileNameExtensionFilter(STRINGS[21], STRINGS[9]);
                String fileName = Tools_Chooser.getFileName(STRINGS[22], filter);

                if (fileName == null) {
                    return;
                }
                pathField.setText(fileName);
                tableModel.load(fileName);
                tableModel.fireTableDataChanged();
                commitChanges(false);
                return;
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }
    
    /**
     * reaction to user use of navigator buttons
     */
    @Override
    public void navigationRequested(RowNavigator source, int action, int count) {
        try {
        if (dataTable.getSelectedRow() < 0
                || dataTable.getSelectedRow() >= tableModel.getRowCount()) {
            JOptionPane.showMessageDialog(null,
                    STRINGS[16],
                    STRINGS[10],
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // check for consistency
        if (tableModel.selectedRow != dataTable.getSelectedRow()) {
            System.out.println(STRINGS[13]);
        }

        tableModel.navigate(dataTable.getSelectedRow(), action, count);

        // update display
        selectionSuppressed = true; // avoid sending commands to model
        tableModel.fireTableDataChanged();
        dataTable.getSelectionModel().setSelectionInterval(tableModel.selectedRow, tableModel.selectedRow);
        selectionSuppressed = false;
        commitChanges(false);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * reaction to movement (dragging) of scroll bar cursor
     */
    @Override
    public void adjustmentValueChanged(AdjustmentEvent event) {
        try {
        if (scrollUpdating) {
            return; // changes initiated by this program
        }
        if (!scrollBar.isEnabled()) {
            return;
        }
        int newPosition = (int) (scrollBar.getValue() / scrollScale);
        scrollSuppressed = true;
        newPosition = Math.max(newPosition, 0);
        navigator.moveTo(newPosition);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * scroll bar cursor represents target row location and visible range
     */
    public void updateScrollBar() {
        try {
        scrollUpdating = true;

        int maxRow = navigator.getLines().size();
        int rowsDisplayed = navigator.visibleRows;

        if (maxRow <= navigator.visibleRows) {
            scrollBar.setEnabled(false);
            scrollBar.setValues(0, 10000, 0, 10000);
            return;
        }
        
        double scrollRange = 100000.0;
        double thumbSize = (scrollRange * rowsDisplayed) / maxRow;
        scrollScale = (scrollRange - thumbSize) / (maxRow - rowsDisplayed);
        double cursorPosition = scrollScale * navigator.getPosition();
        scrollBar.setValues((int) cursorPosition, (int) thumbSize, 0, (int) scrollRange);
        
        scrollBar.setEnabled(true);
        scrollUpdating = false;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }
    
    
    @Override
    public void rowsCounted(RowNavigator source, int countFound) {
        try {
            countFound = Math.max(countFound, 1);
            countField.setText(Integer.toString(countFound));
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }
    
    /** Updates the scroll bar after the navigator moves, unless the move came from the scroll bar. */
    @Override
    public void positionChanged(RowNavigator source) {
        try {
            if (scrollSuppressed) {
                scrollSuppressed = false;
                return;
            }
            
            updateScrollBar();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * Points the navigator at the selected file and shows how many rows it found.
     */
    protected void refreshStatus() {
        String[] columnNames=AsciiFormat.getColumnNames();
        
        try {
            navigator.setPath(nameWidget.getPath());

            boolean noRows = navigator.getLines().size() < 1;
            if (noRows) {
                statusLabel.setForeground(java.awt.Color.red);
                statusLabel.setText(STRINGS[0]);
            }
            if (!noRows || columnNames == null) {
                statusLabel.setForeground(java.awt.Color.blue);
                statusLabel.setText(Integer.toString(navigator.getLines().size()) + STRINGS[25]);
            }
            
            navigator.refresh();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * Saves the table to the current path, updates the navigator to match
     * the table contents, and optionally notifies listeners.
     *
     * @param requestExtra indicates whether listeners should be notified
     */
    protected void commitChanges(boolean requestExtra) {
        try {
            tableModel.save(pathField.getText());
            navigator.refresh();
            if (requestExtra) {
                listeners.broadcast(this, tableModel);
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * changes to nameWidget affect the navigator
     * changes to the table require updates to the navigator
     */
    @Override
    public void handleGenericObjectListener(Object source, Object information) {
        try {
            if (source == nameWidget) {
                refreshStatus();
                return;
            }

            if (source != tableModel) {
                return; // unknown source
            }

            commitChanges(false);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }
}
