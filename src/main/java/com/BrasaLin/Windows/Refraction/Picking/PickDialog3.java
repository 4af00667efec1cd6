/*
 * Shows a modal dialog that writes a flag column into the current trace table by configuring a
 * FlagColumnWriter and scanning the table with it. The constructor builds one of two layouts. In
 * range mode it shows a lower and upper value pair. Otherwise it shows a search-source radio pair,
 * options and four filter rows, each with an enabled box, an aggregate choice, a column choice and
 * min/max fields. showDialog reloads the target column list from the trace table and each row's
 * column list from the database, then blocks while the modal dialog is shown. OK checks the name,
 * asks for confirmation and runs the scan, which reports progress back to this dialog as its
 * ITraceTableScannerMonitor.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.FlagColumnWriter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.CheckBoxPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public
class PickDialog3 extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor {

	//	=========================================================================================================
	//	MEMBERS
	//	=========================================================================================================
	protected ArrayList<PickRow> rows = new ArrayList<PickRow>();

	/**
	 * Instance fields read the static strings table. Class initialization fills it before any
	 * constructor runs, even though its initializer sits at the end of the class.
	 */
	protected JButton okButton = new JButton(strings[29]);
	protected JButton cancelButton = new JButton(strings[8]);

	/**
	 * The radios are grouped and laid out only outside range mode. In range mode neither is ever
	 * selected, so loadColumns always takes the all-columns branch.
	 */
	protected JRadioButton radioSearchAll = new JRadioButton(strings[18]);
	protected JRadioButton radioSearchSelected = new JRadioButton(strings[16]);
	protected ButtonGroup radioGroup = new ButtonGroup();

	/**
	 * Holds the name of the column the writer fills; loadColumns refills its list on each
	 * showDialog and on each radio change.
	 */
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected CheckBoxPanel optionsWidget = new CheckBoxPanel();
	/**
	 * Its state becomes writer.skipEmpty when OK is pressed.
	 */
	protected JCheckBox checkOption = new JCheckBox(strings[19]);
	/**
	 * The lower and upper fields feed rangeMin and rangeMax. They are parsed with 0.0 and 20000.0
	 * passed as defaults and 0.0 to 40000.0 as bounds.
	 */
	protected JTextField lowerField = new JTextField("");
	protected JTextField upperField = new JTextField(strings[26]);
	/**
	 * The maximum of 1000 is set in the constructor, so the bar counts tenths of a percent.
	 */
	protected JProgressBar progressBar = new JProgressBar();

	/**
	 * showDialog resets this flag, and it is set only after writer.scan returns without throwing.
	 */
	public boolean changed = false;		//true once a column has been written
	protected boolean rangeMode;				//true when the dialog asks for a value range

	//	=========================================================================================================
	//	CREATION
	//	=========================================================================================================
	public
	PickDialog3(boolean enableRange)
	{	try{
			// The layout branches below read this flag, so it must be set before them.
			rangeMode = enableRange;
			getContentPane().setLayout(new BorderLayout());

			//build the dialog
			LinearLayoutWidget vfull = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
				{	GridLayoutWidget gridSimple = vfull.createGridLayoutWidget(3,strings[22],0);
					gridSimple.addSimple(0, new JLabel(strings[35]), columnCombo);
						this.columnCombo.setPreferredSelected(strings[20]);
					
					
					//Option - The Search Source
					if(!rangeMode)
					{	LinearLayoutWidget vsearchradio = vfull.createVertical(3,strings[23],0);
							this.radioGroup.add(this.radioSearchSelected);
							radioGroup.add(this.radioSearchAll);
							this.radioSearchSelected.addActionListener(this);
							this.radioSearchAll.addActionListener(this);
							vsearchradio.addComponent(this.radioSearchSelected, 0);
							vsearchradio.addComponent(this.radioSearchAll, 0);
							// Selected-source is the default, so the first loadColumns passes the
							// filter argument to table.columns.
							this.radioSearchSelected.setSelected(true);
					}
					
					//Option - The Range Size
					if(rangeMode)
					{	gridSimple = vfull.createGridLayoutWidget(3,strings[15],0);
							gridSimple.addSimple(0, new JLabel(strings[33]), this.lowerField);
							gridSimple.addSimple(1, new JLabel(strings[13]), this.upperField);
					}

					//Options Widget
					if(!rangeMode)
					{	LinearLayoutWidget vopt = vfull.createVertical(3, strings[21], 0);
						vopt.addComponent(this.checkOption, 0);
						vfull.addComponent(this.optionsWidget, 0);
					}

					//The table of aggregates
					if(!rangeMode)
					{	GridLayoutWidget tableGrid = vfull.createGridLayoutWidget(2,strings[30],0);

							//Row 1: the column headings
							JLabel header = new JLabel(strings[24]);
							header.setForeground(Color.blue);
							tableGrid.addComponent(header, 0, 0, 1.0, 1.0, 1, 5);

							//Row 2: the column labels
							tableGrid.addComponent(new JLabel(strings[0]), 1, 0, 1.0, 1.0);
							tableGrid.addComponent(new JLabel(strings[31]), 1, 1, 1.0, 1.0);
							tableGrid.addComponent(new JLabel(strings[9]), 1, 2, 1.0, 21.0);
							tableGrid.addComponent(new JLabel(strings[3]), 1, 3, 1.0, 1.0);
							tableGrid.addComponent(new JLabel(strings[36]), 1, 4, 1.0, 1.0);

							//Rows 3 and onward: the data (four filter rows)
							for(int i=0; i<4; i++)
							{	PickRow prow = new PickRow();
								tableGrid.addComponent(prow.enabledBox, 2 + i, 0, 1.0, 1.0);
								tableGrid.addComponent(prow.aggregateCombo, 2 + i, 1, 1.0, 1.0);
								tableGrid.addComponent(prow.columnCombo, 2 + i, 2, 1.0, 21.0);
								tableGrid.addComponent(prow.minField, 2 + i, 3, 1.0, 1.0);
								tableGrid.addComponent(prow.maxField, 2 + i, 4, 1.0, 1.0);
								// The listener is attached after PickRow has already selected
								// index 0, so building the rows triggers no refresh. Later changes
								// to any row refresh the column lists of all rows.
								prow.aggregateCombo.addItemListener(this);
								this.rows.add(prow);
							}
					}
					
					// With a maximum of 1000, setPercentDone can scale a percentage by 10 to get
					// the bar value.
					this.progressBar.setMaximum(1000);
					vfull.addComponent(this.progressBar, 0);
					vfull.addStretch(10);
				}
			
			//Buttons
			LinearLayoutWidget hbuttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
				hbuttons.addComponent(this.okButton, 0);
				hbuttons.addComponent(this.cancelButton, 0);
				this.okButton.addActionListener(this);
				this.cancelButton.addActionListener(this);
				hbuttons.addStretch(10);

			//build the dialog
			getContentPane().add(vfull, strings[11]);
			getContentPane().add(hbuttons, strings[25]);
			// Application modality makes setVisible(true) in showDialog block until the dialog is
			// hidden or disposed.
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			// Closing the window only hides it, so the same instance can be shown again; Cancel
			// disposes it instead.
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			// Widens the packed size by 300 pixels and keeps the packed height.
			this.setSize(this.getSize().width + 300, this.getSize().height);
			this.setTitle(strings[7]);
			this.setLocationRelativeTo(null);
		}catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	//	=========================================================================================================
	//	INTERFACE ITraceTableScannerMonitor
	//	=========================================================================================================
	@Override
	public
	void setPercentDone(double percentDone)
	{	try{
		//show the progress in the dialog's bar
		percentDone = Math.max(percentDone, 0.0);
		// Clamps to 0 to 99.99 so the bar value stays between 0 and 999. For example, 45.5 gives
		// 455 and 120 gives (int)999.9 = 999.
		percentDone = Math.min(percentDone, 99.99);
		this.progressBar.setValue((int)(10.0 * percentDone));
		// The scan runs inside actionPerformed on the event thread, so a normal repaint would not
		// happen until it returns. Painting immediately keeps the bar moving during the scan.
		this.progressBar.paintImmediately(0, 0, 500, 30);

		}catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	/**
	 * Scanner messages are ignored; only the percentage is shown.
	 */
	public
	void setMessage(String message) {}

		//	=========================================================================================================
		//	SUPPORT
		//	=========================================================================================================
	protected
	DatabaseConnection getConnection()
	{	try{return RefractionContext.getInstance().getDatabase();
		}catch(Exception ex){ExceptionMonitor.add(ex);
		// Callers dereference the result directly, so a failure here ends up as an exception
		// caught in the caller's own handler.
		return null;}
	}


	/**
	 * Called when an aggregate choice has changed.  Each row's column list is refilled from the database
	 * according to the aggregate selected in that row.
	 */
	protected
	void refreshColumnChoices()
	{	try{
			//read the lists of aggregate column choices from the database
			final ArrayList<String> maxs = getConnection().getColumnNames(strings[17]);
			// Both lists come from the database connection on every refresh, so aggregate changes
			// always see the current column names.
			final ArrayList<String> means = getConnection().getColumnNames(strings[5]);
			final ArrayList<String> nones = new ArrayList<String>();
				// Index 0 gets the list read second, index 1 the list read first, and any other
				// index the one fixed entry. These indices must match the addItem order in PickRow
				// and the mapping in getAggregateName.
				nones.add(strings[4]);
				
			//fill each row's column list according to its aggregate choice
			for(PickRow prow : this.rows) if(prow.aggregateCombo.getSelectedIndex() == 0) {prow.columnCombo.setStringArray(means);} else if(prow.aggregateCombo.getSelectedIndex() == 1) {prow.columnCombo.setStringArray(maxs);} else {prow.columnCombo.setStringArray(nones);}
		}catch(Exception ex){ExceptionMonitor.add(ex);}
	}


	//	=========================================================================================================
	//	ITEM LISTENER
	//	=========================================================================================================
	@Override
	public
	void itemStateChanged(ItemEvent ie)
	{	try{this.refreshColumnChoices();
		}catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	//	=========================================================================================================
	//	EVENT HANDLING
	//	=========================================================================================================
	protected
	void loadColumns()
	{	try{ITraceTable table = RefractionContext.getInstance().getTraceSource().traceTable();
			ArrayList<String> columns = null;
			// When the selected-source radio is on, a filter argument is passed to columns;
			// otherwise every column of the table is listed.
			if(this.radioSearchSelected.isSelected()) columns = table.columns(strings[37]);
			else columns = table.columns();

			// Replaces the whole list, so a radio switch discards the previous choices.
			this.columnCombo.setStringArray(columns);
		}catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	public
	void showDialog()
	{	try{changed = false;
		// Lists are filled before setVisible because the modal call blocks until the dialog
		// closes.
		loadColumns();
		this.optionsWidget.updateEnabled();
		refreshColumnChoices();
		// Clears any value left by a previous scan.
		this.progressBar.setValue(0);
		this.setVisible(true);
		this.requestFocus();
		}catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	/**
	 * Always reports the current settings as valid.
	 * @return true
	 */
	protected
	boolean isSelectionValid()
	{	return true;
	}
	
	@Override
	public
	void actionPerformed(ActionEvent ae)
	{	try{
			// A radio change only reloads the target column list; nothing is written.
			if(ae.getSource() == this.radioSearchAll || ae.getSource() == this.radioSearchSelected)
			{	this.loadColumns();
					return;
			}

			if(ae.getSource() == this.okButton)
			{	//the trace table to write into
					ITraceTable table = RefractionContext.getInstance().getTraceSource().traceTable();

				//reject reserved column names, then ask for confirmation
					String selectedName = this.columnCombo.getSelectedString();
					// Compares case-insensitively against six reserved names. A null selection
					// throws here and is reported through the handler at the end.
					boolean invalidName = selectedName.equalsIgnoreCase(strings[14]) ||
															 selectedName.equalsIgnoreCase(strings[28]) ||
															 selectedName.equalsIgnoreCase(strings[12]) ||
															 selectedName.equalsIgnoreCase(strings[10]) ||
															 selectedName.equalsIgnoreCase(strings[32]) ||
															 selectedName.equalsIgnoreCase(strings[6]);
					// A reserved name shows an error and returns with the dialog still open.
					if(invalidName)
					{	String caption = strings[2];
						String message = strings[1];
						JOptionPane.showMessageDialog(null,message, caption, JOptionPane.ERROR_MESSAGE);
							return;
					}
					String title = strings[34];
					// The confirmation question ends with the chosen column name.
					String question = strings[27] + selectedName + "";
					int option = JOptionPane.showConfirmDialog(this, question, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
					// Any answer other than OK, including closing the confirm box, returns without
					// writing.
					if(option != JOptionPane.OK_OPTION) return;

				//configure the writer from the dialog settings
					this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					FlagColumnWriter writer = new FlagColumnWriter();
						// Value the writer uses as its default for the target column.
						writer.defaultValue = -9999.0F;
						// The column is addressed by its index, looked up from the chosen name.
						writer.columnIndex = table.column_indexOfColumn(selectedName);
						// The range values below are always read, but rangeEnabled tells the
						// writer whether to apply them.
						writer.rangeEnabled = rangeMode;
						writer.rangeMin = Tools_Widget.extractDouble(lowerField, 0.0, 0.0, 40000.0);
						writer.rangeMax = Tools_Widget.extractDouble(upperField, 20000.0, 0.0, 40000.0);
						// The three option states from the CheckBoxPanel set the writer's three
						// polygon tests.
						writer.polygonCmpTest = this.optionsWidget.isExportSelected();
						writer.polygonReceiverTest = this.optionsWidget.isSnapshotSelected();
						writer.polygonShotTest = this.optionsWidget.isAutoSaveSelected();
						writer.skipEmpty = this.checkOption.isSelected();
					//add one filter per enabled row
						for(PickRow prow : this.rows)
						{	if(prow.enabledBox.isSelected()) writer.addFilter(prow.getAggregateName(), prow.getSelectedColumn(), prow.getMinValue(), prow.getMaxValue());
						}
					// Runs synchronously on the event thread and calls setPercentDone as it goes.
					// The dialog stays open afterwards, so OK can be pressed again.
					writer.scan(table, this);
					this.setCursor(Cursor.getDefaultCursor());
					this.progressBar.setValue(0);
					// Reached only if the scan did not throw; on failure the flag keeps its
					// earlier value.
					changed = true;
					return;
			}

			// Disposes rather than hides, which also ends the blocking setVisible in showDialog.
			if(ae.getSource() == this.cancelButton) {this.dispose(); return;}

		}catch(Exception ex){this.setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);}
	}

	//	=========================================================================================================
	//	SUB CLASS
	//	=========================================================================================================
  protected
  class PickRow {
  	//	=========================================================================================================
  	//	LOCAL MEMBERS
  	//	=========================================================================================================
  	public JCheckBox enabledBox;
  	/**
  	 * Offers three aggregate choices whose indices drive both refreshColumnChoices and
  	 * getAggregateName.
  	 */
  	public JComboBox<String> aggregateCombo;
  	/**
  	 * Its list is set by refreshColumnChoices from the row's aggregate choice.
  	 */
  	public ComboStringListWrapper columnCombo;
  	public JTextField minField;
  	public JTextField maxField;

  	/**
  	 * Label table for the rows, built with the same chunk scheme as strings but with its own mask
  	 * cycle.
  	 */
  	private static final String[] rowStrings;
  	static {
  		String[] decoded = new String[8];
  		// The second call continues from the count the first returned, so both parts fill one
  		// 8-entry table.
  		int count = decodeRowStrings("", (char) 5, 66, decoded, 0);
  		decodeRowStrings("", (char) 5, 110, decoded, count);
  		rowStrings = decoded;
  	}

  	//	=========================================================================================================
  	//	CREATION
  	//	=========================================================================================================
  	public
  	PickRow()
  	{	this.enabledBox = new JCheckBox(rowStrings[6]);
  		this.aggregateCombo = new JComboBox<String>();
  		this.columnCombo = new ComboStringListWrapper();
  		this.minField = new JTextField("");
  		this.maxField = new JTextField(rowStrings[3]);
  		// The order of these three items fixes indices 0, 1 and 2 used elsewhere.
  		this.aggregateCombo.addItem(rowStrings[2]);
  		this.aggregateCombo.addItem(rowStrings[5]);
  		this.aggregateCombo.addItem(rowStrings[7]);
  		// Index 0 is selected before the dialog attaches its listener.
  		this.aggregateCombo.setSelectedIndex(0);
  	}

  	/**
  	 * Parsed with 0.0 passed as the default and bounds of -1e30 to +1e30.
  	 */
  	public
  	double getMinValue()
  	{	return Tools_Widget.extractDouble(this.minField, 0.0, -1e30, +1e30);
  	}

  	public
  	double getMaxValue()
  	{	return Tools_Widget.extractDouble(this.maxField, 0.0, -1e30, +1e30);
  	}

  	/**
  	 * Returns null if reading the selection fails. That value is passed as-is to writer.addFilter.
  	 */
  	public
  	String getSelectedColumn()
  	{	try{return this.columnCombo.getSelectedString();
  		}catch(Exception ex){ExceptionMonitor.add(ex);
  			return null;}
  	}

  	/**
  	 * Maps index 0, index 1 and any other index to three names. These are the aggregate names
  	 * handed to writer.addFilter.
  	 */
  	public
  	String getAggregateName()
  	{	if(this.aggregateCombo.getSelectedIndex() == 0) return rowStrings[1];
  		if(this.aggregateCombo.getSelectedIndex() == 1) return rowStrings[4];
  		return rowStrings[0];
  	}

  	/**
  	 * Decodes the length-prefixed chunks of {@code source} into {@code target} starting at {@code count}.
  	 * @return the number of entries filled so far
  	 */
  	private static int decodeRowStrings(String source, char firstLength, int key, String[] target, int count)
  	{	char chunkLength = firstLength;
  		// pos starts at -1 so the first pos++ lands on 0. After each chunk, pos points at the
  		// length character of the next chunk, and the next pos++ skips past it.
  		int pos = -1;
  		while(true)
  		{	pos++;
  			// An empty source returns the count unchanged and leaves target as it is.
  			if(source.length()==0) return count;
  			// Takes chunkLength characters. For example, with a first length of 5 it reads
  			// positions 0 to 4 and then reads the next length from position 5.
  			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
  			for(int n = 0; n < chars.length; n++)
  			{	int mask;
  				// The mask cycles with period 7 over the position in the chunk. Each character is
  				// XORed with key ^ mask, so a different key changes every character.
  				switch(n % 7)
  				{	case 0: mask = 10; break;
  					case 1: mask = 105; break;
  					case 2: mask = 72; break;
  					case 3: mask = 13; break;
  					case 4: mask = 126; break;
  					case 5: mask = 10; break;
  					default: mask = 4; break;
  				}
  				chars[n] = (char)(chars[n] ^ (key ^ mask));
  			}
  			// Each chunk becomes one interned entry, and count advances by one.
  			target[count++] = new String(chars).intern();
  			// Returns once the chunks reach the end of source; otherwise the character at pos
  			// gives the next chunk's length.
  			if((pos += chunkLength) < source.length()) chunkLength = source.charAt(pos);
  			else return count;
  		}
  	}

  }

	private static final String[] strings;
	static {
		// Sized 38 to cover index 37, the highest one read from strings.
		String[] decoded = new String[38];
		// The second call continues at the returned count, so both parts fill one table.
		int count = decodeStrings("", (char) 3, 104, decoded, 0);
		decodeStrings("", (char) 7, 9, decoded, count);
		strings = decoded;
	}

	/**
	 * Decodes the length-prefixed chunks of {@code source} into {@code target} starting at {@code count}.
	 * @return the number of entries filled so far
	 */
	private static int decodeStrings(String source, char firstLength, int key, String[] target, int count)
	{	char chunkLength = firstLength;
		int pos = -1;
		while(true)
		{	pos++;
			// An empty source returns the count unchanged.
			if(source.length()==0) return count;
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			for(int n = 0; n < chars.length; n++)
			{	int mask;
				switch(n % 7)
				{	case 0: mask = 112; break;
					case 1: mask = 2; break;
					case 2: mask = 33; break;
					case 3: mask = 13; break;
					case 4: mask = 114; break;
					case 5: mask = 19; break;
					default: mask = 11; break;
				}
				chars[n] = (char)(chars[n] ^ (key ^ mask));
			}
			target[count++] = new String(chars).intern();
			// Reads the next chunk's length from the character after the chunk, or returns the
			// count when the source is used up.
			if((pos += chunkLength) < source.length()) chunkLength = source.charAt(pos);
			else return count;
		}
	}
}
