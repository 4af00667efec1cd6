/*
 * Builds a wizard page whose combo box offers a default entry plus a velocity, elevation and
 * delay-time entry for each layer, and copies the choice into the shared settings object.
 * enterPage refills the combo from settings.columnSetCount and reselects the entry matching the
 * name given to setColumnName. leavePage turns the selected index back into the settings flags and
 * layer number. updateStatusLabel runs leavePage first and then picks a status text from those
 * flags. The suppressEvents flag keeps item events fired while refilling from reaching that
 * update.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class DelayTimeSelectionPanel extends LinearLayoutWidget implements ItemListener, WizardPage
{
	protected DelayTimeModel2 settings;
	protected JComboBox<String> combo;
		/**
		 * Starts true so no update runs while the page is being built; enterPage clears it once
		 * the combo is filled.
		 */
		protected boolean suppressEvents;
		protected JLabel statusLabel;
		/**
		 * Column to preselect on the next enterPage; never null, because setColumnName replaces
		 * null with an empty string.
		 */
		protected String columnName;
		
	public DelayTimeSelectionPanel(DelayTimeModel2 settings)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		combo = new JComboBox<String>();
		suppressEvents = true;
		statusLabel = new JLabel();
		columnName = "";
		
		try
		{
			this.settings = settings;
			LinearLayoutWidget tempWidget;
					
			createGapLabel(10);
			
			tempWidget = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			tempWidget.addComponent(new JLabel(labels[0]), 0);
			tempWidget.addComponent(combo, 10);
			combo.addItemListener(this);
			
			createGapLabel(10);
			
			addComponent(statusLabel, 0);
			
			enterPage();
			combo.addItemListener(this);
			addStretch(10);
			updateStatusLabel();
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Clearing and refilling the combo fires item events, so events are suppressed until the
	 * selection is settled; the label is then updated explicitly.
	 */
	@Override
	public void enterPage()
	{
		
		try
		{
			suppressEvents = true;
			this.combo.removeAllItems();
			combo.addItem(labels[1]);
			combo.setSelectedIndex(0);
			
			// Per-layer entries are added only when the base velocity column exists; otherwise the
			// combo holds just the default entry.
			if (ColumnChecks.columnExists(Pecos.getColNameVel(0), true, true))
			{	
				// three entries per layer: velocity, elevation, delay time
				for (int c = 1; c <= settings.columnSetCount; c++)
				{
					combo.addItem(String.format(labels[5], c));
					combo.addItem(String.format(labels[2], c));
					combo.addItem(String.format(labels[6], c));
				}
				
				// Each match overrides any earlier one, and with no match the default entry 0
				// stays selected. For layer 2, velocity is index 4, elevation 5 and delay time 6.
				for (int c = 1; c <= settings.columnSetCount; c++)
				{
					if (columnName.equalsIgnoreCase(Pecos.getColNameVel(c)))
					{
						int entryIndex = 1 + 3*(c-1);
						combo.setSelectedIndex(entryIndex);
					}
					
					if (columnName.equalsIgnoreCase(Pecos.getColNameElev(c)))
					{
						int entryIndex = 2 + 3*(c-1);
						combo.setSelectedIndex(entryIndex);
					}
					
					if (columnName.equalsIgnoreCase(Pecos.getColNameDT(c)))
					{
						int entryIndex = 3 + 3*(c-1);
						combo.setSelectedIndex(entryIndex);
					}
				}
			}
			
			suppressEvents = false;
			
			updateStatusLabel();
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}	}
	
	/**
	 * Calls leavePage first so the settings flags match the current combo selection before a text
	 * is chosen.
	 */
	protected void updateStatusLabel()
	{
		
		try
		{
			this.leavePage();
			String text = labels[9];
			
			if (settings.elevationSelected) text = labels[3];
			if (settings.delayTimeSelected) text = labels[7];
			
			// Velocity is checked last, so it takes precedence over the elevation and delay-time
			// texts; a velocity entry for a layer shows a different text from the default entry.
			if (settings.velocitySelected)
			{
				text = labels[4];
				if (settings.columnSetIndex >= 1) text = labels[8];
			}
			statusLabel.setText(text);
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}	}
	
	/**
	 * Only stores the name; the combo changes on the next enterPage.
	 */
	public void setColumnName(String columnName)
	{
		
		try
		{
			this.columnName = columnName;
			if (this.columnName == null) this.columnName = "";
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}	}

	@Override
	public void itemStateChanged(ItemEvent ie)
	{
		
		try
		{
			if (suppressEvents) return;
			updateStatusLabel();
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}	}
	
	@Override
	public boolean canProceed()
	{
		return true;
	}
	
	@Override
	public void leavePage()
	{
		
		try
		{
			// Stores the display text of the entry, not a column name.
			settings.selectedColumn = (String) combo.getSelectedItem();
			settings.delayTimeSelected = false;
			settings.velocitySelected = false;
			settings.elevationSelected = false;
			int index = combo.getSelectedIndex();
			
			// Example: index 5 becomes 4, and 4 % 3 = 1 marks elevation with columnSetIndex 1 +
			// 4/3 = 2, matching the 2 + 3*(c-1) placement in enterPage. Index 0, or -1 when
			// nothing is selected, takes the else branch.
			if (index >= 1)
			{
				// entry 0 is the default; the rest come in groups of three per layer
				index--;
				settings.velocitySelected = (index % 3) == 0;
				settings.elevationSelected = (index % 3) == 1;
				settings.delayTimeSelected = (index %  3) == 2;
				settings.columnSetIndex = 1 + (index/3);
			}
			
			else
			{
				settings.velocitySelected = true;
				settings.columnSetIndex = 0;
			}
			
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}	}
	
	/**
	 * Status and entry texts, read by fixed index; entries 2, 5 and 6 are format strings that take
	 * the layer number.
	 */
	private static final String[] labels;
	
	// decodes the label texts from two length-prefixed encoded blocks
	static
	{
		String[] constants = new String[10];
		int arrayIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '\u0010';
		int position = -1;
		int blockKey = 26;
		boolean secondBlock = false;
		
		while (true)
		{
			position++;
			if (encodedLength == 0) break;
			char chars[] = encoded.substring(position, position + chunkLength).toCharArray();
			
			for (int b = 0; b < chars.length; b++)
			{
				int charXOR;
				
				switch (b % 7)
				{
					case 0:
					{
						charXOR = 84;
						break;
					}
					case 1:
					{
						charXOR = 90;
						break;
					}
					case 2:
					{
						charXOR = 126;
						break;
					}
					case 3:
					{
						charXOR = 110;
						break;
					}
					case 4:
					{
						charXOR = 84;
						break;
					}
					case 5:
					{
						charXOR = 6;
						break;
					}
					default:
					{
						charXOR = 77;
						break;
					}
				}
				
				// Each character is XORed with the block key combined with a value that cycles
				// every seven positions.
				chars[b] = (char) (chars[b] ^ (blockKey ^ charXOR));
			}
			
			constants[arrayIndex++] = new String(chars).intern();
			position += chunkLength;
			
			if (position < encodedLength)
			{
				// The character after a chunk gives the length of the next chunk.
				chunkLength = encoded.charAt(position);
				continue;
			}
			
			if (secondBlock) break;
			
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u009e';
			position = -1;
			blockKey = 29;
			secondBlock = true;
		}
		
		labels = constants;		
	}

	@Override
	public GenericObjectListener getObjectListener()
	{
		return null;
	}

	@Override
	public void resetPage()
	{
		
	}
}
