package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.Echos.TimePage;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelChoicePage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelChooserDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DatumSettingsPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.KeyEntryPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileWizardPage;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.BrasaLin.Windows.Stack.RefractionStackDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.PecosCore.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The routes from the main window to the wizards and dialogs that nothing else opens; each is shown, then closed */
public class ProjectRoutesTest
{
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/** J198, J199, J224, J225, J285, J286: each Project item opens its wizard at its first page; J244: the stack dialog */
	@Test
	void projectItemsOpenTheirWizards() throws Exception
	{
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		JMenu project = null;
		for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++)
			if ("Project".equals(window.getJMenuBar().getMenu(i).getText()))
				project = window.getJMenuBar().getMenu(i);
		Object[][] routes = { { "Delay-time statics", DatumSettingsPage.class }, { "Delay-model table", ModelChoicePage.class },
				{ "SEG-Y import wizard", SegyFileWizardPage.class }, { "Echos trace import", KeyEntryPage.class }, { "Echos attributes", TimePage.class } };
		for (Object[] route : routes)
		{
			AbstractButton item = find(project.getPopupMenu(), (String) route[0]);
			WizardDialog wizard = RefractionProjects.show(WizardDialog.class, item::doClick);
			assertTrue(StartTest.components(wizard, (Class<?>) route[1]).stream().anyMatch(page -> ((Component) page).isShowing()), route[0] + " shows its first page");
			SwingUtilities.invokeAndWait(wizard::dispose);
		}
		close(RefractionProjects.show(RefractionStackDialog.class, find(project.getPopupMenu(), "Stack line")::doClick));
		window.dispose();
	}

	/** J200: the delay-time panel's choose button opens the model chooser */
	@Test
	void delayTimePanelOpensTheModelChooser() throws Exception
	{
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		SwingUtilities.invokeAndWait(() -> window.showComponent(DelayTimePanel.class.getName(), "Delay times", null, true));
		AbstractButton choose = find((Container) window.openComponents()[0], "Choose model");
		close(RefractionProjects.show(ModelChooserDialog.class, choose::doClick));
		window.dispose();
	}

	static void close(Window dialog) throws Exception
	{
		assertTrue(dialog.isShowing());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	static AbstractButton find(Container container, String text)
	{
		return StartTest.components(container, AbstractButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().get();
	}
}
