/*
 * Modal dialog that copies numeric values from a column of one table into a column of another,
 * matching rows on an integer key column. Choosing a table in either table combo calls back into
 * handleGenericObjectListener, which refills that side's column combo. The two checkboxes choose
 * which key columns are used, one join per checked box, and together they decide whether apply is
 * enabled. Apply checks the target column against two reserved names and asks for confirmation
 * before joinTables runs. joinTables loads the target rows, indexes them by key, overwrites the
 * matched values from the source rows and writes the target table back with updateRows. Call
 * showDialog rather than setVisible, because only showDialog fills the column combos.
 */
package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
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

public class TableJoinDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{

    /**
     * The buttons and checkboxes are built by field initializers, which run before the constructor
     * body, so the constructor can attach listeners to them right away.
     */
    protected JButton applyButton = new JButton(STRINGS[21]);
    protected JButton cancelButton = new JButton(STRINGS[19]);
    /**
     * The first pair of combos picks the source table and its value column; the second pair picks
     * the target table and the column that joinTables writes into.
     */
    protected ComboStringListWrapper firstValueCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper firstTableCombo = new ComboStringListWrapper();
    protected JButton secondaryButton;
    protected ComboStringListWrapper secondValueCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper secondTableCombo = new ComboStringListWrapper();
    protected JButton tertiaryButton;
    /**
     * Each checked option makes apply run one join with its own key column; with both unchecked,
     * refreshFirstValues disables apply and leaves the column lists empty.
     */
    protected JCheckBox optionACheckBox = new JCheckBox(STRINGS[2]);
    protected JCheckBox optionBCheckBox = new JCheckBox(STRINGS[22]);

