package com.BrasaLin.Windows.Refraction.Database;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableImporter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TraceTableColumnDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor
    {
    public ArrayList<TraceTableColumnDialog.ColumnMapping>  columnMappings;
    protected ArrayList<ColumnRow>                          rows;
    protected FileSelectorWidget                            pathWidget;
    protected JButton                                       saveButton;
    protected JButton                                       browseSaveButton;
    protected JButton                                       browseOpenButton;
    protected JTextField                                    pathField;
    protected RefractionContext                             application;
    protected JButton                                       addRowButton;
    protected JButton                                       cancelButton;
    protected JButton                                       importButton;
    
    protected ArrayList<String>                             sourceOptions;
    protected ArrayList<String>                             targetOptions;
    protected ArrayList<String>                             traceTableColumns;

    private static final String[]       labels;

    // decodes the label table in two blocks
    static
        {
        String[] decoded = new String[34];
        int count = 0;
        String encodedText = "";
        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        int key = 39;
        boolean secondBlock = false;
        while (true)
            {
            position++;
            if (encodedLength == 0) break;
            char[] chars = encodedText.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
                {
                int mask;
                switch (index % 7)
                    {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 116;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 66;
                        break;
                    }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength)
                {
                chunkLength = encodedText.charAt(position);
                continue;
                }
            if (secondBlock)
                {
                break;
                }
            encodedText = "";
            encodedLength = "".length();
            chunkLength = '\u000e';
            position = -1;
            key = 51;
            secondBlock = true;
            }
        labels = decoded;
        }

    protected class ColumnRow
        {
        public JButton                  removeButton;
        public ComboStringListWrapper   sourceCombo;
        public ComboStringListWrapper   targetCombo;
        public JTextField               widthField;
        public ComboStringListWrapper   typeCombo;

        private static final String[]   labels;

        static
            {
            String[] decoded = new String[2];
            int count = 0;
            String encodedText = "";
            int encodedLength = "".length();
            char chunkLength = '\u0006';
            int position = -1;
            while (true)
                {
                position++;
                if (encodedLength == 0) break;
                char[] chars = encodedText.substring(position, position + chunkLength).toCharArray();
                int key = 127;
                for (int index = 0; index < chars.length; index++)
                    {
                    int mask;
                    switch (index % 7)
                        {
                        case 0:
                            mask = 90;
                            break;
                        case 1:
                            mask = 66;
                            break;
                        case 2:
                            mask = 14;
                            break;
                        case 3:
                            mask = 106;
                            break;
                        case 4:
                            mask = 38;
                            break;
                        case 5:
                            mask = 110;
                            break;
                        default:
                            mask = 95;
                            break;
                        }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position < encodedLength)
                    {
                    chunkLength = encodedText.charAt(position);
                    continue;
                    }
                break;
                }
            labels = decoded;
            }

        protected ColumnRow()
            {
            removeButton = new JButton(labels[0]);
            sourceCombo = new ComboStringListWrapper(labels[1]);
            targetCombo = new ComboStringListWrapper();
            widthField = new JTextField("");
            typeCombo = new ComboStringListWrapper();
            }

        public void setRowVisible(boolean visible)
            {
            removeButton.setVisible(visible);
            sourceCombo.setVisible(visible);
            targetCombo.setVisible(visible);
            widthField.setVisible(visible);
            typeCombo.setVisible(visible);
            }
        }

    public TraceTableColumnDialog()
        {
        super();   
        columnMappings = new ArrayList<ColumnMapping>();
        rows = new ArrayList<ColumnRow>();
        pathField = new JTextField("");
        addRowButton = new JButton(labels[23]);
        cancelButton = new JButton(labels[11]);
        importButton = new JButton(labels[7]);

        try
            {
            application = RefractionContext.getInstance();

            Container contentPanel = getContentPane();
            contentPanel.setLayout(new BorderLayout());
            LinearLayoutWidget fileParm = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            pathWidget = new FileSelectorWidget(true, false, 0, labels[14], this);
            fileParm.addComponent(pathWidget, 0);

            LinearLayoutWidget fileManager = fileParm.createHorizontal(0, labels[19], 0);

            fileManager.addComponent(pathField, 10);
            pathField.setEditable(false);
            saveButton = fileManager.createButton(labels[1], this, 0);
            browseSaveButton = fileManager.createButton(labels[31], this, 0);
            browseOpenButton = fileManager.createButton(labels[2], this, 0);

            String defaultFilePath = SharedApplicationData.singleton().homeDirectory() + labels[29];
            defaultFilePath = SharedApplicationData.singleton().getParameterTree().string_get(labels[18], defaultFilePath);
            pathField.setText(defaultFilePath);

            String defaultImportPath = "";
            defaultImportPath = SharedApplicationData.singleton().getParameterTree().string_get(labels[32], defaultImportPath);
            pathWidget.setPath(defaultImportPath);

            LinearLayoutWidget buttonRow = fileParm.createHorizontal(3, null, 0);
            addRowButton = buttonRow.createButton(labels[3], this, 0);
            buttonRow.addStretch(10);
            cancelButton = buttonRow.createButton(labels[25], this, 0);
            importButton = buttonRow.createButton(labels[22], this, 0);

            GridLayoutWidget gridParms = fileParm.createGridLayoutWidget(0, "", 0);

            ArrayList<String> types = new ArrayList<String>();
            types.add(DataType.Int.Description);
            types.add(DataType.Short.Description);
            types.add(DataType.Float.Description);

            ArrayList<String> sources = new ArrayList<String>();
            sources.add(labels[30]);
            sources.add(labels[24]);
            sources.add(labels[5]);

            int row = 0;
            gridParms.addComponent(new JLabel(" "), row, 0, 0.0, 0.0);
            gridParms.addComponent(new JLabel(labels[12]), row, 1, 0.0, 1.0);
            gridParms.addComponent(new JLabel(labels[0]), row, 2, 0.0, 3.0);
            gridParms.addComponent(new JLabel(labels[20]), row, 3, 0.0, 1.0);
            gridParms.addComponent(new JLabel(labels[28]), row, 4, 0.0, 1.0);
            row++;

            for (int i = 0; i < 25; i++)
                {
                ColumnRow row_2 = new ColumnRow();

                rows.add(row_2);
                gridParms.addComponent(row_2.removeButton, row, 0, 0.0, 0.0);
                gridParms.addComponent(row_2.sourceCombo, row, 1, 0.0, 1.0);
                gridParms.addComponent(row_2.targetCombo, row, 2, 0.0, 3.0);
                gridParms.addComponent(row_2.widthField, row, 3, 0.0, 1.0);
                gridParms.addComponent(row_2.typeCombo, row, 4, 0.0, 1.0);

                row_2.widthField .addActionListener  (this);
                row_2.removeButton.addActionListener (this);
                row_2.sourceCombo.listener().addListener(this);
                row_2.targetCombo.listener().addListener(this);
                row_2.typeCombo  .listener().addListener(this);

                row_2.sourceCombo.setStringArray(sources);
                row_2.typeCombo.setStringArray(types);

                row++;
                }

            LinearLayoutWidget buttonParm = fileParm.createVertical(3, null, 10);

            contentPanel.add(fileParm, labels[6]);
            Tools_FontChanger.changeSizeOfFont(fileParm, -2, null, true);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

            pack();
            setSize(getWidth() + 300, 600);
            setTitle(labels[4]);
            setLocationRelativeTo(null);

            loadMappingFile();

            } catch (final Exception e){ ExceptionMonitor.add(e); }
        }

    public void showDialog()
        {
        try
            {
            application = RefractionContext.getInstance();
            if (!application.hasParameter(labels[9]))
                {
                JOptionPane.showMessageDialog(null, labels[13], "", JOptionPane.ERROR_MESSAGE);
                return;
                }

            targetOptions = getDatabase().getColumnNames(labels[24]);
            sourceOptions = getDatabase().getColumnNames(labels[30]);
            traceTableColumns = application.getTraceSource().traceTable().columns();

            populateComboBoxes();
            writeRowsToWidgets();
            setVisible(true);
            requestFocus();

            } catch (final Exception e){ ExceptionMonitor.add(e); }
        }

    @Override
    public void setPercentDone(double percent)
        {
        try
            {
            System.out.println(labels[21] + percent);
            } catch (final Exception e){ ExceptionMonitor.add(e); }
        }

    public void setMessage(final String message)
        {
        }

    public void updateRowVisibility()
        {
        try
            {
            int size = columnMappings.size();
            for (int i = 0; i < rows.size(); i++)
                {
                ColumnRow row = rows.get(i);
                row.setRowVisible(i < size);
                }
            } catch (final Exception e){ ExceptionMonitor.add(e); }
        }

    protected void populateComboBoxes()
        {
        try
            {
            for (ColumnRow row : rows)
                {
                populateTargetOptions(row.sourceCombo, row.targetCombo);
                }

            } catch (final Exception e){ ExceptionMonitor.add(e); }
        }

    protected void populateTargetOptions(ComboStringListWrapper sourceCombo, ComboStringListWrapper targetCombo)
        {
        try
            {
            final String sourceName = sourceCombo.getSelectedString();
            if (sourceName.equalsIgnoreCase(labels[16]))
                {
                targetCombo.setStringArray(sourceOptions);
                return;
                }

            if (sourceName.equalsIgnoreCase(labels[26]))
                {
                targetCombo.setStringArray(targetOptions);
                return;
                }

            targetCombo.setStringArray(traceTableColumns);

            } catch (final Exception e){ ExceptionMonitor.add(e); }
        }

    protected  DatabaseConnection getDatabase()
        {
        try
            {
            return RefractionContext.getInstance().getDatabase();
            }
        catch (final  Exception e)
            {
            ExceptionMonitor.add(e);
            return null;
            }
        }

    protected void readRowsFromWidgets()
        {
        try
            {
            for (int i = 0; i < columnMappings.size(); i++)
                {
                ColumnRow row = rows.get(i);
                ColumnMapping mapping = columnMappings.get(i);

                mapping.traceColumn = row.sourceCombo.getSelectedString();
                mapping.displayLabel = row.targetCombo.getSelectedString();

                try
                    {
                    mapping.width = Integer.parseInt(row.widthField.getText());
                    }
                catch (final  Exception e)
                    {
                    mapping.width = -9999;
                    }

                mapping.dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
                }

            } catch (final Exception e){ ExceptionMonitor.add(e); }
        }

    protected void writeRowsToWidgets()
        {
        try
            {
            for (int i = 0; i < columnMappings.size(); i++)
                {
                ColumnRow row = rows.get(i);
                row.sourceCombo.setPreferredSelected(columnMappings.get(i).traceColumn);
                populateTargetOptions(row.sourceCombo, row.targetCombo);
                row.targetCombo.setPreferredSelected(columnMappings.get(i).displayLabel);
                row.typeCombo.setPreferredSelected(columnMappings.get(i).dataType.Description);
                row.widthField.setText(Integer.toString(columnMappings.get(i).width));
                }

            updateRowVisibility();

            } catch (final Exception e){ ExceptionMonitor.add(e); }
        }

    protected void saveMappingFile()
        {
        try
            {
            BufferedWriter outFile = new BufferedWriter(new FileWriter(pathField.getText()));

            String value = String.format(labels[33], columnMappings.size(), 4);
            outFile.write(value);
            outFile.newLine();

            for (int i = 0; i < columnMappings.size(); i++)
                {
                ColumnMapping rec = columnMappings.get(i);
                value = String.format(labels[27], rec.traceColumn, rec.displayLabel, rec.width, rec.dataType.Description);
                outFile.write(value);
                outFile.newLine();
                }

            outFile.close();

            } catch (final Exception e){ ExceptionMonitor.add(e); }
        }

    protected void loadMappingFile()
        {
        try
            {
            columnMappings.clear();
            if (!Tools_FileSystem.exists_file(pathField.getText()))
                {
                writeRowsToWidgets();
                saveMappingFile();
                return;
                }

            BufferedReader inFile = new BufferedReader(new FileReader(pathField.getText()));

            String value = inFile.readLine();
            ArrayList<String> tokens = Tools_Strings.tokenizer_improved(value, ',');

            int size = Integer.parseInt(tokens.get(0));
            Integer.parseInt(tokens.get(1));

            for (int i = 0; i < size; i++)
                {
                value = inFile.readLine();
                tokens = Tools_Strings.tokenizer_improved(value, ',');

                ColumnMapping mapping = new ColumnMapping();
                mapping.traceColumn = tokens.get(0);
                mapping.displayLabel = tokens.get(1);
                mapping.width = Integer.parseInt(tokens.get(2));
                mapping.dataType = DataType.typeFromDescription(tokens.get(3));
                columnMappings.add(mapping);
                }

            inFile.close();
            }
        catch (final  Exception e)
            {
            ExceptionMonitor.add(e);
            writeRowsToWidgets();
            return;
            }

        try
            {
            writeRowsToWidgets();
            saveMappingFile();

            } catch (final Exception e){ ExceptionMonitor.add(e); }
        }

    protected void importTraceTable()
        {
        try
            {
            String fileName = pathWidget.getPath();
            if (!Tools_FileSystem.exists_path(fileName))
                {
                JOptionPane.showMessageDialog(null, labels[8], "", JOptionPane.ERROR_MESSAGE);
                return;
                }

            SharedApplicationData.singleton().getParameterTree().string_put(labels[32], fileName);
            SharedApplicationData.singleton().saveParameterTree();

            TraceTableImporter importer = new TraceTableImporter(fileName, columnMappings );

            importer.scan(application.getTraceSource().traceTable(), this);

            } catch (final Exception e){ ExceptionMonitor.add(e); }
        }

    @Override
    public void handleGenericObjectListener(Object genericListener, Object genericData)
        {
        try
            {
            for (int i = 0; i < columnMappings.size(); i++)
                {
                ColumnRow row = rows.get(i);

                if (genericListener == row.sourceCombo)
                    {
                    populateTargetOptions(row.sourceCombo, row.targetCombo);
                    columnMappings.get(i).traceColumn = row.sourceCombo.getSelectedString();
                    columnMappings.get(i).displayLabel = row.targetCombo.getSelectedString();
                    }

                if (genericListener == row.targetCombo)
                    {
                    columnMappings.get(i).displayLabel = row.targetCombo.getSelectedString();
                    }

                if (genericListener == row.typeCombo)
                    {
                    columnMappings.get(i).dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
                    }
                }

            saveMappingFile();
            } catch (final Exception e){ ExceptionMonitor.add(e); }
        }

    @Override
    public void actionPerformed(ActionEvent event)
        {
        try
            {
            if (event.getSource() == saveButton)
                {
                saveMappingFile();
                return;
                }

            if (event.getSource() == browseSaveButton)
                {
                String name = Tools_Chooser.getSaveFileName(labels[17]);
                if (name == null) return;

                pathField.setText(name);
                saveMappingFile();
                SharedApplicationData.singleton().getParameterTree().string_put(labels[18], name);
                SharedApplicationData.singleton().saveParameterTree();
                }

            if (event.getSource() == browseOpenButton)
                {
                String name = Tools_Chooser.getFileName();
                if (name == null) return;

                pathField.setText(name);
                loadMappingFile();
                SharedApplicationData.singleton().getParameterTree().string_put(labels[18], name);
                SharedApplicationData.singleton().saveParameterTree();
                }

            for (int i = 0; i < rows.size(); i++)
                {
                ColumnRow row = rows.get(i);

                if (event.getSource() == row.removeButton)
                    {
                    columnMappings.remove(i);
                    saveMappingFile();
                    writeRowsToWidgets();
                    }
                }

            for (int i = 0; i < rows.size(); i++)
                {
                ColumnRow row = rows.get(i);

                if (event.getSource() == row.widthField)
                    {
                    columnMappings.get(i).width = Integer.parseInt(row.widthField.getText());
                    saveMappingFile();
                    return;
                    }
                }

            if (event.getSource() == addRowButton)
                {
                columnMappings.add(new ColumnMapping());
                saveMappingFile();
                writeRowsToWidgets();
                return;
                }

            if (event.getSource() == importButton)
                {
                importTraceTable();
                this.dispose();
                return;
                }

            if (event.getSource() == cancelButton)
                {
                this.dispose();
                }
            } catch (final Exception e){ ExceptionMonitor.add(e); }
        }   

    public static class ColumnMapping
        {
        public String traceColumn;
        public String displayLabel;
        public int width;
        public DataType dataType;
        public boolean visible;
        public boolean sortable;
        public boolean editable;
        public boolean hidden;
        public int position;
        public DataType secondaryType;
        public boolean required;
        public boolean enabled;

        private static final String[]       labels;

        static
            {
            String[] decoded = new String[2];
            int count = 0;
            String encodedText = "";
            int encodedLength = "".length();
            char chunkLength = '\u0007';
            int position = -1;
            while (true)
                {
                position++;
                if (encodedLength == 0) break;
                char[] chars = encodedText.substring(position, position + chunkLength).toCharArray();
                int key = 98;
                for (int index = 0; index < chars.length; index++)
                    {
                    int mask;
                    switch (index % 7)
                        {
                        case 0:
                            mask = 26;
                            break;
                        case 1:
                            mask = 112;
                            break;
                        case 2:
                            mask = 105;
                            break;
                        case 3:
                            mask = 100;
                            break;
                        case 4:
                            mask = 35;
                            break;
                        case 5:
                            mask = 66;
                            break;
                        default:
                            mask = 98;
                            break;
                        }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position < encodedLength)
                    {
                    chunkLength = encodedText.charAt(position);
                    continue;
                    }
                break;
                }
            labels = decoded;
            }

        public ColumnMapping()
            {
            traceColumn = labels[1];
            displayLabel = labels[0];
            width = 73;
            dataType = DataType.Int;
            visible = false;
            sortable = false;
            editable = false;
            hidden = false;
            secondaryType = DataType.Int;
            required = false;
            enabled = false;
            }
        }
    }
