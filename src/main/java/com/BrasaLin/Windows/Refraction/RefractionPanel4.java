/*
 * Builds a Swing split-pane workspace for refraction picking: a map of shots and model points on
 * the left, and on the right a tabbed trace display with pick lines beside a section plot. A click
 * or key press on the map selects a location. Depending on the chosen radio mode, that location
 * fills the shared Ensemble from the nearest shot, from a tomography bin, or from a 3D or 2D bin
 * neighbourhood. refreshTraceView then draws those traces, and picks made on them flow back into
 * the RefractionModel. The model, the ensemble and the pick handler are shared state that the
 * refresh methods rebuild on every call. Methods report exceptions to ExceptionMonitor rather than
 * throwing them, so the builder methods return null when construction fails.
 */
package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TomographyInverter;
import com.BrasaLin.Data.TraceTable.TraceExporter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.CoordinateLookup;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;
import com.BrasaLin.Windows.Java2D.CoordinateWidget;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.CmpBinGrid;
import com.BrasaLin.Windows.Java2D.Paintables.GridPainter;
import com.BrasaLin.Windows.Java2D.Paintables.LinePainter;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.TracePainter;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointPickHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Listens to its own widgets, to the map and trace canvas handlers, and to the trace-table
 * scanner, and routes every notification through actionPerformed or handleGenericObjectListener.
 */
