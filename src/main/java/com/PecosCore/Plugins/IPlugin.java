package com.PecosCore.Plugins;

import com.westerngeco.omega.io.OmegaIoServer;

/**
 * A data plug-in that a host program hands in; it reads its host's seismic data.
 */
public interface IPlugin
{
	void setConfigService(OmegaIoServer service);
}
