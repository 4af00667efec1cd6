package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Chooses a project by its name: the folders of the projects of one kind are offered, and a new
 * name may be typed. The listeners hear of every change of the name.
 */
public class EnsembleSelector extends LinearLayoutWidget implements DocumentListener
{
	private static final long serialVersionUID = 1L;

	/** The kinds of project, each with its own folder of projects */
	public enum SelectorKind
	{
		Geometry, Statics;

		public static String[] names()
		{
			SelectorKind[] kinds = values();
			String[] names = new String[kinds.length];
			for (int i = 0; i < kinds.length; i++)
				names[i] = kinds[i].name();
			return names;
		}
	}

	public SelectorKind selectorKind;

	protected GenericObjectListener listeners = new GenericObjectListener();

	protected JComboBox<String> nameCombo = new JComboBox<String>();

	protected JTextComponent nameField;

	public EnsembleSelector(int padding, SelectorKind kind)
	{
		super(Direction.Horizontal, padding, kind + " project");
		try
		{
			selectorKind = kind;
			String folder = (kind == SelectorKind.Geometry) ? SharedApplicationData.geometryProjectPath() : SharedApplicationData.staticsProjectPath();
			for (String name : Tools_FileSystem.subdirectories(folder, false))
				nameCombo.addItem(name);
			nameCombo.setEditable(true);
			nameCombo.setSelectedItem("");
			nameField = (JTextComponent) nameCombo.getEditor().getEditorComponent();
			nameField.getDocument().addDocumentListener(this);
			addComponent(nameCombo, 10);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public GenericObjectListener getListeners()
	{
		return listeners;
	}

	/** True when a name is chosen or typed */
	public boolean hasSelection()
	{
		return !getSelectedPath().isEmpty();
	}

	/** The name of the project, the name of its folder in the folder of its kind */
	public String getSelectedPath()
	{
		return nameField.getText().trim();
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		listeners.broadcast(this, getSelectedPath());
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		listeners.broadcast(this, getSelectedPath());
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}
}
