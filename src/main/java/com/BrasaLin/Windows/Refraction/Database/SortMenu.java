/*
 * Builds a sort menu on the given menu bar and turns its item clicks into calls on the shared
 * refraction context. Sort, undo and configure items exist only when the context reports advanced
 * mode at construction; apply and cancel are always added. The click handler compares the event
 * source with each stored item, so an item left null never matches. Menu captions and sorter
 * arguments come from a label table filled once by a static initializer, and every exception is
 * passed to the exception monitor rather than thrown.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.BrasaLin.Action.Sort.SortAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.InputFormDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SortMenu implements ActionListener
{

	protected JMenu 		menu;
	protected JMenuItem		configureItem;
	protected JMenuItem		sortItem;
	protected JMenuItem		undoItem;
	protected JMenuItem		applyItem;
	protected JMenuItem		cancelItem;

	
	public SortMenu(JMenuBar menubar)
	{
		menu = new JMenu(labels[14]);

		try
		{
			menubar.add(menu);
			
			// The mode is read once here, so switching mode later does not add or remove items
			// from an existing menu.
			if( com.BrasaLin.Refraction.RefractionContext.getInstance().isAdvancedMode() )
			{
				sortItem = addItem(menu, labels[1]);
				undoItem = addItem(menu, labels[2]);
				
				menu.addSeparator();
				
				configureItem = addItem(menu, labels[10]);
				

				menu.addSeparator();
			}
			
            applyItem = addItem(menu, labels[7]);
            cancelItem = addItem(menu, labels[13]);
                
            menu.addSeparator();
                
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Registers this menu as the item's listener so clicks reach the shared handler; returns null
	 * if creation fails.
	 */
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

            // Form fields 0 to 3 are read in order into inner offset, offset increment, minimum
            // offset and maximum offset.
            if (e.getSource() == configureItem) {
                InputFormDialog IFD = new InputFormDialog
                    (null, labels[8], labels[3], labels[11], labels[12],
                     labels[6]);

                IFD.showWithButtonText(labels[4]);
                // Closing the form without confirming leaves nothing queued.
                if (!IFD.confirmed) return;

                SortAction answer = new com.BrasaLin.Action.Sort.SortAction();

                answer.innerOffset = IFD.getFieldDouble(0, 2000, 200, 12000);
                answer.offsetIncrement = IFD.getFieldDouble(1, 100, 25, 2000);
                answer.minOffset = IFD.getFieldDouble(2, 0, 0, 50000);
                answer.maxOffset = IFD.getFieldDouble(3, 20000, 0, 50000);

                // The configured sort is only queued here; it runs when some later call processes
                // the queue, such as the sort or apply branch below.
                com.BrasaLin.Refraction.RefractionContext.getInstance().queueAction(answer);
                }

            if (e.getSource() == undoItem)
                com.BrasaLin.Refraction.RefractionContext.getInstance().undoSort();

            if( e.getSource() == cancelItem )
            	RefractionContext.getInstance().cancelSort();
            
            if( e.getSource() == applyItem )
            {
            	// Apply and sort both queue a sorter and then process the next queued action at
            	// once, so an action queued earlier by configure can run before this new one.
            	com.BrasaLin.Action.Sort.ExternalTraceSorter action = new com.BrasaLin.Action.Sort.ExternalTraceSorter(labels[9], null);
            	com.BrasaLin.Refraction.RefractionContext.getInstance().queueAction(action);
            	RefractionContext.getInstance().doNextQueuedAction();
            }
            
            if (e.getSource() == sortItem)
            {
            	com.BrasaLin.Action.Sort.ExternalTraceSorter action = new com.BrasaLin.Action.Sort.ExternalTraceSorter(labels[5], labels[0]);
            	com.BrasaLin.Refraction.RefractionContext.getInstance().queueAction(action);
            	com.BrasaLin.Refraction.RefractionContext.getInstance().doNextQueuedAction();
            }

            }
		catch(Exception d1) { ExceptionMonitor.add(d1); }
	}

    private static final String[] labels;

	static
	{
		String[] decoded = new String[15];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\t';
		int pos = -1;
		int key = 39;
		boolean lastBlock = false;

		// chunks after the first are prefixed by their length; each char is XOR-masked with the block key and a 7-step pattern
		while( true )
		{
			// The increment skips the length character that precedes every chunk after the first.
			pos++;
			if(packedLength==0) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for( int k = 0; k < chars.length; k++ )
			{
				int mask;
				switch( k % 7 )
				{
					case 0: mask = 75; break;
					case 1: mask = 54; break;
					case 2: mask = 54; break;
					case 3: mask = 115; break;
					case 4: mask = 33; break;
					case 5: mask = 25; break;
					default: mask = 119; break;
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

			// After the first block ends, the state is reset for one more block with its own key
			// and first chunk length; the last-block flag ends the loop after that block.
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0014';
			pos = -1;
			key = 35;
			lastBlock = true;
		}
		labels = decoded;
	}
}
