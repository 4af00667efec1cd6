package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.PolygonUsage;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeWizardPage extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener
{
	protected DelayTimeModel2 settings;

	protected JList<String> pageList = new JList<String>();

	protected JPanel cardPanel = new JPanel();

	protected CardLayout cardLayout = new CardLayout();

	//--- Layer Widgets ---
	protected LinearLayoutWidget layerPanel;
	protected JTextField layerField = new JTextField(strings[13]);
	protected JComboBox<String> layerUsage = new JComboBox<String>();

	//--- Value Widgets ---
	protected LinearLayoutWidget pointPanel;
	protected JTextField valueFieldA = new JTextField(strings[4]);
	protected JTextField valueFieldB = new JTextField(strings[4]);
	protected JComboBox<String> valueUsage = new JComboBox<String>();

	//--- Columns Widgets ---
	protected LinearLayoutWidget columnPanel;
	protected JTextField timeFieldA = new JTextField(strings[4]);
	protected JTextField timeFieldB = new JTextField(strings[0]);

	//--- Velocity Widgets ---
	protected LinearLayoutWidget pickPanel;
	protected JTextField velocityField = new JTextField(strings[4]);
	protected JComboBox<String> velocityUsage = new JComboBox<String>();

	//--- Receiver Widgets ---
	protected ComboStringListWrapper receiverList = new ComboStringListWrapper();
	protected JButton receiverButton;

	//--- Shot Widgets ---
	protected ComboStringListWrapper shotList = new ComboStringListWrapper();
	protected LinearLayoutWidget shotPanel;
	protected JButton shotButton;

	//--- Additional Usage Widgets ---
	protected LinearLayoutWidget usagePanel;
	protected JComboBox<String> polarityCombo = new JComboBox<String>();

	DelayTimeModel wizardData;

	protected boolean suppressEvents = false;

	//------------------------------------------------------------------------------------------------

	public DelayTimeWizardPage(DelayTimeModel2 settings, DelayTimeModel wizardData)
	{
		super(Direction.Horizontal, 3, null);
		try
		{
			this.wizardData = wizardData;
			Table_Abstract table1 = this.wizardData.getFirstTable();
			Table_Abstract table2 = this.wizardData.getSecondTable();
			this.settings = settings;
			this.layerPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.pointPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.pickPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.usagePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.shotPanel = new LinearLayoutWidget(Direction.Vertical, 0, null); this.columnPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			
			//--- Shot Panel ---
			shotPanel.addComponent(new JLabel(strings[16]), 0);
			shotPanel.addComponent(shotList, 0);
			shotButton = shotPanel.createButton(strings[8], this, 0);
			shotPanel.addStretch(100);
			ArrayList<String> shotColumns = ColumnChecks.getColumnNames(table1, table2);
			shotList.setStringArray(shotColumns);
			
			//--- Polarity Panel ---
			polarityCombo.addItem(strings[7]);
			polarityCombo.addItem(strings[14]);
			polarityCombo.setSelectedIndex(0);
			usagePanel.addComponent(new JLabel(strings[19]), 0);
			usagePanel.addComponent(polarityCombo, 0);
			usagePanel.addStretch(100);
			
			//--- Velocity Panel ---
			pickPanel.addComponent(new JLabel(strings[1]), 0);
			pickPanel.addComponent(velocityField, 0);
			pickPanel.createGapLabel(10);
			pickPanel.addComponent(velocityUsage, 0);
			pickPanel.createGapLabel(10);
			pickPanel.addComponent(new JLabel(strings[12]), 0);
			pickPanel.addComponent(receiverList, 0);
			receiverButton = pickPanel.createButton(strings[3], this, 0);
			pickPanel.addStretch(100);
			ArrayList<String> receiverColumns = ColumnChecks.getDefaultColumnNames();
			receiverColumns.add(0, strings[5]);
			receiverList.setStringArray(receiverColumns);
			fillUsageCombo(velocityUsage);
			
			//--- Columns Panel ---
			columnPanel.addComponent(new JLabel(strings[2]), 0);
			columnPanel.addComponent(timeFieldA, 0);
			columnPanel.addComponent(new JLabel(strings[10]), 0);
			columnPanel.addComponent(timeFieldB, 0);
			columnPanel.addStretch(100);
			
			//--- Value Panel ---
			pointPanel.addComponent(new JLabel(strings[17]), 0);
			pointPanel.addComponent(valueFieldA, 0);
			pointPanel.addComponent(new JLabel(strings[15]), 0);
			pointPanel.addComponent(valueFieldB, 0);
			pointPanel.createGapLabel(10);
			pointPanel.addComponent(valueUsage, 0);
			pointPanel.addStretch(100);
			fillUsageCombo(valueUsage);
			
			//--- Layer Panel ---
			layerPanel.addComponent(new JLabel(strings[9]), 0);
			layerPanel.addComponent(layerField, 0);
			layerPanel.createGapLabel(10);
			layerPanel.addComponent(layerUsage, 0);
			layerPanel.addStretch(100);
			fillUsageCombo(layerUsage);
			
			cardPanel.setLayout(cardLayout);
			
			DefaultListModel<String> model = new DefaultListModel<String>();
			model.addElement(settings.cardLayers);
			model.addElement(settings.cardPoints);
			model.addElement(settings.cardVelocity);
			model.addElement(settings.cardPolarity);
			model.addElement(settings.cardShots);
			
			cardPanel.add(layerPanel, settings.cardLayers);
			cardPanel.add(pointPanel, settings.cardPoints);
			cardPanel.add(pickPanel, settings.cardVelocity);
			cardPanel.add(usagePanel, settings.cardPolarity);
			cardPanel.add(shotPanel, settings.cardShots);
			cardPanel.add(columnPanel, settings.cardColumns);
			
			pageList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			pageList.getSelectionModel().addListSelectionListener(this);
			pageList.setModel(model);
			
			LinearLayoutWidget panel = this.createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
			panel.addComponent(new JLabel(strings[11]), 0);
			panel.addComponent(new JScrollPane(pageList), 10);
			this.createGapLabel(30);
			this.addComponent(cardPanel, 10);
			
			pageList.setSelectedIndex(0);
		} 
		catch (Exception ex)
		{ ExceptionMonitor.add(ex); }
	}

	//------------------------------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			Table_Abstract table1 = wizardData.getFirstTable();
			Table_Abstract table2 = wizardData.getSecondTable();
			
			if (e.getSource() == receiverButton)
			{
				ArrayList<String> receiverColumns = ColumnChecks.getColumnNames(table1, table2);
				receiverColumns.add(0, strings[18]);
				
				receiverList.setStringArray(receiverColumns);
			} 
			else if (e.getSource() == shotButton)
			{
				ArrayList<String> shotColumns = ColumnChecks.getColumnNames(table1, table2);
				shotList.setStringArray(shotColumns);
			} 
		} 
		catch (Exception ex)
		{ ExceptionMonitor.add(ex); }
	}

	//------------------------------------------------------------------------------------------------

	@Override
	public void resetPage()
	{
		try
		{
			settings.polygonSettings = RefractionContext.getInstance().getPolygonOptions();
			layerUsage.setVisible(settings.polygonSettings.isEnabled());
			velocityUsage.setVisible(settings.polygonSettings.isEnabled());
			valueUsage.setVisible(settings.polygonSettings.isEnabled());
			
			if (settings.polygonSettings.isEnabled() == false)
			{
				layerUsage.setSelectedIndex(0);
				velocityUsage.setSelectedIndex(0);
				valueUsage.setSelectedIndex(0);
			}
		} 
		catch (Exception e)
		{ ExceptionMonitor.add(e); }
	}

	//------------------------------------------------------------------------------------------------

	@Override
	public GenericObjectListener getObjectListener()
	{ return null; }

	//------------------------------------------------------------------------------------------------

	protected void fillUsageCombo(JComboBox<String> combo)
	{
        try
        {
	        combo.addItem(strings[20]);
	        combo.addItem(strings[6]);
	        combo.addItem(strings[21]);
	        
	        combo.setSelectedIndex(0);
	        combo.setVisible(settings.polygonSettings.isEnabled());
        }
        catch (Exception ex)
        { ExceptionMonitor.add(ex); }
	}

	//------------------------------------------------------------------------------------------------

	@Override
    public void valueChanged(ListSelectionEvent e)
    {
		try
		{
			if (suppressEvents)
				return;

			settings.selectedCard = pageList.getSelectedValue();
			cardLayout.show(cardPanel, settings.selectedCard);
		} 
		catch (Exception ex)
		{ ExceptionMonitor.add(ex); }
    }

	//------------------------------------------------------------------------------------------------

    protected PolygonUsage getUsage(JComboBox<String> combo)
    {
    	try
    	{
    		if (combo.getSelectedIndex() == 1) 
    			return PolygonUsage.Inside;
    		else if (combo.getSelectedIndex() == 2) 
    			return PolygonUsage.Outside;
    		else
    			return PolygonUsage.NotUsed;
    	}
    	catch (Exception ex)
    	{ ExceptionMonitor.add(ex); }
    	
    	return PolygonUsage.NotUsed;
    }

	//------------------------------------------------------------------------------------------------

	@Override
	public boolean canProceed()
	{ return true; }

	//------------------------------------------------------------------------------------------------

	@Override
	public void leavePage()
	{
		try
		{
			settings.shotName = shotList.getSelectedString();
			settings.polarityFlag = polarityCombo.getSelectedIndex() == 0;
			settings.velocity = Tools_Widget.extractDouble(velocityField, 1000, 1, 100000);
			settings.velocityUsage = getUsage(velocityUsage);
			settings.flagA = receiverList.getSelectedIndex() >= 1;
			settings.receiverName = receiverList.getSelectedString();
			settings.valueA = Tools_Widget.extractDouble(valueFieldA, 0, -1e20, 1e20);
			settings.valueB = Tools_Widget.extractDouble(valueFieldB, 0, -1e20, 1e20);
			settings.valueUsage = getUsage(valueUsage);
			settings.layerValue = Tools_Widget.extractDouble(layerField, 0, -1e20, 1e20);
			settings.layerUsage = getUsage(layerUsage);
			settings.timeA = Tools_Widget.extractDouble(timeFieldA, 1000, 100, 20000);
			settings.timeB = Tools_Widget.extractDouble(timeFieldB, 1000, 100, 20000);
		} 
		catch (Exception ex)
		{ ExceptionMonitor.add(ex); }
	}

	//------------------------------------------------------------------------------------------------

	@Override
	public void enterPage()
	{
		try
		{
			suppressEvents = true;

			int selindex = pageList.getSelectedIndex();

			DefaultListModel<String> model = new DefaultListModel<String>();
			model.addElement(settings.cardLayers);
			model.addElement(settings.cardPoints);
			model.addElement(settings.cardVelocity);
			model.addElement(settings.cardPolarity);
			model.addElement(settings.cardShots);
			
			selindex = Math.min(selindex, 4);
			
			pageList.setModel(model);
			pageList.setSelectedIndex(selindex);
			settings.selectedCard = pageList.getSelectedValue();
			cardLayout.show(cardPanel, settings.selectedCard);
			suppressEvents = false;
		} 
		catch (Exception ex)
		{ ExceptionMonitor.add(ex); }
		
		suppressEvents = false;
	}

	//------------------------------------------------------------------------------------------------
	
	protected class PolygonUsageComboBox extends JComboBox<String>
	{
		private static final String[] labels;

		// The labels are stored encoded and decoded once when the class is loaded.
		static
		{
			String[] decoded = new String[3];
			int count = 0;
			String data = "";
			int length = data.length();
			char segmentLength = '\u000e';
			int pos = -1;
			while (true)
			{
				pos++;
				if (length == 0) break;
				char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0: mask = 87; break;
						case 1: mask = 92; break;
						case 2: mask = 115; break;
						case 3: mask = 7; break;
						case 4: mask = 31; break;
						case 5: mask = 53; break;
						default: mask = 48; break;
					}
					chars[index] = (char) (chars[index] ^ (117 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((pos += segmentLength) < length)
				{
					segmentLength = data.charAt(pos);
					continue;
				}
				break;
			}
			labels = decoded;
		}
		
		public PolygonUsageComboBox()
		{
			addItem(labels[1]);
			addItem(labels[0]);
			addItem(labels[2]);
		}
		
		public PolygonUsage getUsage()
		{
			return PolygonUsage.values()[getSelectedIndex()];
		}
	}

	//------------------------------------------------------------------------------------------------
	private static final String[] strings;

	// The UI strings are stored encoded in two blocks, each with its own key, and decoded once when the class is loaded.
	static
	{
		String[] decoded = new String[22];
		int count = 0;
		String data = "";
		int length = data.length();
		char segmentLength = '\u0004';
		int key = 107;
		boolean lastBlock = false;
		int pos = -1;
		while (true)
		{
			pos++;
			if (length == 0) break;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0: mask = 18; break;
					case 1: mask = 96; break;
					case 2: mask = 115; break;
					case 3: mask = 92; break;
					case 4: mask = 44; break;
					case 5: mask = 116; break;
					default: mask = 60; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < length)
			{
				segmentLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			length = data.length();
			segmentLength = '\u0016';
			key = 32;
			pos = -1;
			lastBlock = true;
		}
		strings = decoded;
	}
}
