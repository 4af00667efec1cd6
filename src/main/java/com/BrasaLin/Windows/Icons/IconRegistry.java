/*
 * Lazily builds one shared instance that loads seven Swing icons from classpath resources and
 * hands them out through static getters. Each icon is resolved by loadResource, which puts entry 1
 * of the static path table in front of another entry of that table, so the static block must have
 * filled the table before the first getInstance call. A static flag, reset to false at class load,
 * is read and changed through its own accessors.
 */
package com.BrasaLin.Windows.Icons;

import com.PecosCore.Shared.ExceptionMonitor;

import java.net.URL;

import javax.swing.ImageIcon;

public class IconRegistry {
	
	//-------------------------------------------
	// Shared Icons
	//-------------------------------------------
	protected ImageIcon iconA;
	protected ImageIcon iconB;
	protected ImageIcon iconC;
	protected ImageIcon iconD;
	protected ImageIcon iconE;
	protected ImageIcon iconF;
	protected ImageIcon iconG;
	
	
	/**
	 * Looks up the path table prefix plus the given name through Class.getResource, relative to
	 * this class. For a prefix P and a name N it resolves P+N. A missing resource gives null. An
	 * exception is logged and also gives null.
	 */
	public URL loadResource( String name )
	{
		URL output = null;
		
		try {
			output = IconRegistry.class.getResource( resourcePaths[1] + name );
			
		}catch (Exception E) {
			ExceptionMonitor.add(E);
		}
		
		return output;
	}

	
	
	//-------------------------------------------
	// Accessors
	//-------------------------------------------
	public static ImageIcon getIconD() {
		return getInstance().iconD;
	}
	
	public static ImageIcon getIconE() {
		return getInstance().iconE;
	}
	
	public static ImageIcon getIconA() {
		return getInstance().iconA;
	}
	
	public static ImageIcon getIconB() {
		return getInstance().iconB;
	}
	
	public static ImageIcon getIconC() {
		return getInstance().iconC;
	}
	
	public static ImageIcon getIconF() {
		return getInstance().iconF;
	}
	
	public static ImageIcon getIconG() {
		return getInstance().iconG;
	}
	
	
	
	//-------------------------------------------------
	// Construction 
	//-------------------------------------------------
	protected IconRegistry()
	{
		// Icons are built one after another in this order. If any step throws, the exception is
		// logged and the icons after it stay null, so a getter can return null.
		try {
			
			// Entries 0 and 2 to 7 each name one icon, in an order that does not follow the field
			// letters. Entry 1 is only the prefix added in loadResource.
			iconA = new ImageIcon( ( loadResource( resourcePaths[7] ) ) );
			iconC = new ImageIcon( ( loadResource( resourcePaths[0] ) ) );
			iconB = new ImageIcon( ( loadResource( resourcePaths[2] ) ) );
			iconD = new ImageIcon( ( loadResource( resourcePaths[3] ) ) );
            iconE = new ImageIcon( ( loadResource( resourcePaths[5] ) ) );
            iconF = new ImageIcon( ( loadResource( resourcePaths[6] ) ) );
            iconG = new ImageIcon( ( loadResource( resourcePaths[4] ) ) );
			
			
		}catch (Exception E) {
	    	ExceptionMonitor.add(E);
		}
		
	}
	
	
	
	protected static IconRegistry instance = null;
	public static IconRegistry getInstance()
	{
		try {
            
            // Only the first call constructs the instance. If construction throws, the exception
            // is logged, null is returned and the field stays unset, so a later call tries again.
            if (instance == null)
            {
            	instance = new IconRegistry();
            }
            
        }catch (Exception E) {
        	ExceptionMonitor.add(E);
        	return null;
        }
		
		return instance;
	}
	
	
	private static final String[] resourcePaths;
    static {
    	setInitialized( false );
    	
    	// Two encoded blocks of length-prefixed chunks, each chunk XOR-masked with key 74
    	final int[] mask = { 35, 21, 39, 31, 61, 109, 51 };
    	String[] decoded = new String[8];
    	int count = 0;
    	String encoded = "";
    	int chunkLength = 11;
    	int index = -1;
    	boolean secondBlock = false;
    	
    	// Each pass reads chunkLength chars from index. The char right after a chunk holds the
    	// next chunk's length, and the increment at the top of the loop steps past it. For
    	// example, a chunk of 11 covers positions 0 to 10, position 11 gives the next length, and
    	// the next chunk starts at 12. When the first block is used up, the walk restarts once on
    	// a second block.
    	while (true) {
    		index++;
    		if (encoded.length() == 0) break;
    		char[] chars = encoded.substring( index, index + chunkLength ).toCharArray();
    		for (int k = 0; k < chars.length; k++) {
    			// The mask entry is chosen by position modulo 7, so position 8 uses mask[1]: 74 ^
    			// 21 = 95.
    			chars[k] = (char) (chars[k] ^ (74 ^ mask[k % 7]));
    		}
    		decoded[count++] = new String( chars ).intern();
    		
    		index += chunkLength;
    		if (index < encoded.length()) {
    			chunkLength = encoded.charAt( index );
    		} else if (!secondBlock) {
    			secondBlock = true;
    			encoded = "";
    			chunkLength = 11;
    			index = -1;
    		} else {
    			break;
    		}
    	}
    	
    	resourcePaths = decoded;
    }       
	
	/**
	 * This initializer runs after the static block above, in textual order, so the flag starts as
	 * false.
	 */
	private static boolean initialized = false;
	public static void setInitialized( boolean flag )
	{
    	initialized = flag;
    }
    
    public static boolean isInitialized()
    {
    	return initialized;
    }
    
    public static boolean isUninitialized()
    {
    	return !isInitialized();
    }
    
    
}
