/*
 * Builds a form of thirteen labelled text fields filled from LicenseChecker's saved settings, with
 * a red status line and Check out and Exit buttons below. The field at index i belongs to
 * LABELS[i], to the i-th value read in the constructor and to the i-th setter in actionPerformed,
 * so those three orders must stay in step. Check out writes every field back to the checker, saves
 * the settings, tries a checkout and closes the enclosing window only on success. Exit closes the
 * window without a checkout.
 */
package com.BrasaLin.Application;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Shown when the licence check fails: the licence settings, to edit and check out again, or exit.
 */
public class LicenseDialog extends LinearLayoutWidget implements ActionListener
{
	/**
	 * The order is the contract: adding or moving a label means changing the values array and the
	 * setter calls at the same index.
	 */
	private static final String[] LABELS = { "Licence file", "Primary server", "Primary port",
			"Secondary server", "Secondary port", "Backup server", "Backup port", "User",
			"Organization", "Department", "Contact", "Region", "Phone" };

	protected final LicenseChecker checker;
	/**
	 * Sized from LABELS, so there is one text field per label.
	 */
	protected final JTextField[] fields = new JTextField[LABELS.length];
	protected JLabel statusLabel;
	protected JButton checkoutButton;
	protected JButton exitButton;
	protected boolean result = false;

	public LicenseDialog(LicenseChecker checker)
	{
		super(Direction.Vertical, 5, null);
		this.checker = checker;
		// A failure while loading or building goes to ExceptionMonitor. The widgets after the
		// failing step are then not created.
		try
		{
			checker.loadSettings();
			String[] values = { checker.getLicenseFile(), checker.getPrimaryServer(), checker.getPrimaryPort(),
					checker.getSecondaryServer(), checker.getSecondaryPort(), checker.getBackupServer(),
					checker.getBackupPort(), checker.getUserName(), checker.getOrganization(),
					checker.getDepartment(), checker.getContact(), checker.getRegion(), checker.getPhone() };
			GridLayoutWidget grid = createGridLayoutWidget(3, 10);
			for (int i = 0; i < LABELS.length; i++)
			{
				fields[i] = new JTextField(values[i], 25);
				grid.addSimple(i, new JLabel(LABELS[i]), fields[i]);
			}
			// Shows the checker's error message from its latest check, in red.
			statusLabel = createLabel(checker.getErrorMessage(), JLabel.LEFT, 0);
			statusLabel.setForeground(Color.red);
			LinearLayoutWidget buttons = createHorizontal(3, null, 0);
			checkoutButton = buttons.createButton("Check out", this, 0);
			exitButton = buttons.createButton("Exit", this, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Whether a licence was checked out */
	public Boolean getResult()
	{
		// The boolean field is boxed on return, so the result is never null.
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Every field is copied back and saved before the checkout, so the settings are stored
			// even when the checkout then fails.
			if (event.getSource() == checkoutButton)
			{
				checker.setLicenseFile(fields[0].getText());
				checker.setPrimaryServer(fields[1].getText());
				checker.setPrimaryPort(fields[2].getText());
				checker.setSecondaryServer(fields[3].getText());
				checker.setSecondaryPort(fields[4].getText());
				checker.setBackupServer(fields[5].getText());
				checker.setBackupPort(fields[6].getText());
				checker.setUserName(fields[7].getText());
				checker.setOrganization(fields[8].getText());
				checker.setDepartment(fields[9].getText());
				checker.setContact(fields[10].getText());
				checker.setRegion(fields[11].getText());
				checker.setPhone(fields[12].getText());
				checker.saveSettings();
				// result holds the outcome of the latest attempt only, so a failed retry sets it
				// back to false.
				result = checker.checkoutLicense();
				statusLabel.setText(checker.getErrorMessage());
				// On failure the window stays open with the new message, so the user can edit the
				// fields and try again.
				if (!result)
					return;
			}
			// Reached after a successful checkout or on Exit. Events from any other source do
			// nothing.
			if (event.getSource() == checkoutButton || event.getSource() == exitButton)
			{
				// Closes whatever window holds this widget. If the widget is not in a window,
				// nothing closes.
				Window window = SwingUtilities.getWindowAncestor(this);
				if (window != null)
					window.dispose();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
