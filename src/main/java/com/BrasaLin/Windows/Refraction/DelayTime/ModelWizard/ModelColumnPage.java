/*
 * Wizard page where the user picks one column for a DelayTimeModel2 from a combo box. The box has
 * a fixed first entry followed by three entries per column set, in the order velocity, elevation,
 * delay time. leavePage turns the selected index back into the model's selectedColumn, its three
 * type flags and columnSetIndex. updateHint calls leavePage first, so the hint always reflects the
 * current selection. The updating flag stops item events from reaching updateHint while enterPage
 * rebuilds the list.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ModelColumnPage extends LinearLayoutWidget implements ItemListener, WizardPage {
    /**
     * Shared with the other wizard pages; this page writes its column choice into it and reads
     * columnSetCount from it.
     */
    protected DelayTimeModel2 model;

    protected JComboBox<String> columnCombo = new JComboBox<String>();
    /**
     * Starts true so that events fired during construction are ignored; enterPage sets it to false
     * once the list is built.
     */
    protected boolean updating = true;
    protected JLabel hintLabel = new JLabel();

    /**
     * Name of a column to preselect on the next enterPage; matched case-insensitively against the
     * Pecos column names.
     */
    protected String columnName = "";

    /**
     * Message table, read only by fixed index (0 to 9) in this class.
     */
    private static final String[] messages;

    // Decodes the message table.
    static {
        // Ten slots, matching the highest index (9) read below.
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u007f';
        int pos = -1;
        outer: while (true) {
            int key = 127;
            pos++;
            if (dataLength == 0) { messages = decoded; break outer; }
            // Parts are length-prefixed: after a part is consumed, the char at pos gives the next
            // part's length.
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
                                partLength = '\u00b7';
                                pos = -1;
                                break;
                        }
                        // Later parts are read with key 100 instead of 127, and stage 0 then
                        // decides whether to keep reading or publish the table.
                        key = 100;
                        pos++;
                        part = data.substring(pos, pos + partLength);
                        stage = 0;
                        break;
                    }
                    char ch = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 90;
                            break;
                        case 1:
                            mask = 4;
                            break;
                        case 2:
                            mask = 21;
                            break;
                        case 3:
                            mask = 5;
                            break;
                        case 4:
                            mask = 29;
                            break;
                        case 5:
                            mask = 122;
                            break;
                        default:
                            mask = 9;
                            break;
                    }
                    // Each char is XORed with key ^ a mask chosen by index % 7, in place in the
                    // part's char array.
                    chars[index] = (char) (ch ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public ModelColumnPage(DelayTimeModel2 model) {
        super(Direction.Vertical, 3, null);

        try {
            this.model = model;

            createGapLabel(10);

            LinearLayoutWidget line = this.createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
            line.addComponent(new JLabel(messages[7]), 0);
            line.addComponent(columnCombo, 10);
            columnCombo.addItemListener(this);

            createGapLabel(10);

            addComponent(hintLabel, 0);

            // Fills the combo box and runs updateHint, so the model flags are set as soon as the
            // page exists.
            enterPage();

            columnCombo.addItemListener(this);

            addStretch(10);

            updateHint();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void enterPage() {
        try {
            // Rebuilding the list fires selection events; with updating set, itemStateChanged
            // ignores them until the list is complete.
            updating = true;
            columnCombo.removeAllItems();
            columnCombo.addItem(messages[3]);
            columnCombo.setSelectedIndex(0);

            // Per-set entries are offered only when ColumnChecks reports the set-0 velocity
            // column; otherwise only the first entry is available.
            if (ColumnChecks.columnExists(Pecos.getColNameVel(0), true, true)) {
                for (int i = 1; i <= model.columnSetCount; i++) {
                    columnCombo.addItem(String.format(messages[5], i));
                    columnCombo.addItem(String.format(messages[2], i));
                    columnCombo.addItem(String.format(messages[6], i));
                }

                // Entry positions follow the fill order: set j's velocity, elevation and
                // delay-time entries sit at 1+3(j-1), 2+3(j-1) and 3+3(j-1). For example, set 2
                // elevation is index 5. If several names match, the last match wins; with no match
                // the selection stays at 0.
                for (int j = 1; j <= model.columnSetCount; j++) {
                    if (columnName.equalsIgnoreCase(Pecos.getColNameVel(j))) {
                        columnCombo.setSelectedIndex(1 + 3 * (j - 1));
                    }
                    if (columnName.equalsIgnoreCase(Pecos.getColNameElev(j))) {
                        columnCombo.setSelectedIndex(2 + 3 * (j - 1));
                    }
                    if (columnName.equalsIgnoreCase(Pecos.getColNameDT(j))) {
                        columnCombo.setSelectedIndex(3 + 3 * (j - 1));
                    }
                }
            }

            updating = false;
            updateHint();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Pushes the combo selection into the model, then chooses hint text from the flags. Because
     * velocity is checked last, its text wins. messages[1] remains only if leavePage failed before
     * setting a flag.
     */
    protected void updateHint() {
        try {
            leavePage();

            String text = messages[1];

            if (model.elevationSelected) {
                text = messages[4];
            }
            if (model.delayTimeSelected) {
                text = messages[8];
            }
            if (model.velocitySelected) {
                // Index 0 yields columnSetIndex 0, which takes the messages[0] hint rather than
                // the per-set velocity hint.
                text = model.columnSetIndex < 1 ? messages[0] : messages[9];
            }

            hintLabel.setText(text);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Takes effect only on the next enterPage. Null is stored as "" so the equalsIgnoreCase calls
     * there always have a receiver.
     */
    public void setColumnName(String name) {
        try {
            columnName = name;

            if (columnName == null) {
                columnName = "";
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (updating) {
                return;
            }

            updateHint();

        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * Returns null; this page supplies no object listener.
     */
    @Override
    public GenericObjectListener getObjectListener() {
        return null;
    }

    @Override
    public boolean canProceed() {

        return true;
    }

    /**
     * Reverses the layout used in enterPage. For example, index 5 becomes 4 after the decrement; 4
     * % 3 == 1 means elevation and 1 + 4 / 3 gives set 2. The flags are cleared first so exactly
     * one is true after the mapping.
     */
    @Override
    public void leavePage() {
        try {
            model.selectedColumn = (String) columnCombo.getSelectedItem();

            model.delayTimeSelected = false;
            model.velocitySelected = false;
            model.elevationSelected = false;

            int index = columnCombo.getSelectedIndex();

            if (index >= 1) {
                index--;
                model.velocitySelected = (index % 3 == 0);
                model.elevationSelected = (index % 3 == 1);
                model.delayTimeSelected = (index % 3 == 2);

                model.columnSetIndex = 1 + index / 3;

            } else {
                model.velocitySelected = true;
                model.columnSetIndex = 0;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * No state to reset; enterPage rebuilds everything on each visit.
     */
    @Override
    public void resetPage() {

    }

}
