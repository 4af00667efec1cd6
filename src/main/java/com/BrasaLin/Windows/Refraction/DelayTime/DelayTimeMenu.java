/*
 * Builds the delay-time menu on a given menu bar and handles every click on its items. One object
 * both creates the items and listens to them, so actionPerformed picks its action by comparing the
 * event source against the stored item fields. Clicks open dialogs, show views through the shared
 * component manager, start the auto picker, or toggle a flag shared across the application. Item
 * labels come from a table filled once by the static initializer. Only the refresh dialog is kept
 * and reused between clicks.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class DelayTimeMenu implements ActionListener
	{
	/**
	 * menu is added to the menu bar; subMenu is nested inside menu and holds only actionItem.
	 */
	protected JMenu menu, subMenu;
	
	protected JMenuItem runItem, configItem;
	protected JMenuItem picksItem, tracesItem, actionItem;
	protected JMenuItem settingsItem, refreshItem, traceDelayItem, dataItem, chartItem, summaryItem, panelItem;
	protected JCheckBoxMenuItem flagCheckBox;
	protected DelayTimeMenuSection menuSection;
	/**
	 * Built on the first refresh click and reused after that.
	 */
	protected DelayTimeDialog dialog;

	/**
	 * Read only by fixed index; the constructor and actionPerformed use positions 0 to 28 of its
	 * 29 slots.
	 */
	private static final String[] STRINGS;

	/***************************************************************************************************/
	// Decodes the packed, xor-encoded menu and help texts.
	static
		{
		String[] strings = new String[29];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001f';
		int key = 11;
		boolean lastPart = false;
		int index = -1;

		// Each pass cuts one chunk, decodes it and stores it; after the first source is used up,
		// the loop starts once more on a second source with its own key and first chunk length.
		while (true)
			{
			index++;
			if (packedLength == 0) break;
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();

			for (int pos = 0; pos < chars.length; pos++)
				{
				int mask;
				// The mask repeats every seven characters and is combined with the key by xor, so
				// each character is flipped by the same amount on every pass.
				switch (pos % 7)
					{
					case 0:
						mask = 14;
						break;
					case 1:
						mask = 83;
						break;
					case 2:
						mask = 81;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 2;
						break;
					case 5:
						mask = 76;
						break;
					default:
						mask = 52;
						break;
					}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				}

			strings[count++] = new String(chars).intern();

			// Skips past the chunk; the character found there gives the length of the next chunk.
			index += chunkLength;
			if (index < packedLength)
				{
				chunkLength = packed.charAt(index);
				continue;
				}

			// lastPart is set when the second source begins, so the loop runs over at most two
			// sources.
			if (lastPart)
				break;

			packed = "";
			packedLength = "".length();
			chunkLength = '\u0019';
			key = 57;
			index = -1;
			lastPart = true;
			}

		STRINGS = strings;
		}

	/***************************************************************************************************/
	public DelayTimeMenu(JMenuBar menuBar)
		{
		// Both menus are built before the try, so they exist even if adding items fails.
		menu = new JMenu(STRINGS[18]);
		
		subMenu = new JMenu(STRINGS[16]);

		dialog = null;

		// An exception here is reported and leaves the later item fields null; a null field never
		// equals an event source, so it never matches in actionPerformed.
		try
			{
			menuBar.add(menu);

			picksItem = createMenuItem(menu, STRINGS[6]);
			tracesItem = createMenuItem(menu, STRINGS[20]);

			menu.addSeparator();
			refreshItem = createMenuItem(menu, STRINGS[21]);
			
			menu.addSeparator();
			runItem = createMenuItem(menu, STRINGS[0]);
			configItem = createMenuItem(menu, STRINGS[14]);
			
			menu.addSeparator();
			menu.add(subMenu);
			actionItem = createMenuItem(subMenu, STRINGS[25]);
			menu.addSeparator();
			traceDelayItem = createMenuItem(menu, STRINGS[11]);
			settingsItem = createMenuItem(menu, STRINGS[7]);

			menu.addSeparator();
			flagCheckBox = createCheckBox(menu, STRINGS[12]);
			menuSection = new DelayTimeMenuSection(menu);

			menu.addSeparator();
			dataItem = createMenuItem(menu, STRINGS[24]);
			panelItem = createMenuItem(menu, STRINGS[5]);
			chartItem = createMenuItem(menu, STRINGS[19]);
			summaryItem = createMenuItem(menu, STRINGS[9]);
			}
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			}
		}

	/***************************************************************************************************/
	protected JCheckBoxMenuItem createCheckBox(JMenu menu, String label)
		{
		// Returns null after reporting any failure, so the caller's field stays null.
		try
			{
			JCheckBoxMenuItem item = new JCheckBoxMenuItem (label);
			menu.add(item);
			item.addActionListener(this);
			return item;
			}
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			return null;
			}
		}

	/***************************************************************************************************/
	protected JMenuItem createMenuItem(JMenu menu, String label)
		{
		// Same rule as createCheckBox: on failure the error is reported and null is returned.
		try
			{
			JMenuItem item = new JMenuItem(label);
			menu.add (item);
			item.addActionListener(this);
			return item;
			}
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			return null;
			}
		}

	/***************************************************************************************************/
	@Override
	public void actionPerformed(ActionEvent a)
		{
		// Called before the try, so an exception from it leaves this method instead of reaching
		// ExceptionMonitor.
		RefractionContext[] contexts = SessionRegistry.getContexts();

		try
			{
			IComponentManager componentMgr = SharedApplicationData.singleton().getComponentManager();
			
			if (a.getSource() == refreshItem)
				{
				if (dialog == null)
					dialog = new DelayTimeDialog(false);
				
				dialog.showDialog( );
				}

			else if (a.getSource() == panelItem)
				componentMgr.showComponent(DelayTimePanel.class.getName(), STRINGS[17], STRINGS[23], true);

			else if (a.getSource() == configItem)
				{
				// Unlike the refresh dialog, the config and run dialogs are created fresh on each
				// click.
				DelayValueDialog dialog1 = new DelayValueDialog( );
				dialog1.showDialog( );
				}
	
   		else if (a.getSource() == runItem)
   			{
				TimeModeDialog dialog1 = new TimeModeDialog( );
				dialog1.showDialog( );
				}
	
			
			else if (a.getSource() == flagCheckBox)
   			{
				// The flag is the source of truth, and setState makes the check mark match it.
				SharedApplicationData.delayTimeFlag = !SharedApplicationData.delayTimeFlag;
				flagCheckBox.setState (SharedApplicationData.delayTimeFlag);

				// If the flag turns on and contexts is non-null, STRINGS[2] stays as the label. If
				// contexts is null, control falls through and the label is set to STRINGS[26], the
				// same label used when the flag turns off.
				if (SharedApplicationData.delayTimeFlag)
				{
					flagCheckBox.setText(STRINGS[2]);
					if (contexts != null)
						return;
				}
			
				flagCheckBox.setText(STRINGS[26]);
   			}
			
			else if (a.getSource() == settingsItem)
				componentMgr.showComponent (DelayTimeSettingsView.class.getName(), STRINGS[3], STRINGS[1], true);
			
			else if (a.getSource() == actionItem)
				DelayTimeAutoPicker.getInstance().autoPick(2, 1);
			
			else if (a.getSource() == traceDelayItem)
				componentMgr.showComponent (TraceDelayRefraction.class.getName(), STRINGS[15], STRINGS[8], true);

			else if (a.getSource() == tracesItem)
				new PicksDialog(  DelayTimeOptions.PickKind.Traces, false);
			
			else if (a.getSource() == picksItem)
				new PicksDialog(  DelayTimeOptions.PickKind.Picks, false);
			
			else if (a.getSource() == chartItem)
				componentMgr.showComponent (DelayTimeChartView.class.getName(), STRINGS[10], STRINGS[27], true);
			
			else if (a.getSource() == dataItem)
				componentMgr.showComponent (DelayTimeDataView.class.getName(), STRINGS[28], STRINGS[4], true);
			
			else if (a.getSource() == summaryItem)
				componentMgr.showComponent (DelayTimeSummaryView.class.getName(), STRINGS[13], STRINGS[22], true);
			}
		catch (Exception err)
			{
			// Any failure in a handler is reported and the menu stays usable.
			ExceptionMonitor.add(err);
			}
		}
	}
