package com.BrasaLin.Refraction.Tomography;

import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.Messenger;

/**
 * The travel-time tomography result: the delay of each shot and receiver station (ms), keyed by station id.
 */
public class TomographyModel
{
	/** One station's delay */
	public static class Entry
	{
		public double value;
	}

	/** Tells the listeners that the shot delays changed */
	public void updateShots()
	{
		Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, shotEntries);
	}

	/** Tells the listeners that the receiver delays changed */
	public void updateReceivers()
	{
		Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, receiverEntries);
	}

	public final HashMap_Integers<Entry> shotEntries = new HashMap_Integers<>();
	public final HashMap_Integers<Entry> receiverEntries = new HashMap_Integers<>();
}
