package com.BrasaLin.Refraction;

import com.PecosCore.Shared.GenericObjectListener;

/**
 * Picking state shared by the program: the pick event and whether picks are made automatically.
 * Listeners hear of every change of the pick event.
 */
public class AppState
{
	public static synchronized AppState getInstance()
	{
		if (instance == null)
			instance = new AppState();
		return instance;
	}

	public PickConfig getPickConfig()
	{
		return pickConfig;
	}

	public void setPickConfig(PickConfig config)
	{
		pickConfig = config;
		listener.broadcast(this, config);
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	protected static AppState instance;

	/** Listeners follow the pick event while true */
	public boolean active = true;
	public boolean autoPick;
	protected PickConfig pickConfig = PickConfig.Peak;
	protected final GenericObjectListener listener = new GenericObjectListener();
}
