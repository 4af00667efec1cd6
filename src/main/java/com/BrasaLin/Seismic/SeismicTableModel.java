/*
 * Sorts the traces of incoming ensembles into fixed-width bins by a header offset, appends each
 * trace's raw bytes to one disk file per bin, and records the bin layout in a binary index file.
 * It also reads a bin back into an ensemble, turning 16-bit samples into floats. The calls must
 * run in order: configure sets the geometry and enables indexing, indexTraces may run many times
 * to fill bins, and save flushes the bins and writes the index. The constructor reloads an
 * existing index, and the Swing table methods show one row per bin once it is loaded.
 */
package com.BrasaLin.Seismic;

import com.PecosCore.Data.ByteBuffer_Shared;
import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

/**
 * Both writing and reading share the bins list and the headerBytes, traceBytes and sampleCount
 * geometry.
 */
public class SeismicTableModel extends AbstractTableModel {
	//
	//
	// methods
	//
	//

	//
	// accessors
	//
	public boolean isLoaded() { return loaded; }
	public double getBinSize() { return binSize; }
	public int getBinCount() { return bins.size(); }
	/**
	 * The index is not checked here, so an out-of-range index throws from the list.
	 */
	public Bin getBin(final int index) { return (Bin)bins.get(index); }

	//
	// read a bin into an ensemble
	//
	public void readBin(final int binIndex, final Ensemble e, final boolean leaveLatestArray) throws Exception {
		// This always clears the ensemble first, so only the requested bin's traces remain.
		readBinInto(binIndex, e, leaveLatestArray, true);
	}

	//
	// read a bin into an ensemble
	//
	public void readBinInto(final int binIndex, final Ensemble e, final boolean leaveLatestArray, final boolean clearEnsemble) throws Exception {
		try {
			// Passing false lets a caller gather traces from several bins into one ensemble.
			if (clearEnsemble == true) e.clearTraces(false);
			// An out-of-range index or an empty bin returns quietly, leaving the ensemble as it is
			// after the optional clear.
			if (binIndex < 0) return; if (binIndex >= bins.size()) return;
			final Bin bin = (Bin)bins.get(binIndex); if (bin.traceCount < 1) return;
			// For example, 10 traces of 520 bytes each need a bin file of exactly 5200 bytes.
			final int numBytes = bin.traceCount * traceBytes;
			final RandomAccessFile diskFile = new RandomAccessFile(bin.filePath, strings[6]);
			final long fileSize = diskFile.length();
			// The size must match exactly, so a bin whose pending traces were never flushed fails
			// here.
			if (fileSize != numBytes) { diskFile.close(); throw new Exception(strings[15]); }
			final java.nio.ByteBuffer buffer = ByteBuffer_Shared.buffer(0, numBytes);
			// Big-endian is tried first, which is the order RandomAccessFile uses when it writes.
			buffer.order(ByteOrder.BIG_ENDIAN);
			final int numSucceeded = diskFile.read(buffer.array(), 0, numBytes);
			diskFile.close(); if (numSucceeded != numBytes) throw new Exception(strings[3]);
			final EnsembleHeaderDictionary dictionary = e.dictionary();
			// The returned dictionary indices are used below to write each trace's header values.
			final int binIndexLabel = dictionary.addEntry(strings[4], strings[16], DataType.Int);
			final int indexLabel = e.dictionary().addEntry(strings[7], strings[14], DataType.Int);
			final int offsetLabel = e.dictionary().addEntry(strings[7], strings[20], DataType.Long);
			// The float buffer is reused across calls and only reallocated when sampleCount
			// changes.
			if (sampleBuffer == null) sampleBuffer = new float[sampleCount];
			if (sampleBuffer.length != sampleCount) sampleBuffer = new float[sampleCount];
			for (int i=0; i<bin.traceCount; i++) {
				int offset = i * traceBytes;
				int magic = buffer.getInt(offset+0);
				// If the marker does not match, the order switches to little-endian; the switch
				// stays for all later traces, and the read throws if neither order matches.
				if (magic != 8254829) {
					buffer.order(ByteOrder.LITTLE_ENDIAN); magic = buffer.getInt(offset+0);
					if (magic != 8254829) throw new Exception(strings[12]);
				}
				// The trace header holds the marker at byte 0, sequence at 4, bin index at 8,
				// float scale at 12 and offset at 16.
				int binIndex_tr = buffer.getInt(offset + 8);
				int sequence_tr = buffer.getInt(offset + 4);
				float scaleFactor = buffer.getFloat(offset + 12);
				int offset_tr = buffer.getInt(offset + 16);
				EnsembleTrace et = e.addTrace();
				et.header().putInt(binIndexLabel, binIndex_tr);
				et.header().putInt(indexLabel, sequence_tr);
				et.header().putLong(offsetLabel, offset_tr);
				// Samples start right after headerBytes and take two bytes each.
				offset = offset + headerBytes;
				for (int j=0; j<sampleCount; j++) {
					short shortSample = buffer.getShort(offset + j * 2);
					// For example, a stored value of 1200 with a scale of 100 becomes 12.0.
					sampleBuffer[j] = shortSample / scaleFactor;
				}
				//
				// add trace data
				//
				et.data().insertArray(sampleBuffer, sampleBuffer.length);
				et.data().setSampleInterval(sampleInterval);
			}
			Tools_Ensemble.killTraces(e);
		} catch (Exception e0) { ExceptionMonitor.add(e0); throw e0; }
	}

