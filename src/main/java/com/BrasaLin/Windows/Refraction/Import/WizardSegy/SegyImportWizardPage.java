package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.PecosCore.Data.ByteBuffer_Shared;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Geometry.TableParser;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Segy.DictionaryPanel;
import com.BrasaLin.Windows.Segy.SegyFileSelectionPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class SegyImportWizardPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener
{
    //FIELDS
    protected WizardSegySettings context;
    protected GenericObjectListener listener = new GenericObjectListener();
    protected SegyFileSelectionPanel fileSelectionPanel;
    protected Segy segyTemplate = new Segy();
    protected JLabel messageLabel = new JLabel(" ", SwingConstants.CENTER);
    protected JLabel fileStatusLabel = new JLabel(" ");

    protected JButton loadButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected JLabel loadStatusLabel = new JLabel("", SwingConstants.CENTER);

    protected JRadioButton noLimitRadio;
    protected JRadioButton customLimitRadio;
    protected ButtonGroup radioGroup;
    protected JTextField limitField;

    protected JTable traceTable;
    protected JTable ensembleTable;
    protected Table_Abstract traceData;
    protected TableParser traceParser;
    protected Table_Abstract ensembleData;
    protected TableParser ensembleParser;
    protected long processedTraces;
    protected long totalTraces;

    protected JTable traceSummaryTable;
    protected JTable ensembleSummaryTable;
    protected PlotPanel mapPanel;

    protected DictionaryPanel headerPreviewPanel;
    protected JButton populateButton;
    protected JComboBox<String> fileComboBox;

    protected int maxTraces;

    //encoded user interface texts, decoded once when the class loads
    private static final String[] TEXT;

    static
    {
        String[] decoded = new String[33];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        int key = 2;
        boolean secondPart = false;
        while(true)
        {
            position++;
            if(packedLength==0) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for(int k=0; k<chars.length; k++)
            {
                int mask;
                switch(k % 7)
                {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 71;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[k] = (char)(chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            //each following chunk is prefixed by its length
            if((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if(secondPart)
                break;

            //continue with the second encoded block and its own key
            packed = "";
            packedLength = "".length();
            chunkLength = '\b';
            position = -1;
            key = 109;
            secondPart = true;
        }
        TEXT = decoded;
    }

    //CONSTRUCTOR
    public SegyImportWizardPage(WizardSegySettings context)
    {
        super(Direction.Vertical, 3, null);

        //declarations
        this.noLimitRadio = new JRadioButton(TEXT[28]);
        this.customLimitRadio = new JRadioButton(TEXT[14]);
        this.radioGroup = new ButtonGroup();
        this.limitField = new JTextField(TEXT[32]);

        this.traceTable = new JTable();
        this.ensembleTable = new JTable();
        this.processedTraces = 0l;
        this.totalTraces = 0l;

        this.traceSummaryTable = new JTable();
        this.ensembleSummaryTable = new JTable();

        this.fileComboBox = new JComboBox<String>();

        this.maxTraces = 1_000_000_000;

        try
        {
            this.context = context;
            this.context.dictionary.disableIndexer = false;

            //listen to the dictionary so the page can be revalidated when it changes
            this.context.dictionary.getListenerController().addListener(this);

            //create the file selection panel
            this.fileSelectionPanel = new SegyFileSelectionPanel(this.segyTemplate, this.context.dictionary, true);

            //build the main panel and its tabs
            JTabbedPane mainTabs = new JTabbedPane();
            mainTabs.addTab(TEXT[18], this.fileSelectionPanel);
            mainTabs.addTab(TEXT[11], this.createResultsPanel());

            LinearLayoutWidget previewPanel = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget populatePanel = previewPanel.createHorizontal(3, null, 0);
            this.populateButton = populatePanel.createButton(TEXT[30], this, 0);
            populatePanel.addComponent(this.fileComboBox, 10);
            this.fileComboBox.addItemListener(this);
            this.headerPreviewPanel = new DictionaryPanel(new Segy(), this.context.dictionary);
            previewPanel.addComponent(this.headerPreviewPanel, 10);

            mainTabs.addTab(TEXT[7], previewPanel);

            this.addComponent(mainTabs, 10);

            //build the bottom panel
            LinearLayoutWidget messageAndOptionsPanel = this.createHorizontal(0, null, 0);

            messageAndOptionsPanel.addComponent(this.messageLabel, 10);
            Tools_FontChanger.changeSizeOfFont(this.messageLabel, 3);
            this.messageLabel.setForeground(Color.red);
            this.messageLabel.setText(TEXT[9]);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //creates the results panel
    protected JComponent createResultsPanel()
    {
        try
        {
            //build into this
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget topPanel = panel.createHorizontal(3, null, 0);

            this.radioGroup.add(this.noLimitRadio);
            this.radioGroup.add(this.customLimitRadio);
            topPanel.addComponent(this.noLimitRadio, 0);
            topPanel.addComponent(this.customLimitRadio, 0);
            topPanel.addComponent(this.limitField, 2);
            this.customLimitRadio.setSelected(true);

            this.loadButton = topPanel.createButton(TEXT[20], this, 0);
            topPanel.addComponent(this.progressBar, 4);
            topPanel.addComponent(this.loadStatusLabel, 12);
            this.progressBar.setMaximum(1000);
            this.progressBar.setMinimum(0);

            JTabbedPane mainTabs = new JTabbedPane();

            //create the trace table
            mainTabs.addTab(TEXT[16], new JScrollPane(this.traceTable));
            this.traceTable.setGridColor(Color.black);
            this.traceTable.setShowGrid(true);

            //create the ensemble table
            mainTabs.addTab(TEXT[13], new JScrollPane(this.ensembleTable));
            this.ensembleTable.setGridColor(Color.black);
            this.ensembleTable.setShowGrid(true);

            //create the trace summary
            mainTabs.addTab(TEXT[22], new JScrollPane(this.traceSummaryTable));
            this.traceSummaryTable.setGridColor(Color.black);
            this.traceSummaryTable.setShowGrid(true);

            //create the ensemble summary
            mainTabs.addTab(TEXT[8], new JScrollPane(this.ensembleSummaryTable));
            this.ensembleSummaryTable.setGridColor(Color.black);
            this.ensembleSummaryTable.setShowGrid(true);

            //add the map
            this.mapPanel = new PlotPanel(false);
            this.mapPanel.enableZoom(true, true);
            mainTabs.addTab(TEXT[25], this.mapPanel);

            //finish up
            panel.addComponent(mainTabs, 10);
            return panel;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    //#region Data processing

    //reloads the combobox of SEGY file names and selects the first one
    protected void refreshFileList()
    {
        try
        {
            //clear the combobox
            this.fileComboBox.removeAllItems();

            if(this.context.headerNames.size()<1)
            {
                //show empty text
                this.headerPreviewPanel.setSegy(new Segy());
                return;
            }

            //add items back to the combobox
            for(String s : this.context.headerNames)
            {
                this.fileComboBox.addItem(s);
            }

            //always select the first file at the very least (if available)
            this.fileComboBox.setSelectedIndex(0);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //loads all of the SEGY files to compute the summary tables
    protected void loadSegyFiles()
    {
        try
        {
            //clear all tables during processing
            this.traceTable.setModel(new DefaultTableModel());
            this.ensembleTable.setModel(new DefaultTableModel());
            this.traceSummaryTable.setModel(new DefaultTableModel());
            this.ensembleSummaryTable.setModel(new DefaultTableModel());
            this.progressBar.setValue(0);

            //create the trace data table
            this.traceData = new Table_Memory();
            this.traceData.setName(TEXT[17]);
            this.traceParser = new TableParser(this.traceData);

            //create the ensemble parser
            this.ensembleData = new Table_Memory();
            this.ensembleData.setName(TEXT[31]);
            this.ensembleParser = new TableParser(this.ensembleData);

            //check all SEGY files of the settings and count the traces (compute totalTraces)
            ArrayList<Segy> validSegys = new ArrayList<Segy>();
            this.totalTraces = 0l;
            this.processedTraces = 0l;
            this.loadStatusLabel.setForeground(Color.red);
            for(String headerName : this.context.headerNames)
            {
                Segy segy = new Segy();
                segy.setFileName(headerName);

                if(segy.isFileOK())
                {
                    validSegys.add(segy);
                    this.totalTraces += segy.traceCount();
                }
                else
                {
                    this.loadStatusLabel.setText(headerName+TEXT[15]);
                    return;
                }
            }

            //get the maximum traces if limiting
            this.maxTraces = 1_000_000_000;
            if(this.customLimitRadio.isSelected())
                this.maxTraces = Tools_Widget.extractInteger(this.limitField, 100_000, 1_000, 1_000_000_000);

            //read the files while the conflict count stays below 100000
            for(Segy segy : validSegys)
            {
                long total = this.ensembleParser.totalConflicts() + this.traceParser.totalConflicts();
                if(total<100_000)
                    this.processSegyFile(segy);
            }
            this.progressBar.setValue(0);

            //report the result depending on whether any conflicts were found
            long total = this.ensembleParser.totalConflicts() + this.traceParser.totalConflicts();
            if(total<1)
            {
                this.loadStatusLabel.setForeground(Color.blue);
                this.loadStatusLabel.setText(String.format(TEXT[24], traceData.row_count(), ensembleData.row_count(), (int)totalTraces));
            }
            else
            {
                this.loadStatusLabel.setForeground(Color.red);
                this.loadStatusLabel.setText(TEXT[2]);
            }

            //show tables
            this.traceTable.setModel(new TableModelAdapter(this.traceData));
            this.ensembleTable.setModel(new TableModelAdapter(this.ensembleData));
            this.traceSummaryTable.setModel(new TableModelAdapter(this.traceParser.createSimpleTable()));
            this.ensembleSummaryTable.setModel(new TableModelAdapter(this.ensembleParser.createSimpleTable()));
            this.updateMap();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //view map of the parsed locations
    protected void updateMap()
    {
        //plot ensemble locations
        try
        {
            this.mapPanel.getCanvas().clear(); //clear everything

            this.mapPanel.setTitle(TEXT[0]);
            PointPaintable shotPaintable = new PointPaintable();
            shotPaintable.setTable(this.ensembleData);
            shotPaintable.setColumn(TEXT[12]);
            shotPaintable.showSymbols = true;
            shotPaintable.symbolSize = 3; //small symbols
            shotPaintable.symbol = Java2D_PointSymbol.Plus;
            shotPaintable.setLabel(TEXT[21]);
            shotPaintable.setDescription(TEXT[6]);
            this.mapPanel.getCanvas().addPaintable(shotPaintable, -9999);

            PointPaintable traceParsedPaintable = new PointPaintable();
            traceParsedPaintable.setTable(this.traceData);
            traceParsedPaintable.setColumn(TEXT[12]);
            traceParsedPaintable.showSymbols = true;
            traceParsedPaintable.symbolSize = 3; //small symbols
            traceParsedPaintable.symbol = Java2D_PointSymbol.X;
            traceParsedPaintable.setLabel(TEXT[27]);
            traceParsedPaintable.setDescription(TEXT[26]);
            this.mapPanel.getCanvas().addPaintable(traceParsedPaintable, -9999);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        try
        {
            this.mapPanel.getCanvas().getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
            this.mapPanel.getCanvas().refresh();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //processes a single SEGY file
    protected void processSegyFile(Segy segy)
    {
        try
        {
            //create total receiver ensemble
            Ensemble totalIntermediate = new Ensemble();

            //prepare the intermediate header dictionary
            this.context.dictionary.prepareSeismicHeaderDictionary(totalIntermediate.dictionary());

            //create a binary reader to read multiple traces
            int traceStart = 0;
            int traceChunkCount = 2000;
            int traceLimit = Math.min((int)segy.traceCount(), this.maxTraces);

            int bytesPerChunk = segy.bytesPerTrace()*traceChunkCount;
            ByteBuffer chunkBuffer = ByteBuffer_Shared.buffer(0, bytesPerChunk);
            chunkBuffer.order(segy.binaryHeader().byteOrder);

            RandomAccessFile file = new RandomAccessFile(segy.fileName(), "");

            //iterate over the traces of the SEGY file up to the trace limit, adding each chunk of traces to the ensemble
            long totalConflicts = this.ensembleParser.totalConflicts() + this.traceParser.totalConflicts();
            while(traceStart<traceLimit && totalConflicts<100_000)
            {
                //get the index of the last trace in the chunk but make sure not to exceed the last trace in the file
                int traceEnd = Math.min(traceStart+traceChunkCount-1, ((int)segy.traceCount())-1);
                int chunkCount = traceEnd-traceStart+1;

                //clear existing data
                totalIntermediate.clearTraces(false);

                if(chunkCount>=1)
                {
                    //read the next chunk of traces into the buffer, skipping the 3600 byte file header
                    long offset = 3600L + ((long)traceStart)*segy.bytesPerTrace();
                    file.seek(offset);
                    int byteCount = chunkCount * segy.bytesPerTrace();
                    file.read(chunkBuffer.array(), 0, byteCount);

                    //add the buffer to the binary utilities
                    for(int i=0; i<chunkCount; i++)
                    {
                        //add new trace
                        EnsembleTrace trace = totalIntermediate.addTrace();
                        int headerStart = i*segy.bytesPerTrace();

                        //fill it
                        this.context.dictionary.fillTraceHeader(chunkBuffer, headerStart, trace.header());
                    }

                    //add the ensemble header
                    Tools_Ensemble.setHeaderValue(totalIntermediate, TEXT[23], TEXT[29], 0, 1, 0);
                    Tools_Ensemble.setHeaderLong(totalIntermediate, TEXT[1], TEXT[4], 0, 1, 1);

                    //parse the ensemble
                    this.traceParser.handleEnsemble(totalIntermediate);
                    this.ensembleParser.handleEnsemble(totalIntermediate);

                    //re-check total conflicts
                    totalConflicts = this.ensembleParser.totalConflicts() + this.traceParser.totalConflicts();
                }

                //next trace chunk
                traceStart += traceChunkCount;

                //update progress bar
                this.processedTraces += totalIntermediate.traceCount();
                double processedFraction = (1000.0 * this.processedTraces) / this.totalTraces;
                this.progressBar.setValue((int)processedFraction);
                this.progressBar.paintImmediately(0, 0, 1000, 40);
            }
            //close the file
            file.close();

            //cleanup after this file
            System.gc();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //#endregion

    //#region Listeners

    //fired when the user selects another file in the combobox so its headers can be previewed
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            //filter out unwanted events
            if(e.getSource()!=this.fileComboBox)
                return;
            if(this.fileComboBox.getItemCount()<1)
                return;

            //get the filename
            String value = (String)this.fileComboBox.getSelectedItem();

            //create temp SEGY
            Segy segy = new Segy();
            segy.setFileName(value);

            //populate the table(s)
            this.headerPreviewPanel.setSegy(segy);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //listens for changes in dictionary and revalidates the page
    public void handleGenericObjectListener(Object sender, Object args)
    {
        try
        {
            this.canProceed();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //#endregion

    //#region Interface implementations

    //fired when the wizard shows this page to the user
    @Override
    public void enterPage()
    {

    }

    //listener to monitor for when user has changed something so isValid returns a different value
    @Override
    public GenericObjectListener getObjectListener()
    {
        return this.listener;
    }

    //determines if the page is valid
    @Override
    public boolean canProceed()
    {
        try
        {
            //set up
            this.messageLabel.setText("");

            //verify source file names
            if(!this.context.dictionary.isFileNameValid())
            {
                this.fileStatusLabel.setForeground(Color.red);
                this.fileStatusLabel.setText(TEXT[19]);
                this.messageLabel.setForeground(Color.red);
                this.messageLabel.setText(TEXT[3]);
                return false;
            }

            this.fileStatusLabel.setText(" ");

            //verify header dictionary
            if(!this.context.dictionary.isValidPreStack())
            {
                this.messageLabel.setForeground(Color.red);
                this.messageLabel.setText(TEXT[10]);
                return false;
            }

            //set message to tell user they can continue
            this.messageLabel.setForeground(Color.blue);
            this.messageLabel.setText(TEXT[5]);

            return true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    //fired when the wizard hides this page
    @Override
    public void leavePage()
    {

    }

    //refresh the valid value after settings loaded from context
    @Override
    public void resetPage()
    {
        try
        {
            this.canProceed();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //handles button presses
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(e.getSource()==this.populateButton)
            {
                this.refreshFileList();
                return;
            }
            if(e.getSource()!=this.loadButton)
                return;

            this.loadSegyFiles();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //#endregion

}
