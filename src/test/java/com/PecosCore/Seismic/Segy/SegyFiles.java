package com.PecosCore.Seismic.Segy;

import com.PecosCore.Tools.Tools_ByteArray;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes the small SEG-Y files of the tests: 2 ms samples, sample k of trace i being sample(i, k), and
 * trace i (from 0) with the sequence number i+1 (bytes 1-4), field record 100+i (9-12), channel i+1
 * (13-16), identification code 1 but 2 (dead) for the last trace (29-30), offset 50(i+1) (37-40),
 * coordinate scalar -10 (71-72), source X 12345+10i and Y 67890 (73-80), receiver X 20000+10i and Y 67890
 * (81-88), the delay (109-110), inline 7 (189-192) and crossline 20+i (193-196).
 */
public class SegyFiles
{
	public static float sample(int trace, int k)
	{
		return trace * 10 + k + 0.25f;
	}

	public static File write(File file, ByteOrder order, int format, int traces, int samples, int delay) throws Exception
	{
		ByteBuffer buffer = ByteBuffer.allocate(3600 + traces * (240 + 4 * samples)).order(order);
		byte[] text = "C 1 TEST FILE".getBytes(StandardCharsets.US_ASCII);
		buffer.put(text);
		buffer.putShort(3216, (short) 2000).putShort(3220, (short) samples).putShort(3224, (short) format);
		for (int i = 0; i < traces; i++)
		{
			int start = 3600 + i * (240 + 4 * samples);
			buffer.putInt(start, i + 1).putInt(start + 8, 100 + i).putInt(start + 12, i + 1);
			buffer.putShort(start + 28, (short) ((i == traces - 1) ? 2 : 1)).putInt(start + 36, 50 * (i + 1));
			buffer.putShort(start + 70, (short) -10).putInt(start + 72, 12345 + 10 * i).putInt(start + 76, 67890);
			buffer.putInt(start + 80, 20000 + 10 * i).putInt(start + 84, 67890).putShort(start + 108, (short) delay);
			buffer.putShort(start + 114, (short) samples).putShort(start + 116, (short) 2000);
			buffer.putInt(start + 188, 7).putInt(start + 192, 20 + i);
			for (int k = 0; k < samples; k++)
			{
				if (format == Segy_FileHeader.formatIBM)
					buffer.putInt(start + 240 + 4 * k, Tools_ByteArray.floatToIBM(sample(i, k)));
				else
					buffer.putFloat(start + 240 + 4 * k, sample(i, k));
			}
		}
		try (FileOutputStream output = new FileOutputStream(file))
		{
			output.write(buffer.array());
		}
		return file;
	}
}
