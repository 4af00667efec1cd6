package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ModelWizardPageA extends LinearLayoutWidget	implements ItemListener, ActionListener, WizardPage
{
	//WIDGETS
	protected JComboBox<String>		typeCombo;
	protected JPanel					cardPanel = new JPanel();
	protected CardLayout				cardLayout = new CardLayout();
	protected JTextField				thicknessField;
	protected LinearLayoutWidget		depthPanel;
	protected JTextField				depthField;
	protected JTextField				depthOffsetField;
	protected LinearLayoutWidget		elevationPanel;
	protected JTextField				elevationField;
	protected JTable					layerTable;
	protected JTable					surfaceTable;
	//FIELDS
	protected DelayModel				model;
	
	//CONSTRUCTOR
	public ModelWizardPageA(DelayModel delayModel)
	{
		super(Direction.Vertical, 0, null);
		depthField = new JTextField(labels[4]);
		depthOffsetField = new JTextField("");
		elevationField = new JTextField(labels[6]);
		layerTable = new JTable();
		surfaceTable = new JTable();
		try
		{
			//Setup
			model = delayModel;
			//Layer list
			addComponent(new JLabel(labels[1]), 0);
			layerTable.setShowGrid(true);
			layerTable.setGridColor(Color.LIGHT_GRAY);
			layerTable.setModel(new TableModelAdapter(model.layerValues));
			addComponent(new JScrollPane(layerTable), 11);
			//Elevation list
			addComponent(new JLabel( labels[8]), 0);
			surfaceTable.setShowGrid(true);
			surfaceTable.setGridColor(Color.LIGHT_GRAY);
			surfaceTable.setModel(new TableModelAdapter(model.surfaceValues));
			addComponent(new JScrollPane(surfaceTable), 11);
			//Type combo
			cardPanel.setLayout(cardLayout);
			depthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			elevationPanel =new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			//Depth two fields
				depthField = depthPanel.createSubTextField(labels[5], labels[7], null);
				depthOffsetField = depthPanel.createSubTextField(labels[2], "", null);
				depthPanel.addStretch(10);
			//Elevation field
				elevationField = elevationPanel.createSubTextField(labels[11], "", null);
				elevationPanel.addStretch(10);
			createGapLabel(14);
			//Selector
			typeCombo = createSubComboBox(labels[0], this);
			for (DelayModel.DepthMode mode: DelayModel.DepthMode.values())
			{
				typeCombo.addItem(mode.Description);
			} 
			typeCombo.setSelectedIndex(0); //Default
			cardPanel.add(elevationPanel, DelayModel.DepthMode.FixedElevation.Description);
			cardPanel.add(depthPanel, DelayModel.DepthMode.FixedDepth.Description);	
			addComponent(cardPanel, 10);
			//Fixed thickness
			thicknessField = createSubTextField(labels[3], labels[10], null);
			createGapLabel(14);
			//Finalize
			RefractionContext.init();
			cardLayout.show(cardPanel, (String) typeCombo.getSelectedItem());
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	//INTERFACE WizardPage
		@Override
		public GenericObjectListener getObjectListener()
		{
			return null;
		}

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
				int index = typeCombo.getSelectedIndex();
				model.depthMode = DelayModel.DepthMode.values()[index];
				
				model.thickness = Tools_Widget.extractDouble(thicknessField, 200.0, 10.0, 999999.0);
				model.depth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
				model.depthOffset = Tools_Widget.extractDouble(depthOffsetField, 0.0, 0.0, 999999.0);
				model.elevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);
			}
			catch(Exception ex){ExceptionMonitor.add(ex);}
		}

	//MESSAGE BINDINGS
		@Override
		public void actionPerformed(ActionEvent e)
		{
			
		}
		
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			try
			{
				cardLayout.show(cardPanel, (String)typeCombo.getSelectedItem());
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
			}
			catch(Exception ex){ExceptionMonitor.add(ex);}
		}
		
		@Override
		public void resetPage()
		{
			try
			{
				layerTable.setModel(new TableModelAdapter(model.layerValues));
				surfaceTable.setModel(new TableModelAdapter(model.surfaceValues));
				ArrayList<String> returned = ColumnChecks.listColumns(labels[9]);
				Collections.sort(returned);
			}
			catch(Exception ex){ExceptionMonitor.add(ex);}
		}
		
		protected void applySettings()
		{
			try
			{
				leavePage();
				ColumnChecks.checkRange(model.layerValues, -888.0, 888.0);
			}
			catch(Exception ex){ExceptionMonitor.add(ex);}
		}
	
	//STRINGS
		private static final String[] labels;
		
		//Decodes the packed string table
		static
		{
			String[] decoded = new String[12];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0014';
			int position = -1;
			outer:
			while (true)
			{
				int key = 61;
				position++;
				if (packedLength == 0) { labels = decoded; break outer; }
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
								mask = 63;
								break;
							case 1:
								mask = 39;
								break;
							case 2:
								mask = 25;
								break;
							case 3:
								mask = 76;
								break;
							case 4:
								mask = 55;
								break;
							case 5:
								mask = 8;
								break;
							default:
								mask = 84;
								break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
					decoded[count++] = new String(chars).intern();
					position += chunkLength;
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
						packed = "";
						packedLength = "".length();
						chunkLength = '\u0004';
						position = -1;
					}
					key = 18;
					position++;
					chunk = packed.substring(position, position + chunkLength);
					stage = 0;
				}
			}
		}
	
}
