/*
 * A modal Swing dialog that fills a chosen value column of a database table from the nearest shot
 * or receiver point. The user picks the trace table's x, y and value columns and a key alias. On
 * OK, each trace row is matched against every shot row and every receiver row of the shared
 * RefractionContext by squared planar distance. The closest point's key value is written into the
 * row, and the table is saved back through the context's database. Failures at any stage are
 * passed to ExceptionMonitor rather than thrown to the caller.
 */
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
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ShotReceiverDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {

    /**
     * Name of the table whose columns fill the three column combos and whose rows are queried and
     * updated on OK.
     */
    protected String tableName;
    /**
     * Context captured once at construction; populateCombos and assignNearestReceivers use it for
     * the database, the key column and the shot and receiver tables.
     */
    protected RefractionContext session;

    protected JButton cancelButton;
    protected JButton okButton;

    protected ComboStringListWrapper keyCombo;
    protected ComboStringListWrapper valueColumnCombo;
    protected ComboStringListWrapper xColumnCombo;
    protected ComboStringListWrapper yColumnCombo;

    /**
     * The buttons and combos are created before the try block, so these fields are set even if
     * layout or the context lookup throws and only part of the dialog gets built.
     */
    public ShotReceiverDialog(String tableName) {
        super();
        this.cancelButton = new JButton(cancelString);
        this.okButton = new JButton(OKString);

        this.keyCombo = new ComboStringListWrapper();
        this.valueColumnCombo = new ComboStringListWrapper();
        this.xColumnCombo = new ComboStringListWrapper();
        this.yColumnCombo = new ComboStringListWrapper();

        try {
            this.tableName = tableName;
            this.session = RefractionContext.getInstance();

            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget grid = mainPanel.createGridLayoutWidget(3, columnsGroupString, 0);
            int row = 0;

            // Each grid row pairs a label with its combo, with row incremented per call, so x, y
            // and value occupy rows 0, 1 and 2 in that order.
            grid.addSimple(row++, new JLabel(xColumnString), this.xColumnCombo);
            grid.addSimple(row++, new JLabel(yColumnString), this.yColumnCombo);
            grid.addSimple(row++, new JLabel(valueColumnString), this.valueColumnCombo);

            LinearLayoutWidget methodPanel = mainPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, keyGroupString, 0);
            methodPanel.addComponent(this.keyCombo, 0);

            // Equal stretches of weight 10 on both sides keep the OK and Cancel buttons centred as
            // the dialog is resized.
            LinearLayoutWidget southernButtonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            southernButtonPanel.addStretch(10);
            southernButtonPanel.addComponent(this.okButton, 0);
            southernButtonPanel.addComponent(cancelButton, 0);
            southernButtonPanel.addStretch(10);

            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);

            this.getContentPane().add(mainPanel, mainPanelPlacementString);
            this.getContentPane().add(southernButtonPanel, buttonPanelPlacementString);

            // Application modal, so setVisible(true) in display blocks the calling code until the
            // dialog is hidden or disposed. HIDE_ON_CLOSE lets the same instance be shown again
            // with display.
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

            this.pack();
            this.populateCombos();

            // pack gives the minimum size for the laid-out components; 200 pixels are then added
            // to the width only.
            this.setSize(this.getSize().width + 200, this.getSize().height);
            this.setTitle(titleString);
            this.setLocationRelativeTo(null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Refills the combos before each showing, so column and alias lists follow any changes since
     * construction or the last display.
     */
    public void display() {
        try {
            try {
                populateCombos();
            } catch (Exception ex) {
                // not terribly concerned.
            }
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * The key combo gets the aliases of the context's key column. All three column combos are
     * loaded from one list of the table's column names, so any column can be chosen as x, y or
     * value.
     */
    protected void populateCombos() {
        try {
            String keyColumn = session.getKeyColumn();
            ArrayList<String> aliasArray = session.getAliases(keyColumn, true);
            this.keyCombo.setStringArray(aliasArray);

            ArrayList<String> headerVariableNames = session.getDatabase().getColumnNames(tableName);
            this.valueColumnCombo.setStringArray(headerVariableNames);
            this.xColumnCombo.setStringArray(headerVariableNames);
            this.yColumnCombo.setStringArray(headerVariableNames);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Fetches the database from the context singleton each call, not from the stored session.
     * Returns null after recording the error if that lookup throws.
     */
    protected DatabaseConnection getConnection() {
        try {
            return RefractionContext.getInstance().getDatabase();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object item) {
    }

    /**
     * Returns true only when every row has been processed and written back. On any exception it
     * returns false and no rows are written back by this call, because updateRows is reached only
     * after the loop.
     */
    protected boolean assignNearestReceivers() {
        try {
            // The selected alias is used as the column name looked up in both the shot and
            // receiver tables, so it must exist in each for the key value to be read.
            String keyColumn = this.keyCombo.getSelectedString();
            String valueColumn = this.valueColumnCombo.getSelectedString();
            String xColumn = this.xColumnCombo.getSelectedString();
            String yColumn = this.yColumnCombo.getSelectedString();

            // The format string receives, in order, the x, y and value column names, the table
            // name joined with the suffix string, and the bare table name.
            String query = String.format(queryFormatString, xColumn, yColumn, valueColumn, tableName+tableSuffixString, tableName );
            Table_Abstract tracesTable = session.getDatabase().queryTable(tableName, query, Pecos.B);

            // Column indexes are resolved by name once, outside the loops, so each inner lookup is
            // a plain indexed read.
            int xTraceColumnIndex = tracesTable.column_indexOfColumn(xColumn);
            int yTraceColumnIndex = tracesTable.column_indexOfColumn(yColumn);
            int valueTraceColumnIndex = tracesTable.column_indexOfColumn(valueColumn);

            Table_Abstract shotTable = session.shotTable();
            int xShotColumnIndex = shotTable.column_indexOfColumn(xShotColumnString);
            int yShotColumnIndex = shotTable.column_indexOfColumn(yShotColumnString);
            int valueShotColumnIndex = shotTable.column_indexOfColumn(keyColumn);

            shotTable.column_indexOfColumn(shotExtraColumnString);

            Table_Abstract refractionTable = session.receiverTable();
            int xRefractionColumnIndex = refractionTable.column_indexOfColumn(xReceiverColumnString);
            int yRefractionColumnIndex = refractionTable.column_indexOfColumn(yReceiverColumnString);
            int valueRefractionColumnIndex = refractionTable.column_indexOfColumn(keyColumn);

            refractionTable.column_indexOfColumn(receiverExtraColumnString);

            // Every trace row scans all shot rows and then all receiver rows, costing traces ×
            // (shots + receivers) distance checks.
            for( int traceRow = 0; traceRow < tracesTable.row_count(); traceRow++ ) {
                double valueTrace = 0.0;
                // One running minimum covers both scans, so a receiver replaces the shot's value
                // only if strictly closer. With the trace at (0,0), a shot at (3,4) gives 25 and a
                // receiver at (1,1) gives 2, so the receiver's key wins. If both tables are empty
                // the row gets 0.0.
                double nearestDistanceSquared = 1.0e50;

                double xTrace = tracesTable.getDouble(traceRow, xTraceColumnIndex);
                double yTrace = tracesTable.getDouble(traceRow, yTraceColumnIndex);
                for( int shotRow = 0; shotRow < shotTable.row_count(); shotRow++ ) {
                    double xShot = shotTable.getDouble(shotRow, xShotColumnIndex);
                    double yShot = shotTable.getDouble(shotRow, yShotColumnIndex);

                    double xDistance = xTrace - xShot;
                    double yDistance = yTrace - yShot;

                    // Squared distance orders points the same as true distance, so no square root
                    // is needed.
                    double distanceSquared = (xDistance * xDistance) + (yDistance * yDistance);

                    // Strict comparison keeps the first point found at a tied distance, so on a
                    // tie between tables the shot value wins.
                    if( distanceSquared < nearestDistanceSquared ) {
                        nearestDistanceSquared = distanceSquared;
                        valueTrace = shotTable.getDouble(shotRow, valueShotColumnIndex);
                    }
                }

                for( int refractionRow = 0; refractionRow < refractionTable.row_count(); refractionRow++ ) {
                    double xReceiver = refractionTable.getDouble(refractionRow, xRefractionColumnIndex);
                    double yReceiver = refractionTable.getDouble(refractionRow, yRefractionColumnIndex);

                    double xDistance = xTrace - xReceiver;
                    double yDistance = yTrace - yReceiver;

                    double distanceSquared = (xDistance*xDistance) + (yDistance*yDistance);

                    if( distanceSquared < nearestDistanceSquared ) {
                        nearestDistanceSquared = distanceSquared;
                        valueTrace = refractionTable.getDouble(refractionRow, valueRefractionColumnIndex);
                    }
                }
                // Only the in-memory table changes here; the database is untouched until
                // updateRows runs after the whole loop.
                tracesTable.putDouble(traceRow, valueTraceColumnIndex, valueTrace);
            }

            // put back into database.
            session.getDatabase().updateRows(tracesTable, valueColumn);

            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return false;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // On a failed assignment the dialog stays open so the user can change the selections
            // and retry. On success, and on Cancel, the dialog is disposed.
            if( event.getSource() == okButton ) {
                if( !assignNearestReceivers() ) {
                    return;
                }
                this.dispose();
                return;
            }
            if (event.getSource() == cancelButton) {
                this.dispose();
                return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    private static final String[] strings;
    // Decodes the packed string table: two packed parts of length-prefixed segments, each XOR-masked.
    static {
        // Sized 18 to match the indexes 0 to 17 read by the constants below, each used exactly
        // once.
        String[] decoded = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = 18;
        int position = -1;
        int key = 127;
        boolean secondPart = false;
        while( true ) {
            position++;
            if(packedLength==0) break;
            String segment = packed.substring(position, position + segmentLength);
            char[] chars = segment.toCharArray();
            for( int index = 0; index < chars.length; index++ ) {
                int offset;
                // The mask for each character is the part's key XORed with one of seven fixed
                // offsets, chosen by the character's position modulo 7.
                switch( index % 7 ) {
                    case 0:
                        offset = 104;
                        break;
                    case 1:
                        offset = 56;
                        break;
                    case 2:
                        offset = 13;
                        break;
                    case 3:
                        offset = 84;
                        break;
                    case 4:
                        offset = 26;
                        break;
                    case 5:
                        offset = 121;
                        break;
                    default:
                        offset = 110;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ offset));
            }
            decoded[count++] = new String(chars).intern();

            // After each segment, the character that follows it holds the length of the next
            // segment. When no characters remain, the loop either ends or moves to the second
            // part.
            position += segmentLength;
            if( position < packedLength ) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if( secondPart ) {
                break;
            }
            // The second part is read the same way but starts from its own string, its own first
            // length and a different key. After its last segment the loop breaks.
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = 8;
            position = -1;
            key = 122;
        }
        strings = decoded;
    }

    /**
     * Every label, column name, query format and layout constraint used above is read from the
     * table by a fixed index. Static initialisation order runs the block above before these fields
     * are assigned.
     */
    private static final String cancelString                = strings[2];
    private static final String OKString                    = strings[10];

    private static final String shotExtraColumnString       = strings[15];
    private static final String receiverExtraColumnString   = strings[13];
    private static final String columnsGroupString          = strings[0];
    private static final String keyGroupString              = strings[14];
    private static final String valueColumnString           = strings[1];
    private static final String xColumnString               = strings[11];
    private static final String yColumnString               = strings[5];
    private static final String titleString                 = strings[12];
    private static final String queryFormatString           = strings[4];
    private static final String tableSuffixString           = strings[7];
    private static final String xReceiverColumnString       = strings[6];
    private static final String yReceiverColumnString       = strings[16];
    private static final String xShotColumnString           = strings[9];
    private static final String yShotColumnString           = strings[3];
    private static final String mainPanelPlacementString    = strings[8];
    private static final String buttonPanelPlacementString  = strings[17];
}
