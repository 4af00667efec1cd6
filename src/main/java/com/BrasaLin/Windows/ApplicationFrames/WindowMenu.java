package com.BrasaLin.Windows.ApplicationFrames;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * <b>Title:</b> Window Menu Utility Class
 * <br><b>Description:</b> The main application window menu.  Depending on the window layout the menu provides items to close
 * components, to display the information window and to change the window layout.  It also provides a remember state item and
 * items to choose the auto, fixed or manual mode.
 */
public class WindowMenu implements ActionListener {

	protected JMenu menu;
	protected JMenuItem horizontalLayoutItem;
	protected JMenuItem verticalLayoutItem;
	protected JMenuItem closeAllItem;
	protected JMenuItem closeSelectedItem;
	protected JMenuItem showInfoItem;
	protected JMenuItem closeLeftItem;
	protected JMenuItem closeAllLeftItem;
	protected JMenuItem closeRightItem;
	protected JMenuItem closeAllRightItem;
	protected JMenuItem autoModeItem;
	protected JMenuItem fixedModeItem;
	protected JMenuItem manualModeItem;
	protected JCheckBoxMenuItem rememberStateItem;

	private static final String[] STRINGS;

	// Decodes the menu texts and preference keys from the packed strings.
	static
	{
		String[] strings = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char partLength = '\u0018';
		int position = -1;
		int key = 101;
		boolean lastPacked = false;
		while (true) {
			position++;
			if (packedLength == 0) break;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 106;
						break;
					case 1:
						mask = 66;
						break;
					case 2:
						mask = 74;
						break;
					case 3:
						mask = 57;
						break;
					case 4:
						mask = 42;
						break;
					case 5:
						mask = 64;
						break;
					default:
						mask = 104;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastPacked) {
				break;
			}
			packed = "";
			packedLength = ""
					.length();
			partLength = '\b';
			position = -1;
			key = 56;
			lastPacked = true;
		}
		STRINGS = strings;
	}

	/**
	 * <u><b>Class Constructor</b></u>
	 * <br>This is the class constructor and is responsible for constructing the window menu.  The constructor initializes the menu.
	 * An action listener is attached to each item on the menu.
	 * @param menuBar The main application menu bar.
	 */
	public WindowMenu(final JMenuBar menuBar)
	{
		super();
		int[] flags = FlowFlags.flags();
		menu = new JMenu(STRINGS[24]);
		rememberStateItem = new JCheckBoxMenuItem(STRINGS[0]);
		try
		{
			int windowLayout = SharedApplicationData.singleton().windowLayout();

			// Add the menu.
			menuBar.add(menu);

			closeItems: {
				if (windowLayout == SharedApplicationData.x) {
					closeSelectedItem = createItem(menu, STRINGS[4]);
					closeAllItem = createItem(menu, STRINGS[5]);

					menu.addSeparator();
					if (flags == null) break closeItems;
				}
				if (windowLayout == SharedApplicationData.z) {
					closeLeftItem = createItem(menu, STRINGS[9]);
					closeRightItem = createItem(menu, STRINGS[10]);
					closeAllLeftItem = createItem(menu, STRINGS[12]);
					closeAllRightItem = createItem(menu, STRINGS[18]);
				}
			}

			showInfoItem = createItem(menu, STRINGS[21]);
			menu.addSeparator();

			if (windowLayout == SharedApplicationData.x) {
				verticalLayoutItem = createItem(menu, STRINGS[3]);
			}
			if (windowLayout == SharedApplicationData.y) {
				horizontalLayoutItem = createItem(menu, STRINGS[13]);
				verticalLayoutItem = createItem(menu, STRINGS[8]);
			}
			if (windowLayout == SharedApplicationData.z) {
				horizontalLayoutItem = createItem(menu, STRINGS[16]);
			}
			try
			{
				Preferences prefs = Preferences.userRoot();
				boolean rememberState = prefs.getBoolean(STRINGS[19], true);

				menu.addSeparator();
				rememberStateItem.addActionListener(this);
				menu.add(rememberStateItem);
				rememberStateItem.setState(rememberState);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			menu.addSeparator();
			autoModeItem = createItem(menu, STRINGS[20]);
			fixedModeItem = createItem(menu, STRINGS[2]);
			manualModeItem = createItem(menu, STRINGS[23]);
			if (SharedApplicationData.singleton().p == 0) {
				autoModeItem.setText(STRINGS[6]);
			}
			if (SharedApplicationData.singleton().p == -1) {
				fixedModeItem.setText(STRINGS[11]);
			}
			if (SharedApplicationData.singleton().p == -2) {
				manualModeItem.setText(STRINGS[7]);
			}
			autoModeItem.setSelected(SharedApplicationData.singleton().p == 0);
			fixedModeItem.setSelected(SharedApplicationData.singleton().p == -1);
			manualModeItem.setSelected(SharedApplicationData.singleton().p == -2);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * <u><b>Initialize</b></u>
	 * <br>This operator initializes the specified menu item and adds the item to the specified menu.  An action listener is attached
	 * to the created menu item.
	 * @param menu The menu the item is to be added.
	 * @param itemName The menu item's name.
	 * @return The created menu item, or null if it could not be created.
	 */
	protected JMenuItem createItem(final JMenu menu, final String itemName)
	{
		try
		{
			JMenuItem item = new JMenuItem(itemName);

			// Add the menu item to the menu and
			// add an action listener.
			menu.add(item);
			item.addActionListener(this);

			// Return the created menu item.
			return item;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * <u><b>Action Event</b></u>
	 * <br>This operator captures all events associated with the items placed within the menu.  Depending on the
	 * actual event source, a specific method or operation is performed.
	 * @param e An ActionEvent object.
	 */
	@Override
	public void actionPerformed(final ActionEvent e)
	{
		try
		{
			if (e.getSource() == rememberStateItem) {
				Preferences prefs = Preferences.userRoot();
				boolean alreadyRemembered = prefs.getBoolean(STRINGS[22], true);

				prefs.putBoolean(STRINGS[19], !alreadyRemembered);
				prefs.sync();
				rememberStateItem.setState(!alreadyRemembered);
				return;
			}
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
			Preferences prefs = Preferences.userRoot();

			if (e.getSource() == horizontalLayoutItem) {
				prefs.putInt(STRINGS[1], SharedApplicationData.x);
			}
			if (e.getSource() == verticalLayoutItem) {
				prefs.putInt(STRINGS[26], SharedApplicationData.z);
			}
			if (e.getSource() == autoModeItem) {
				prefs.putInt(STRINGS[25], 0);
			}
			if (e.getSource() == fixedModeItem) {
				prefs.putInt(STRINGS[17], -1);
			}
			if (e.getSource() == manualModeItem) {
				prefs.putInt(STRINGS[17], -2);
			}
			prefs.sync();
			prefs.flush();

			if (e.getSource() == closeSelectedItem) {
				componentManager.closeSelectedComponent();
				return;
			}
			if (e.getSource() == closeAllItem) {
				componentManager.closeAllComponents();
				return;
			}
			if (e.getSource() == closeLeftItem) {
				componentManager.closeLeftSelectedComponent();
			}
			if (e.getSource() == closeRightItem) {
				componentManager.closeRightSelectedComponent();
			}
			if (e.getSource() == closeAllLeftItem) {
				componentManager.closeAllLeftComponents();
			}
			if (e.getSource() == closeAllRightItem) {
				componentManager.closeAllRightComponents();
			}
			if (e.getSource() == showInfoItem) {
				componentManager.showComponent(InfoTabbedPane.class.getName(), STRINGS[15], STRINGS[14], false);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
