package com.BrasaLin.Refraction;

/**
 * A task that can be interrupted (named only by the synthetic workers' guards).
 */
public interface Interruptable
{
}
