/*
 * Wizard page that collects a name and reports whether it is acceptable. validateInput runs on
 * entry, on every edit of the text field's document, and from canProceed, so the wizard cannot
 * advance past an invalid name. A name passes when it has at least three characters and
 * Tools_Strings.isAlphaNumeric accepts it with the flags shown. statusLabel shows the result: red
 * for a rejection, blue for success.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelNamePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener {
    protected JTextField nameField;
    protected JLabel statusLabel;
    protected Color cautionColor = new Color(150, 150, 0);

    /**
     * Message table, read only by fixed index (0 to 5) in this class.
     */
    private static final String[] messages;

    // Decodes the message table.
    static {
        // Six slots, matching the highest index (5) read below.
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\r';
        int pos = -1;
        outer: while (true) {
            int key = 121;
            pos++;
            if (dataLength == 0) { messages = decoded; break outer; }
            String part = data.substring(pos, pos + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += partLength) < dataLength) {
                                    partLength = data.charAt(pos);
                                    break;
                                }
                                messages = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += partLength) < dataLength) {
                                    partLength = data.charAt(pos);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                partLength = ')';
                                pos = -1;
                                break;
                        }
                        key = 34;
                        pos++;
                        part = data.substring(pos, pos + partLength);
                        stage = 0;
                        break;
                    }
                    char ch = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 68;
                            break;
                        case 1:
                            mask = 16;
                            break;
                        case 2:
                            mask = 114;
                            break;
                        case 3:
                            mask = 34;
                            break;
                        case 4:
                            mask = 33;
                            break;
                        case 5:
                            mask = 11;
                            break;
                        default:
                            mask = 34;
                            break;
                    }
                    // Same scheme as the column page's table, using this class's key values and
                    // masks.
                    chars[index] = (char) (ch ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public ModelNamePage() {
        super(Direction.Vertical, 3, null);

        // Assigned before the try so that validateInput finds non-null fields even if
        // createSubTextField throws; the field is then replaced by the one created inside the
        // layout.
        nameField = new JTextField(messages[5]);
        statusLabel = new JLabel("");

        try {
            nameField = createSubTextField(messages[3], messages[1], null);
            // Any insert, remove or attribute change in the text revalidates the name immediately.
            nameField.getDocument().addDocumentListener(this);
            addStretch(10);

            validateInput();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void enterPage() {
        try {
            validateInput();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

    }

    @Override
    public void itemStateChanged(ItemEvent e) {

    }

    @Override
    public GenericObjectListener getObjectListener() {
        return null;
    }

    /**
     * Used as the wizard's gate; validateInput updates the status label as a side effect.
     */
    @Override
    public boolean canProceed() {

        return validateInput();
    }

    @Override
    public void leavePage() {

    }

    @Override
    public void resetPage() {

    }

    /**
     * Checks run in order and the first failure sets the message. For example, "ab" fails the
     * length test and shows messages[2] in red. "ab c" passes the length test but fails the
     * alphanumeric test if that helper rejects it. Any exception is recorded and yields false.
     */
    public boolean validateInput() {
        try {
            String name = nameField.getText();

            // Cleared first so a stale message from an earlier check never remains.
            statusLabel.setText("");

            if (name.length() < 3) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[2]);
                return false;
            }

            if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[4]);
                return false;
            }

            statusLabel.setForeground(Color.blue);
            // String.format is given no arguments, so the message is used as a bare format
            // pattern.
            statusLabel.setText(String.format(messages[0]));
            return true;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return false;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        try {
            validateInput();
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        try {
            validateInput();
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        try {
            validateInput();
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

}
