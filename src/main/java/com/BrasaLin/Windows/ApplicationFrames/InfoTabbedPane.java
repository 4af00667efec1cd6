package com.BrasaLin.Windows.ApplicationFrames;

import com.PecosCore.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.BrasaLin.Windows.Shared.EnvironmentTablePane;
import com.BrasaLin.Windows.Shared.SystemPropertiesTablePane;
import com.BrasaLin.Windows.Shared.ExceptionMonitorPanel;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * <b>Title:</b> Information Tabbed Pane Utility Class
 * <br><b>Description:</b> The information tabbed pane utility class is responsible for displaying run time information.
 */
public class InfoTabbedPane extends JTabbedPane implements ApplicationFrame {

	private static final String[] STRINGS;

	// Decodes the tab titles and frame texts from the packed strings.
	static
	{
		String[] strings = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char partLength = '\u0015';
		int position = -1;
		int key = 73;
		boolean lastPacked = false;
		while (true) {
			position++;
			if (packedLength == 0) break;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 107;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 61;
						break;
					case 4:
						mask = 126;
						break;
					case 5:
						mask = 32;
						break;
					default:
						mask = 42;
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
			packedLength = "".length();
			partLength = '\u0006';
			position = -1;
			key = 37;
			lastPacked = true;
		}
		STRINGS = strings;
	}

	/**
	 * <u><b>Title</b></u>
	 * <br>This is the title of the application frame.
	 * @return The title of the application frame.
	 */
	@Override
	public String getTitle()
	{
		return STRINGS[4];
	}

	/**
	 * <u><b>Tooltip</b></u>
	 * <br>This is the application frame tooltip that provides additional information to the user.
	 * @return The tooltip string.
	 */
	@Override
	public String getTooltip()
	{
		return STRINGS[6];
	}

	/**
	 * <u><b>Heading</b></u>
	 * <br>This is the heading of the application frame.
	 * @return The heading of the application frame.
	 */
	@Override
	public String getHeading()
	{
		return STRINGS[5];
	}

	/**
	 * <u><b>Closable</b></u>
	 * <br>This method indicates whether the associated application frame can be closed by the user or not.
	 * @return True, the application frame can be closed.
	 */
	@Override
	public boolean isClosable()
	{
		return true;
	}

	/**
	 * <u><b>Class Constructor</b></u>
	 * <br>This is the class constructor and is responsible for constructing the information tabbed pane.  The constructor adds
	 * the exception monitor, system properties, environment, change log and delay time tabs.
	 */
	public InfoTabbedPane()
	{
		super();
		try
		{
			addTab(STRINGS[7], new ExceptionMonitorPanel());
			addTab(STRINGS[2], new SystemPropertiesTablePane());
			addTab(STRINGS[0], new EnvironmentTablePane());

			ChangeLog_Flatirons changeLog = ChangeLog_Flatirons.singleton();
			DefaultListModel<String> listModel = changeLog.getListModel();
			JList<String> changeList = new JList<String>();
			JScrollPane changeLogPane = new JScrollPane();
			changeList.setModel(listModel);
			changeLogPane.getViewport().setView(changeList);

			addTab(STRINGS[1], changeLogPane);
			addTab(STRINGS[3], new DelayTimePanel());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
