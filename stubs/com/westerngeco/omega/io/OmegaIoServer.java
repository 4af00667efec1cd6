/*
 * Stand-in for the Omega I/O server of the Omega host program, which can not be had here.
 * Its configuration check refuses, since it gates the licence.
 */
package com.westerngeco.omega.io;

public class OmegaIoServer
{
	public OmegaIoServer()
	{
	}

	/** No Omega configuration is served here */
	public boolean checkConfig()
	{
		return false;
	}
}
