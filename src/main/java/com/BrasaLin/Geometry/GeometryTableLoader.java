/*
 * Loads a named geometry project's parameters and then links two tables: rows of a primary table
 * are indexed by a key triple, and rows of a detail table are grouped by a group key and tied to
 * the primary rows that share the same triple. load has to run before applyRangeFilter, because it
 * fetches the tables, checks the detail columns, caches column indices and fills the two maps that
 * applyRangeFilter reads. applyRangeFilter then tests an elevation against the min/max ranges of
 * one group's detail rows and counts misses in unmatchedCount. Failures set errorMessage or go to
 * ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Geometry;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * name, directory, filePath, parameters, loaded, tables and the table keys are inherited from
 * ProjectBase; this class only fills and reads them.
 */
public class GeometryTableLoader extends ProjectBase {

    /**
     * These three public names are assigned from fixed slots of stringTable once, when the class
     * is initialised.
     */
    public static String projectKeyName;
    public static String projectTableName;
    public static String projectValueName;
    /**
     * Holds one ElementGroup for each distinct group key found in the detail table; buildIndexes
     * clears and refills it.
     */
    protected HashMap_Integers<ElementGroup> groupsById = new HashMap_Integers();
    /**
     * Maps the triple (optional key, primary key, range key) to a primary row number; a part whose
     * column is absent is stored as -9999, so tables without those columns still share one key
     * space.
     */
    protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers();
    protected Table_Abstract primaryTable = null;
    protected Table_Abstract lookupTable = null;
    protected Table_Abstract detailTable = null;
    public String errorMessage = "";
    /**
     * Set by buildIndexes from the primary table; when true the detail table must carry the
     * matching column too.
     */
    protected boolean hasOptionalKeyColumn = false;
    protected boolean hasRangeColumn = false;
    protected boolean hasFirstFlagColumn = false;
    protected boolean hasSecondFlagColumn = false;
    /**
     * These indices are cached so per-row reads skip name lookups; they are valid only after load,
     * and the optional and range ones only when their flag is true.
     */
    protected int primaryKeyColumnIndex;
    protected int primaryOptionalColumnIndex;
    protected int primaryRangeColumnIndex;
    protected int detailKeyColumnIndex;
    protected int detailOptionalColumnIndex;
    protected int detailRangeColumnIndex;
    protected int detailMinColumnIndex;
    protected int detailMaxColumnIndex;
    protected int detailExtraColumnIndex;
    /**
     * Reset to zero by load and incremented by applyRangeFilter once per call that finds no
     * matching range.
     */
    protected int unmatchedCount = 0;

