package com.PecosCore.Data;

/**
 * An iterator that can start over; each step may fail.
 */
public interface ResetableIterator<T>
{
	boolean hasNext() throws Exception;

	T next() throws Exception;

	void reset() throws Exception;
}
