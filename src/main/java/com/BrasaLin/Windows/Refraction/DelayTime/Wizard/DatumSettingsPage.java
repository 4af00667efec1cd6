package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class DatumSettingsPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
    protected DelayTimeSettings settings;
    protected JComboBox<String> elevationModeBox;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cards = new CardLayout();
    protected JTextField velocityField;
    protected GridLayoutWidget databasePanel;
    protected JComboBox<String> columnBox = new JComboBox<String>();
    protected JButton refreshButton;
    protected LinearLayoutWidget fixedDepthPanel;
    protected JTextField elevationField;
    protected JTextField depthField;
    protected LinearLayoutWidget fixedElevationPanel;
    protected JTextField correctionField;
    protected JTable elevationTable;
    protected JTable depthTable;
    
    public DatumSettingsPage(DelayTimeSettings settings)
    {
        super(Direction.Vertical, 0, null);

        final int[] args = DelayTimeWizardPage.getLastArgs();                                                   
        // Initialize components
        this.refreshButton = new JButton(labels[6]);
        this.elevationField = new JTextField(labels[8]);
        this.depthField = new JTextField("");
        this.correctionField = new JTextField(labels[0]);
        this.elevationTable = new JTable();
        this.depthTable = new JTable();
        
        try
        {
            // Save data
            this.settings = settings;
            
            this.addComponent(new JLabel(labels[2]), 0);
            
            this.elevationTable.setShowGrid(true);
            this.elevationTable.setGridColor(Color.LIGHT_GRAY);
            
            this.elevationTable.setModel(new TableModelAdapter(this.settings.elevationDatumTable));
            this.addComponent(new JScrollPane((this.elevationTable)), 11);
            
            this.addComponent(new JLabel(labels[9]), 0);
            
            this.depthTable.setShowGrid(true);
            this.depthTable.setGridColor(Color.LIGHT_GRAY);
            
            this.depthTable.setModel(new TableModelAdapter(this.settings.depthDatumTable));
            this.addComponent(new JScrollPane((this.depthTable)), 11);
            
            this.cardPanel.setLayout(this.cards);
            // Database subpanel
            this.databasePanel = new GridLayoutWidget(0, null);
            int y = 0;
            this.databasePanel.addSimple(y++, new JLabel(labels[5]), this.columnBox);
            this.refreshButton.addActionListener(this);
            
            this.databasePanel.addComponent(this.refreshButton, y++, 1);
            this.databasePanel.addComponent(new JLabel(""), y, 0, 5.0, 5.0);
            
            RefractionContext context = RefractionContext.getInstance();
            ArrayList<String> columns = context.getColumnNames(context.getActiveTable(), true);
            
            subpanels:
            {
                for(String column : columns)
                {
                    this.columnBox.addItem(column);
                    // Without arguments the subpanels are not created
                    if(args == null)
                        break subpanels;
                }
                
                // Fixed elevation and depth datum subpanels
                this.fixedDepthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
                this.fixedElevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
                
                this.elevationField = this.fixedDepthPanel.createSubTextField(labels[7], labels[11], null);
                this.depthField = this.fixedDepthPanel.createSubTextField(labels[4], "", null);
                this.fixedDepthPanel.addStretch(10);
                
                this.correctionField = this.fixedElevationPanel.createSubTextField(labels[10], "", null);
                this.fixedElevationPanel.addStretch(10);
        
                this.createGapLabel(14);
                // Datum mode selection combo box
                this.elevationModeBox = this.createSubComboBox(labels[1], this);
            }
            
            for(DelayTimeSettings.DatumMode mode : DelayTimeSettings.DatumMode.values())
            {
                this.elevationModeBox.addItem(mode.Description);
                if(args == null)
                    return;
            }
            
            this.elevationModeBox.setSelectedIndex(0);
            
            // Add panels to card layout
            this.cardPanel.add(this.fixedElevationPanel, DelayTimeSettings.DatumMode.FixedElevation.Description);
            this.cardPanel.add(this.fixedDepthPanel, DelayTimeSettings.DatumMode.FixedDepth.Description);
            this.cardPanel.add(this.databasePanel, DelayTimeSettings.DatumMode.DatabaseColumn.Description);
            this.addComponent(this.cardPanel, 10);
            // Replacement velocity
            this.velocityField = this.createSubTextField(labels[12], labels[3], null);
            this.createGapLabel(14);
            
            this.cards.show(this.cardPanel, (String)this.elevationModeBox.getSelectedItem());
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Refreshes the elevation datum table
     */
    @Override
    public void resetPage()
    {
        try
        {
            this.elevationTable.setModel(new TableModelAdapter(this.settings.elevationDatumTable));
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        final int[] args = DelayTimeWizardPage.getLastArgs();
        
        try
        {
            // Button click
            if(e.getSource() == this.refreshButton)
            {
                // Remove all items
                this.columnBox.removeAllItems();
                
                // Repopulate column box
                RefractionContext context = RefractionContext.getInstance();
                ArrayList<String> columns = context.getColumnNames(context.getActiveTable(), true);
                for(String column : columns)
                {
                    this.columnBox.addItem(column);
                    if(args == null)
                        break;
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Saves the displayed settings to the settings object and checks the range of the data
     */
    protected void validateSettings()
    {
        try
        {
            // Extract values
            this.leavePage();
            // Range check
            ColumnChecks.checkRange(this.settings.data, -888.0, 888.0);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            this.cards.show(this.cardPanel, (String)this.elevationModeBox.getSelectedItem());
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public GenericObjectListener getObjectListener() {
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
            int index = this.elevationModeBox.getSelectedIndex();
            this.settings.datumMode = DelayTimeSettings.DatumMode.values()[index];
            this.settings.datumColumn = (String) this.columnBox.getSelectedItem();
            this.settings.replacementVelocity = Tools_Widget.extractDouble(this.velocityField, 200.0, 10.0, 999999.0);
            this.settings.datumElevation = Tools_Widget.extractDouble(this.elevationField, 200.0, -999999.0, 999999.0);
            this.settings.datumDepth = Tools_Widget.extractDouble(this.depthField, 0.0, 0.0, 999999.0);
            this.settings.elevationCorrection = Tools_Widget.extractDouble(this.correctionField, 0.0, -999999.0, 999999.0);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void enterPage()
    {
        try
        {
            this.elevationTable.setModel(new TableModelAdapter(this.settings.elevationDatumTable));
            this.depthTable.setModel(new TableModelAdapter(this.settings.depthDatumTable));
            
            ArrayList<String> columns = ColumnChecks.listColumns(DatumSettingsPage.labels[13]);
            Collections.sort(columns);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    private static final String[] labels;
    static
    {
        final String[] deobf = new String[14];
        final String[] sources = {"", ""};
        final int[] keys = {104, 112};
        final char[] firstLengths = {'\u0004', '\u0014'};
        int index = 0;
        // Each part is a chain of chunks, every following chunk is prefixed by its length
        for(int part = 0; part < sources.length; ++part)
        {
            String source = sources[part];
            int length = firstLengths[part];
            int pos = 0;
            while(true)
            {
                if(source.length() == 0) break;
                char[] cs = source.substring(pos, pos + length).toCharArray();
                for(int c = 0, n = cs.length; c < n; ++c)
                {
                    cs[c] ^= keys[part] ^ (c%7==0?101:c%7==1?47:c%7==2?16:c%7==3?87:c%7==4?24:c%7==5?49:89);
                }
                deobf[index++] = new String(cs).intern();
                pos += length;
                if(pos >= source.length())
                    break;
                length = source.charAt(pos);
                ++pos;
            }
        }
        labels = deobf;
    }
}
