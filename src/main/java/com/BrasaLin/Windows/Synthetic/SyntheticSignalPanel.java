package com.BrasaLin.Windows.Synthetic;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.ParameterManager;
import com.PecosCore.Windows.Parameter.Parameter_Grid;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointPicker;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SyntheticSignalPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
    protected ParameterManager sourceParameters;
    protected String sourceGridName;
    protected JButton sourceButton;

    protected ParameterManager chirpParameters;
    protected String chirpGridName;
    protected JButton chirpButton;

    protected ParameterManager rateParameters;
    protected String rateGridName;
    protected JButton rateButton;
    protected JButton scaleButton;
    protected JButton clearDataButton;
    protected JButton adjustWidthButton;
    protected JButton openButton;
    protected JButton saveButton;

    protected ParameterManager playbackParameters;
    protected String playbackGridName;
    protected JButton playButton;

    protected PlotPanel plotPanel;

    protected SignalGenerator signalGenerator;

    protected PointPicker pointPicker;
    protected FlowCounter currentSeries;

    private static RefractionContext[] sharedSeries;

    public SyntheticSignalPanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);

        sourceGridName = labelTexts[1];
        chirpGridName = labelTexts[48];
        rateGridName = labelTexts[62];
        playbackGridName = labelTexts[58];

        signalGenerator = new SignalGenerator();

        try
        {
            JTabbedPane tabbedPane = new JTabbedPane();

            LinearLayoutWidget linearLayout = LinearLayoutWidget.vert(0,null);

            {
                LinearLayoutWidget linearLayout1 = linearLayout.createVertical(0, labelTexts[31],0);

                sourceParameters = new ParameterManager(null);
                {
                    Parameter_Grid parameter_grid = sourceParameters.create_Parameter_Grid(sourceGridName, labelTexts[65]);
                    parameter_grid.addRow(labelTexts[26], labelTexts[8], labelTexts[64]);
                    parameter_grid.addRow(labelTexts[0], labelTexts[4], labelTexts[63]);
                    parameter_grid.addRow(labelTexts[60], labelTexts[44], labelTexts[13]);
                    parameter_grid.addRow(labelTexts[20], labelTexts[22], labelTexts[32]);
                }
                linearLayout1.addComponent( sourceParameters.editor(), 0);
                sourceButton =linearLayout1.createButton(labelTexts[49], this,0);
            }

            {
                LinearLayoutWidget linearLayout1 = linearLayout.createVertical(0, labelTexts[5],0);

                chirpParameters = new ParameterManager(null);
                {
                    Parameter_Grid parameter_grid = chirpParameters.create_Parameter_Grid(chirpGridName,labelTexts[7]);
                    parameter_grid.addRow(labelTexts[12], labelTexts[42], labelTexts[57]);
                    parameter_grid.addRow(labelTexts[61],labelTexts[34], labelTexts[66]);
                    parameter_grid.addRow(labelTexts[39], labelTexts[45], "");
                    parameter_grid.addRow(labelTexts[15], labelTexts[17], labelTexts[30]);
                    parameter_grid.addRow(labelTexts[6], labelTexts[67], labelTexts[38]);
                }
                linearLayout1.addComponent(chirpParameters.editor(),0);
                chirpButton =linearLayout1.createButton(labelTexts[21],this, 0);
            }

            {
                LinearLayoutWidget linearLayout1 = linearLayout.createVertical(0, labelTexts[40],0);

                rateParameters = new ParameterManager(null);
                {
                    Parameter_Grid parameter_grid = rateParameters.create_Parameter_Grid(rateGridName,labelTexts[7]);
                    parameter_grid.addRow(labelTexts[51], labelTexts[59], labelTexts[56]);
                }
                linearLayout1.addComponent(rateParameters.editor(),0);
                rateButton =linearLayout1.createButton(labelTexts[23],this, 0);
                scaleButton =linearLayout1.createButton(labelTexts[29],this, 0);
            }

            adjustWidthButton = linearLayout.createButton(labelTexts[27], this,0);
            clearDataButton = linearLayout.createButton(labelTexts[25], this,0);

            {
                linearLayout.addStretch(10);
                openButton = linearLayout.createButton(labelTexts[18], this,0);
                saveButton = linearLayout.createButton(labelTexts[55], this,0);
                linearLayout.addStretch(10);
            }

            tabbedPane.addTab(labelTexts[37], linearLayout);

            LinearLayoutWidget linearLayout2 = LinearLayoutWidget.vert(0,null);

            {
                LinearLayoutWidget linearLayout1 = linearLayout2.createVertical(0, labelTexts[50],0);

                playbackParameters = new ParameterManager(null);
                {
                    Parameter_Grid parameter_grid = playbackParameters.create_Parameter_Grid(playbackGridName, labelTexts[7]);
                    parameter_grid.addRow(labelTexts[35], labelTexts[46], labelTexts[53]);
                    parameter_grid.addRow(labelTexts[43], labelTexts[3], labelTexts[52]);
                }
                linearLayout1.addComponent(playbackParameters.editor(),0);
                playButton =linearLayout1.createButton(labelTexts[41],this, 0);
            }

            linearLayout2.addStretch(10);

            tabbedPane.addTab(labelTexts[9], linearLayout2);

            this.setLeftComponent(tabbedPane);

            plotPanel = new PlotPanel(false);
            this.setRightComponent(plotPanel);

            pointPicker = new PointPicker();
            pointPicker.addListener(this);
            pointPicker.enabled = true;

            refreshPlot();
            configureCanvas();

            Tools_FontChanger.changeSizeOfFont(this, -2,null,true);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object source, Object value)
    {
        RefractionContext[] tseries;
        tseries=getSharedSeries();

        try
        {
            if(source == pointPicker)
            {
                if(pointPicker.editing) return;
                if(!pointPicker.finished) return;

                int n = pointPicker.getPointCount();
                if(pointPicker.getPointCount() < 3) return;

                currentSeries =new FlowCounter();
                currentSeries.xValues =new double[n];
                currentSeries.yValues =new double[n];

                currentSeries.color =new Color(100,100,100,100);

                for(int j = 0; j < n; j++)
                {
                    currentSeries.xValues[j]=pointPicker.getX(j);
                    currentSeries.yValues[j]=pointPicker.getY(j);
                    if(tseries != null) return;
                }
                refreshPlot();
              }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void configureCanvas()
    {
        try
        {
            PlotCanvas canvas = plotPanel.getCanvas();

            canvas.clearHandlers();
            canvas.fitView();
            canvas.addHandler(pointPicker);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshPlot()
    {
        try
        {
            PlotCanvas canvas = plotPanel.getCanvas();

            canvas.clear();
            canvas.addPaintable(signalGenerator, -9999);
            if(currentSeries != null) canvas.addPaintable(currentSeries, -9999);

            canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Inverted);
            canvas.refresh();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(e.getSource() == openButton)
            {
                String fname;
                fname=Tools_Chooser.getFileName();
                if(fname == null) return;

                signalGenerator.load(fname);
                refreshPlot();
            }

            if(e.getSource() == saveButton)
            {
                String fname;
                fname=Tools_Chooser.getSaveFileName(labelTexts[19]);
                if(fname == null) return;

                signalGenerator.save(fname);
                refreshPlot();

            }

            if(e.getSource() == scaleButton)
            {
                if(currentSeries == null) return;

                double scalev;

                scalev=rateParameters.getGridDouble(rateGridName,labelTexts[16],0.0,0.0,50.0);
                signalGenerator.scaleToSeries(currentSeries, scalev);
                refreshPlot();
            }

            if(e.getSource() == rateButton)
            {
                double rate;
                rate=rateParameters.getGridDouble(rateGridName,labelTexts[16],0.0,0.0,50.0);
                signalGenerator.applyRate(rate);
                refreshPlot();
            }

            if(e.getSource() == playButton)
            {
                double duration;
                double hz;
                double rate;
                double mean;
                double stdError;
                int seed;

                duration=playbackParameters.getGridDouble(playbackGridName,labelTexts[36],2000,500,5000);
                rate=playbackParameters.getGridDouble(playbackGridName,labelTexts[24],2000,500,5000);

                hz=1.0e-3 * (double)rate;
                mean=25;
                stdError=50;
                seed=1111;

                signalGenerator.generateRandom(labelTexts[2],duration,hz,mean,stdError,seed);
                refreshPlot();
            }

            if(e.getSource() == adjustWidthButton)
            {
                if(currentSeries == null) return;

                String text=JOptionPane.showInputDialog(null,labelTexts[47],labelTexts[67],JOptionPane.PLAIN_MESSAGE);
                if(text == null) return;

                double v;
                v=Tools_Widget.extractDouble(text, 2000.0,1000.0,6000.0);
                signalGenerator.adjustWidth(currentSeries,v);
                refreshPlot();
            }

            if(e.getSource() == clearDataButton)
            {
                currentSeries =null;
                pointPicker.clear();
                refreshPlot();
            }

            if(e.getSource() == chirpButton)
            {
                double sampleRate;
                double interval;
                double lf;
                double hf;
                double chirpInterval;

                sampleRate=chirpParameters.getGridDouble(chirpGridName,labelTexts[42],0,0,20000);
                interval=chirpParameters.getGridDouble(chirpGridName,labelTexts[34],sampleRate + 10,sampleRate + 5,sampleRate + 100000);
                lf=chirpParameters.getGridDouble(chirpGridName, labelTexts[28],0.0,0.0,6000);
                hf=chirpParameters.getGridDouble(chirpGridName,labelTexts[54],lf + 10,lf + 10,226000);
                chirpInterval=chirpParameters.getGridDouble(chirpGridName,labelTexts[67],2000,1000,6000);

                signalGenerator.generateChirp(sampleRate,interval, lf, hf, chirpInterval);
                refreshPlot();

            }

            if(e.getSource() == sourceButton)
            {
                double airSpeed;
                double mantleSpeed;
                double duration;
                double hfrequency;

                airSpeed=sourceParameters.getGridDouble(sourceGridName, labelTexts[10],5000,1000,20000);
                mantleSpeed=sourceParameters.getGridDouble(sourceGridName,labelTexts[14],3000,600,20000);
                duration=sourceParameters.getGridDouble(sourceGridName,labelTexts[11],1500,1000,5000);
                hfrequency=sourceParameters.getGridDouble(sourceGridName,labelTexts[33],5000,1000,5000);

                signalGenerator.generateSource(airSpeed,mantleSpeed, duration, hfrequency);
                refreshPlot();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

   public static void setSharedSeries(RefractionContext[] v)
   {
       sharedSeries=v;
   }

   public static RefractionContext[] getSharedSeries()
   {
       return sharedSeries;
   }

    private static final String[] labelTexts;

    // Decodes the label texts: chunks prefixed by their length, each char XOR-ed with a key and a position mask.
    static {
        String[] decoded = new String[68];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        setSharedSeries(null);
        outer:
        while (true)
        {
            int key = 24;
            position++;
            if (length == 0) { labelTexts = decoded; break outer; }
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true)
                {
                    if (charCount <= charIndex)
                    {
                        String value = new String(chars).intern();
                        switch (stage)
                        {
                            case 0:
                                decoded[index++] = value;
                                if ((position += chunkLength) < length)
                                {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                labelTexts = decoded;
                                break outer;
                            default:
                                decoded[index++] = value;
                                if ((position += chunkLength) < length)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                length = "".length();
                                chunkLength = '\u0003';
                                position = -1;
                                break;
                        }
                        key = 38;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    char current = chars[charIndex];
                    int mask;
                    switch (charIndex % 7)
                    {
                        case 0:
                            mask = 31;
                            break;
                        case 1:
                            mask = 41;
                            break;
                        case 2:
                            mask = 2;
                            break;
                        case 3:
                            mask = 19;
                            break;
                        case 4:
                            mask = 109;
                            break;
                        case 5:
                            mask = 33;
                            break;
                        default:
                            mask = 31;
                            break;
                    }
                    chars[charIndex] = (char) (current ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }
}
