package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind.DelayModeOption;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionProjects;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The delay options and settings dialogs keep the delay mode (and the correction, clamped to 1..11) in the project */
public class DelayTimeJobsTest
{
	@BeforeAll
	static void home() throws Exception
	{
		TestEnsembles.temporaryHome();
	}

	@Test
	void dialogsKeepTheDelayMode() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		SwingUtilities.invokeAndWait(() -> {
			DelayTimeOptionsDialog options = new DelayTimeOptionsDialog();
			options.upholeGroup.select(1);
			options.actionPerformed(new ActionEvent(options.applyButton, ActionEvent.ACTION_PERFORMED, ""));
		});
		assertEquals(DelayModeOption.JustUseUpholeTime, context.getDelayMode());
		SwingUtilities.invokeAndWait(() -> {
			DelayTimeSettingsDialog settings = new DelayTimeSettingsDialog(false, false, false);
			settings.timeModeWidget.select(2);
			settings.correctionField.setText("40");
			settings.actionPerformed(new ActionEvent(settings.okButton, ActionEvent.ACTION_PERFORMED, ""));
		});
		assertEquals(DelayModeOption.None, context.getDelayMode());
		assertEquals(11, context.getCorrectionValue());
	}
}
