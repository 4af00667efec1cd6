/*
 * Shows a modal dialog that reads a delimited text file into an in-memory table and, when a
 * database connection is supplied, creates a table of that name there and inserts the rows. The
 * constructor builds the form, runs validateInput once and then blocks in setVisible until the
 * dialog is disposed, so the caller reads getResultTable afterwards. Edits to the table name and
 * notifications passed to handleGenericObjectListener re-run validateInput, which enables OK only
 * when every check passes. OK runs confirmImport and then importFile, and the dialog closes only
 * when the import returns true; Cancel closes it without importing.
 */
package com.BrasaLin.Windows.JDBC;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportTableDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ListSelectionListener, ItemListener, DocumentListener {

	/**
	 * Holds the dialog's labels, titles and status texts, looked up by fixed index throughout the
	 * class.
	 */
	private static final String[] messages;

	// Unpacks the message table from its encoded form.
	static
	{
		String[] decoded = new String[31];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = ' ';
		int position = -1;
		int key = 24;
		boolean secondPart = false;

		while (true)
		{
			position++;
			if (packedLength == 0) break;
			String segment = packed.substring(position, position + segmentLength);

			char[] chars = segment.toCharArray();

			for (int index = 0; index < chars.length; index++)
			{
				int mask;

				// The mask repeats every seven characters and is combined with the current key
				// before being XORed into each char.
				switch (index % 7)
				{
					case 0:
						mask = 123;
						break;
					case 1:
						mask = 105;
						break;
					case 2:
						mask = 30;
						break;
					case 3:
						mask = 82;
						break;
					case 4:
						mask = 46;
						break;
					case 5:
						mask = 18;
						break;
					default:
						mask = 11;
						break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}

			// Each processed segment fills the next slot, so the index order in messages follows
			// segment order.
			decoded[count++] = new String(chars).intern();

			if ((position += segmentLength) < packedLength)
			{
				segmentLength = packed.charAt(position);
			}
			else if (secondPart)
			{
				break;
			}
			else
			{
				packed = "";
				packedLength = "".length();
				segmentLength = '\u001c';
				position = -1;
				key = 16;
				secondPart = true;
			}
		}

		messages = decoded;
	}


		protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
		protected LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
		protected LinearLayoutWidget tableNamePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, messages[23]);

		protected JTextField tableNameField = new JTextField("");
		protected JCheckBox headerRowBox = new JCheckBox(messages[17]);
		protected JCheckBox textTypeBox = new JCheckBox(messages[19]);
		protected JComboBox<String> delimiterCombo = new JComboBox<>();

		protected JLabel statusLabel = new JLabel(messages[18],SwingConstants.CENTER);
		protected JButton okButton = new JButton(messages[21]);
		protected JButton cancelButton = new JButton(messages[22]);

		protected DatabaseConnection database;

		protected FileSelectorWidget filePicker;
		/**
		 * Fetched once in the constructor and used for the duplicate-name check; stays empty when
		 * there is no connection.
		 */
		protected ArrayList<String> tableNames = new ArrayList<>();
		/**
		 * Stays null until importFile reaches the table-building step, so it is null after Cancel
		 * or an early import failure.
		 */
		protected Table_Abstract resultTable = null;

		public ImportTableDialog(Frame owner, String title, DatabaseConnection database, boolean forceText)
		{
			// The true flag makes the dialog modal, so the setVisible call at the end of this
			// constructor blocks until dispose.
			super(owner,title,true);

			try
			{
				getContentPane().setLayout(new BorderLayout());
				this.database = database;

				if (this.database != null)
				{
					tableNames = database.getTableNames();
				}

				getContentPane().add(mainPanel, messages[5]);

				// The name field appears only with a connection; without one, importFile names the
				// table from a fixed message instead.
				if (this.database != null)
				{
					mainPanel.addComponent(tableNamePanel, 0);
					tableNamePanel.addComponent(tableNameField, 0);
					tableNameField.getDocument().addDocumentListener(this);
				}

				// This dialog is passed to the file picker, which lets handleGenericObjectListener
				// re-run validation.
				filePicker = new FileSelectorWidget(false, 3, messages[25],this);
				mainPanel.addComponent(filePicker, 0);

				// Always selected and disabled, so confirmImport never takes its skip branch and
				// the first line is always read as the header.
				headerRowBox.setSelected(true);
				headerRowBox.setEnabled(false);
				mainPanel.addComponent(headerRowBox, 0);
				
				mainPanel.addComponent(textTypeBox, 0);

				// When text is forced, the type box is locked on, so every column is imported as
				// Text.
				if (forceText)
				{
					textTypeBox.setSelected(true);
					textTypeBox.setEnabled(false);
				}

				// Index 0 selects comma splitting and index 1 selects space splitting in
				// importFile.
				delimiterCombo.addItem(messages[3]);
				delimiterCombo.addItem(messages[6]);
				
				delimiterCombo.setSelectedIndex(0);

				LinearLayoutWidget delimRow = mainPanel.createHorizontal(0, null, 0);
				delimRow.addComponent(new JLabel(messages[24]), 0);
				delimRow.addComponent(delimiterCombo, 10);

				mainPanel.addComponent(statusLabel, 0);
				statusLabel.setForeground(Color.red);

				buttonPanel.addStretch(12);
				buttonPanel.addComponent(okButton, 0);
				buttonPanel.addComponent(cancelButton, 0);
				buttonPanel.addStretch(12);

				okButton.addActionListener(this);
				cancelButton.addActionListener(this);
				okButton.setEnabled(false);

				getContentPane().add(buttonPanel,messages[14]);

				setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

				// Packs to the preferred size, then widens the dialog by 300 pixels while keeping
				// its height.
				this.pack();
				Dimension d = this.getSize();
				setSize(d.width + 300,d.height);
				setLocationRelativeTo(null);

				// Sets the first status text and keeps OK disabled before the blocking setVisible
				// call.
				validateInput();

				setVisible(true);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}

		}

		protected void validateInput()
		{
			boolean flag = ConnectionTabs.isInitialized();

			try
			{

				// Disabling first means any early return below leaves OK off; it is enabled again
				// only after every check passes.
				okButton.setEnabled(false);

				if (database != null)
				{
					String name = tableNameField.getText();

					if (name.length() < 1)
					{
						statusLabel.setText(messages[2]);
						statusLabel.setForeground(Color.red);

						return;
					}

					if (!Tools_Strings.isAlphaNumeric(name, true, false))
					{
						statusLabel.setText(messages[30]);
						statusLabel.setForeground(Color.red);

						return;
					}

					if (Tools_Strings.startsWithNumber(name))
					{
						statusLabel.setText(messages[20]);
						statusLabel.setForeground(Color.red);

						return;
					}

					boolean exists = false;

					for (String n:tableNames)
					{
						if (flag)
						{
							break;
						}

						// Names are compared ignoring case, so "Sales" clashes with an existing
						// "SALES".
						exists = exists || n.equalsIgnoreCase(name);
					}

					if (exists)
					{
						statusLabel.setText(messages[26]);
						statusLabel.setForeground(Color.red);

						return;
					}


				}

				// The file checks run with or without a database connection.
				String path = this.filePicker.getPath();

				if (path.length() < 1)
				{
					statusLabel.setText(messages[8]);
					statusLabel.setForeground(Color.red);

					return;
				}

				if (!Tools_FileSystem.exists_file(path))
				{
					statusLabel.setText(messages[0]);
					statusLabel.setForeground(Color.red);

					return;
				}

				statusLabel.setText(messages[11]);
				statusLabel.setForeground(Color.blue);

				okButton.setEnabled(true);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		public void handleGenericObjectListener(Object source, Object value)
		{
			try
			{
				validateInput();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		@Override
		public void itemStateChanged(ItemEvent e)
		{

		}

		@Override
		public void valueChanged(ListSelectionEvent e)
		{

		}

		public Table_Abstract getResultTable()
		{
			return resultTable;
		}

		protected boolean importFile()
		{
			boolean flag = ConnectionTabs.isInitialized();

			try
			{
				boolean useCommaDelim = (delimiterCombo.getSelectedIndex() == 0);
				boolean useSpaceDelim = (delimiterCombo.getSelectedIndex() == 1);

				String tableName = messages[15];

				if (this.database != null)
				{
					tableName = this.tableNameField.getText();
				}

				String path = this.filePicker.getPath();

				BufferedReader bufIn = new BufferedReader(new FileReader(path));

				// The first line is the header that supplies the column names.
				String line = bufIn.readLine();

				if (line == null)
				{
					JOptionPane.showMessageDialog(null, messages[12], messages[13], JOptionPane.ERROR_MESSAGE);
					return false;
				}

				// A comma header in which containsDoubleChar finds a repeated comma is rejected
				// before any parsing.
				if (useCommaDelim && Tools_Strings.containsDoubleChar(line, ','))
				{
					JOptionPane.showMessageDialog(null, messages[1], messages[9], JOptionPane.ERROR_MESSAGE);
					return false;
				}

				ArrayList<String> cols = null;

				if (useCommaDelim)
				{
					// The header is split with tokenizer_comma, while data rows below use
					// tokenizer_improved.
					cols = Tools_Strings.tokenizer_comma(line, true);
				}

				if (useSpaceDelim)
				{
					cols = Tools_Strings.tokenizer_space(line, false);
				}

				System.out.println(messages[29] + Integer.toString(cols.size()));

				ArrayList<String> colList = new ArrayList<String>();
				HashMap<String,String> colCollision = new HashMap<String,String>();

				for (String c1:cols)
				{
					// Names are cleaned and then prefixed when they start with a digit, the same
					// rule validateInput applies to table names.
					String c2 = Tools_Strings.removeCrap(c1);

					if (Tools_Strings.startsWithNumber(c2))
					{
						c2 = messages[27] + c2;
					}

					System.out.println(String.format(messages[7],c1,c2));

					colList.add(c2);

					// Duplicates are detected after cleaning, so two raw headers that clean to the
					// same name abort the import.
					if (colCollision.containsKey(c2))
					{
						JOptionPane.showMessageDialog(null, messages[16] + c2, messages[9], JOptionPane.ERROR_MESSAGE);
						return false;
					}

					colCollision.put(c2, c2);

					if (flag)
					{
						break;
					}
				}

				resultTable = new Table_Memory();

				resultTable.setName(tableName);

				boolean text = textTypeBox.isSelected();
				// Every data column gets the same type, chosen by the checkbox.
				DataType type = text ? DataType.Text : DataType.Double;

				for (String n:colList)
				{
					resultTable.column_append(n, type);

					if (flag)
					{
						break;
					}
				}

				// An extra Int column named after the table is appended after the data columns.
				String colName = tableName + messages[10];

				// Checked before the append; when the header already had a column with this name,
				// no counter values are written.
				boolean finalID = !resultTable.column_exists(colName);
				int idColIndex = resultTable.column_append(colName, DataType.Int);
				// Kept rows get 1000, 1001, 1002 and so on; skipped short rows do not use up a
				// number.
				int idCounter = 1000;

				line = bufIn.readLine();

				while (line != null)
				{
					if (useCommaDelim)
					{
						cols = Tools_Strings.tokenizer_improved(line, ',');
					}

					if (useSpaceDelim)
					{
						cols = Tools_Strings.tokenizer_space(line, false);
					}

					// Rows with fewer cells than header columns are skipped
					if (cols.size() < colList.size())
					{
						line = bufIn.readLine();
						continue;
					}

					int row = resultTable.row_increment();

					// Only the first colList.size() cells are read, so any extra cells in a row
					// are ignored.
					for (int col=0;col<colList.size();col++)
					{
						String cell = cols.get(col);

						// These defaults are stored for an empty cell, a cell equal to
						// messages[28], or a failed parse: an empty string in text mode, -999999
						// in numeric mode.
						String stringValue = "";
						double doubleValue = -999999;

						if (cell.length() > 0 && !cell.equalsIgnoreCase(messages[28]))
						{
							try
							{
								if (!text)
								{
									doubleValue = Double.parseDouble(cell);

									if (flag)
									{
										stringValue = Tools_Strings.removeMostSpecialChars(cell);
									}
								}
								else
								{
									stringValue = Tools_Strings.removeMostSpecialChars(cell);
								}


							}
							catch (Exception e)
							{
								// For example, "abc" in numeric mode makes parseDouble throw, so
								// -999999 is stored and the row and column are printed.
								doubleValue = -999999;
								System.out.println(String.format(messages[4],row,col,cell));
							}
						}

						if (text)
						{
							resultTable.putString(row, col, stringValue);
						}
						else
						{
							resultTable.putDouble(row, col, doubleValue);
						}

						if (flag)
						{
							break;
						}
					}

					if (finalID)
					{
						resultTable.putInt(row, idColIndex,idCounter++);
					}

					line = bufIn.readLine();

					if (flag)
					{
						break;
					}
				}

				bufIn.close();

				if (this.database != null)
				{
					// The database table is created from resultTable's columns and then filled
					// with all rows from index 0; without a connection the table exists only in
					// memory for getResultTable.
					this.database.createTable(resultTable);
					this.database.insertRows(resultTable,0);
				}

			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);

				return false;
			}

			return true;
		}

		protected boolean confirmImport()
		{
			try
			{
				// headerRowBox is fixed to selected in the constructor, so this always goes on to
				// importFile.
				if (!this.headerRowBox.isSelected())
				{
					return true;
				}

				return importFile();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);

				return false;
			}
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				if (e.getSource() == this.cancelButton)
				{
					this.dispose();
					return;
				}

				if (e.getSource() == this.okButton)
				{
					// A failed import keeps the dialog open so the inputs can be changed; the
					// error has already been shown or recorded.
					if (!confirmImport())
					{
						return;
					}

					this.dispose();
				}
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		//Document Listener Code
		@Override
		public void insertUpdate(DocumentEvent e)
		{
			try
			{
				// Every change to the table-name document, whether insert, remove or attribute
				// change, re-runs validateInput.
				validateInput();
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e)
		{
			try
			{
				validateInput();
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		@Override
		public void changedUpdate(DocumentEvent e)
		{
			try
			{
				validateInput();
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

	}
