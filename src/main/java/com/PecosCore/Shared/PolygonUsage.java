package com.PecosCore.Shared;

/**
 * How a project polygon restricts a selection.
 */
public enum PolygonUsage
{
	NotUsed, Inside, Outside
}
