package com.BrasaLin.Refraction;

/**
 * The event that first-break picking snaps to.
 */
public enum PickConfig
{
	Peak, Trough, NoEvent
}
