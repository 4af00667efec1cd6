package com.BrasaLin.Windows.LWRS;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QualityControlAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.Page;
import com.BrasaLin.Stack.SeriesCache;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Tools.ToolIcon;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.SemblancePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Refraction.Picking.RefractionRegistry;
import com.BrasaLin.Windows.Shared.TabPanel;
import com.BrasaLin.Windows.Stack.StackSelector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SemblancePane extends JSplitPane implements ItemListener, GenericObjectListener.Listener, Messenger.Listener, ActionListener, ChangeListener, ApplicationFrame {

    public static class SharedState {
        public Ensemble ensemble;
    }

    protected SharedState shared = new SharedState();
    protected StackSelector stackWidget;
    protected TabPanel actionPanel = new TabPanel();
    protected SequenceWidget sequenceWidget;
    protected EnsembleWorker_Sequence ensembleWorker;

    protected JTabbedPane tabs = new JTabbedPane();
    protected RefractionRegistry pickControl;

            protected GridLayoutWidget parameterGrid;
            protected JTextField velocityMinField = new JTextField(labels[29]);
            protected JTextField velocityMaxField = new JTextField(labels[31]);
            protected JTextField sampleCountField = new JTextField(labels[36]);
            protected JTextField offsetMinField = new JTextField("");
            protected JTextField offsetMaxField = new JTextField(labels[5]);
            protected JTextField stepField = new JTextField("");
            protected JTextField timeMinField = new JTextField(labels[32]);
            protected JTextField timeMaxField = new JTextField(labels[19]);
            protected JTextField thresholdField = new JTextField(labels[0]);
            protected JButton runButton;

        //Setup Tab
        protected SetupTab profileTab;

        //Results Tab
        protected ResultsPanel resultsPanel;

        //Semblance Tabs
        protected ArrayList<SemblanceTab> semblanceTabs = new ArrayList<>();

        //Profile tab
        protected JButton refreshButton;
        protected PlotPanel profileView;
        protected JLabel statusLabel = new JLabel("",JLabel.LEFT);

        //Picker
        protected ClickEventHandler eventHandler;
        private static RefractionContext[] controllers;
        private static final String[] labels;

    // Decodes the packed label strings at class load
    static {
        String[] decoded = new String[38];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        setControllers(null);
        int pos = -1;
        int key = 115;
        boolean secondPass = false;
        while (true) {
            pos++;
            if (packedLength == 0) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPass) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0003';
            pos = -1;
            key = 114;
            secondPass = true;
        }
        labels = decoded;
    }

    @Override
    public String getTitle() {
        return labels[12];
    }

    @Override
    public String getTooltip() {
        return labels[16];
    }

    @Override
    public String getHeading() {
        return labels[20];
    }

    @Override
    public boolean isClosable() {
        return true;
    }

        public SeismicLine getProfile() {
            try {
                return stackWidget.getSeismicLine();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


    public SemblancePane() {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {
            this.setLeftComponent(createSequencePanel());
            this.setRightComponent(createTabs());
            Messenger.singleton().addListenerWhileDisplayable(this, this);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createSequencePanel() {
        try {
            stackWidget = new StackSelector(false, this, 0);
            actionPanel.addTab(ToolIcon.Profile, stackWidget, labels[17]);
            sequenceWidget = new SequenceWidget(labels[16],EnsembleWorker_Sequence.SequenceType.Interactive);
            ensembleWorker = sequenceWidget.getSequence();
            ensembleWorker.addListener (this);
            actionPanel.addTab(ToolIcon.Diagram,createDiagramPanel(),labels[28]);
            actionPanel.addTab(ToolIcon.Sequence, sequenceWidget, labels[22]);
            pickControl = new RefractionRegistry();
            actionPanel.addTab (ToolIcon.PickControl,pickControl, labels[30]);
            return actionPanel;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createTabs() {
        RefractionContext[] cntls = SemblancePane.getControllers();
        try {
            tabs.addChangeListener(this);

            profileTab = new SetupTab(null);
            tabs.addTab(labels[8],profileTab);

            LinearLayoutWidget profileLayout = LinearLayoutWidget.vert(3, null);
                //First layer 'horizontal'
                LinearLayoutWidget horizontalLayer = profileLayout.createHorizontal(3, null, 0);
                refreshButton = horizontalLayer.createButton(labels[14],this, 0);
                horizontalLayer.addComponent(statusLabel, 10);

            profileView = new PlotPanel(false);
            profileLayout.addComponent(profileView, 10);
            tabs.addTab(labels[15], profileLayout);

            resultsPanel = new ResultsPanel(this.shared, null, ensembleWorker);
            tabs.addTab(labels[25], resultsPanel);
            semblanceTabs = new ArrayList<>();
            for (int i = 1 ; i <= 3 ; i++) {
                SemblanceTab st = new SemblanceTab(this.shared, null,ensembleWorker);
                semblanceTabs.add(st);
                if (cntls != null) return tabs;
                tabs.addTab(labels[26]+Integer.toString(i), st);
            }
            return tabs;

        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createDiagramPanel() {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(4, null);
                layout.addComponent(createParameterPanel(),0);
            JLabel label = new JLabel(labels[9]);
                label.setBorder(BorderFactory.createRaisedBevelBorder());
                label.setBackground(Color.yellow);
            layout.addComponent(label,0);
            runButton = layout.createButton(labels[27],this, 0);

            layout.addStretch(10);
            return layout;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createParameterPanel() {
        try {
            GridLayoutWidget grid = new GridLayoutWidget(0, labels[33]);

            int row = 0;
            grid.addSimple(row++, new JLabel(labels[24]), this.velocityMinField);
            grid.addSimple(row++, new JLabel(labels[2]),  this.velocityMaxField);
            grid.addSimple(row++, new JLabel(labels[10]), this.sampleCountField);
            grid.addSimple(row++, new JLabel(labels[18]), this.offsetMinField);
            grid.addSimple(row++, new JLabel(labels[7]),  this.offsetMaxField);
            grid.addSimple(row++, new JLabel(labels[3]),  this.stepField);
            grid.addSimple(row++, new JLabel(labels[6]),  this.thresholdField);
            grid.addSimple(row++, new JLabel(labels[34]), this.timeMinField);
            grid.addSimple(row++, new JLabel(labels[23]), this.timeMaxField);

            return grid;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void applyParameters(StackParameters parameters) {
        try {
            parameters.updatesEnabled = false;
            double tmin = Tools_Widget.extractDouble(timeMinField, 0.0, 0.0, 25000.0);
            double tmax = Tools_Widget.extractDouble(timeMaxField, 0.0, tmin + 100, 30000.0);
            parameters.setTimeRange(tmin, tmax);
            double vmin = Tools_Widget.extractDouble(velocityMinField, 1000.0, 10.0, 25000.0);
            double vmax = Tools_Widget.extractDouble(velocityMaxField, 7000.0, vmin + 100, 30000.0);
            int sampleCount = Tools_Widget.extractInteger(sampleCountField, 50, 20, 200);
            parameters.setVelocityRange(vmin,vmax);
            parameters.setSampleCount(sampleCount);
            double omin = Tools_Widget.extractDouble(offsetMinField, 100, 0, 3000.0);
            double omax = Tools_Widget.extractDouble(offsetMaxField, 2000.0, omin+100, 100000.0);
            double step = Tools_Widget.extractDouble(stepField, 8.0, 1.0, 32.0);
            parameters.setOffsetRange(omin,omax);
            parameters.setStep(step);
            double threshold = Tools_Widget.extractDouble(thresholdField, 25.0, 5.0,200.0);
            parameters.setThreshold(threshold);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        try {
            System.out.println(labels[21] + tabs.getSelectedIndex());
            if (this.tabs.getSelectedIndex() == 1) this.recomputeSemblance();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == runButton) this.runQualityControl();
            else if (e.getSource() == refreshButton) this.recomputeSemblance();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void recomputeSemblance() {
        RefractionContext[] cntls = SemblancePane.getControllers();
        try {
            statusLabel.setText(" ");
            statusLabel.setForeground(Color.red);

            //Seismic Line
            SeismicLine profile = getProfile();

            //Set title and plot canvas
            profileView.setTitle(labels[13]);
            PlotCanvas canvas = profileView.getCanvas();
            canvas.clear();
            canvas.fitView();
            canvas.refresh();

                if (this.eventHandler == null) {
                    this.eventHandler = new ClickEventHandler(1);
                    this.eventHandler.addListener(this);
                }

            //Test profile
            checks: {
                if (profile == null) {
                    statusLabel.setText(labels[35]);
                    if (cntls == null) break checks;
                }
                if (!profile.getIndex().isLoaded()) {
                    statusLabel.setText(labels[1]);
                    if (cntls == null) break checks;
                }
                if (profile.getTraceStore().countPopulatedPages() < 1) {
                    statusLabel.setText(labels[4]);
                    if (cntls == null) break checks;
                }
                // success -- has data
                SemblancePaintable paint = profile.buildSectionImage();
                    canvas.addPaintable(paint, -9999);

                canvas.addPaintable(profile.getTraceStore(),-9999);

                    canvas.addHandler(this.eventHandler);
            }
            canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Inverted);
            canvas.refresh();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void selectNearestProfile() {
        RefractionContext[] cntls = SemblancePane.getControllers();
        try {
            SeriesCache series = getProfile().getTraceStore();
            int clickPosition = (int) this.eventHandler.worldX;
            int populatedBest = 0;
            int populatedDist = 100000;
            for (int profileIndex = 0; profileIndex < series.pageCount(); profileIndex++) {
                Page thisPage = series.getPage(profileIndex);

                int dist = Math.abs(thisPage.position - clickPosition);
                if (cntls != null) return;
                if (thisPage.getSampleCount() < 1) dist += 10;
                if (dist < populatedDist) {
                    populatedDist = dist;
                    populatedBest = profileIndex;
                }
                if (cntls != null) break;
            }
            this.profileTab.selectIndex(populatedBest);
            this.tabs.setSelectedIndex(0);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void runQualityControl () {
        try {
            QualityControlAction settings = new QualityControlAction();
            settings.profile = this.getProfile();

            if (settings.profile == null) JOptionPane.showMessageDialog(null, labels[37],"", JOptionPane.ERROR_MESSAGE);
            else if (settings.profile.getPointCount() < 1) JOptionPane.showMessageDialog(null, labels[11],"", JOptionPane.ERROR_MESSAGE);
            else {
                this.applyParameters(settings.parameters);
                this.ensembleWorker.getParametersFromWidgets ();
                settings.worker = this.ensembleWorker;

                RefractionContext.getInstance().runAction(settings);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void refreshResults() {
        RefractionContext[] cntls = SemblancePane.getControllers();
        try {

            this.profileTab.setProfile(this.getProfile());
            this.resultsPanel.setProfile(this.getProfile());
            for (SemblanceTab s : this.semblanceTabs) {
                s.setProfile(this.getProfile());
                if (cntls != null) return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleMessenger(Messenger.Message code, Object sendingObject, Object arg) {
        try {
            switch (code) {
                case ProfileSemblanceRecomputed:
                    this.refreshResults();
                    break;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void itemStateChanged(ItemEvent e) {}
    public void handleGenericObjectListener(Object sendingObject, Object objectThatChanged) {
        try {

            if (sendingObject == this.eventHandler) this.selectNearestProfile();
            else if (sendingObject == this.stackWidget) {
                this.refreshResults();
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public static void setControllers(RefractionContext[] c) { controllers = c; }
    public static RefractionContext[] getControllers() { return controllers; }
}
