package com.BrasaLin.Echos;

import com.PecosCore.Shared.SharedApplicationData;

/**
 * The Echos user and the survey key that the user stored (KeyEntryPage checks entered keys against it).
 */
public class UserSettings
{
	public static void setEchosUser(String user)
	{
		SharedApplicationData.singleton().setEchosUser(user);
	}

	public static String getStoredKey()
	{
		return storedKey;
	}

	protected static String storedKey = "";
}
