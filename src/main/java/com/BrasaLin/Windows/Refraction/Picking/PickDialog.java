/*
 * Shows a modal, single-instance Swing dialog that runs a filtered scan of the current trace table
 * over a chosen X column and Y column, and shows the scan's progress through the
 * ITraceTableScannerMonitor callbacks. showDialog loads the column lists and then blocks while the
 * dialog is open. The Run button builds a TraceTableFilter from the options and the filter rows,
 * then scans. Pick opens a NewColumnDialog, and Scan runs a LogColumn scan after a parameter form.
 * The inner FilterRow objects read the outer dialog's column lists, so refreshColumns must fill
 * those lists before any row refreshes. A run sets cleanupPending, and the Close button uses it.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.LogColumn;
import com.BrasaLin.Data.TraceTable.TraceTableFilter;
import com.BrasaLin.Refraction.PicksManager;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.CheckBoxPanel;
import com.BrasaLin.Windows.Shared.InputFormDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
	{
	protected JButton pickButton;
	protected JButton scanButton;
	protected JButton runButton;
	protected JButton closeButton;
	protected JRadioButton allColumnsRadio;
	protected JRadioButton numericOnlyRadio;
	protected ButtonGroup radioGroup;
	protected JCheckBox zeroMinCheck;
	protected JCheckBox includeEdgesCheck;
	protected CheckBoxPanel colorPanel;
	protected JCheckBox clampCheck;
	protected JTextField offsetField;
	protected JCheckBox limitCheck;
	protected JComboBox<String> limitCombo;
	protected ComboStringListWrapper xColumnList;
	protected ComboStringListWrapper yColumnList;
	protected JProgressBar progressBar; 
	/**
	 * Cleared by showDialog and set true only after a Run scan completes and its result message is
	 * dismissed.
	 */
	public boolean finished;
	/**
	 * Holds the four rows that createFilterPanel builds; the Run button turns each row into a
	 * filter.
	 */
	protected ArrayList<FilterRow> filterRows;	
	/**
	 * The shared dialog created lazily by getInstance and reused on every later call.
	 */
	protected static PickDialog instance;
	/**
	 * This list, otherColumns and allColumns stay null until the first refreshColumns;
	 * FilterRow.refreshList reads them.
	 */
	protected ArrayList<String> numericColumns;
	protected ArrayList<String> otherColumns;
	protected ArrayList<String> allColumns;
	/**
	 * Created empty in the constructor; a FilterRow whose source index is 0 lists it.
	 */
	protected ArrayList<String> stringColumns;
	/**
	 * Created on the first log-column scan and reused by later scans.
	 */
	InputFormDialog parameterDialog;
	protected NewColumnDialog pickTool;
	/**
	 * Set by a Run whose Y column matches STRINGS[54]; on Close it triggers
	 * PicksManager.checkPicksState and is then cleared.
	 */
	protected boolean cleanupPending;
	/**
	 * Label and message text table filled once by the static initializer; the code uses its
	 * entries only by index.
	 */
	private static final String[] STRINGS;

	/**
	 * The second decode starts at the count returned by the first, so the two runs fill
	 * consecutive slots without overlap.
	 */
	static
		{
		String[] decoded = new String[58];
		int count = decodeSegment("", 26, 102, new int[] {36, 99, 59, 81, 74, 105, 41}, decoded, 0);
		decodeSegment("", 4, 13, new int[] {36, 99, 59, 81, 74, 105, 41}, decoded, count);
		STRINGS = decoded;
		instance = null;
		}

	// Decodes a packed run of length-prefixed, XOR-masked strings into out, starting at index count
	private static int decodeSegment(String packed, int firstLength, int key, int[] mask, String[] out, int count)
		{
		int position = 0;
		int length = firstLength;
		// Each entry is read as a run of length characters; the character after a run gives the
		// next run's length, so with firstLength 3 the entry takes chars 0 to 2, char 3 is the
		// next length, and the next entry starts at 4.
		while (true)
			{
			if (packed.length() == 0) return count;
			char[] chars = packed.substring(position, position + length).toCharArray();
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char)(chars[i] ^ (key ^ mask[i % 7]));
			out[count++] = new String(chars).intern();
			position += length;
			if (position >= packed.length())
				return count;
			length = packed.charAt(position);
			position++;
			}
		}
	
	/**
	 * If construction throws, this prints the trace and returns null while instance stays null, so
	 * the next call tries again; callers must handle null.
	 */
	public static PickDialog getInstance()
		{
		try {
			if (instance == null)
				instance = new PickDialog();
			return instance;
			}
		catch (Exception e)
			{
			e.printStackTrace();
			return null;
			}
		}
	
	/**
	 * Builds every widget first and then the layout; any exception in the layout goes to
	 * ExceptionMonitor and leaves the dialog partly built.
	 */
	protected PickDialog()
		{
		super();
		RefractionContext[] contexts = RefractionRegistry.getContexts();

		pickButton = new JButton(STRINGS[26]);
		runButton = new JButton(STRINGS[29]);
		closeButton = new JButton(STRINGS[18]);
		allColumnsRadio = new JRadioButton(STRINGS[22]);
		numericOnlyRadio = new JRadioButton(STRINGS[19]);
		radioGroup = new ButtonGroup();
		zeroMinCheck = new JCheckBox(STRINGS[11]);
		includeEdgesCheck = new JCheckBox(STRINGS[0]);
		colorPanel = new CheckBoxPanel();
		clampCheck = new JCheckBox(STRINGS[15]);
		offsetField = new JTextField("");
		limitCheck = new JCheckBox(STRINGS[30]);
		limitCombo = new JComboBox<String>();
		xColumnList = new ComboStringListWrapper();
		yColumnList = new ComboStringListWrapper();
		progressBar = new JProgressBar();
		finished = false;
		filterRows = new ArrayList<FilterRow>();
		stringColumns = new ArrayList<String>();
		pickTool = new NewColumnDialog();
		cleanupPending = false;
		try { 
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			GridLayoutWidget gridWidget = mainLayout.createGridLayoutWidget(3, STRINGS[2], 0);
			gridWidget.addSimple(0, new JLabel(STRINGS[50]), xColumnList);
			gridWidget.addSimple(1, new JLabel(STRINGS[23]), yColumnList);
			xColumnList.setPreferredSelected(STRINGS[1]);
			yColumnList.setPreferredSelected(STRINGS[1]);
			
			LinearLayoutWidget groupLayout = mainLayout.createVertical(3, STRINGS[52], 0);
			radioGroup.add(numericOnlyRadio);
			radioGroup.add(allColumnsRadio);
			numericOnlyRadio.addActionListener(this);
			allColumnsRadio.addActionListener(this);
			groupLayout.addComponent(numericOnlyRadio, 0);
			groupLayout.addComponent(allColumnsRadio, 0);
			// Numeric-only is the default, and refreshColumns reads this choice to decide which
			// columns the X and Y lists offer.
			numericOnlyRadio.setSelected(true);
			
			groupLayout = mainLayout.createVertical(3, STRINGS[32], 0);
			groupLayout.addComponent(clampCheck, 0);
			groupLayout.addHorzPair(new JLabel(STRINGS[48]), 0, offsetField, 9);
			
			groupLayout = mainLayout.createVertical(3, STRINGS[20], 0);
			groupLayout.addComponent(zeroMinCheck, 0);
			includeEdgesCheck.setSelected(true);
			groupLayout.addComponent(includeEdgesCheck, 0);
			
			// Entry 0 comes first and entries for 1 to 9 follow, so the selected index that Run
			// passes as maxNumbersToUse equals the number shown.
			limitCombo.addItem(STRINGS[55]);
			for (int count = 1; count < 10; count++)
				{
				limitCombo.addItem(String.format(STRINGS[37], count));
				if (contexts == null)
					break;
				}
			limitCombo.setSelectedIndex(0);
			// The combo stays disabled until limitCheck is ticked; actionPerformed keeps the two
			// in step.
			limitCombo.setEnabled(limitCheck.isSelected());
			groupLayout.addHorzPair(limitCheck, 0, limitCombo, 10);
			limitCheck.addActionListener(this);
			
			mainLayout.addComponent(createFilterPanel(), 0);
			mainLayout.addComponent(colorPanel, 0);
			// A maximum of 1000 matches setPercentDone, which scales percent by ten.
			progressBar.setMaximum(1000);
			mainLayout.addComponent(progressBar, 0);
			mainLayout.addStretch(10);
			
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addComponent(runButton, 0);
			buttonLayout.addComponent(closeButton, 0);
			runButton.addActionListener(this);
			closeButton.addActionListener(this);
			buttonLayout.addStretch(10);
			buttonLayout.addComponent(pickButton, 0);
			pickButton.addActionListener(this);
			scanButton = new JButton();
			buttonLayout.addComponent(scanButton, 0);
			scanButton.addActionListener(this);

			this.getContentPane().add(mainLayout   , STRINGS[9]);
			this.getContentPane().add(buttonLayout , STRINGS[35]);
			
			// Because the dialog is modal, setVisible in showDialog blocks the caller until the
			// dialog is hidden or disposed.
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// Closing through the window frame only hides the dialog, so it skips the
			// checkPicksState step that the Close button runs.
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);			
			this.pack();
			setSize(getSize().width + 100, getSize().height);
			this.setTitle(STRINGS[17]);
			this.setLocationRelativeTo(null);
			}
		catch (Exception e)
			{			
			ExceptionMonitor.add(e);
			}
		}

	/**
	 * Row 0 holds the headers and rows 1 to 4 hold the filter rows. Each row is also added to
	 * filterRows. Returns null on an exception, and the constructor adds that result as it stands.
	 */
	public JComponent createFilterPanel()
		{
		RefractionContext[] contexts = RefractionRegistry.getContexts();

		try {			
			GridLayoutWidget gridWidget = new GridLayoutWidget(0, STRINGS[43]);
			gridWidget.addSimple(0, new JLabel(STRINGS[57]), new JLabel(STRINGS[49]), new JLabel(STRINGS[44]), new JLabel(STRINGS[47]));
			for (int row = 0; row < 4; row++)
				{
				FilterRow filterRow = new FilterRow();
				filterRows.add(filterRow);
				if (contexts == null)
					return gridWidget;
				gridWidget.addSimple(row + 1, filterRow.sourceCombo, filterRow.valueList, filterRow.minField, filterRow.maxField);
				}
			return gridWidget;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return null;
			}
		}
	
	@Override
	public void setPercentDone(double percentDone)
		{
		try {
			// Clamps to the range 0 to 99.99, then maps onto the 0..1000 bar, so 45.3 becomes 453
			// and anything past 99.99 stops at 999.
			percentDone = Math.max(percentDone, 0.0);
			percentDone = Math.min(percentDone, 99.99);
			this.progressBar.setValue((int)(percentDone * 10));
			// The scan runs inside actionPerformed on the event thread, so the bar is repainted at
			// once rather than waiting for the queue.
			this.progressBar.paintImmediately(0, 0, 500, 30);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	/**
	 * Message callbacks from the scanner are ignored.
	 */
	public void setMessage(String msg)
		{
		}

	protected void refreshColumns()
		{
		RefractionContext[] contexts = RefractionRegistry.getContexts();

		try {
			ITraceTable traceTable = RefractionContext.getInstance().getTraceSource().traceTable();
			ArrayList<String> columns = null;

			// STRINGS[6] narrows the table's columns to the numeric set offered for X and Y.
			if (this.numericOnlyRadio.isSelected())
				columns = traceTable.columns(STRINGS[6]);
			else
				columns = traceTable.columns();
			
			this.xColumnList.setStringArray(columns);
			this.yColumnList.setStringArray(columns);	
			
			numericColumns = RefractionContext.getInstance().getDatabase().getColumnNames(STRINGS[3]);
			otherColumns = RefractionContext.getInstance().getDatabase().getColumnNames(STRINGS[53]);
			allColumns = traceTable.columns();		
			// A leading STRINGS[16] entry gives the all-columns filter source a first choice ahead
			// of the real columns.
			allColumns.add(0, STRINGS[16]);
			
			// Rows refresh only after all three shared lists are set, because refreshList reads
			// them.
			for (FilterRow row : this.filterRows)
				{
				row.refreshList();
				if (contexts == null)
					return;
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	public void showDialog(String defaultXVariable)
		{
		try {
			cleanupPending = false;
			finished = false;
			refreshColumns();
			// A failure while setting the preferred X column is caught here so it cannot stop the
			// dialog from opening.
			try {
				if ((defaultXVariable != null) && (defaultXVariable.length() >= 1))
					{
					this.xColumnList.setPreferredSelected(defaultXVariable);
					}
				}
			catch (Exception e)
				{
				e.printStackTrace();
				}
			this.progressBar.setValue(0);
			this.colorPanel.updateEnabled();

			this.setVisible(true);
			this.requestFocus();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	protected boolean isReady()
		{
		return true;
		}
	
	/**
	 * Asks for confirmation, then reads three values from the parameter form; with the defaults
	 * 3000, 500 and 3100, stepCount is (3100 - 3000) / 500 = 0.2. stepCount goes to the
	 * LogColumn's exponent field and timeZero to its velocity field before the scan.
	 */
	protected void runLogColumnScan()
		{
		try {
			int response = JOptionPane.showConfirmDialog(this, STRINGS[40], STRINGS[34], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			if (response != JOptionPane.OK_OPTION)
				return;

			if (parameterDialog == null)
				parameterDialog = new InputFormDialog(null, STRINGS[27], STRINGS[33], STRINGS[7], STRINGS[42]);		
			parameterDialog.display();
			if (!parameterDialog.confirmed)
				return;
			double timeZero = parameterDialog.getFieldDouble(0, 3000.0	, 500.0	, 10000.0);
			double step = parameterDialog.getFieldDouble(1, 500.0	, 100.0	,  2000.0);
			double endValue = parameterDialog.getFieldDouble(2, timeZero + 100.0	, timeZero + 50.0	, 30000.0);
			double stepCount = (endValue - timeZero) / step;

			LogColumn logcol = new LogColumn();
			logcol.exponent = stepCount;
			logcol.velocity = timeZero;
			ITraceTable traceTable = RefractionContext.getInstance().getTraceSource().traceTable();
			logcol.scan(traceTable, this);
			// Restores the cursor and empties the progress bar once the scan returns.
			this.setCursor(Cursor.getDefaultCursor());
			this.progressBar.setValue(0);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	@Override
	public void actionPerformed(ActionEvent event)
		{
		RefractionContext[] contexts = RefractionRegistry.getContexts();

		try {
			RefractionContext context = RefractionContext.getInstance();
			
			// Dispatches on the event source; each branch returns, so only one action runs per
			// event.
			if (event.getSource() == allColumnsRadio || event.getSource() == numericOnlyRadio)
				{
				refreshColumns();
				return;
				}
			if (event.getSource() == scanButton)
				{
				runLogColumnScan();
				return;
				}
			if (event.getSource() == pickButton)
				{
				// Stops before the pick tool opens if the trace table would need more memory for a
				// Float column.
				if (context.getTraceSource().traceTable().needToExpandTableMemory(DataType.Float))
					{
					JOptionPane.showMessageDialog(null, STRINGS[14], STRINGS[38], JOptionPane.ERROR_MESSAGE);
					return;
					}
				pickTool.showDialog();
				// Only an accepted new column causes a column refresh and the PickColumnAdded
				// broadcast.
				if (pickTool.accepted)
					{
					refreshColumns();
					Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
					}
				return;
				}
			if (event.getSource() == this.limitCheck)
				{
				this.limitCombo.setEnabled(this.limitCheck.isSelected());
				return;
				}
			if (event.getSource() == this.runButton)
				{
				ITraceTable traceTable = RefractionContext.getInstance().getTraceSource().traceTable();
				
				String xName = this.xColumnList.getSelectedString();
				String yName = this.yColumnList.getSelectedString();				
				boolean reservedColumn = false;
				// The Y column is rejected if it matches any of six reserved names, ignoring case.
				if (yName.equalsIgnoreCase(STRINGS[45]))
					reservedColumn = true;
				
				if (yName.equalsIgnoreCase(STRINGS[12]))
					reservedColumn = true;
				
				if (yName.equalsIgnoreCase(STRINGS[24]))
					reservedColumn = true;
				
				if (yName.equalsIgnoreCase(STRINGS[39]))
					reservedColumn = true;
				
				if (yName.equalsIgnoreCase(STRINGS[10]))
					reservedColumn = true;
				
				if (yName.equalsIgnoreCase(STRINGS[13]))
					reservedColumn = true;
				
				if (reservedColumn)
					{
					JOptionPane.showMessageDialog(null, STRINGS[31], STRINGS[51], JOptionPane.ERROR_MESSAGE);
					return;
					}
				
				int response = JOptionPane.showConfirmDialog(this, STRINGS[4] + yName + "", STRINGS[8], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
				if (response != JOptionPane.OK_OPTION)
					return;
				
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				// Index 0 of the combo gives 0; the limit only applies when limitCheck is ticked,
				// and that flag is passed alongside.
				int maxNumbersToUse = this.limitCombo.getSelectedIndex();
				// Without zeroMinCheck the lower bound is -1e30, which in effect admits every
				// value.
				float minValueToConsider = -1e30f;
				if (this.zeroMinCheck.isSelected())
					minValueToConsider = 0f;
				TraceTableFilter filter = new TraceTableFilter(traceTable, xName, yName, this.limitCheck.isSelected(), maxNumbersToUse, this.includeEdgesCheck.isSelected(), -1f, minValueToConsider);
				filter.clampValues = this.clampCheck.isSelected();
				// An empty or invalid offset gives 0, and values are clamped to between -20000 and
				// 20000.
				filter.offset = (float)Tools_Widget.extractDouble(this.offsetField, 0.0, -20000.0, 20000.0);
				
				filter.polygonShotTest = this.colorPanel.isAutoSaveSelected();
				filter.polygonReceiverTest = this.colorPanel.isSnapshotSelected();
				filter.polygonCmpTest = this.colorPanel.isExportSelected();
				
				for (FilterRow row : this.filterRows)
					{
					// Source index 0 adds no filter. Indexes 1 to 3 add a filter of the matching
					// type, with bounds widened by 1e-8 on each side, so 5 to 10 becomes
					// 4.99999999 to 10.00000001.
					double min = Tools_Widget.extractDouble(row.minField, 0.0, -1.0e20, 1.0e20);
					double max = Tools_Widget.extractDouble(row.maxField, 0.0, -1.0e20, 1.0e20);
					double tolerance = 1.0e-8;
					if (row.sourceCombo.getSelectedIndex() == 1) filter.addFilter(STRINGS[46], row.valueList.getSelectedString(), min - tolerance, max + tolerance);
					if (row.sourceCombo.getSelectedIndex() == 2) filter.addFilter(STRINGS[28], row.valueList.getSelectedString(), min - tolerance, max + tolerance);
					if (row.sourceCombo.getSelectedIndex() == 3) filter.addFilter(STRINGS[41], row.valueList.getSelectedString(), min - tolerance, max + tolerance);
					if (contexts == null)
						break;
					}
				long startTime = System.currentTimeMillis();
				filter.scan(traceTable, this);
				long elapsedTime = System.currentTimeMillis() - startTime;
				double seconds = elapsedTime * 0.001;
				double minutes = seconds / 60.0;
				// Adding 0.00001 minutes avoids dividing by zero on an instant scan; 2,000,000
				// rows in 30 s gives 0.5 minutes and about 4.0 million rows per minute.
				double rowsPerMinute = (traceTable.rowCount() / (minutes + 0.00001));
				double millionRowsPerMinute = rowsPerMinute * 1e-6;
				System.out.println(STRINGS[25] + Double.toString(millionRowsPerMinute) + STRINGS[36]);
				if (yName.equalsIgnoreCase(STRINGS[54]))
					cleanupPending = true;
				else
					cleanupPending = false;
				this.setCursor(Cursor.getDefaultCursor());
				this.progressBar.setValue(0);
				JOptionPane.showMessageDialog(null, STRINGS[5] + xName + STRINGS[56] + yName, STRINGS[21], JOptionPane.INFORMATION_MESSAGE);
				finished = true; 
				return;
				}
			if (event.getSource() == this.closeButton)
				{
				if (cleanupPending)
					PicksManager.getInstance().checkPicksState();
				cleanupPending = false;
				this.dispose();
				return;
				}
			}
		catch (Exception e)
			{
			// Resets the wait cursor so that a failed run does not leave it in place.
			this.setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(e);
			}
		}
	
	/**
	 * One row of filter controls: a source choice, a column list fed from the outer dialog's
	 * lists, and min and max fields.
	 */
	protected class FilterRow implements ItemListener
		{
		public JComboBox<String> sourceCombo;
		public ComboStringListWrapper valueList;
		public JTextField minField;
		public JTextField maxField;
		private static final String[] COMBO_ITEMS;

		static
			{
			String[] decoded = new String[4];
			int count = decodeSegment("", 10, 86, new int[] {104, 123, 108, 53, 25, 88, 112}, decoded, 0);
			decodeSegment("", 8, 62, new int[] {104, 123, 108, 53, 25, 88, 112}, decoded, count);
			COMBO_ITEMS = decoded;
			}
		
		public FilterRow()
			{
			this.sourceCombo = new JComboBox<String>();
			this.valueList = new ComboStringListWrapper();
			this.minField = new JTextField("");
			this.maxField = new JTextField("");
			
			try {
				// Items are added in the order 0, 3, 1, 2, so the combo index, not the COMBO_ITEMS
				// index, is what refreshList and the Run button match against.
				this.sourceCombo.addItem(COMBO_ITEMS[0]);
				this.sourceCombo.addItem(COMBO_ITEMS[3]);
				this.sourceCombo.addItem(COMBO_ITEMS[1]);
				this.sourceCombo.addItem(COMBO_ITEMS[2]);
				
				this.sourceCombo.addItemListener(this);
				}	
			catch (Exception e)
				{
				e.printStackTrace();
				}
			}

		@Override
		public void itemStateChanged(ItemEvent event)
			{
			try {
				this.refreshList();
				}
			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
		}

/**
 * Index 0 lists stringColumns, 1 allColumns, 2 numericColumns and 3 otherColumns. Three of these
 * lists are null until refreshColumns has run once.
 */
public void refreshList()
	{
	try {
		if (sourceCombo.getSelectedIndex() == 0) valueList.setStringArray(stringColumns);
		if (sourceCombo.getSelectedIndex() == 1) valueList.setStringArray(allColumns);
		if (sourceCombo.getSelectedIndex() == 2) valueList.setStringArray(numericColumns);
		if (sourceCombo.getSelectedIndex() == 3) valueList.setStringArray(otherColumns);
		}
	catch (Exception e)
		{
		ExceptionMonitor.add(e);
		}
	}
		}

	}
