/*
 * A wizard page that collects the settings for the delay-time calculation. A combo box lists the
 * description of every DelayTimeMode2 value in enum order. Each description is also the name under
 * which a card is registered in a CardLayout, so choosing an entry shows the matching card.
 * leavePage reads every card's inputs into the shared DelayTimeSettings, whichever mode is chosen,
 * and maps the combo index back to the enum. enterPage and resetPage rebuild the table model from
 * settings.tableData; enterPage also rebuilds the layer list from settings.layerCount, so both
 * reflect what earlier pages put there.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeSettingsPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {

    protected DelayTimeSettings settings;
    /**
     * Items are added in DelayTimeMode2.values() order. leavePage relies on this to turn the
     * selected index straight back into an enum value.
     */
    protected JComboBox<String> modeCombo;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();

    protected GridLayoutWidget databasePage;
    protected JComboBox<String> databaseCombo = new JComboBox<>();
    protected JButton refreshButton = new JButton(uiStrings[16]);

    protected GridLayoutWidget surfacePage;
    protected JTextField velocityField = new JTextField(uiStrings[2]);
    protected JTextField elevationField = new JTextField(uiStrings[11]);

    protected GridLayoutWidget refractorPage;
    protected JComboBox<String> layerCountCombo = new JComboBox<>();
    protected JCheckBox overrideCheckBox = new JCheckBox(uiStrings[12]);
    protected JTextField overrideVelocityField = new JTextField(uiStrings[8]);
    protected JTextField overrideDepthField = new JTextField(uiStrings[8]);
    /**
     * True while the override fields show values copied from settings. actionPerformed uses it to
     * decide whether the fields hold user values worth saving before they are reset.
     */
    protected boolean overrideActive = false;

    protected LinearLayoutWidget fixedDepthPage;
    protected JTextField fixedDepthField = new JTextField(uiStrings[17]);

    protected LinearLayoutWidget fixedElevationPage;
    protected JTextField fixedElevationField = new JTextField(uiStrings[9]);

    /**
     * Its model is replaced at construction, on entering the page and on reset, so it always wraps
     * whatever settings.tableData holds at that moment.
     */
    protected JTable dataTable = new JTable();

    static private final String[] uiStrings;

    // Decode the UI message strings...
    static {
        // The array size fixes the usable indices at 0 to 18, matching the lookups in this class.
        String[] strings = new String[19];
        int str_index = 0;
        String encoded = "";
        int len = encoded.length();
        char next_char = 13;
        int enc_index = -1;
        // Uses the same chunked XOR pass as the name page, with its own keys and seven-entry
        // table, and fills the strings in index order.
        cycle_1:
        while (true) {
            int key = 106;
            enc_index = enc_index + 1;
            if (len == 0) { uiStrings = strings; break cycle_1; }
            String encData = encoded.substring(enc_index, enc_index + next_char);
            int round = -1;
            while (true) {
                char[] indata = encData.toCharArray();
                for (int pos = 0; pos < indata.length; pos++) {
                    indata[pos] = (char) (indata[pos] ^ (key ^ new int[]{4, 78, 6, 6, 36, 111, 125}[pos % 7]));
                }
                String deData = new String(indata).intern();
                switch (round) {
                    case 0:
                        strings[str_index++] = deData;
                        enc_index = enc_index + next_char;
                        if (enc_index < len) {
                            next_char = encoded.charAt(enc_index);
                            break;
                        }
                        uiStrings = strings;
                        break cycle_1;
                    default:
                        strings[str_index++] = deData;
                        enc_index = enc_index + next_char;
                        if (enc_index < len) {
                            next_char = encoded.charAt(enc_index);
                            continue cycle_1;
                        }
                        // switch to the second encoded block...
                        encoded = "";
                        len = encoded.length();
                        next_char = 3;
                        enc_index = -1;
                        break;
                }
                key = 105;
                enc_index = enc_index + 1;
                encData = encoded.substring(enc_index, enc_index + next_char);
                round = 0;
            }
        }
    }

    /**
     * Constructor
     */
    public DelayTimeSettingsPage(DelayTimeSettings settings) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try {

            this.settings = settings;

            // data table...
            addComponent(new JLabel(uiStrings[14]), 0);
            dataTable.setShowGrid(true);
            dataTable.setGridColor(Color.LIGHT_GRAY);
            // This model wraps tableData as it stands at construction. enterPage wraps it again
            // later so the table shows data filled in by earlier pages.
            dataTable.setModel(new TableModelAdapter(this.settings.tableData));
            JScrollPane scroller = new JScrollPane(dataTable);
            this.addComponent(scroller, 11);

            // card panel...
            cardPanel.setLayout(cardLayout);

            // surface grid...
            surfacePage = new GridLayoutWidget(0, null);
            int gridY = 0;
            surfacePage.addSimple(gridY++, new JLabel(uiStrings[5]), velocityField);
            surfacePage.addSimple(gridY++, new JLabel(uiStrings[7]), elevationField);
            surfacePage.addComponent(new JLabel(""), gridY, 0, 5.0,5.0);

            // refractor grid...
            refractorPage = new GridLayoutWidget(0, null);
            fixedDepthPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            fixedElevationPage = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            // The placeholder field created at declaration is replaced by the returned one, so
            // reads in leavePage see the field that is actually laid out. The same applies to
            // fixedElevationField below.
            fixedDepthField = fixedDepthPage.createSubTextField(uiStrings[1], uiStrings[4], null);
            fixedDepthPage.addStretch(10);

            fixedElevationField = fixedElevationPage.createSubTextField(uiStrings[6], "", null);
            fixedElevationPage.addStretch(10);

            gridY = 0;
            // The layer combo stays empty until enterPage fills it from settings.layerCount.
            refractorPage.addSimple(gridY++, new JLabel(), layerCountCombo);
            refractorPage.addSimple(gridY++, new JLabel(" "), overrideCheckBox);
            refractorPage.addSimple(gridY++, new JLabel(uiStrings[0]), overrideVelocityField);
            refractorPage.addSimple(gridY++, new JLabel(uiStrings[10]), overrideDepthField);
            refractorPage.addComponent(new JLabel(""), gridY, 0, 5.0, 5.0);

            overrideCheckBox.setSelected(false);
            overrideCheckBox.addActionListener(this);
            // Disabled at start to match the unticked box; actionPerformed keeps the two in step
            // afterwards.
            overrideVelocityField.setEnabled(overrideCheckBox.isSelected());
            overrideDepthField.setEnabled(overrideCheckBox.isSelected());

            // database grid...
            databasePage = new GridLayoutWidget(0, null);
            gridY = 0;
            databasePage.addSimple(gridY++, new JLabel(uiStrings[18]), databaseCombo);

            refreshButton.addActionListener(this);
            databasePage.addComponent(refreshButton, gridY++, 1);
            databasePage.addComponent(new JLabel(""), gridY, 0, 5.0, 5.0);

            RefractionContext refractionContext = RefractionContext.getInstance();
            // The column list is read once from the active table at construction. The refresh
            // button reloads it if the table or its columns change later.
            ArrayList<String> columns = refractionContext.getColumnNames(refractionContext.getActiveTable(), true);
            for (String columnName : columns) {
                databaseCombo.addItem(columnName);
            }
            createGapLabel(10);

            // build the COMBO box
            modeCombo = createSubComboBox(uiStrings[13], this);
            for (DelayTimeSettings.DelayTimeMode2 entry : DelayTimeSettings.DelayTimeMode2.values()) {
                modeCombo.addItem(entry.Description);
            }
            // The cards are not registered yet, so selecting here cannot show one. The explicit
            // show call after the cards are added sets the first card.
            modeCombo.setSelectedIndex(0);

            // build card and wire up to combo box...
            cardPanel.add(fixedElevationPage, DelayTimeSettings.DelayTimeMode2.FixedElevation.Description);
            cardPanel.add(fixedDepthPage, DelayTimeSettings.DelayTimeMode2.FixedDepth.Description);
            cardPanel.add(refractorPage, DelayTimeSettings.DelayTimeMode2.RefractorSurface.Description);
            cardPanel.add(surfacePage, DelayTimeSettings.DelayTimeMode2.Surface.Description);
            cardPanel.add(databasePage, DelayTimeSettings.DelayTimeMode2.DatabaseColumn.Description);

            addComponent(cardPanel, 10);

            // set the initial state...
            cardLayout.show(cardPanel, (String) modeCombo.getSelectedItem());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void enterPage() {
        try {
            dataTable.setModel(new TableModelAdapter(settings.tableData));

            layerCountCombo.removeAllItems();
            // Entries are numbered from 1. With layerCount 3 there are three items, and picking
            // the second gives layerIndex 2 in leavePage. With layerCount 0 the combo stays empty,
            // getSelectedIndex returns -1 and layerIndex becomes 0.
            for (int i = 1; i <= settings.layerCount; ++i) {
                layerCountCombo.addItem(String.format(uiStrings[3], i));
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /* When the mode selection changes, show the matching settings card.
     *
     *   @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            // The selected item text doubles as the card name, so no lookup table is needed
            // between mode and card.
            cardLayout.show(cardPanel, (String) modeCombo.getSelectedItem());
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * @see com.BrasaLin.Windows.Wizard.WizardPage#getListener()
     */
    @Override
    public GenericObjectListener getObjectListener() {
        return null;
    }

    /* This page is always ready.
     */
    @Override
    public boolean canProceed() {
        return true;
    }

    /*
     * Save the values shown on this page into the settings...
     */
    @Override
    public void leavePage() {
        try {
            // Because the combo was filled in enum order, index 0 maps to the first DelayTimeMode2
            // value, index 1 to the second, and so on.
            int index = modeCombo.getSelectedIndex();

            settings.databaseColumn = databaseCombo.getSelectedItem().toString();
            // Every mode's inputs are saved below, whichever mode is chosen. Later code can read
            // just the fields for settings.refractorMode.
            settings.refractorMode = DelayTimeSettings.DelayTimeMode2.values()[index];
            settings.fixedDepth = Tools_Widget.extractDouble(fixedDepthField, 200.0, -999999.0, 999999.0);

            settings.fixedElevation = Tools_Widget.extractDouble(fixedElevationField, 0.0, -999999.0, 999999.0);
            // Converts the zero-based combo position into the one-based layer number that
            // enterPage listed.
            settings.layerIndex = 1 + layerCountCombo.getSelectedIndex();
            settings.overrideEnabled = overrideCheckBox.isSelected();
            settings.overrideVelocity = Tools_Widget.extractDouble(overrideVelocityField, 100.0, 1.0, 999999.0);
            settings.overrideDepth = Tools_Widget.extractDouble(overrideDepthField, 0.0, 0.0, 999999.0);

            settings.surfaceVelocity = Tools_Widget.extractDouble(velocityField, 100.0, 1.0, 999999.0);
            settings.surfaceElevation = Tools_Widget.extractDouble(elevationField, 0.0, 0.0, 999999.0);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Clears the list and reloads it from whatever table is active at the time of the
            // click, so columns added since construction appear.
            if (event.getSource() == refreshButton) {
                databaseCombo.removeAllItems();
                RefractionContext refractionContext = RefractionContext.getInstance();
                ArrayList<String> columns = refractionContext.getColumnNames(refractionContext.getActiveTable(), true);
                for (String columnName : columns) {
                    databaseCombo.addItem(columnName);
                }
            } else if (event.getSource() == overrideCheckBox) {
                // Saves only when the fields were showing override values. The default texts put
                // in while the box was unticked are therefore never written into settings.
                if (overrideActive) {
                    // save settings!
                    settings.overrideVelocity = Tools_Widget.extractDouble(overrideVelocityField, 100.0, 1.0, 999999.0);
                    settings.overrideDepth = Tools_Widget.extractDouble(overrideDepthField, 0.0, -9999.0, 999999.0);
                }

                // Ticking shows the last saved values. For example, if the user types 1500,
                // unticks (which saves 1500) and ticks again, the field shows 1500.0.
                if (overrideCheckBox.isSelected()) {
                    // show the saved override settings!
                    overrideVelocityField.setText(Double.toString(settings.overrideVelocity));
                    overrideDepthField.setText(Double.toString(settings.overrideDepth));
                    overrideActive = true;
                } else {
                    // set the override settings to default state
                    overrideVelocityField.setText(uiStrings[15]);
                    overrideDepthField.setText(uiStrings[8]);
                    overrideActive = false;
                }
                // The fields are editable only while the box is ticked, matching which text they
                // now hold.
                overrideVelocityField.setEnabled(overrideCheckBox.isSelected());
                overrideDepthField.setEnabled(overrideCheckBox.isSelected());
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /* (non-Javadoc)
     * @see com.BrasaLin.Windows.Wizard.WizardPage#onHide()
     */
    @Override
    public void resetPage() {
        try {
            // Only the table model is rebuilt on reset; the mode, card and every input keep their
            // current values.
            dataTable.setModel(new TableModelAdapter(settings.tableData));
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

}
