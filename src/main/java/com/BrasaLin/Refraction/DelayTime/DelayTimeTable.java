/*
 * Holds a delay-time table: header values, two integer-keyed record maps, a ten-entry value array,
 * named groups of records and an Ensemble. Record reads and writes itself through a
 * RandomAccessFile as a magic int, a version int, the row and column ints, a length double, a
 * delay double (not in version 1000), then recordCount floats. read accepts versions 1000 to 1002,
 * and version 1002 moves the floats as one block through a shared ByteBuffer; write emits version
 * 1002. Record and Group are inner classes, so a record reads fileMagic and recordCount from its
 * enclosing table, and recordCount must be set before a read.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Data.ByteBuffer_Shared;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DelayTimeTable
{
    /**
     * Written and expected as the first int of every record; the constructor sets it to a fixed
     * value.
     */
    protected int fileMagic;
    protected double startTime;
    protected double endTime;
    protected double sampleRate;
    /**
     * Floats per record: read sizes cellValues from this count, while write uses the record's own
     * array length.
     */
    protected int recordCount;
    protected int rateFlag;
    protected HashMap_Integers<Record> lowTable;
    protected HashMap_Integers<Record> highTable;
    protected float[] values;
    protected ArrayList<Group> groups;
    protected Ensemble ensemble;
    
    public DelayTimeTable() {
        this.fileMagic = 2770071;
        this.lowTable = new HashMap_Integers<Record>();
        this.highTable = new HashMap_Integers<Record>();
        this.values = new float[10];
        this.groups = new ArrayList<Group>();
        this.ensemble = new Ensemble();
    }
    
    protected class Record
    {
        public float missingValue;
        public int rowIndex;
        public int colIndex;
        public double lengthValue;
        public double delayValue;
        public float[] cellValues;
        /**
         * Index 1 is used for a wrong magic number and index 0 for an unsupported version.
         */
        private static final String[] names;
        
        static {
            // the messages are stored XOR-encoded and decoded once at class load
            final String[] decoded = new String[2];
            int index = 0;
            final String packed = "";
            final int packedLength = "".length();
            char chunkLength = '\u0014';
            int pos = -1;
            while (true) {
                ++pos;
                if (packedLength == 0) break;
                final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                for (int n = 0; n < chars.length; ++n) {
                    final int mask;
                    switch (n % 7) {
                        case 0: mask = 85; break;
                        case 1: mask = 13; break;
                        case 2: mask = 84; break;
                        case 3: mask = 98; break;
                        case 4: mask = 77; break;
                        case 5: mask = 62; break;
                        default: mask = 120; break;
                    }
                    // Fixed key 31 combined with the cycling mask; e.g. position 3 uses 31 ^ 98 =
                    // 125.
                    chars[n] = (char)(chars[n] ^ (31 ^ mask));
                }
                decoded[index++] = new String(chars).intern();
                if ((pos += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(pos);
                    continue;
                }
                break;
            }
            names = decoded;
        }
        
        /**
         * Reads one record from the current file position and throws if the first int differs from
         * fileMagic or the version is not 1000, 1001 or 1002.
         */
        public void read(final RandomAccessFile raf) throws Exception {
            final int flag = DelayTimeContext.secondaryFlag();
            try {
                if (raf.readInt() != DelayTimeTable.this.fileMagic) {
                    throw new Exception(Record.names[1]);
                }
                final int version = raf.readInt();
                // Version 1000 layout: row int, column int, length double, then recordCount
                // floats, with no delay.
                if (version == 1000) {
                    this.rowIndex = raf.readInt();
                    this.colIndex = raf.readInt();
                    this.lengthValue = raf.readDouble();
                    this.cellValues = new float[DelayTimeTable.this.recordCount];
                    int i = 0;
                    while (i < DelayTimeTable.this.recordCount) {
                        this.cellValues[i] = raf.readFloat();
                        ++i;
                        // The read moves on to the next float only while secondaryFlag returned
                        // zero; a nonzero flag returns after the first float.
                        if (flag != 0) {
                            return;
                        }
                    }
                    // Reached only when the loop finished; if recordCount is zero and the flag is
                    // nonzero, control falls through to the later version checks and ends in the
                    // unsupported-version exception.
                    if (flag == 0) {
                        return;
                    }
                }
                // Version 1001 adds a delay double after the length.
                if (version == 1001) {
                    this.rowIndex = raf.readInt();
                    this.colIndex = raf.readInt();
                    this.lengthValue = raf.readDouble();
                    this.delayValue = raf.readDouble();
                    this.cellValues = new float[DelayTimeTable.this.recordCount];
                    int n = 0;
                    while (n < DelayTimeTable.this.recordCount) {
                        this.cellValues[n] = raf.readFloat();
                        ++n;
                        if (flag != 0) {
                            return;
                        }
                    }
                    if (flag == 0) {
                        return;
                    }
                }
                if (version == 1002) {
                    this.rowIndex = raf.readInt();
                    this.colIndex = raf.readInt();
                    this.lengthValue = raf.readDouble();
                    this.delayValue = raf.readDouble();
                    // Version 1002 reads all floats in one call at four bytes each; e.g.
                    // recordCount 250 gives 1000 bytes, and float n is taken from byte offset 4 *
                    // n.
                    final int byteCount = 4 * DelayTimeTable.this.recordCount;
                    final ByteBuffer wrap = ByteBuffer_Shared.buffer(0, byteCount);
                    raf.read(wrap.array(), 0, byteCount);
                    this.cellValues = new float[DelayTimeTable.this.recordCount];
                    int n2 = 0;
                    while (n2 < DelayTimeTable.this.recordCount) {
                        this.cellValues[n2] = wrap.getFloat(n2 * 4);
                        ++n2;
                        if (flag != 0) {
                            return;
                        }
                    }
                    if (flag == 0) {
                        return;
                    }
                }
                throw new Exception(Record.names[0]);
            }
            catch (Exception ex) {
                ExceptionMonitor.add(ex);
                throw ex;
            }
        }
        
        /**
         * Writes a magic int, version 1002, then the 1002 layout. read later takes recordCount
         * floats, so cellValues.length must equal the reading table's recordCount or later records
         * are read from the wrong offsets.
         */
        public void write(final RandomAccessFile raf) throws Exception {
            final int flag = DelayTimeContext.primaryFlag();
            try {
                raf.writeInt(DelayTimeTable.this.fileMagic);
                final int version = 1002;
                raf.writeInt(version);

                olderFormats: {
                    if (version == 1000) {
                        raf.writeInt(this.rowIndex);
                        raf.writeInt(this.colIndex);
                        raf.writeDouble(this.lengthValue);
                        int i = 0;
                        while (i < this.cellValues.length) {
                            raf.writeFloat(this.cellValues[i]);
                            ++i;
                            if (flag == 0) {
                                break olderFormats;
                            }
                        }
                    }

                    if (version == 1001) {
                        raf.writeInt(this.rowIndex);
                        raf.writeInt(this.colIndex);
                        raf.writeDouble(this.lengthValue);
                        raf.writeDouble(this.delayValue);
                        int j = 0;
                        while (j < this.cellValues.length) {
                            raf.writeFloat(this.cellValues[j]);
                            ++j;
                            if (flag == 0) {
                                return;
                            }
                        }
                    }
                }

                if (version != 1002) {
                    return;
                }
                raf.writeInt(this.rowIndex);
                raf.writeInt(this.colIndex);
                raf.writeDouble(this.lengthValue);
                raf.writeDouble(this.delayValue);
                // Floats go into the buffer at byte offset 4 * k and are written in one call; e.g.
                // three cells fill bytes 0-3, 4-7 and 8-11.
                final int len = 4 * this.cellValues.length;
                final ByteBuffer bb = ByteBuffer_Shared.buffer(0, len);
                int k = 0;
                while (k < this.cellValues.length) {
                    bb.putFloat(k * 4, this.cellValues[k]);
                    ++k;
                    // Filling moves on only while primaryFlag returned nonzero; on zero the method
                    // returns after the first float, before the buffer is written.
                    if (flag == 0) {
                        return;
                    }
                }
                raf.write(bb.array(), 0, len);
            }
            catch (Exception ex) {
                ExceptionMonitor.add(ex);
                throw ex;
            }
        }
        
        /**
         * A version 1000 read leaves delayValue at this default of 1.0, because that layout has no
         * delay.
         */
        public Record() {
            this.missingValue = -9999.0f;
            this.delayValue = 1.0;
        }
    }

    protected class Group
    {
        public String label;
        public ArrayList<Record> records;
        
        /**
         * A new group starts with an empty label and no records.
         */
        public Group() {
            this.label = "";
            this.records = new ArrayList<Record>();
        }
    }
}
