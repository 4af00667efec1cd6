package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class LookupDialog // Assigns values from an external table

extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	protected			String				tableName;
	protected			RefractionContext	database;
	protected			Table_Abstract		table;
    protected boolean hasSingleValueColumn;
    protected int unusedIntA;
    protected boolean hasSingleValueColumnB;
    protected int unusedIntB;
	protected			JButton				cancelButton		=	new JButton(strings[11]);
	protected			JButton				okButton			=	new JButton(strings[12]);
	protected			ComboStringListWrapper	tableCombo			=	new ComboStringListWrapper();
	protected			ComboStringListWrapper	resultCombo			=	new ComboStringListWrapper();
	protected			ComboStringListWrapper	firstMatchCombo		=	new ComboStringListWrapper();
	protected			ComboStringListWrapper	secondMatchCombo	=	new ComboStringListWrapper();
	protected			ComboStringListWrapper	thirdMatchCombo		=	new ComboStringListWrapper();
	protected			JCheckBox			enableCheckBox		=	new JCheckBox(strings[23]);
	protected			ComboStringListWrapper	columnCombo			=	new ComboStringListWrapper();
	private static final String[] strings;

	
// CONSTRUCTOR ==========================================================================================================

public LookupDialog (String tableName)
{
	super();
	
	try
	{
		this.tableName = tableName;
		database = RefractionContext.getInstance();
		getContentPane().setLayout(new BorderLayout());

		LinearLayoutWidget topLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
		if (this.tableName.equalsIgnoreCase(strings[25])) table = database.shotTable();
		if (this.tableName.equalsIgnoreCase(strings[15])) table = database.receiverTable();
		LinearLayoutWidget topLeftLayout = topLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[14], 0);
		topLeftLayout.addComponent(columnCombo, 0);
		columnCombo.setStringArray(table.column_listOfNames());
		hasSingleValueColumnB = table.columnHasSingleValue(strings[2]);
		hasSingleValueColumn = table.columnHasSingleValue(strings[5]);
		GridLayoutWidget columnLayout = topLayout.createGridLayoutWidget(3, strings[10], 0);
		int row = 0;
		columnLayout.addSimple(row++, new JLabel(strings[4]), tableCombo);
		columnLayout.addSimple(row++, new JLabel(strings[20]), firstMatchCombo);
		if (!hasSingleValueColumn) columnLayout.addSimple(row++, new JLabel(strings[19]), secondMatchCombo);
		if (!hasSingleValueColumnB)
		{
			columnLayout.addSimple(row++, new JLabel(strings[13]), thirdMatchCombo);
			columnLayout.addSimple(row++, new JLabel(" "), enableCheckBox);
			enableCheckBox.addActionListener(this);
		}
		columnLayout.addSimple(row++, new JLabel(strings[1]), resultCombo);
		tableCombo.listener().addListener(this);
		tableCombo.setStringArray(database.getDatabase().getTableNames());

		String firstTableName = tableCombo.getSelectedString();
		database.getDatabase().getColumnNames(firstTableName);

		LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
		buttonLayout.addStretch(10);
		buttonLayout.addComponent(okButton, 0);
		buttonLayout.addComponent(cancelButton, 0);
		buttonLayout.addStretch(10);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		getContentPane().add(topLayout, strings[6]);
		getContentPane().add(buttonLayout, strings[16]);

		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.pack();
		this.setSize(getSize().width + 200, getSize().height);
		this.setTitle(strings[26]);
		this.setLocationRelativeTo(null);  // center on screen
	}
	catch (Exception e) { ExceptionMonitor.add(e); }
}


// =====================================================================================================================

public void showDialog ()
{
	try
	{
		try
		{
			tableCombo.setStringArray(database.getDatabase().getTableNames());

			// insure that column combos have values ...

			refreshColumnCombos();

		}
		catch (Exception e) { ExceptionMonitor.add(e); }

		setVisible(true);
		requestFocus();
	}
	catch (Exception e) { ExceptionMonitor.add(e); }
}


