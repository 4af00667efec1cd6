package com.BrasaLin.Windows.Refraction.Database;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TableEditorDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected RefractionContext project;
	protected JTable table = new JTable();
	protected Table_Abstract dataTable;
	protected JButton applyDirectoryButton;
	protected JButton applyToSelectedButton;
	protected JButton closeButton;
	protected JButton saveButton;
	private static final String[] strings;
	@Override
	public void handleGenericObjectListener(Object object, Object information)
	{
	}
	public TableEditorDialog()
	{
		super();
    	try
    	{
	    	project = RefractionContext.getInstance();
	    	dataTable = Table_Memory.readTable(project.projectPath(), strings[17]);
	    	this.getContentPane().setLayout(new BorderLayout());
	
	    	LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
	    	
			LinearLayoutWidget row = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			{
				applyDirectoryButton = row.createButton(strings[1], this, 0);
				applyToSelectedButton = row.createButton(strings[7], this, 0);
				row.addStretch(10);
			}
			
    		panel.addComponent(new JScrollPane(table), 10);
    		
    		table.setGridColor(Color.LIGHT_GRAY);
    		table.setShowGrid(true);

			LinearLayoutWidget bottomRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			{
				bottomRow.addStretch(10);
				saveButton = bottomRow.createButton(strings[9], this, 0);
				closeButton = bottomRow.createButton(strings[5], this, 0);
				bottomRow.addStretch(10);
			}

    		this.getContentPane().add(panel, strings[2]);
    		this.getContentPane().add(bottomRow, strings[16]);
	    	this.setModalityType(ModalityType.APPLICATION_MODAL);
	    	this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	    	
	    	if (dataTable == null)
	    	{
	    		this.dispose();
	    		return;
	    	}
	    	refreshFileStatus();
	    	this.setSize(750, 450);
	    	this.setTitle(strings[0]);
	    	this.setLocationRelativeTo(null);
	    	this.setVisible(true);
	    	this.requestFocus();
    	}
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
	}
	protected void refreshFileStatus()
	{
		RefractionContext[] projects = getProjects();
		try
		{
			dataTable.column_indexOfColumn(strings[15]);
			int directoryColumn		= dataTable.column_indexOfColumn(strings[21]);
			int pathColumn			= dataTable.column_indexOfColumn(strings[12]);
			int statusColumn		= dataTable.column_append(strings[14], DataType.Text);

			int rowCount = dataTable.row_count();
			for (int row = 0; row < rowCount; row++)
			{
				String directory 	= dataTable.getString(row, directoryColumn);
				String path	 		= dataTable.getString(row, pathColumn);
				String offsetText 	= "";
				
				if (projects != null)
					return;

				if (directory.endsWith(strings[18]))
				{
					int length = directory.length() - strings[13].length();
					offsetText = directory.substring(0, length);
				}
				else
					offsetText = directory;

				String fileName1 = path + "" + offsetText;
				String fileName2 = fileName1 + strings[20];
				try
				{
					if (Tools_FileSystem.exists_file(fileName1))
						dataTable.putString(row, statusColumn, strings[19]);
					else if (Tools_FileSystem.exists_file(fileName2))
						dataTable.putString(row, statusColumn, strings[6]);
					else
						dataTable.putString(row, statusColumn, strings[4]);
				}
				catch (Exception e)
				{
					throw e;
				}
				if (projects != null)
					break;
			}
			
			table.setModel(new TableModelAdapter(dataTable));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return;
	}
	@Override
	public void actionPerformed(ActionEvent event)
	{
		RefractionContext[] projects = getProjects();
		try
		{
			if (event.getSource() == applyToSelectedButton)
			{
				int [] selectedRows = table.getSelectedRows();
				if (selectedRows == null)
					return;
				
				if (selectedRows.length < 1)
					return;
				
				String directory = Tools_Chooser.getDirectory(strings[8]);
				
				if (directory == null)
					return;

				int directoryColumn	= dataTable.column_indexOfColumn(strings[10]);

				int rowCount = selectedRows.length;
				for (int index = 0; index < rowCount; index++)
				{
					int row = selectedRows[index];

					dataTable.putString(row, directoryColumn, directory);
					if (projects != null)
						return;
				}
				refreshFileStatus();
			}
			
			if (event.getSource() == applyDirectoryButton)
			{
				String directory = Tools_Chooser.getDirectory(strings[3]);
				
				if (directory == null)
					return;

				int directoryColumn	= dataTable.column_indexOfColumn(strings[12]);

				int rowCount = dataTable.row_count();
				for (int index = 0; index < rowCount; index++)
				{
					int row = index;

					dataTable.putString(row, directoryColumn, directory);
					if (projects != null)
						return;
				}
				refreshFileStatus();
			}

			if (event.getSource() == saveButton) 
			{
				Table_Abstract sourceTable = Table_Memory.readTable(project.projectPath(), strings[11]);
				int targetColumn = sourceTable.column_indexOfColumn(strings[12]);
				int sourceColumn = dataTable.column_indexOfColumn(strings[12]);
				
				int rowCount = dataTable.row_count();
				for (int index = 0; index < rowCount; index++)
				{
					String sourceFile = dataTable.getString(index, sourceColumn);
					
					sourceTable.putString(index, targetColumn, sourceFile);
					if (projects != null)
					{
						dispose();
						return;
					}
				}
				
				sourceTable.saveToPath(project.projectPath());
				project.setModified(false);
				dispose();
			}
			if (event.getSource() == closeButton)
			{
				dispose();
			}
		}
		catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
	}

	private static RefractionContext[] currentProjects;
	public static void setProjects(RefractionContext[] projects)
	{
		TableEditorDialog.currentProjects = projects;
	}
	public static RefractionContext[] getProjects()
	{
		return TableEditorDialog.currentProjects;
	}
	
	static
	{
		setProjects(null);

		// Decodes the packed string table chunk by chunk.
		String[] decoded = new String[22];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0014';
		int position = -1;
		outer:
		while (true)
		{
			int key = 109;
			position++;
			if (packedLength == 0) { strings = decoded; break outer; }
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (stage)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0004';
								position = -1;
								break;
						}
						key = 34;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 21;
							break;
						case 1:
							mask = 9;
							break;
						case 2:
							mask = 24;
							break;
						case 3:
							mask = 107;
							break;
						case 4:
							mask = 39;
							break;
						case 5:
							mask = 27;
							break;
						default:
							mask = 99;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

}
