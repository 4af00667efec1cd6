/*
 * Builds a two-tab Swing pane over one Segy and one Segy_Dictionary, both created here and shared
 * by the header tab and the DictionaryPanel tab. Titles come from a static array filled once at
 * class load.
 */
package com.BrasaLin.Windows.Segy;

import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;

import javax.swing.JTabbedPane;

public class SegyTabbedPane extends JTabbedPane {
	protected Segy segy;
	protected Segy_Dictionary segyDictionary;
	protected SegyHeaderPanel headerPanel;
	protected DictionaryPanel tracePanel;

	/**The tab titles.*/
	private final static String[] tabTitles;

	//Decodes the encoded tab titles.
	static{
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0011';
		int position = -1;
		while (true){
			position++;
			if (encodedLength == 0) break;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++){
				int mask;
				switch (index % 7){
				case 0: mask = 96; break;
				case 1: mask = 112; break;
				case 2: mask = 120; break;
				case 3: mask = 70; break;
				case 4: mask = 26; break;
				case 5: mask = 19; break;
				default: mask = 78; break;
				}
				// Each character is XORed with 15 ^ mask, the mask chosen by its index modulo 7.
				chars[index] = (char) (chars[index] ^ (15 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// The character after a chunk holds the next chunk's length; the increment at the loop
			// top steps past it.
			if ((position += chunkLength) >= encodedLength) break;
			chunkLength = encoded.charAt(position);
		}
		tabTitles = decoded;
	}
		
	public SegyTabbedPane(){
		super();
		segy = new Segy();
		segyDictionary = new Segy_Dictionary();
		
		try{
			headerPanel = new SegyHeaderPanel(segy, segyDictionary);
			tracePanel = new DictionaryPanel(segy, segyDictionary);
			
			this.addTab(tabTitles[1], headerPanel);
			this.addTab(tabTitles[0], tracePanel);
		}catch (Exception e){
			// Both panels are built before any tab is added, so a failure in either leaves the
			// pane with no tabs.
			ExceptionMonitor.add(e);
		}
		
	}
	

}