// =====================================================================================================================

protected void refreshColumnCombos ()
{
	try
	{
		String tableName = tableCombo.getSelectedString();
		ArrayList<String> columnList = database.getDatabase().getColumnNames(tableName);
		resultCombo.setStringArray(columnList);
		secondMatchCombo.setStringArray(columnList);
		firstMatchCombo.setStringArray(columnList);
		thirdMatchCombo.setStringArray(columnList);
	}
	catch (Exception e) { ExceptionMonitor.add(e); }
}


// =====================================================================================================================

protected DatabaseConnection getConnection()
{
	try
	{
		return RefractionContext.getInstance().getDatabase();
	}

	catch (Exception e)
	{
		ExceptionMonitor.add(e);
	}

	return null;
}


// LookupDialog: EVENT HANDLERS =========================================================================================

@Override public void handleGenericObjectListener (Object notifier, Object event) // PUBLIC
{
	try
	{
		if (notifier == tableCombo)
		{
			refreshColumnCombos();
		}
	}
	catch (Exception e) { ExceptionMonitor.add(e); }
}


// -------------------------------------------------------------------------------------------------
// --- Attempts to assign a single value by searching for an external table row where one column value
// --- is closest to table data. Only rows closer than 0.5 units are considered.
// -------------------------------------------------------------------------------------------------

protected boolean assignNearestByOneAxis ()
{
    int initializedFlag = ConnectionTabs.isInitialized()?1:0;
	try {
		String outputColumn = columnCombo.getSelectedString();
		String tableName = tableCombo.getSelectedString();
		String matchColumnA = firstMatchCombo.getSelectedString();
		String resultColumn = resultCombo.getSelectedString();
        String query = String.format(strings[21], matchColumnA, resultColumn, tableName);

		Table_Abstract sourceTable = database.getDatabase().queryTable(tableName, query, Pecos.B);
		int matchIndexA = sourceTable.column_indexOfColumn(matchColumnA);
		int resultIndex = sourceTable.column_indexOfColumn(resultColumn);
		int rowIndex = table.column_indexOfColumn(strings[22]);
        int destIndex = table.column_indexOfColumn(outputColumn);
		for (int row = 0; row < table.row_count(); row++) {
			double minDistA = 0.5;
			boolean foundValue = false;
			double resultValue = 0;
			double rowValue = table.getDouble(row, rowIndex);
    		if (initializedFlag!=0) {
                return false;
            }
			for (int i = 0; i < sourceTable.row_count(); i++) {
				double deltaA = rowValue - sourceTable.getDouble(i, matchIndexA);
                double targetDist = Math.abs(deltaA);
                if (initializedFlag!=0) {
                    break;
                }
				try {
                    if (targetDist < minDistA) {
                        foundValue = true;
                        minDistA = targetDist;
                        resultValue = sourceTable.getDouble(i, resultIndex);
                    }
                }
                catch (Exception e) {
                    throw passThrough(e);
                }
                if (initializedFlag!=0) {
                    break;
                }
			}
			try {
                if (foundValue) {
                    table.putDouble(row, destIndex, resultValue);
                }
            }
            catch (Exception e) {
                throw passThrough(e);
            }
            if (initializedFlag!=0) {
                break;
            }
		}

		database.getDatabase().updateRows(table, outputColumn);
	}
	catch (Exception e) {
		ExceptionMonitor.add(e);
		return false;
	}
	return true;
}


// -------------------------------------------------------------------------------------------------

