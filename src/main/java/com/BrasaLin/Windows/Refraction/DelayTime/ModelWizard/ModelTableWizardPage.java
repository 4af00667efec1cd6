/*
 * Shows the delay records held in the shared wizard model as an editable table backed by a
 * RefractionTableModel. The constructor does all the setup: a ModelType drop-down editor for
 * column 1, and button-style rendering and editing for two columns found by their decoded header
 * names. The page's own wizard steps and listener callbacks do nothing, so edits go straight
 * through the table model into the wizard data.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

public class ModelTableWizardPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener
{
	/**
	 * The shared wizard model is passed both to the list and to the table model, so both read the
	 * same records.
	 */
	DelayTimeModel wizardData;
	private JList<DelayRecord> modelList;
	JTable modelTable;
	RefractionTableModel tableModel;

	ArrayList<ModelChooserWidget> entries = new ArrayList<ModelChooserWidget>();

	//------------------------------------------------------------------------------------------------

	public ModelTableWizardPage(DelayTimeModel wizard)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			this.wizardData = wizard;
			modelList = new JList<DelayRecord>(wizardData);
			tableModel = new RefractionTableModel(wizard);
			modelTable = new JTable(tableModel);
			
			// Column 1 here is the view's column, counted in the current on-screen order; the
			// editor lists every ModelType value in declaration order, so an edited cell holds a
			// ModelType.
			TableColumn column = modelTable.getColumnModel().getColumn(1);
			JComboBox<ModelType> comboType = new JComboBox<ModelType>();
			ModelType[] types = ModelType.values();
			for (int i = 0; i < types.length; i++)
				comboType.addItem(types[i]);
			
			column.setCellEditor(new DefaultCellEditor(comboType));
			
			// getColumn matches on the column identifier and throws IllegalArgumentException if
			// none matches; the catch below then logs it, and the table is never added to the page
			// because addComponent comes later.
			modelTable.getColumn(strings[1]).setCellRenderer(new ButtonCellRenderer());
			modelTable.getColumn(strings[0]).setCellEditor(new ButtonCellEditor(new JCheckBox()));
			
			JScrollPane spTable = new JScrollPane(modelTable);
			addComponent(spTable, 10);
		} 
		catch (Exception ex)
		{ ExceptionMonitor.add(ex); }
	}

	//------------------------------------------------------------------------------------------------

	@Override
	public void leavePage()
	{

	}

	//------------------------------------------------------------------------------------------------

	@Override
	public void resetPage()
	{
	}

	//------------------------------------------------------------------------------------------------

	@Override
	public boolean canProceed()
	{
		// Always true, so this page never stops the wizard from moving on.
		return true;
	}

	//------------------------------------------------------------------------------------------------

	@Override
	public void enterPage()
	{
		// Entering the page does no work, so the table shows whatever the table model reports at
		// the time it repaints.
		try
		{

		} 
		catch (Exception ex)
		{ ExceptionMonitor.add(ex); }
	}

	//------------------------------------------------------------------------------------------------

	@Override
	public GenericObjectListener getObjectListener()
	{ return null; }

	//------------------------------------------------------------------------------------------------

	@Override
    public void itemStateChanged(ItemEvent e)
    {
    }

	//------------------------------------------------------------------------------------------------

	@Override
    public void insertUpdate(DocumentEvent e)
    {
    }

	//------------------------------------------------------------------------------------------------

	@Override
    public void removeUpdate(DocumentEvent e)
    {
    }

	//------------------------------------------------------------------------------------------------

	@Override
    public void changedUpdate(DocumentEvent e)
    {
    }

	//------------------------------------------------------------------------------------------------

	@Override
    public void actionPerformed(ActionEvent e)
    {
    }
	
	//------------------------------------------------------------------------------------------------
	
	private static final String[] strings;

	// The column names are stored encoded and decoded once when the class is loaded.
	static
	{
		// Splits the data into segments and turns each one into one decoded string, in order; the
		// first segment's length is the initial segmentLength, and each later length is the
		// character just after the previous segment.
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int length = data.length();
		char segmentLength = '\t';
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
					case 0: mask = 3; break;
					case 1: mask = 53; break;
					case 2: mask = 90; break;
					case 3: mask = 17; break;
					case 4: mask = 1; break;
					case 5: mask = 125; break;
					default: mask = 98; break;
				}
				// The key depends on the position within the segment; for example, at index 8, 8 %
				// 7 = 1 gives mask 53, and 28 ^ 53 = 41, so that character is XORed with 41.
				chars[index] = (char) (chars[index] ^ (28 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// Moves pos onto the length character of the next segment; the pos++ at the top of the
			// loop then steps past it to that segment's first character.
			if ((pos += segmentLength) < length)
			{
				segmentLength = data.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}
	
}
