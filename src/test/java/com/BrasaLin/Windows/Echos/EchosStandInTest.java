package com.BrasaLin.Windows.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Echos.XtParadigmEnvironment;
import com.BrasaLin.Echos.XtStringList;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.ImportSelectionPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.SyntheticDataWorker;

/**
 * The Echos routes (J283-J286) end in the Paradigm Echos stand-in's refusal: the environment does not
 * initialize, and the attribute wizard's survey page (EchoWizard2) can not open a survey and says why.
 */
public class EchosStandInTest
{
	@Test
	void echosRoutesEndInTheStandInsRefusal() throws Exception
	{
		assertNotEquals(0, new XtParadigmEnvironment().initialize(new XtStringList()).getCode());

		boolean[] proceeds = new boolean[2];
		EchoWizard2[] wizard = new EchoWizard2[1];
		SyntheticDataWorker state = new SyntheticDataWorker();
		SwingUtilities.invokeAndWait(() -> {
			wizard[0] = new EchoWizard2("shots", "line", "survey", 3, null);
			TimePage page = wizard[0].timePage;
			page.resetPage();
			page.keyPanel.nameField.setText("survey");
			page.keyPanel.idField.setText("42");
			proceeds[0] = page.canProceed();

			ImportSelectionPage selection = new ImportSelectionPage(state);
			selection.resetPage();
			selection.enterPage();
			proceeds[1] = selection.canProceed();
		});

		assertEquals(5, wizard[0].pages.size());
		assertFalse(proceeds[0]);
		assertNull(wizard[0].settings.survey);
		assertTrue(wizard[0].timePage.messageLabel.getText().contains("Paradigm Echos is not installed"));
		assertFalse(proceeds[1]);
	}
}
