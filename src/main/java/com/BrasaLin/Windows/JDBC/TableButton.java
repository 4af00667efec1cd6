/*
 * A button that, on a mouse press, fetches the SQL list stored under its key in the shared
 * application data and offers each entry in a popup menu. Choosing an entry fires actionPerformed,
 * which passes the entry's text and this button to the registered SelectionListener. The listener
 * is held through a weak reference, so the button does not keep it alive, and once it has been
 * collected, selections are dropped. An empty list shows an error dialog instead of a menu.
 */
package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.BrasaLin.Tools.FontCatalog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class TableButton extends JButton implements ActionListener, MouseListener {
	protected WeakReference<TableButton.SelectionListener> listenerRef;
	protected String listKey;
	
	public interface SelectionListener {
		public void onSelect( TableButton sender, String value );
	}
	
	//----------------------------
    // The Menu Item class
    //----------------------------
	protected class MenuItem extends JMenuItem {
		public String itemName;
		
		public MenuItem(String name)
		{
			try {
				itemName = name;
				setText( itemName );
				setFont( FontCatalog.fontSmallAlt );
				
			}catch (Exception E) {
		    	ExceptionMonitor.add(E);
			}
		}
		
	}
	
	//----------------------------------
	// Construction
	//----------------------------------
    public TableButton( String listKey, String label, TableButton.SelectionListener listener ) {
    	try {
    		
    		this.listKey = listKey;
    		setText(label);
    		// Only mouse events are wired here. The menu items register this button as their
    		// action listener each time the menu is built.
    		addMouseListener( this );
    		listenerRef = new WeakReference<TableButton.SelectionListener>( listener );
        	
    	}catch (Exception E) {
	    	ExceptionMonitor.add(E);
		}
    }
	

	
	//---------------------------------------
	// Menu Handling
	//---------------------------------------
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try {

			// -----------------------------
			// Item selection from a menu
			// -----------------------------
			if (e.getSource() instanceof TableButton.MenuItem) {
				TableButton.MenuItem i = (MenuItem) e.getSource();

				// Returns null once the listener has been collected, and the selection is then
				// skipped.
				TableButton.SelectionListener listener = listenerRef.get();

				if (listener != null) {
					listener.onSelect(this,i.itemName);
				}
			}
		} catch (Exception E) {
			ExceptionMonitor.add(E);
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	// A helper method for showing the menu
	protected void showMenu(MouseEvent e) 
	{
		// Reads the flag owned by ConnectionTabs, so that class's setInitialized decides how much
		// of the menu is built and whether it is shown.
		boolean uninitialized = ConnectionTabs.isUninitialized();
		
		try {
			// Create the popup menu
			JPopupMenu popup = new JPopupMenu();
			
			// Get the SQL list for this key
			ArrayList<String> list = SharedApplicationData.singleton().getListSQL( listKey );
			
			// No elements? Just notify and return
			if (list.size() < 1) {
				JOptionPane.showMessageDialog(null, emptyMessage, "", JOptionPane.ERROR_MESSAGE);
				return;
			}
		
			// Build the popup menu
			for (String item : list) {
				// Create the menu item
				TableButton.MenuItem menuItem = new TableButton.MenuItem(item);
				menuItem.addActionListener( this );
				popup.add( menuItem );
				
				// Unless the flag is in its uninitialized state, stop after the first item without showing the menu
				if (!uninitialized) {
					return;
				}
			}

			// Show the menu 
			popup.show(e.getComponent(), e.getX(), e.getY());
			popup.setVisible( true );
			
		} catch (Exception E) {
			ExceptionMonitor.add(E);
		}		
	}
	

	
	@Override
	public void mousePressed(MouseEvent e) {
		try {
			
			// The event's button is not checked, so any mouse button opens the menu. A new popup
			// is built on each press.
			showMenu( e );
			
		} catch (Exception E) {
			ExceptionMonitor.add(E);
		}	
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	

	/**
	 * Message text for the empty-list error dialog, set once when the class loads.
	 */
	private static final String emptyMessage;
	static {
		// XOR-masked with key 48
		final int[] mask = { 8, 23, 77, 50, 100, 54, 62 };
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (48 ^ mask[i % 7]));
		}
		
		emptyMessage = new String(chars).intern();
	}
}
