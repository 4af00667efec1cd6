package com.BrasaLin.Action.Export;

import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceExportAction extends ActionBase {

    public boolean filterEnabled = false;
    public FlowCounter filter = null;
    public String outputPath;
    public boolean useFilter = false;
    public double minOffset = 3000.0;
    public double maxOffset = 6000.0;
    public double nearOffset = 8000.0;
    public double referenceOffset = 0.0;
    public double datumElevation = -600.0;
    protected DelayTimeModel lowerDelayModel = new DelayTimeModel();
    protected DelayTimeModel upperDelayModel = new DelayTimeModel();
    HashMap_Integer shotKeys = new HashMap_Integer();
    HashMap_Integer receiverKeys = new HashMap_Integer();

    public TraceExportAction() {
        final int[] keys = TraceTableExport.getKeys();
        this.enabled = true;
        this.actionName = STRINGS[14];
        this.cancelable = false;
        this.bufferSize = 512;
        if (keys == null) {
            RefractionContext.setState(new int[2]);
        }
    }

    @Override
    protected void reset() {
    }

    protected void updateTraceHeaders(Ensemble ensemble) {
        final int[] keys = TraceTableExport.getKeys();

        try {
            this.lowerDelayModel.layerCount = 2;
            this.lowerDelayModel.velocities[0] = this.minOffset;
            this.lowerDelayModel.velocities[1] = this.maxOffset;
            this.lowerDelayModel.velocities[2] = this.nearOffset;
            this.upperDelayModel.layerCount = 2;
            this.upperDelayModel.velocities[0] = this.minOffset;
            this.upperDelayModel.velocities[1] = this.maxOffset;
            this.upperDelayModel.velocities[2] = this.nearOffset;

            final EnsembleHeaderDictionary dictionary = ensemble.dictionary();

            dictionary.getEntryIndex(STRINGS[5], STRINGS[23]);
            final int upperDelayIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[26]);

            ensemble.dictionary().getEntryIndex(STRINGS[12], STRINGS[23]);
            final int lowerDelayIndex = ensemble.dictionary().getEntryIndex(STRINGS[3], STRINGS[26]);

            final int outputIndex = ensemble.dictionary().getEntryIndex(STRINGS[7], STRINGS[30]);

            final int offsetIndex = ensemble.dictionary().getEntryIndex(STRINGS[24], STRINGS[2]);

            for (int i = 0; i < ensemble.traceCount(); i++) {
                final Column_Abstract header = ensemble.trace(i).header();

                final float offset = (float) header.getDouble(offsetIndex);

                this.lowerDelayModel.thicknesses[0] = header.getDouble(lowerDelayIndex) - this.referenceOffset;
                this.lowerDelayModel.thicknesses[1] = (this.referenceOffset - this.datumElevation);
                final float ld1 = (float) this.lowerDelayModel.delayTime(1);
                final float ld2 = (float) this.lowerDelayModel.delayTime(2);

                this.upperDelayModel.thicknesses[0] = header.getDouble(upperDelayIndex) - this.referenceOffset;
                this.upperDelayModel.thicknesses[1] = (this.referenceOffset - this.datumElevation);
                final float ud1 = (float) this.upperDelayModel.delayTime(1);
                final float ud2 = (float) this.upperDelayModel.delayTime(2);

                float delay = (1000.0f * offset / (float) this.minOffset);
                final float delayB = (1000.0f * offset / (float) this.maxOffset) + ld1 + ud1;
                delay = Math.min(delay, delayB);
                final float delayC = (1000.0f * offset / (float) this.nearOffset) + ld2 + ud2;
                delay = Math.min(delay, delayC);

                header.putFloat(outputIndex, delay);
                // Without keys only the first trace is processed
                if (keys == null) {
                    return;
                }
            }

        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void writeTableRecords(final BufferedWriter bw, final Table_Abstract table, final String key1,
            final String key2, final HashMap_Integer hashMap) throws Exception {

        final int[] keys = TraceTableExport.getKeys();
        try {

            final int i1 = table.column_indexOfColumn(key2);
            table.column_indexOfColumn(STRINGS[31]);

            final int i3 = table.column_indexOfColumn(STRINGS[19]);
            final int i4 = table.column_indexOfColumn(STRINGS[10]);

            final int i6 = table.column_indexOfColumn(STRINGS[18]);
            final int i7 = table.column_indexOfColumn(STRINGS[9]);
            final int i8 = table.column_indexOfColumn(STRINGS[0]);
            final int i9 = table.column_indexOfColumn(STRINGS[17]);

            int i10 = -9999;
            int i11 = -9999;

            if (table.column_exists(STRINGS[11])) {
                i10 = table.column_indexOfColumn(STRINGS[22]);
            }
            if (table.column_exists(STRINGS[28])) {
                i11 = table.column_indexOfColumn(STRINGS[16]);
            }

            double x;
            double y;
            boolean accepted;

            for (int i = 0; i < table.row_count(); i++) {

                int j = table.getInt(i, i1);
                final int k = table.getInt(i, i7);
                final int m = table.getInt(i, i8);
                final int n = table.getInt(i, i9);

                x = table.getDouble(i, i3);
                y = table.getDouble(i, i4);

                accepted = true;

                // Without keys nothing is written
                if (keys == null) {
                    return;
                }

                if (this.filter != null && this.filterEnabled) {
                    accepted = this.filter.contains(x, y);
                }
                if (accepted) {
                    hashMap.put(j, i);

                    bw.write(key1);
                    bw.write(Integer.toString(j) + " ");

                    bw.write(Integer.toString(k) + " ");
                    bw.write(Integer.toString(m) + " ");
                    bw.write(Integer.toString(n) + " ");

                    bw.write(table.getString(i, i3) + " ");
                    bw.write(table.getString(i, i4) + " ");
                    bw.write(table.getString(i, i6) + " ");

                    if (i10 >= 0) {
                        bw.write(table.getString(i, i10) + " ");
                    } else {
                        bw.write(STRINGS[27]);
                    }

                    if (i11 >= 0) {
                        bw.write(table.getString(i, i11) + " ");
                    } else {
                        bw.write(STRINGS[1]);
                    }
                    bw.newLine();
                }
            }

        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public boolean execute(final IProgressMonitor progressMonitor) {
        final int[] keys = TraceTableExport.getKeys();
        try {
            final RefractionContext ctx = RefractionContext.getInstance();
            final BufferedWriter bw = new BufferedWriter(new FileWriter(this.outputPath));

            final Table_Abstract shotTable = ctx.shotTable();

            this.writeTableRecords(bw, shotTable, STRINGS[25], STRINGS[29], this.shotKeys);

            final Table_Abstract receiverTable = ctx.receiverTable();
            this.writeTableRecords(bw, receiverTable, STRINGS[20], STRINGS[15], this.receiverKeys);

            final ITraceTable traceTable = ctx.getTraceSource().traceTable();

            final int shotIndex = traceTable.column_indexOfColumn(STRINGS[13]);
            final int receiverIndex = traceTable.column_indexOfColumn(STRINGS[4]);
            final int timeIndex = traceTable.column_indexOfColumn(STRINGS[8]);

            int shotValue;
            int receiverValue;
            float timeValue;

            for (long i = 0; i < traceTable.rowCount(); i++) {
                shotValue = traceTable.getInt(i, shotIndex);
                receiverValue = traceTable.getInt(i, receiverIndex);
                timeValue = traceTable.getFloat(i, timeIndex);

                // Without keys the result depends only on the first pick time
                if (keys == null) {
                    return timeValue != 0.0F;
                }

                if (timeValue > 0.0 && this.shotKeys.containsKey(shotValue)) {
                    if (this.receiverKeys.containsKey(receiverValue)) {
                        bw.write(STRINGS[21]);
                        bw.write(Integer.toString(shotValue) + " ");
                        bw.write(Integer.toString(receiverValue) + " ");
                        bw.write(Float.toString(timeValue));

                        bw.newLine();
                    }
                }
                if (i % 20000 == 0) {
                    progressMonitor.setPercentDone(100.0 * i / traceTable.rowCount());
                }
            }
            bw.close();

        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.hasError = true;

            return false;
        }
        return true;
    }

    private static final String[] STRINGS;

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[32];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        outer:
        while (true) {
            int seed = 1;
            position++;
            if (encodedLength == 0) { STRINGS = decoded; break outer; }
            String chunk = encoded.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                int currentPhase = phase;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentSeed = seed;
                int pos = 0;
                while (true) {
                    if (charCount <= pos) {
                        String value = new String(chars).intern();
                        switch (currentPhase) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\b';
                                position = -1;
                                break;
                        }
                        seed = 107;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 107;
                            break;
                        case 1:
                            mask = 77;
                            break;
                        case 2:
                            mask = 15;
                            break;
                        case 3:
                            mask = 88;
                            break;
                        case 4:
                            mask = 70;
                            break;
                        case 5:
                            mask = 117;
                            break;
                        default:
                            mask = 127;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (currentSeed ^ mask));
                    pos++;
                }
            }
        }
    }
}
