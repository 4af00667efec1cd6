/*
 * Modal dialog that edits the refraction session's delay kind and delay value. The constructor
 * builds a radio selector and a text field. showDialog loads both from the shared
 * RefractionContext and then blocks while the dialog is on screen. actionPerformed writes them
 * back when OK is pressed. Callers call showDialog and then read confirmed, which becomes true
 * only when OK stored both settings without an exception. Every label, title and layout constraint
 * comes from the Translations table, which class initialization fills before any instance exists.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayKindSetting;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayValueDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected RefractionContext session;
    protected RadioButtonWidget modeSelector;
    protected JTextField valueField;
    protected JButton okButton;
    protected JButton cancelButton;

    /**
     * Reset to false by every showDialog call and set to true only at the end of the OK branch, so
     * Cancel, the close box or a failed parse all leave it false.
     */
    public boolean confirmed;

    public DelayValueDialog() {

        // The text field and buttons are created outside the try so they exist even if building
        // the layout below throws.
        valueField = new JTextField(Translations[0]);

        okButton = new JButton(Translations[6]);
        cancelButton = new JButton(Translations[1]);

        confirmed = false;

        try {

            // If the singleton lookup throws, session and modeSelector stay null; later uses then
            // throw and are either swallowed in showDialog or reported to ExceptionMonitor.
            session = RefractionContext.getInstance();

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget center = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            // The buttons are labelled from the first three DelayKindOption values in declaration
            // order, so the radio index is converted to and from the enum through
            // DelayKindSetting.toIndex and fromIndex.
            modeSelector = new RadioButtonWidget(LinearLayoutWidget.Direction.Vertical, Translations[3],
                    DelayKindSetting.DelayKindOption.values()[0].Description,
                    DelayKindSetting.DelayKindOption.values()[1].Description,
                    DelayKindSetting.DelayKindOption.values()[2].Description);
            center.addComponent(modeSelector,0);
            JLabel delayT = new JLabel(Translations[2]);
            center.addHorzPair(delayT,0,valueField,11);

            LinearLayoutWidget south = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            south.addComponent(okButton,0);
            south.addComponent(cancelButton,0);
            south.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // Translation entries serve as BorderLayout constraint strings here, and BorderLayout
            // rejects a string that is not one of its position names.
            getContentPane().add(center, Translations[5]);
            getContentPane().add(south, Translations[7]);

            // Application modality makes setVisible(true) in showDialog block until the dialog is
            // hidden or disposed, which is why confirmed can be read as soon as showDialog
            // returns.
            setModalityType(ModalityType.APPLICATION_MODAL);
            // The window close button only hides the dialog, so the session is left untouched and
            // confirmed stays false.
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            setTitle(Translations[4]);
            setLocationRelativeTo(null);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Loads the current session settings into the controls, then shows the dialog and blocks until
     * OK, Cancel or the close box ends it.
     */
    public void showDialog() {
        try {
            confirmed = false;
            try {
                // Each preload has its own try, so a failure reading the value still lets the kind
                // be loaded, and the other way round.
                double value = session.getDelayValue();
                valueField.setText(Double.toString(value));
            } catch (Exception e) {
                // ignored: the field keeps its default text
            }
            try {
                DelayKindSetting.DelayKindOption mode = session.getDelayKind();
                int idx = DelayKindSetting.toIndex(mode);
                modeSelector.select(idx);
            } catch (Exception e) {
                // ignored: the dialog opens with the default selection
            }
            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Required by GenericObjectListener.Listener; this dialog does nothing with those
     * notifications.
     */
    @Override
    public void handleGenericObjectListener(Object src, Object tag) {
    }

    /**
     * Filled once by the static initializer below; each use site reads a fixed position.
     */
    private static final String[] Translations;
    static {
        // decodes the packed string table
        String[] decoded = new String[8];
        // count is the next free slot, and each decoded part fills exactly one slot in order.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first part; each later length is taken from the character that follows the
        // previous part.
        int partLength = 2;
        int offset = -1;
        outer:
        while (true) {
            // Each character of a part is XORed with key ^ mask, where mask is picked from seven
            // values by the character's position j % 7.
            int key = 124;
            offset++;
            if (packedLength == 0) { Translations = decoded; break outer; }
            String part = packed.substring(offset, offset + partLength);
            boolean secondBlock = false;
            while (true) {
                char[] chars = part.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 40;
                            break;
                        case 1:
                            mask = 49;
                            break;
                        case 2:
                            mask = 3;
                            break;
                        case 3:
                            mask = 67;
                            break;
                        case 4:
                            mask = 126;
                            break;
                        case 5:
                            mask = 102;
                            break;
                        default:
                            mask = 122;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                offset += partLength;
                if (secondBlock) {
                    if (offset >= packedLength) {
                        Translations = decoded;
                        break outer;
                    }
                    // The character at offset is used as a number giving the next part's length,
                    // and the offset++ before the substring steps past it.
                    partLength = packed.charAt(offset);
                } else {
                    if (offset < packedLength) {
                        partLength = packed.charAt(offset);
                        continue outer;
                    }
                    // Once the first packed block is used up, decoding moves to a second block
                    // with its own starting length and the different key set below.
                    packed = "";
                    packedLength = packed.length();
                    partLength = 4;
                    offset = -1;
                }
                key = 58;
                offset++;
                part = packed.substring(offset, offset + partLength);
                secondBlock = true;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource()==okButton) {
                int idx = modeSelector.getSelectedIndex();
                DelayKindSetting.DelayKindOption mode = DelayKindSetting.fromIndex(idx);
                // The kind is stored before the value is parsed, so if parsing or storing the
                // value throws, the new kind is already in the session while confirmed stays false
                // and the dialog stays open.
                session.setDelayKind(mode);
                double value = Tools_Widget.extractDouble(valueField, 5000, 100.0, 12000.0);
                session.setDelayValue(value);
                confirmed = true;
                // Disposing ends the modal wait in showDialog; Swing lets a disposed dialog be
                // shown again, so showDialog can be called repeatedly.
                dispose();
            }
            // Checked separately from OK; an event's source matches at most one of the two
            // buttons.
            if (e.getSource()==cancelButton) {
                dispose();
            }
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }


}
