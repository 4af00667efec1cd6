package com.BrasaLin.Echos;

import javax.swing.JOptionPane;

/**
 * Asks for the Echos user name when none is set (EchosLoader.loadNativeLibrary).
 */
public class UserPrompt
{
	public static void show()
	{
		String user = JOptionPane.showInputDialog(null, "Echos user name", "Paradigm Echos", JOptionPane.QUESTION_MESSAGE);

		if (user != null)
			UserSettings.setEchosUser(user.trim());
	}
}
