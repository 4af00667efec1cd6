/*
 * Checks the SEG-Y reader and exporter on small files that SegyFiles writes into a JUnit temporary
 * folder. It covers IBM float conversion and its limits, the same traces read from both byte
 * orders, and a header dictionary with modified entries saved to its own file and reopened. It
 * also covers an export read back by the reader, and files cut short. Header values are compared
 * through the header helper, by entry name in the trace group of each ensemble's dictionary.
 */
package com.PecosCore.Seismic.Segy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Tools.Tools_ByteArray;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SEG-Y reader and writer: IBM floats, byte orders, the header dictionary, the exporter, truncated files */
public class SegyTest
{
	static final String trace = EnsembleHeaderDictionary.traceGroup;

	@TempDir
	Path dir;

	static double header(Ensemble ensemble, int index, String name)
	{
		return ensemble.trace(index).header().getDouble(ensemble.dictionary().getEntryIndex(trace, name));
	}

	static Segy open(File file, Segy_Dictionary dictionary)
	{
		Segy segy = new Segy();
		segy.setFileName(file.getPath());
		segy.setSegyDictionary(dictionary);
		return segy;
	}

	@Test
	void ibmFloatsConvertBothWays() throws Exception
	{
		assertEquals(0xC276A000, Tools_ByteArray.floatToIBM(-118.625f));
		assertEquals(-118.625f, Tools_ByteArray.ibmToFloat(0xC276A000));
		// An IBM float holds a sign bit, a base-16 exponent biased by 64 and a 24-bit fraction:
		// 0x41100000 has exponent 65-64 = 1 and fraction 0x100000 / 2^24 = 1/16, so 16 x 1/16 =
		// 1.0.
		assertEquals(0x41100000, Tools_ByteArray.floatToIBM(1.0f));
		// The four bytes from index 1 are 0x40280000: exponent 0x40 gives 16^0 and the fraction is
		// 0x28/256 = 0.15625.
		assertEquals(0.15625f, Tools_ByteArray.extractFloatUsingIBM(new byte[] { 0, 0x40, 0x28, 0, 0 }, 1));
		assertEquals(0, Tools_ByteArray.floatToIBM(0.0f));
		for (float value : new float[] { 3.1415927f, -2.5e-7f, 6.02e22f, 1.0e-30f })
			assertEquals(value, Tools_ByteArray.ibmToFloat(Tools_ByteArray.floatToIBM(value)), Math.abs(value) * 1e-6f);
	}