	//
	// configure table model
	//
	public void configure(final double minBinSize, final int _headerBytes, final int _traceBytes, final float _sampleInterval, final int _sampleCount) {
		try {
			// Configuring clears all bins and marks the model not loaded until save runs again.
			initialized = false;
			bins.clear();
			loaded = false;
			binSize = minBinSize;
			// The bin size is clamped below, so a request of 4 becomes 10 while 25 stays 25.
			binSize = Math.max(binSize, 10); // do not allow crazy small bins
			headerBytes = _headerBytes;
			traceBytes = _traceBytes;
			sampleInterval = _sampleInterval;
			sampleCount = _sampleCount;
			// If the base path is missing, initialized stays false, and indexTraces and save then
			// throw.
			if (Tools_FileSystem.exists_path(basePath) == false) return;
			// A fresh dedup map means traces indexed before this call can be indexed again.
			binIndex = new HashMap_Integers();
			initialized = true;
		} catch (Exception e0) { ExceptionMonitor.add(e0); }
	}

	//
	// index traces
	//
	public void indexTraces(final Ensemble e) throws Exception {
		try {
			if (initialized == false) throw new Exception(strings[19]);
			boolean hasLabels = false; try { hasLabels = e.dictionary().containsEntry(strings[7], strings[0]) && e.dictionary().containsEntry(strings[7], strings[2]) && e.dictionary().containsEntry(strings[7], strings[17]); } catch (Exception e0) { throw e0; }
			// An ensemble without the required header entries is skipped without error.
			if (hasLabels == false) return;
			int binOffsetLabel = e.dictionary().getEntryIndex(strings[7], strings[8]);
			int sequenceLabel = e.dictionary().getEntryIndex(strings[7], strings[2]);
			int offsetLabel = e.dictionary().getEntryIndex(strings[7], strings[17]);
			for (int i=0; i<e.traceCount(); i++) {
				final EnsembleTrace et = e.trace(i);
				int offset_tr = et.header().getInt(offsetLabel);
				int sequence_tr = et.header().getInt(sequenceLabel);
				// Traces are deduplicated by their pair of sequence and offset values across all
				// calls since configure.
				if (binIndex.containsKey(sequence_tr, offset_tr) == true) continue;
				binIndex.put(new Integer(0), sequence_tr, offset_tr);

				double binOffset = et.header().getDouble(binOffsetLabel);
				// The cast truncates toward zero, so an offset of 37.5 with a bin size of 10 gives
				// bin 3.
				int binCode = (int)(binOffset / binSize);
				// create bins until the required one exists
				while (binCode >= bins.size()) {
					Bin newBin = new Bin();
					newBin.startOffset = bins.size() * binSize;
					newBin.endOffset = newBin.startOffset + binSize;
					newBin.index = bins.size();
					newBin.filePath = basePath + strings[21] + Integer.toString(newBin.index);
					bins.add(newBin);
				}
				// get the appropriate bin object
				Bin bin = (Bin)bins.get(binCode);
				// The trace's byte array must hold at least traceBytes bytes, because append
				// copies from index 0.
				bin.append(et.z);
			}
		} catch (Exception e0) { ExceptionMonitor.add(e0); throw e0; }
	}

