/*
 * A wizard page where the user types a new table name and picks a source table from the database,
 * with the source table's columns and a colored status line shown beneath. Text edits, combo
 * actions, item changes and generic object notifications all rerun validateInput, which sets the
 * valid flag that canProceed reports; a change of the table combo also reloads the column list.
 * leavePage copies the name, source table and mode choice into the shared settings object and then
 * reads the column names through UpholeTableReader. Every label and prompt comes from a static
 * string array that decodeBlock fills when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;

public class TableNamePage extends com.PecosCore.Windows.Shared.LinearLayoutWidget implements com.BrasaLin.Windows.Wizard.WizardPage, java.awt.event.ActionListener, com.PecosCore.Shared.GenericObjectListener.Listener, javax.swing.event.DocumentListener, java.awt.event.ItemListener {
	
	protected com.BrasaLin.Refraction.Uphole.TableNameSettings settings;
	
	/**
	 * Gate for the wizard's Next step; it is written by both validateInput and loadColumns, so
	 * whichever ran last decides canProceed.
	 */
	protected boolean valid = false;
	protected com.PecosCore.Windows.Shared.LinearLayoutWidget mainPanel = new com.PecosCore.Windows.Shared.LinearLayoutWidget(com.PecosCore.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 3, null);
	protected com.PecosCore.Windows.Shared.LinearLayoutWidget row = new com.PecosCore.Windows.Shared.LinearLayoutWidget(com.PecosCore.Windows.Shared.LinearLayoutWidget.Direction.Horizontal, 3, null);
	
	protected com.PecosCore.Windows.Shared.LinearLayoutWidget nameRow = new com.PecosCore.Windows.Shared.LinearLayoutWidget(com.PecosCore.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 3, TableNamePage.messages[4]);
	protected javax.swing.JTextField nameField = new javax.swing.JTextField("");
	
	protected com.PecosCore.Windows.Shared.LinearLayoutWidget listRow = new com.PecosCore.Windows.Shared.LinearLayoutWidget(com.PecosCore.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 3, TableNamePage.messages[1]);
	protected com.PecosCore.Windows.Shared.ComboStringListWrapper tableCombo = new com.PecosCore.Windows.Shared.ComboStringListWrapper();
	
	protected javax.swing.JComboBox<String> modeCombo = new javax.swing.JComboBox<String>();
	
	protected javax.swing.JLabel statusLabel = new javax.swing.JLabel(" ", javax.swing.SwingConstants.CENTER);
	
	protected javax.swing.JLabel titleLabel = new javax.swing.JLabel(TableNamePage.messages[10]);
	protected com.PecosCore.Windows.Shared.GridLayoutWidget columnGrid = new com.PecosCore.Windows.Shared.GridLayoutWidget(3, TableNamePage.messages[6]);
	
	
	public TableNamePage(com.BrasaLin.Refraction.Uphole.TableNameSettings _settings) {
		super(com.PecosCore.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try {
			settings = _settings;
			
			addComponent(mainPanel, 0);
			mainPanel.addComponent(titleLabel, 0);
			titleLabel.setForeground(java.awt.Color.blue);
			// Blank spacer label between the title and the input rows.
			mainPanel.addComponent(new javax.swing.JLabel(" ", javax.swing.SwingConstants.CENTER), 10);
			mainPanel.addComponent(nameRow, 0);
			nameRow.addComponent(nameField, 0);
			nameField.getDocument().addDocumentListener(this);
			
			mainPanel.addComponent(listRow, 0);
			listRow.addComponent(tableCombo, 0);
			tableCombo.setStringArray(RefractionContext.getInstance().getDatabase().getTableNames());
			tableCombo.addActionListener(this);
			
			mainPanel.addComponent(statusLabel, 0);
			statusLabel.setForeground(java.awt.Color.red);
			
			mainPanel.addComponent(columnGrid, 0);
			// Ten placeholder labels keep the grid's height before any table is loaded;
			// loadColumns clears them only once a real, existing table is selected.
			for (int i = 0; i < 10; i++) {
				javax.swing.JLabel column = new javax.swing.JLabel(" ");
				columnGrid.addComponent(column, i, 1);
			}
			
			// Exceptions anywhere in construction are handed to ExceptionMonitor, so a database
			// failure leaves a partly built page instead of throwing to the wizard.
			loadColumns();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected void loadColumns() {
		try {
			String sourceTableName = tableCombo.getSelectedString();
			// With no selection, the grid and the valid flag are left exactly as they were.
			if (sourceTableName.length() <= 0) { return; }

			if (RefractionContext.getInstance().getDatabase().tableExists(sourceTableName) == false) { return; }

		    String selectTitle = TableNamePage.messages[5] + sourceTableName;
		    com.PecosCore.Data.Table_Abstract sourceTable = RefractionContext.getInstance().getDatabase().queryTable(tableCombo.getSelectedString(), selectTitle, 1);
		    
		    java.util.ArrayList<String> srcColumns = sourceTable.column_listOfNames();
		    
		    // Clears the placeholders or the previous table's columns before the new list is
		    // added.
		    columnGrid.removeAll();
			// A source table needs at least two columns; for example, a one-column table shows its
			// single name in red with the error text, and the page cannot proceed.
			if (srcColumns.size() < 2) {
				statusLabel.setText(TableNamePage.messages[2]);
				statusLabel.setForeground(Color.red);
				valid = false;
			} else { valid = true; }
		    
			int index = 0;
		    for (String col: srcColumns) {
		    	javax.swing.JLabel column = new javax.swing.JLabel(col);
				columnGrid.addComponent(column, index++, 1);
				if (valid) { column.setForeground(java.awt.Color.blue); }
				else { column.setForeground(java.awt.Color.red); }
		    }
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void validateInput() {
		try {
			// Cleared first so that every early return below leaves the page blocked.
			valid = false;
			
			String name = nameField.getText();
			
			if (name.length() < 1) { statusLabel.setText(TableNamePage.messages[9]); statusLabel.setForeground(Color.red); return; }
			
			if (com.PecosCore.Tools.Tools_Strings.isAlphaNumeric(name, true, false) == false) { statusLabel.setText(TableNamePage.messages[8]); statusLabel.setForeground(Color.red); return; }
			if (com.PecosCore.Tools.Tools_Strings.startsWithNumber(name)) { statusLabel.setText(TableNamePage.messages[0]); statusLabel.setForeground(Color.red); return; }
			
			String sourceTableName = tableCombo.getSelectedString();

			if (sourceTableName.length() < 1) { statusLabel.setText(TableNamePage.messages[7]); statusLabel.setForeground(Color.red); return; }
			
			// Only reached once the name is non-empty, passes the alphanumeric test, does not
			// start with a digit, and a source table is selected.
			statusLabel.setText(TableNamePage.messages[3]);
			statusLabel.setForeground(Color.blue);
			valid = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public boolean canProceed() { return valid; }
	
	@Override
	public void leavePage() {
		try {
			settings.sourceTableName = tableCombo.getSelectedString();
			settings.tableName = nameField.getText();
			
			// Index 0 means the first mode; any other index, including -1 when nothing is
			// selected, stores false.
			settings.firstModeSelected = (modeCombo.getSelectedIndex() == 0);
			// readTable receives the whole settings object, so the source table and name must be
			// assigned above before this call.
			settings.columnNames = com.BrasaLin.Refraction.Uphole.UpholeTableReader.readTable(settings).column_listOfNames();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	
	@Override 
	public void actionPerformed(java.awt.event.ActionEvent e) {
		try {
			validateInput();
			
			// loadColumns runs after validateInput, so for combo events its column-count result is
			// what canProceed sees.
			if (e.getSource() == tableCombo) {
				loadColumns();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	

	@Override 
	public void handleGenericObjectListener(java.lang.Object sender, java.lang.Object message) {
		try {
			validateInput();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override 
	public void resetPage() { }
	
	@Override 
	public void enterPage() { }

	@Override
	public void insertUpdate(javax.swing.event.DocumentEvent e) {
		try { validateInput(); } catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void removeUpdate(javax.swing.event.DocumentEvent e) {
		try { validateInput(); } catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void changedUpdate(javax.swing.event.DocumentEvent e) {
		try { validateInput(); } catch (Exception ex) { ExceptionMonitor.add(ex); }
	}


	@Override
	public com.PecosCore.Shared.GenericObjectListener getObjectListener() {
		return null;
	}
	
	
	@Override
	public void itemStateChanged(java.awt.event.ItemEvent e) {
		try {
			validateInput();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Filled by the static initializer when the class is initialized, before any instance field
	 * initializer reads indexes such as 4, 1 or 10.
	 */
	private static final String[] messages;
	static {
		// the messages are stored XOR-encoded in two blocks of length-prefixed segments
		String[] decoded = new String[11];
		// The second block continues writing at the index where the first block stopped.
		int count = decodeBlock(decoded, 0, "", '\u001f', 8);
		decodeBlock(decoded, count, "", '\u001a', 25);
		messages = decoded;
	}

	/**
	 * Splits data into consecutive segments, decodes each one, and stores it at target[index],
	 * target[index+1] and so on, returning the next free index.
	 */
	private static int decodeBlock(String[] target, int index, String data, char firstLength, int key) {
		int length = data.length();
		int segmentLength = firstLength;
		int position = 0;
		while (true) {
			if (length == 0) return index;
			// The first segment's length comes from the firstLength argument; every later length
			// is read from the character stored just before that segment.
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// The mask repeats every seven characters, for example i = 8 gives 8 % 7 = 1 and a
				// mask of 20.
				switch (i % 7) {
					case 0: mask = 90; break;
					case 1: mask = 20; break;
					case 2: mask = 121; break;
					case 3: mask = 77; break;
					case 4: mask = 6; break;
					case 5: mask = 126; break;
					default: mask = 106; break;
				}
				// Each character is XORed with key ^ mask; with key 8 and mask 121 the combined
				// value is 113.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			position += segmentLength;
			// Ends once the read position reaches the end of the data, so the final segment
			// carries no trailing length character.
			if (position >= length) { return index; }
			// The character itself is the next segment's length; for example, a first segment of
			// 31 characters puts the next length at position 31, and reading resumes at position
			// 32.
			segmentLength = data.charAt(position);
			position++;
		}
	}
}
