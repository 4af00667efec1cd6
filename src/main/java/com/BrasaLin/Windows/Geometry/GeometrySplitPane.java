/*
 * Shows a horizontal split pane that works as a closable application frame, with a
 * ProjectListPanel on the left and a tabbed pane of opened items on the right. Its title, tooltip
 * and heading come from a static text table that is filled once when the class loads. The
 * GenericObjectListener callback reads the list panel's current name and title and builds a tab
 * title from them. It then compares that title with the existing tab titles, either selecting a
 * matching tab or adding a GeometryTableTabs or GeometryTabs tab, depending on whether the title
 * equals Pecos.E or Pecos.F. The item, action and Messenger callbacks have empty bodies.
 */
package com.BrasaLin.Windows.Geometry;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.TabTitleComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class GeometrySplitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, Messenger.Listener, ItemListener, ApplicationFrame 
{
    /**
     * These getters return fixed entries from the static text table, so they give the same text
     * for every instance.
     */
    @Override public String getTitle() { return decodedStrings[2]; }
    @Override public String getTooltip() { return decodedStrings[1]; }
    @Override public String getHeading() { return decodedStrings[3]; }
    @Override public boolean isClosable() { return true; }

	/**
	 * Right side of the split; each added tab gets a TabTitleComponent as its tab header.
	 */
	protected JTabbedPane tabs = new JTabbedPane();
	/**
	 * Assigned in buildLeftPane; the object callback reads its selectedName and selectedTitle, so
	 * it stays null if building the left side threw.
	 */
	protected ProjectListPanel leftPane;

	public GeometrySplitPane()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try 
		{
			// Exceptions are sent to ExceptionMonitor instead of escaping the constructor, so a
			// failure here can leave a partly built pane.
			setRightComponent(tabs);
			setLeftComponent(buildLeftPane ());
			setOneTouchExpandable(true);
			// Registers with the shared Messenger singleton, but handleMessenger has an empty
			// body, so messages received have no effect.
			Messenger.singleton ().addListener(this);
		} 
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	 * Puts the project list in a vertical LinearLayoutWidget with weight 10; on an exception it
	 * returns null, which the constructor passes straight to setLeftComponent.
	 */
	protected JComponent buildLeftPane() 
	{
		try 
		{
			LinearLayoutWidget result = LinearLayoutWidget.vert(0, null);
			leftPane = new ProjectListPanel(this);
			result.addComponent(leftPane, 10);
			return result;
		} 
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return null;
	}

	/**
	 * These listener methods have empty bodies and ignore their events.
	 */
	@Override public void itemStateChanged(ItemEvent arg0) {}
	@Override public void actionPerformed(ActionEvent arg0) {}
	@Override public void handleMessenger(Messenger.Message msgItem, Object sender, Object payload) {}

	@Override public void handleGenericObjectListener(Object source, Object value)
	{
        // Read once, before the scan, so the tab search below uses one value for the whole call.
        boolean isInput = (GeometryTabs.getOffset() == 0);
		try 
		{
			// If leftPane is null, the NullPointerException is caught below and logged, and no tab
			// is added.
			String name = leftPane.selectedName;
			String comp = leftPane.selectedTitle;
			String title = String.format(decodedStrings[0], name, comp);
			int i = 0;
			boolean sought;
			while (true)
			{
				if (i < tabs.getTabCount())
				{
					String tab = tabs.getTitleAt(i);
					sought = tab.equalsIgnoreCase(title);
					// With the flag clear, the first title comparison decides the first tab type
					if (isInput)
						break;
					if (sought) { tabs.setSelectedIndex(i); return; }
					i++;
					continue;
				}
				// Reached when the scan runs past the last tab; for example, with no tabs open i
				// is 0, and sought just says whether the selected title equals Pecos.E.
				sought = comp.equalsIgnoreCase(Pecos.E);
				break;
			}
			if (sought) 
			{
				tabs.addTab(title, new GeometryTableTabs(name));
				// addTab appends, so getTabCount() - 1 is the index of the tab just added.
				tabs.setTabComponentAt(tabs.getTabCount() - 1, new TabTitleComponent(tabs));
			}
			// This reuses sought for a separate comparison against Pecos.F, independent of the
			// result above, and adds a GeometryTabs tab when it matches.
			sought = comp.equalsIgnoreCase(Pecos.F);
			if (sought) 
			{
				tabs.addTab(title, new GeometryTabs(name));
				tabs.setTabComponentAt(tabs.getTabCount() - 1, new TabTitleComponent(tabs));
			}
		} 
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

    // Decodes the obfuscated string table.
    private static final String[] decodedStrings;
    /**
     * Fills the four-entry text array once at class load; the getters and the title format above
     * read it by index.
     */
    static
    {
        String[] decodedStrings_i = new String[4];
        int decodedStrings_index = 0;
        String decodedStrings_s = "";
        int decodedStrings_p = decodedStrings_s.length();
        char decodedStrings_k = 0x0006;
        int decodedStrings_i2 = -1;
        decode_loop: while (true) 
        {
            int decodedStrings_xi = 0x0077;
            decodedStrings_i2++;
            if (decodedStrings_p == 0) break;
            String decodedStrings_x = decodedStrings_s.substring(decodedStrings_i2, decodedStrings_i2 + decodedStrings_k);
            int decodedStrings_j = -1;
            while (true) 
            {
                char[] decodedStrings_c = decodedStrings_x.toCharArray();
                for (int decodedStrings_i1 = 0; decodedStrings_i1 < decodedStrings_c.length; decodedStrings_i1++) 
                {
                    int decodedStrings_xk;
                    switch (decodedStrings_i1 % 7)
                    {
                        case 0: decodedStrings_xk = 101; break;
                        case 1: decodedStrings_xk = 112; break;
                        case 2: decodedStrings_xk = 29; break;
                        case 3: decodedStrings_xk = 93; break;
                        case 4: decodedStrings_xk = 24; break;
                        case 5: decodedStrings_xk = 123; break;
                        default: decodedStrings_xk = 6; break;
                    }
                    decodedStrings_c[decodedStrings_i1] = (char)(decodedStrings_c[decodedStrings_i1] ^ (decodedStrings_xi ^ decodedStrings_xk));
                }
                String decodedStrings_y = new String(decodedStrings_c).intern();
                switch (decodedStrings_j)
                {
                    case 0:
                    {
                        decodedStrings_i[decodedStrings_index++] = decodedStrings_y;
                        decodedStrings_i2 += decodedStrings_k;
                        if (decodedStrings_i2 >= decodedStrings_p)
                            break decode_loop;
                        decodedStrings_k = decodedStrings_s.charAt(decodedStrings_i2);
                        break;
                    }
                    default:
                    {
                        decodedStrings_i[decodedStrings_index++] = decodedStrings_y;
                        decodedStrings_i2 += decodedStrings_k;
                        if (decodedStrings_i2 < decodedStrings_p)
                        {
                            decodedStrings_k = decodedStrings_s.charAt(decodedStrings_i2);
                            continue decode_loop;
                        }
                        decodedStrings_s = "";
                        decodedStrings_p = decodedStrings_s.length();
                        decodedStrings_k = 0x0023;
                        decodedStrings_i2 = -1;
                        break;
                    }
                }
                decodedStrings_xi = 42;
                decodedStrings_i2++;
                decodedStrings_x = decodedStrings_s.substring(decodedStrings_i2, decodedStrings_i2 + decodedStrings_k);
                decodedStrings_j = 0;
            }
        }
        decodedStrings = decodedStrings_i;
    }
}
