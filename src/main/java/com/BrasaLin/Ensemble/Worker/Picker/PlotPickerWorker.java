package com.BrasaLin.Ensemble.Worker.Picker;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePickHelper;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Ensemble worker that creates picks on an ensemble, with an editor widget for its parameters.
 */
public class PlotPickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
    // input data
    protected Ensemble ensemble = null;
    protected float[] samples = null;

    /// widgets of the first tab
    protected JTabbedPane tabbedPane;
    protected SliderWidget sliderWidget;
    protected JTextField pickNameField;
    protected JButton runButton;
    protected JCheckBox flagCheckBox;

    // widgets shown in developer mode
    protected JCheckBox enableCheckBox;
    protected JTextField thresholdField;

    protected JCheckBox optionalCheckBox;
    protected JTextField optionalField;

    //Details Tab
    protected JCheckBox detailCheckBox;
    protected JTextField minField;
    protected JTextField maxField;
    public boolean detailEnabled = false;
    public double minValue = 0.0;
    public double maxValue = 0.0;

    protected String displayName = strings[50];

    private static final String[] strings;

    static {
        String[] decoded = new String[55];
        int count = decode("", '\u000e', 65, decoded, 0);
        decode("", '\t', 127, decoded, count);
        strings = decoded;
    }

    // Decodes length-prefixed, XOR-masked chunks of the source into the target array from the given index on
    private static int decode(String source, int firstLength, int key, String[] target, int index) {
        int position = 0;
        int length = firstLength;
        while (true) {
            if (source.length() == 0) return index;
            char[] chars = source.substring(position, position + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 7;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= source.length()) {
                return index;
            }
            length = source.charAt(position);
            position++;
        }
    }

    /**
     * Default constructor
     */
    public PlotPickerWorker() {
        try {
            enabled = true;
            super.displayName = strings[45];
            description = strings[7];
            category = strings[9];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return strings[16];
    }

    @Override
    public void handleParameterWidgetChanged(Object source) {
        try {
            saveWidgetValues(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (tabbedPane != null)
                saveWidgetValues(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        int[] selection = PickerSession.currentSelection();
        try {
            if (tabbedPane == null) {
                RefractionContext context = RefractionContext.getInstance();
                boolean developerMode = context.isDeveloperMode();

                tabbedPane = new JTabbedPane();
                LinearLayoutWidget tabPaneLayout;

                tabPaneLayout = LinearLayoutWidget.vert(3, null);

                /// slider group
                tabbedPane.addTab(strings[30], tabPaneLayout);

                String text = strings[39];
                JLabel label = new JLabel(text);
                label.setBorder(BorderFactory.createRaisedBevelBorder());
                tabPaneLayout.addComponent(label, 0);
                double value = parameters.double_get(strings[21], 20.0);
                sliderWidget = new SliderWidget(this, null, strings[8], 0, value,
                        0.1, 100.0);
                sliderWidget.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(sliderWidget, -1, null, true);
                tabPaneLayout.addComponent(sliderWidget, 0);

                // pick name field plus a button
                text = strings[22];
                pickNameField = new JTextField(text);
                pickNameField.addActionListener(this);
                pickNameField.setEnabled(false);

                LinearLayoutWidget edit_layout = tabPaneLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,
                        strings[2], 0);
                LinearLayoutWidget horizontalWidget = edit_layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
                JLabel pickNameLabel = new JLabel(strings[3]);
                horizontalWidget.addComponent(pickNameLabel, 0); // 0 = do not grow
                horizontalWidget.addComponent(pickNameField, 10);

                text = "";
                if (developerMode) {
                    text = strings[19];
                    if (selection == null)
                        text = strings[17];
                } else
                    text = strings[17];

                runButton = tabPaneLayout.createButton(text, this, 0);

                /// developer mode group
                if (developerMode) {

                    tabPaneLayout = LinearLayoutWidget.vert(3, null);
                    tabbedPane.addTab(strings[18], tabPaneLayout);

                    enableCheckBox = new JCheckBox(strings[23]);
                    boolean enabled = parameters.bool_get(strings[40], false);
                    enableCheckBox.setSelected(enabled);
                    enableCheckBox.addActionListener(this);

                    // value
                    value = parameters.double_get(strings[52], 200.0);
                    thresholdField = new JTextField(Double.toString(value));
                    thresholdField.addActionListener(this);

                    edit_layout = tabPaneLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0,
                            strings[37], 0);
                    edit_layout.addComponent(new JLabel(strings[20]), 0); // 0 = do not grow
                    edit_layout.addComponent(thresholdField, 10);
                    edit_layout.addComponent(enableCheckBox, 0);

                    optionalCheckBox = new JCheckBox(strings[36]);
                    optionalCheckBox.addActionListener(this);
                    enabled = parameters.bool_get(strings[38], false);
                    optionalCheckBox.setSelected(enabled);
                    optionalField = new JTextField();
                    optionalField.addActionListener(this);
                    optionalField.setText(strings[27]);
                    if (parameters.double_exists(strings[26]))
                        optionalField.setText(Double.toString(parameters.double_get(strings[26], 100.0)));

                    edit_layout = tabPaneLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0,
                            strings[48], 0);
                    edit_layout.addComponent(optionalCheckBox, 0);
                    edit_layout.addComponent(optionalField, 10);
                    optionalField.setEditable(optionalCheckBox.isSelected());
                    optionalField.setEnabled(optionalCheckBox.isSelected());

                    edit_layout = tabPaneLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,
                            strings[43], 0);
                    flagCheckBox = new JCheckBox(strings[46]);
                    enabled = parameters.bool_get(strings[1], false);
                    flagCheckBox.setSelected(enabled);
                    flagCheckBox.addActionListener(this);
                    edit_layout.addComponent(flagCheckBox, 0);

                    edit_layout.addComponent(new JLabel(strings[4]), 0);
                }

                /// Details Group
                tabPaneLayout = LinearLayoutWidget.vert(3, null);
                tabbedPane.addTab(strings[32], tabPaneLayout);

                GridLayoutWidget detailLayout = tabPaneLayout.createGridLayoutWidget(0, strings[28], 0);
                int row = 0;
                detailCheckBox = new JCheckBox(strings[51]);
                detailCheckBox.setSelected(parameters.bool_get(strings[14], false));
                detailLayout.addComponent(detailCheckBox, row++, 1, 1.0, 10.0);
                String minString = parameters.string_get(strings[11], "");
                minField = new JTextField(minString);
                String maxString = parameters.string_get(strings[0], strings[47]);
                maxField = new JTextField(maxString);
                detailLayout.addSimple(row++, new JLabel(strings[13]), minField);
                detailLayout.addSimple(row++, new JLabel(strings[54]), maxField);
                tabPaneLayout.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(tabbedPane, -2, null, true);
            }

            return tabbedPane;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void requestReload() {
        try {
            parameters.bool_put(strings[24], true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void saveWidgetValues(boolean broadcastParamChangeForSampleDomain) {
        try {
            if (tabbedPane != null) {
                try {
                    parameters.double_put(strings[21], sliderWidget.getDoubleValue());
                    if (flagCheckBox != null)
                        parameters.bool_put(strings[1], flagCheckBox.isSelected());
                } catch (Exception e) {
                    throw passThrough(e);
                }

                try {
                    if (enableCheckBox != null)
                        parameters.bool_put(strings[40], enableCheckBox.isSelected());
                } catch (Exception e) {
                    throw passThrough(e);
                }

                try {
                    if (thresholdField != null)
                        parameters.double_put(strings[52], Tools_Widget.extractDouble(thresholdField, 200.0, 1.0, 1000.0));
                } catch (Exception e) {
                    throw passThrough(e);
                }

                try {
                    if (optionalCheckBox != null) {
                        parameters.bool_put(strings[38], optionalCheckBox.isSelected());
                        parameters.double_put(strings[26], Tools_Widget.extractDouble(optionalField, 100.0, 0.0, 200000.0));
                        optionalField.setEditable(optionalCheckBox.isSelected());
                        optionalField.setEnabled(optionalCheckBox.isSelected());
                    }
                } catch (Exception e) {
                    throw passThrough(e);
                }

                // Detail Params
                try {
                    parameters.bool_put(strings[14], detailCheckBox.isSelected());
                    parameters.double_put(strings[11], Tools_Widget.extractDouble(minField, 0.0, 0.0, 1.0e6));
                    parameters.double_put(strings[0], Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1.0e6));
                    detailEnabled = parameters.bool_get(strings[14], false);
                    minValue = parameters.double_get(strings[11], 0.0);
                    maxValue = parameters.double_get(strings[0], 1.0e6);

                    if (broadcastParamChangeForSampleDomain)
                        broadcast(this, strings[41]);
                } catch (Exception e) {
                    throw passThrough(e);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String getColumnName() {
        try {
            return strings[42];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return "";
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            saveWidgetValues(true);
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (runButton == e.getSource())
                broadcast(this, strings[31]);
            else
                saveWidgetValues(true);
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    protected void work(Ensemble input) throws Exception {
        try {
            RefractionContext context = RefractionContext.getInstance();
            boolean developerMode = context.isDeveloperMode();

            ensemble = input;

            boolean clearFirst = parameters.bool_get(strings[1], false);
            double value = parameters.double_get(strings[21], 20.0);
            value = Math.max(value, 0.1);
            value = Math.min(value, 100.0);
            String name = strings[22];
            boolean revel = parameters.bool_get(strings[53], false);
            boolean rectify = parameters.bool_get(strings[40], false);
            double revelThreshold = parameters.double_get(strings[52], 200.0);

            try {
                // slider value to a fraction
                value = 0.01f * value;
                EnsemblePickHelper.pick(input, name, (float) value, rectify, 0.0F, (float) revelThreshold);

                if (rectify)
                    EnsemblePickHelper.applyThreshold(input, name, (float) revelThreshold);
            } catch (Exception e) {
                throw passThrough(e);
            }

            boolean showThresh = parameters.bool_get(strings[38], false);
            if (showThresh) {
                double threshold_raw = parameters.double_get(strings[26], 100.0);
                EnsemblePickHelper.applyRange(input, name, 0.0F, (float) threshold_raw);
            }

            try {
                input.pickPlotData().addRequiredPick(name);

                if (!developerMode)
                    input.pickPlotData().add(name, Color.red, 9, Java2D_PointSymbol.FilledOval);
            } catch (Exception e) {
                throw passThrough(e);
            }

            // store our new or selected pick name
            pickColumnSet = true;
            pickColumnName = name;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    @Override
    public int outputCount() {
        return 1;
    }

    @Override
    public boolean outputValid(int which) throws Exception {
        try {
            switch (which) {
                case 0:
                    return ensemble != null;
                default:
                    break;
            }
        } catch (Exception e) {
            throw passThrough(e);
        }

        return false;
    }

    @Override
    public String outputName(int which) throws Exception {
        try {
            switch (which) {
                case 0:
                    return strings[49];
                default:
                    break;
            }
        } catch (Exception e) {
            throw passThrough(e);
        }

        return strings[5];
    }

    @Override
    public Ensemble output(int which) throws Exception {
        try {
            switch (which) {
                case 0:
                    return ensemble;
                default:
                    break;
            }
        } catch (Exception e) {
            throw passThrough(e);
        }

        return null;
    }

    @Override
    public void reloadEditorWidgetFromParams() {
    }

    private static Exception passThrough(Exception e) {
        return e;
    }
}
