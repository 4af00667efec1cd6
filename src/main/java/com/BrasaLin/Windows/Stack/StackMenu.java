/*
 * Adds a menu to the given menu bar and registers this object as the listener on every item it
 * creates. actionPerformed picks the action by comparing the event source with the item fields.
 * Exit sends a window-closing event to the shared application frame. Export loads shot ensembles
 * through the RefractionContext singleton and writes them with an XtGeo writer. The remaining
 * items ask the shared component manager to show a pane, given its class name, a title and a
 * tooltip. Labels come from the static string table, which is built when the class loads.
 */
package com.BrasaLin.Windows.Stack;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePane;
import com.BrasaLin.Windows.LWRS.SemblancePane;
import com.BrasaLin.Windows.Synthetic.SyntheticSignalPanel;
import com.BrasaLin.Windows.Volume.VolumePane;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

@SuppressWarnings("unused")
public class StackMenu
	implements java.awt.event.ActionListener
{
	protected JMenu stackMenu;
	protected JMenuItem settingsItem;
	protected JMenuItem aboutItem;
	protected JMenuItem toolItem;
	protected JMenuItem syntheticItem;
	protected JMenuItem lwrsItem;
	protected JMenuItem volumeItem;
	protected JMenuItem java2DItem;
	protected JMenuItem exportItem;
	protected JMenuItem exitItem;
	
	///////////////////MAIN
	public StackMenu(JMenuBar menuBar)
	{
		//GUI
		{
			// The menu is created outside the try, so a failure here leaves the constructor; only
			// building the items is guarded.
			this.stackMenu = new JMenu(stringTable[14]);
			try
			{
				//add to menu
				{
					menuBar.add(this.stackMenu);

					// The order of these calls is the order shown in the menu, with a separator
					// after the about item.
					this.settingsItem = this.createItem(stackMenu, stringTable[16]);
					this.aboutItem = this.createItem(stackMenu, stringTable[10]);
					this.stackMenu.addSeparator();
					this.java2DItem = this.createItem(stackMenu, stringTable[0]);
					this.volumeItem = this.createItem(stackMenu, stringTable[7]);
					this.lwrsItem = this.createItem(stackMenu, stringTable[15]);
					this.syntheticItem = this.createItem(stackMenu, stringTable[18]);
					this.exportItem = this.createItem(stackMenu, null);
					this.exitItem = this.createItem(stackMenu, null);
				}
			}
			catch(Exception e)
			{ExceptionMonitor.add(e);}
		}
	}
	
	/**
	 * If creation fails this returns null, and that field then never matches an event source in
	 * actionPerformed.
	 */
	protected JMenuItem createItem(JMenu theStackMenu, String string)
	{
		try
		{
			//get
			JMenuItem item = new JMenuItem(string);
			//add to group
			theStackMenu.add( item );
			//set listeners
			item.addActionListener(this);
			//return
			return item;
		}
		catch(Exception e)
		{ExceptionMonitor.add(e); return null;}
	}
	
	/**
	 * The exception is caught and logged inside, so despite the throws clause, callers never
	 * receive it.
	 */
	protected void failWithError() throws Exception
	{
		try {throw new Exception(stringTable[5]);}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	protected void exportShotsToFile()
	{
		String[] selections = StackSelector.getSelectorStrings();
		try
		{
			//get file location
			String path = Tools_Chooser.getFileName();
			//get shot table
			Table_Abstract shotTable = RefractionContext.getInstance().shotTable();
			// The shot column is looked up by name; the first row's shot number is used here only
			// to learn the sample count.
			int shotColumn = shotTable.column_indexOfColumn(stringTable[17]);
			int shotNumber = shotTable.getInt(0, shotColumn);
			//get ensemble of the first shot
			Ensemble ensemble = new Ensemble();
			RefractionContext.getInstance().ensemble_Shot(ensemble, shotNumber, true);
			//get sample count of first trace
			EnsembleTrace trace = ensemble.trace(0);
			// The sample count of the first trace of the first shot is set once for the whole
			// file.
			int sampleCount = trace.data().length();
			//create file exporter
			int shotCount = Math.min(100, shotTable.row_count());
			com.BrasaLin.Seismic.XtGeo.XtGeoWriter xtgeo = new com.BrasaLin.Seismic.XtGeo.XtGeoWriter(path, sampleCount);
			//create file
			{
				// The header receives the shot count, so the count has to be known before any
				// ensemble is written.
				xtgeo.writeHeader(stringTable[3], stringTable[20], shotCount);
				for(int rowIndex = 0; rowIndex<shotCount; rowIndex++)
				{
					try
					{
						//collect shot data
						shotNumber = shotTable.getInt(rowIndex, shotColumn);
						// The same Ensemble object is refilled for each shot instead of a new one
						// being made.
						RefractionContext.getInstance().ensemble_Shot(ensemble, shotNumber, true);
						xtgeo.writeEnsemble(ensemble, shotNumber, -9999, -9999);
						//report to screen
						System.out.println(String.format(stringTable[6], rowIndex,shotTable.row_count()));
						if(selections != null) return;
					}
					catch(Exception e) {throw wrapException(e);}
				}
			}
			//close file
			xtgeo.close(); 
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	protected void exit()
	{
		// Sending WINDOW_CLOSING runs the frame's own close handling, as if the user had closed
		// the window.
		JFrame frame = SharedApplicationData.singleton().appFrame();
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}

			
	
	/////////////////////////ACTIONS
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		try
		{
			//get manager
			IComponentManager componentManager = 
					SharedApplicationData.singleton().getComponentManager();
			//action
			if(exitItem==e.getSource()) {exit(); return;}
			if(exportItem==e.getSource()) {exportShotsToFile(); return;}
			// Each pane branch passes the pane's class name, a title string, a tooltip string and
			// true to the component manager.
			if(e.getSource() == volumeItem) {componentManager.showComponent(VolumePane.class.getName(), stringTable[7], stringTable[11], true); return;}
			if(e.getSource() == lwrsItem) {componentManager.showComponent(SemblancePane.class.getName(), stringTable[15], stringTable[13], true); return;}
			if(e.getSource() == java2DItem) {componentManager.showComponent(EnsemblePane.class.getName(), stringTable[1], stringTable[9], true); return;}
			if(e.getSource() == aboutItem) {componentManager.showComponent(AboutPane.class.getName(), stringTable[19], stringTable[2], true); return;}
			if(e.getSource() == settingsItem) {componentManager.showComponent(SettingsPane.class.getName(), stringTable[8], stringTable[4], true); return;}
			if(e.getSource() == syntheticItem) {componentManager.showComponent(SyntheticSignalPanel.class.getName(), stringTable[18], stringTable[12], true); return;}
		}
		catch(Exception exception)
		{ExceptionMonitor.add(exception);}		
	}
	
	/**
	 * The exception is returned unchanged, so a failure on any row leaves the loop and reaches the
	 * outer catch.
	 */
	private static Exception wrapException(Exception e)
	{
		return e;
	}
	
	
	///////////////////////STRINGS
	private static final String[] stringTable;
	// decodes the string table from length-prefixed, xor-masked chunks
	static
	{
		// Twenty-one slots, matching the indexes 0 to 20 used above.
		String[] strings = new String[21];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The first part uses a chunk length of 24 and a seed of 89, and the second uses 14 and
		// 36; at index 0 of the first part, 89^89 = 0, so that character passes through unchanged.
		int chunkLength = 24;
		int position = -1;
		int seed = 89;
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
					case 0: mask = 89; break;
					case 1: mask = 107; break;
					case 2: mask = 27; break;
					case 3: mask = 91; break;
					case 4: mask = 53; break;
					case 5: mask = 112; break;
					default: mask = 58; break;
				}
				chars[index] = (char)(chars[index] ^ (seed ^ mask));
			}
			strings[count++] = new String(chars).intern();
			// As in the other table, the character after each chunk gives the next chunk's length.
			if((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if(secondPart) break;
			data = "";
			dataLength = "".length();
			chunkLength = 14;
			position = -1;
			seed = 36;
			secondPart = true;
		}
		stringTable = strings;
	}
}
