package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Echos.EnvironmentChecker;
import com.BrasaLin.Windows.Segy.SegyToolsTest;

/** Opening an Echos survey that the stand-in refuses, and the check for the variable that names the installation */
public class EchosLoaderTest
{
	/** The refusal names the survey but not its key */
	@Test
	void surveyKeyStaysOutOfTheRefusal() throws Exception
	{
		EchosLoader.environment = new XtParadigmEnvironment();
		try
		{
			assertFalse(assertThrows(Exception.class, () -> EchosLoader.openSurvey("survey", "secret", 0)).getMessage().contains("secret"));
			assertFalse(assertThrows(Exception.class, () -> EchosLoader.getLines("survey", "secret", 0)).getMessage().contains("secret"));
			assertFalse(assertThrows(Exception.class, () -> EchosLoader.listFileRecords("survey", "secret", 0)).getMessage().contains("secret"));
		}
		finally
		{
			EchosLoader.environment = null;
		}
	}

	/** The variable asked for is the one looked up: an unset one is reported missing */
	@Test
	void unsetVariableIsMissing() throws Exception
	{
		Thread closer = SegyToolsTest.drive(JDialog.class, JDialog::dispose);
		assertFalse(EnvironmentChecker.warnIfEnvMissing("ECHOS_CHECK_UNSET_VARIABLE"));
		closer.join(10000);
	}
}