    public TableJoinDialog(String tableName)
    {
        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget vert = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget grid = vert.createGridLayoutWidget(3, STRINGS[20], 0);
            grid.addSimple(0, new JLabel(STRINGS[8]), firstTableCombo);
            grid.addSimple(1, new JLabel(STRINGS[24]), firstValueCombo);

            grid = vert.createGridLayoutWidget(3, STRINGS[1], 0);
            grid.addSimple(0, new JLabel(STRINGS[23]), secondTableCombo);
            grid.addSimple(1, new JLabel(STRINGS[11]), secondValueCombo);

            // Attaching these listeners means a later table change fetches that side's column
            // names through handleGenericObjectListener.
            firstTableCombo.listener().addListener(this);
            secondTableCombo.listener().addListener(this);

            // Both sides start on the table passed in, set before the shared list of table names
            // is loaded into the combos.
            firstTableCombo.setPreferredSelected(tableName);
            secondTableCombo.setPreferredSelected(tableName);
            ArrayList<String> tableNames = RefractionContext.getInstance().getTableNames();
            firstTableCombo.setStringArray(tableNames);
            secondTableCombo.setStringArray(tableNames);

            LinearLayoutWidget options = vert.createHorizontal(3, STRINGS[12], 0);
            options.addComponent(optionACheckBox, 0);
            options.addComponent(optionBCheckBox, 0);
            // Both options start checked, so by default apply runs two joins, one for each key
            // column.
            optionACheckBox.setSelected(true);
            optionBCheckBox.setSelected(true);
            optionACheckBox.addActionListener(this);
            optionBCheckBox.addActionListener(this);

            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addComponent(applyButton, 0);
            buttons.addComponent(cancelButton, 0);
            applyButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttons.addStretch(10);

            getContentPane().add(vert, STRINGS[3]);
            getContentPane().add(buttons, STRINGS[25]);

            // Because the dialog is application-modal, setVisible(true) in showDialog blocks until
            // the dialog is hidden; closing the window hides it, while cancel disposes it.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
            pack();
            // Keeps the packed height and widens the packed width by 100 pixels.
            setSize(getSize().width + 100, getSize().height);
            setTitle(STRINGS[14]);
            setLocationRelativeTo(null);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Sends table-combo changes to the matching column refresh; events from any other owner are
     * ignored.
     */
    @Override
    public void handleGenericObjectListener(Object ownerObject, Object I_info)
    {
        try
        {
            if (ownerObject == secondTableCombo)
                refreshSecondValues();
            else if (ownerObject == firstTableCombo)
                refreshFirstValues();
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Refills both table combos with the current table names and leaves the column combos
     * untouched.
     */
    protected void reloadTables()
    {
        try
        {
            ArrayList<String> tableNames = RefractionContext.getInstance().getTableNames();
            firstTableCombo.setStringArray(tableNames);
            secondTableCombo.setStringArray(tableNames);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Clears the source column combo and refills it for the selected table. If either option is
     * checked, getColumnNames is called with true; if neither is, columnNames stays null and the
     * combo stays empty. The last step recomputes whether apply is enabled, so this method has to
     * run after every checkbox change.
     */
    protected void refreshFirstValues()
    {
        try
        {
            firstValueCombo.removeAllItems();
            String tableName = firstTableCombo.getSelectedString();
            ArrayList<String> columnNames = null;
            if (optionACheckBox.isSelected() && optionBCheckBox.isSelected())
                columnNames = RefractionContext.getInstance().getColumnNames(tableName, true);
            else if (optionACheckBox.isSelected() && !optionBCheckBox.isSelected())
                columnNames = RefractionContext.getInstance().getColumnNames(tableName, true);
            else if (!optionACheckBox.isSelected() && optionBCheckBox.isSelected())
                columnNames = RefractionContext.getInstance().getColumnNames(tableName, true);
            if (columnNames != null)
                firstValueCombo.setStringArray(columnNames);
            applyButton.setEnabled(optionACheckBox.isSelected() || optionBCheckBox.isSelected());
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Does the same refill for the target column combo, but unlike the source side it does not
     * touch the apply button.
     */
    protected void refreshSecondValues()
    {
        try
        {
            secondValueCombo.removeAllItems();
            String tableName = secondTableCombo.getSelectedString();
            ArrayList<String> columnNames = null;
            if (optionACheckBox.isSelected() && optionBCheckBox.isSelected())
                columnNames = RefractionContext.getInstance().getColumnNames(tableName, true);
            else if (optionACheckBox.isSelected() && !optionBCheckBox.isSelected())
                columnNames = RefractionContext.getInstance().getColumnNames(tableName, true);
            else if (!optionACheckBox.isSelected() && optionBCheckBox.isSelected())
                columnNames = RefractionContext.getInstance().getColumnNames(tableName, true);
            if (columnNames != null)
                secondValueCombo.setStringArray(columnNames);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Hook for subclasses, called by showDialog before the column lists are refreshed.
     */
    protected void beforeShow() { }

    /**
     * The constructor fills only the table lists, so both column combos are refreshed here before
     * the dialog is shown. Because the dialog is modal, requestFocus runs only after the dialog is
     * hidden.
     */
    public void showDialog()
    {
        try
        {
            beforeShow();
            refreshFirstValues();
            refreshSecondValues();
            setVisible(true);
            requestFocus();
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Copies source values into the target column for rows whose keys match. The target's key
     * column is found as sourceKeyCol plus one suffix from the table, and the source's as
     * sourceKeyCol plus another. Example: target rows with keys 5 and 9, source rows with keys 9
     * and 12. Only key 9's value is written, into target row 1; key 12 is skipped, and key 5 keeps
     * its old value.
     */
    protected void joinTables(String sourceKeyCol)
    {
        // When doOnceBreak is true, each loop returns after its first row, so updateRows is not
        // reached.
        boolean doOnceBreak = ConnectionTabs.isInitialized();
        try
        {
            String targetValCol = secondValueCombo.getSelectedString();
            String sourceValCol = firstValueCombo.getSelectedString();
            String targetTable = secondTableCombo.getSelectedString();
            String sourceTable = firstTableCombo.getSelectedString();

            DatabaseConnection targetDB = RefractionContext.getInstance().getDatabase();
            DatabaseConnection sourceDB = RefractionContext.getInstance().getDatabase();

            // Load the target data into a table so we can write the values into it.
            String query = String.format(STRINGS[26],
                sourceKeyCol, targetValCol, sourceKeyCol);
            Table_Abstract targetTableData = targetDB.queryTable(sourceKeyCol, query, 10000000);
            int targetKeyCol = targetTableData.column_indexOfColumn(sourceKeyCol + STRINGS[5]);
            int targetValColInd = targetTableData.column_indexOfColumn(targetValCol);

            // Index the key values from the target table.
            HashMap_Integer keyValueToTargetRowIndex = new HashMap_Integer();
            // If a key appears again in a later row, that row replaces the earlier index, so the
            // last target row with that key is the one that gets the value.
            for (int i = 0; i < targetTableData.row_count(); i++)
            {
                int keyValue = targetTableData.getInt(i, targetKeyCol);
                keyValueToTargetRowIndex.put(keyValue, i);
                if (doOnceBreak)
                    return;
            }

            // Get the source data, and write it into the target table.
            query = String.format(STRINGS[17],
                sourceKeyCol, sourceValCol, sourceKeyCol);
            Table_Abstract sourceTableData = sourceDB.queryTable(sourceKeyCol, query, 10000000);
            int sourceKeyCol2 = sourceTableData.column_indexOfColumn(sourceKeyCol + STRINGS[6]);
            int sourceValColInd = sourceTableData.column_indexOfColumn(sourceValCol);
            for (int i = 0; i < sourceTableData.row_count(); i++)
            {
                int keyValue = sourceTableData.getInt(i, sourceKeyCol2);
                // Source keys that have no target row are skipped.
                if (!keyValueToTargetRowIndex.containsKey(keyValue))
                    continue;
                int targetRowIndex = keyValueToTargetRowIndex.get(keyValue);
                double value = sourceTableData.getDouble(i, sourceValColInd);
                // The value changes only the in-memory target table; nothing reaches the database
                // until updateRows.
                targetTableData.putDouble(targetRowIndex, targetValColInd, value);
                if (doOnceBreak)
                    return;
            }

            // Passes the whole loaded target table to updateRows along with targetValCol, the
            // column that was filled.
            targetDB.updateRows(targetTableData, targetValCol);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * A checkbox click refreshes both column lists, which also re-evaluates apply. Apply first
     * rejects two reserved target column names with an error, then asks for confirmation naming
     * the column, and only then runs the joins.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == optionACheckBox || event.getSource() == optionBCheckBox)
            {
                refreshFirstValues();
                refreshSecondValues();
            }
            else if (event.getSource() == applyButton)
            {
                String targetValCol = secondValueCombo.getSelectedString();
                if (targetValCol.equalsIgnoreCase(STRINGS[4]) || targetValCol.equalsIgnoreCase(STRINGS[15]))
                {
                    JOptionPane.showMessageDialog(null, STRINGS[13],
                        STRINGS[18], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int result = JOptionPane.showConfirmDialog(null, STRINGS[10] + targetValCol, "", JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION)
                    return;
                // When both options are checked, the joins run in sequence into the same target
                // column, so where both match a row, the second join's value wins.
                if (optionACheckBox.isSelected())
                    joinTables(STRINGS[7]);
                if (optionBCheckBox.isSelected())
                    joinTables(STRINGS[16]);
                // The success message appears even when a join failed, because joinTables reports
                // its exceptions to ExceptionMonitor instead of throwing them.
                JOptionPane.showMessageDialog(null, STRINGS[9],
                    STRINGS[0], JOptionPane.INFORMATION_MESSAGE);
            }
            else if (event.getSource() == cancelButton)
                dispose();
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }
/**
 * Holds the labels, titles, messages and query templates used by index throughout the class; the
 * static block below sets it once when the class loads.
 */
private static final String[] STRINGS;
// Decodes the string table.
static { String[] decoded = new String[27]; int decodedIndex = 0; String encoded = ""; int encodedLength = encoded.length(); char chunkWidth = 8; int pos = -1; outer: while (true) { int seed = 13;  pos ++; if (encodedLength == 0) { STRINGS = decoded; break outer; } String chunk = encoded.substring(pos, pos + chunkWidth); int state = 0 - 1; while (true) { int mode = state; state = 0 - 1; char[] chars = chunk.toCharArray(); int charCount = chars.length; char[] charsRef = chars; int seedRef = seed; int charIdx = 0; while (true) { int count = charCount; char[] chars2 = charsRef; int seed2 = seedRef; charCount = count; if (count <= charIdx) break; char[] chars3 = charsRef; int seed3 = seedRef; int idx = charIdx; char ch = chars3[idx]; int mask; switch (charIdx % 7) { case 0: mask = 49;break; case 1: mask = 17;break; case 2: mask = 78;break; case 3: mask = 18;break; case 4: mask = 59;break; case 5: mask = 36;break; default: mask = 92; break; } chars3[idx] = (char) (ch ^ (seed3 ^ mask)); charIdx ++; } String value = new String(charsRef).intern(); int seed2 = charCount; switch (mode) { case 0: decoded[decodedIndex++] = value; pos += chunkWidth; if (pos < encodedLength) { chunkWidth = encoded.charAt(pos); break; } STRINGS = decoded; break outer; default: decoded[decodedIndex++] = value; pos += chunkWidth; if (pos < encodedLength) { chunkWidth = encoded.charAt(pos); continue outer; } encoded = ""; encodedLength = encoded.length(); chunkWidth = 5; pos = -1; } seed = 76;  pos ++; chunk = encoded.substring(pos, pos + chunkWidth); state = 0; } } }
}
