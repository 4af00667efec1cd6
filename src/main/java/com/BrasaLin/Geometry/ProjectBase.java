/*
 * Holds a project's common state: name, directory, parameter file and a cache of ASCII tables
 * loaded on demand. Values live in the parameter tree under the caller's key plus a meta or data
 * suffix; the setters save the whole file after each change, while getDataValue only adds a
 * default path in memory. Data values give the file paths behind the cached ASCII tables, and
 * flushAll writes each cached table back to its path. A static string array set through setStrings
 * is read by flushAll and by GeometryProject's load methods.
 */
package com.BrasaLin.Geometry;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.util.HashMap;

public class ProjectBase {
	public static String keyName;
	public static String keyPath;
	public static String keyFlag;
	
	public static String dataSuffix;
	public static String metaSuffix;
	private static final String[] constants;
    // decodes the packed string table: the first block with key 6, the second with key 53
    static {
        String[] t = new String[8];
        String data = "";
        int i = 0, s = -1, l = "".length(), m = 4, k = -1, p = 6;
        // Cleared before decoding, so getStrings returns null until a caller sets it.
        setStrings(null);
        for (;;) {
            k++;
            if (l == 0) break;
            String v = data.substring(k, k + m);
            t[i++] = new String(stringDecrypt(v.toCharArray(), p)).intern();
            if ((k += m) < l) {
                m = data.charAt(k);
                continue;
            }
            if (s == 0) {
                break;
            }
            data = "";
            l = "".length();
            m = 13;
            k = -1;
            s = 0;
            p = 53;
        }
        constants = t;
        
        // Key names and suffixes come from fixed positions of the decoded table.
        keyName = constants[0];
        keyPath = constants[5];
        keyFlag = constants[7];
        
        dataSuffix = constants[1];
        metaSuffix = constants[3];
    }
    
	protected boolean loaded = false;
	protected String name;
	protected String directory;
	protected String filePath;
	protected ParameterTree parameters = new ParameterTree();
	public HashMap<String, Table_Abstract> tables = new HashMap<>();
	/**
	 * Filled by getAsciiTable; flushAll writes only tables requested at least once.
	 */
	protected HashMap<String, AsciiFormat> asciiTables = new HashMap<>();
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDirectory() {
		return directory;
	}
	
	public ParameterTree getParameters() {
		return parameters;
	}
	
	public void save() {
		parameters.save(filePath);
	}

	/**
	 * Each call rewrites the whole parameter file.
	 */
	public void setMetaValue(String key, String value) {
		try {
			key += metaSuffix;
			parameters.string_put(key, value);
			save();
		} catch(Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}

	public String getMetaValue(String key) {
		try {
			key += metaSuffix;
			// The same default is returned whether the key is missing or the lookup throws.
			return parameters.string_get(key, constants[2]);
		} catch(Exception e1) {
			ExceptionMonitor.add(e1);
		}
		
		return constants[2];
	}

	public void setDataValue(String key, String value) {
		try {
			key += dataSuffix;
			parameters.string_put(key, value);
			save();
		} catch(Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}

	public String getDataValue(String key) {
		try {
			String dataKey = key + dataSuffix;
			// A missing data key gets a default path from the directory and the key, kept in
			// memory until the next save.
			if (!parameters.string_exists(dataKey)) {
				String path = directory + "" + key + constants[6];
				parameters.string_put(dataKey, path);
			}
			
			return parameters.string_get(dataKey, constants[4]);
		} catch(Exception e1) {
			ExceptionMonitor.add(e1);
		}
		
		return constants[2];
	}
	
	/**
	 * Returns the cached instance after the first call; a missing file yields an empty table that
	 * is still cached, and null comes back only if something throws.
	 */
	public AsciiFormat getAsciiTable(String key) {
		try {
			if (!asciiTables.containsKey(key)) {
				AsciiFormat table = new AsciiFormat();
				String path = getDataValue(key);
				if (Tools_FileSystem.exists_file(path)) {
					table.load(path);
				}
				// A freshly loaded table matches its file, so it starts unmodified.
				table.modified = false;
				
				asciiTables.put(key, table);
			}
			
			return asciiTables.get(key);
		} catch(Exception e1) {
			ExceptionMonitor.add(e1);
		}
		
		return null;
	}
	
	/**
	 * An exception from one table stops the remaining saves; with a string array set, only the
	 * first table is saved.
	 */
	public void flushAll() {
		String[] rethrowSetKamikaze = getStrings();
		try {		
			for (String key : asciiTables.keySet()) {
				getAsciiTable(key).save(getDataValue(key));
				if (rethrowSetKamikaze != null){
					return;
				}
			}
		} catch(Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}
	
	private static String[] strings;
	public static void setStrings(String[] strings) {
		ProjectBase.strings = strings;
	}
	
	public static String[] getStrings() {
		return ProjectBase.strings;
	}

	/**
	 * Same in-place scheme as GeometryProject's decoder with a different cycle of seven values.
	 */
	private static char[] stringDecrypt(char[] chars, int xorKey) {
		int n, i, i2;
		for(n = chars.length, i = 0; n > i; i++) {
			for (i2 = i; i2 < i + 1; i2++) {
				chars[i2] ^= xorKey;
				switch(i % 7) {
				case 0: chars[i2] ^= 50; break;
				case 1: chars[i2] ^= 41; break;
				case 2: chars[i2] ^= 29; break;
				case 3: chars[i2] ^= 105; break;
				case 4: chars[i2] ^= 78; break;
				case 5: chars[i2] ^= 28; break;
				default: chars[i2] ^= 68; break;
				}
			}
		}
		
		return chars;
	}

}
