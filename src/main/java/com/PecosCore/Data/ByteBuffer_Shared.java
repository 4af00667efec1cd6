package com.PecosCore.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reusable byte buffers for file reading and writing, a few numbered slots per thread, so that two
 * buffers (slots 0 and 1) can be used at once. A slot's buffer grows when a larger one is asked for;
 * what it held before is not kept.
 */
public class ByteBuffer_Shared
{
	private static final ThreadLocal<ByteBuffer[]> slots = new ThreadLocal<ByteBuffer[]>()
	{
		@Override
		protected ByteBuffer[] initialValue()
		{
			return new ByteBuffer[4];
		}
	};

	/** The slot's buffer, cleared, big-endian, with position 0 and limit the given byte count */
	public static ByteBuffer buffer(int slot, int bytes)
	{
		ByteBuffer[] buffers = slots.get();
		if (slot >= buffers.length)
		{
			ByteBuffer[] larger = new ByteBuffer[slot + 1];
			System.arraycopy(buffers, 0, larger, 0, buffers.length);
			buffers = larger;
			slots.set(buffers);
		}
		ByteBuffer buffer = buffers[slot];
		if (buffer == null || buffer.capacity() < bytes)
		{
			buffer = ByteBuffer.allocate(Math.max(bytes, 1024));
			buffers[slot] = buffer;
		}
		buffer.clear();
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.limit(bytes);
		return buffer;
	}
}
