/*
 * Builds a vertical wizard page of Swing controls for echo import parameters and copies their
 * values into a shared WizardSegySettings when the page is left. The constructor stacks three
 * panels: main parameters with a grid of mapping rows, a checkbox-guarded pair of limit fields,
 * and a checkbox-guarded pair of filter fields. Every checkbox action goes through actionPerformed
 * and handleGenericObjectListener to updateEnabledState. That method works out which controls are
 * enabled and refills each row's combo box from entries read through settings.pecosFile.
 * Exceptions are passed to ExceptionMonitor instead of being rethrown.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.WizardSegySettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Wizard page with the import parameters of the echo import.
 * Uses GridLayoutWidget for label/field alignment.
 */
public class EchoImportPage extends LinearLayoutWidget
        implements WizardPage, ActionListener, GenericObjectListener.Listener {

    /**
     * UI texts looked up by fixed index throughout the page; filled once by the static block
     * below.
     */
    private static final String[] STRINGS;

    // Decodes the packed UI texts: each chunk is XOR-masked with a per-part key and a 7-step pattern.
    static {
        // Sized for 34 entries; the highest index the page reads is 33.
        String[] decoded = new String[34];
        int next = 0;
        String[] packed = { "", "" };
        int[] firstLengths = { 3, 30 };
        int[] keys = { 49, 85 };
        int[] pattern = { 40, 95, 76, 43, 59, 38, 71 };
        for (int part = 0; part < packed.length; part++) {
            String data = packed[part];
            // Only the first chunk of each part takes its length from firstLengths; each later
            // chunk's length is the character that follows the previous chunk.
            int chunkLength = firstLengths[part];
            int pos = 0;
            while (true) {
                // A part with no characters contributes no entries and leaves next unchanged.
                if (data.length() == 0) break;
                char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    // k restarts at zero for every chunk, so the pattern position is counted from
                    // each chunk's start, not from the start of the part.
                    chars[k] = (char) (chars[k] ^ (keys[part] ^ pattern[k % 7]));
                }
                // next keeps counting across both parts, so the second part's texts follow the
                // first part's in the array.
                decoded[next++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= data.length()) {
                    break;
                }
                // Reads the length character and then steps past it, so it never becomes part of a
                // text.
                chunkLength = data.charAt(pos);
                pos++;
            }
        }
        STRINGS = decoded;
    }

    /**
     * Shared with the other wizard pages. updateEnabledState reads description and pecosFile from
     * it, and leavePage writes into it.
     */
    protected WizardSegySettings settings;

    protected JCheckBox    enableCheckBox = new JCheckBox(STRINGS[32]);

    // Parameters
    protected JTextField velocityField = new JTextField(STRINGS[19]);
    protected JTextField ratioField = new JTextField("");
    protected JCheckBox  flagCheckBox = new JCheckBox(STRINGS[4]);
    protected JTextField startOffsetField = new JTextField("");
    protected JTextField endOffsetField = new JTextField(STRINGS[31]);

    protected JCheckBox  pickCheckBox = new JCheckBox(STRINGS[6]);
    protected JTextField countField = new JTextField("");

    protected JCheckBox  secondaryCheckBox = new JCheckBox(STRINGS[22]);
    protected JTextField upperLimitField= new JTextField(STRINGS[33]);
    protected JTextField lowerLimitField= new JTextField(STRINGS[3]);

    protected JCheckBox  tertiaryCheckBox=new JCheckBox(STRINGS[13]);
    protected JTextField filterMinField= new JTextField(STRINGS[0]);
    protected JTextField filterMaxField = new JTextField(STRINGS[9]);

    // Field mapping
    protected JCheckBox[]     rowCheckBoxes;
    /**
     * These four arrays run in parallel, one slot per mapping row, and are sized from rowCount in
     * createMainPanel.
     */
    protected JComboBox[]     rowComboBoxes;
    protected JTextField[]    rowFirstFields;
    protected JTextField[]    rowSecondFields;
    protected GridLayoutWidget rowGrid;
    /**
     * Must hold its value before createMainPanel runs, because the arrays and every row loop use
     * it.
     */
    protected int rowCount = 3;

    /**
     * Panels are added top to bottom in this order, and the stretch keeps them packed at the top.
     */
    public EchoImportPage(WizardSegySettings settings) {
        super(Direction.Vertical, 3, null);
        try {
            this.settings = settings;
            addComponent(createMainPanel(), 0);
            addComponent(createSpectrumPanel(), 0);
            addComponent(createFilterPanel(), 0);
            addStretch(10);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);

        }
    }

    /**
     * Nothing is refreshed on entry; controls are updated by resetPage and by checkbox actions.
     */
    @Override
    public void enterPage() {

    }

    @Override
    public GenericObjectListener getObjectListener() {
        // The page exposes no listener of its own.
        return null;
    }

    @Override
    public boolean canProceed() {
        return true;
    }

    /**
     * Writes every control into settings. Each field is read through Tools_Widget with three
     * constants given here, so a default or range is changed by editing these arguments.
     */
    @Override
    public void leavePage() {
        try {
            try {
                // Cleared first so leaving the page again does not pile up old mappings; with the
                // main checkbox off, layers stays empty.
                settings.layers.clear();
                if (enableCheckBox.isSelected())
                    for (int row = 0; row < rowCount; row++) {
                        if (rowCheckBoxes[row].isSelected()) {
                            WizardSegySettings.FieldMapping fe=new WizardSegySettings.FieldMapping();
                            // An empty combo box gives a null selection, so toString throws here.
                            // The inner catch then stops adding mappings, but the settings below
                            // are still written.
                            fe.format = rowComboBoxes[row].getSelectedItem().toString();
                            // targetIndex and width are read with the same integer arguments.
                            fe.targetIndex= Tools_Widget.extractInteger(rowFirstFields[row], 1, -999999999, 999999999);
                            fe.width = Tools_Widget.extractInteger(rowSecondFields[row], 1, -999999999, 999999999);
                            settings.layers.add(fe);
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs outside the inner try, so these values are stored even if building the mappings
            // failed.
            settings.dirty =pickCheckBox.isSelected();
            settings.stackCount = Tools_Widget.extractInteger(countField, 2, 2, 50);
            // Stores the same checkbox state that decided above whether any mappings were built.
            settings.autoDetect =enableCheckBox.isSelected();

            settings.minOffset =(float) Tools_Widget.extractDouble(velocityField,2000.0, 200.0, 10000.0);
            settings.interval = (float)Tools_Widget.extractDouble(ratioField, 4.0, 2.0, 8.0);
            settings.useHeaders =flagCheckBox.isSelected();
            settings.startTime =(float) Tools_Widget.extractDouble(startOffsetField, 0.0, 0.0, 50000.0);
            settings.endTime =(float) Tools_Widget.extractDouble(endOffsetField, 20000.0, 0.0, 510000.0);
            settings.preStack =secondaryCheckBox.isSelected();
            // Only half of the value read is stored. For example, a read value of 200 stores 100.
            settings.velocityLow = 0.5f * (float)Tools_Widget.extractDouble(lowerLimitField, 200.0, 40.0, 1000.0);
            settings.maxOffset = (float)Tools_Widget.extractDouble(upperLimitField,5000.0, 800.0, 10000.0);
            settings.preview =tertiaryCheckBox.isSelected();
            settings.stepSize = (float)Tools_Widget.extractDouble(filterMinField,100.0, 40.0, 1000.0);
            settings.spacing = (float)Tools_Widget.extractDouble(filterMaxField,10.0, 1.0, 99.0);

        } catch (Exception e) {
            ExceptionMonitor.add(e);

        }
    }

    @Override
    public void resetPage() {
        try {
            // Recomputing the enabled state also refills the row combo boxes from the file.
            updateEnabledState();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);

        }

    }
    /**
     * Carries the rules linking the controls. countField follows only pickCheckBox, while the
     * start and end fields need both flagCheckBox and the main checkbox. A null
     * settings.description throws at the first line and is sent to ExceptionMonitor before any
     * control changes.
     */
    protected void updateEnabledState() {
        try {
            // autoMode holds when description matches a fixed text, ignoring case.
            boolean autoMode = settings.description.equalsIgnoreCase(STRINGS[20]);
            boolean enabled = enableCheckBox.isSelected();
            for (int row = 0; row < rowCount; row++) {
                rowCheckBoxes[row].setEnabled(enableCheckBox.isSelected());
                rowComboBoxes[row].setEnabled(enableCheckBox.isSelected());
                rowFirstFields[row].setEnabled(enableCheckBox.isSelected());rowSecondFields[row].setEnabled(enableCheckBox.isSelected());
            }
            velocityField.setEnabled(enableCheckBox.isSelected());
            ratioField.setEnabled(enableCheckBox.isSelected());
            countField.setEnabled(pickCheckBox.isSelected());
            startOffsetField.setEnabled(flagCheckBox.isSelected() && enableCheckBox.isSelected());
            endOffsetField.setEnabled(flagCheckBox.isSelected() && enableCheckBox.isSelected());

            // The secondary box is unchecked before its state is read on the next lines, so the
            // limit fields turn off with it and leavePage stores preStack as false.
            if (!autoMode || !enabled) { secondaryCheckBox.setSelected(false); secondaryCheckBox.setEnabled(false); }
            else secondaryCheckBox.setEnabled(true);
            upperLimitField.setEnabled(autoMode && secondaryCheckBox.isSelected());
            lowerLimitField.setEnabled(autoMode && secondaryCheckBox.isSelected());

            tertiaryCheckBox.setEnabled(enabled);
            // As above, tertiaryCheckBox is cleared before the filter fields copy its checked
            // state.
            if (!enabled) tertiaryCheckBox.setSelected(false);
            filterMaxField.setEnabled(tertiaryCheckBox.isSelected());
            filterMinField.setEnabled(tertiaryCheckBox.isSelected());


            ArrayList<float[]> inventory = new ArrayList<>();


            for (float[] row : inventory) {

            }

            // The combos are refilled on every call, so each checkbox click reads the file entries
            // again.
            for (int row = 0; row < rowCount; row++) {
                populateComboBox(rowComboBoxes[row]);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);

        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event itself is not used; any registered checkbox recomputes the whole page state.
        try { handleGenericObjectListener(null, null); }
        catch (Exception ae) {
            ExceptionMonitor.add(ae);

        }
    }
    /**
     * Lays out the parameter grid and the mapping rows. A new JCheckBox starts unchecked, so the
     * fields disabled here agree with what updateEnabledState gives later.
     */
    protected JComponent createMainPanel() {
        try {
            LinearLayoutWidget mainPanel = LinearLayoutWidget.vert(3, STRINGS[8]);
            mainPanel.addComponent(new JLabel( STRINGS[18]), 0);
            mainPanel.addComponent(enableCheckBox, 0);

            GridLayoutWidget paramGrid = mainPanel.createGridLayoutWidget(0,0);
            int index = 0;
            paramGrid.addSimple(index++, new JLabel(STRINGS[2]), velocityField);
            paramGrid.addSimple(index++, new JLabel(STRINGS[21]), ratioField);
            paramGrid.addSimple(index++, new JLabel( " "), flagCheckBox);
            paramGrid.addSimple(index++, new JLabel(STRINGS[29]), startOffsetField);
            paramGrid.addSimple(index++, new JLabel( STRINGS[15]), endOffsetField);
            paramGrid.addSimple(index++, new JLabel(" "), pickCheckBox);
            paramGrid.addSimple(index++, new JLabel(STRINGS[25]), countField);

            countField.setEnabled(pickCheckBox.isSelected());
            velocityField.setEnabled(false); ratioField.setEnabled(false);
            startOffsetField.setEnabled(false); endOffsetField.setEnabled(false);

            // Only these three checkboxes in this panel trigger a state update; the row checkboxes
            // do not.
            pickCheckBox.addActionListener(this);
            enableCheckBox.addActionListener(this);
            flagCheckBox.addActionListener(this);

            // The arrays are created here, so updateEnabledState and leavePage depend on this
            // method having run, which the constructor ensures.
            rowCheckBoxes = new JCheckBox[rowCount];
            rowComboBoxes = new JComboBox[rowCount];
            rowFirstFields = new JTextField[rowCount];
            rowSecondFields = new JTextField[rowCount];

            rowGrid = mainPanel.createGridLayoutWidget(0,STRINGS[28],0);
            index = 0;
            // Header row. Its first label is empty so the column titles sit above the combo box
            // and the two fields.
            rowGrid.addSimple(index++, new JLabel( ""), new JLabel(STRINGS[16]), new JLabel( STRINGS[23]), new JLabel(STRINGS[26]),1,2,2,2);

            for (int row = 0; row < rowCount; row++) {
                rowCheckBoxes[row] = new JCheckBox(STRINGS[11]);
                rowComboBoxes[row] = new JComboBox();
                rowFirstFields[row]  = new JTextField( "");
                rowSecondFields[row] = new JTextField("");
                // Row grid index 0 is the header, so mapping row r is at index r + 1.
                rowGrid.addSimple(index++, rowCheckBoxes[row], rowComboBoxes[row],
                        rowFirstFields[row], rowSecondFields[row],0,2,2,2);
            }

            for (int row = 0; row < rowCount; row++) {
                rowCheckBoxes[row].setEnabled(enableCheckBox.isSelected());
                rowComboBoxes[row].setEnabled(enableCheckBox.isSelected());
                rowFirstFields[row].setEnabled(enableCheckBox.isSelected());
                rowSecondFields[row].setEnabled(enableCheckBox.isSelected());
            }

            return mainPanel;
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            // On failure the caller receives null in place of the panel.
            return null;

        }
    }

    /**
     * Builds the limit panel. Its checkbox starts disabled and is enabled only by
     * updateEnabledState, in auto mode with the main checkbox on.
     */
    protected JComponent createSpectrumPanel() {
        try {
            JLabel warningLabel = new JLabel(STRINGS[7]);
            warningLabel.setForeground(Color.red);
            LinearLayoutWidget dispersionPanel = LinearLayoutWidget.vert(3, STRINGS[30]);
            JLabel dispersionNote = new JLabel(STRINGS[24]);
            dispersionPanel.addComponent(warningLabel, 0);
            dispersionPanel.addComponent(dispersionNote, 0);
            dispersionPanel.addComponent(secondaryCheckBox, 0);
            dispersionPanel.addHorzPair(new JLabel(STRINGS[17]), 0, upperLimitField, 10);
            dispersionPanel.addHorzPair(new JLabel(STRINGS[5]), 0, lowerLimitField, 10);

            upperLimitField.setEnabled(false); lowerLimitField.setEnabled(false);

            secondaryCheckBox.addActionListener(this);
            secondaryCheckBox.setEnabled(false);
            return dispersionPanel;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;

        }
    }

    /**
     * Builds the filter panel. Its checkbox starts disabled, and updateEnabledState enables it
     * only while the main checkbox is selected.
     */
    protected JComponent createFilterPanel() {
        try {
            JLabel warningLabel = new JLabel(STRINGS[1]);
            warningLabel.setForeground(Color.red);
            LinearLayoutWidget filterPanel =LinearLayoutWidget.vert(3, STRINGS[14]);
            filterPanel.addComponent(warningLabel, 0);
            filterPanel.addComponent(tertiaryCheckBox, 0);
            filterPanel.addHorzPair(new JLabel(STRINGS[12]), 0, filterMinField, 10);
            filterPanel.addHorzPair(new JLabel(STRINGS[27]), 0, filterMaxField, 10);
            filterMinField.setEnabled(false); filterMaxField.setEnabled(false);

            tertiaryCheckBox.addActionListener(this);
            tertiaryCheckBox.setEnabled(false);
            return filterPanel;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;

        }
    }
    @Override
    public void handleGenericObjectListener(Object source, Object object) {
        try {
            updateEnabledState();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);

        }

    }
    /**
     * Refills one combo box with the file's entry names, sorted and with one fixed name left out,
     * and keeps the earlier choice when it is still listed. With no pecosFile the box is simply
     * left empty.
     */
    void populateComboBox(JComboBox comboBox) {
        try {
            Object oldSel = comboBox.getSelectedItem();
            // The old selection is saved above before this clears it.
            comboBox.removeAllItems();

                if (settings.pecosFile != null) {
                    // The file is opened for reading the entries and closed again once the combo
                    // box is filled.
                    settings.pecosFile.openPecosRAF();
                    int count = settings.pecosFile.getReader().count();
                    ArrayList<String> entries = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        String entryName = settings.pecosFile.getReader().getEntry(i);
                        entries.add(entryName);
                    }
                    // String natural order, so the sort is case-sensitive, while the skip below
                    // ignores case.
                    Collections.sort(entries);
                    count = entries.size();
                    int newSelIndex = -1;
                    for (int i = 0; i < count; i++) {
                        String entryName = entries.get(i);
                        if (entryName.equalsIgnoreCase(STRINGS[10])== true) continue;
                        comboBox.addItem(entryName);
                    }

                    // restore the previous selection (last match wins)
                    if (oldSel != null) {
                        int n = comboBox.getItemCount();
                        for (int i = 0; i < n; i++) {
                            String itemStr = comboBox.getItemAt(i).toString();
                            // The old selection is compared by string equality with each new item.
                            if (itemStr.equals(oldSel)) {
                                newSelIndex = i;
                            }
                        }
                    }

                    count = comboBox.getItemCount();
                    if (count > 0) {
                        // For example, with old selection "B" and new items [A, B], index 1 is
                        // chosen; if "B" is gone, index 0 is chosen.
                        if (newSelIndex >= 0) comboBox.setSelectedIndex(newSelIndex);
                        else comboBox.setSelectedIndex(0);
                    }
                    settings.pecosFile.closePecosRAF();
                }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);

        }
    }

}
