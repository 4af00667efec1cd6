package com.BrasaLin.Data.TraceTable;

import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.layers.LayerInfo;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceFileWriter extends AbstractTraceScanner {

    public int rowIndex2 = -9999;
    public float threshold = -9999;

    public boolean enabled = false;

    protected int openIndex = -9999;
    protected boolean columnsResolved = false;

    protected int xColumn;
    protected int yColumn;
    
    protected int lastX = -999;
    protected int lastY = -999;

    protected BufferedWriter writer;

    protected String pointFormat;
    protected String valueFormat;
    
    protected String separatorLine;
    protected String footerLine;
    
    protected LayerInfo layerInfo;

    private static final String[] strings;

    static {
        String[] decoded = new String[17];
        int count = unpack("", '(', 54, decoded, 0);
        unpack("", '\u000b', 57, decoded, count);
        strings = decoded;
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
                return 125;
            case 1:
                return 11;
            case 2:
                return 84;
            case 3:
                return 100;
            case 4:
                return 13;
            case 5:
                return 46;
            default:
                return 30;
        }
    }

    public TraceFileWriter() throws Exception {
        pointFormat = strings[12];
        valueFormat = strings[11];
        separatorLine = strings[5];
        layerInfo = null;
    }

    @Override
    public void finish() throws Exception {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    @Override
    public void processRow() throws Exception {

        int[] ints = AbstractTraceScanner.getSharedInts();

        try {

            if (!columnsResolved) {
                columnsResolved = true;
                xColumn = shotTable.column_indexOfColumn(strings[14]);
                yColumn = shotTable.column_indexOfColumn(strings[15]);
            }

            if (layer < 0) {
                return;
            }

            if (openIndex != layer) {

                if (writer != null) {
                    writer.close();
                }

                openFile();

            }

            if (writer == null) {
                return;
            }

            int x = shotTable.getInt(rowShot, xColumn);
            int y = shotTable.getInt(rowShot, yColumn);

            if (x != lastX || y != lastY) {
                lastX = x;
                lastY = y;
                writer.write(String.format(pointFormat, lastX, lastY));
                writer.newLine();
            }

            if (amplitude > 0) {
                writer.write(String.format(valueFormat, (int) (amplitude + 0.5f)));
                writer.newLine();
                if (ints == null) {
                    return;
                }
            }

            writer.write(separatorLine);
            writer.newLine();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }

    protected void openFile() {

        try {

            lastX = -999;
            lastY = -999;

            writer = null;
            openIndex = layer;

            layerInfo = context.getLayerInfo(openIndex);
            if (layerInfo == null) {
                return;
            }

            Date now = new Date();
            String date = now.toString();

            String fileName = layerInfo.path + strings[8];
            writer = new BufferedWriter(new FileWriter(fileName));

            writer.write(strings[6]);
            writer.newLine();

            writer.write(strings[4]);
            writer.newLine();

            writer.write(strings[7] + date);
            writer.newLine();

            writer.write("");
            writer.newLine();

            writer.write(strings[0]);
            writer.newLine();

            writer.write(strings[13]);
            writer.newLine();

            writer.write("");
            writer.newLine();

            writer.write("");
            writer.newLine();

            writer.write(strings[9]);
            writer.newLine();

            writer.write(strings[10]);
            writer.newLine();

            writer.write(strings[1]);
            writer.newLine();

            writer.write("");
            writer.newLine();

            writer.write(strings[2]);
            writer.newLine();

            writer.write(strings[3]);
            writer.newLine();

            writer.write("");
            writer.newLine();

            writer.write(strings[16]);
            writer.newLine();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            writer = null;
        }

    }
    
}
