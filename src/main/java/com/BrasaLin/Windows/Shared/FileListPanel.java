package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.IconCatalog;
import com.BrasaLin.Tools.ToolIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * A titled list of file paths with buttons to add files and remove the selected ones.
 * Every change made through the buttons is broadcast to the listeners.
 */
public class FileListPanel extends LinearLayoutWidget implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/** Set by callers, always false: the add button takes several files */
	public boolean singleSelection = false;

	/** When true, only paths of existing files are kept */
	public boolean validateFiles = false;

	protected DefaultListModel<String> model = new DefaultListModel<String>();

	protected JList<String> list = new JList<String>(model);

	protected JButton addButton;

	protected JButton removeButton;

	protected GenericObjectListener listeners = new GenericObjectListener();

	public FileListPanel(String title)
	{
		super(Direction.Vertical, 3, title);
		try
		{
			addComponent(new JScrollPane(list), 10);
			LinearLayoutWidget buttons = createHorizontal(0, null, 0);
			addButton = IconCatalog.addButtonToLayout(buttons, ToolIcon.Add, this);
			removeButton = IconCatalog.addButtonToLayout(buttons, ToolIcon.Delete, this);
			buttons.addStretch(10);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public GenericObjectListener getNotifier()
	{
		return listeners;
	}

	public ArrayList<String> getFileNames()
	{
		return Collections.list(model.elements());
	}

	/** Shows the paths in the list; notify broadcasts the change */
	public void setFiles(ArrayList<String> files, boolean notify)
	{
		model.clear();
		if (files != null)
			for (String file : files)
				addFile(file);
		if (notify)
			listeners.broadcast(this, null);
	}

	protected void addFile(String file)
	{
		if (file != null && !model.contains(file) && (!validateFiles || Tools_FileSystem.exists_file(file)))
			model.addElement(file);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == addButton)
			{
				for (String file : Tools_Chooser.getFileNames(null))
					addFile(file);
			}
			else if (event.getSource() == removeButton)
			{
				for (String file : list.getSelectedValuesList())
					model.removeElement(file);
			}
			listeners.broadcast(this, null);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
