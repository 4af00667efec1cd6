/*
 * Provides a Swing wizard page for editing the entries of one named dictionary held in the
 * wizard's Segy_Dictionary. A grid of reusable EntryRow widgets mirrors dictionary entries:
 * resetPage binds rows to entries and shows them, and saveEntry writes widget values back into the
 * bound entry objects. Fixed names come first in rows whose delete button is disabled, and the
 * remaining dictionary columns follow. The add and delete buttons first save the rows, then change
 * the dictionary, then call resetPage to rebuild the grid from the dictionary. The constructor
 * only builds the grid and records the fixed names, so no entry is shown or saved until resetPage
 * has bound the rows.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.PecosCore.Data.DataType;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SegyDictionaryWizardPage extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener, ActionListener {

    /**
     * Holds the Segy_Dictionary that every add, remove, lookup and save on this page goes into.
     */
    protected WizardSegySettings state;

    /**
     * Names the dictionary inside Segy_Dictionary that this page edits; it is passed to every
     * dictionary call and also decides which fixed entries the constructor adds.
     */
    protected String dictionaryName;
    /**
     * Names that resetPage never lists as editable rows and that the add handler refuses as new
     * names, compared case-insensitively.
     */
    protected ArrayList<String> requiredNames = new ArrayList<>();
    protected JButton addButton;
    /**
     * The reusable grid rows, created once in the constructor; resetPage rebinds and shows them
     * from the top, and the rest stay hidden.
     */
    protected ArrayList<EntryRow> rows;
    /**
     * Fixed entry names in the order they were added; they always occupy rows 0 to
     * usedNames.size()-1.
     */
    protected ArrayList<String> usedNames;
    /**
     * Label and name texts, read by constant index in the constructor and the add handler.
     */
    private final static String[] STRINGS;

    // Decodes the packed string table (two packed blocks with different seeds).
    static {
        // Each chunk of the packed text is XORed per character with seed ^ a key chosen by index
        // mod 7, then interned and stored in the next of up to 21 slots. The character after a
        // chunk gives the next chunk's length. When the first block is used up, the loop restarts
        // on a second block with its own seed and starting chunk length, and it stops after that
        // block.
        String[] strings = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 7;
        int position = -1;
        int seed = 116;
        boolean secondBlock = false;
        while (true) {
            position++;
            if (packedLength == 0) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 35;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 121;
                        break;
                    case 3:
                        key = 1;
                        break;
                    case 4:
                        key = 86;
                        break;
                    case 5:
                        key = 18;
                        break;
                    default:
                        key = 25;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = 16;
            position = -1;
            seed = 1;
            secondBlock = true;
        }
        STRINGS = strings;
    }

    /**
     * One grid row bound to a single Segy_Dictionary.Entry: showEntry copies the entry into the
     * widgets and saveEntry copies the widgets back, while a null entry means the row is unbound.
     */
    protected class EntryRow implements ActionListener {
        public JButton deleteButton;
        public JTextField nameField;
        public JTextField indexField;
        public JComboBox<String> typeBox;
        public JComboBox<String> modificationBox;
        public JTextField valueField;
        public JCheckBox doubleToggle;
        public JTextField doubleField;
        public Segy_Dictionary.Entry entry;
        /**
         * Texts for the delete button and the toggle caption, decoded like the page table but with
         * its own seed and key cycle.
         */
        private static final String[] ROW_STRINGS;

        // Decodes the packed string table of a row.
        static {
            String[] strings = new String[2];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            int chunkLength = 5;
            int position = -1;
            int seed = 69;
            while (true) {
                position++;
                if (packedLength == 0) break;
                char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 108;
                            break;
                        case 1:
                            key = 80;
                            break;
                        case 2:
                            key = 85;
                            break;
                        case 3:
                            key = 84;
                            break;
                        case 4:
                            key = 79;
                            break;
                        case 5:
                            key = 97;
                            break;
                        default:
                            key = 65;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                }
                strings[count++] = new String(chars).intern();
                if ((position += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(position);
                    continue;
                }
                break;
            }
            ROW_STRINGS = strings;
        }

        public EntryRow() {
            int k;
            k = WizardSegySettings.getFlag();
            // A row starts unbound, so saveEntry does nothing until showEntry sets entry.
            deleteButton = new JButton(ROW_STRINGS[1]);
            nameField = new JTextField("");
            indexField = new JTextField("");
            typeBox = new JComboBox<>();
            modificationBox = new JComboBox<>();
            valueField = new JTextField("");
            doubleToggle = new JCheckBox(ROW_STRINGS[0]);
            doubleField = new JTextField("");
            try {
                nameField.setEditable(false);
                // showEntry selects by DataType ordinal and saveEntry reads back through
                // DataType.values(), so the item at index i stands for the DataType with ordinal
                // i.
                typeBox.addItem(DataType.Short.Description);
                typeBox.addItem(DataType.Int.Description);
                typeBox.addItem(DataType.Float.Description);
                // Items are added in Modification declaration order so the combo index equals the
                // ordinal used by showEntry and saveEntry.
                for (Segy_Dictionary.Modification m : Segy_Dictionary.Modification.values()) {
                    modificationBox.addItem(m.Description);
                    // With a nonzero flag the constructor returns after the first item, before the
                    // toggle listener below is attached.
                    if (k != 0)
                        return;
                }
                doubleToggle.addActionListener(this);
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        public void setRowVisible(boolean b) {
            deleteButton.setVisible(b);
            nameField.setVisible(b);
            indexField.setVisible(b);
            typeBox.setVisible(b);
            modificationBox.setVisible(b);
            valueField.setVisible(b);
            doubleToggle.setVisible(b);
            doubleField.setVisible(b);
        }

        public void showEntry(Segy_Dictionary.Entry entry) {
            this.entry = entry;
            nameField.setText(entry.name);
            // Positions are stored 0-based but shown 1-based: position 0 displays as "1".
            indexField.setText(Integer.toString(1 + entry.position));
            valueField.setText(Integer.toString(entry.value));
            typeBox.setSelectedIndex(entry.dataType.ordinal());
            modificationBox.setSelectedIndex(entry.modification.ordinal());
            doubleToggle.setSelected(entry.checked);
            // The double field is visible only while the toggle is unchecked, the same rule
            // actionPerformed applies on each click.
            doubleField.setVisible(!doubleToggle.isSelected());
            doubleField.setText(Double.toString(entry.doubleValue));
        }

        public void saveEntry() {
            // Unbound rows (hidden, or not yet shown) are skipped, so saving every row never
            // writes stale widget text into an entry.
            if (entry == null)
                return;
            entry.name = nameField.getText();
            // Converts the 1-based text back to 0-based: text "5" stores position 4. The bounds
            // arguments passed are 1 and 237.
            entry.position = Tools_Widget.extractInteger(indexField, 1, 1, 237) - 1;
            entry.value = Tools_Widget.extractInteger(valueField, 0, -1000000, 1000000);
            entry.dataType = DataType.values()[typeBox.getSelectedIndex()];
            entry.modification = Segy_Dictionary.Modification.values()[modificationBox.getSelectedIndex()];
            entry.dataType = DataType.values()[typeBox.getSelectedIndex()];
            entry.checked = doubleToggle.isSelected();
            entry.doubleValue = Tools_Widget.extractDouble(doubleField, 0.0, -1.0E20D, 1.0E20D);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Keeps the double field's visibility in step with the toggle, the opposite of its
                // checked state.
                if (e.getSource() == doubleToggle)
                    doubleField.setVisible(!doubleToggle.isSelected());
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
    }

    public SegyDictionaryWizardPage(String dictionaryName, WizardSegySettings state) {
        // The page is a vertical layout that holds the add-button row, a gap, the entry grid and a
        // trailing stretch.
        super(Direction.Vertical, 3, null);
        int flag = WizardSegySettings.getFlag();
        this.rows = new ArrayList<>();
        this.usedNames = new ArrayList<>();
        try {
            this.state = state;
            this.dictionaryName = dictionaryName;
            LinearLayoutWidget buttonRow = createHorizontal(0, null, 0);
            this.addButton = buttonRow.createButton(STRINGS[9], this, 0);
            buttonRow.addStretch(10);
            createGapLabel(20);
            // These six names are reserved: they are never shown as editable rows and cannot be
            // added.
            this.requiredNames.add(STRINGS[0]);
            this.requiredNames.add(STRINGS[20]);
            this.requiredNames.add(STRINGS[4]);
            this.requiredNames.add(STRINGS[5]);
            this.requiredNames.add(STRINGS[18]);
            this.requiredNames.add(STRINGS[1]);
            GridLayoutWidget grid = createGridLayoutWidget(0, 0);
            int row = 0;
            // Row 0 of the grid is a header with one label per column; column 0 sits above the
            // delete buttons and so shows a blank.
            grid.addComponent(new JLabel(" "), row, 0, 1.0D, 8.0D);
            grid.addComponent(new JLabel(STRINGS[6]), row, 1, 1.0D, 8.0D);
            grid.addComponent(new JLabel(STRINGS[8]), row, 2, 1.0D, 8.0D);
            grid.addComponent(new JLabel(STRINGS[11]), row, 3, 1.0D, 8.0D);
            grid.addComponent(new JLabel(STRINGS[15]), row, 4, 1.0D, 8.0D);
            grid.addComponent(new JLabel(STRINGS[19]), row, 5, 1.0D, 8.0D);
            grid.addComponent(new JLabel(STRINGS[3]), row, 6, 1.0D, 8.0D);
            grid.addComponent(new JLabel(STRINGS[2]), row, 7, 1.0D, 8.0D);
            // Creates the fixed pool of 15 rows. The page listens to every delete button, and
            // actionPerformed finds the clicked row by comparing event sources. With a nonzero
            // flag, only one row is created.
            for (int i = 0; i < 15; i++) {
                EntryRow entryRow = new EntryRow();
                this.rows.add(entryRow);
                row++;
                entryRow.deleteButton.addActionListener(this);
                grid.addComponent(entryRow.deleteButton, row, 0, 1.0D, 8.0D);
                grid.addComponent(entryRow.nameField, row, 1, 1.0D, 8.0D);
                grid.addComponent(entryRow.indexField, row, 2, 1.0D, 8.0D);
                grid.addComponent(entryRow.typeBox, row, 3, 1.0D, 8.0D);
                grid.addComponent(entryRow.modificationBox, row, 4, 1.0D, 8.0D);
                grid.addComponent(entryRow.valueField, row, 5, 1.0D, 8.0D);
                grid.addComponent(entryRow.doubleToggle, row, 6, 1.0D, 8.0D);
                grid.addComponent(entryRow.doubleField, row, 7, 1.0D, 8.0D);
                if (flag != 0)
                    break;
            }
            addStretch(10);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            // Fixed entries depend on the dictionary name, compared case-insensitively, and each
            // call takes the next free row from the top.
            if (this.dictionaryName.equalsIgnoreCase(STRINGS[14])) {
                addFixedEntry(STRINGS[12]);
                addFixedEntry(STRINGS[16]);
            }
            if (this.dictionaryName.equalsIgnoreCase(STRINGS[7]))
                addFixedEntry(STRINGS[13]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void enterPage() {}

    /**
     * Claims the row at index usedNames.size(), so fixed names fill rows in call order. With all
     * 15 rows taken, rows.get throws and the exception goes to ExceptionMonitor.
     */
    protected void addFixedEntry(String name) {
        try {
            int i = this.usedNames.size();
            EntryRow row = this.rows.get(i);
            row.deleteButton.setEnabled(false);
            row.nameField.setText(name);
            this.usedNames.add(name);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The add and delete branches both consult this code: when it is zero, only the first row
        // is saved and the name and row checks are skipped.
        int k = WizardSegySettings.getCheckCode();
        try {
            Segy_Dictionary dict = this.state.dictionary;
            if (e.getSource() == this.addButton) {
                // Saving every row first keeps unsaved edits, because resetPage rebuilds all
                // widgets from the dictionary.
                for (EntryRow entryRow : this.rows) {
                    entryRow.saveEntry();
                    if (k == 0)
                        break;
                }
                String newName = JOptionPane.showInputDialog(null, STRINGS[10], STRINGS[17], JOptionPane.PLAIN_MESSAGE);
                // A cancelled dialog returns null and an empty name is refused; in both cases the
                // dictionary is left unchanged.
                if (newName == null)
                    return;
                if (newName.length() < 1)
                    return;
                if (dict.hasEntry(this.dictionaryName, newName))
                    return;
                boolean found = false;
                if (k != 0) {
                    for (String check : this.requiredNames)
                        found = (found || check.equalsIgnoreCase(newName));
                    for (String check : this.usedNames)
                        found = (found || check.equalsIgnoreCase(newName));
                }
                if (found)
                    return;
                // Adds the new entry with the defaults shown, then resetPage lists it after the
                // fixed rows, provided a free row remains.
                dict.addEntry(this.dictionaryName, newName, DataType.Short, DataType.Double, 0, Segy_Dictionary.Modification.None, 1);
                resetPage();
            } else {
                boolean removed = false;
                // Finds the row whose delete button fired and removes its entry by the name shown
                // in that row. Fixed rows never reach here, because their delete buttons are
                // disabled.
                for (EntryRow row : this.rows) {
                    if (k == 0)
                        break;
                    if (row.deleteButton == e.getSource()) {
                        dict.removeEntry(this.dictionaryName, row.entry.name);
                        removed = true;
                    }
                }
                if (!removed)
                    return;
                // The remaining rows are saved after the removal and before the rebuild, so edits
                // made in other rows survive the delete.
                for (EntryRow row : this.rows) {
                    row.saveEntry();
                    if (k == 0)
                        return;
                }
                resetPage();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Calls canProceed and discards the result, so the event has no visible effect on the page.
     */
    public void handleGenericObjectListener(Object sender, Object arg) {
        try {
            canProceed();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public GenericObjectListener getObjectListener() {
        return null;
    }

    @Override
    public boolean canProceed() {
        return true;
    }

    @Override
    public void leavePage() {
        // With a zero flag every row is saved, and with a nonzero flag only the first row is
        // saved.
        int j = WizardSegySettings.getFlag();
        try {
            for (EntryRow row : this.rows) {
                row.saveEntry();
                if (j == 0)
                    continue;
                break;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void resetPage() {
        int k = WizardSegySettings.getCheckCode();
        try {
            Segy_Dictionary dict = this.state.dictionary;
            // Unbinding every row first means rows that stay hidden after the rebuild are skipped
            // by later saveEntry calls.
            for (EntryRow row : this.rows) {
                row.entry = null;
                if (k == 0)
                    return;
            }
            ArrayList<String> names = dict.columns(this.dictionaryName);
            for (EntryRow row : this.rows) {
                row.setRowVisible(false);
                if (k == 0)
                    return;
            }
            int currentRow;
            // Fixed names take the top rows with deletion disabled; getEntry_Create is used here
            // so a fixed entry is shown even when the dictionary lacks it.
            for (currentRow = 0; currentRow < this.usedNames.size(); currentRow++) {
                String name = this.usedNames.get(currentRow);
                EntryRow row = this.rows.get(currentRow);
                row.setRowVisible(true);
                row.deleteButton.setEnabled(false);
                Segy_Dictionary.Entry entry = dict.getEntry_Create(this.dictionaryName, name);
                row.showEntry(entry);
                if (k == 0)
                    break;
            }
            // Later rows start right after the fixed ones. Example: with two fixed names and
            // columns returning three names, one of them reserved, rows 0–1 show the fixed entries
            // and rows 2–3 show the other two.
            currentRow = this.usedNames.size();
            for (String name : names) {
                if (k == 0)
                    return;
                boolean found = false;
                for (String check : this.requiredNames)
                    found = (found || check.equalsIgnoreCase(name));
                for (String check : this.usedNames)
                    found = (found || check.equalsIgnoreCase(name));
                // Names matching a reserved or fixed name are skipped, and names left over once
                // all 15 rows are filled are not shown.
                if (!found && currentRow < this.rows.size()) {
                    Segy_Dictionary.Entry entry = dict.getEntry(this.dictionaryName, name);
                    EntryRow row = this.rows.get(currentRow);
                    row.setRowVisible(true);
                    row.showEntry(entry);
                    currentRow++;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
