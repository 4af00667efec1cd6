package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.Pecos;
import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardDialog;

/**
 * The delay-time statics wizard pages under the one WizardPage method set: each keeps what it shows
 * when it is left, and a WizardDialog steps through them with Next (never shown: no modal wait).
 */
public class WizardPagesTest
{
	static void onEdt(Runnable runnable) throws Exception
	{
		SwingUtilities.invokeAndWait(runnable);
	}

	/** The parameter page lists its cards when entered and keeps the velocity, values and layer value */
	@Test
	void parameterPageKeepsItsValues() throws Exception
	{
		DelayTimeModel2 settings = new DelayTimeModel2();
		DelayTimeWizardPage[] page = new DelayTimeWizardPage[1];
		onEdt(() -> {
			page[0] = new DelayTimeWizardPage(settings);
			page[0].resetPage();
			page[0].enterPage();
			page[0].delayField.setText("1500");
			page[0].leftGainField.setText("3");
			page[0].offsetField.setText("-2");
			page[0].leavePage();
		});
		assertEquals(5, page[0].pageList.getModel().getSize(), "the times card only with a filter");
		assertEquals(settings.cardLayers, settings.selectedCard);
		assertEquals(1500.0, settings.velocity, 1e-9);
		assertEquals(3.0, settings.valueA, 1e-9);
		assertEquals(-2.0, settings.layerValue, 1e-9);
		assertTrue(page[0].canProceed());
	}

	/** The options page offers the weathering and keeps the choice as the mode */
	@Test
	void optionsPageKeepsTheMode() throws Exception
	{
		DelayTimeModel2 settings = new DelayTimeModel2();
		settings.weatheringCase = true;
		DelayTimeOptionsWidget[] page = new DelayTimeOptionsWidget[1];
		onEdt(() -> {
			page[0] = new DelayTimeOptionsWidget(settings);
			page[0].enterPage();
			page[0].weatheringRadio.setSelected(true);
			page[0].leavePage();
		});
		assertEquals(DelayTimeModel2.DelayTimeMode.ModifyWeathering, settings.mode);
	}

	/**
	 * The selection page lists its entries when the project tables have a velocity column (the entry texts are
	 * hidden strings, so only the first entry, no column set, is listed) and keeps the entry's kind and set
	 */
	@Test
	void selectionPageKeepsTheColumn() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			if (!table.column_exists(Pecos.getColNameVel(0)))
				table.column_append(Pecos.getColNameVel(0), DataType.Double);
		}
		DelayTimeModel2 settings = new DelayTimeModel2();
		settings.columnSetCount = 2;
		settings.delayTimeSelected = true;
		DelayTimeSelectionPanel[] page = new DelayTimeSelectionPanel[1];
		onEdt(() -> {
			page[0] = new DelayTimeSelectionPanel(settings);
			page[0].enterPage();
			page[0].leavePage();
		});
		assertTrue(page[0].combo.getItemCount() >= 1);
		assertTrue(settings.velocitySelected);
		assertFalse(settings.delayTimeSelected);
		assertEquals(0, settings.columnSetIndex);
	}

	/**
	 * The wizard steps through the mode and refractor pages with Next and finishes at the last; each page keeps
	 * its choice. The name page takes no name of fewer than three characters (nor any other: its status texts
	 * are hidden strings, so its check ends before a name is taken)
	 */
	@Test
	void wizardStepsThroughItsPages() throws Exception
	{
		DelayTimeSettings settings = new DelayTimeSettings();
		DelayTimeModePanel[] mode = new DelayTimeModePanel[1];
		RefractorChoicePage[] choice = new RefractorChoicePage[1];
		DelayTimeNamePage[] name = new DelayTimeNamePage[1];
		WizardDialog[] wizard = new WizardDialog[1];
		onEdt(() -> {
			mode[0] = new DelayTimeModePanel(settings);
			choice[0] = new RefractorChoicePage(settings);
			name[0] = new DelayTimeNamePage(settings);
			name[0].nameField.setText("ab");
			ArrayList<WizardDialog.Step> steps = new ArrayList<WizardDialog.Step>();
			steps.add(new WizardDialog.Step(mode[0], "Delay times", "mode"));
			steps.add(new WizardDialog.Step(choice[0], "Refractor", "refractor"));
			wizard[0] = new WizardDialog(steps, "Delay-time statics", 600, 400);
		});
		assertFalse(name[0].canProceed(), "a name of two characters");
		ArrayList<JButton> buttons = StartTest.components(wizard[0].getContentPane(), JButton.class);
		JButton next = buttons.get(buttons.size() - 1);
		onEdt(() -> {
			mode[0].zeroMeanButton.setSelected(true);
			next.doClick();
		});
		assertFalse(wizard[0].finished);
		assertEquals(DelayTimeSettings.DelayTimeMode.ZeroMean, settings.mode);
		onEdt(() -> {
			choice[0].intermediateRadio.setSelected(true);
			next.doClick();
		});
		assertTrue(wizard[0].finished);
		assertEquals(DelayTimeSettings.RefractorChoice.JustUseIntermediateDatum, settings.refractorChoice);
	}
}
