package com.PecosCore.Shared;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.util.ArrayList;

/**
 * The application-wide message bus: windows and workers register as listeners and
 * receive every message broadcast by any part of the program.
 */
public class Messenger
{
	/** The messages sent between the parts of the program */
	public enum Message
	{
		ColumnsModified, EikonalModelChanged, MoveoutTrendModified, PickColumnAdded, PicksChanged,
		ProjectPolygonModified, ProjectVersionChanged, ProfileSemblanceRecomputed, Rebinned,
		ReceiverGeometryChanged, ReceiverKilled, ShotGeometryChanged, ShotKilled, TomoVNSModelChanged,
		TraceTableReloaded, UpdateBranchOptionChanged, ShotSelected, ReceiverSelected, Bin2DSelected,
		Bin3DSelected, ReloadAllGathers
	}

	/** A receiver of messages */
	public interface Listener
	{
		void handleMessenger(Message message, Object sender, Object argument);
	}

	private static final Messenger instance = new Messenger();

	protected final ArrayList<Listener> listeners = new ArrayList<Listener>();

	public static Messenger singleton()
	{
		return instance;
	}

	public synchronized void addListener(Listener listener)
	{
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	/** Keeps the listener registered while the component is displayable (in a window), so a closed window's panel is let go */
	public void addListenerWhileDisplayable(Component component, Listener listener)
	{
		component.addHierarchyListener(event -> {
			if ((event.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) == 0)
				return;
			if (component.isDisplayable())
				addListener(listener);
			else
				removeListener(listener);
		});
	}

	public static void broadcast(Message message, Object sender, Object argument)
	{
		ArrayList<Listener> copy;
		synchronized (instance)
		{
			copy = new ArrayList<Listener>(instance.listeners);
		}
		for (Listener listener : copy)
		{
			try
			{
				listener.handleMessenger(message, sender, argument);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	public static void broadcastShotSelected(Object sender, int shotIndex)
	{
		broadcast(Message.ShotSelected, sender, Integer.valueOf(shotIndex));
	}

	public static void broadcastReceiverSelected(Object sender, int receiverIndex)
	{
		broadcast(Message.ReceiverSelected, sender, Integer.valueOf(receiverIndex));
	}

	public static void broadcastBin2DSelected(Object sender, int binIndex)
	{
		broadcast(Message.Bin2DSelected, sender, Integer.valueOf(binIndex));
	}

	public static void broadcastBin3DSelected(Object sender, int gridX, int gridY)
	{
		broadcast(Message.Bin3DSelected, sender, new int[] { gridX, gridY });
	}

	public static void broadcastReloadAllGathers(Object sender)
	{
		broadcast(Message.ReloadAllGathers, sender, null);
	}
}
