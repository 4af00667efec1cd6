package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Opening an Echos survey that the stand-in refuses */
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
}
