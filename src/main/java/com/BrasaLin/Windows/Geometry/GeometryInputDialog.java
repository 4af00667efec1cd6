/*
 * Shows a modal dialog where the user picks a geometry source and two file paths, then writes them
 * into a geometry project. Each GeometryFileRow watches its text field, tints it when the file is
 * missing, and broadcasts every edit back to the dialog. The source selector broadcasts the same
 * way. On each broadcast the dialog reruns updateState, which enables OK only when a source is
 * selected and both files exist. On OK, submit builds a GeometryProject from the selected path,
 * stores a version, a timestamp and the two paths, then saves and flushes it. The caller reads
 * confirmed and selectedSource once showDialog returns.
 */
package com.BrasaLin.Windows.Geometry;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Tools.Tools_Chooser;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryProject;
import com.BrasaLin.Geometry.ProjectBase;
import com.BrasaLin.Windows.Refraction.EnsembleSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeometryInputDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * Filled once by the static block through decodeBlock; every title, label and status message
	 * in the dialog is read from it by index.
	 */
	private static final String[] strings;

	//
	// Source panel
	//

	protected EnsembleSelector sourceSelector = new EnsembleSelector(3, EnsembleSelector.SelectorKind.Geometry);

	//
	// Bottom panel
	//

	protected JButton okButton;
	protected JButton cancelButton;

	//
	// Top panel
	//

	protected GeometryFileRow firstRow;
	protected GeometryFileRow secondRow;

	//
	// Other
	//

	protected JLabel statusLabel = new JLabel(strings[2], SwingConstants.CENTER);

	/**
	 * Set only by the OK and Cancel handlers; closing the window with its frame control only hides
	 * it, so this keeps its earlier value, false on a fresh dialog.
	 */
	public boolean confirmed = false;
	public String selectedSource;

	////////////////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////////////////

	public GeometryInputDialog(Frame owner)
	{
		// The third argument makes the dialog modal, which is what lets showDialog act as a
		// blocking call.
		super(owner, strings[0], true);

		try
		{
			//
			// Make top panel
			//

			LinearLayoutWidget pnlArg1 = LinearLayoutWidget.vert(0, null);

			pnlArg1.addComponent(sourceSelector, 0);
			sourceSelector.selectorKind = EnsembleSelector.SelectorKind.Geometry;
			// Selector changes reach handleGenericObjectListener, so picking a source re-runs
			// updateState just as editing a path does.
			sourceSelector.getListeners().addListener(this);

			GridLayoutWidget grd2 = pnlArg1.createGridLayoutWidget(3, strings[13], 0);

			// Both rows pass this dialog as their callback, so any edit in either text field ends
			// in updateState.
			firstRow = new GeometryFileRow(grd2, 0, strings[6], this);
			secondRow = new GeometryFileRow(grd2, 1, strings[5], this);

			//
			// Make bottom panel
			//

			LinearLayoutWidget pnl1 = pnlArg1.createHorizontal(0, null, 0);
			okButton = pnl1.createButton(strings[12], this, 0);
			cancelButton = pnl1.createButton(strings[4], this, 0);
			pnl1.addComponent(statusLabel, 10);

			//
			// Finish up
			//

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(pnlArg1, strings[9]);

			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			// Widens the packed size by 200 pixels so long paths fit; a packed width of 400
			// becomes 600.
			setSize(getSize().width + 200, getSize().height);
			setLocationRelativeTo(null);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// State handling
	////////////////////////////////////////////////////////////////////////////

	protected void updateState()
	{
		try
		{
			// Starts from the failure look (red text, OK disabled) so that every early return
			// below leaves the dialog unconfirmable; only a full pass reaches the blue, enabled
			// state.
			statusLabel.setForeground(Color.red);
			okButton.setEnabled(false);

			// No selection?
			if(!sourceSelector.hasSelection())
			{
				statusLabel.setText(strings[3]);
				return;
			}

			// First file does not exist?
			if(!firstRow.fileExists())
			{
				statusLabel.setText(strings[11]);
				return;
			}

			// Second file does not exist?
			if(!secondRow.fileExists())
			{
				statusLabel.setText(strings[8]);
				return;
			}

			statusLabel.setText(strings[7]);
			statusLabel.setForeground(Color.blue);
			okButton.setEnabled(true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////////////////

	public void showDialog()
	{
		try
		{
			// Refreshes the status before display, since no edit has happened yet to trigger it.
			// Because the dialog is modal, setVisible(true) returns only once the dialog is hidden
			// or disposed.
			updateState();
			setVisible(true);
			requestFocus();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Object listener
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void handleGenericObjectListener(Object sender, Object args)
	{
		try
		{
			updateState();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Item listener
	////////////////////////////////////////////////////////////////////////////

	public void onItemChanged(ItemEvent e)
	{
		try
		{
			updateState();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// 'Apply' functionality
	////////////////////////////////////////////////////////////////////////////

	protected void submit()
	{
		try
		{
			// Recorded before the project is built so the caller can read which source was used.
			selectedSource = sourceSelector.getSelectedPath();

			GeometryProject project = new GeometryProject(selectedSource);
			// Stores a version string and the current time as project parameters under two keys
			// from the strings table.
			project.getParameters().string_put(strings[1], Pecos.versionInfo);
			project.getParameters().string_put(strings[10], new Date().toString());
			// The first row's text goes under keyName and the second row's text under keyPath.
			project.setMetaValue(ProjectBase.keyName, firstRow.pathField.getText());
			project.setMetaValue(ProjectBase.keyPath, secondRow.pathField.getText());
			// Notifies any view of the two ascii tables that their contents changed before the
			// project is written.
			project.getAsciiTable(ProjectBase.keyName).fireTableDataChanged();
			project.getAsciiTable(ProjectBase.keyPath).fireTableDataChanged();
			// save runs before flushAll.
			project.save();
			project.flushAll();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Actions
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			updateState();

			// Refreshing the state first keeps the status label current; OK can only fire while
			// updateState has left it enabled.
			if(e.getSource() == okButton)
			{
				submit();
				confirmed = true;
				// Disposing the modal dialog ends the blocking setVisible call in showDialog.
				dispose();
				return;
			}

			if(e.getSource() == cancelButton)
			{
				confirmed = false;
				dispose();
				return;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Inner class
	////////////////////////////////////////////////////////////////////////////

	protected class GeometryFileRow implements DocumentListener, ActionListener
	{
		/**
		 * Button caption, set by the inner class's own static block with its own decode.
		 */
		private static final String buttonText;

		//
		// Content
		//

		protected GenericObjectListener broadcaster = new GenericObjectListener();

		public JTextField pathField = new JTextField();
		public JLabel label = new JLabel();
		/**
		 * buttonText is assigned in the static block, which runs before this initialiser, so the
		 * button gets its caption at construction.
		 */
		public JButton browseButton = new JButton(buttonText);

		//
		// Options
		//

		public boolean validate = true;

		//
		// Helpers
		//

		protected Color invalidColor = new Color(255, 200, 200);

		////////////////////////////////////////////////////////////////////////////
		// Construction
		////////////////////////////////////////////////////////////////////////////

		public GeometryFileRow(GridLayoutWidget root, int rootRow, String labelText, GenericObjectListener.Listener callback)
		{
			try
			{
				label.setText(labelText);
				root.addSimple(rootRow, label, pathField, browseButton, 0, 10, 0);

				pathField.getDocument().addDocumentListener(this);
				browseButton.addActionListener(this);

				broadcaster.addListener(callback);

				updateBackground();
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		////////////////////////////////////////////////////////////////////////////
		// Accessors
		////////////////////////////////////////////////////////////////////////////

		public GenericObjectListener getBroadcaster()
		{
			return broadcaster;
		}

		////////////////////////////////////////////////////////////////////////////
		// Methods
		////////////////////////////////////////////////////////////////////////////

		public boolean fileExists()
		{
			try
			{
				// Any exception from the file-system check is reported and treated as a missing
				// file.
				return Tools_FileSystem.exists_file(pathField.getText());
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
				return false;
			}
		}

		////////////////////////////////////////////////////////////////////////////
		// Actions
		////////////////////////////////////////////////////////////////////////////

		@Override
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				if(e.getSource() == browseButton)
				{
					// A null result leaves the field unchanged; setting new text fires the
					// document listeners, so validation and the dialog refresh follow without
					// extra calls.
					String fileName = Tools_Chooser.getFileName();
					if(fileName != null)
						pathField.setText(fileName);
				}
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		////////////////////////////////////////////////////////////////////////////
		// Internal helpers
		////////////////////////////////////////////////////////////////////////////

		protected void updateBackground()
		{
			try
			{
				// Ignore validation?
				if(!validate)
				{
					pathField.setBackground(Color.white);
					return;
				}

				// File does not exist?
				if(!fileExists())
				{
					pathField.setBackground(invalidColor);
					return;
				}

				// Accepted.
				pathField.setBackground(Color.white);
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		////////////////////////////////////////////////////////////////////////////
		// Document code
		////////////////////////////////////////////////////////////////////////////

		@Override
		public void insertUpdate(DocumentEvent e)
		{
			try
			{
				// Recolours first, then broadcasts, so the dialog's updateState runs after the
				// field already shows its new state.
				updateBackground();
				broadcaster.broadcast(this, null);
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e)
		{
			try
			{
				// Deletions take the same path as insertions, so clearing a path disables OK
				// immediately.
				updateBackground();
				broadcaster.broadcast(this, null);
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		@Override
		public void changedUpdate(DocumentEvent e)
		{
			try
			{
				// Attribute changes also recolour and broadcast, keeping the three document
				// callbacks identical.
				updateBackground();
				broadcaster.broadcast(this, null);
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		////////////////////////////////////////////////////////////////////////////
		// Strings
		////////////////////////////////////////////////////////////////////////////

		static
		{
			buttonText = decode("", 118);
		}

		/**
		 * XORs each character with a value that cycles through seven fixed constants by position,
		 * combined with key, then interns the result; position 9 uses the same constant as
		 * position 2.
		 */
		private static String decode(String text, int key)
		{
			char[] charArray = text.toCharArray();

			for(int c = 0; c < charArray.length; c++)
			{
				int shiftKey;
				switch(c % 7)
				{
					case 0:
						shiftKey = 89;
						break;
					case 1:
						shiftKey = 73;
						break;
					case 2:
						shiftKey = 61;
						break;
					case 3:
						shiftKey = 87;
						break;
					case 4:
						shiftKey = 16;
						break;
					case 5:
						shiftKey = 28;
						break;
					default:
						shiftKey = 45;
						break;
				}

				charArray[c] ^= shiftKey ^ key;
			}

			String string = new String(charArray);
			return string.intern();
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Strings
	////////////////////////////////////////////////////////////////////////////

	static
	{
		// Room for 14 entries. The second block is written starting at the count returned by the
		// first, so its entries follow on at the next index.
		String[] decoded = new String[14];
		int count = decodeBlock("", 31, 68, decoded, 0);
		decodeBlock("", 14, 108, decoded, count);
		strings = decoded;
	}

	/**
	 * Splits blob into consecutive entries and decodes each with key into target from index count
	 * on, returning the next free index. The first entry's length comes from firstLength and each
	 * later length from the character before it.
	 */
	private static int decodeBlock(String blob, int firstLength, int key, String[] target, int count)
	{
		int length = firstLength;
		int pos = 0;

		while(true)
		{
			if(blob.length()==0) return count;
			target[count++] = decode(blob.substring(pos, pos + length), key);
			pos += length;

			if(pos >= blob.length())
				return count;

			// Each following entry is prefixed by its length.
			length = blob.charAt(pos);
			pos++;
		}
	}

	/**
	 * Same scheme as the inner class's decode but with its own seven per-position constants. Each
	 * character at position c is XORed with the constant for c % 7 and with key, and the result is
	 * interned.
	 */
	private static String decode(String text, int key)
	{
		char[] charArray = text.toCharArray();

		for(int c = 0; c < charArray.length; c++)
		{
			int shiftKey;
			switch(c % 7)
			{
				case 0:
					shiftKey = 125;
					break;
				case 1:
					shiftKey = 51;
					break;
				case 2:
					shiftKey = 125;
					break;
				case 3:
					shiftKey = 121;
					break;
				case 4:
					shiftKey = 55;
					break;
				case 5:
					shiftKey = 105;
					break;
				default:
					shiftKey = 87;
					break;
			}

			charArray[c] ^= shiftKey ^ key;
		}

		String string = new String(charArray);
		return string.intern();
	}
}