protected boolean assignNearestByTwoAxesA ()
{
    int initializedFlag = ConnectionTabs.isInitialized()?1:0;
	try {
		String outputColumn = columnCombo.getSelectedString();
		String tableName = tableCombo.getSelectedString();
		String matchColumnA = firstMatchCombo.getSelectedString();
		String matchColumnB = thirdMatchCombo.getSelectedString();
		String resultColumn = resultCombo.getSelectedString();

        String query = String.format(strings[0], matchColumnA, matchColumnB, resultColumn, tableName);
		Table_Abstract sourceTable = database.getDatabase().queryTable(tableName, query, Pecos.B);
		int matchIndexA = sourceTable.column_indexOfColumn(matchColumnA);
		int matchIndexB = sourceTable.column_indexOfColumn(matchColumnB);
		int resultIndex = sourceTable.column_indexOfColumn(resultColumn);

		int tableIndexA = table.column_indexOfColumn(strings[8]);
		int tableIndexB = table.column_indexOfColumn(strings[9]);
        int destIndex = table.column_indexOfColumn(outputColumn);

		for (int row = 0; row < table.row_count(); row++) {
			double minDistA = 0.5;
			boolean foundValue = false;
			double resultValue = 0;
            double valueA = table.getDouble(row, tableIndexA);
            double valueB = table.getDouble(row, tableIndexB);
    		if (initializedFlag!=0) {
                return false;
            }
			for (int i = 0; i < sourceTable.row_count(); i++) {
				double deltaA = valueA - sourceTable.getDouble(i, matchIndexA);
				double deltaB = valueB - sourceTable.getDouble(i, matchIndexB);
                double targetDist = Math.abs(deltaB) + Math.abs(deltaA);
                if (initializedFlag!=0) {
                    break;
                }
                try {
                    if (targetDist < minDistA) {
                        foundValue = true;
                        minDistA = targetDist;
                        resultValue = sourceTable.getDouble(i, resultIndex);
                    }
                }
                catch (Exception e) {
                    throw passThrough(e);
                }
                if (initializedFlag!=0) {
                    break;
                }
			}
            try {
                if (foundValue) {
                    table.putDouble(row, destIndex, resultValue);
                }
            }
            catch (Exception e) {
                throw passThrough(e);
            }
            if (initializedFlag!=0) {
                break;
            }
		}

		database.getDatabase().updateRows(table, outputColumn);
	}
	catch (Exception e) {
		ExceptionMonitor.add(e);
		return false;
	}
	return true;
}


// -------------------------------------------------------------------------------------------------

protected boolean assignNearestByTwoAxesB ()
{
    int initializedFlag = ConnectionTabs.isInitialized()?1:0;
	try {
		String outputColumn = columnCombo.getSelectedString();
		String tableName = tableCombo.getSelectedString();
		String matchColumnA = firstMatchCombo.getSelectedString();
		String matchColumnB = secondMatchCombo.getSelectedString();
		String resultColumn = resultCombo.getSelectedString();

        String query = String.format(strings[18], matchColumnA, matchColumnB, resultColumn, tableName);
		Table_Abstract sourceTable = database.getDatabase().queryTable(tableName, query, Pecos.B);
		int matchIndexA = sourceTable.column_indexOfColumn(matchColumnA);
		int matchIndexB = sourceTable.column_indexOfColumn(matchColumnB);
		int resultIndex = sourceTable.column_indexOfColumn(resultColumn);

		int tableIndexA = table.column_indexOfColumn(strings[22]);
		int tableIndexB = table.column_indexOfColumn(strings[5]);
        int destIndex = table.column_indexOfColumn(outputColumn);

		for (int row = 0; row < table.row_count(); row++) {
			double minDistA = 0.5;
			boolean foundValue = false;
			double resultValue = 0;
            double valueA = table.getDouble(row, tableIndexA);
            double valueB = table.getDouble(row, tableIndexB);
    		if (initializedFlag!=0) {
                return false;
            }
			for (int i = 0; i < sourceTable.row_count(); i++) {
				double deltaA = valueA - sourceTable.getDouble(i, matchIndexA);
				double deltaB = valueB - sourceTable.getDouble(i, matchIndexB);
                double targetDist = Math.abs(deltaA) + Math.abs(deltaB);
                if (initializedFlag!=0) {
                    break;
                }
                try {
                    if (targetDist < minDistA) {
                        foundValue = true;
                        minDistA = targetDist;
                        resultValue = sourceTable.getDouble(i, resultIndex);
                    }
                }
                catch (Exception e) {
                    throw passThrough(e);
                }
                if (initializedFlag!=0) {
                    break;
                }
			}
            try {
                if (foundValue) {
                    table.putDouble(row, destIndex, resultValue);
                }
            }
            catch (Exception e) {
                throw passThrough(e);
            }
            if (initializedFlag!=0) {
                break;
            }
		}

		database.getDatabase().updateRows(table, outputColumn);
	}
	catch (Exception e)
	{
		ExceptionMonitor.add(e);
		return false;
	}
	return true;
}


