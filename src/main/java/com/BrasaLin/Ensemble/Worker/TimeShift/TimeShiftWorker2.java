package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.HeaderEntryWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class TimeShiftWorker2 extends EnsembleWorker_Base
        implements GenericObjectListener.Listener, ActionListener, Messenger.Listener {

    protected JTabbedPane tabbedPane;

    protected ArrayList<HeaderEntryWidget> widgets;

    protected ArrayList<JCheckBox> checkBoxes;
    protected ArrayList<JTextField> textFields;

    protected Ensemble ensemble;

    protected ArrayList<String> groupKeys;

    // parameter tree keys
    protected ArrayList<String> stringKeys;
    protected ArrayList<String> doubleKeys;
    protected ArrayList<String> boolKeys;

    public TimeShiftWorker2() {
        ensemble = null;
        groupKeys = new ArrayList<String>();
        stringKeys = new ArrayList<String>();
        doubleKeys = new ArrayList<String>();
        boolKeys = new ArrayList<String>();
        try {
            category = STRINGS[3];
            displayName = STRINGS[20];
            description = STRINGS[5];
            enabled = true;
            // one set of keys per shift group
            for (int i = 0; i < 4; ++i) {
                groupKeys.add(STRINGS[13] + Integer.toString(i));
                stringKeys.add(STRINGS[6] + Integer.toString(i));
                doubleKeys.add(STRINGS[2] + Integer.toString(i));
                boolKeys.add(STRINGS[0] + Integer.toString(i));
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return (STRINGS[4]);
    }

    @Override
    public void handleMessenger(Messenger.Message msg, Object A, Object B) {
        try {
            if (msg == Messenger.Message.ColumnsModified || msg == Messenger.Message.ProjectVersionChanged) {
                refreshWidgets();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object A) {
        try {
            RefractionContext.update();
            broadcast(this, STRINGS[9]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        try {
            for (int i = 0; i < widgets.size(); ++i) {
                if (e.getSource() == checkBoxes.get(i))
                    parameters.bool_put(boolKeys.get(i), checkBoxes.get(i).isSelected());
                if (e.getSource() == textFields.get(i))
                    parameters.double_put(doubleKeys.get(i), Double.parseDouble(textFields.get(i).getText()));
            }
            broadcast(this, STRINGS[17]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (tabbedPane == null)
                return;
            RefractionContext.update();
            for (int i = 0; i < widgets.size(); ++i) {
                parameters.bool_put(boolKeys.get(i), checkBoxes.get(i).isSelected());
                parameters.double_put(doubleKeys.get(i), Double.parseDouble(textFields.get(i).getText()));
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (tabbedPane == null) {
                tabbedPane = new JTabbedPane();
                checkBoxes = new ArrayList<JCheckBox>();
                textFields = new ArrayList<JTextField>();
                widgets = new ArrayList<HeaderEntryWidget>();

                // one tab per group
                for (int i = 0; i < groupKeys.size(); ++i) {
                    LinearLayoutWidget tab = LinearLayoutWidget.vert(0, null);
                    tabbedPane.addTab(String.format(STRINGS[15], i + 1), tab);

                    HeaderEntryWidget timeShiftWidget = new HeaderEntryWidget(null,
                            0,
                            parameters,
                            this, groupKeys.get(i), stringKeys.get(i), STRINGS[1], STRINGS[18]);

                    JCheckBox cb = new JCheckBox(STRINGS[19]);
                    cb.addActionListener(this);
                    checkBoxes.add(cb);
                    JTextField tf = new JTextField(STRINGS[16]);
                    tf.addActionListener(this);
                    textFields.add(tf);

                    widgets.add(timeShiftWidget);
                    timeShiftWidget.addSimple(2, new JLabel(STRINGS[10]), tf);
                    timeShiftWidget.addSimple(3, new JLabel(" "), cb);
                    tab.addComponent(timeShiftWidget, 0);

                    double v = parameters.double_get(doubleKeys.get(i), 1.);
                    tf.setText(Double.toString(v));
                    boolean b = parameters.bool_get(boolKeys.get(i), false);
                    cb.setSelected(b);

                    tab.addStretch(10);
                }

                refreshWidgets();
                Tools_FontChanger.changeSizeOfFont(tabbedPane, -2, null, true);
                Messenger.singleton().addListener(this);
            }
            return (tabbedPane);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    // Hook for subclasses; nothing to refresh here.
    protected void refreshWidgets() {
    }

    public boolean requiresTraceTableColumns() {
        try {
            for (int i = 0; i < groupKeys.size(); ++i) {
                String k = parameters.string_get(groupKeys.get(i), STRINGS[8]);
                boolean enabled = parameters.bool_get(boolKeys.get(i), false);

                if (enabled && k.equalsIgnoreCase(STRINGS[7]))
                    return true;
            }
            return false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    @Override
    protected void work(Ensemble input) throws Exception {
        try {
            ensemble = input;

            if (tabbedPane != null) {
                for (int i = 0; i < doubleKeys.size(); ++i) {
                    parameters.double_put(doubleKeys.get(i), Double.parseDouble(textFields.get(i).getText()));
                }
            }

            for (int i = 0; i != groupKeys.size(); ++i) {
                String groupStr = parameters.string_get(groupKeys.get(i), STRINGS[12]);
                String keyStr = parameters.string_get(stringKeys.get(i), STRINGS[8]);
                double transfer = parameters.double_get(doubleKeys.get(i), 1.);
                boolean enabled = parameters.bool_get(boolKeys.get(i), false);

                if (enabled && ensemble.dictionary().containsEntry(groupStr, keyStr)) {
                    int keyIndex = ensemble.dictionary().getEntryIndex(groupStr, keyStr);
                    for (int n = 0; n < ensemble.traceCount(); ++n) {
                        EnsembleTrace trace = ensemble.trace(n);
                        double v = transfer * trace.header().getDouble(keyIndex);
                        trace.data().addShiftToFirstSampleCoord((float) v);
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
    }

    @Override
    public int outputCount() {
        return 1;
    }

    @Override
    public boolean outputValid(int i) throws Exception {
        if (i == 0 && ensemble != null)
            return true;
        return false;
    }

    @Override
    public String outputName(int i) throws Exception {
        if (i == 0)
            return STRINGS[14];
        return STRINGS[11];
    }

    @Override
    public Ensemble output(int i) throws Exception {
        if (i == 0)
            return ensemble;
        return null;
    }

    @Override
    public void reloadEditorWidgetFromParams() {
    }
    private static final String[] STRINGS;
    
    static {
        final String[] table = new String[21];
        
        // Each chunk is prefixed by its length; the first part uses key 38, the second key 119.
        {
            int count = 0;
            String encoded = "";
            int len = "".length();
            char chunkLen = '\u0002';
            int start = -1;
            int bitMask = 38;
            boolean secondPart = false;
            while (true) {
                start++;
                if (len == 0) break;
                String encodedStr = encoded.substring(start, start + chunkLen);
                char[] chars = encodedStr.toCharArray();
                for (int j = 0; j < chars.length; ++j) {
                    switch (j % 7) {
                        case 0: {
                            chars[j] = (char) (chars[j] ^ (bitMask ^ 0x0044));
                            break;
                        }
                        case 1: {
                            chars[j] = (char) (chars[j] ^ (bitMask ^ 0x001F));
                            break;
                        }
                        case 2: {
                            chars[j] = (char) (chars[j] ^ (bitMask ^ 0x0034));
                            break;
                        }
                        case 3: {
                            chars[j] = (char) (chars[j] ^ (bitMask ^ 0x004A));
                            break;
                        }
                        case 4: {
                            chars[j] = (char) (chars[j] ^ (bitMask ^ 0x0009));
                            break;
                        }
                        case 5: {
                            chars[j] = (char) (chars[j] ^ (bitMask ^ 0x0037));
                            break;
                        }
                        default: {
                            chars[j] = (char) (chars[j] ^ (bitMask ^ 0x007E));
                            break;
                        }
                    }
                }
                table[count++] = (new String(chars)).intern();
                if ((start += chunkLen) < len) {
                    chunkLen = encoded.charAt(start);
                    continue;
                }
                if (secondPart) {
                    break;
                }
                secondPart = true;
                encoded = "";
                len = "".length();
                chunkLen = '\u0002';
                start = -1;
                bitMask = 119;
            }
        }
        STRINGS = table;
    }
}
