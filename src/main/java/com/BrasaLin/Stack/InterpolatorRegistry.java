package com.BrasaLin.Stack;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The stacks of a project by name (its versions): one TraceInterpolator each, read from the version's
 * file in the registry's folder. Listeners hear of added, changed and reloaded versions.
 */
public class InterpolatorRegistry
{
	public enum RepositoryEvent
	{
		VersionAdded,
		VersionChanged,
		VersionReloaded
	}

	public interface RepositoryListener
	{
		void onRepositoryChanged(String versionName, RepositoryEvent action);
	}

	protected String directory;
	protected final LinkedHashMap<String, TraceInterpolator> versions = new LinkedHashMap<String, TraceInterpolator>();
	protected final ArrayList<RepositoryListener> listeners = new ArrayList<RepositoryListener>();

	/** The version a project's stacks folder is given when it holds none: its stack workers and panels take the first version for granted */
	public static final String FIRST_VERSION = "default";

	/** The versions are the files of the folder (a path ending in a separator; made when missing), at least one */
	public InterpolatorRegistry(String directory)
	{
		open(directory);
	}

	/** Reads the versions of the folder in place of those of another (the next project's) unless it holds them, a first one made in a folder that holds none; keeps its listeners */
	public void open(String directory)
	{
		if (directory.equals(this.directory))
			return;
		this.directory = directory;
		versions.clear();
		new File(directory).mkdirs();
		for (String name : Tools_FileSystem.files(directory, false, false))
			versions.put(name, new TraceInterpolator(directory + name));
		if (versions.isEmpty())
			addVersion(FIRST_VERSION);
	}

	/** Lets the versions go (their project closed), so that the next open reads its folder again */
	public void close()
	{
		directory = null;
		versions.clear();
	}

	public void addRepositoryListener(RepositoryListener listener)
	{
		listeners.add(listener);
	}

	protected void broadcast(String name, RepositoryEvent event)
	{
		for (RepositoryListener listener : new ArrayList<RepositoryListener>(listeners))
			listener.onRepositoryChanged(name, event);
	}

	/** The names of the versions: those of its folder by name, then those added since */
	public ArrayList<String> names()
	{
		return new ArrayList<String>(versions.keySet());
	}

	/** The stack of the version, or null when there is no such version */
	public TraceInterpolator getInterpolator(String name)
	{
		return versions.get(name);
	}

	/** The stack of the first version (null only once the registry is closed) */
	public TraceInterpolator getTraceInterpolator()
	{
		return versions.isEmpty() ? null : versions.values().iterator().next();
	}

	/** Adds an empty version of the name (its file holds no traces yet) unless it exists; gives its name */
	public String addVersion(String name)
	{
		try
		{
			if (!versions.containsKey(name))
			{
				new EnsembleIo().write(directory + name, new Ensemble(), 0.0f, 0.0f, 0);
				versions.put(name, new TraceInterpolator(directory + name));
				broadcast(name, RepositoryEvent.VersionAdded);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return name;
	}

	/** Reads the version's file again */
	public void reload(String name)
	{
		TraceInterpolator interpolator = versions.get(name);
		if (interpolator == null)
			return;
		interpolator.load();
		broadcast(name, RepositoryEvent.VersionReloaded);
	}

	/** Tells the listeners that the version changed (its stack point moved) */
	public void notifyChanged(String name)
	{
		broadcast(name, RepositoryEvent.VersionChanged);
	}
}
