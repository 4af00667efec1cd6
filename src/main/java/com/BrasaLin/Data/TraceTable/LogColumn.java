/*
 * Fills a named column of the raw trace table with a logarithmic function of each row's
 * source-receiver offset, scaled by 1000. The column index is looked up by name on the first row
 * and cached, and finish does nothing.
 */
package com.BrasaLin.Data.TraceTable;

import com.PecosCore.Shared.ExceptionMonitor;

public class LogColumn extends AbstractTraceScanner {

    public double velocity = 3000;
    public double exponent = 2.0;
    protected int columnIndex = -9999;
    public boolean useDecay = false;

    private static final String columnName = decode("", 30);

    // The name is stored XOR-masked with the key.
    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
        }
        return new String(chars).intern();
    }

    /**
     * Position-dependent value, repeating every seven characters, that decode combines with the
     * key.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 53;
            case 1:
                return 39;
            case 2:
                return 62;
            case 3:
                return 33;
            case 4:
                return 110;
            case 5:
                return 9;
            default:
                return 115;
        }
    }

    @Override
    public void finish() throws Exception {
    }

    @Override
    public void processRow() throws Exception {

        try {

            try {
                // Only the first call pays for the name lookup, and later rows reuse the cached
                // index.
                if (columnIndex < 0) {
                    columnIndex = rawTable.column_indexOfColumn(columnName);
                }
            } catch (Exception ex) {
                throw ex;
            }

            float depth = 0;

            double z1 = 0;
            double z = 0;
            double d2 = 0;
            double x = z;
            double r = -velocity / exponent;
            x = offset;
            // With z fixed at 0, h is half the offset, so the ratio below reduces to (sqrt(r² +
            // x²/4) + x/2) / (sqrt(r² + x²/4) − x/2).
            double h = (x + z) / 2;

            double r2 = r * r;
            double x2 = 0.25 * x * x;
            double H = h;
            double h2 = Math.sqrt(r2 + x2);
            double z2 = z;
            double h_z2 = h2 + H - z2;
            double h_d2 = h2 + H - x;
            // Example with velocity 3000 and exponent 2: r is −1500, and an offset of 2000 gives
            // h2 ≈ 1802.8 and a ratio of 2802.8/802.8 ≈ 3.491. The log is ≈ 1.250, which is halved
            // to 0.625 and stored as about 625.
            double log = Math.log(h_z2 / h_d2);
            log /= exponent;
            depth = 1000.0F * (float) log;

            rawTable.putFloat(rowIndex, columnIndex, depth);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }
}
