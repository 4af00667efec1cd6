package com.BrasaLin.Windows.Refraction.Uphole;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.HeaderTableModel;
import com.BrasaLin.Refraction.Uphole.TableNameSettings;
import com.BrasaLin.Refraction.Uphole.UpholeTableReader;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

@SuppressWarnings("serial")
public class ColumnMappingWidget extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener
{
	protected TableNameSettings config;

	// input fields
	protected ComboStringListWrapper xCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper yCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper zCombo = new ComboStringListWrapper();
	protected JTable table = new JTable();
	protected HeaderTableModel tableModel;

	private static final String[] labels;

	public ColumnMappingWidget(TableNameSettings config)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			this.config = config;

			GridLayoutWidget gridWidget = createGridLayoutWidget(3, labels[13], 0);
			int row = 0;
			gridWidget.addSimple(row++, new JLabel(labels[2]), xCombo);
			gridWidget.addSimple(row++, new JLabel(labels[1]), yCombo);
			gridWidget.addSimple(row++, new JLabel(labels[3]), zCombo);
			refreshComboItems();
			xCombo.addActionListener(this);
			yCombo.addActionListener(this);
			zCombo.addActionListener(this);

			LinearLayoutWidget panel = this.createVertical(3, labels[11], 0);
			table.setGridColor(Color.BLACK);
			table.setShowGrid(true);
			panel.addComponent(new JScrollPane(table), 0);

			rebuildTable();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshComboItems()
	{
		try
		{
			xCombo.setStringArray(config.columnNames);
			yCombo.setStringArray(config.columnNames);
			zCombo.setStringArray(config.columnNames);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void rebuildTable()
	{
		try
		{
			Table_Memory tableMem = new Table_Memory();
			tableMem.setName(labels[4]);
			int xi = tableMem.column_append(labels[12], DataType.Double);
			int yi = tableMem.column_append(labels[8], DataType.Double);
			int zi = tableMem.column_append(labels[0], DataType.Double);

			if (config.tableName.length() < 1) return;
			if (xCombo.getSelectedString().length() < 1) return;
			if (yCombo.getSelectedString().length() < 1) return;
			if (zCombo.getSelectedString().length() < 1) return;

			Table_Abstract input = UpholeTableReader.readTable(config);
			int xi_col = input.column_indexOfColumn(xCombo.getSelectedString());
			int yi_col = input.column_indexOfColumn(yCombo.getSelectedString());
			int zi_col = input.column_indexOfColumn(zCombo.getSelectedString());
            for (int row = 0; row < maxTableRows; row++)
            {
            	if (row >= input.row_count()) break;
            	tableMem.row_increment();
                if (input.canConvertToDouble(row, xi_col))
                {
                	double val = input.getDouble(row, xi_col);
                	tableMem.putDouble(row, xi, val);
                }
                if (input.canConvertToDouble(row, yi_col))
                {
                	double val = input.getDouble(row, yi_col);
                	tableMem.putDouble(row, yi, val);
                }
                if (input.canConvertToDouble(row, zi_col))
                {
                	double val = input.getDouble(row, zi_col);
                	tableMem.putDouble(row, zi, val);
                }
            }

			tableModel = new HeaderTableModel(tableMem);
			table.setModel(tableModel);
			HeaderTableModel.HeaderRenderer renderer = tableModel.getHeaderRenderer();
			for (int col = 0; col < table.getColumnCount(); col++)
			{
				table.getColumnModel().getColumn(col).setHeaderRenderer(renderer);
			}
			table.repaint();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void renameSelectedItems()
	{
		try
		{
			for (String item : config.columnNames)
			{
				if (item.equalsIgnoreCase(xCombo.getSelectedString()))
				{
					config.columnNames.set(config.columnNames.indexOf(item), labels[5]);
				}
				if (item.equalsIgnoreCase(yCombo.getSelectedString()))
				{
					config.columnNames.set(config.columnNames.indexOf(item), labels[7]);
				}
				if (item.equalsIgnoreCase(zCombo.getSelectedString()))
				{
					config.columnNames.set(config.columnNames.indexOf(item), labels[10]);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void leavePage()
	{
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if ((event.getSource() == xCombo) || (event.getSource() == yCombo) || (event.getSource() == zCombo))
			{
				rebuildTable();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void enterPage()
	{
		refreshComboItems();
		rebuildTable();
	}

	@Override
	public void resetPage()
	{
	}

	@Override
	public GenericObjectListener getObjectListener()
	{
		return null;
	}

	@Override
	public boolean canProceed()
	{
		try
		{
			if (xCombo.getSelectedString().equalsIgnoreCase(yCombo.getSelectedString()) ||
					xCombo.getSelectedString().equalsIgnoreCase(zCombo.getSelectedString()) ||
					zCombo.getSelectedString().equalsIgnoreCase(yCombo.getSelectedString()))
			{
				JOptionPane.showMessageDialog(null, labels[6], labels[9], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
	}

	// number of rows shown in the preview table
    private final static int maxTableRows = 5;

	// decodes the label strings; each entry is a length char followed by that many encoded chars
	static
	{
		String[] decoded = new String[14];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char chunkLength = '\t';
		int pos = -1;
		int seed = 109;
		boolean secondBlob = false;
		while (true)
		{
			pos++;
			if (blobLength == 0) break;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int key;
				switch (index % 7)
				{
					case 0: key = 31; break;
					case 1: key = 95; break;
					case 2: key = 122; break;
					case 3: key = 48; break;
					case 4: key = 30; break;
					case 5: key = 87; break;
					default: key = 35; break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < blobLength)
			{
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (secondBlob)
			{
				break;
			}
			blob = "";
			blobLength = blob.length();
			chunkLength = '\u0007';
			pos = -1;
			seed = 59;
			secondBlob = true;
		}
		labels = decoded;
	}
}
