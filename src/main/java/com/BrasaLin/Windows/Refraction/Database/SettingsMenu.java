package com.BrasaLin.Windows.Refraction.Database;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SettingsMenu implements ActionListener
{

	protected JMenu 		menu;

	protected JMenuItem		updateItem;
	protected JMenuItem		refreshItem;
	
	
	public SettingsMenu(JMenuBar menubar)
	{
		menu = new JMenu(labels[2]);

		try
		{
			menubar.add(menu);
			
			updateItem = addItem(menu, labels[3]);			
			refreshItem = addItem(menu, labels[0]);
					
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected JMenuItem addItem(JMenu M, String caption)
	{
		try
		{
			JMenuItem MI = new JMenuItem(caption);
             M.add(MI);
             MI.addActionListener(this);
             
             return MI;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		
		return null;
	}
	
	
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			SharedApplicationData.singleton().getComponentManager();

            // both items store the flag and enable the picks manager
            if (e.getSource() == updateItem || e.getSource() == refreshItem) {
                SharedApplicationData.singleton().getParameterTree().bool_put
                    (labels[1], true);

                SharedApplicationData.singleton().saveParameterTree();

                com.BrasaLin.Refraction.PicksManager.getInstance();
                com.BrasaLin.Refraction.PicksManager.enabled = true;
                }

            if (e.getSource() == refreshItem)
                com.BrasaLin.Refraction.PicksManager.getInstance().stop();

            }
		catch(Exception d1) { ExceptionMonitor.add(d1); }
	}

    private static final String[] labels;

	static
	{
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u001b';
		int pos = -1;
		int key = 88;
		boolean lastBlock = false;

		// chunks after the first are prefixed by their length; each char is XOR-masked with the block key and a 7-step pattern
		while( true )
		{
			pos++;
			if(packedLength==0) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for( int k = 0; k < chars.length; k++ )
			{
				int mask;
				switch( k % 7 )
				{
					case 0: mask = 84; break;
					case 1: mask = 18; break;
					case 2: mask = 47; break;
					case 3: mask = 60; break;
					case 4: mask = 71; break;
					case 5: mask = 33; break;
					default: mask = 26; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();

			if( (pos += chunkLength) < packedLength )
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if( lastBlock )
				break;

			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0004';
			pos = -1;
			key = 70;
			lastBlock = true;
		}
		labels = decoded;
	}
}
