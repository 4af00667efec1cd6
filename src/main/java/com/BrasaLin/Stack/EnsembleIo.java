package com.BrasaLin.Stack;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads and writes an ensemble as one binary file: a magic number, the header dictionary (category,
 * name and type of each entry), then each trace's header values, the time of its first sample, its
 * sample interval and its samples. The file is big- or little-endian; reading finds out which.
 */
public class EnsembleIo
{
	protected static final int MAGIC = 0x454E5331;

	/** Reads the ensemble of the file */
	public Ensemble read(String path) throws Exception
	{
		ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path)));
		if (in.getInt(0) != MAGIC)
			in.order(ByteOrder.LITTLE_ENDIAN);
		if (in.getInt() != MAGIC)
			throw new Exception("Not an ensemble file: " + path);
		Ensemble ensemble = new Ensemble();
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int entries = in.getInt();
		int[] index = new int[entries];
		for (int i = 0; i < entries; i++)
		{
			String category = readString(in), name = readString(in);
			index[i] = dictionary.addEntry(category, name, DataType.valueOf(readString(in)));
		}
		for (int t = in.getInt(); t > 0; t--)
		{
			EnsembleTrace trace = ensemble.addTrace();
			for (int i = 0; i < entries; i++)
				trace.header().putDouble(index[i], in.getDouble());
			trace.data().setFirstSampleCoord(in.getFloat());
			trace.data().setSampleInterval(in.getFloat());
			float[] samples = new float[in.getInt()];
			for (int s = 0; s < samples.length; s++)
				samples[s] = in.getFloat();
			trace.data().insertArray(samples, samples.length);
		}
		return ensemble;
	}

	/**
	 * Writes the ensemble to the file, each trace's samples from minTime to maxTime (ms; the whole trace
	 * when maxTime is not above minTime), big-endian for order 0 and little-endian otherwise
	 */
	public void write(String path, Ensemble ensemble, float minTime, float maxTime, int order) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int entries = dictionary.size();
		int[] first = new int[ensemble.traceCount()], count = new int[ensemble.traceCount()];
		int size = 12;
		for (int i = 0; i < entries; i++)
		{
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			size += length(entry.category) + length(entry.name) + length(entry.type.name());
		}
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float start = trace.data().getFirstSampleCoord_WithShifts(), interval = trace.data().getSampleInterval();
			int n = trace.data().length();
			if (maxTime > minTime)
			{
				first[t] = Math.max(0, (int) Math.ceil((minTime - start) / interval));
				n = Math.min(n, (int) Math.floor((maxTime - start) / interval) + 1);
			}
			count[t] = Math.max(0, n - first[t]);
			size += 8 * entries + 12 + 4 * count[t];
		}
		ByteBuffer out = ByteBuffer.allocate(size).order((order == 0) ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		out.putInt(MAGIC);
		out.putInt(entries);
		for (int i = 0; i < entries; i++)
		{
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			writeString(out, entry.category);
			writeString(out, entry.name);
			writeString(out, entry.type.name());
		}
		out.putInt(ensemble.traceCount());
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			for (int i = 0; i < entries; i++)
				out.putDouble(trace.header().getDouble(dictionary.getEntry(i).index));
			float[] samples = trace.data().cloneData();
			out.putFloat(trace.data().getFirstSampleCoord_WithShifts() + first[t] * trace.data().getSampleInterval());
			out.putFloat(trace.data().getSampleInterval());
			out.putInt(count[t]);
			for (int s = 0; s < count[t]; s++)
				out.putFloat(samples[first[t] + s]);
		}
		Files.write(Paths.get(path), out.array());
	}

	protected static int length(String text)
	{
		return 4 + text.getBytes(StandardCharsets.UTF_8).length;
	}

	/** A string as its byte count and its UTF-8 bytes */
	protected static void writeString(ByteBuffer out, String text)
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.putInt(bytes.length);
		out.put(bytes);
	}

	protected static String readString(ByteBuffer in)
	{
		byte[] bytes = new byte[in.getInt()];
		in.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
