package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.BrasaLin.Refraction.Interruptable;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The guards the synthetic workers test: none is set, so they work.
 */
public class ModelRegistry
{
	public static Interruptable[] interruptables()
	{
		return null;
	}

	public static RefractionContext[] currentContexts()
	{
		return null;
	}
}
