package com.PecosCore.Data;

/**
 * An iterator that can start over. EnsembleIterator is one; its callers use that class itself, so no member is
 * called through this type.
 */
public interface ResetableIterator<T>
{
}
