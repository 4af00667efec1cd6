package com.PecosCore.Seismic.Segy;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Seismic.CompressedSeismicFile;
import com.PecosCore.Seismic.ISeismicFile;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_ByteArray;

/**
 * A SEG-Y file read and written at random: the 3200-byte textual header, the 400-byte binary header and
 * the trace records (a 240-byte header and the samples), in either byte order, with IBM or IEEE floats or
 * 8, 16 or 32-bit integers as samples. The header entries of the traces read come from the dictionary set;
 * each trace's index in the file goes to the entry traceIndexName of EnsembleHeaderDictionary.traceGroup
 * unless the dictionary disables that. Sample times are in ms.
 */
public class Segy implements ISeismicFile
{
	/** The header entry that holds a trace's index in its file */
	public static final String traceIndexName = "TraceIndex";
	/** The header entry that holds the ID of a trace's file (see populateEnsembleWithData) */
	public static final String fileIdName = "FileID";

	/** When set, populateEnsembleWithData reads only the traces whose file ID is the one given */
	public boolean constrained = false;

	protected String fileName = null;
	protected boolean fileOK = false;
	protected long fileByteCount = 0;
	protected long traceCount = 0;
	protected final byte[] ebcdicBytes = new byte[3200];
	protected final byte[] headerBytes = new byte[400];
	protected final Segy_FileHeader binaryHeader = new Segy_FileHeader();
	protected Segy_Dictionary dictionary = null;
	protected final GenericObjectListener listeners = new GenericObjectListener();

	public Segy()
	{
	}

	/** Hears the file (itself as the sender) whenever it is opened or changed */
	public GenericObjectListener getListenerController()
	{
		return listeners;
	}

	public void setFileName(String name)
	{
		setFileName(name, true);
	}

