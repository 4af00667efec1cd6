package com.PecosCore.Shared;

/**
 * A program's change log: its current version text.
 */
public interface IChangeLog
{
	String currentVersion();
}
