/*
 * Modal dialog that lets the user pick the session's delay mode from three radio options. The
 * constructor lays out the selector and the OK and Cancel buttons, taking their text from the
 * Translations table. showDialog selects the session's current mode and blocks while the dialog is
 * visible. On OK, actionPerformed maps the chosen radio index back to a DelayModeOption and stores
 * it in the shared RefractionContext. Callers read confirmed after showDialog returns to learn
 * whether a mode was stored.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class TimeModeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected RefractionContext session;
    protected RadioButtonWidget modeSelector;
    protected JButton okButton;
    protected JButton cancelButton;

    /**
     * False after every showDialog call until OK has stored the mode; Cancel, the close box or any
     * exception leave it false.
     */
    public boolean confirmed;

    public TimeModeDialog() {
        // Buttons are built before the try, so they exist even if the rest of the construction
        // fails.
        okButton = new JButton(Translations[1]);
        cancelButton = new JButton(Translations[4]);

        confirmed= false;

        try {

            // If this lookup throws, session and modeSelector remain null; the exceptions this
            // later causes are swallowed in showDialog or reported to ExceptionMonitor by
            // actionPerformed.
            session = RefractionContext.getInstance();

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget center = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            // Options are listed in DelayModeOption declaration order, so the index round trip
            // goes through DelayModeKind.toIndex when showing and fromIndex when confirming.
            modeSelector = new RadioButtonWidget(LinearLayoutWidget.Direction.Vertical, Translations [5],
                    DelayModeKind.DelayModeOption.values()[0].Description,
                    DelayModeKind.DelayModeOption.values()[1].Description,
                    DelayModeKind.DelayModeOption.values()[2].Description);
            center.addComponent(modeSelector,0);

            LinearLayoutWidget south = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            south.addComponent(okButton,0);
            south.addComponent(cancelButton,0);
            south.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // Both table entries are passed as BorderLayout position names, and BorderLayout
            // throws on a name it does not know.
            getContentPane().add(center, Translations[3]);
            getContentPane().add(south, Translations[2]);

            // With application modality, setVisible(true) in showDialog does not return until the
            // dialog is hidden or disposed.
            setModalityType(ModalityType.APPLICATION_MODAL);
            // Closing with the window button only hides the dialog and leaves the session mode
            // unchanged.
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            setTitle(Translations[0]);
            setLocationRelativeTo(null);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Selects the session's current mode, then shows the dialog and waits, because the dialog is
     * modal.
     */
    public void showDialog() {
        try {
            confirmed = false;
            try {
                // If reading the session mode or mapping it to an index fails, the inner catch
                // keeps whatever radio button was selected before.
                DelayModeKind.DelayModeOption mode = session.getDelayMode();
                int idx = DelayModeKind.toIndex(mode);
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
     * Part of the GenericObjectListener.Listener contract; the body is empty, so notifications
     * have no effect here.
     */
    @Override
    public void handleGenericObjectListener(Object src, Object tag) {
    }

    /**
     * Set once by the static initializer below; labels, title and layout constraints are read from
     * it by position.
     */
    private static final String[] Translations;
    static {
        // decodes the packed string table
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first part; each later part's length is read from the character just after
        // the preceding part.
        int partLength = 36;
        int offset = -1;
        outer:
        while (true) {
            // Every character is XORed with this key combined with a mask chosen by its position
            // modulo 7.
            int key = 101;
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
                            mask = 61;
                            break;
                        case 1:
                            mask = 44;
                            break;
                        case 2:
                            mask = 66;
                            break;
                        case 3:
                            mask = 91;
                            break;
                        case 4:
                            mask = 23;
                            break;
                        case 5:
                            mask = 17;
                            break;
                        default:
                            mask = 61;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                // Parts are stored in the order they are read, one per slot, and interned so equal
                // strings share one instance.
                decoded[count++] = new String(chars).intern();
                offset += partLength;
                if (secondBlock) {
                    if (offset >= packedLength) {
                        Translations = decoded;
                        break outer;
                    }
                    // The next part's length comes from this character, and the offset++ below
                    // moves past it before the next substring.
                    partLength = packed.charAt(offset);
                } else {
                    if (offset < packedLength) {
                        partLength = packed.charAt(offset);
                        continue outer;
                    }
                    // When the first block is used up, decoding continues with a second block that
                    // has its own starting length and the key set below.
                    packed = "";
                    packedLength = packed.length();
                    partLength = 6;
                    offset = -1;
                }
                key = 85;
                offset++;
                part = packed.substring(offset, offset + partLength);
                secondBlock = true;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Each event is compared against both buttons by identity.
            if (e.getSource()==okButton) {
                int idx = modeSelector.getSelectedIndex();
                DelayModeKind.DelayModeOption mode = DelayModeKind.fromIndex(idx);
                // The selected index becomes an enum value through DelayModeKind.fromIndex; if it
                // throws, nothing is stored and the exception is reported.
                session.setDelayMode(mode);
                confirmed = true;
                // Disposing releases the modal wait in showDialog, which then returns to the
                // caller.
                dispose();
            }
            if (e.getSource()==cancelButton) {
                dispose();
            }
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }
}
