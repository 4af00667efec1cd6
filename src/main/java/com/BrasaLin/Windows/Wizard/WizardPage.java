package com.BrasaLin.Windows.Wizard;

import com.PecosCore.Shared.GenericObjectListener;

/**
 * A page of a WizardDialog (a JComponent). The dialog listens to the page's listener (null for none), resets
 * every page when it starts, enters a page when it shows it, asks it whether Next may go on, and has it keep
 * its values when the user leaves it by Next or Back.
 */
public interface WizardPage
{
	GenericObjectListener getObjectListener();

	void resetPage();

	void enterPage();

	boolean canProceed();

	void leavePage();
}
