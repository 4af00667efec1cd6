/*
 * Keeps a duplicate-free list of listeners and calls each in turn on broadcast, passing sender and
 * message through unchanged.
 */
package com.PecosCore.Shared;

import java.util.ArrayList;

/**
 * Holds a list of listeners and hands every broadcast on to each of them.
 */
public class GenericObjectListener
{
	/** A receiver of broadcasts */
	public interface Listener
	{
		void handleGenericObjectListener(Object sender, Object message);
	}

	protected final ArrayList<Listener> listeners = new ArrayList<Listener>();

	public GenericObjectListener()
	{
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

	public void broadcast(Object sender, Object message)
	{
		ArrayList<Listener> copy;
		synchronized (this)
		{
			// Broadcasting over a snapshot lets listeners add or remove themselves mid-broadcast
			// without a ConcurrentModificationException and without holding the lock.
			copy = new ArrayList<Listener>(listeners);
		}
		for (Listener listener : copy)
		{
			try
			{
				listener.handleGenericObjectListener(sender, message);
			}
			catch (Exception e)
			{
				// A failing listener is recorded and the rest still run.
				ExceptionMonitor.add(e);
			}
		}
	}
}
