/*
 * Shows a modal dialog that collects a column name and a numeric type, then adds that column to
 * database tables through the connection. The constructor builds the form, wires both buttons to
 * this listener and shows the dialog, so it does not return until the dialog is disposed. Pressing
 * OK runs commitColumn, which normalizes the name and writes the column to one table or, in
 * combine mode, to the selected targets. It mirrors the column in the in-memory tables where they
 * exist and broadcasts a columns-modified message, and the dialog closes only when that succeeds.
 * Labels, layout constraints and table names come from the strings array filled by the static
 * initializer.
 */
package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ColumnChecks;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class JdbcColumnDialog extends JDialog implements ActionListener, ItemListener {
    protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected GridLayoutWidget formGrid = new GridLayoutWidget(3, null);
    protected JButton okButton = new JButton(strings[10]);
    protected JButton cancelButton = new JButton(strings[8]);
    protected JCheckBox primaryCheck = new JCheckBox(strings[5]);
    protected JCheckBox secondaryCheck = new JCheckBox(strings[13]);
    protected JTextField nameField = new JTextField("");
    protected JComboBox<String> typeCombo = new JComboBox<>();

    protected DatabaseConnection database;
    protected String tableName;
    /**
     * True when tableName matches either of two names held in strings; then two checkboxes let the
     * user pick which targets receive the column.
     */
    protected boolean combineMode = false;
    /**
     * In-memory tables updated alongside the database in combine mode; either may be null and is
     * then skipped.
     */
    protected Table_Abstract primaryTable = null;
    protected Table_Abstract secondaryTable = null;

	/**
	 * Decoded text indexed by position, filled once by the static block before any instance field
	 * initializer reads it.
	 */
	private static final String[] strings;
	static {
		String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk's length is fixed here; each later length is read from the character
		// just after the previous chunk, which the index++ at the loop top then steps over. For
		// example, with the first chunk at 0 to 23, the length sits at 24 and the next chunk
		// starts at 25.
		int chunkLength = 24;
		int index = -1;
		// First block of packed strings, each chunk prefixed by its length
		while (true) {
			index++;
			if (packedLength == 0) break;
			decoded[count++] = unpack(packed.substring(index, index + chunkLength), 48);
			if ((index += chunkLength) >= packedLength) break;
			chunkLength = packed.charAt(index);
		}
		// Second block of packed strings
		packed = "";
		packedLength = packed.length();
		// Same layout as the first block, but the first chunk is 4 characters long and unpacking
		// uses seed 7.
		chunkLength = 4;
		index = -1;
		while (true) {
			index++;
			if (packedLength == 0) break;
			decoded[count++] = unpack(packed.substring(index, index + chunkLength), 7);
			if ((index += chunkLength) >= packedLength) break;
			chunkLength = packed.charAt(index);
		}
		strings = decoded;
	}

	/**
	 * Reverses the packing by XORing each character with seed XOR a key chosen from a seven-entry
	 * cycle on its position, so position 7 reuses the key of position 0; the result is interned.
	 */
	private static String unpack(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		for (int j = 0; j < chars.length; j++) {
			int key;
			switch (j % 7) {
				case 0: { key = '|'; break; }
				case 1: { key = 'N'; break; }
				case 2: { key = '#'; break; }
				case 3: { key = 'V'; break; }
				case 4: { key = '$'; break; }
				case 5: { key = '|'; break; }
				default: { key = 's'; break; }
			}
			chars[j] = (char) (chars[j] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}

    public JdbcColumnDialog(String table, Frame parent, String title, DatabaseConnection connection, Table_Abstract output, Table_Abstract preferenceTable) {
        // The true argument makes the dialog modal, so setVisible(true) below blocks until dispose
        // is called.
        super(parent, title, true);

        try {
            // Store the tables for this dialog
            primaryTable = output;
            secondaryTable = preferenceTable;

            // Store the database and table details
            database = connection;
            tableName = table;

            // Check whether the column goes to two tables
            if(tableName.equalsIgnoreCase(strings[12]) || tableName.equalsIgnoreCase(strings[6])) {
                combineMode = true;
            }

            // Set up the layout
            getContentPane().setLayout(new BorderLayout());

            // Add the form grid
            getContentPane().add(formGrid, strings[9]);
            // The row counter keeps the fields below the checkboxes: in combine mode the name goes
            // on row 2 and the type on row 3, otherwise on rows 0 and 1.
            int row = 0;
            if (combineMode) {
                formGrid.addComponent(primaryCheck, row, 1, 1.0, 5.0);
                primaryCheck.setSelected(true);
                row++;
                formGrid.addComponent(secondaryCheck, row, 1, 1.0, 5.0);
                secondaryCheck.setSelected(true);
                row++;
            }
            formGrid.addComponent(new JLabel(strings[11]), row, 0, 1.0, 1.0);
            formGrid.addComponent(nameField, row, 1, 1.0, 5.0); row++;
            formGrid.addComponent(new JLabel(strings[7]), row, 0, 1.0, 1.0);
            formGrid.addComponent(typeCombo, row, 1, 1.0, 5.0);
            typeCombo.setEditable(false);
            typeCombo.addItem(strings[4]);
            typeCombo.addItem(strings[0]);
            // Index 1 maps to Double in commitColumn and index 0 maps to Int, so the dialog starts
            // on Double.
            typeCombo.setSelectedIndex(1);
            
            // Set up the button bar
            buttonBar.addComponent(okButton, 0);
            buttonBar.addComponent(cancelButton, 0);
            buttonBar.addStretch(12);

            // Commit the OK and Cancel buttons
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // Add the button bar
            getContentPane().add(buttonBar, strings[3]);
            
            // Set other dialog properties
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            setLocationRelativeTo(null);
            // Called last so the dialog is fully built before the modal call blocks.
            setVisible(true);
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {

    }

    /**
     * Returns true only after the column was written and the change broadcast; false leaves the
     * dialog open for another try.
     */
    protected boolean commitColumn() {
        // Read before any write; in combine mode it decides whether the dialog's own table also
        // gets the column.
        boolean hasData = ConnectionTabs.isInitialized();

        try {
            DataType type = DataType.Double;
            if(typeCombo.getSelectedIndex() == 0) { type = DataType.Int; }

            String name = nameField.getText();

            // Update columns to match standard guidelines
            name = ColumnChecks.normalizeName(name, true, false);

            // Check the length of the column name
            if(name.length() < 1) {
                nameField.setText("");
                return false;
            }

            // Are we adding to two tables at once?
            if(combineMode) {
                // Add to the secondary table
                if (secondaryCheck.isSelected()) {
                    if(secondaryTable != null) { secondaryTable.column_append(name, type); }
                    database.addColumn(strings[2], name, type);
                }

                // Add to the primary table
                if (primaryCheck.isSelected()) {
                    if(primaryTable != null) { primaryTable.column_append(name, type); }
                    database.addColumn(strings[1], name, type);
                    // A third write, made only when the primary target is selected and hasData is
                    // true.
                    if(hasData) { database.addColumn(tableName, name, type); }
                }
            }
            // If we're not adding a column to two tables, we're simply
            // adding a column to the dialog's table in the database.
            else {
                database.addColumn(tableName, name, type);
            }

            // Broadcast that columns have been modified
            Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);

            // Return that we succeeded
            return true;
        }
        catch(Exception ex) {
            // Failures are recorded rather than rethrown, and control falls through to return
            // false.
            ExceptionMonitor.add(ex);
        }

        // Return that we failed
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if(event.getSource() == okButton) {
                // Get the column data
                if(!commitColumn()) { return; }

                // Exit the dialog
                dispose();
            }
            else if(event.getSource() == cancelButton) {
                dispose();
            }
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
