/*
 * Writes two ensembles with an XtGeoWriter set to 4 samples a trace, then reads the raw file back
 * with DataInputStream. The expected layout is two UTF strings and an int, then the sample count,
 * then for each ensemble three ints, the trace count and trace count times 4 floats.
 */
package com.BrasaLin.Seismic.XtGeo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.jupiter.api.Test;

/**
 * Ensembles written to the XtGeo file, read back by its stated format.
 */
public class XtGeoWriterTest
{
	@Test
	void ensemblesAreWrittenInTheStatedFormat() throws Exception
	{
		File file = File.createTempFile("shots", ".xtg");
		XtGeoWriter writer = new XtGeoWriter(file.getPath(), 4);
		writer.writeHeader(null, "ms", 2);
		// Three traces of 6 samples each are cut to 4, giving 12 floats.
		writer.writeEnsemble(TestEnsembles.ensemble(3, 6, 2.0f, (i, t) -> i + t), 11, -9999, -9999);
		writer.writeEnsemble(TestEnsembles.ensemble(1, 2, 2.0f, (i, t) -> 7.0), 12, -9999, -9999);
		writer.close();
		try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
		{
			// The null first header value is read back as an empty string.
			assertEquals("", input.readUTF());
			assertEquals("ms", input.readUTF());
			assertEquals(2, input.readInt());
			assertEquals(4, input.readInt());
			assertEquals(11, input.readInt());
			assertEquals(-9999, input.readInt());
			assertEquals(-9999, input.readInt());
			assertEquals(3, input.readInt());
			float[] samples = new float[12];
			for (int i = 0; i < 12; i++)
				samples[i] = input.readFloat();
			// Trace 2 starts at index 4 * 2, so its sample 3 is at index 11.
			assertEquals(2.0f + 6.0f, samples[4 * 2 + 3], "trace 2 sample 3 (cut to 4 samples)");
			assertEquals(12, input.readInt());
			// Skips the two -9999 ints written for the second ensemble.
			input.skipBytes(8);
			assertEquals(1, input.readInt());
			assertEquals(7.0f, input.readFloat());
			assertEquals(7.0f, input.readFloat());
			// The one-trace ensemble has only 2 samples, so the rest of its 4 floats are padding.
			assertEquals(0.0f, input.readFloat(), "padded with zeros");
		}
	}
}
