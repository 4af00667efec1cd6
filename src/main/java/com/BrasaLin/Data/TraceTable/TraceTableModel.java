package com.BrasaLin.Data.TraceTable;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

public class TraceTableModel extends AbstractTableModel {

    protected ITraceTable table;

    public TraceTableModel(ITraceTable table) {
        this.table = table;
    }

    private static final String[] messages;

    static {
        String[] decoded = new String[3];
        unpack("", '\u0005', 95, decoded, 0);
        messages = decoded;
    }

    // Strings are stored as runs prefixed by their length, each XOR-masked with the key.
    private static int unpack(String packed, int length, int key, String[] target, int index) {
        int position = 0;
        while (true) {
            if (packed.length() == 0) return index;
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return index;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 45;
            case 1:
                return 99;
            case 2:
                return 70;
            case 3:
                return 42;
            case 4:
                return 12;
            case 5:
                return 64;
            default:
                return 20;
        }
    }
    
    @Override
    public String getColumnName(int column) {
        try {
            if (column >= 1) {
                return table.column_name(column - 1);
            } else {
                return messages[1];
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return messages[0];
        }
    }

    @Override
    public int getRowCount() {
        try {
            if (table == null) {
                return 0;
            }
            double x = 2000000000;
            x = x / (1 + table.column_count());
            int max = (int) x;
            int rowCount = (int) table.rowCount();
            rowCount = Math.min(rowCount, max);
            rowCount = Math.min(rowCount, 126000000);
            return rowCount;
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public int getColumnCount() {
        if (table == null) {
            return 0;
        }
        return table.column_count() + 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            if (columnIndex >= 1) {
                return table.getString(rowIndex, columnIndex - 1);
            }
            return Integer.toString(rowIndex);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return messages[2];
        }
    }

}