	/** A value past the float range (1e39 read from a geometry file) is Infinity as a float, and encodes as the largest IBM float */
	@Test
	void infiniteFloatEncodesAsTheLargestIbmFloat() throws Exception
	{
		// (float) -1e39 is negative infinity, which gives a word with every bit set. The
		// preemptive timeout turns a conversion that never ends into a failure after five seconds.
		assertEquals(0xFFFFFFFF, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> Tools_ByteArray.floatToIBM((float) -1e39)));
		assertEquals(0x7FFFFFFF, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> Tools_ByteArray.floatToIBM(Float.POSITIVE_INFINITY)));
	}

	@Test
	void bothByteOrdersReadTheSameTraces() throws Exception
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		for (ByteOrder order : new ByteOrder[] { ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN })
		{
			int format = (order == ByteOrder.BIG_ENDIAN) ? Segy_FileHeader.formatIBM : Segy_FileHeader.formatIEEE;
			Segy segy = open(SegyFiles.write(dir.resolve(order + ".sgy").toFile(), order, format, 4, 6, 12), dictionary);
			assertTrue(segy.isFileOK());
			assertEquals(order, segy.binaryHeader().byteOrder);
			assertEquals(4, segy.traceCount());
			assertEquals(6, segy.samplesPerTrace());
			assertEquals(2.0f, segy.sampleInterval());
			Ensemble ensemble = new Ensemble();
			// Traces 3, 1 and 9 are asked for, and the file has four. So ensemble trace 0 is file
			// trace 3 and trace 1 is file trace 1.
			segy.populateEnsemble(ensemble, new long[] { 3, 1, 9 }, 3, true, true);
			assertEquals(2, ensemble.traceCount(), "a trace past the end is passed over");
			// File trace 3 has field record 100+3 and crossline 20+3, and it is dead as the last
			// trace. Its traceIndexName header keeps the zero-based file index.
			assertEquals(103, header(ensemble, 0, Tools_Ensemble.shotIdName));
			assertEquals(3, header(ensemble, 0, Segy.traceIndexName));
			assertEquals(23, header(ensemble, 0, Tools_Ensemble.crosslineName));
			// Source X of file trace 1 is 12345+10 = 12355, and the scalar -10 divides it by 10:
			// 1235.5.
			assertEquals(1235.5, header(ensemble, 1, Tools_Ensemble.shotXName), 1e-9, "scaled by the coordinate scalar");
			assertTrue(ensemble.trace(0).dead, "identification code 2");
			assertFalse(ensemble.trace(1).dead);
			assertArrayEquals(new float[] { 10.25f, 11.25f, 12.25f, 13.25f, 14.25f, 15.25f }, ensemble.trace(1).data().cloneData());
			assertEquals(12.0f, ensemble.trace(1).data().getFirstSampleCoord_WithShifts(), "the delay recording time");
			assertEquals(order, ensemble.trace(1).z.order(), "the record is kept");
		}
	}

	@Test
	void dictionaryMapsHeaderBytesAndKeepsThemInItsFile() throws Exception
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		// Offsets count from zero at the trace start: 8 is the field record, 36 the offset, 28 the
		// identification code and 72 source X. For Scalar, 71 is the one-based byte where the
		// scalar starts.
		dictionary.addEntry(trace, "Record", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.Add, 1000);
		dictionary.addEntry(trace, "Distance", DataType.Int, DataType.Double, 36, Segy_Dictionary.Modification.Divide, 1);
		// The lookup finds Distance even though the case of the group and name differs. The
		// divisor 2.5 set afterwards is the one applied below.
		dictionary.getEntry("TRACE", "distance").checked = false;
		dictionary.getEntry(trace, "Distance").doubleValue = 2.5;
		dictionary.addEntry(trace, "Code", DataType.Short, DataType.Int, 28, Segy_Dictionary.Modification.None, 1);
		dictionary.addEntry(trace, "SourceX", DataType.Int, DataType.Double, 72, Segy_Dictionary.Modification.Scalar, 71);
		dictionary.addEntry(null, "Nothing", DataType.Int, DataType.Int, 0, null, 1);
		assertFalse(dictionary.isValidPreStack(), "no coordinates of both ends");
		String fileName = dir.resolve("test." + Segy_Dictionary.fileExtension).toString();
		dictionary.setFileName(fileName);
		Segy_Dictionary read = new Segy_Dictionary();
		read.setOpenFileName(fileName);
		assertTrue(read.isFileNameValid());
		assertEquals(dictionary.columns(trace), read.columns(trace), "a null group names nothing");
		Segy segy = open(SegyFiles.write(dir.resolve("d.sgy").toFile(), ByteOrder.BIG_ENDIAN, Segy_FileHeader.formatIEEE, 3, 4, 0), read);
		Ensemble ensemble = new Ensemble();
		segy.populateEnsemble(ensemble, 1, 2, false, false);
		// For file trace 1, field record 101 plus 1000 gives 1101, and offset 50 x 2 = 100 divided
		// by 2.5 gives 40. For file trace 2, the last, the code is 2 and source X is (12345+20)/10
		// = 1236.5.
		assertEquals(1101, header(ensemble, 0, "Record"));
		assertEquals(40.0, header(ensemble, 0, "Distance"), 1e-9);
		assertEquals(1, header(ensemble, 0, "Code"));
		assertEquals(2, header(ensemble, 1, "Code"));
		assertEquals(1236.5, header(ensemble, 1, "SourceX"), 1e-9);
		assertEquals(0, ensemble.trace(0).data().length(), "headers only");
	}

	@Test
	void exporterWritesWhatTheReaderReadsBack() throws Exception
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		dictionary.addEntry(EnsembleHeaderDictionary.traceGroup, "Scalar", DataType.Short, DataType.Int, 70, Segy_Dictionary.Modification.None, 1);
		Ensemble ensemble = new Ensemble();
		open(SegyFiles.write(dir.resolve("in.sgy").toFile(), ByteOrder.LITTLE_ENDIAN, Segy_FileHeader.formatIBM, 3, 6, 1), dictionary)
				.populateEnsemble(ensemble, 0, 3, true, false);
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.headerFileName = dir.resolve("out.sgy").toString();
		exporter.dictionary = dictionary;
		// The 5 set here shows up below as five samples per trace, both in the trace header and in
		// the data.
		exporter.traceCount = 5;
		exporter.sampleInterval = 4.0f;
		exporter.textHeaderLines.add("C 1 EXPORTED");
		exporter.prepareFile();
		exporter.appendEnsemble(ensemble);
		exporter.appendEnsemble(ensemble);
		Segy segy = open(new File(exporter.headerFileName), dictionary);
		assertTrue(segy.isFileOK());
		assertEquals(ByteOrder.BIG_ENDIAN, segy.binaryHeader().byteOrder);
		assertEquals(Segy_FileHeader.formatIEEE, segy.binaryHeader().formatCode);
		assertEquals(6, segy.traceCount(), "appended twice");
		assertEquals(4.0f, segy.sampleInterval());
		assertEquals("C 1 EXPORTED", new String(segy.ebcdicBytes(), 0, 12, StandardCharsets.US_ASCII));
		Ensemble back = new Ensemble();
		// Traces 4 and 5 are the second copy, so trace 4 is input trace 1: sequence number 4+1 =
		// 5, field record 101, offset 100 and crossline 21.
		segy.populateEnsemble(back, 4, 2, true, true);
		assertEquals(5, back.trace(0).z.getInt(0), "sequence number in the file");
		assertEquals(5, back.trace(0).z.getShort(114), "samples in the trace header");
		assertEquals(4000, back.trace(0).z.getShort(116), "sample interval in the trace header, in microseconds");
		assertEquals(101, header(back, 0, Tools_Ensemble.shotIdName));
		assertEquals(100, header(back, 0, Tools_Ensemble.offsetName));
		assertEquals(21, header(back, 0, Tools_Ensemble.crosslineName));
		assertEquals(1235.5, back.trace(0).header().getDouble(back.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.shotXName)), 1e-9,
				"scaled by the scalar that the dictionary lists after it");
		// Input samples lie at 1, 3, 5, 7, 9 and 11 ms with values 10.25 to 15.25. Output at 4 ms
		// falls midway between 11.25 and 12.25, and at 8 ms between 13.25 and 14.25. 0 ms lies
		// before the first input sample and 12 and 16 ms after the last, so those become 0.
		assertArrayEquals(new float[] { 0.0f, 11.75f, 13.75f, 0.0f, 0.0f }, back.trace(0).data().cloneData(), "resampled to 4 ms from the 1 ms delay, between the samples, padded");
	}

	@Test
	void truncatedFileIsRefused() throws Exception
	{
		File file = SegyFiles.write(dir.resolve("cut.sgy").toFile(), ByteOrder.BIG_ENDIAN, Segy_FileHeader.formatIEEE, 3, 4, 0);
		try (RandomAccessFile cut = new RandomAccessFile(file, "rw"))
		{
			cut.setLength(cut.length() - 7);
		}
		Segy segy = open(file, null);
		assertFalse(segy.isFileOK());
		assertEquals(0, segy.traceCount());
		Ensemble ensemble = new Ensemble();
		segy.populateEnsemble(ensemble, 0, 3, true, false);
		assertEquals(0, ensemble.traceCount());
		try (RandomAccessFile cut = new RandomAccessFile(file, "rw"))
		{
			// 3000 bytes ends before byte 3216, where the binary header values written by
			// SegyFiles start.
			cut.setLength(3000);
		}
		assertFalse(open(file, null).isFileOK(), "no binary header");
	}
}