// -------------------------------------------------------------------------------------------------

protected boolean applyMapping ()
{
	try
	{
		String columnName_ = columnCombo.getSelectedString();
		boolean invalidName;
		{ invalidName = (
			columnName_.equalsIgnoreCase(strings[24]) ||
			columnName_.equalsIgnoreCase(strings[22]) ||
			columnName_.equalsIgnoreCase(strings[2]) ||
			columnName_.equalsIgnoreCase(strings[17]) ||
			columnName_.equalsIgnoreCase(strings[7]) ); }
		if (invalidName) JOptionPane.showMessageDialog(null, strings[3], " ", JOptionPane.ERROR_MESSAGE);
		else {
			boolean foundChecked;
            if (!enableCheckBox.isSelected() && !hasSingleValueColumnB) foundChecked = false;
			else foundChecked = true;
			if (foundChecked && hasSingleValueColumn) return assignNearestByOneAxis();
			else if (!foundChecked) return assignNearestByTwoAxesA();
			else if (foundChecked && !hasSingleValueColumn) return assignNearestByTwoAxesB();
		}
   	}
	catch (Exception e) { ExceptionMonitor.add(e); }
	return false;
}


// -------------------------------------------------------------------------------------------------

@Override public void actionPerformed (ActionEvent event) // Implements the ActionListener interface
{
	try
	{
		if (event.getSource() == okButton)
		{
			if (!applyMapping()) return;
			this.dispose();
		}

		else if (event.getSource() == enableCheckBox)
		{
            thirdMatchCombo.setEnabled(!enableCheckBox.isSelected());
		}

		else if (event.getSource() == cancelButton)
		{
			this.dispose();
		}
	}
	catch (Exception e) { ExceptionMonitor.add(e); }
}

private static Exception passThrough(Exception e) {
    return e;
}

// Builds the string table used by the dialog
static {
    String[] decoded = new String[27];
    int index = 0;
    String encoded = "";
    int encodedLength = ""
            .length();
    char step = '\u0019';
    int pos = -1;
    decode: while (true) {
        int key = 74;
        pos++;
        if (encodedLength == 0) { strings = decoded; break decode; }
        String chunk = encoded.substring(pos, pos + step);
        int branch = -1;
        while (true) {
            char[] buf = chunk.toCharArray();
            int charCount = buf.length;
            int idx = 0;
            while (true) {
                if (charCount <= idx) {
                    String value = new String(buf).intern();
                    switch (branch) {
                    case 0:
                        decoded[index++] = value;
                        if ((pos += step) < encodedLength) {
                            step = encoded.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        break decode;
                    default:
                        decoded[index++] = value;
                        if ((pos += step) < encodedLength) {
                            step = encoded.charAt(pos);
                            continue decode;
                        }
                        encoded = "";
                        encodedLength = ""
                                .length();
                        step = '\u0004';
                        pos = -1;
                        break;
                    }
                    key = 31;
                    pos++;
                    chunk = encoded.substring(pos, pos + step);
                    branch = 0;
                    break;
                }
                char ch = buf[idx];
                int mask;
                switch (idx % 7) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 21;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 65;
                    break;
                default:
                    mask = 103;
                    break;
                }
                buf[idx] = (char) (ch ^ (key ^ mask));
                idx++;
            }
        }
    }
}
}
