/*
 * Builds one shared set of twenty label slots, each with a key, name, unit and title made by
 * appending the slot index to a prefix. The prefixes come from a table of fifteen strings that the
 * static initializer builds once at class load, and eleven other entries of that table are
 * published as public constants. Every static accessor goes through getInstance, so the first call
 * to any of them creates the shared instance. The instance accessors index slots directly, so an
 * index outside 0 to 19 throws ArrayIndexOutOfBoundsException.
 */
package com.BrasaLin.Refraction.DelayTime;

public class DelayTimeLabels
{
    /**
     * Fifteen entries: indices 8, 11, 13 and 14 serve only as slot prefixes in the constructor,
     * and the other eleven back the public constants.
     */
    private static final String[] labelNames;
    public static final String labelC;
    public static final String labelB;
    public static final String labelG;
    public static final String labelI;
    public static final String labelK;
    public static final String labelD;
    public static final String labelE;
    public static final String labelF;
    public static final String labelA;
    public static final String labelJ;
    public static final String labelH;
    public Slot[] slots;
    /**
     * Null until the first getInstance call creates it.
     */
    protected static DelayTimeLabels instance;
    
    static {
        // the labels are stored XOR-encoded in two packed runs and decoded once at class load
        final String[] decoded = new String[15];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        // Each run is a sequence of length-prefixed strings: chunkLength is the size of the
        // current string, and the char just past each string gives the next length.
        char chunkLength = '\u0019';
        int pos = -1;
        // Run-wide key that is combined by XOR with a per-position mask before being applied to
        // each char.
        int key = 39;
        boolean secondRun = false;
        while (true) {
            ++pos;
            if (packedLength == 0) break;
            final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; ++n) {
                final int mask;
                // The mask cycles with period seven over the char position within the string; e.g.
                // position 9 uses 9 % 7 = 2, mask 51, so in the first run that char is XORed with
                // 39 ^ 51 = 20.
                switch (n % 7) {
                    case 0: mask = 45; break;
                    case 1: mask = 63; break;
                    case 2: mask = 51; break;
                    case 3: mask = 17; break;
                    case 4: mask = 33; break;
                    case 5: mask = 27; break;
                    default: mask = 67; break;
                }
                chars[n] = (char)(chars[n] ^ (key ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            // Advance past the string just built; if data remains, the char at the new position is
            // the next length, and the ++pos at the top of the loop steps over it.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondRun) {
                break;
            }
            // Start the second run with its own first length and key 60; secondRun makes the loop
            // stop once that run is used up.
            packed = "";
            packedLength = "".length();
            chunkLength = '\r';
            pos = -1;
            key = 60;
            secondRun = true;
        }
        labelNames = decoded;
        labelC = labelNames[5];
        labelB = labelNames[7];
        labelG = labelNames[2];
        labelI = labelNames[10];
        labelK = labelNames[4];
        labelD = labelNames[9];
        labelE = labelNames[6];
        labelF = labelNames[3];
        labelA = labelNames[0];
        labelJ = labelNames[1];
        labelH = labelNames[12];
        instance = null;
    }
    
    /**
     * The loop flag from DelayTimeContext.primaryFlag() is read once; the loop moves on to the
     * next slot only while it is nonzero, otherwise only slot 0 is filled and the other slots stay
     * null. For slot 3 the key is labelNames[13] + "3".
     */
    protected DelayTimeLabels() {
        this.slots = new Slot[20];
        for (int i = 0, n = DelayTimeContext.primaryFlag(); i < this.slots.length; ++i) {
            this.slots[i] = new Slot();
            this.slots[i].key = String.valueOf(DelayTimeLabels.labelNames[13]) + Integer.toString(i);
            this.slots[i].name = String.valueOf(DelayTimeLabels.labelNames[8]) + Integer.toString(i);
            this.slots[i].unit = String.valueOf(DelayTimeLabels.labelNames[14]) + Integer.toString(i);
            this.slots[i].title = String.valueOf(DelayTimeLabels.labelNames[11]) + Integer.toString(i);
            if (n == 0) {
                break;
            }
        }
    }
    
    /**
     * If construction throws, the stack trace is printed and null is returned, so the static *At
     * accessors would then throw NullPointerException.
     */
    public static DelayTimeLabels getInstance() {
        try {
            if (DelayTimeLabels.instance == null) {
                DelayTimeLabels.instance = new DelayTimeLabels();
            }
            return DelayTimeLabels.instance;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Throws NullPointerException if slot i was never filled by the constructor.
     */
    public String getName(final int i) {
        return this.slots[i].name;
    }
    
    public static String getNameAt(final int i) {
        return getInstance().getName(i);
    }
    
    public String getUnit(final int i) {
        return this.slots[i].unit;
    }
    
    public static String getUnitAt(final int i) {
        return getInstance().getUnit(i);
    }
    
    public String getTitle(final int i) {
        return this.slots[i].title;
    }
    
    public static String getTitleAt(final int i) {
        return getInstance().getTitle(i);
    }
    
    public String getKey(final int i) {
        return this.slots[i].key;
    }
    
    public static String getKeyAt(final int i) {
        return getInstance().getKey(i);
    }
    
    /**
     * Inner class, so each Slot holds a reference to its enclosing DelayTimeLabels; its fields are
     * package-private and set only in the constructor.
     */
    protected class Slot
    {
        String key;
        String name;
        String unit;
        String title;
    }
}
