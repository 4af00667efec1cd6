package com.BrasaLin.Echos;

/**
 * A question an Echos wizard page asks (ConfigPage, ParamsStep) and the answer given.
 */
public class Question
{
	public Question(String text)
	{
		this.text = text;
	}

	public String text;
	public String answer = "";
}