	//
	// save
	//
	public void save() throws Exception {
		try {
			if (initialized == false) throw new Exception(strings[22]);
			// flush bins
			for (Iterator it=bins.iterator(); it.hasNext(); ) {
				// Flushing first makes each bin file's length match traceCount*traceBytes, which
				// readBinInto checks.
				Bin b = (Bin)it.next(); b.flush();
			}
			RandomAccessFile f = new RandomAccessFile(fileName, strings[10]);
			version = 1001;
			// The write order must match the constructor's read order; traceBytes is not stored
			// and is recomputed on load.
			f.writeInt(5645645);
			f.writeInt(version);
			if ((version == 1000) || (version == 1001)) {
				f.writeFloat(sampleInterval);
				f.writeInt(headerBytes);
				f.writeInt(sampleCount);
				f.writeInt(bins.size());
				f.writeDouble(binSize);
				for (Iterator it=bins.iterator(); it.hasNext(); ) {
					Bin b = (Bin)it.next();
					f.writeInt(b.index);
					f.writeInt(b.traceCount);
					f.writeDouble(b.startOffset);
					f.writeDouble(b.endOffset);
				}
			}
			f.close();
			// Setting loaded exposes the rows, and the change event refreshes any attached table
			// views.
			loaded = true; fireTableDataChanged();
		} catch (Exception e0) { ExceptionMonitor.add(e0); throw e0; }
	}

	//
	// always valid
	//
	public boolean isValid() { return true; }

	//
	// class: Bin
	//
	public class Bin {
		public double startOffset, endOffset; // offset range [startOffset, endOffset)
		public int index = 0; // bin index
		public int traceCount = 0; // trace count
		public String filePath; // actual file path
		public java.util.ArrayList subBins = new java.util.ArrayList(); // sub bins
		/**
		 * pendingCount counts traces held in memory but not yet written; capacity is the number of
		 * traces per in-memory batch.
		 */
		public int pendingCount = 0, capacity = 100;
		public java.nio.ByteBuffer buffer = null;

		// file mode used when flushing
		private static final String writeMode;
		static {
			char[] chars = "".toCharArray();
			for (int i=0; i<chars.length; i++) {
				int key;
				switch (i % 7) {
					case 0: key = 20; break;
					case 1: key = 121; break;
					case 2: key = 13; break;
					case 3: key = 77; break;
					case 4: key = 53; break;
					case 5: key = 98; break;
					default: key = 127; break;
				}
				chars[i] = (char)(chars[i] ^ (38 ^ key));
			}
			writeMode = new String(chars).intern();
		}

		//
		// append trace data
		//
		public void append(final java.nio.ByteBuffer traceData) throws Exception {
			try {
				// The batch buffer is allocated on first use, sized for capacity traces.
				if (buffer == null) buffer = ByteBuffer.allocate(capacity * traceBytes);
				// A full buffer is written out before the next copy, so the buffer can be reused
				// from offset 0.
				if (pendingCount >= capacity) flush();
				int offset = pendingCount * traceBytes;
				byte[] source = traceData.array(); byte[] dest = buffer.array();
				for (int i=0; i<traceBytes; i++) dest[offset+i] = source[i];
				pendingCount++;
				traceCount++;
			} catch (Exception e0) { ExceptionMonitor.add(e0); throw e0; }
		}

		//
		// flush
		//
		public void flush() throws Exception {
			try {
				if (pendingCount < 1) return;
				RandomAccessFile f = new RandomAccessFile(filePath, writeMode);
				// Seeking to the end makes each flush append to whatever the bin file already
				// holds.
				f.seek(f.length());
				f.write(buffer.array(), 0, pendingCount * traceBytes);
				f.close();
				// The counter is reset only after a successful write, so a failed write keeps the
				// batch pending.
				pendingCount = 0;
			} catch (Exception e0) { ExceptionMonitor.add(e0); throw e0; }
		}
	}

