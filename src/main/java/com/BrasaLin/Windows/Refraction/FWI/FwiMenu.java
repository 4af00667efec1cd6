package com.BrasaLin.Windows.Refraction.FWI;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyDelayUpdater;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class FwiMenu implements ActionListener {
	protected JMenu menu;
	protected JMenuItem panelItem;
	protected JMenuItem tomographyItem;

	public FwiMenu(final JMenuBar bar) {
		this.menu = new JMenu(FwiMenu.labels[4]);
		try {
			bar.add(this.menu);
			this.panelItem = this.addItem(this.menu, FwiMenu.labels[1]);
			this.tomographyItem = this.addItem(this.menu, FwiMenu.labels[2]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JMenuItem addItem(final JMenu menu, final String label) {
		try {
			final JMenuItem item = new JMenuItem(label);
			menu.add(item);
			item.addActionListener(this);
			return item;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			final IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			if (e.getSource() == this.panelItem) {
				manager.showComponent(FwiPanel.class.getName(), FwiMenu.labels[5], FwiMenu.labels[0], true);
			} else if (e.getSource() == this.tomographyItem) {
				manager.showComponent(TomographyDelayUpdater.class.getName(), FwiMenu.labels[2], FwiMenu.labels[3],
						true);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] labels;
	static {
		// Labels are stored as length-prefixed, XOR-masked chunks in two blocks.
		final String[] decoded = new String[6];
		final int count = decode("", '\u0005', 45, decoded, 0);
		decode("", '\u0003', 79, decoded, count);
		labels = decoded;
	}

	private static int decode(final String data, final char firstLength, final int key, final String[] out,
			int count) {
		int chunkLength = firstLength;
		int position = 0;
		while (true) {
			if (data.length() == 0) return count;
			final char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				chars[index] = (char) (chars[index] ^ (key ^ maskFor(index)));
			}
			out[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= data.length()) {
				return count;
			}
			chunkLength = data.charAt(position);
			position++;
		}
	}

	private static int maskFor(final int index) {
		switch (index % 7) {
		case 0:
			return 3;
		case 1:
			return 77;
		case 2:
			return 6;
		case 3:
			return 95;
		case 4:
			return 21;
		case 5:
			return 30;
		default:
			return 61;
		}
	}
}
