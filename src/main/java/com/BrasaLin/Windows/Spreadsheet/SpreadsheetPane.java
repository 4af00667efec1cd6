/*
 * Builds a side-by-side panel: the left side stacks a file selector and a button over a stretch,
 * and the right side holds an empty vertical layout. A change in the selector or a click on the
 * button both lead to refresh, which reads the selected path and checks its ending against two
 * table entries. Every label and suffix comes from the static string table, which is filled once
 * when the class loads. Failures are passed to ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Spreadsheet;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

@SuppressWarnings("unused")
public class SpreadsheetPane
	extends JSplitPane
	implements ActionListener, GenericObjectListener.Listener, ApplicationFrame
{
	///////////////////OVERRIDE
	@Override
	public String getTitle()
	{return stringTable[3];}

	@Override
	public String getTooltip()
	{return stringTable[4];}

	@Override
	public String getHeading()					
	{return stringTable[6];}

	@Override
	public boolean isClosable()						
	{return false;}

	
	///////////////////DATA
	//GUI
	protected FileSelectorWidget sheetPanel;
	protected JButton actionButton;
	
	
	///////////////////MAIN
	public SpreadsheetPane()
	{
		// The super call must come first, and it fixes the two children as left and right rather
		// than top and bottom.
		super(JSplitPane.HORIZONTAL_SPLIT);
		// A failure while building is logged, so the constructor still returns a pane, possibly
		// with a side missing.
		try
		{
			//GUI
			this.setLeftComponent(buildLeftPane());
			this.setRightComponent(buildRightPane());
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	protected JComponent buildLeftPane()
	{
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			{
				// This pane is passed in as the listener, so selector changes arrive in
				// handleGenericObjectListener; refresh dereferences this field and so needs it
				// set.
				this.sheetPanel = new FileSelectorWidget(false, false, 0, stringTable[0], this);
				{
					panel.addComponent(this.sheetPanel, 0);	
					this.actionButton = panel.createButton(stringTable[2], this, 0);	
				}
				// The stretch sits after the controls, so the spare height goes below them.
				panel.addStretch(10);
			}
			// The right pane applies the same -2 change, so both sides use the same font size.
			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
			return panel;
		}
		catch(Exception e)
		{ExceptionMonitor.add(e); return null;}
	}
	protected JComponent buildRightPane()
	{
		try
		{
			// Nothing in this class adds children to the right side.
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			
			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
			return panel;
		}
		catch(Exception e)
		{ExceptionMonitor.add(e); return null;}
	}
	
	/**
	 * Both flags are constant true; refresh reads one or the other depending on the path's ending.
	 */
	public boolean isAutoRefresh()	 {return true;}
	public boolean isAutoApply() {return true;}
	
	public void refresh()
	{
		try
		{
			// If getPath returns null, the endsWith call throws and the catch below logs it.
			String path = this.sheetPanel.getPath();			
			if(path.endsWith(stringTable[1]))
			{
				boolean b = this.isAutoRefresh();
			}
			if(path.endsWith(stringTable[5]))
			{
				boolean b = this.isAutoApply();
			}
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}

	public void handleGenericObjectListener(Object object, Object value)
	{
		try
		{
			// The identity test means that only notices from this pane's own selector cause a
			// refresh.
			if(object == this.sheetPanel) refresh();
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource()==this.actionButton) refresh();
		}
		catch(Exception ex)
		{ExceptionMonitor.add(ex);}
	}

	
	///////////////////////STRINGS
	private static int[] keyTable;
	private static final String[] stringTable;
	/**
	 * The key array is static and shared by every instance, and getKeys hands back that same
	 * reference.
	 */
	public static void setKeys(int[] k) {keyTable=k;}
	public static int[] getKeys() {return keyTable;}
	// decodes the string table from length-prefixed, xor-masked chunks
	static
	{
		String[] strings = new String[7];
		int[] keys = new int[1];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		setKeys(keys);
		// The first part starts with a chunk length of 23 and a seed of 28; position starts at -1
		// because the loop adds one before reading, so the first chunk begins at 0.
		int chunkLength = 23;
		int position = -1;
		int seed = 28;
		boolean secondPart = false;
		while(true)
		{
			position++;
			if(dataLength==0) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
					case 0: mask = 116; break;
					case 1: mask = 37; break;
					case 2: mask = 127; break;
					case 3: mask = 34; break;
					case 4: mask = 63; break;
					case 5: mask = 27; break;
					default: mask = 120; break;
				}
				// The mask cycles through seven values by index; for example, index 0 of the first
				// part uses 28^116 = 104, and index 8 uses 28^37 = 57.
				chars[index] = (char)(chars[index] ^ (seed ^ mask));
			}
			strings[count++] = new String(chars).intern();
			// After a chunk, the character that follows it gives the next chunk's length, and the
			// loop's increment then skips it: a chunk at 0..22 puts the length at 23 and the next
			// chunk at 24.
			if((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			// Once the first part runs out, the loop starts the second part with length 4 and seed
			// 32; after the second part it ends.
			if(secondPart) break;
			data = "";
			dataLength = "".length();
			chunkLength = 4;
			position = -1;
			seed = 32;
			secondPart = true;
		}
		// Any slot that no chunk filled stays null.
		stringTable = strings;
	}

}
