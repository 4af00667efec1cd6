package com.BrasaLin.Windows.Volume.Stack;

import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Windows.JDBC.ConnectionTabs;

import javax.swing.JTabbedPane;

public class VolumeStackWidget extends LinearLayoutWidget {
	protected com.BrasaLin.Volume.VolumeData volume;
	protected JTabbedPane tabs = new JTabbedPane();
	protected ConnectionTabs table;
	protected VolumeStackPanel stackPanel;

	public VolumeStackWidget() {
		super(Direction.Vertical, 0, null);

		try {
			com.BrasaLin.Volume.VolumeManager manager = com.BrasaLin.Volume.VolumeManager.getInstance();
			String name = manager.label;

			volume = new com.BrasaLin.Volume.VolumeData(name);

			addComponent(tabs, 10);

			DatabaseConnection source = volume.getConnection();

			table = new ConnectionTabs(source, strings[2], ImportMode.StackTraceTable);

			stackPanel = new VolumeStackPanel(volume);

			tabs.addTab(strings[1], stackPanel);
			tabs.addTab(strings[0], table);

		} catch (Exception e) {
			com.PecosCore.Shared.ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;

	// Decodes the string table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u000b';
		int pos = -1;
		while (true) {
			pos++;
			if (dataLength == 0) break;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				switch (index % 7) {
				case 0:
					key = 78;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 84;
					break;
				case 3:
					key = 57;
					break;
				case 4:
					key = 60;
					break;
				case 5:
					key = 73;
					break;
				default:
					key = 41;
					break;
				}
				chars[index] = (char) (chars[index] ^ (91 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}

}
