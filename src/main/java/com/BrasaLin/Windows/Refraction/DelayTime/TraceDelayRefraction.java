/*
 * Turns the traces of the current ensemble into delay-time values for either the shot table or the
 * receiver table held by RefractionContext, and supplies the frame's title, tooltip and heading
 * from a static string table. Both apply methods follow one path: look up two header entries, read
 * a percentage from percentField, then for each trace map its id to a table row, add that
 * percentage of one header value to the other, clamp at zero, and write the result to the table
 * and to the database.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

public class TraceDelayRefraction extends SessionRegistry implements ApplicationFrame {

    @Override
    public String getTitle() {
        return stringTable[10];
    }

    @Override
    public String getTooltip() {
        return stringTable[0];
    }

    @Override
    public String getHeading() {
        return stringTable[11];
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    public TraceDelayRefraction() {
        super(1000);
    }

    @Override
    public void applyDelayToShots() {
        // Read once before the loop; if null, the loop ends on its first trace before any row is
        // written.
        RefractionContext[] contexts = SessionRegistry.getContexts();
        try {
            // An empty ensemble returns at once, so the dictionary and context are never touched.
            if (ensemble.traceCount() < 1) {
                return;
            }

            RefractionContext context = RefractionContext.getInstance();
            final String columnName = Pecos.getColNameDT(timeColumn);

            ensemble.dictionary().getEntryIndex(stringTable[2], stringTable[3]);
            int indexReceiverStatic = ensemble.dictionary().getEntryIndex(stringTable[6], stringTable[4]);
            int indexDelayTime = ensemble.dictionary().getEntryIndex(stringTable[9], stringTable[12]);

            HashMap_Integer map = context.getShotMap();
            Table_Abstract table = context.shotTable();
            // The field value is scaled to a fraction, so an entry of 50 gives 0.5.
            final double percent = 0.01 * Tools_Widget.extractDouble(percentField, 50.0, 10.0, 100.0);
            final int columnNumber = table.column_indexOfColumn(columnName);

            for (int i = 0; i < ensemble.traceCount(); i++) {
                EnsembleTrace trace = ensemble.trace(i);
                // Each trace id must be a key in the shot map; the row it gives addresses the
                // in-memory table.
                final int rowNumber = map.get(trace.id);
                double staticRec = trace.header().getDouble(indexReceiverStatic);
                double delayTime = trace.header().getDouble(indexDelayTime);
                if (contexts == null) {
                    break;
                }
                // Only values strictly between -300 and 300 are applied; a trace outside that
                // range leaves its row and database value as they were.
                if (staticRec > -300.0 && staticRec < 300.0) {
                    // Example: delay 10 and static 20 at 0.5 give 20; delay 10 and static -40 give
                    // -10, which the next line clamps to 0.
                    double time = delayTime + (percent * staticRec);
                    time = Math.max(time, 0.0);
                    table.putDouble(rowNumber, columnNumber, time);
                    // The table and the database get the same value, one keyed by row number, the
                    // other by trace id.
                    getDatabase().setDoubleWhere(stringTable[9], columnName, trace.id, time);
                }
                if (contexts == null) {
                    break;
                }
            }

        } catch (Exception ex) {
            // A failure ends the loop, and rows written before it stay written.
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void applyDelayToReceivers() {
        RefractionContext[] contexts = SessionRegistry.getContexts();
        try {
            if (ensemble.traceCount() < 1) {
                return;
            }

            RefractionContext context = RefractionContext.getInstance();
            final String columnName = Pecos.getColNameDT(timeColumn);
            ensemble.dictionary().getEntryIndex(stringTable[5], stringTable[7]);
            int indexReceiverStatic = ensemble.dictionary().getEntryIndex(stringTable[14], stringTable[8]);
            int indexDelayTime = ensemble.dictionary().getEntryIndex(stringTable[13], stringTable[1]);
            final double percent = 0.01 * Tools_Widget.extractDouble(percentField, 50.0, 10.0, 100.0);

            HashMap_Integer map = context.getReceiverMap();
            Table_Abstract table = context.receiverTable();
            final int columnNumber = table.column_indexOfColumn(columnName);

            for (int i = 0; i < ensemble.traceCount(); i++) {
                EnsembleTrace trace = ensemble.trace(i);
                final int rowNumber = map.get(trace.id);
                double staticRec = trace.header().getDouble(indexReceiverStatic);
                double delayTime = trace.header().getDouble(indexDelayTime);
                if (contexts == null) {
                    break;
                }
                if (staticRec > -300.0 && staticRec < 300.0) {
                    double time = delayTime + (percent * staticRec);
                    time = Math.max(time, 0.0);
                    table.putDouble(rowNumber, columnNumber, time);
                    getDatabase().setDoubleWhere(stringTable[13], columnName, trace.id, time);
                }
                if (contexts == null) {
                    break;
                }
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Filled once by the static block below; each of its 15 slots is read somewhere in this class.
     */
    private static final String[] stringTable;
    static {
        // Two packed segments; each entry after the first is prefixed by its length
        final int[] mask = {12, 104, 70, 116, 83, 13, 100};
        String[] strings = new String[15];
        int count = 0;
        String data = "";
        // The first segment starts with key 100 and a first entry of 18 chars.
        int key = 100;
        int length = 18;
        int pos = 0;
        boolean secondSegment = false;
        while (true) {
            if (data.length() == 0) break;
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // Each char is XORed with the segment key combined with one of the seven mask
                // values, cycling by position within the entry.
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
            }
            strings[count++] = new String(chars).intern();
            pos += length;
            // When data remains, the char at pos gives the next entry's length and is skipped.
            if (pos < data.length()) {
                length = data.charAt(pos);
                pos++;
                continue;
            }
            if (secondSegment) {
                break;
            }
            // The second segment uses key 34 and a first length of 8; finishing it stops the loop.
            secondSegment = true;
            data = "";
            key = 34;
            length = 8;
            pos = 0;
        }
        stringTable = strings;
    }
}