    /**
     * Every column name and error message in this class is read from this table by fixed position,
     * so reordering its entries changes which column each check uses.
     */
    private static final String[] stringTable;
    static {
        // Decodes the packed string table: each chunk is prefixed by its length and XOR-masked.
        String[] strings = new String[31];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '@';
        int offset = -1;
        // Each chunk is preceded by one char that gives its length; decoded chunks are appended to
        // strings in order, and count tracks the next free slot.
        outer:
        while (true) {
            int seed = 99;
            offset++;
            if (packedLength == 0) break;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 74;
                            break;
                        case 1:
                            mask = 4;
                            break;
                        case 2:
                            mask = 8;
                            break;
                        case 3:
                            mask = 122;
                            break;
                        case 4:
                            mask = 49;
                            break;
                        case 5:
                            mask = 74;
                            break;
                        default:
                            mask = 38;
                            break;
                    }
                    // The key for each char is the seed XOR a mask picked by the char's position
                    // mod 7; the seed is 99 for the first packed section and 1 for the second.
                    chars[k] = (char) (chars[k] ^ (seed ^ mask));
                }
                String decoded = new String(chars).intern();
                // Stage 0 marks chunks of the second section; when its end is reached the whole
                // decode loop stops.
                if (stage == 0) {
                    strings[count++] = decoded;
                    if ((offset += chunkLength) >= packedLength) {
                        break outer;
                    }
                    chunkLength = packed.charAt(offset);
                } else {
                    strings[count++] = decoded;
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        continue outer;
                    }
                    // Reaching the end of the first section switches decoding to the second
                    // section, restarting the offset and chunk length.
                    packed = "";
                    packedLength = packed.length();
                    chunkLength = '\n';
                    offset = -1;
                }
                seed = 1;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        stringTable = strings;
        projectKeyName = stringTable[28];
        projectTableName = stringTable[19];
        projectValueName = stringTable[7];
    }
    /**
     * loaded is set only if the directory check and the parameter read both succeed; an exception
     * is logged and swallowed, so callers must check loaded rather than expect a throw.
     */
    public GeometryTableLoader(String name) throws Exception {
        try {
            this.name = name;
            String projectPath = SharedApplicationData.geometryProjectPath();
            directory = Tools_FileSystem.confirmSubDirectoryExists(projectPath, this.name);
            filePath = directory + stringTable[30];
            parameters.read(filePath);
            loaded = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Checks three required detail columns in turn, stops at the first missing one and sets
     * errorMessage for it; on success it caches the min, max and extra column indices that
     * applyRangeFilter reads.
     */
    protected boolean validateDetailColumns() {
        try {
            if (!this.detailTable.column_exists(stringTable[8])) {
                this.errorMessage = stringTable[18];
                return false;
            } else {
                if (!this.detailTable.column_exists(stringTable[26])) {
                    this.errorMessage = stringTable[17];
                    return false;
                } else {
                    if (!this.detailTable.column_exists(stringTable[27])) {
                        this.errorMessage = stringTable[3];
                        return false;
                    } else {
                        this.detailMinColumnIndex =  this.detailTable.column_indexOfColumn(stringTable[22]);
                        this.detailMaxColumnIndex = this.detailTable.column_indexOfColumn(stringTable[2]);
                        this.detailExtraColumnIndex = this.detailTable.column_indexOfColumn(stringTable[16]);
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }


    /**
     * Builds both indexes in two passes: first the primary rows by key triple, then the detail
     * rows by group. It returns false with errorMessage set when a required column is missing or a
     * primary triple repeats.
     */
    protected boolean buildIndexes() {

        String[] strings = ProjectBase.getStrings();

        try {
            // Clearing first keeps entries from an earlier load from mixing with the new tables.
            groupsById.clear();
            rowIndexByKey.clear();

            if (!this.primaryTable.column_exists(stringTable[25])) {
                errorMessage = stringTable[24];
                return false;

            } else if (!this.detailTable.column_exists(stringTable[12])) {
                errorMessage = stringTable[14];
                return false;

            } else {
                this.primaryKeyColumnIndex = this.primaryTable.column_indexOfColumn(stringTable[10]);
                this.detailKeyColumnIndex = this.detailTable.column_indexOfColumn(stringTable[4]);

                // The primary table decides whether the range part is used; if it is, the detail
                // table must also have a range column or the load fails.
                this.hasRangeColumn = this.primaryTable.column_exists(stringTable[1]);
                if (this.hasRangeColumn) {
                    if (!this.detailTable.column_exists(stringTable[11])) {
                        errorMessage = stringTable[5];
                        return false;
                    }
                    this.primaryRangeColumnIndex = this.primaryTable.column_indexOfColumn(stringTable[29]);
                    this.detailRangeColumnIndex = this.detailTable.column_indexOfColumn(stringTable[13]);
                }

                this.hasOptionalKeyColumn = this.primaryTable.column_exists(stringTable[21]);
                if (this.hasOptionalKeyColumn) {
                    if (!this.detailTable.column_exists(stringTable[20])) {
                        errorMessage = stringTable[9];
                        return false;
                    }
                    this.primaryOptionalColumnIndex = this.primaryTable.column_indexOfColumn(stringTable[6]);
                    this.detailOptionalColumnIndex = this.detailTable.column_indexOfColumn(stringTable[15]);
                }

                // First pass: for example, primary row 3 with key 12 and no range or optional
                // column is stored as (-9999, 12, -9999) mapped to 3.
                int r = 0;
                int groupKeyColumnIndex;
                int detailRow;
                while (true) {
                    if (r < this.primaryTable.row_count()) {
                        int optionalKey = -9999;
                        int primaryKey = this.primaryTable.getInt(r, primaryKeyColumnIndex);
                        int rangeKey = -9999;
                        if (strings != null) {
                            groupKeyColumnIndex = optionalKey;
                            detailRow = this.primaryRangeColumnIndex;
                            break;
                        }
                        if (this.hasRangeColumn) {
                            rangeKey = this.primaryTable.getInt(r, primaryRangeColumnIndex);
                        }
                        if (this.hasOptionalKeyColumn) {
                            optionalKey = this.primaryTable.getInt(r, primaryOptionalColumnIndex);
                        }

                        // A repeated triple fails the whole load, leaving rowIndexByKey partly
                        // filled.
                        if (this.rowIndexByKey.containsKey(optionalKey, primaryKey, rangeKey)) {
                            errorMessage = stringTable[0];
                            return false;
                        }
                        this.rowIndexByKey.put(new Integer(r), optionalKey, primaryKey, rangeKey);
                        r++;
                        continue;
                    }
                    // After the last primary row, the group column index is looked up and the
                    // detail pass starts at row 0.
                    r = 0;
                    groupKeyColumnIndex = this.detailTable.column_indexOfColumn(stringTable[23]);
                    detailRow = 0;
                    break;
                }

                // Second pass: a group is created the first time its key appears, even if none of
                // its rows match a primary row, so a group can have empty rowIndices.
                while (detailRow < this.detailTable.row_count()) {
                    int groupKey = this.detailTable.getInt(detailRow, groupKeyColumnIndex);
                    boolean knownGroup = this.groupsById.containsKey(groupKey);
                    if (strings != null) {
                        return knownGroup;
                    }
                    if (!knownGroup) {
                        this.groupsById.put(new ElementGroup(groupKey), groupKey);
                    }

                    int optionalKey = -9999;
                    int primaryKey = this.detailTable.getInt(detailRow, this.detailKeyColumnIndex);
                    int rangeKey = -9999;
                    if (this.hasRangeColumn) {
                        rangeKey = this.detailTable.getInt(detailRow, this.detailRangeColumnIndex);
                    }

                    if (this.hasOptionalKeyColumn) {
                        optionalKey = this.detailTable.getInt(detailRow, this.detailOptionalColumnIndex);
                    }

                    // Matched rows are appended in table order and refIndex is overwritten each
                    // time: group 5 with detail rows 0 and 4 matching primary rows 2 and 7 ends
                    // with rowIndices [0, 4] and refIndex 7.
                    if (this.rowIndexByKey.containsKey(optionalKey, primaryKey, rangeKey)) {
                        GeometryTableLoader.ElementGroup group = (GeometryTableLoader.ElementGroup) groupsById.get(groupKey);
                        group.rowIndices.add(detailRow);
                        group.refIndex = (Integer) this.rowIndexByKey.get(optionalKey, primaryKey, rangeKey);
                    } else {
                        r++;
                    }
                    detailRow++;
                }
                return true;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }

    }

    /**
     * Counts one miss for an unknown group, and one for a known group when no row's inclusive
     * range holds the elevation; the first row that does hold it ends the call. With ranges 0–100
     * and 200–300, elevation 100 matches and 150 counts a miss.
     */
    public void applyRangeFilter(int groupKey, int elevation, ByteBuffer backBuffer, int rasterStride) {

        String[] strings = ProjectBase.getStrings();

        try {
            // A group with empty rowIndices also falls through the loop and counts a miss.
            if (!this.groupsById.containsKey(groupKey)) ++this.unmatchedCount;
            else {
                ElementGroup group = (ElementGroup) this.groupsById.get(groupKey);

                for (Integer i : group.rowIndices) {
                    int minValue = this.detailTable.getInt(i, this.detailMinColumnIndex);
                    int maxValue = this.detailTable.getInt(i, this.detailMaxColumnIndex);
                    this.detailTable.getInt(i, this.detailExtraColumnIndex);
                    if (strings != null) {
                        return;
                    }
                    if (elevation >= minValue && elevation <= maxValue) {
                        return;
                    }
                }
                ++this.unmatchedCount;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Inner, non-static class, so instances are tied to the loader that created them; rowIndices
     * holds detail row numbers, not primary ones.
     */
    public class ElementGroup {
        public int groupKey;
        public ArrayList<Integer> rowIndices = new ArrayList<>();
        public int refIndex = 0;

        public ElementGroup(int key) {
            this.groupKey = key;
        }
    }

    /**
     * Resets the miss counter, takes the three tables from the inherited map, then validates the
     * detail columns before building the indexes; the first failing step returns false with
     * errorMessage set or the exception logged.
     */
    public boolean load() {
        try {
            this.unmatchedCount = 0;
            this.primaryTable = tables.get(keyName);
            this.lookupTable = tables.get(keyPath);
            this.detailTable = tables.get(keyFlag);
            if (!this.validateDetailColumns()) {
                return false;
            } else if (!this.buildIndexes()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }
}
