/*
 * Two text fields edit a group and an entry name kept as strings in a parameter tree under keys
 * the caller chooses. The constructor fills each field from the tree, using the given defaults
 * when a key has no value, and places both fields side by side in grid row 0. Pressing Enter in
 * either field writes both fields back to the tree and then notifies the listeners.
 */
package com.BrasaLin.Windows.Shared;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Selects a header entry (group and name) kept in a parameter tree under two keys. The fields fill
 * row 0; callers add their own rows below. A change is stored and broadcast to the listener.
 */
public class HeaderEntryWidget extends GridLayoutWidget implements ActionListener
{
	private static final long serialVersionUID = 1L;

	protected ParameterTree parameters;

	protected String groupKey;

	protected String entryKey;

	protected JTextField groupField;

	protected JTextField entryField;

	protected GenericObjectListener listeners = new GenericObjectListener();

	/**
	 * The listener is registered before the fields are built; any failure while building goes to
	 * ExceptionMonitor and leaves the widget partly built.
	 */
	public HeaderEntryWidget(String title, int padding, ParameterTree parameters, GenericObjectListener.Listener listener,
			String groupKey, String entryKey, String defaultGroup, String defaultEntry)
	{
		super(padding, title);
		try
		{
			this.parameters = parameters;
			this.groupKey = groupKey;
			this.entryKey = entryKey;
			listeners.addListener(listener);
			groupField = new JTextField(parameters.string_get(groupKey, defaultGroup), 8);
			entryField = new JTextField(parameters.string_get(entryKey, defaultEntry), 8);
			groupField.addActionListener(this);
			entryField.addActionListener(this);
			addSimple(0, groupField, entryField);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Both keys are written on any Enter, not only the edited one, so the tree holds the
			// pair as shown. The broadcast comes after the puts so listeners read the new values.
			parameters.string_put(groupKey, groupField.getText());
			parameters.string_put(entryKey, entryField.getText());
			listeners.broadcast(this, null);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
