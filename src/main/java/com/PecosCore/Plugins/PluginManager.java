package com.PecosCore.Plugins;

/**
 * Holds the data plug-in a host program hands in. With no plug-in the program runs alone
 * and licenses itself.
 */
public class PluginManager
{
	private static final PluginManager instance = new PluginManager();

	protected IPlugin currentPlugin = null;

	public static PluginManager singleton()
	{
		return instance;
	}

	/** Whether a host program configured a plug-in */
	public boolean checkConfig()
	{
		return currentPlugin != null;
	}

	/** Whether the plug-in allows the program's own licence in place of its host's */
	public boolean overrideOK()
	{
		return false;
	}

	public IPlugin currentPlugin()
	{
		return currentPlugin;
	}

	public void setCurrentPlugin(IPlugin plugin)
	{
		currentPlugin = plugin;
	}
}
