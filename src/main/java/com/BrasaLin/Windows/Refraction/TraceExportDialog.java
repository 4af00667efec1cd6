package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public class TraceExportDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor, GenericObjectListener.Listener
{
    protected JButton exportButton;
    protected JButton closeButton;
    protected FileSelectorWidget fileSelector;
    protected JList shotList;
    protected JList receiverList;
    protected JList traceColumnList;
    protected JProgressBar progressBar;

    public boolean exportDone;

    protected ArrayList<String> shotColumnNames;
    protected ArrayList<String> receiverColumnNames;
    protected ArrayList<String> traceColumnNames;

    public TraceExportDialog()
    {
        exportButton = new JButton(labels[0]);
        closeButton = new JButton(labels[10]);
        shotList = new JList();
        receiverList = new JList();
        traceColumnList = new JList();
        progressBar = new JProgressBar();
        exportDone = false;

        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            {
                fileSelector = new FileSelectorWidget(false, false, 0, labels[12], null);
                fileSelector.fileSelectable = false;

                layoutWidget.addComponent(fileSelector, 0);

                GridLayoutWidget c = layoutWidget.createGridLayoutWidget(3, null, 10);
                int row = 0;

                c.addComponent(new JLabel(labels[17]), 0, 0, 0.0, 5.0);
                c.addComponent(new JScrollPane(shotList), 1, 0, 10.0, 5.0);
                c.addComponent(new JLabel(labels[6]), 0, 1, 0.0, 5.0);
                c.addComponent(new JScrollPane(receiverList), 1, 1, 10.0, 5.0);
                c.addComponent(new JLabel(labels[13]), 0, 2, 0.0, 5.0);
                c.addComponent(new JScrollPane(traceColumnList), 1, 2, 10.0, 5.0);

                progressBar.setMaximum(1000);
                layoutWidget.addComponent(progressBar, 0);
            }

            LinearLayoutWidget hwButtons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            {
                hwButtons.addComponent(exportButton, 0);
                hwButtons.addComponent(closeButton, 0);

                exportButton.addActionListener(this);
                closeButton.addActionListener(this);

                hwButtons.addStretch(10);
            }

            getContentPane().add(layoutWidget, labels[14]); // Put the other stuff in dialog
            getContentPane().add(hwButtons, labels[11]); // Add the button row

            setModalityType(ModalityType.APPLICATION_MODAL);              // Dialog is Application-Modal
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE); // Hide the dialog on CLOSE
            pack();

            setSize(getSize().width + 50, getSize().height + 400);
            setTitle(labels[5]);
            setLocationRelativeTo(null); // Center the dialog
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void setPercentDone(double dPercentDone)
    {
        try
        {
            dPercentDone = Math.max(dPercentDone, 0.0);
            dPercentDone = Math.min(dPercentDone, 99.99);

            progressBar.setValue((int)(10.0 * dPercentDone));
            progressBar.paintImmediately(0, 0, 500, 30);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setMessage(String message)
    {
    }

    protected DatabaseConnection getDataSource()
    {
        try
        {
            return RefractionContext.getInstance().getDatabase();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);

            return null;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void loadColumnLists()
    {
        try
        {
            // Initialize trace columns
            {
                ITraceTable traceTable = RefractionContext.getInstance().getTraceSource().traceTable();

                traceColumnNames = traceTable.columns();
                traceColumnList.setListData(traceColumnNames.toArray());
            }

            // Initialize shot columns
            {
                shotColumnNames = getDataSource().getColumnNames(labels[2]);
                shotList.setListData(shotColumnNames.toArray());
            }

            // Initialize receiver columns
            {
                receiverColumnNames = getDataSource().getColumnNames(labels[3]);
                receiverList.setListData(receiverColumnNames.toArray());
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void open()
    {
        try
        {
            exportDone = false;
            loadColumnLists();
            progressBar.setValue(0);
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object obj)
    {
        try
        {
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected class ColumnSelection
    {
        public String columnName;
        public int columnIndex;
        public DataType columnType;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<ColumnSelection> collectSelectedColumns(ArrayList<String> allColumns, JList<String> list, ITraceTable table)
    {
        try
        {
            ArrayList<ColumnSelection> selectedColumns = new ArrayList<ColumnSelection>();

            int[] traceColIndices = list.getSelectedIndices();
            if(traceColIndices == null)
                return selectedColumns;

            for(int i = 0; i < traceColIndices.length; ++i)
            {
                ColumnSelection cc = new ColumnSelection();

                cc.columnName = allColumns.get(traceColIndices[i]);
                cc.columnIndex = table.column_indexOfColumn(cc.columnName);
                cc.columnType = table.column_type(cc.columnIndex);

                selectedColumns.add(cc);
            }

            return selectedColumns;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);

            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayList<ColumnSelection> collectSelectedColumns(ArrayList<String> allColumns, JList<String> list, Table_Abstract table)
    {
        try
        {
            ArrayList<ColumnSelection> selectedColumns = new ArrayList<ColumnSelection>();

            int[] traceColIndices = list.getSelectedIndices();
            if(traceColIndices == null)
                return selectedColumns;

            for(int i = 0; i < traceColIndices.length; ++i)
            {
                ColumnSelection cc = new ColumnSelection();

                cc.columnName = allColumns.get(traceColIndices[i]);
                cc.columnIndex = table.column_indexOfColumn(cc.columnName);
                cc.columnType = table.column_type(cc.columnIndex);

                selectedColumns.add(cc);
            }

            return selectedColumns;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);

            return null;
        }
    }

    @SuppressWarnings("unchecked")
    protected void exportTraceData()
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            ITraceTable traceTable = context.getTraceSource().traceTable();

            int nPrimshotCol = traceTable.column_indexOfColumn(labels[4]);
            int nReceiverCol = traceTable.column_indexOfColumn(labels[16]);

            Table_Abstract shotTable = context.shotTable();
            Table_Abstract receiverTable = context.receiverTable();

            HashMap_Integer primShotMap = context.getShotMap();
            HashMap_Integer receiverMap = context.getReceiverMap();

            ArrayList<ColumnSelection> shotColumns = collectSelectedColumns(shotColumnNames, shotList, shotTable);
            ArrayList<ColumnSelection> receiverColumns = collectSelectedColumns(receiverColumnNames, receiverList, receiverTable);
            ArrayList<ColumnSelection> traceColumns = collectSelectedColumns(traceColumnNames, traceColumnList, traceTable);

            String sFileName = fileSelector.getPath();
            BufferedWriter out = new BufferedWriter(new FileWriter(sFileName));

            // Write shot columns headers
            boolean bOutputChar = false;
            for(ColumnSelection colInfo: shotColumns)
            {
                if(bOutputChar)
                    out.write(labels[8]);

                out.write(labels[9] + colInfo.columnName);
                bOutputChar = true;
            }

            // Write receiver columns headers
            for(ColumnSelection colInfo: receiverColumns)
            {
                if(bOutputChar)
                    out.write(labels[8]);

                out.write(labels[7] + colInfo.columnName);
                bOutputChar = true;
            }

            // Write trace headers
            for(ColumnSelection colInfo: traceColumns)
            {
                if(bOutputChar)
                    out.write(labels[8]);

                out.write(labels[15] + colInfo.columnName);
                bOutputChar = true;
            }

            out.newLine();

            // Write records
            for(int nTraceRow = 0; nTraceRow < traceTable.rowCount(); ++nTraceRow)
            {
                int nPrimShot = traceTable.getInt(nTraceRow, nPrimshotCol);
                int nPrimShotIndex = primShotMap.get(nPrimShot);

                int nReceiver = traceTable.getInt(nTraceRow, nReceiverCol);
                int nReceiverIndex = receiverMap.get(nReceiver);

                bOutputChar = false;

                // Write the selected shot columns
                for(ColumnSelection colInfo: shotColumns)
                {
                    if(bOutputChar)
                        out.write(labels[8]);

                    out.write(shotTable.getString(nPrimShotIndex, colInfo.columnIndex));
                    bOutputChar = true;
                }

                // Write the selected receiver columns
                for(ColumnSelection colInfo: receiverColumns)
                {
                    if(bOutputChar)
                        out.write(labels[8]);

                    out.write(receiverTable.getString(nReceiverIndex, colInfo.columnIndex));
                    bOutputChar = true;
                }

                // Write the selected trace columns
                for(ColumnSelection colInfo: traceColumns)
                {
                    if(bOutputChar)
                        out.write(labels[8]);

                    out.write(traceTable.getString(nTraceRow, colInfo.columnIndex));
                    bOutputChar = true;
                }

                if(nTraceRow % 10000 == 0)
                    setPercentDone(100.0 * nTraceRow / traceTable.rowCount()); // Set progress in the progress bar

                out.newLine();
            }

            out.close();

            exportDone = true;
            dispose();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if(event.getSource() == exportButton) // Handle the export button
            {
                exportTraceData();
            }
            else if(event.getSource() == closeButton) // Handle the close button
            {
                dispose();
            }
        }
        catch (Exception ex)
        {
            setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(ex);
        }
    }

    static private final String[] labels;

    // Decode the encoded string table
    static
    {
        String[] values = new String[18];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 87;
        boolean lastBlock = false;
        while(true)
        {
            pos++;
            if(dataLength==0) break;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for(int i = 0; i < chars.length; i++)
            {
                int mask;
                switch(i % 7)
                {
                    case 0: mask = 27; break;
                    case 1: mask = 63; break;
                    case 2: mask = 36; break;
                    case 3: mask = 66; break;
                    case 4: mask = 26; break;
                    case 5: mask = 121; break;
                    default: mask = 115; break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
            }
            values[count++] = new String(chars).intern();

            pos += chunkLength;
            if(pos < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }

            if(lastBlock)
                break;

            // Continue with the second encoded block
            data = "";
            dataLength = "".length();
            chunkLength = '\n';
            pos = -1;
            key = 91;
            lastBlock = true;
        }
        labels = values;
    }
}
