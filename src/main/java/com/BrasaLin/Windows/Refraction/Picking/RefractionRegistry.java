package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * The pick control of the semblance window (Windows/LWRS/SemblancePane): the picking settings panel.
 * Its static contexts are a guard (obfuscation leftover): a non-null, empty array on the normal path.
 */
public class RefractionRegistry extends PickingSettingsPanel
{
	private static final long serialVersionUID = 1L;

	public static RefractionContext[] getContexts()
	{
		return contexts;
	}

	protected static final RefractionContext[] contexts = new RefractionContext[0];
}
