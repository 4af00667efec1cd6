package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Refraction.Picking.PickPlaneEnum;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.CoordinateWidget;
import com.BrasaLin.Windows.Java2D.HorizontalAxisRenderer;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.VerticalAxisRenderer;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleImageRenderer;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintableSettingsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.TraceSpacing;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ShotImageExportWidget extends com.PecosCore.Windows.Shared.LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
    //Static Class Strings
    private static final String[] STRINGS;

    //Decode Class Strings
    static {
        String[] table = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u000b';
        int offset = -1;
        decode: while (true) {
            int key = 30;
            offset++;
            if (packedLength == 0) break;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String decoded = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                table[count++] = decoded;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                break decode;
                            default:
                                table[count++] = decoded;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue decode;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0003';
                                offset = -1;
                                break;
                        }
                        key = 95;
                        offset++;
                        chunk = packed.substring(offset, offset + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 92;
                            break;
                        case 1:
                            mask = 78;
                            break;
                        case 2:
                            mask = 78;
                            break;
                        case 3:
                            mask = 33;
                            break;
                        case 4:
                            mask = 101;
                            break;
                        case 5:
                            mask = 4;
                            break;
                        default:
                            mask = 28;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
        STRINGS = table;
    }

    //Public Members
    /**Horizontal Axis Panel.*/
    public CoordinateWidget horizontalAxis;
    /**Vertical Axis Panel.*/
    public CoordinateWidget verticalAxis;
    /**Background Sequence Worker.*/
    public EnsembleWorker_Sequence sequenceWorker;
    /**Ensemble Options Panel.*/
    public PickOptionsWidget traceOptions;
    /** Ensemble Canvas Settings Panel. */
    public PaintableSettingsWidget ensembleCanvas;
    /**Header Display Panel.*/
    public PickTableScrollPane headerSettings;
    /**Ensemble Sorting Settings Panel.*/
   public PickFilterWidget sortSettings;
    /**Primary Header Grouping Panel.*/
    public GroupingPanel planeSettings;
    /**Ensemble Display Options Panel.*/
    public EnsemblePickingPanel displayOptions;
    /**Pick Plane Selection Panel.*/
    public PickPlaneComboBox pickPanel;
    //Protected Controls
    /**Export Status Label.*/
    protected JLabel statusLabel;
    /**Export Button.*/
    protected JButton runButton;
    /**Output Folder Text Box.*/
    protected JTextField folderField;
    /**Image Width Text Box.*/
    protected JTextField widthField;
    /**Image Height Text Box.*/
    protected JTextField heightField;
    /**Export Progress.*/
    protected JProgressBar progressBar;
    
    //Constructor
    /**
     * Refraction Shot Export Panel.
     */
    public ShotImageExportWidget()
    {
        //Call Super
        super(LinearLayoutWidget.Direction.Vertical, 0, null);
        //Nullify Controls
        statusLabel = new JLabel(" ");
        folderField = new JTextField(STRINGS[6]);
        widthField = new JTextField(STRINGS[2]);
        heightField = new JTextField(STRINGS[14]);
        progressBar = new JProgressBar();
        //Try To Construct Window Controls
        try
        {
            //Add Title Label
            createGapLabel(12);
            JLabel temp = new JLabel(STRINGS[11]);
            addComponent(temp, 0);
            createGapLabel(12);
            //Add Layout Canvas
            GridLayoutWidget canvas = createGridLayoutWidget(0, 0);
            //Output Folder
            canvas.addSimple(0, new JLabel(STRINGS[8]), folderField);
            //Width
            canvas.addSimple(1, new JLabel(STRINGS[0]), widthField);
            //Height
            canvas.addSimple(2, new JLabel(STRINGS[13]), heightField);
            //Add Stretch Items
            createGapLabel(12);
            addComponent(statusLabel, 0);
            createGapLabel(12);
            runButton = createButton(STRINGS[5], this, 0);
            addComponent(progressBar, 0);
            addStretch(10);
            //Set Window Layout
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    //Refresh Method
    /**Refreshes Widget's State According to Interface Settings.*/
    public void refreshStatus()
    {
        //Try To Refresh The State
        try
        {
            //Clear Warning Label
            statusLabel.setText(" ");
            //Disable Run Button
            runButton.setEnabled(false);
            //Check Selected Plane and Grouping Values.
            if(pickPanel.getSelectedPlane() != PickPlaneEnum.Shot)
            {
                //Show Warning Label
                statusLabel.setForeground(Color.red);
                statusLabel.setText(STRINGS[10]);
                return;
            }
            if(!planeSettings.isNoGroupingSelected())
            {
                //Show Warning Label
                statusLabel.setForeground(Color.red);
                statusLabel.setText(STRINGS[1]);
                return;
            }
            //Show Information Label and Enable Run Button
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(STRINGS[4]);
            runButton.setEnabled(true);
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    //Setup Methods
    /**Registers Listeners to Monitor Plot Changes.*/
    public void registerListeners()
    {
        //Try to Add Listeners
        try
        {
            //Add Refresh Method to Listeners
            planeSettings.getChangeListener().addListener(this);
            pickPanel.getListener().addListener(this);
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    //Action Methods
    /*
     * (non-Javadoc)
     * @see com.PecosCore.Shared.GenericObjectListener.Listener#handleGenericObjectListener(java.lang.Object, java.lang.Object)
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object targetValue)
    {
        //Try To Handle Event
        try
        {
            //Refresh Widget
            refreshStatus();
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    
    //Export Methods
    /**Exports Shot Soring Images.*/
    public void exportImages()
    {
        //Load Refraction Contexts
        RefractionContext[] contexts = RefractionRegistry.getContexts();
        try
        {
            //Create Required Directory Tree
            String outputFolderName = folderField.getText();
            RefractionContext context = RefractionContext.getInstance();
            String refractionFolder = context.projectPath();
            refractionFolder=Tools_FileSystem.confirmSubDirectoryExists(refractionFolder, STRINGS[9]);
            String outputFolder = Tools_FileSystem.confirmSubDirectoryExists(refractionFolder, outputFolderName);
            Tools_FileSystem.deletePathIfExists(outputFolder);
            outputFolder = Tools_FileSystem.confirmSubDirectoryExists(refractionFolder, outputFolderName);
            //Initialize Ensemble Shot Numbers
            Table_Abstract shotData = context.shotTable();
            int shotColumn = shotData.column_indexOfColumn(STRINGS[15]);
            int flagColumn = shotData.column_indexOfColumn(STRINGS[7]);
            int shotEnsembleCount = shotData.row_count();
            progressBar.setMaximum(shotEnsembleCount);
            progressBar.setValue(0);
            progressBar.paintImmediately(0, 0, 400, 24);
            //Initialize Operating Variables
            int imageWidth = Tools_Widget.extractInteger(widthField, 500, 300, 2000);
            int imageHeight = Tools_Widget.extractInteger(heightField, 500, 300, 2000);
            int headerSize = 60;
            int tickSize = 40;
            HorizontalAxisRenderer headerDisplay = new HorizontalAxisRenderer();
            VerticalAxisRenderer tickDisplay = new VerticalAxisRenderer();
            BufferedImage finalImage = new BufferedImage(imageWidth + headerSize, imageHeight + tickSize, BufferedImage.TYPE_INT_ARGB);
            EnsembleImageRenderer ensembleDisplay = new EnsembleImageRenderer(imageWidth, imageHeight);
            ensembleDisplay.transform.setXRange(horizontalAxis.isAutomatic(), horizontalAxis.getMinimum(), horizontalAxis.getMaximum());
            ensembleDisplay.transform.setYRange(verticalAxis.isAutomatic(), verticalAxis.getMinimum(), verticalAxis.getMaximum());
            EnsemblePaintable gather = new EnsemblePaintable();
            //Intialize Paintables Object
            try
            {
                boolean useDefault = displayOptions.isDefaultSelected();
                //Set List Paintable Settings to Default if Using Default Options
                if(useDefault)
                {
                    gather.setSpacing(TraceSpacing.UniformSpacing);
                }
                //Otherwise Update Paintable Settings with Current Values
                if(!useDefault || contexts == null)
                {
                    //Assign Offsets
                    if (!horizontalAxis.isAutomatic()) gather.setOffsets(horizontalAxis.getMinimum(), horizontalAxis.getMaximum());
                    
                    //Assign Header Type
                    gather.setSpacing(TraceSpacing.TraceHeader);
                }
            }
            //Rethrow Exception
            catch(Exception ex){ throw ex; }
            PaintableLayer paintableHost = new PaintableLayer();
            paintableHost.paintable = gather;
            paintableHost.order = -9999;
            ensembleDisplay.canvas.getPaintables().add(paintableHost);
            ensembleCanvas.applyTo(gather);
            //Create Working Ensembles
            Ensemble block = new Ensemble();
            Ensemble shuffledEnsemble = new Ensemble();
            //Loop Through Shots, Plot Each And Save to Disk
            for(int a=0; a<shotEnsembleCount; a++)
            {
                //Update Progress Bar
                progressBar.setValue(a);
                progressBar.paintImmediately(0, 0, 400, 24);
                //Grab A Shot
                block.clearTraces(false);
                int shotNumber = shotData.getInt(a, shotColumn);
                boolean flagged = shotData.getBool(a, flagColumn);
                if(contexts == null)
                {
                    return;
                }
                //Skip Shot If Flagged
                if(flagged)
                {
                    continue;
                }
                context.ensemble_Shot(block, shotNumber, true);
                //Reset All Kill Flags
                block.resetAllKillFlags();
                //Copy To Shuffled Ensemble
                block.copyToOtherEnsemble(shuffledEnsemble);
                //Clear Required Traces List
                shuffledEnsemble.pickPlotData().clearRequiredList();
                //Run Worker Sequence
                Ensemble processedEnsemble = sequenceWorker.work(shuffledEnsemble);
                //Apply Interface Settings To Processed Ensemble
                try
                {
                    displayOptions.setHeaderDictionary(processedEnsemble.dictionary());
                    sortSettings.setHeaderDictionary(processedEnsemble.dictionary());
                    headerSettings.setEnsemble(processedEnsemble);
                    sortSettings.updateTraceFlags(processedEnsemble);
                    traceOptions.applyToEnsemble(processedEnsemble);
                    //Apply Sorting
                    if(displayOptions.isDefaultSelected())
                    {
                        displayOptions.sortEnsemble(processedEnsemble);
                    }
                }
                //Rethrow Exception
                catch(Exception ex){ throw ex; }
                //Assign Ensemble To Paintable Host
                gather.setEnsemble(processedEnsemble);
                //Plot Ensemble Onto Canvas
                ensembleDisplay.render();
                //Grab Pertinent Images
                BufferedImage ensemble = ensembleDisplay.canvas.getImage();
                BufferedImage header = headerDisplay.render(imageWidth, tickSize, ensembleDisplay.transform.getHorizontalStart(), ensembleDisplay.transform.getHorizontalEnd());
                BufferedImage ticks = tickDisplay.render(headerSize, imageHeight, ensembleDisplay.transform.getVerticalStart(), ensembleDisplay.transform.getVerticalEnd());
                Graphics2D g2d = finalImage.createGraphics();
                g2d.setBackground(Color.white); g2d.clearRect(0, 0, finalImage.getWidth(), finalImage.getHeight());
                g2d.drawImage(header, headerSize, 0, null);
                g2d.drawImage(ticks, 0, tickSize, null);
                g2d.drawImage(ensemble, headerSize, tickSize, null);
                g2d = null;
                //Write To Disk
                String path = String.format(STRINGS[3], outputFolder, shotNumber);
                File file = new File(path);
                ImageIO.write(finalImage, STRINGS[12], file);
            }
            //Return Progress Bar To Zero
            progressBar.setValue(0);
            progressBar.paintImmediately(0, 0, 400, 24);
            //Run Garbage Collector
            System.gc();
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    //ActionListener Methods
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        //Try To Handle Events
        try
        {
            //Run Button Pressed
            if(e.getSource() == runButton)
            {
                exportImages();
                return;
            }
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
}