	//
	// foundational methods
	//
	public SeismicTableModel(final String _base_path) {
		// Missing paths, a missing index file or a wrong leading marker all return quietly with
		// loaded left false.
		try {
			loaded = false;
			basePath = _base_path;
			fileName = basePath + strings[1];
			if (Tools_FileSystem.exists_path(basePath) == false) return;
			if (Tools_FileSystem.exists_file(fileName) == false) return;
			final RandomAccessFile f = new RandomAccessFile(fileName, strings[6]);
			version = 1001;
			int magic = f.readInt();
			if (magic != 5645645) { f.close(); return; }
			version = f.readInt();
			// Any other version leaves loaded false, but the file is still closed.
			if ((version == 1000) || (version == 1001)) {
				sampleInterval = f.readFloat();
				headerBytes = f.readInt();
				sampleCount = f.readInt();
				int binCount = f.readInt();
				binSize = f.readDouble();
				// Each sample takes two bytes, so 20 header bytes and 250 samples give 520 bytes
				// per trace.
				traceBytes = headerBytes + sampleCount * 2;
				for (int i=0; i<binCount; i++) {
					Bin bin = new Bin();
					bin.index = f.readInt();
					bin.traceCount = f.readInt();
					bin.startOffset = f.readDouble();
					bin.endOffset = f.readDouble();
					bin.filePath = basePath + strings[18] + Integer.toString(bin.index);
					bins.add(bin);
				}
				loaded = true;
			}
			f.close();
		} catch (Exception e0) { ExceptionMonitor.add(e0); }
	}

	//
	// members
	//
	protected String basePath, fileName; // base path, index file name
	protected boolean loaded = false;
	protected int sampleCount, headerBytes, traceBytes;
	protected float sampleInterval;
	protected double binSize;
	protected ArrayList<Bin> bins = new ArrayList<Bin>();
	protected float[] sampleBuffer;
	protected boolean initialized = false;
	/**
	 * The map's values are placeholders; only the keys record which traces were already binned.
	 */
	protected HashMap_Integers<Integer> binIndex;
	/**
	 * This stays at the sentinel until an index is read or saved.
	 */
	protected int version = -9999;

	//
	// overrides
	//
	public boolean isCellEditable(int row, int col) { return false; }
	public String getColumnName(int col) { try { if (col == 0) return strings[23]; else if (col == 1) return strings[5]; else if (col == 2) return strings[13]; else return strings[11]; } catch (Exception e0) { ExceptionMonitor.add(e0); return strings[24]; } }
	/**
	 * An unloaded model shows no rows, even if bins were built by indexTraces.
	 */
	public int getRowCount() { if (loaded == false) return 0; return bins.size(); }
	public int getColumnCount() { return 3; }
	/**
	 * Offsets are truncated to whole numbers, so bin 2 with a bin size of 12.5 shows 25 and 37.
	 */
	public Object getValueAt(int row, int col) { try { if (loaded == false) return ""; else if (col == 0) return Integer.toString((int)((Bin)bins.get(row)).startOffset); else if (col == 1) return Integer.toString((int)((Bin)bins.get(row)).endOffset); else if (col == 2) return Integer.toString(((Bin)bins.get(row)).traceCount); else return strings[9]; } catch (Exception e0) { ExceptionMonitor.add(e0); return strings[9]; } }

	// string database
	private static final String[] strings;
	static {
		// The class looks these entries up by position for file modes, dictionary labels, path
		// parts and exception messages.
		String[] decoded = new String[25];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 6;
		int pos = -1;
		int salt = 86;
		boolean secondBlock = false;
		while (true) {
			pos++;
			if (packedLength == 0) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int i=0; i<chars.length; i++) {
				int key;
				switch (i % 7) {
					case 0: key = 124; break;
					case 1: key = 110; break;
					case 2: key = 89; break;
					case 3: key = 51; break;
					case 4: key = 127; break;
					case 5: key = 75; break;
					default: key = 17; break;
				}
				chars[i] = (char)(chars[i] ^ (salt ^ key));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				// next chunk length is stored inline
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondBlock) break;
			packed = "";
			packedLength = "".length();
			chunkLength = 10;
			pos = -1;
			salt = 43;
			secondBlock = true;
		}
		strings = decoded;
	}
}
