package com.PecosCore.Seismic.Segy;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;

/**
 * Writes ensembles to a new big-endian SEG-Y file of IEEE float samples (format 5): prepareFile writes
 * the textual header (the text lines, ASCII, 80 characters each) and the binary header, appendEnsemble
 * the traces. Each trace header gets the entries of the dictionary that the ensemble holds, its sequence
 * number in the file (bytes 1-4), the identification code 1, the sample count and the sample interval.
 */
public class Segy_Exporter
{
	/** The SEG-Y file written */
	public String headerFileName = null;
	public Segy_Dictionary dictionary = new Segy_Dictionary();
	/** The samples per trace written */
	public int traceCount = 0;
	/** The sample interval written, in ms */
	public float sampleInterval = 4.0f;
	/** The lines of the textual header (40 at most) */
	public List<String> textHeaderLines = new ArrayList<String>();

	protected int tracesWritten = 0;

	public Segy_Exporter()
	{
	}

	/** Creates the file (an existing one is replaced) with its textual and binary headers */
	public void prepareFile() throws Exception
	{
		try (RandomAccessFile file = new RandomAccessFile(headerFileName, "rw"))
		{
			byte[] text = new byte[3200];
			Arrays.fill(text, (byte) ' ');
			for (int line = 0; line < Math.min(40, textHeaderLines.size()); line++)
			{
				byte[] bytes = textHeaderLines.get(line).getBytes(StandardCharsets.US_ASCII);
				System.arraycopy(bytes, 0, text, line * 80, Math.min(80, bytes.length));
			}
			Segy_FileHeader header = new Segy_FileHeader();
			header.sampleInterval = Math.round(1000.0f * sampleInterval);
			header.samplesPerTrace = traceCount;
			header.formatCode = Segy_FileHeader.formatIEEE;
			byte[] binary = new byte[400];
			header.write(binary);
			ByteBuffer.wrap(binary).putShort(300, (short) 0x0100).putShort(302, (short) 1);
			file.setLength(0);
			file.write(text);
			file.write(binary);
			tracesWritten = 0;
		}
	}

	/** Appends the traces, their samples resampled to the sample interval */
	public void appendEnsemble(Ensemble ensemble) throws Exception
	{
		appendEnsemble(ensemble, true);
	}

	/**
	 * Appends the traces to the file: with resample their samples are taken at the sample interval from
	 * time 0 (linearly between samples, zero outside the trace), else the first samples are written as
	 * they are; both are padded with zeros to the sample count.
	 */
	public void appendEnsemble(Ensemble ensemble, boolean resample) throws Exception
	{
		try (RandomAccessFile file = new RandomAccessFile(headerFileName, "rw"))
		{
			ByteBuffer record = ByteBuffer.allocate(240 + 4 * traceCount);
			float[] samples = new float[0];
			file.seek(file.length());
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				Arrays.fill(record.array(), (byte) 0);
				// the scaled entries last, once the scalars they read are in the record
				for (int pass = 0; pass < 2; pass++)
				{
					for (Segy_Dictionary.Entry entry : dictionary.entries)
					{
						int key = ensemble.dictionary().getEntryIndex(entry.group, entry.name);
						if (key >= 0 && (entry.modification == Segy_Dictionary.Modification.Scalar) == (pass == 1))
							entry.write(record, 0, trace.header().getDouble(key));
					}
				}
				record.putInt(0, ++tracesWritten);
				record.putShort(28, (short) 1);
				record.putShort(114, (short) traceCount);
				record.putShort(116, (short) Math.round(1000.0f * sampleInterval));
				FloatArrayWrapper data = trace.data();
				if (samples.length != data.length())
					samples = new float[data.length()];
				data.copyToArray(samples);
				for (int k = 0; k < traceCount; k++)
				{
					float value = 0.0f;
					if (!resample)
						value = (k < data.length()) ? samples[k] : 0.0f;
					else
						value = Tools_Ensemble.sample(samples, (k * sampleInterval - data.getFirstSampleCoord_WithShifts()) / data.getSampleInterval());
					record.putFloat(240 + 4 * k, value);
				}
				file.write(record.array());
			}
		}
	}
}
