package com.BrasaLin.Windows.Shared;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Ensemble.EnsembleKeyWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Binds widgets to the keys of a parameter tree: load shows the tree's values (or the defaults)
 * in the widgets, save puts the widgets' values into the tree, reset shows the defaults.
 */
public class HelpTextBinder
{
	/** One key with its widget (none for a plain value, several buttons for a radio group) and default */
	protected static class Binding
	{
		protected String key;
		protected Object widget;
		protected Object initial;
		protected Object value;
		protected ArrayList<AbstractButton> buttons;

		protected Binding(String key, Object widget, Object initial)
		{
			this.key = key;
			this.widget = widget;
			this.initial = initial;
			this.value = initial;
		}
	}

	protected ArrayList<Binding> bindings = new ArrayList<Binding>();

	protected ParameterTree tree;

	public void bind(String key, JTextField field, String initial)
	{
		bindings.add(new Binding(key, field, initial));
	}

	public void bind(String key, JCheckBox box, boolean initial)
	{
		bindings.add(new Binding(key, box, initial));
	}

	/** Binds the selected index of the combo box */
	public void bind(String key, JComboBox<?> combo, int initial)
	{
		bindings.add(new Binding(key, combo, initial));
	}

	/** Binds the entry (group and name) that the key widget selects; the key holds both as a list */
	public void bind(String key, EnsembleKeyWidget widget, String initialGroup, String initialName)
	{
		bindings.add(new Binding(key, widget, new String[] { initialGroup, initialName }));
	}

	/** Binds a plain int value that no widget shows */
	public void bind(String key, int initial)
	{
		bindings.add(new Binding(key, null, initial));
	}

	/**
	 * Adds the button to the radio group of the key (the group bound just before under the same key,
	 * else a new one); the group stores the index of its selected button and its default is the
	 * button selected when bound.
	 */
	public void bind(String key, AbstractButton button)
	{
		Binding last = bindings.isEmpty() ? null : bindings.get(bindings.size() - 1);
		if (last == null || last.buttons == null || !Objects.equals(last.key, key))
		{
			last = new Binding(key, null, 0);
			last.buttons = new ArrayList<AbstractButton>();
			bindings.add(last);
		}
		if (button.isSelected())
			last.initial = last.buttons.size();
		last.buttons.add(button);
	}

	/** Uses the tree from now on and shows its values in the widgets */
	public void load(ParameterTree tree)
	{
		this.tree = tree;
		if (tree == null)
			return;
		for (Binding b : bindings)
		{
			try
			{
				if (b.widget instanceof EnsembleKeyWidget)
				{
					ArrayList<String> keys = tree.stringList_get(b.key);
					show(b, keys.size() == 2 ? keys.toArray(new String[2]) : b.initial);
				}
				else if (b.widget instanceof JTextField)
					show(b, tree.string_get(b.key, (String) b.initial));
				else if (b.widget instanceof JCheckBox)
					show(b, tree.bool_get(b.key, (Boolean) b.initial));
				else
					show(b, tree.int_get(b.key, (Integer) b.initial));
			}
			catch (Exception e) { ExceptionMonitor.add(e); }
		}
	}

	public ParameterTree getTree()
	{
		return tree;
	}

	/** Puts the widgets' values into the tree */
	public void save()
	{
		if (tree == null)
			return;
		for (Binding b : bindings)
		{
			try
			{
				if (b.widget instanceof JTextField)
					tree.string_put(b.key, ((JTextField) b.widget).getText());
				else if (b.widget instanceof JCheckBox)
					tree.bool_put(b.key, ((JCheckBox) b.widget).isSelected());
				else if (b.widget instanceof JComboBox)
					tree.int_put(b.key, ((JComboBox<?>) b.widget).getSelectedIndex());
				else if (b.widget instanceof EnsembleKeyWidget)
				{
					EnsembleKeyWidget widget = (EnsembleKeyWidget) b.widget;
					if (widget.getStartKey() != null && widget.getEndKey() != null)
						tree.stringList_put(b.key, new ArrayList<String>(Arrays.asList(widget.getStartKey(), widget.getEndKey())));
				}
				else if (b.buttons != null)
				{
					for (int i = 0; i < b.buttons.size(); i++)
						if (b.buttons.get(i).isSelected())
							tree.int_put(b.key, i);
				}
				else
					tree.int_put(b.key, (Integer) b.value);
			}
			catch (Exception e) { ExceptionMonitor.add(e); }
		}
	}

	/** Shows the defaults in the widgets */
	public void reset()
	{
		for (Binding b : bindings)
		{
			try
			{
				show(b, b.initial);
			}
			catch (Exception e) { ExceptionMonitor.add(e); }
		}
	}

	protected void show(Binding b, Object value)
	{
		b.value = value;
		if (b.widget instanceof JTextField)
			((JTextField) b.widget).setText((String) value);
		else if (b.widget instanceof JCheckBox)
			((JCheckBox) b.widget).setSelected((Boolean) value);
		else if (b.widget instanceof JComboBox)
		{
			JComboBox<?> combo = (JComboBox<?>) b.widget;
			int index = (Integer) value;
			if (index >= 0 && index < combo.getItemCount())
				combo.setSelectedIndex(index);
		}
		else if (b.widget instanceof EnsembleKeyWidget)
			((EnsembleKeyWidget) b.widget).setKeys(((String[]) value)[0], ((String[]) value)[1]);
		else if (b.buttons != null)
		{
			int index = (Integer) value;
			if (index >= 0 && index < b.buttons.size())
				b.buttons.get(index).setSelected(true);
		}
	}
}
