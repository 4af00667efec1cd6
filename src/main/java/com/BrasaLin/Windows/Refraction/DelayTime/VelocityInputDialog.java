/*
 * Modal dialog that builds one row per channel reported by the session calculator, each with a
 * label, a velocity text field and an apply button. The constructor lays out the rows and then
 * shows the dialog itself, so constructing it blocks until the dialog closes. rowButtons and
 * velocityFields are parallel lists in row order. actionPerformed uses them to find which row's
 * button fired, reads that row's velocity, adds entries to the session history and refreshes the
 * session. The close button or the window close box disposes the dialog.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Data.History;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VelocityInputDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected JButton closeButton;
    /**
     * Element i is the apply button of row i; actionPerformed relies on it sharing its index with
     * velocityFields.
     */
    protected ArrayList<JButton> rowButtons;
    protected ArrayList<JTextField> velocityFields;

    public VelocityInputDialog() {
        closeButton = new JButton(Translations[5]);
        rowButtons = new ArrayList<>();
        velocityFields = new ArrayList<>();

        try {
            getContentPane().setLayout(new BorderLayout());

            RefractionContext.getInstance();
            // The calculator's count fixes the number of rows; a count of zero builds a dialog
            // with only the close button.
            int channels = RefractionContext.getInstance().calculator().count();

            GridLayoutWidget center = new GridLayoutWidget(3);

            for (int row = 0; row < channels; row++) {
                // Row labels are numbered from 1, so row 0 is shown as refractor 1.
                int refractorIndex = row + 1;
                String name = String.format(Translations[0], refractorIndex);
                JTextField velocityField = new JTextField(Translations[8]);
                JButton applyButton = new JButton(Translations[2]);
                applyButton.addActionListener(this);

                rowButtons.add(applyButton);
                velocityFields.add(velocityField);

                // Columns are label, field and button, in that order, one grid row per channel.
                center.addComponent(new JLabel(name), row, 0, 1, 0);
                center.addComponent(velocityField, row, 1, 1, 2);
                center.addComponent(applyButton, row, 2, 1, 0);
            }

            LinearLayoutWidget south = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            south.addStretch(10);
            south.addComponent(closeButton,0);
            south.addStretch(10);

            closeButton.addActionListener(this);

            getContentPane().add(center, Translations[3]);
            getContentPane().add(south, Translations[1]);

            setModalityType(ModalityType.APPLICATION_MODAL);
            // Unlike the other dialogs, closing here disposes the window, which also ends the
            // blocking setVisible call below.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            // Widens the packed size by 100 pixels while keeping the packed height.
            setSize(getSize().width+100, getSize().height);
            setTitle(Translations[6]);
            setLocationRelativeTo(null);
            // Because the dialog is application modal, this call blocks inside the constructor
            // until the dialog is closed.
            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Empty GenericObjectListener.Listener callback; the dialog ignores those notifications.
     */
    @Override
    public void handleGenericObjectListener(Object src, Object tag) {
    }

    /**
     * Filled by the static initializer below; row labels, buttons, title, layout constraints and
     * history texts are read from it by index.
     */
    private static final String[] Translations;
    static {
        // decodes the packed string table
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first part; each following length is taken from the character after the
        // previous part.
        int partLength = 12;
        int offset = -1;
        outer:
        while (true) {
            // Characters are XORed with key ^ mask, where mask cycles through seven values by
            // position modulo 7.
            int key = 115;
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
                            mask = 22;
                            break;
                        case 1:
                            mask = 69;
                            break;
                        case 2:
                            mask = 50;
                            break;
                        case 3:
                            mask = 115;
                            break;
                        case 4:
                            mask = 56;
                            break;
                        case 5:
                            mask = 80;
                            break;
                        default:
                            mask = 54;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                // Each decoded part is interned into the next free slot, so slots fill in the
                // order the parts appear.
                decoded[count++] = new String(chars).intern();
                offset += partLength;
                if (secondBlock) {
                    if (offset >= packedLength) {
                        Translations = decoded;
                        break outer;
                    }
                    partLength = packed.charAt(offset);
                } else {
                    // A character following a part gives the next part's length; the increment at
                    // the top of the outer loop skips it.
                    if (offset < packedLength) {
                        partLength = packed.charAt(offset);
                        continue outer;
                    }
                    // After the first block, decoding switches to a second block with its own
                    // starting length and a new key set below.
                    packed = "";
                    packedLength = packed.length();
                    partLength = 34;
                    offset = -1;
                }
                key = 109;
                offset++;
                part = packed.substring(offset, offset + partLength);
                secondBlock = true;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            RefractionContext session = RefractionContext.getInstance();
            // Scans every row, so the event's source is matched by identity to find which row's
            // apply button was pressed.
            for (int index = 0; index < rowButtons.size(); index++) {
                if (e.getSource() == rowButtons.get(index)) {
                    // Reads the field at the same index as the pressed button; if extracting the
                    // value throws, no history entries are added and the exception is reported.
                    double velocity =  Tools_Widget.extractDouble(velocityFields.get(index), 2000, 10.0, 50000.0);

                    // Channel numbers passed to Pecos are 1-based, so index 0 asks for the name of
                    // channel 1.
                    String channelName = Pecos.getColNameVel(index+1);
                    // Two formatted entries are added before refresh, and a timestamped entry plus
                    // a plain name-and-value line after it.
                    String text = String.format(Translations[7],channelName, velocity);
                    session.getHistory().add(text);
                    text = String.format(Translations[10],channelName, velocity);
                    session.getHistory().add(text);
                    session.refresh();
                    History history = session.getHistory();
                    history.addWithTime(Translations[9]);
                    history.add(channelName+Translations[4]+Double.toString(velocity));
                }
            }
            // Checked after the row loop; the close button is not in rowButtons, so the loop never
            // matches it.
            if (e.getSource() == closeButton) {
                dispose();
            }
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }
}
