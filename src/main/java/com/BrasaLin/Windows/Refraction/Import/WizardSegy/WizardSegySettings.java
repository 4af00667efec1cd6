package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.PecosFile;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class WizardSegySettings {

    /**
     * A class to hold the information for a single SEGY field.
     */
    public static class FieldMapping {
        public int sourceIndex = 1;
        public int targetIndex = 1;
        public int width = 1;
        public int scale = 1;
        public String label = "";
        public String unit = "";
        public String format = "";
    }

    /**
     * Name.
     */
    public String name;
    /**
     * Title.
     */
    public String title;
    /**
     * Description.
     */
    public String description;
    /**
     * Header names.
     */
    public ArrayList<String> headerNames;
    /**
     * The SEGY File Dictionary.
     */
    public Segy_Dictionary dictionary;
    /**
     * Is file valid flag.
     */
    public boolean validated;
    /**
     * Is modified flag.
     */
    public boolean dirty;
    /**
     * Number of stacked shots.
     */
    public int stackCount;
    /**
     * Automatic detection of shots.
     */
    public boolean autoDetect;
    /**
     * Reverse order flag.
     */
    public boolean reverse;
    /**
     * Near offset.
     */
    public float minOffset;
    /**
     * Interval.
     */
    public float interval;
    /**
     * Is input pre-stack.
     */
    public boolean preStack;
    /**
     * Far offset.
     */
    public float maxOffset;
    /**
     * Direct arrival velocity.
     */
    public float velocityLow;
    /**
     * Creation of preview file.
     */
    public boolean preview;
    /**
     * Station interval.
     */
    public float stepSize;
    /**
     * Array spacing.
     */
    public float spacing;
    /**
     * Assume traces are in OFFSET order.
     */
    public boolean sorted;
    /**
     * Trace offset.
     */
    public int traceOffset;
    /**
     * Maximum number of traces.
     */
    public int traceLimit;
    /**
     * Use headers flag.
     */
    public boolean useHeaders;
    /**
     * Search window start time.
     */
    public float startTime;
    /**
     * Search window end time.
     */
    public float endTime;
    /**
     * Sort on offset flag.
     */
    public boolean sortByOffset;
    /**
     * First break window length.
     */
    public float firstBreakWindow;
    /**
     * Start index.
     */
    public int startIndex;
    /**
     * End index.
     */
    public int endIndex;
    /**
     * List of fields.
     */
    public ArrayList<FieldMapping> layers = new ArrayList<>();
    /**
     * Pecos file whose entries the Echos import's field mapping offers.
     */
    public PecosFile pecosFile;
    private static int flag;
    private static final String[] lookupStrings;

    static {
        String[] decoded = new String[44];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        setFlag(0);
        char chunkLength = '\u000b';
        int position = -1;
        outer:
        while (true) {
            int key = 67;
            position++;
            if (packedLength == 0) { lookupStrings = decoded; break outer; }
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 46;
                            break;
                        case 1:
                            mask = 111;
                            break;
                        case 2:
                            mask = 81;
                            break;
                        case 3:
                            mask = 115;
                            break;
                        case 4:
                            mask = 84;
                            break;
                        case 5:
                            mask = 57;
                            break;
                        default:
                            mask = 92;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                decoded[count++] = value;
                if (stage == 0) {
                    if ((position += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(position);
                    } else {
                        lookupStrings = decoded;
                        break outer;
                    }
                } else {
                    if ((position += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u000b';
                    position = -1;
                }
                key = 58;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    public WizardSegySettings() {
        title = lookupStrings[13];
        description = lookupStrings[6];
        headerNames = null;
        dictionary = new Segy_Dictionary();
        validated = false;
        dirty = false;
        stackCount = 2;
        autoDetect = false;
        reverse = false;
        minOffset = 2000F;
        interval = 4F;
        preStack = false;
        maxOffset = 5000F;
        velocityLow = 200F;
        preview = false;
        stepSize = 100F;
        spacing = 10F;
        sorted = false;
        traceOffset = 0;
        traceLimit = 50000;
        useHeaders = false;
        startTime = 0F;
        endTime = 50000F;
        sortByOffset = false;
        firstBreakWindow = 25F;
        startIndex = 0;
        endIndex = 0;

        int checkFlag = getFlag();

        if (checkFlag != 0)
            com.BrasaLin.Refraction.RefractionContext.setState(new int[4]);

    }

    /**
     * Writes the parameters.
     *
     * @param param parameter tree
     */
    public void save(ParameterTree param) {
        try {
            try {
                param.string_put(lookupStrings[35], name);
                param.string_put(lookupStrings[26], title);
                param.string_put(lookupStrings[9], description);
                // If the header names are not null...
                if (headerNames != null) {
                    // Create string list for the names...
                    param.stringList_put(lookupStrings[19], headerNames);
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }

            param.string_put(lookupStrings[7], dictionary.getFileName());
            param.double_put(lookupStrings[11], firstBreakWindow);
            param.double_put(lookupStrings[25], minOffset);
            param.double_put(lookupStrings[23], interval);
            param.double_put(lookupStrings[21], maxOffset);
            param.double_put(lookupStrings[2], velocityLow);
            param.double_put(lookupStrings[42], stepSize);
            param.double_put(lookupStrings[29], spacing);
            param.double_put(lookupStrings[5], startTime);
            param.double_put(lookupStrings[10], endTime);
            param.bool_put(lookupStrings[16], sortByOffset);
            param.bool_put(lookupStrings[17], autoDetect);
            param.bool_put(lookupStrings[32], reverse);
            param.bool_put(lookupStrings[12], preStack);
            param.bool_put(lookupStrings[3], preview);
            param.bool_put(lookupStrings[0], useHeaders);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * Reads the parameters.
     *
     * @param param parameter tree
     */
    public void load(ParameterTree param) {

        try {
            // Get the name...
            name = param.string_get(lookupStrings[37], lookupStrings[24]);
            // Get the title...
            title = param.string_get(lookupStrings[30], lookupStrings[1]);
            // Get the description...
            description = param.string_get(lookupStrings[39], lookupStrings[1]);
            // Get list of header names from the string list parameter...
            headerNames = param.stringList_get(lookupStrings[31]);

            // Get the SEGY dictionary File name.
            String dictionaryFile = param.string_get(lookupStrings[40], lookupStrings[1]);
            // Set the SEGY dictionary...
            dictionary.setOpenFileName(dictionaryFile);

            // Get the first break window length...
            firstBreakWindow = (float) param.double_get(lookupStrings[8], 25.0);

            // Get the minimum offset...
            minOffset = (float) param.double_get(lookupStrings[41], 1000.0);
            // Get the interval...
            interval = (float) param.double_get(lookupStrings[4], 4.0);

            // Get the maximum offset...
            maxOffset = (float) param.double_get(lookupStrings[22], 5000.0);
            // Get the direct arrival velocity...
            velocityLow = (float) param.double_get(lookupStrings[18], 300.0);

            // Get the station interval...
            stepSize = (float) param.double_get(lookupStrings[27], 10.0);
            // Get the array spacing...
            spacing = (float) param.double_get(lookupStrings[43], 10.0);

            // Get the start time...
            startTime = (float) param.double_get(lookupStrings[36], 0.0);
            // Get the end time...
            endTime = (float) param.double_get(lookupStrings[15], 10000.0);

            // Get the sort by offset flag...
            sortByOffset = param.bool_get(lookupStrings[34], false);
            // Get the auto-detect flag...
            autoDetect = param.bool_get(lookupStrings[28], true);
            // Get the reverse flag...
            reverse = param.bool_get(lookupStrings[33], false);
            // Get the pre-stack flag...
            preStack = param.bool_get(lookupStrings[20], false);
            // Get the preview flag...
            preview = param.bool_get(lookupStrings[14], false);
            // Get the use headers flag...
            useHeaders = param.bool_get(lookupStrings[38], false);

        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }

    }

    /**
     * Set method for flag
     *
     * @param newFlag new value of flag
     */
    public static void setFlag(int newFlag) {
        flag = newFlag;
    }

    /**
     * Get method for flag
     *
     * @return flag
     */
    public static int getFlag() {
        return flag;
    }

    /**
     * Returns 49 when the flag is clear, otherwise 0.
     *
     * @return check code
     */
    public static int getCheckCode() {
        return (getFlag() == 0) ? 49 : 0;
    }

    private static Exception wrapException(Exception e) {
        return e;
    }
}
