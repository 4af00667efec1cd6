package com.BrasaLin.Seismic.XtGeo;

import com.PecosCore.Ensemble.Ensemble;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Writes ensembles to one binary file (big-endian, java.io.DataOutput). Format:
 * header = name (UTF), units (UTF), ensemble count (int), samples a trace (int);
 * each ensemble = id (int), x (int), y (int; -9999 for none), trace count (int), then per trace
 * the samples (float), cut or padded with zeros to the samples a trace.
 */
public class XtGeoWriter
{
	protected final DataOutputStream output;
	protected final int sampleCount;

	public XtGeoWriter(String path, int sampleCount) throws IOException
	{
		this.output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
		this.sampleCount = sampleCount;
	}

	public void writeHeader(String name, String units, int ensembleCount) throws IOException
	{
		output.writeUTF(name == null ? "" : name);
		output.writeUTF(units == null ? "" : units);
		output.writeInt(ensembleCount);
		output.writeInt(sampleCount);
	}

	public void writeEnsemble(Ensemble ensemble, int id, int x, int y) throws IOException
	{
		output.writeInt(id);
		output.writeInt(x);
		output.writeInt(y);
		output.writeInt(ensemble.traceCount());
		float[] samples = new float[sampleCount];
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			Arrays.fill(samples, 0.0f);
			ensemble.trace(i).data().copyToArray(samples);
			for (float sample : samples)
				output.writeFloat(sample);
		}
	}

	public void close() throws IOException
	{
		output.close();
	}
}