public class RefractionPanel4 extends JSplitPane implements GenericObjectListener.Listener, IParameterWidgetListener, ActionListener, ITraceTableScannerMonitor {
    protected PlotPanel shotView = new PlotPanel(false);
    protected PlotPanel traceView = new PlotPanel(false);
    protected CoordinateWidget firstLocator;
    protected CoordinateWidget secondLocator;
    protected JButton resetButton;
    protected JTabbedPane tabs = new JTabbedPane();
    /**
     * Polyline built from the pick handler's points in model mode and drawn in the section view;
     * refreshTomoView rebuilds it on each notification.
     */
    protected PickModel tomoModel = new PickModel();
    protected LinearLayoutWidget tomoLayout;
    protected GridLayoutWidget tomoGrid;
    protected JTextField startVelocityField = new JTextField(strings[48]);
    protected JTextField depthField = new JTextField(strings[29]);
    protected JButton runTomoButton;
    protected JButton stopTomoButton;
    protected JProgressBar tomoProgress = new JProgressBar();
    protected JRadioButton tomoRadio = new JRadioButton(strings[50]);
    protected JRadioButton velocityRadio = new JRadioButton(strings[0]);
    protected JRadioButton fallbackRadio = new JRadioButton(strings[49]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JCheckBox branchCheckBox = new JCheckBox(strings[51]);
    protected JTextField offsetField = new JTextField(strings[10]);
    protected JButton traceButton;
    /**
     * Chooses the trace-table column that runTraceBuild exports into.
     */
    protected ComboStringListWrapper columnCombo;
    protected JProgressBar traceProgress = new JProgressBar();
    /**
     * Progress bar that setPercentDone writes to while a scan runs; null outside a scan, so
     * progress from any other caller is ignored.
     */
    protected JProgressBar activeProgress;
    /**
     * Neighbourhood size for bin ensembles; handleMouseSelection passes the selected index, not
     * the displayed size, to the ensemble builders.
     */
    protected JComboBox<String> sizeCombo = new JComboBox<String>();
    protected ComboStringListWrapper attributeCombo;
    /**
     * May stay null if layer creation in loadLayers fails, in which case refreshShotView leaves it
     * out of the map.
     */
    protected PointPaintable velocityLayer = null;
    protected PointPaintable timeLayer = null;
    /**
     * Value column the trace painter colours by; set to a default in the constructor and replaced
     * when the attribute combo changes.
     */
    protected String selectedColumn = "";
    /**
     * Shared trace set: the mouse selection fills it, the trace view draws it, and several actions
     * clear it.
     */
    protected Ensemble ensemble = new Ensemble();
    protected TracePainter tracePainter = new TracePainter();
    protected LinePainter linePainter = new LinePainter();
    protected PointPickHandler pointPickHandler = new PointPickHandler();
    protected RefractionModel model = new RefractionModel();
    /**
     * Last clicked world location; in fallback mode it is replaced by the model's snapped
     * selection point.
     */
    protected double worldX;
    protected double worldY;
    protected CoordinateWidget xLocator;
    protected CoordinateWidget yLocator;
    protected PlotPanel sectionView = new PlotPanel(false);
    protected ClickEventHandler mouseHandler;
    protected KeyEventHandler keyHandler;

    /**
     * Build order matters: createTraceSplit creates the locators and the column combo, and
     * createMainPanel creates the radio buttons, the bin-size combo and the mouse and key
     * handlers. loadLayers must run before refreshShotView so the layers exist when the map is
     * drawn, and refreshShotView needs the handlers in place to attach them.
     */
    public RefractionPanel4() {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {
            RefractionContext app = RefractionContext.getInstance();

            // Loads the saved refraction model for the current project before any view reads it.
            model.open(app.projectPath());
            selectedColumn = strings[47];
            
            setRightComponent(createTraceSplit());
            setLeftComponent(createMainPanel());
            loadLayers();
            refreshShotView();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Pairs the trace tabs with the axis panel and section plot; one-touch expansion lets either
     * side be collapsed.
     */
    protected JComponent createTraceSplit() {
        try {
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

            splitPane.setLeftComponent(createTabs());
            splitPane.setRightComponent(createAxisPanel());
            splitPane.setOneTouchExpandable(true);
            return splitPane;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /**
     * Two coordinate widgets above the section view; their change notices reach
     * handleGenericObjectListener, which applies them as the section view's Y and X ranges.
     */
    protected JComponent createAxisPanel() {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget top = layout.createHorizontal(0, null, 0);

            yLocator = new com.BrasaLin.Windows.Java2D.CoordinateWidget(strings[27], strings[3]);
            yLocator.getNotifier().addListener(this);
            top.addComponent(yLocator, 2);
            xLocator = new com.BrasaLin.Windows.Java2D.CoordinateWidget(strings[4], strings[1]);
            xLocator.getNotifier().addListener(this);
            top.addComponent(xLocator, 2);
            sectionView.setToolbarVisible(false);
            layout.addComponent(sectionView, 10);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /**
     * First tab holds the trace view with its controls; the other two tabs are separate velocity
     * and time views over the same model.
     */
    protected JComponent createTabs() {
        try {
            LinearLayoutWidget traceLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget top = traceLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

            firstLocator = new com.BrasaLin.Windows.Java2D.CoordinateWidget(strings[11], strings[30]);
            firstLocator.getNotifier().addListener(this);
            secondLocator = new com.BrasaLin.Windows.Java2D.CoordinateWidget(strings[17], strings[25]);
            secondLocator.getNotifier().addListener(this);
            top.addComponent(firstLocator, 0);
            top.addComponent(secondLocator, 0);

            // Branch display and offset spacing controls; changing either only updates the model
            // and repaints the trace canvas, without rebuilding the ensemble.
            LinearLayoutWidget midLayout = top.createVertical(0, strings[31], 0);

            midLayout.addComponent(branchCheckBox, 0);
            midLayout.addHorzPair(new JLabel(strings[43]), 0, offsetField, 10);
            midLayout.addStretch(10);
            branchCheckBox.addActionListener(this);
            offsetField.addActionListener(this);

            LinearLayoutWidget rightLayout = top.createVertical(0, strings[34], 0);

            traceButton = rightLayout.createButton(strings[35], this, 0);
            columnCombo = createColumnCombo();
            rightLayout.addHorzPair(new JLabel(strings[44]), 0, columnCombo, 10);
            rightLayout.addComponent(traceProgress, 0);
            // A range of 0 to 1000 matches setPercentDone, which scales a percentage by ten.
            traceProgress.setMaximum(1000);
            traceProgress.setMinimum(0);
            rightLayout.addStretch(10);
            top.addStretch(10);
            // Shrinks the control row's fonts by two points so the controls stay compact above the
            // trace view.
            Tools_FontChanger.changeSizeOfFont(top, -2, null, true);
            traceView.setScrollable(true, true);
            traceView.setToolbarVisible(false);
            // Trace picks and model-mode points arrive in handleGenericObjectListener; the handler
            // is attached to the canvas only when refreshTraceView has traces to show.
            pointPickHandler.addListener(this);
            pointPickHandler.active = true;
            traceLayout.addComponent(traceView, 10);
            tabs.addTab(strings[46], traceLayout);
            tabs.addTab(strings[7], new TabView(model, TabView.ViewType.Velocity));
            tabs.addTab(strings[19], new TabView(model, TabView.ViewType.Time));
            return tabs;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /**
     * Stacks the tomography and bin controls above the map; a fixed minimum size keeps the map
     * usable when the outer split is dragged.
     */
    protected JComponent createMainPanel() {
        try {
            JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

            mainSplit.setMinimumSize(new Dimension(300, 300));
            mainSplit.setPreferredSize(new Dimension(300, 300));
            mainSplit.setTopComponent(createTomographyPanel());
            mainSplit.setBottomComponent(createBottomPanel());
            return mainSplit;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    protected JComponent createBottomPanel() {
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            layout.createLabel(strings[41], 2, 0);
            layout.createLabel(strings[32], 2, 0);
            shotView.setScrollable(false, false);
            shotView.setToolbarVisible(false);
            layout.addComponent(shotView, 10);

            LinearLayoutWidget bottom = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

            // Clears all picks and redraws both views when pressed.
            resetButton = bottom.createButton(strings[8], this, 0);
            bottom.addStretch(10);
            // Created here but attached to the shot canvas only in refreshShotView, which re-adds
            // both handlers after clearing the canvas.
            mouseHandler = new ClickEventHandler(1);
            mouseHandler.addListener(this);
            keyHandler = new KeyEventHandler();
            keyHandler.addListener(this);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    protected JComponent createEmptyPanel() {
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /**
     * Mode radios and, in 3D projects, tomography inputs, followed by the bin-size and attribute
     * controls.
     */
    protected JComponent createTomographyPanel() {
        try {
            LinearLayoutWidget lay = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget vel = lay.createVertical(3, strings[22], 0);

            vel.addComponent(tomoRadio, 0);
            vel.addComponent(velocityRadio, 0);
            vel.addComponent(fallbackRadio, 0);
            // Saved bins must be loaded before hasBins is checked, or an existing tomography
            // result would leave the tomography radio disabled.
            getSolver().loadFromFile();

            // Tomography mode is offered only for 3D projects that already have bins; otherwise
            // the fallback radio starts selected.
            boolean en = RefractionContext.getInstance().is3D() && getSolver().hasBins();

            tomoRadio.setEnabled(en);
            tomoRadio.setSelected(en);
            fallbackRadio.setSelected(!en);
            
            // The tomography inputs and buttons exist only in 3D, so runTomoButton and
            // stopTomoButton stay null in 2D and never match an event source.
            if (RefractionContext.getInstance().is3D()) {
                tomoLayout = lay.createVertical(0, strings[39], 0);
                
                GridLayoutWidget lay2 = tomoLayout.createGridLayoutWidget(3, 0);              
                
                lay2.addSimple(0, new JLabel(strings[52]), startVelocityField);
                lay2.addSimple(1, new JLabel(strings[13]), depthField);
                runTomoButton = tomoLayout.createButton(strings[28], this, 0);
                stopTomoButton = tomoLayout.createButton(strings[37], this, 0);
                tomoLayout.addComponent(tomoProgress, 0);
                tomoProgress.setMaximum(1000);
                tomoProgress.setMinimum(0);
            }

            tomoRadio.addActionListener(this);
            velocityRadio.addActionListener(this);
            fallbackRadio.addActionListener(this);
            radioGroup.add(tomoRadio);
            radioGroup.add(velocityRadio);
            radioGroup.add(fallbackRadio);

            if (RefractionContext.getInstance().is3D()) {
                tomoGrid = lay.createGridLayoutWidget(0, strings[33], 0);
            } else {
                tomoGrid = lay.createGridLayoutWidget(0, 0);
            }

            sizeCombo.addItem(strings[5]);

            // Items after the first describe odd neighbourhood sizes: for i from 1 to 10, n = 2i+1
            // gives 3, 5, ..., 21, shown as n by n in 3D and as n in 2D.
            if (RefractionContext.getInstance().is3D()) {
                for (int i = 1; i < 11; i++) {
                    int n = 2 * i + 1;

                    sizeCombo.addItem(String.format(strings[16], n, n));
                }
            } else {
                for (int i = 1; i < 11; i++) {
                    int n = 2 * i + 1;

                    sizeCombo.addItem(String.format(strings[6], n));
                }
            }

            // Index 2 is the entry for n = 5 (2*2+1), and this index is what the ensemble builders
            // receive.
            sizeCombo.setSelectedIndex(2);
            attributeCombo = createColumnCombo();
            tomoGrid.addSimple(0, new JLabel(strings[21]), sizeCombo);
            tomoGrid.addSimple(1, new JLabel(strings[15]), attributeCombo);
            // Bin size and attribute apply only when bins come from a neighbourhood, so they are
            // greyed out while tomography mode is selected.
            Tools_Widget.setEnabled(tomoGrid, !tomoRadio.isSelected(), true);
            lay.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(lay, -2, null, true);
            return lay;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /**
     * Fills a combo with the trace table's column names, filtered by a fixed argument, and
     * registers this panel for its change notices; it is used for both the export column and the
     * attribute column.
     */
    protected ComboStringListWrapper createColumnCombo() {
        try {
            ComboStringListWrapper comboStr = new ComboStringListWrapper(strings[20]);
            RefractionContext app = RefractionContext.getInstance();
            ITraceTable traceTable = app.getTraceSource().traceTable();
            ArrayList<String> list = traceTable.columns(strings[14]);

            comboStr.setStringArray(list);
            comboStr.listener().addListener(this);
            return comboStr;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /**
     * Shared CMP bin grid, used as the tomography solver and as a map layer; returns null if the
     * context lookup throws.
     */
    protected CmpBinGrid getSolver() {
        try {
            return RefractionContext.getInstance().getBinGrid();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    public void setStartName(String name) {
        try {
            model.setStartName(name);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setEndName(String name) {
        try {
            model.setEndName(name);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Re-reads the model from the project path, then asks the context to refresh the dependent
     * views.
     */
    public void reloadModel() {
        try {
            RefractionContext app = RefractionContext.getInstance();

            model.reload(app.projectPath());
            app.refresh();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected DatabaseConnection getDatabase() {
        try {
            return RefractionContext.getInstance().getDatabase();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /**
     * Clears and saves the bin grid, then falls back to the non-tomography mode, because with no
     * bins the tomography radio cannot offer anything.
     */
    protected void resetTomography() {
        try {
            getSolver().resetAndSave();
            tomoRadio.setEnabled(false);
            tomoRadio.setSelected(false);
            Tools_Widget.setEnabled(tomoGrid, !tomoRadio.isSelected(), true);
            fallbackRadio.setSelected(true);
            refreshShotView();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Called by the trace-table scanner during exports and inversions; a value of pct percent maps
     * to pct*10 on a 0 to 1000 bar, so 45.5 shows as 455.
     */
    @Override
    public void setPercentDone(double pct) {
        try {
            if (activeProgress != null) {
                System.out.println(strings[9]+pct);
                activeProgress.setValue((int) (pct * 10.0));
                // The scan runs synchronously inside the button's event handler, so a queued
                // repaint would not appear until the scan ended; painting immediately keeps the
                // bar moving.
                activeProgress.paintImmediately(0, 0, 777, 33);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setMessage(String message) {
    }

    /**
     * Exports the model picks into the chosen trace-table column after a confirmation dialog; it
     * needs at least one pick, counted by pickCount(true).
     */
    protected void runTraceBuild() {
        try {
            if (model.pickCount(true) < 1) {
                JOptionPane.showMessageDialog(null, strings[26], "", JOptionPane.ERROR_MESSAGE);
                return;
            }

            String columnName = columnCombo.getSelectedString();
            String msg = strings[40] + columnName + strings[23];
            int result = JOptionPane.showConfirmDialog(null, msg, "", JOptionPane.YES_NO_OPTION);

            if (result != JOptionPane.YES_OPTION) {
                return;
            }

            // Routes scanner progress to the trace bar; the bar is released and zeroed once the
            // scan returns.
            activeProgress = traceProgress;

            // Uses the same offset-field arguments as actionPerformed and refreshTraceView, so the
            // export spacing matches what the trace view draws.
            float obsSpacing = (float) Tools_Widget.extractDouble(offsetField, 40, 5, 2000);
            TraceExporter exporter = new TraceExporter(columnName, obsSpacing, model);

            ITraceTable tmpTable = RefractionContext.getInstance().getTraceSource().traceTable();

            exporter.scan(tmpTable, this);
            activeProgress = null;
            traceProgress.setValue(0);
            JOptionPane.showMessageDialog(null, strings[36], "", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Builds a fresh bin grid from the start velocity and depth fields, inverts the whole trace
     * table into it, then compacts and saves it. The tomography radio is re-enabled only if bins
     * survive compaction.
     */
    protected void runTomography() {
        try {
            resetTomography();
            getSolver().resetAndSave();
            tomoRadio.setEnabled(false);
            tomoRadio.setSelected(false);

            CmpBinGrid solver = getSolver();
            // Start velocity and depth are read with the field, a default, and bounds of 1 to
            // 20000 and 1 to 10000.
            double baseVel = Tools_Widget.extractDouble(startVelocityField, 5000.0, 1.0, 20000.0);
            double size = Tools_Widget.extractDouble(depthField, 300.0, 1.0, 10000.0);

            solver.buildGrid(baseVel, size);
            activeProgress = tomoProgress;

            TomographyInverter inverter = new TomographyInverter(solver);
            ITraceTable traceTable = RefractionContext.getInstance().getTraceSource().traceTable();

            inverter.scan(traceTable, this);
            solver.compactBins();
            solver.saveToFile();
            activeProgress = null;
            tomoRadio.setEnabled(solver.hasBins());
            tomoRadio.setSelected(solver.hasBins());
            Tools_Widget.setEnabled(tomoGrid, !tomoRadio.isSelected(), true);
            refreshShotView();
            tomoProgress.setValue(0);
            // Traces gathered before the inversion no longer match the new bins, so the ensemble
            // is emptied and the trace view redrawn.
            ensemble.clearTraces(false);
            refreshTraceView();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == branchCheckBox || e.getSource() == offsetField) {
                // Spacing and branch display are model settings read when the model paints, so
                // refreshing the trace canvas is enough.
                model.spacing = Tools_Widget.extractDouble(offsetField, 40, 5, 2000);
                model.showBranches = branchCheckBox.isSelected();
                traceView.getCanvas().refresh();
                return;
            }

            if (e.getSource() == traceButton) {
                runTraceBuild();
                return;
            }

            if (e.getSource() == runTomoButton) {
                runTomography();
                return;
            }

            if (e.getSource() == tomoRadio) {
                Tools_Widget.setEnabled(tomoGrid, !tomoRadio.isSelected(), true);
                refreshShotView();

                // Entering tomography mode discards the current picks and traces, since selections
                // then come from bins instead of the model.
                if (tomoRadio.isSelected()) {
                    model.clear();
                    ensemble.clearTraces(false);
                    pointPickHandler.pickCount = 0;
                    refreshTraceView();
                }
            }

            // Leaving tomography mode re-enables the bin-size and attribute controls, which
            // neighbourhood ensembles need.
            if (e.getSource() == fallbackRadio || e.getSource() == velocityRadio) {
                Tools_Widget.setEnabled(tomoGrid, true, true);
                refreshShotView();
            }

            if (e.getSource() == resetButton) {
                model.clear();
                pointPickHandler.pickCount = 0;
                refreshTraceView();
                refreshShotView();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleParameterWidgetChanged(Object source) {
    }

    /**
     * Rebuilds the open polyline from the pick handler's fixed points plus its current cursor
     * point, then redraws it over a grid in the section view.
     */
    protected void refreshTomoView() {
        try {
            tomoModel.clear();
            // Marks the polyline open so the last point is not joined back to the first.
            tomoModel.closed = false;

            for (int i = 0; i < pointPickHandler.pointCount; i++) {
                tomoModel.addPoint(pointPickHandler.pointX[i], pointPickHandler.pointY[i]);
            }

            tomoModel.addPoint(pointPickHandler.lastX, pointPickHandler.lastY);
            tomoModel.finish();

            PlotCanvas canvas = sectionView.getCanvas();

            sectionView.setXLabel(strings[2]);
            sectionView.setYLabel(strings[24]);

            GridPainter gridPaint = new GridPainter();

            gridPaint.horizontalLines = true;
            gridPaint.verticalLines = true;
            canvas.clear();
            canvas.addPaintable(tomoModel, 2000);
            canvas.addPaintable(gridPaint, 2000);
            canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Inverted);
            canvas.refresh();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Central notice handler. In model mode a pick only redraws the section polyline. In pick mode
     * the picks replace the model's points and the trace view is redrawn. The other sources are
     * axis widgets, combos and the map's key and mouse handlers.
     */
    public void handleGenericObjectListener(Object source, Object notice) {
        try {
            if (source == pointPickHandler && pointPickHandler.modelMode) {
                refreshTomoView();
                return;
            }

            // Click from trace select
            if (source == pointPickHandler) {
                if (!pointPickHandler.modelMode) {
                    model.setPoints(pointPickHandler.pickCount, pointPickHandler.pickX, pointPickHandler.pickY);
                    model.update();
                    refreshTraceView();

                    // With no model points left, the section view would show a stale polyline, so
                    // its canvas is cleared.
                    if (pointPickHandler.pointCount == 0) {
                        sectionView.getCanvas().clear();
                    }
                }
            }

            if (source == yLocator) {
                sectionView.getCanvas().getAxes().setYRange(yLocator.isAutomatic(), yLocator.getMinimum(), yLocator.getMaximum());
                sectionView.getCanvas().refresh();
                return;
            }

            if (source == xLocator) {
                sectionView.getCanvas().getAxes().setXRange(xLocator.isAutomatic(), xLocator.getMinimum(), xLocator.getMaximum());
                sectionView.getCanvas().refresh();
                return;
            }

            if (source == attributeCombo) {
                selectedColumn = attributeCombo.getSelectedString();
                refreshTraceView();
            }

            // Key press on the map view; 82 is the key code of 'R'
            if (source == keyHandler) {
                // Removes the model point at the key position, then redraws the map; if no
                // selection remains, the traces and picks that belonged to it are dropped.
                if (keyHandler.keyCode == 82) {
                    model.removeAt(keyHandler.plotX, keyHandler.plotY);
                    refreshShotView();
                    shotView.getCanvas().repaint();

                    if (model.selection == null) {
                        ensemble.clearTraces(false);
                        pointPickHandler.pickCount = 0;
                        refreshTraceView();
                    }
                }

                return;
            }

            if (source == mouseHandler) {
                handleMouseSelection();
                return;
            }

            if (source == firstLocator || source == secondLocator) {
                refreshTraceView();
                return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Turns a map click into a new ensemble according to the mode. Fallback mode snaps to the
     * model selection and loads the nearest shot. 3D tomography mode loads the bin under the
     * cursor. Any other 3D mode uses grid P,Q with the chosen neighbourhood, and 2D uses the
     * nearest coordinate index.
     */
    public void handleMouseSelection() {
        try {
            // Old traces and picks are dropped first so nothing from the previous location carries
            // into the new selection.
            ensemble.clearTraces(false);
            pointPickHandler.pickCount = 0;

            worldX = mouseHandler.worldX;
            worldY = mouseHandler.worldY;

            boolean b0 = fallbackRadio.isSelected();

            if (b0) {
                model.select(mouseHandler.plotX, mouseHandler.plotY, worldX, worldY);
                model.update();
                // The shot search uses the model's selected point, not the raw click, so the shot
                // matches what the map highlights.
                worldX = model.selection.x;
                worldY = model.selection.y;
                ensemble.clearTraces(true);

                RefractionContext.getInstance().shotTable().selectNearestSpatialPoint(worldX, worldY);

                int recid = RefractionContext.getInstance().shotTable().selectedIndex;

                RefractionContext.getInstance().ensemble_Shot(ensemble, recid, false);
            } else if (RefractionContext.getInstance().is3D()) {
                if (tomoRadio.isSelected()) {
                    CmpBinGrid solver = getSolver();

                    solver.fillEnsemble(ensemble, mouseHandler.plotX, mouseHandler.plotY);
                    // The model selection follows the bin the solver actually chose, so the map
                    // marks that bin rather than the raw click.
                    model.select(solver.selectedBinX, solver.selectedBinY, solver.selectedX, solver.selectedY);
                    model.update();
                } else {
                    model.select(mouseHandler.plotX, mouseHandler.plotY, worldX, worldY);
                    model.update();
                    Grid3D_Conversion conv = RefractionContext.getInstance().getGridConversion();

                    // Converts the raw click, not a snapped point, into the grid's P,Q indices
                    // read on the next line.
                    conv.setWorldLocation(mouseHandler.worldX, mouseHandler.worldY);

                    int binSize = sizeCombo.getSelectedIndex();

                    RefractionContext.getInstance().ensemble_Bin3D(ensemble, conv.P, conv.Q, binSize, false);
                }
            } else {
                model.select(mouseHandler.plotX, mouseHandler.plotY, worldX, worldY);
                model.update();

                CoordinateLookup lookup = RefractionContext.getInstance().getCoordinateLookup();
                int bin = lookup.nearestIndex(mouseHandler.worldX, mouseHandler.worldY);
                int binSize = sizeCombo.getSelectedIndex();

                RefractionContext.getInstance().ensemble_Bin2D(ensemble, bin, binSize, false);
            }

            // Both views are redrawn so the trace view shows the new ensemble and the map shows
            // the new selection.
            refreshTraceView();

            PlotCanvas canvas = shotView.getCanvas();

            canvas.refresh();
            canvas.repaint();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Builds the two map point layers from fixed columns; a failure leaves them null and the map
     * is drawn without them.
     */
    protected void loadLayers() {
        try {
            velocityLayer = ColumnChecks.createLayer(strings[45]);
            timeLayer = ColumnChecks.createLayer(strings[12]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Clears and redraws the trace canvas from the shared ensemble. With no traces, all handlers
     * are removed, so picking is possible only while traces are shown.
     */
    protected void refreshTraceView() {
        try {
            PlotCanvas canvas = traceView.getCanvas();

            canvas.clear();
            canvas.fitView();

            if (ensemble.traceCount() < 1) {
                canvas.clearHandlers();
                canvas.refresh();
                return;
            }

            tracePainter.setEnsemble(ensemble);
            tracePainter.setAxisColumns(strings[38], strings[18]);
            // Colours trace points by selectedColumn, so changing the attribute combo only takes
            // effect through this refresh.
            tracePainter.setValueColumn(strings[42], selectedColumn);
            tracePainter.symbolSize = 5;
            tracePainter.symbolColor = Color.BLACK;
            tracePainter.symbol = Java2D_PointSymbol.Plus;
            tracePainter.filled = false;
            tracePainter.offset = 0;

            canvas.addPaintable(tracePainter, -9999);
            // Two fixed reference lines, from -200 to 0 and from -100 to 0, are drawn with the
            // traces.
            linePainter.firstEnabled = true;
            linePainter.firstStart = -200.0;
            linePainter.firstEnd = 0.0;
            linePainter.secondEnabled = true;
            linePainter.secondStart = -100.0;
            linePainter.secondEnd = 0.0;
            canvas.addPaintable(linePainter, -9999);
            // Spacing and branch flag are re-read here so a redraw always reflects the current
            // field values even without an action event.
            model.spacing = Tools_Widget.extractDouble(offsetField, 40, 5, 2000);
            model.showBranches = branchCheckBox.isSelected();
            canvas.addPaintable(model, RefractionModel.ModelViewType.Branch.ordinal());
            // The locator widgets set the axis ranges, either automatic or fixed to their minimum
            // and maximum.
            canvas.getAxes().setXRange(firstLocator.isAutomatic(), firstLocator.getMinimum(), firstLocator.getMaximum());
            canvas.getAxes().setYRange(secondLocator.isAutomatic(), secondLocator.getMinimum(), secondLocator.getMaximum());
            canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Inverted);
            canvas.refresh();
            canvas.fitView();
            // Handlers are cleared and the pick handler added last, so each refresh leaves exactly
            // one pick handler on this canvas.
            canvas.clearHandlers();
            canvas.addHandler(pointPickHandler);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Redraws the map: optional velocity and time layers, the bin grid only in tomography mode
     * when bins exist, then the model in map style, with the click and key handlers re-attached.
     */
    protected void refreshShotView() {
        try {
            PlotCanvas canvas = shotView.getCanvas();

            canvas.clear();
            canvas.fitView();

            if (velocityLayer != null) {
                canvas.addPaintable(velocityLayer, -9999);
            }

            if (timeLayer != null) {
                canvas.addPaintable(timeLayer, -9999);
            }

            if (tomoRadio != null) {
                if (getSolver() != null) {
                    if (tomoRadio.isSelected()) {
                        if (getSolver().hasBins()) {
                            canvas.addPaintable(getSolver(), -9999);
                        }
                    }
                }
            }

            canvas.addPaintable(model, RefractionModel.ModelViewType.Map.ordinal());
            // Basemap layer order keeps the data layers beneath the model drawn on top.
            canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
            canvas.refresh();
            canvas.fitView();
            canvas.clearHandlers();
            canvas.addHandler(mouseHandler);
            canvas.addHandler(keyHandler);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * If the model has points but its selection has no values yet, re-applies the stored points so
     * update can compute them; a model without points is left alone.
     */
    protected void ensureModelLoaded() {
        try {
            if (!model.hasPoints) {
                return;
            }

            if (model.selection.values == null) {
                model.setPoints(model.pointX.length, model.pointX, model.pointY);
                model.update();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Shared by all instances; instance field initializers such as the radio and checkbox labels
     * index into it, which works because static initialization finishes before any constructor
     * runs.
     */
    private static final String[] strings;

    // Decodes the string table when the class is loaded.
    static {
        String[] decoded = new String[53];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u0018';
        int position = -1;
        outer: while (true) {
            int key = 118;
            position++;
            if (sourceLength == 0) { strings = decoded; break outer; }
            String chunk = source.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = ""
                                        .length();
                                chunkLength = '\u0019';
                                position = -1;
                                break;
                        }
                        key = 123;
                        position++;
                        chunk = source.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 121;
                            break;
                        case 1:
                            mask = 48;
                            break;
                        case 2:
                            mask = 4;
                            break;
                        case 3:
                            mask = 62;
                            break;
                        case 4:
                            mask = 101;
                            break;
                        case 5:
                            mask = 105;
                            break;
                        default:
                            mask = 25;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

}
