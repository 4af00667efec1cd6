package com.BrasaLin.Tools;

import com.PecosCore.Map.HashKey_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JFrame;

public class FontCatalog {

    public static final Font fontTiny;

    public static final Font fontSmall;

    public static final Font fontMedium;

    public static final Font fontLarge;

    public static final Font fontXLarge;

    public static final Font fontHuge;

    public static final Font fontSmallAlt;

    /**
     * A mapping of fonts derived from {@link #baseFont} specific to integer
     * values as keys.
     */
    protected HashMap<HashKey_Integer, Font> sizedFontCache = new HashMap<>();

    /**
     * A reusable key for looking up cached fonts.
     */
    protected HashKey_Integer sizeKey = new HashKey_Integer(0);

    /**
     * The base font loaded from the application frame.
     */
    protected Font baseFont;

    /*
     * Singleton Infrastructure
     */

    /**
     * The singleton instance of this class.
     */
    protected static FontCatalog instance;

    static {
        // The font family names are stored encoded.
        String[] fontNames = new String[3];
        decodeSegment("", '\t', 75, fontNames, 0);
        fontTiny = new Font(fontNames[2], 0, 10);
        fontSmall = new Font(fontNames[0], 0, 10);
        fontMedium = new Font(fontNames[0], 0, 12);
        fontLarge = new Font(fontNames[0], 0, 14);
        fontXLarge = new Font(fontNames[0], 0, 16);
        fontHuge = new Font(fontNames[0], 0, 20);
        fontSmallAlt = new Font(fontNames[1], 0, 10);
        instance = null;
    }

    /**
     * Decodes a run of length-prefixed chunks from the source into the target
     * array, starting at the given count.
     *
     * @return The number of entries in the target after decoding.
     */
    private static int decodeSegment(String source, char firstLength, int key, String[] target, int count) {
        int[] mask = { 97, 86, 10, 8, 111, 47, 30 };
        int length = source.length();
        char chunkLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            if (length == 0) return count;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
            }
            target[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) {
                return count;
            }
            chunkLength = source.charAt(position);
        }
    }
    

    /**
     * The hidden required constructor for this singleton class.
     */
    protected FontCatalog() {

        try {
        	
            JFrame appFrame = SharedApplicationData.singleton().appFrame();
            
            baseFont = appFrame.getFont();
            
            sizedFontCache.put(new HashKey_Integer(0), baseFont);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Returns the singleton instance of this class.
     * 
     * @return The singleton instance of this class.
     */
    public static FontCatalog getInstance() {

        try {

            if (instance == null) {
                instance = new FontCatalog();
            }

            return instance;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Returns the shared font derived from the base font with the specified
     * point size modifier. -OR- The base font if there was an error.
     * 
     * @param aSize
     *            The value by which to modify the base font's point size.
     * 
     * @return The shared font derived from the base font with the specified
     *         point size modifier. -OR- The base font if there was an error.
     */
    public static Font getSizedFont(int aSize) {
        
        try {
            
            return getInstance().deriveSizedFont(aSize);
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }

    protected Font deriveSizedFont(int aSize) {

        try {

            sizeKey.value = aSize;

            if (sizedFontCache.containsKey(sizeKey)) {
                return sizedFontCache.get(sizeKey);
            }

            Font derivedFont = new Font(baseFont.getName(), baseFont.getStyle(), baseFont.getSize() + aSize);

            sizedFontCache.put(new HashKey_Integer(aSize), derivedFont);

            return derivedFont;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return baseFont;
    }

}
