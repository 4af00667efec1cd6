package com.PecosCore.Ensemble.Worker;

import java.util.HashMap;

/**
 * What the workers of a running sequence share: a ready flag and named values that one worker leaves
 * for the others (for example the file an import worker is reading).
 */
public class EnsembleWorker_SharedData
{
	public boolean ready = false;
	public HashMap<String, Object> variables = new HashMap<String, Object>();

	public EnsembleWorker_SharedData()
	{
	}
}
