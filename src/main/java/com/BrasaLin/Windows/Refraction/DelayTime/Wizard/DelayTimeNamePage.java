/*
 * A wizard page where the user types an output name, which is checked on every edit. Edits in the
 * name field, entering the page, clicking the checkbox and canProceed all run validateName.
 * validateName clears settings.outputName and rejects names that are too short or fail the
 * alphanumeric test. It then adds a fixed prefix and asks ColumnChecks whether a column of that
 * name already exists. A name that is already taken passes only once the user ticks the checkbox,
 * which is visible only in that case. An accepted prefixed name is written into the shared
 * DelayTimeSettings object, which later pages read.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DelayTimeNamePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener {

    /*
     * Define the variables to be used in this window...
     */
    protected DelayTimeSettings settings;
    /**
     * The constructor replaces this field with the one createSubTextField returns, so only the
     * replacement is laid out and gets the document listener.
     */
    protected JTextField nameField = new JTextField(uiStrings[5]);
    protected JLabel statusLabel = new JLabel("");
    protected JCheckBox showCheckBox = new JCheckBox(uiStrings[9]);
    /**
     * Status colour for a name that is taken but has been confirmed, so it differs from red
     * (rejected) and blue (new name).
     */
    protected Color statusColor = new Color(150, 150, 0);

    /**
     * Filled once by the static block below. Static initialisation finishes before any instance
     * field initialiser runs, so the field initialisers above can already index this array.
     */
    static private final String[] uiStrings;

    // Decode the UI message strings...
    static {
        // The array size fixes the usable indices at 0 to 9, and the code below reads every one of
        // them.
        String[] strings = new String[10];
        int str_index = 0;
        String encoded = "";
        int len = encoded.length();
        char next_char = 40;
        int enc_index = -1;
        // Each pass takes a chunk whose length comes from the preceding character and XORs each
        // character with the key and a repeating seven-entry table. The results are stored in
        // order. When the first block runs out, the work moves to a second block with a new key
        // and chunk length.
        cycle_1:
        while (true) {
            int key = 99;
            enc_index = enc_index + 1;
            if (len == 0) { uiStrings = strings; break cycle_1; }
            String encData = encoded.substring(enc_index, enc_index + next_char);
            int round = -1;
            while (true) {
                char[] indata = encData.toCharArray();
                for (int pos = 0; pos < indata.length; pos++) {
                    indata[pos] = (char) (indata[pos] ^ (key ^ new int[]{65, 90, 113, 41, 114, 41, 98}[pos % 7]));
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
                        next_char = 26;
                        enc_index = -1;
                        break;
                }
                key = 70;
                enc_index = enc_index + 1;
                encData = encoded.substring(enc_index, enc_index + next_char);
                round = 0;
            }
        }
    }

    /**
     * Constructor
     */
    public DelayTimeNamePage(DelayTimeSettings settings) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try {
            this.settings = settings;
            // build the name field...
            nameField = createSubTextField(uiStrings[8], uiStrings[7], null);
            // The listener is attached to the replacement field, so every insert, removal or
            // attribute change in its text runs validateName again.
            nameField.getDocument().addDocumentListener(this);

            // build the status label...
            addComponent(statusLabel, 0);

            // build the "Ok" checkbox...
            addComponent(showCheckBox, 0);
            // The box starts unticked, so a name that already exists is refused until the user
            // confirms it.
            showCheckBox.setSelected(false);
            showCheckBox.addActionListener(this);

            // add "filler"...
            addStretch(10);

            // Runs validation once so the status label and settings.outputName match the field's
            // starting text before the page is first shown.
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * @see com.BrasaLin.Windows.Wizard.WizardPage#refreshContents()
     */
    @Override
    public void enterPage() {
        try {
            // Checks the name again on entry, because the set of existing columns may have changed
            // since the page was last shown.
            validateName();
        } catch (Exception error) {
            ExceptionMonitor.add(error);

        }
    }

    /* Something interesting happened...
     *
     *   @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Only the confirmation checkbox matters here. Ticking or unticking it changes whether
            // a taken name is accepted.
            if (event.getSource() == showCheckBox) {
                validateName();
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /* Nothing to do on item changes for this page.
     *
     *   @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
    }

    /**
     * @see com.BrasaLin.Windows.Wizard.WizardPage#getListener()
     */
    @Override
    public GenericObjectListener getObjectListener() {
        return null;
    }

    /* Validate the name. If the name is not in use, flag it as able to change...
     */
    @Override
    public boolean canProceed() {
        // The wizard moves on only when this returns true. As a side effect, the call also
        // rewrites settings.outputName.
        return validateName();
    }

    /*
     * Save the settings of this page...
     */
    @Override
    public void leavePage() {
        try {
            // The name is not saved here because validateName has already stored it. This method
            // only fixes the elevation style on the shared settings.
            settings.elevationStyle = DelayTimeSettings.ElevationStyle.Normal;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /* (non-Javadoc)
     * @see com.BrasaLin.Windows.Wizard.WizardPage#onHide()
     */
    @Override
    public void resetPage() {
    }

    /* Check the name for validity, update the status field accordingly!
     */
    public boolean validateName() {
        try {
            // Cleared first, so every rejecting path leaves the output name empty instead of
            // keeping an earlier accepted name.
            settings.outputName = "";
            String name = nameField.getText();

            statusLabel.setText("");
            // For example, "ab" has length 2 and stops here with a red message. A three-character
            // name goes on to the character check.
            if (name.length() < 3) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(uiStrings[2]);
                return false;
            }
            if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(uiStrings[6]);
                return false;
            }

            // The prefix is added after both checks. The length and character rules therefore
            // apply only to the typed text, while the existence check and the stored name use the
            // prefixed form.
            name = uiStrings[1] + name;
            boolean nameUsed = ColumnChecks.columnExists(name, true, true);
            // Hiding the box keeps its ticked state. A box ticked earlier therefore still counts
            // as confirmation if the user edits back to a taken name.
            showCheckBox.setVisible(nameUsed);
            if (!nameUsed) {
                settings.outputName = name;
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(String.format(uiStrings[4], name));
            } else {
                // A taken name with no confirmation is the only case after the prefix step that
                // returns false.
                if (!showCheckBox.isSelected()) {
                    statusLabel.setForeground(Color.red);
                    statusLabel.setText(String.format(uiStrings[3], name));
                    return false;
                } else {
                    settings.outputName = name;
                    statusLabel.setForeground(statusColor);
                    statusLabel.setText(String.format(uiStrings[0], name));
                }
            }
            return true;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
        // Reached only when an exception was logged above; the name then counts as invalid.
        return false;
    }

    // [ DocumentListener Implementation]------------------------------------------------------------------

    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        try {
            // Each typed character triggers a full validation, including the column lookup, so the
            // status text follows the field as the user types.
            validateName();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        try {
            validateName();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        try {
            validateName();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

}
