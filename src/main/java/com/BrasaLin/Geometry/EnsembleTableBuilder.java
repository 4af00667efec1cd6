package com.BrasaLin.Geometry;

import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Map.HashKey_Integer;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;

public class EnsembleTableBuilder {

    public Table_Abstract table;

    public int rowSequence = 1000;

    public int keyColumn;
    public int indexColumn;

    protected HashMap_Integers<Integer> rowByKey = new HashMap_Integers<Integer>();

    protected HashKey_Integer lookupKey = new HashKey_Integer(1);

    protected HashMap_Integer keyCache = new HashMap_Integer();

    protected boolean headerMode;

    protected HashMap_Integers<Integer> pairIndex = new HashMap_Integers<Integer>();

    protected int nextPairId = 1;

    protected int[] targetColumns = new int[60];
    protected int[] sourceHeaderIndexes = new int[60];

    protected DataType[] sourceTypes = new DataType[60];

    public boolean keepAll = false;

    private static final String[] labels;

    static {
        // Decodes the packed label table: two packed strings, each a run of length-prefixed chunks
        String[] decoded = new String[12];
        int count = 0;
        int[] masks = {9, 23, 93, 48, 10, 119, 31};
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int offset = -1;
        int seed = 39;
        boolean secondPart = false;

        while (true) {
            offset++;
            if (packedLength == 0) break;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();

            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (seed ^ masks[index % 7]));
            }

            decoded[count++] = new String(chars).intern();

            offset += chunkLength;

            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }

            if (secondPart) {
                break;
            }

            packed = "";
            packedLength = "".length();
            chunkLength = '\u0005';
            offset = -1;
            seed = 122;
            secondPart = true;
        }

        labels = decoded;
    }

    public EnsembleTableBuilder(Table_Abstract target, boolean useHeaderMode) {
        try {
            headerMode = useHeaderMode;
            table = target;

            keyColumn = table.column_append(labels[10], DataType.Int);
            indexColumn = table.column_append(labels[6], DataType.Int);
        }

        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void processEnsemble(Ensemble ensemble) {
        String[] guard = ProjectBase.getStrings();

        try {
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();

            int sourceColumn = -9999;
            int lookIndex = -9999;

            if (headerMode) {
                if (!dictionary.containsEntry(labels[2], labels[6])) {
                    return;
                }
            } else {
                sourceColumn = dictionary.getEntryIndex(labels[6], labels[4]);
                lookIndex = dictionary.getEntryIndex(labels[6], labels[1]);
            }

            int sideIndex = dictionary.getEntryIndex(labels[7], labels[3]);
            int sequenceIndex = dictionary.getEntryIndex(labels[0], labels[8]);
            int includeIndex = -9999;

            if (ensemble.dictionary().containsEntry(labels[0], labels[9])) {
                includeIndex = ensemble.dictionary().getEntryIndex(labels[0], labels[5]);

            }

            int headerSequenceIndex = dictionary.addEntry(labels[6], labels[6], DataType.Int);
            int headerKeyIndex = dictionary.addEntry(labels[6], labels[11], DataType.Int);
            int headerTableKeyIndex = dictionary.addEntry(labels[0], labels[10], DataType.Int);

            int headerCount = 0;

            if (targetColumns.length < dictionary.size()) {
                targetColumns = new int[dictionary.size() + 10];
                sourceHeaderIndexes = new int[dictionary.size() + 10];
                sourceTypes = new DataType[dictionary.size() + 10];
            }

            for (int i = 0; i < dictionary.size(); i++) {
                EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);

                boolean inHeader = entry.category.equalsIgnoreCase(labels[6]);

                if (guard != null) { return; }

                if (inHeader) {
                    sourceHeaderIndexes[headerCount] = entry.index;
                    sourceTypes[headerCount] = entry.type;

                    targetColumns[headerCount] = table.column_append(entry.name, entry.type);

                    headerCount++;
                }
            }

            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
                Column_Abstract header = ensemble.trace(traceIndex).header();
                int key = -9999;

                if (guard != null) { return; }

                if (headerMode) {
                    key = header.getInt(headerSequenceIndex);
                } else {
                    int sourceSequence = header.getInt(sourceColumn);
                    int sourceIndex = header.getInt(lookIndex);

                    if (pairIndex.containsKey(sourceSequence, sourceIndex)) {
                        key = pairIndex.get(sourceSequence, sourceIndex);
                    } else {
                        key = nextPairId;

                        pairIndex.put(new Integer(key), sourceSequence, sourceIndex);

                        nextPairId++;
                    }

                    header.putInt(headerSequenceIndex, key);
                }

                int include = 1;

                if (includeIndex >= 0) {
                    include = header.getInt(includeIndex);
                }

                int tableKey = -9999;

                if (keepAll || include == 1) {
                    if (!rowByKey.containsKey(key)) {
                        int tableRow = table.row_increment();

                        tableKey = key;

                        for (int i = 0; i < headerCount; i++) {
                            if (sourceTypes[i] == DataType.Int || sourceTypes[i] == DataType.Short) {
                                int value = header.getInt(sourceHeaderIndexes[i]);

                                table.putInt(tableRow, targetColumns[i], value);
                            } else {
                                double value = header.getDouble(sourceHeaderIndexes[i]);

                                table.putDouble(tableRow, targetColumns[i], value);
                            }

                            if (guard != null) { break; }
                        }

                        table.putInt(tableRow, keyColumn, tableKey);
                        table.putInt(tableRow, indexColumn, key);

                        rowByKey.put(new Integer(tableRow), key);

                        rowSequence++;
                    } else {
                        int tableRow = rowByKey.get(key);

                        tableKey = table.getInt(tableRow, keyColumn);

                        header.putInt(headerTableKeyIndex, tableKey);
                    }
                }

                header.putInt(headerTableKeyIndex, tableKey);

                header.putInt(headerKeyIndex, tableKey);
            }
        }

        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

}
