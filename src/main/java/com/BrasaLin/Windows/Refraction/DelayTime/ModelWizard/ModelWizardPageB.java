/*
 * Lets the user choose how a delay-model layer is placed and writes those choices into the shared
 * DelayModel. The constructor binds a layer table to model.layerValues and stacks four panels in a
 * CardLayout, each keyed by a LayerMode description; the type combo switches panels through
 * itemStateChanged. enterPage rebinds the table and refills the material combo from the model's
 * records, and leavePage copies every widget value back into the model. The override checkbox
 * drives actionPerformed, which swaps the override fields between stored model values and
 * placeholder text.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ModelWizardPageB extends LinearLayoutWidget	implements ItemListener, ActionListener, WizardPage
{
	//WIDGETS
	protected JComboBox<String>		typeCombo;
	protected JPanel					cardPanel = new JPanel();
	protected CardLayout				cardLayout = new CardLayout();
	protected GridLayoutWidget 			topGrid;
	protected JTextField				primaryField;
	protected JTextField				secondaryField;
	protected GridLayoutWidget 			lowerGrid;
	protected JComboBox<String>		materialCombo;
	protected JCheckBox				overrideCheck;
	protected JTextField				overrideTopField;
	protected JTextField				overrideBottomField;
	/**
	 * True while the override fields show real values. actionPerformed checks it before reading
	 * the fields back, so placeholder text is never parsed into the model.
	 */
	protected boolean					overrideEnabled;
	protected LinearLayoutWidget		depthPanel;
	protected JTextField				depthField;
	protected LinearLayoutWidget		elevationPanel;
	protected JTextField				elevationField;
	protected JTable					layerTable;
	
	//Fields
	protected DelayModel				model;
	
	//CONSTRUCTOR
	public ModelWizardPageB(DelayModel delayModel)
	{
		super(Direction.Vertical, 3, null);
		primaryField = new JTextField(labels[7]);
		secondaryField = new JTextField(labels[10]);
		materialCombo = new JComboBox<String>();
		overrideCheck = new JCheckBox(labels[0]);
		overrideTopField = new JTextField(labels[12]);
		overrideBottomField = new JTextField(labels[12]);
		overrideEnabled = false;
		depthField = new JTextField(labels[13]);
		elevationField = new JTextField(labels[3]);
		layerTable = new JTable();
		// Any exception here goes to ExceptionMonitor, so a failure can leave the page only partly
		// built.
		try
		{
			//Setup
			model = delayModel;
			//Layer list
			addComponent(new JLabel(labels[15]), 0);
			layerTable.setShowGrid(true);
			layerTable.setGridColor(Color.LIGHT_GRAY);
			layerTable.setModel(new TableModelAdapter(model.layerValues));
			addComponent(new JScrollPane(layerTable), 11);
			//Type combo
			cardPanel.setLayout(cardLayout);
				//---Top surface------------------------------------
				topGrid = new GridLayoutWidget(0, null);
				// Row counter for the label and field pairs; the empty label is then placed at the
				// next free row after the last pair.
				int slot = 0;
				topGrid.addSimple(slot++, new JLabel(labels[8]), primaryField);
				topGrid.addSimple(slot++, new JLabel(labels[16]), secondaryField);
				topGrid.addComponent(new JLabel(""), slot, 0, 5.0, 5.0);
				//---Lower multi-layer
				lowerGrid = new GridLayoutWidget(0, null);
				//-Depth
				depthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				//-Elevation
				elevationPanel  = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				//-Depth: one field
				depthField = depthPanel.createSubTextField(labels[9], labels[5], null);
				depthPanel.addStretch(10);
				//-Elevation field
				elevationField = elevationPanel.createSubTextField(labels[6], "", null);
				elevationPanel.addStretch(10);
				//-Top portion
				slot = 0;
				lowerGrid.addSimple(slot++, new JLabel(labels[4]), materialCombo);
				lowerGrid.addSimple(slot++, new JLabel(" "), overrideCheck);
				lowerGrid.addSimple(slot++, new JLabel( labels[11]), overrideTopField);
				lowerGrid.addSimple(slot++, new JLabel( labels[2]), overrideBottomField);
				lowerGrid.addComponent(new JLabel(""), slot, 0, 5.0, 5.0);
				//-LayerTop
				overrideCheck.setSelected(false);
				// Both override fields start disabled to match the unselected box; registering the
				// page routes each toggle to actionPerformed.
				overrideCheck.addActionListener(this);
				overrideTopField.setEnabled(overrideCheck.isSelected());
				overrideBottomField.setEnabled(overrideCheck.isSelected());
				//---Finalize
				createGapLabel(10);
				typeCombo = createSubComboBox(labels[1], this);
				// Items are added in LayerMode.values() order, so leavePage can map the selected
				// index straight back to the enum constant.
				for (DelayModel.LayerMode mode: DelayModel.LayerMode.values())
				{
					typeCombo.addItem(mode.Description);
				} 
				typeCombo.setSelectedIndex(0); //Default
					// Card names equal the combo item texts, so showing the selected item's string
					// brings up the matching panel.
					cardPanel.add(elevationPanel, DelayModel.LayerMode.FixedElevation.Description);
					cardPanel.add(depthPanel, DelayModel.LayerMode.FixedDepth.Description);	
					cardPanel.add(lowerGrid, DelayModel.LayerMode.LayerSurface.Description);	
					cardPanel.add(topGrid, DelayModel.LayerMode.Surface.Description);	
			addComponent(cardPanel, 10);
			//Finalize
			cardLayout.show(cardPanel, (String) typeCombo.getSelectedItem());
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	//INTERFACE WizardPage
		@Override
		public GenericObjectListener getObjectListener()
		{
			// The page supplies no object listener.
			return null;
		}

		@Override
		public boolean canProceed()
		{
			// Navigation past this page is never blocked; bad field text is handled when values
			// are read in leavePage.
			return true;
		}

		@Override
		public void leavePage()
		{
			try
			{
				int index = typeCombo.getSelectedIndex();
				// Depends on the combo still holding exactly the LayerMode items in enum order; a
				// different count or order would store the wrong mode.
				model.layerMode = DelayModel.LayerMode.values()[index];
				
				model.layerDepth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
				model.layerElevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);
				// Material numbers are one-based: combo index 0 stores 1. If nothing is selected,
				// getSelectedIndex gives -1 and 0 is stored.
				model.material = 1 + materialCombo.getSelectedIndex();
				model.overrideFlag = overrideCheck.isSelected();
				model.overrideTop = Tools_Widget.extractDouble(overrideTopField, 100.0, 1.0, 999999.0);
				model.overrideBottom = Tools_Widget.extractDouble(overrideBottomField, 0.0, 0.0, 999999.0);
				model.primaryValue = Tools_Widget.extractDouble(primaryField, 100.0, 1.0, 999999.0);
				model.secondaryValue = Tools_Widget.extractDouble(secondaryField, 0.0, 0.0, 999999.0);
			}
			catch(Exception ex){ExceptionMonitor.add(ex);}
		}

	//MESSAGE BINDINGS
		@Override
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				if (e.getSource() == overrideCheck)
				{
					//Save previous values
					if (overrideEnabled)
					{
						// Saves the user's edits before the fields are overwritten, so switching
						// the override off and on again restores the last entered numbers.
						model.overrideTop = Tools_Widget.extractDouble(overrideTopField, 100.0, 1.0, 999999.0);
						model.overrideBottom = Tools_Widget.extractDouble(overrideBottomField, 0.0, -9999.0, 999999.0);
					}
					//Construct display 
					if (overrideCheck.isSelected())
					{
						// Enabling shows the stored model values, either those saved above or
						// those written by leavePage.
						overrideTopField.setText(Double.toString(model.overrideTop));
						overrideBottomField.setText(Double.toString(model.overrideBottom));
						overrideEnabled = true;
					}
					else
					{
						// Disabling shows placeholder text and clears the flag, so the next toggle
						// skips the save step.
						overrideTopField.setText(labels[14]);
						overrideBottomField.setText(labels[12]);
						overrideEnabled = false;
					}
					//Finalize
					overrideTopField.setEnabled(overrideCheck.isSelected());
					overrideBottomField.setEnabled(overrideCheck.isSelected());
				}
			}
			catch(Exception ex){ExceptionMonitor.add(ex);}
		}
		
		
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			try
			{
				// Runs for both the deselect and the select event; each call shows the current
				// selection, so the repeat does no harm.
				cardLayout.show(cardPanel, (String) typeCombo.getSelectedItem());
			}
			catch(Exception ex){ExceptionMonitor.add(ex);}
		}
		
	//MAINTENANCE
		@Override
		public void enterPage()
		{
			try
			{
				layerTable.setModel(new TableModelAdapter(model.layerValues));
				// Clears the combo first so repeated visits do not duplicate names.
				materialCombo.removeAllItems();
				DelayTimeModel timeModel = model.getModel();
				int count = timeModel.getSize();
				// Stops at count - 1, so the last record is never offered. With 4 records, names 0
				// to 2 are added, and combo index i stays aligned with record i.
				for (int i = 0; i < count - 1; i++)
				{
					DelayRecord record = timeModel.getElementAt(i);
					String name =record.getName();
					materialCombo.addItem(name);
				}
			}
			catch(Exception ex){ExceptionMonitor.add(ex);}
			
		}
		@Override
		public void resetPage()
		{
			try
			{
				// Reset only rebinds the layer table; the combos and fields keep their current
				// contents.
				layerTable.setModel(new TableModelAdapter(model.layerValues));
			}
			catch(Exception ex){ExceptionMonitor.add(ex);}
		}
		
	
	//STRINGS
		private static final String[] labels;
		
		//Decodes the packed string table
		static
		{
			// Holds 17 entries, covering label indexes 0 to 16 used above.
			String[] decoded = new String[17];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0014';
			int position = -1;
			outer:
			while (true)
			{
				// Key for the first stage; the second stage switches to 32.
				int key = 35;
				position++;
				// With no packed text, labels is set to the still-empty array and decoding ends.
				if (packedLength == 0) { labels = decoded; break outer; }
				// Each chunk's length comes from the character just before it, read into
				// chunkLength.
				String chunk = packed.substring(position, position + chunkLength);
				int stage = -1;
				while (true)
				{
					char[] chars = chunk.toCharArray();
					for (int index = 0; index < chars.length; index++)
					{
						int mask;
						switch (index % 7)
						{
							case 0:
								mask = 56;
								break;
							case 1:
								mask = 15;
								break;
							case 2:
								mask = 79;
								break;
							case 3:
								mask = 121;
								break;
							case 4:
								mask = 98;
								break;
							case 5:
								mask = 101;
								break;
							default:
								mask = 119;
								break;
						}
						// Each character is XORed with the key combined with a mask picked by its
						// index modulo 7, so the masks repeat every seven characters. For example,
						// index 8 gives 8 % 7 = 1, mask 15, and with key 35 it XORs by 35 ^ 15 =
						// 44.
						chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
					decoded[count++] = new String(chars).intern();
					position += chunkLength;
					// Stage 0 is the second pass: it keeps reading length-prefixed chunks until
					// the position passes the end, then publishes the array.
					if (stage == 0)
					{
						if (position >= packedLength)
						{
							labels = decoded;
							break outer;
						}
						chunkLength = packed.charAt(position);
					}
					else
					{
						if (position < packedLength)
						{
							chunkLength = packed.charAt(position);
							continue outer;
						}
						// When the first stage runs out, decoding restarts on a second packed text
						// with its own initial chunk length.
						packed = "";
						packedLength = "".length();
						chunkLength = '\u001c';
						position = -1;
					}
					key = 32;
					position++;
					chunk = packed.substring(position, position + chunkLength);
					stage = 0;
				}
			}
		}
}
