/*
 * A modal dialog collects a geometry project location from an EnsembleSelector, a title, an author
 * and a date field, and a three-way radio choice, then writes a new project through
 * GeometryTableLoader. Each change reported by the selector or the fields runs updateStatus, which
 * shows the first failed check in red and enables OK only when all checks pass. OK saves the
 * project, sets confirmed and disposes the dialog, and Cancel clears confirmed and disposes it.
 * Because the dialog is modal, callers of showDialog can read confirmed and projectPath as soon as
 * it returns.
 */
package com.BrasaLin.Windows.Geometry;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryTableLoader;
import com.BrasaLin.Windows.Refraction.EnsembleSelector;
import com.BrasaLin.Windows.Shared.FileChooserField;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;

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
import javax.swing.SwingConstants;

public class NewProjectDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	//
	//	Member Data
	//

	//	Components
	protected EnsembleSelector pathChooser = new EnsembleSelector (3, EnsembleSelector.SelectorKind.Geometry);
	protected JButton okButton;
	protected JButton cancelButton;
	protected FileChooserField titleField;
	protected FileChooserField authorField;
	protected FileChooserField dateField;
	/**
	 * strings is static, so it is already filled when this instance initializer runs, even though
	 * it is declared at the bottom of the class.
	 */
	protected JLabel statusLabel = new JLabel (strings[3], SwingConstants.CENTER);
	protected RadioButtonWidget geometryChooser;

	//	Returned values, on dialog listener
	public boolean confirmed = false;
	/**
	 * Filled from the selector at the start of saveProject, before anything is written.
	 */
	public String projectPath;

	//
	//	Constructor
	//

	// Constructor
	public NewProjectDialog (Frame parent) {
		// The true argument makes the dialog modal, so setVisible in showDialog blocks until
		// actionPerformed calls dispose.
		super (parent, strings[12], true);
		try {
			LinearLayoutWidget mainLayout =
				LinearLayoutWidget.vert (0, null);
			mainLayout.addComponent (pathChooser, 0);
			pathChooser.selectorKind = EnsembleSelector.SelectorKind.Geometry;
			// Registering here sends each selector change to handleGenericObjectListener, which
			// re-runs the status checks.
			pathChooser.getListeners().addListener (this);

			//	Title, Author, and Date
			GridLayoutWidget titleGrid = mainLayout.createGridLayoutWidget (3, strings[8], 0);
				// Each field is built into its own row of the three-row grid, and passing this
				// routes the field's actions to actionPerformed.
				titleField = new FileChooserField (titleGrid, 0, strings[18], this);
				authorField = new FileChooserField (titleGrid, 1, strings[21], this);
				dateField = new FileChooserField (titleGrid, 2, strings[11], this);
			geometryChooser = new RadioButtonWidget (LinearLayoutWidget.Direction.Horizontal,
				strings[0], strings[16], strings[20]);
			mainLayout.addComponent (geometryChooser, 0);
			//	OK/Cancel
			LinearLayoutWidget buttonLayout =
				mainLayout.createHorizontal (0, null, 0);
				okButton = buttonLayout.createButton (strings[17], this, 0);
				cancelButton = buttonLayout.createButton (strings[10], this, 0);
				buttonLayout.addComponent (statusLabel, 10);

			//	Make this a dialog for reals
			getContentPane ().setLayout (new BorderLayout ());
			getContentPane ().add (mainLayout, strings[14]);
			setDefaultCloseOperation (HIDE_ON_CLOSE);
			pack ();
			// pack gives the tightest fit, and the dialog is then widened by 200 pixels while
			// keeping the packed height.
			setSize (getSize().width + 200, getSize().height);
			setLocationRelativeTo (null);
			// The default values are set after layout, and showDialog checks them with isPathValid
			// before the user sees the dialog.
			titleField.textField.setText (strings[1]);
			authorField.textField.setText (strings[7]);
			dateField.textField.setText (strings[15]);
		} catch (Exception e) {
			// A failure here is only recorded, so the dialog may be left with some components
			// never created.
			ExceptionMonitor.add (e);
		}
	}

	//	updateStatus
	protected void updateStatus () {
		try {
			// Initialize
			statusLabel.setForeground (Color.red);
			// OK starts disabled on each pass. For example, with no folder selected and an empty
			// title, only the folder message shows, because the checks stop at the first failure.
			okButton.setEnabled (false);
			// Verifications
			if (!pathChooser.hasSelection ()) statusLabel.setText (strings[4]);
			else if (!titleField.isPathValid ()) statusLabel.setText (strings[13]);
			else if (!authorField.isPathValid ()) statusLabel.setText (strings[6]);
			else if (!dateField.isPathValid ()) statusLabel.setText (strings[5]);
			else {
				// This branch is reached only when all four checks pass, and it is the only place
				// that turns OK back on.
				statusLabel.setText (strings[19]);
				statusLabel.setForeground (Color.blue);
				okButton.setEnabled (true);
			}
		} catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	//
	//	User Actions
	//

	// Run as dialog
	public void showDialog () {
		try {
			// Running the checks before showing the dialog makes the OK button match the default
			// field values.
			updateStatus ();
			// Blocks here until the dialog is disposed or hidden.
			setVisible (true);
			requestFocus ();
		} catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	//
	//	GenericObjectListener.Listener
	//

	//
	//	handleGenericObjectListener
	//
	public void handleGenericObjectListener (Object data, Object source) {
		try {
			updateStatus ();
		} catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	//
	//	Item events
	//

	//
	//	itemChanged
	//
	public void itemChanged (ItemEvent e) {
		try {
			updateStatus ();
		} catch (Exception ex) {
			ExceptionMonitor.add (ex);
		}
	}

	//
	//	Take Action
	//

	//	Save project changes
	protected void saveProject () {
		try {
			projectPath = pathChooser.getSelectedPath ();
			GeometryTableLoader gtl = new GeometryTableLoader (projectPath);
			// Two parameters are written: one fixed value and the current time in Date.toString
			// form.
			gtl.getParameters().string_put (strings[2], Pecos.F);
			gtl.getParameters().string_put (strings[9], (new Date()).toString());
			// Title, author and date
			gtl.setMetaValue (GeometryTableLoader.keyName, titleField.textField.getText ());
			gtl.setMetaValue (GeometryTableLoader.keyPath, authorField.textField.getText ());
			gtl.setMetaValue (GeometryTableLoader.keyFlag, dateField.textField.getText ());
			// Choice from the radio buttons
			if (geometryChooser.getSelectedIndex () == 0) {
				gtl.getAsciiTable (GeometryTableLoader.keyName).performFirstOption ();
				gtl.getAsciiTable (GeometryTableLoader.keyPath).performFirstOption ();
				gtl.getAsciiTable (GeometryTableLoader.keyFlag).performSecondOption ();
			} else {
				gtl.getAsciiTable (GeometryTableLoader.keyName).performThirdOption ();
				gtl.getAsciiTable (GeometryTableLoader.keyPath).performThirdOption ();
				gtl.getAsciiTable (GeometryTableLoader.keyFlag).performFourthOption ();
			}
			// The loader is saved first, and its pending data is flushed afterwards.
			gtl.save ();
			gtl.flushAll ();
		} catch (Exception e) {
			// The error is only logged, so actionPerformed still sets confirmed and closes the
			// dialog after a failed save.
			ExceptionMonitor.add (e);
		}
	}
	
	//	Action performed event
	@Override
	public void actionPerformed (ActionEvent e) {
			try {
			// Every action, including edits reported by the three fields, refreshes the status
			// before the source is checked.
			updateStatus ();
			// The OK button can only fire here while updateStatus has it enabled.
			if (e.getSource () == okButton) {
				saveProject();
				confirmed = true;
				dispose ();
			} else if (e.getSource () == cancelButton) {
				confirmed = false;
				dispose ();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add (ex);
		}
	}
	

	//
	//	Static constants
	//

	//	Strings
	private static final String[] strings;
	static {
		// 22 slots, matching the indexes 0 to 21 used above.
		String[] a = new String [22];
		int ap = 0;
		String s = "";
		int len = "".length();
		int n = 18;
		int m = -1;
		main: for (;;) {
			int key = 124;
			m++;
			if (len == 0) break;
			String chunk = s.substring (m, m + n);
			int mode = -1;
			for (;;) {
				char[] ca = chunk.toCharArray();
				for (int ca_ptr = ca.length, ca_i = 0; ca_ptr > ca_i; ca_i++)
					ca[ca_i] = (char) (ca[ca_i] ^ (key ^ (((ca_i % 7) == 0) ? 35 : (((ca_i % 7) == 1) ? 64 : (((ca_i % 7) == 2) ? 6 : (((ca_i % 7) == 3) ? 69 : (((ca_i % 7) == 4) ? 3 : (((ca_i % 7) == 5) ? 72 : 28))))))));
				chunk = new String (ca).intern();
				switch (mode) {
					case 0:
						a[ap++] = chunk; if ((m += n) < len) { n = s.charAt (m); break; } break main;
					default:
						a[ap++] = chunk; if ((m += n) < len) { n = s.charAt (m); continue main; }
						s = ""; len = "".length(); n = 19; m = -1;
						break;
				}
				key = 92;
				m++;
				chunk = s.substring (m, m + n);
				mode = 0;
			}
		}
		strings = a;
	}

}
