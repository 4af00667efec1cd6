/*
 * Builds a menu with three items on the menu bar it is given and handles their clicks itself,
 * since it is registered as the action listener of each item. A click either opens the
 * HybridGliPanel component through the shared component manager, prompts for a name and opens a
 * new project in the RefractionContext singleton, or shows an information dialog. Every label and
 * message comes from the strings table filled by the static initializer, which must run before the
 * constructor reads it. Exceptions are passed to ExceptionMonitor rather than thrown to the
 * caller.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.HybridGliDt.ProjectAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class RefractionMenu implements ActionListener
{
	protected JMenu menu;
	protected JMenuItem aboutItem;
	protected JMenuItem createItem;
	protected JMenuItem showItem;
	
	/**
	 * Filled once by the static initializer; the code reads it by fixed indexes from 0 to 14.
	 */
	private static final String[] strings;
	public RefractionMenu(JMenuBar bar)
	{
		menu = new JMenu(strings[0]);
		try
		{
			bar.add(menu);
			showItem = addMenuItem(menu, strings[1]);
			createItem = addMenuItem(menu, strings[5]);
			// If addMenuItem fails it returns null, so a field can stay null, and actionPerformed
			// will then match no click for it.
			aboutItem = addMenuItem(menu, strings[14]);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	// --- addMenuItem ---
	protected JMenuItem addMenuItem(JMenu menu, String name)
	{
		try
		{
			JMenuItem menuItem = new JMenuItem(name);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
		return null;
	}
	// === ActionListener ===
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			// Each branch returns after its action, so one click runs at most one handler.
			if(e.getSource()==showItem)
			{
				manager.showComponent(HybridGliPanel.class.getName(), strings[2], strings[6], true);
				return;
			}
			if(e.getSource()==createItem)
			{
				this.createProject();
				return;
			}
			if(e.getSource()==aboutItem)
			{
				this.showAbout();
			}
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	// --- createProject ---
	protected void createProject()
	{
		try
		{
			String name = JOptionPane.showInputDialog(null, strings[12], strings[5], JOptionPane.PLAIN_MESSAGE);
			// JOptionPane returns null when the prompt is cancelled or closed, so cancelling
			// creates nothing.
			if(name==null)
			{
				return;
			}
			if(name.length()<1)
			{
				return;
			}
			
			// The length is checked again because an input made only of spaces can become empty
			// once they are removed.
			name = Tools_Strings.removeSpace(name);
			
			if(name.length()<1)
				return;
			
			RefractionContext context = RefractionContext.getInstance();
			// The directory is joined to the name with no separator added here, so the result
			// depends on how getDirectory ends its path.
			String fullpath = context.getDirectory() + "" + name;
			
			// An existing path stops creation with an error dialog, so an existing project is
			// never opened through this route.
			if(Tools_FileSystem.exists_path(fullpath))
			{
				JOptionPane.showMessageDialog(null, strings[8], strings[11], JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			ProjectAction action = new ProjectAction();
			
			action.parameters.bool_put(strings[10], false);
			action.parameters.bool_put(strings[7], false);
			action.parameters.string_put(strings[4], name);
			
			// The action carries two flags set to false and the cleaned name; openProject receives
			// the whole action.
			context.openProject(action);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	// --- showAbout ---
	protected void showAbout()
	{
		try
		{
			String message = strings[9];
			message = message + strings[13];
			message = message + strings[3];
			JOptionPane pane = new JOptionPane();
			pane.setMessage(message);
			pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
			JDialog dialog = pane.createDialog(null, strings[14]);
			dialog.setVisible(true);
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	// Decodes the packed string table
	static
	{
		String[] table = new String[15];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\t';
		int index = -1;
		// Each pass cuts a chunk whose length comes from the character just before it, XORs every
		// character, interns the result and stores it in the next table slot.
		outer: while(true)
		{
			int key = 82;
			index++;
			// Stops at once when the packed text has no characters, leaving the table as it is.
			if(packedLength==0) { strings = table; break outer; }
			String chunk = packed.substring(index, index + chunkLength);
			int mode = -1;
			while(true)
			{
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				while(true)
				{
					if(charCount<=pos)
					{
						String value = new String(chars).intern();
						switch(currentMode)
						{
							case 0:
								table[count++] = value;
								if((index += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(index);
									break;
								}
								strings = table;
								break outer;
							// The first packed text ends here by switching to a second text with
							// key 58 and mode 0; case 0 then ends the whole decode.
							default:
								table[count++] = value;
								if((index += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(index);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '4';
								index = -1;
								break;
						}
						key = 58;
						index++;
						chunk = packed.substring(index, index + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch(pos % 7)
					{
						case 0:
							mask = 44;
							break;
						case 1:
							mask = 46;
							break;
						case 2:
							mask = 108;
							break;
						case 3:
							mask = 27;
							break;
						case 4:
							mask = 105;
							break;
						case 5:
							mask = 47;
							break;
						default:
							mask = 89;
							break;
					}
					// Example: at position 8, 8 % 7 is 1, so mask is 46, and with key 82 each such
					// character is XORed with 82 ^ 46 = 124.
					chars[pos] = (char)(chars[pos] ^ (key ^ mask));
					pos++;
				}
			}
		}
	}
}
