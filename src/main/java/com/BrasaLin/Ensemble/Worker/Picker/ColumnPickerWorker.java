package com.BrasaLin.Ensemble.Worker.Picker;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

//it is hard-coded to the traceTable columns
public class ColumnPickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener,
        ActionListener {
    protected Ensemble ensemble = null;
    
    protected LinearLayoutWidget layout;
    protected JList columnList;
    protected JComboBox headerCombo;
    protected JTextField valueField;

    protected JButton refreshButton;
    protected JButton applyButton;

    protected ArrayList<String> columnNames;

    private static final String[] STRINGS;

    //decodes the string table
    static {
        String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\r';
        int position = -1;
        outer: while (true) {
            int key = 100;
            position++;
            if (dataLength == 0) { STRINGS = decoded; break outer; }
            String chunk = data.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                data = "";
                                dataLength = ""
                                        .length();
                                chunkLength = '\u000b';
                                position = -1;
                                break;
                        }
                        key = 13;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 75;
                            break;
                        case 1:
                            mask = 63;
                            break;
                        case 2:
                            mask = 83;
                            break;
                        case 3:
                            mask = 116;
                            break;
                        case 4:
                            mask = 110;
                            break;
                        case 5:
                            mask = 35;
                            break;
                        default:
                            mask = 94;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public ColumnPickerWorker()
    {
        try
        {
            category = STRINGS[12];
            description = STRINGS[1];
            displayName = STRINGS[3];

            enabled = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public String uniqueID()
    {
        return STRINGS[2];
    }

    //editorWidget implementation
    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    //editorWidget implementation
    @Override
    public JComponent editorWidget()
            throws Exception
    {
        try
        {    
            if (layout == null) {

                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                int columns = 3;

                int row = 0;

                GridLayoutWidget grid = layout.createGridLayoutWidget(columns, 0);

                refreshButton = grid.createButton(STRINGS[13], this, row++, 1);

                double size = parameters.double_get(STRINGS[7], 10);
                valueField = new JTextField(Double.toString(size));
                valueField.addActionListener(this);
                grid.addSimple(row++, new JLabel(STRINGS[11]), valueField);

                headerCombo = new JComboBox();
                grid.addSimple(row++, new JLabel(STRINGS[5]), headerCombo);

                layout.createGapLabel(20);

                layout.createLabel(STRINGS[15], 2, 0);

                columnList = new JList<String>();
                columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                layout.addComponent(new JScrollPane(columnList), 10);

                applyButton = layout.createButton(STRINGS[0], this, 0);

                layout.addStretch(10);

                refreshColumns();
            }

            return layout;

        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    //editorWidget implementation
    @Override
    public void getParametersFromWidget() {
        try {
            if (layout == null) {
                return;
            }

            storeParameters(false);
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //IParameterWidgetListener implementation
    @Override
    public void handleParameterWidgetChanged(Object sender) {
        try {
            storeParameters(true);
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //storeParameters and getParametersFromWidget implementation
    protected void storeParameters(boolean useChangedNotifier) {
        try {
            if (layout == null) {
                return;
            }

            double size = Tools_Widget.extractDouble(valueField, 12, 6, 1000);
            parameters.double_put(STRINGS[14], size);

            String columnSelected = headerCombo.getSelectedItem().toString();
            parameters.string_put(STRINGS[9], columnSelected);

            columnList.getSelectedIndices();

            try {
                if (useChangedNotifier) {
                    broadcast(this, STRINGS[10]);
                }

            } catch (Exception e) {
                throw e;
            }
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //ActionListener implementation
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if (actionEvent.getSource() == applyButton) {
                storeParameters(true);
                return;
            }

            if (actionEvent.getSource() == refreshButton) {
                refreshColumns();
                return;
            }

            if (actionEvent.getSource() != valueField) {
                return;
            }
            storeParameters(true);
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshColumns()
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            columnNames = context.getTraceSource().traceTable().columns(STRINGS[8]);

            headerCombo.removeAllItems();

            columnList.removeAll();
            columnList.setListData(columnNames.toArray());
            
            for (String columnName : columnNames) {                
                headerCombo.addItem(columnName);
            }
        }

        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void reloadEditorWidgetFromParams()
    {

    }

    protected void work(Ensemble inputEnsemble)
        throws Exception
    {
        try {
            ensemble = inputEnsemble;
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }

    @Override
    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int index)
        throws Exception
    {
        try
        {
            if (index != 0) {
                return false;
            }

            return (ensemble != null);
        }

        catch (Exception e)
        {
            throw e;
        }
    }

    public String outputName(int index)
        throws Exception
    {
        try
        {
            if (index != 0) {
                return STRINGS[4];
            }

            return STRINGS[6];            
        }

        catch (Exception e)
        {
            throw e;
        }
    }

    public Ensemble output(int index)
        throws Exception
    {
        try
        {
            if (index == 0) {
                return ensemble;
            }

            return null;
        }

        catch (Exception e)
        {
            throw e;
        }

    }

}
