package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Ends the delay-time solution of the project when its picks change.
 */
public class DelayTimeManager
{
	public static synchronized DelayTimeManager getInstance()
	{
		if (instance == null)
			instance = new DelayTimeManager();
		return instance;
	}

	/** Drops the project's refractor layers (the solution's picks), so that the picks can be made anew */
	public void stop()
	{
		try
		{
			RefractionContext.getInstance().getDelayTimeContext().apply(new DelayTimeCalculator());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static DelayTimeManager instance;
}
