/*
 * Reads traces from a list of Segy files named in the worker's parameters and hands them out one
 * block at a time as a pipeline source. prepareSource opens each listed file, keeps those that
 * open and hold traces, attaches one shared header dictionary to them and resets the read cursor.
 * Each hasMoreEnsembles call then fills a reusable buffer from the next 1000 trace indices of the
 * current file, moving to the next file when one is used up, and nextEnsemble returns that buffer.
 * percentDone reports progress from the same counters, and work passes its input through as the
 * only output.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Marked as a source in the constructor, and registered as the listener of its own editor widgets.
 */
public class SegyImportWorker2 
	extends EnsembleWorker_Base 
	implements IParameterWidgetListener, ActionListener, ItemListener {

	/**
	 * The catch rethrows, so any exception reaches the caller unchanged.
	 */
	public String uniqueID() {
		try {
			return STRINGS[17];
		} 
		catch (Exception err) {
			throw err;
		}
	}

	/**
	 * All four bounds start at -9999 until assigned.
	 */
	protected class TraceLimits {
		public int first;
		public int last;
		public int minimum;
		public int maximum;
		protected TraceLimits() {
			first = -9999;
			last = -9999;
			minimum = -9999;
			maximum = -9999;
		}
	}

	protected class SegyGroup {
		public Segy segy = null;
		public ArrayList<TraceLimits> entries = new ArrayList<TraceLimits>();
	}

	protected int sampleStart = -999999;
	protected int sampleEnd = -999999;
	
	/**
	 * Set by work and returned by output(0); outputValid reports true only once this is non-null.
	 */
	protected Ensemble outputEnsemble = null;
	
	protected float[] floatBuffer = null;
	
	protected LinearLayoutWidget editorLayout;
	
	protected JTextField fileNameField;
	protected JComboBox<String> nameType;
	protected JCheckBox nameCheck;
	
	protected JTextField valueField;
	protected JComboBox<String> valueType;
	protected JCheckBox valueCheck;
	
	protected ArrayList<String> fileNames;
	
	/**
	 * Only files accepted by prepareSource, in list order; ensembleIndex indexes into this list.
	 */
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	
	/**
	 * Sum of traceCount over accepted files; it is the percentDone denominator, and zero means
	 * there is nothing to read.
	 */
	protected long totalTraces = 0;
	/**
	 * A single instance is given to every accepted Segy, so a dictionary file set here applies to
	 * all of them.
	 */
	protected Segy_Dictionary dictionary = new Segy_Dictionary();
	
	/**
	 * Failures while setting the display metadata are recorded with ExceptionMonitor rather than
	 * thrown.
	 */
	public SegyImportWorker2() {
		super();
		try {
			displayName = STRINGS[5];
			category = STRINGS[6];
			description = STRINGS[16];
			isSource = true;
		} 
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	public void addFileName(String fileName) {
		try {
			ArrayList<String> list = parameters.stringList_get(STRINGS[10]);
			list.add(fileName);
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}
	
	/**
	 * Stores the name under entry 2, the same key prepareSource reads the dictionary file name
	 * from.
	 */
	public void saveFileName(String fileName) {
		try {
			parameters.string_put(STRINGS[2], fileName);
		} 
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}
	
	/**
	 * Returns true only when at least one accepted file has traces; any exception is logged and
	 * reported as false.
	 */
	public boolean prepareSource() {
		try {
			segyFiles.clear();
			totalTraces = 0;
			// The dictionary file is applied only when key 15 is present and the path under key 2
			// names an existing file; otherwise the dictionary is left as it was.
			if (parameters.string_exists(STRINGS[15])) {
				String dictFileName = parameters.string_get(STRINGS[2], "");
				try {
					boolean fileExists = Tools_FileSystem.exists_file(dictFileName);
					if (fileExists) {
						dictionary.setOpenFileName(dictFileName);
					}
				}
				catch (Exception e) {
					throw e;
				}
			}
			
			fileNames = parameters.stringList_get(STRINGS[8]);
			Iterator<String> iter = fileNames.iterator();
			while (iter.hasNext()) {
				String fileName = (String)iter.next();
				Segy segy = new Segy();
				try {
					segy.setFileName(fileName);
					// Files that fail isFileOK or hold zero traces are skipped without error and
					// add nothing to totalTraces.
					if (segy.isFileOK()) {
						if (segy.traceCount() > 0) {
							totalTraces += segy.traceCount();
							segyFiles.add(segy);
							
							segy.setSegyDictionary(dictionary);
						}
					}
				}
				catch (Exception e) {
					throw e;
				}
			}
			
			// Resets the cursor so reading starts at trace 0 of the first accepted file.
			ensembleIndex = 0;
			traceOffset = 0;
			tracesDone = 0;
			
			return totalTraces > 0;
		} 
		catch (Exception err) {
			ExceptionMonitor.add(err);
			return false;
		}
	}

	/**
	 * traceOffset is the next trace index within the current file; ensembleIndex is a position in
	 * segyFiles, not a count of ensembles.
	 */
	protected int traceOffset = 0;
	protected int ensembleIndex = 0;
	
	protected long tracesDone = 0;
	/**
	 * The array length fixes the block size: every call requests exactly 1000 indices.
	 */
	protected long[] traceIndices = new long[1000];
	protected Ensemble ensembleBuffer = new Ensemble();
	
	public boolean hasMoreEnsembles() {
		try {
			// Cleared before any check, so the buffer is reset even on the paths that return
			// false.
			ensembleBuffer.clearTraces(false);
		
			if (totalTraces < 1) { return false; }
			if (ensembleIndex >= segyFiles.size()) { return false; }
			
			Segy segy = (Segy)segyFiles.get(ensembleIndex);
			
			// Skip to the next file once all traces of the current one are read
			while (traceOffset >= segy.traceCount()) {
				++ensembleIndex;
				if (ensembleIndex >= segyFiles.size()) { return false; }
				
				segy = (Segy)segyFiles.get(ensembleIndex);
				traceOffset = 0;
			}
			// Cleared and refilled on every call, so downstream workers see only the file name of
			// the current block under key 14.
			sharedData.variables.clear();
			sharedData.variables.put(STRINGS[14], segy.fileName());

			// With traceOffset 2000 this requests indices 2000 through 2999.
			for (int idx = 0; idx < traceIndices.length; ++idx) {
				traceIndices[idx] = idx + traceOffset;
			}
			segy.populateEnsemble(ensembleBuffer, traceIndices, traceIndices.length, true, true);
			
			// tracesDone counts what the buffer actually received, while traceOffset always
			// advances by the full 1000.
			tracesDone += ensembleBuffer.traceCount();
			traceOffset += traceIndices.length;
			
			return true;
		} 
		catch (Exception err) {
			ExceptionMonitor.add(err);
			return false;
		}
	}

	/**
	 * Example: 1500 of 6000 traces gives 25.0; with no traces it returns 0 rather than dividing by
	 * zero.
	 */
	public double percentDone() {
		if (totalTraces > 0) {
			return 100.0 * tracesDone / totalTraces;
		}
		else {
			return 0;
		}
	}

	/**
	 * Always the same object, refilled by the next hasMoreEnsembles call, so a caller must finish
	 * with it before asking again.
	 */
	public Ensemble nextEnsemble() {
		return ensembleBuffer;
	}

	public void handleParameterWidgetChanged(Object value) {
		
	}
	
	public void getParametersFromWidget() {
		try {
			// Nothing is read back until the editor has been built.
			if (editorLayout == null) { return; }
			
			refreshParameters(false);
		} 
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	public boolean hasEditorWidget() {
		return true;
	}

	/**
	 * Built lazily on the first call; later calls return the same layout. Errors are both logged
	 * and rethrown.
	 */
	public JComponent editorWidget() throws Exception {
		try {
			if (editorLayout == null) {
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
							
				fileNameField = new JTextField("");
				fileNameField.addActionListener(this);
				
				nameType = new JComboBox<String>();
				nameType.addItem(DataType.Int.Description);
				nameType.addItem(DataType.Short.Description);
				nameType.setSelectedIndex(0);
				nameType.addItemListener(this);
				
				nameCheck = new JCheckBox(STRINGS[4]);
				// The name checkbox is forced on and disabled so it cannot be cleared, while the
				// value checkbox starts off and stays editable.
				nameCheck.setSelected(true);
				nameCheck.setEnabled(false);
				nameCheck.addActionListener(this);
				
				valueField = new JTextField("");
				valueField.addActionListener(this);
				
				valueType = new JComboBox<String>();
				valueType.addItem(DataType.Int.Description);
				valueType.addItem(DataType.Short.Description);
				valueType.setSelectedIndex(0);
				valueType.addItemListener(this);
				
				valueCheck = new JCheckBox(STRINGS[7]);
				valueCheck.setSelected(false);
				valueCheck.setEnabled(true);
				valueCheck.addActionListener(this);
				
				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(0, STRINGS[9], 0);
				
				int row = 0;
				
				// Row 0 holds column headers over a blank first cell; rows 1 and 2 each hold a
				// label, checkbox, text field and type combo.
				grid.addSimple(row++, new JLabel(""), new JLabel(STRINGS[13]), new JLabel(STRINGS[1]), new JLabel(STRINGS[0]));
				grid.addSimple(row++, new JLabel(STRINGS[18]), nameCheck, fileNameField, nameType);
				grid.addSimple(row++, new JLabel(STRINGS[11]), valueCheck, valueField, valueType);
									
				// Runs after every row is added, so the smaller font reaches all the components.
				Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
				
				editorLayout.addStretch(10);
				
			}
			
			return editorLayout;
		} 
		catch (Exception err) {
			ExceptionMonitor.add(err);
			throw err;
		}
	}
	
	public void reloadEditorWidgetFromParams() {
	}
	
	protected void refreshParameters(boolean updateStaticVariables) {
	}
	
	/**
	 * Any combo selection change ends up in refreshParameters(true), as do text and checkbox
	 * actions.
	 */
	public void itemStateChanged(ItemEvent e) {
		try {
			refreshParameters(true);
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			refreshParameters(true);
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}
	
	public int outputCount() { return 1; }
	public boolean outputValid(int idx) throws Exception {
		try {
			if (idx != 0) { return false; }
			return outputEnsemble != null;
		} 
		catch (Exception err) {
			throw err;
		}
	}
	
	public String outputName(int idx) throws Exception {
		try {
			// Any index other than 0 gets entry 12 instead of an error.
			if (idx == 0) { return STRINGS[3]; }
			else { return STRINGS[12]; }
		} 
		catch (Exception err) {
			throw err;
		}
	}
	
	public Ensemble output(int idx) throws Exception {
		try {
			// Only index 0 has an output; every other index yields null.
			if (idx == 0) { return outputEnsemble; }
			else { return null; }
		} 
		catch (Exception err) {
			throw err;
		}
	}
	
	protected void work(Ensemble input) throws Exception {
		try {
			// Passes the input through unchanged; on failure it clears workSucceeded and keeps the
			// exception message.
			outputEnsemble = input;
		} 
		catch (Exception err) {
			ExceptionMonitor.add(err);
			workSucceeded = false;
			errorMessage = err.getMessage();
		}
	}
	
	/**
	 * 19-entry table filled once by the static initializer and indexed throughout for labels and
	 * parameter keys.
	 */
	private static final String[] STRINGS;

	// Decodes the string table used for labels and parameter keys
	static {
		String[] table = new String[19];
		int index = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\t';
		int position = -1;
		decode: while (true) {
			int key = 83;
			position++;
			if (encodedLength == 0) { STRINGS = table; break decode; }
			// Each chunk's length is given by the character just before it, read into chunkLength.
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				while (true) {
					if (charCount <= charIndex) {
						String decoded = new String(chars).intern();
						switch (pass) {
							case 0:
								table[index++] = decoded;
								// When the offset passes the end of the input, the table is
								// published and decoding stops.
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								STRINGS = table;
								break decode;
							default:
								table[index++] = decoded;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue decode;
								}
								encoded = "";
								encodedLength = ""
										.length();
								chunkLength = '#';
								position = -1;
								break;
						}
						// After the first input is exhausted, decoding restarts on a second input
						// with key 54 in place of 83.
						key = 54;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					// The mask cycles through seven values by character position, so the same
					// input character can decode differently at positions 0 and 7.
					switch (charIndex % 7) {
						case 0:
							mask = 62;
							break;
						case 1:
							mask = 119;
							break;
						case 2:
							mask = 110;
							break;
						case 3:
							mask = 26;
							break;
						case 4:
							mask = 35;
							break;
						case 5:
							mask = 59;
							break;
						default:
							mask = 18;
							break;
					}
					// Each character is XORed with the key combined with the position mask.
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
				}
			}
		}
	}
	
	/**
	 * Public flag that defaults to true.
	 */
	public boolean enabled = true;
	
}
