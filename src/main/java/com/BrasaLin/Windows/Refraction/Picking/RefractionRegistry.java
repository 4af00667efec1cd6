package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * Guard holder (obfuscation leftover): its contexts are a non-null, empty array on the normal path.
 */
public class RefractionRegistry
{
	public static RefractionContext[] getContexts()
	{
		return contexts;
	}

	protected static final RefractionContext[] contexts = new RefractionContext[0];
}
