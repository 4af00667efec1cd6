/*
 * A wizard page that maps entries of a shared TableNameSettings column-name list onto the rows of
 * a ten-row grid. The constructor builds an in-memory table with a read-only number column and
 * three choice columns, each offering a blank plus entries from config.columnNames. enterPage
 * rebuilds the grid model and its editors from the current list. leavePage renames each chosen
 * entry in that same list to a prefix plus the row it was placed in, while the check box decides
 * whether the note column is editable.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.HeaderTableModel;
import com.BrasaLin.Refraction.Uphole.TableNameSettings;
import com.BrasaLin.Windows.Shared.ScrollTablePane;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

public class UpholeSettingsWidget extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {
	
	/**
	 * The caller owns this object; updateEntries rewrites its columnNames list in place, so anyone
	 * holding the same settings sees the renamed entries.
	 */
	protected TableNameSettings config;
	protected ArrayList<String> pendingNames = new ArrayList<String>();
	protected ArrayList<String> unitNames = new ArrayList<String>();
	protected ArrayList<String> excludedNames = new ArrayList<String>();
	
	protected ScrollTablePane tablePanel = new ScrollTablePane();
	protected Table_Memory memoryTable = new Table_Memory();
	protected HeaderTableModel tableModel;
	protected JCheckBox checkBox;
	
	/**
	 * These are indices returned by column_append, used for both memoryTable and the JTable column
	 * model, which works only while the view columns stay in model order.
	 */
	protected int numberColumn;
	protected int pageColumn;
	protected int titleColumn;
	protected int noteColumn;
	
	private static final String[] texts;
	static {
		// Decodes the string table from two encoded parts, each a run of length-prefixed segments.
		String[] decoded = new String[20];
		int decodedIndex = 0;
		int xorKey = 100;
		int segmentLength = 5;
		int segmentIndex = -1;
		boolean secondPart = false;
		String encodedValue = "";
		int encodedLength = encodedValue.length();
		// Each segment is XORed character by character with the current key mixed with a value
		// that cycles every seven positions.
		while (true) {
			segmentIndex++;
			if (encodedLength == 0) break;
			String segment = encodedValue.substring(segmentIndex, segmentIndex + segmentLength);
			char[] data = segment.toCharArray();
			for (int i = 0; i < data.length; i++)
				data[i] = (char)(data[i] ^ (xorKey ^ ((i % 7) != 0 ? ((i % 7) != 1 ? ((i % 7) != 2 ? ((i % 7) != 3 ? ((i % 7) != 4 ? ((i % 7) != 5 ? 111 : 10) : 102) : 11) : 98) : 116) : 14)));
			decoded[decodedIndex++] = (new String(data)).intern();
			segmentIndex += segmentLength;
			// The character after a segment gives the next segment's length; when none is left,
			// the second part is loaded once with its own key and first length.
			if (segmentIndex < encodedLength) {
				segmentLength = (int)encodedValue.charAt(segmentIndex);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			encodedValue = "";
			encodedLength = encodedValue.length();
			segmentLength = 7;
			segmentIndex = -1;
			xorKey = 125;
		}
		texts = decoded;
	}
	
	public UpholeSettingsWidget(TableNameSettings settings) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		// This is built before the try so it exists even if setup fails, since rebuildTable and
		// actionPerformed both read it.
		checkBox = new JCheckBox(texts[2]);
		
		try {
			
			config = settings;
			
			addComponent(checkBox, 0);
			checkBox.setSelected(false);
			checkBox.addActionListener(this);
			
			tablePanel.getTable().setGridColor(Color.black);
			tablePanel.getTable().setShowGrid(true);
			addComponent(tablePanel, 10);
			tablePanel.getTable().setModel(new DefaultTableModel());
			
			memoryTable.setName(texts[18]);
			
			numberColumn = memoryTable.column_append(texts[0], DataType.Int);
			
			pageColumn = memoryTable.column_append(texts[17], DataType.Text);
			titleColumn = memoryTable.column_append(texts[6], DataType.Text);
			noteColumn = memoryTable.column_append(texts[15], DataType.Text);
			
			int row = 0;
			
			ArrayList<String> comboBoxChoices = new ArrayList<String>();
			{
				// The blank first choice marks an unassigned cell, and updateEntries skips cells
				// holding exactly a single space.
				comboBoxChoices.add(" ");
				
				for (String header : config.columnNames) {
					// Entries equal, ignoring case, to any of these three texts are left out of
					// the choices.
					if (!header.equalsIgnoreCase(texts[7]) && !header.equalsIgnoreCase(texts[4]) && !header.equalsIgnoreCase(texts[13])) {
						comboBoxChoices.add(header);
					}
				}
			}
			
			// Adds ten rows, and each number cell stores the row index that row_increment
			// returned.
			for (int i = 0; i < 10; i++) {
				row = memoryTable.row_increment();
				memoryTable.putInt(row, numberColumn, row);
			}
			
			tableModel = new HeaderTableModel(memoryTable);
			tablePanel.getTable().setModel(tableModel);
			
			// One editor and renderer are shared by all three choice columns, so every column
			// offers the same list.
			HeaderTableModel.ChoiceCellEditor comboBoxEditor = tableModel.getChoiceEditor(comboBoxChoices);
			HeaderTableModel.ChoiceCellRenderer comboBoxRenderer = tableModel.getChoiceRenderer();
			
			tablePanel.getTable().getColumnModel().getColumn(pageColumn).setCellEditor(comboBoxEditor);
			tablePanel.getTable().getColumnModel().getColumn(pageColumn).setCellRenderer(comboBoxRenderer);
			
			tablePanel.getTable().getColumnModel().getColumn(titleColumn).setCellEditor(comboBoxEditor);
			tablePanel.getTable().getColumnModel().getColumn(titleColumn).setCellRenderer(comboBoxRenderer);
			
			tablePanel.getTable().getColumnModel().getColumn(noteColumn).setCellEditor(comboBoxEditor);
			tablePanel.getTable().getColumnModel().getColumn(noteColumn).setCellRenderer(comboBoxRenderer);
			
			tableModel.setColumnEditable(numberColumn, false);
			tableModel.setColumnEditable(pageColumn, true);
			tableModel.setColumnEditable(titleColumn, true);
			// The note column starts locked because the check box was just set unselected.
			tableModel.setColumnEditable(noteColumn, checkBox.isSelected());
			
			tablePanel.setColumnWidth(numberColumn, 200);
			tablePanel.setColumnWidth(pageColumn, 200);
			tablePanel.setColumnWidth(titleColumn, 200);
			tablePanel.setColumnWidth(noteColumn, 200);
			
		} catch (Exception ex) {
			// If setup fails, the error is only logged, so tableModel can stay null and later
			// calls would then fail inside their own catch blocks.
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Returns the first name containing texts[1], ignoring case, whose remainder after removing
	 * texts[5] is exactly the decimal index; otherwise it returns null, including after a logged
	 * exception.
	 */
	protected String findEntry(int columnIndex) {
		try {
			String pageStub = texts[1];
			for (String entry : config.columnNames) {
				if (entry.toLowerCase().contains(pageStub.toLowerCase())) {
					// replaceAll treats texts[5] as a regular expression, not literal text.
					String entryNumber = entry.replaceAll(texts[5], "");
					if (Integer.toString(columnIndex).equalsIgnoreCase(entryNumber)) {
						return entry;
					}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	/**
	 * Works like findEntry but matches on texts[9] and strips texts[16].
	 */
	protected String findAltEntry(int columnIndex) {
		try {
			String pageStub = texts[9];
			for (String entry : config.columnNames) {
				if (entry.toLowerCase().contains(pageStub.toLowerCase())) {
					String entryNumber = entry.replaceAll(texts[16], "");
					if (Integer.toString(columnIndex).equalsIgnoreCase(entryNumber)) {
						return entry;
					}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	/**
	 * Works like findEntry, with texts[12] as the match text and the same texts[5] strip pattern.
	 */
	protected String findNoteEntry(int columnIndex) {
		try {
			String pageStub = texts[12];
			for (String entry : config.columnNames) {
				if (entry.toLowerCase().contains(pageStub.toLowerCase())) {
					String entryNumber = entry.replaceAll(texts[5], "");
					if (Integer.toString(columnIndex).equalsIgnoreCase(entryNumber)) {
						return entry;
					}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	/**
	 * Writes the grid back into config.columnNames, renaming each entry selected in a cell
	 * according to the column and row where it was chosen.
	 */
	protected void updateEntries() {
		try {
			
			String tableValue;
			String newValue;
			
			Table_Abstract table = tableModel.getData();
			
			for (int r = 0; r < table.row_count(); r++) {
				for (int c = 0; c < table.column_count(); c++) {
					
					// The number column holds row indices, not names, so it is never mapped.
					if (c == numberColumn) continue;
					
					tableValue = table.getString(r, c);
					
					if (tableValue == null || tableValue.equalsIgnoreCase(" ")) {
						continue;
					}
					
					// Compares every list entry, ignoring case, so duplicate names differing only
					// in case are all renamed.
					for (String configEntry : config.columnNames) {
						if (configEntry.equalsIgnoreCase(tableValue)) {
							
							if (c == pageColumn) {
								// For example, an entry chosen in the page column of row 3 becomes
								// texts[10] followed by "3".
								newValue = Integer.toString(r);
								newValue = texts[10] + newValue;
							} else if (c == titleColumn) {
								newValue = Integer.toString(r);
								newValue = texts[8] + newValue;
							} else if (c == noteColumn) {
								newValue = Integer.toBinaryString(r);
								newValue = texts[3] + newValue;
							} else {
								newValue = "";
							}
							
							if (newValue.length() > 0) {
								// indexOf uses case-sensitive equals and finds the first equal
								// element, which is configEntry itself or an identical earlier
								// copy; set keeps the list size unchanged.
								config.columnNames.set(config.columnNames.indexOf(configEntry), newValue);
							}
							
						}
					}
					
				}
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Refreshes the choices from the list as it stands now and installs a fresh model over the
	 * same memoryTable, so earlier selections remain in the cells.
	 */
	protected void rebuildTable() {
		try {
			
			ArrayList<String> titleNames = new ArrayList<String>();
			titleNames.add(" ");
			// This filter uses three different texts entries from the constructor's filter.
			for (String entry : config.columnNames) {
				if (!(entry.equalsIgnoreCase(texts[19])
					|| entry.equalsIgnoreCase(texts[11])
					|| entry.equalsIgnoreCase(texts[14]))) {
					
					titleNames.add(entry);
				}
			}
			
			tableModel = new HeaderTableModel(memoryTable);
			// Setting a new model makes JTable recreate its columns by default, which drops the
			// custom editors and renderers, so the steps below must run after it.
			tablePanel.getTable().setModel(tableModel);
			
			HeaderTableModel.ChoiceCellEditor comboBoxEditor = tableModel.getChoiceEditor(titleNames);
			HeaderTableModel.ChoiceCellRenderer comboBoxRenderer = tableModel.getChoiceRenderer();
			
			tablePanel.getTable().getColumnModel().getColumn(pageColumn).setCellEditor(comboBoxEditor);
			tablePanel.getTable().getColumnModel().getColumn(pageColumn).setCellRenderer(comboBoxRenderer);
			
			tablePanel.getTable().getColumnModel().getColumn(titleColumn).setCellEditor(comboBoxEditor);
			tablePanel.getTable().getColumnModel().getColumn(titleColumn).setCellRenderer(comboBoxRenderer);
			
			tablePanel.getTable().getColumnModel().getColumn(noteColumn).setCellEditor(comboBoxEditor);
			tablePanel.getTable().getColumnModel().getColumn(noteColumn).setCellRenderer(comboBoxRenderer);
			
			tableModel.setColumnEditable(numberColumn, false);
			tableModel.setColumnEditable(pageColumn, true);
			tableModel.setColumnEditable(titleColumn, true);
			// Editability is stored on the model, so the note column setting is copied again from
			// the check box.
			tableModel.setColumnEditable(noteColumn, checkBox.isSelected());
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Called when the wizard moves away from this page; errors are logged and do not block
	 * navigation.
	 */
	@Override
	public void leavePage() {
		try {
			
			updateEntries();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Rebuilds on every visit so choices reflect names changed by earlier leavePage calls.
	 */
	@Override
	public void enterPage() {
		rebuildTable();
	}

	@Override
	public void resetPage() {
		
	}
	
	/**
	 * Any mapping, including none, is accepted.
	 */
	@Override
	public boolean canProceed() {
		return true;
	}

	@Override
	public void handleGenericObjectListener(Object eventName, Object values) {
		
	}
	
	/**
	 * Returns no listener, so handleGenericObjectListener receives nothing through this route.
	 */
	@Override
	public GenericObjectListener getObjectListener() {
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Ticking the box unlocks the note column, and clearing it locks the column again
			// without erasing values already entered.
			if (e.getSource() == checkBox) {
				tableModel.setColumnEditable(noteColumn, checkBox.isSelected());
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
}