	/**
	 * Opens the file and reads its headers; with notify the listeners hear of it. The file is OK when its
	 * binary header gives a known sample format and sample count and its traces fill it to the last byte.
	 */
	public void setFileName(String name, boolean notify)
	{
		fileName = name;
		fileOK = false;
		fileByteCount = 0;
		traceCount = 0;
		try
		{
			if (name != null && new File(name).isFile())
			{
				try (RandomAccessFile file = new RandomAccessFile(name, "r"))
				{
					fileByteCount = file.length();
					if (fileByteCount >= 3600)
					{
						file.readFully(ebcdicBytes);
						file.readFully(headerBytes);
						if (binaryHeader.read(headerBytes) && (fileByteCount - 3600) % binaryHeader.bytesPerTrace == 0)
						{
							traceCount = (fileByteCount - 3600) / binaryHeader.bytesPerTrace;
							fileOK = true;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		if (notify)
			listeners.broadcast(this, null);
	}

	public String fileName()
	{
		return fileName;
	}

	public boolean isFileOK()
	{
		return fileOK;
	}

	public long fileByteCount()
	{
		return fileByteCount;
	}

	public long traceCount()
	{
		return traceCount;
	}

	public int bytesPerTrace()
	{
		return binaryHeader.bytesPerTrace;
	}

	public int samplesPerTrace()
	{
		return binaryHeader.samplesPerTrace;
	}

	/** The sample interval in ms */
	public float sampleInterval()
	{
		return binaryHeader.sampleInterval / 1000.0f;
	}

	/** The textual header as stored (3200 bytes) */
	public byte[] ebcdicBytes()
	{
		return ebcdicBytes;
	}

	/** The binary header as stored (400 bytes) */
	public byte[] headerBytes()
	{
		return headerBytes;
	}

	public Segy_FileHeader binaryHeader()
	{
		return binaryHeader;
	}

	public void setSegyDictionary(Segy_Dictionary dictionary)
	{
		this.dictionary = dictionary;
	}

	/** Adds the count traces from the first on (those in the file) to the ensemble; see populateEnsemble(Ensemble, long[], ...) */
	public void populateEnsemble(Ensemble ensemble, int first, int count, boolean readSamples, boolean keepRecords)
	{
		long[] indices = new long[Math.max(0, count)];
		for (int i = 0; i < indices.length; i++)
			indices[i] = first + i;
		populateEnsemble(ensemble, indices, indices.length, readSamples, keepRecords);
	}

	/**
	 * Adds the traces of the first count indices to the ensemble (indices outside the file are passed
	 * over): their header entries, their samples when readSamples, and the raw records (EnsembleTrace.z)
	 * when keepRecords. A trace whose identification code (bytes 29-30) is 2 is marked dead.
	 */
	public void populateEnsemble(Ensemble ensemble, long[] indices, int count, boolean readSamples, boolean keepRecords)
	{
		if (!fileOK)
			return;
		try (RandomAccessFile file = new RandomAccessFile(fileName, "r"))
		{
			if (dictionary != null)
				dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			int indexKey = -1;
			if (dictionary == null || !dictionary.disableIndexer)
				indexKey = ensemble.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, traceIndexName, DataType.Long);
			byte[] record = new byte[binaryHeader.bytesPerTrace];
			ByteBuffer buffer = ByteBuffer.wrap(record).order(binaryHeader.byteOrder);
			float[] samples = new float[binaryHeader.samplesPerTrace];
			for (int i = 0; i < Math.min(count, indices.length); i++)
			{
				if (indices[i] < 0 || indices[i] >= traceCount)
					continue;
				file.seek(3600 + indices[i] * binaryHeader.bytesPerTrace);
				file.readFully(record);
				EnsembleTrace trace = ensemble.addTrace();
				if (dictionary != null)
					dictionary.fillTraceHeader(buffer, 0, trace.header());
				trace.header().putLong(indexKey, indices[i]);
				trace.dead = buffer.getShort(28) == 2;
				if (readSamples)
					readSamples(buffer, trace, samples);
				if (keepRecords)
					trace.z = ByteBuffer.wrap(record.clone()).order(binaryHeader.byteOrder);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reads the samples and kill flags of the ensemble's traces that name a trace of this file by
	 * their entry traceIndexName; when constrained, only of those whose entry fileIdName is the file ID.
	 */
	@Override
	public void populateEnsembleWithData(Ensemble ensemble, int fileId)
	{
		int indexKey = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, traceIndexName);
		int fileKey = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, fileIdName);
		if (!fileOK || indexKey < 0)
			return;
		try (RandomAccessFile file = new RandomAccessFile(fileName, "r"))
		{
			byte[] record = new byte[binaryHeader.bytesPerTrace];
			ByteBuffer buffer = ByteBuffer.wrap(record).order(binaryHeader.byteOrder);
			float[] samples = new float[binaryHeader.samplesPerTrace];
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				long index = trace.header().getLong(indexKey);
				if ((constrained && trace.header().getInt(fileKey) != fileId) || index < 0 || index >= traceCount)
					continue;
				file.seek(3600 + index * binaryHeader.bytesPerTrace);
				file.readFully(record);
				trace.dead |= buffer.getShort(28) == 2;
				readSamples(buffer, trace, samples);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Decodes the samples of the record into the trace, its first sample at the delay recording time (bytes 109-110) */
	protected void readSamples(ByteBuffer record, EnsembleTrace trace, float[] samples)
	{
		int size = Segy_FileHeader.bytesPerSample(binaryHeader.formatCode);
		for (int k = 0; k < samples.length; k++)
		{
			int position = 240 + k * size;
			switch (binaryHeader.formatCode)
			{
				case Segy_FileHeader.formatIBM:
					samples[k] = Tools_ByteArray.ibmToFloat(record.getInt(position));
					break;
				case Segy_FileHeader.formatInt32:
					samples[k] = record.getInt(position);
					break;
				case Segy_FileHeader.formatInt16:
					samples[k] = record.getShort(position);
					break;
				case Segy_FileHeader.formatInt8:
					samples[k] = record.get(position);
					break;
				default:
					samples[k] = record.getFloat(position);
			}
		}
		trace.data().insertArray(samples, samples.length);
		trace.data().setSampleInterval(sampleInterval());
		trace.data().setFirstSampleCoord(record.getShort(108));
	}

	/** Writes a copy of the file whose traces keep only their first samples (size of them at most) */
	public void outputCompressedVersion(String outputFileName, int size) throws Exception
	{
		copyTraces(outputFileName, Math.max(1, Math.min(size, binaryHeader.samplesPerTrace)), -1, 0, 0);
	}

	/**
	 * Writes a copy of the file with the traces whose 4-byte integer at the header byte (from 0) lies
	 * between low and high
	 */
	public void outputHeaderFilteredVersion(String outputFileName, int byteIndex, int low, int high) throws Exception
	{
		copyTraces(outputFileName, binaryHeader.samplesPerTrace, byteIndex, low, high);
	}

	/** Writes a copy of the headers and of each trace kept (see outputHeaderFilteredVersion; a negative byte keeps all), cut to the samples */
	protected void copyTraces(String outputFileName, int samples, int byteIndex, int low, int high) throws Exception
	{
		if (!fileOK)
			return;
		try (RandomAccessFile input = new RandomAccessFile(fileName, "r"); RandomAccessFile output = new RandomAccessFile(outputFileName, "rw"))
		{
			int outputBytes = 240 + samples * Segy_FileHeader.bytesPerSample(binaryHeader.formatCode);
			byte[] binary = headerBytes.clone();
			ByteBuffer.wrap(binary).order(binaryHeader.byteOrder).putShort(20, (short) samples);
			byte[] record = new byte[binaryHeader.bytesPerTrace];
			ByteBuffer buffer = ByteBuffer.wrap(record).order(binaryHeader.byteOrder);
			output.setLength(0);
			output.write(ebcdicBytes);
			output.write(binary);
			input.seek(3600);
			for (long i = 0; i < traceCount; i++)
			{
				input.readFully(record);
				if (byteIndex >= 0 && (buffer.getInt(byteIndex) < low || buffer.getInt(byteIndex) > high))
					continue;
				buffer.putShort(114, (short) samples);
				output.write(record, 0, outputBytes);
			}
		}
	}

	/** Sets the file's sample interval (microseconds) in place: in its binary header and in every trace header */
	public void changeSampleInterval(int interval)
	{
		if (!fileOK)
			return;
		try (RandomAccessFile file = new RandomAccessFile(fileName, "rw"))
		{
			binaryHeader.sampleInterval = interval;
			binaryHeader.write(headerBytes);
			file.seek(3200);
			file.write(headerBytes);
			byte[] value = new byte[2];
			ByteBuffer.wrap(value).order(binaryHeader.byteOrder).putShort((short) interval);
			for (long i = 0; i < traceCount; i++)
			{
				file.seek(3600 + i * binaryHeader.bytesPerTrace + 116);
				file.write(value);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the traces as a CompressedSeismicFile of size samples per trace (made a whole number of
	 * windows; shorter traces are padded with zeros) at the file's sample interval
	 */
	public void outputWindowedCompression(String outputFileName, int size) throws Exception
	{
		if (!fileOK)
			return;
		try (RandomAccessFile output = new RandomAccessFile(outputFileName, "rw"))
		{
			int windows = Math.max(1, (size + CompressedSeismicFile.windowSize - 1) / CompressedSeismicFile.windowSize);
			float[] samples = new float[windows * CompressedSeismicFile.windowSize];
			ByteBuffer compressed = ByteBuffer.allocate(CompressedSeismicFile.recordSize(samples.length));
			output.setLength(0);
			CompressedSeismicFile.writeHeader(output, samples.length, sampleInterval());
			Ensemble ensemble = new Ensemble();
			for (long first = 0; first < traceCount; first += 1000)
			{
				ensemble.clearTraces(false);
				populateEnsemble(ensemble, (int) first, 1000, true, false);
				for (int i = 0; i < ensemble.traceCount(); i++)
				{
					Arrays.fill(samples, 0.0f);
					ensemble.trace(i).data().copyToArray(samples);
					compressed.clear();
					CompressedSeismicFile.encode(samples, compressed);
					output.write(compressed.array(), 0, compressed.position());
				}
			}
		}
	}
}
