package com.BrasaLin.Windows.Refraction.Tomography;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener {
	protected JMenu menu;
	protected JMenuItem extraItem;
	protected JMenuItem detailsItem;
	protected JMenuItem unusedItem;
	protected JMenuItem settingsItem;
	protected JMenuItem openItem;
	private static final String[] STRINGS;

	// Decodes the packed menu strings.
	static {
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 50;
		boolean lastBlock = false;
		while (true) {
			position++;
			if (packedLength == 0) break;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 12;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 48;
						break;
					case 3:
						mask = 88;
						break;
					case 4:
						mask = 8;
						break;
					case 5:
						mask = 83;
						break;
					default:
						mask = 31;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0014';
			position = -1;
			key = 127;
			lastBlock = true;
		}
		STRINGS = decoded;
	}

	public TomographyMenu(final JMenuBar menuBar) {
		menu = new JMenu(STRINGS[2]);
		try {
			menuBar.add(menu);
			detailsItem = createMenuItem(menu, STRINGS[3]);
			openItem = createMenuItem(menu, STRINGS[1]);
			menu.addSeparator();
			settingsItem = createMenuItem(menu, STRINGS[9]);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected JMenuItem createMenuItem(final JMenu jMenu, final String label) {
		try {
			final JMenuItem item = new JMenuItem(label);
			jMenu.add(item);
			item.addActionListener(this);
			return item;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}

	@Override
    public void actionPerformed(final ActionEvent actionEvent) {
		try {
			final IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
			{
				if (actionEvent.getSource() == settingsItem) {
					componentManager.showComponent(InteractiveTomographyPanel.class.getName(), STRINGS[6], STRINGS[5], true);
					return;
				}
				if (actionEvent.getSource() == detailsItem) {
					componentManager.showComponent(EikonalComponent.class.getName(), STRINGS[4], STRINGS[0], true);
					return;
				}
				if (actionEvent.getSource() == openItem) {
					componentManager.showComponent(TomographyDelayUpdater.class.getName(), STRINGS[8], STRINGS[7], true);
				}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
}
