/*
 * A single text field whose document listener forwards every insertion, removal or attribute
 * change to the listeners, passing the whole current text as the message; getValue reads the same
 * text on demand.
 */
package com.BrasaLin.Windows.Shared;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field under a titled border; every edit of the text is broadcast to the listeners.
 */
public class LabelWidget extends LinearLayoutWidget implements DocumentListener
{
	private static final long serialVersionUID = 1L;

	protected JTextField field;

	protected GenericObjectListener listeners = new GenericObjectListener();

	public LabelWidget(int padding, String title)
	{
		super(Direction.Horizontal, padding, title);
		try
		{
			field = createTextField("", null, 10);
			// Listening on the document rather than for Enter means typing broadcasts once per
			// edit, and replacing the text with setText can broadcast twice: first after the
			// removal, then after the insertion.
			field.getDocument().addDocumentListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public String getValue()
	{
		return field.getText();
	}

	public GenericObjectListener getChangeListener()
	{
		return listeners;
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		listeners.broadcast(this, field.getText());
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		listeners.broadcast(this, field.getText());
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		listeners.broadcast(this, field.getText());
	}
}
