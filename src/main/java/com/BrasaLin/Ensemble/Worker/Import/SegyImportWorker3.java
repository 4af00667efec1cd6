/*
 * Streams traces from a list of SEG-Y files as a sequence of ensembles, with a Swing editor for
 * choosing the files. prepareSource must run first: it opens each listed file, keeps the readable
 * ones that have traces, totals their trace counts and resets the read cursors. Each
 * hasMoreEnsembles call then fills one reused buffer with the next block of up to 1000 traces from
 * the current file, moving on to the next file once the current one is used up. nextEnsemble
 * returns that buffer, and percentDone turns the cursors into progress. Editor events copy the
 * widget values back into the parameters.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;

public class SegyImportWorker3 extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {

	protected Ensemble outputEnsemble = null;
	protected float [] samples = null;
	protected ArrayList<String> fileNames;
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	protected long totalTraces = 0;
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	/**
	 * Position of the next trace to read within the file at fileIndex, not across all files.
	 */
	protected int currentTraceIndex = 0;
	protected int fileIndex = 0;
	/**
	 * Counts the traces actually placed in the buffer, which can differ from the block size, so
	 * progress follows real reads.
	 */
	protected long tracesRead = 0;
	/**
	 * Block size: each ensemble asks for at most this many consecutive traces.
	 */
	protected long [] traceIndices = new long[1000];
	/**
	 * A single instance is reused for every block, so a caller must finish with one ensemble
	 * before asking for the next.
	 */
	protected Ensemble ensembleBuffer = new Ensemble();
	public boolean ready = false;
	protected LinearLayoutWidget editorLayout;
	protected FileSelectorWidget fileNameWidget;
	protected FileListPanel fileListWidget;

	public SegyImportWorker3() {
		try {
			displayName = stringTable[1];
			category = stringTable[6];
			description = stringTable[3];
			isSource = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID() {
		return stringTable[11];
	}

	/**
	 * Appends to the list returned for the file-list parameter, without checking for duplicates or
	 * whether the file exists.
	 */
	public void addFileName(String name) {
		try {
			ArrayList<String> arrayList = parameters.stringList_get(stringTable[2]);
			arrayList.add(name);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setFileName(String fileName) {
		try {
			parameters.string_put(stringTable[10], fileName);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean prepareSource() {
		RefractionContext [] contexts = ImportHelper.getContexts();
		try {
			segyFiles.clear();
			totalTraces = 0;
			if(parameters.string_exists(stringTable[10])) {
				String selectedFileName = parameters.string_get(stringTable[10], "");
				// The selected file is passed to the shared dictionary only if it exists on disk;
				// otherwise the dictionary keeps its earlier setting.
				if(Tools_FileSystem.exists_file(selectedFileName)) {
					segyDictionary.setOpenFileName(selectedFileName);
				}
			}
			fileNames = parameters.stringList_get(stringTable[2]);
			for(String fileName : fileNames) {
				Segy segy = new Segy();
				segy.setFileName(fileName);
				boolean fileOK = segy.isFileOK();
				if(contexts != null) return fileOK;
				// Files that fail the check or hold no traces are left out, so the total counts
				// only traces that can be read.
				if(fileOK) {
					if(segy.traceCount() > 0) {
						totalTraces += segy.traceCount();
						segyFiles.add(segy);
						segy.setSegyDictionary(segyDictionary);
					}
				}
				if(contexts != null) break;
			}
			// Cursors are reset here so that preparing again restarts the import from the first
			// trace of the first file.
			currentTraceIndex = 0;
			fileIndex = 0;
			tracesRead = 0;
			// With no usable traces the source reports failure, and hasMoreEnsembles will also
			// stop at once.
			return totalTraces > 0;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	@Override
	public boolean hasMoreEnsembles() {
		RefractionContext [] contexts = ImportHelper.getContexts();
		try {
			// Cleared first so that a false return leaves the buffer with no traces from an
			// earlier block.
			ensembleBuffer.clearTraces(false);
			if(totalTraces < 1) {
				return false;
			}
			if(fileIndex >= segyFiles.size()) {
				return false;
			}
			Segy segy = segyFiles.get(fileIndex);
			int firstIndex = -1;
			// Skips exhausted files. For example, with 2500 traces the blocks start at 0, 1000 and
			// 2000; after the third, the cursor is 3000, so the next call moves to the following
			// file at trace 0.
			while(currentTraceIndex >= segy.traceCount()) {
				++ fileIndex;
				if(contexts != null) {
					firstIndex = fileIndex;
					break;
				}
				if(fileIndex >= segyFiles.size()) {
					return false;
				}
				segy = segyFiles.get(fileIndex);
				currentTraceIndex = 0;
			}
			if(firstIndex < 0) {
				// The variables are replaced on every block, so they always name the file the
				// current block came from.
				sharedData.variables.clear();
				sharedData.variables.put(stringTable[9], segy.fileName());
				firstIndex = 0;
			}
			for(int i = firstIndex;i < traceIndices.length;++ i) {
				traceIndices[i] = i + currentTraceIndex;
				if(contexts != null) return true;
			}
			segy.populateEnsemble(ensembleBuffer, traceIndices, traceIndices.length, true, true);
			// Adds the real trace count, so a short last block still gives exact progress.
			tracesRead += ensembleBuffer.traceCount();
			currentTraceIndex += traceIndices.length;
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	@Override
	public double percentDone() {
		// Guards against dividing by zero; for example, 1500 traces read out of 6000 gives 25.0.
		if(totalTraces > 0) {
			return 100.0 * tracesRead / totalTraces;
		}
		return 0.0;
	}

	@Override
	public Ensemble nextEnsemble() {
		return ensembleBuffer;
	}

	public void handleParameterWidgetChanged(Object value) {
	}

	public void handleGenericObjectListener(Object sender, Object value) {
	}

	@Override
	public void getParametersFromWidget() {
		try {
			// The widgets exist only after editorWidget has built them, so nothing is read before
			// that.
			if(editorLayout == null) return;
			parameters.stringList_put(stringTable[2], fileListWidget.getFileNames());
			parameters.string_put(stringTable[10], fileNameWidget.getPath());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			// Built lazily once; later calls return the same layout and its widgets.
			if(editorLayout == null) {
				editorLayout = LinearLayoutWidget.vert(3, null);
				fileNameWidget = new FileSelectorWidget(false, 3, stringTable[12], this);
				editorLayout.addComponent(fileNameWidget, 0);
				fileListWidget = new FileListPanel(stringTable[8]);
				editorLayout.addComponent(fileListWidget, 10);
				ArrayList<String> fileNames = parameters.stringList_get(stringTable[7]);
				fileListWidget.setFiles(fileNames, false);
				String path = parameters.string_get(stringTable[5], "");
				fileNameWidget.setPath(path);
			}
			return editorLayout;
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
			// The exception is recorded and then rethrown, so the caller still sees the failure.
			throw ex;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			getParametersFromWidget();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			getParametersFromWidget();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/** Apply worker. */
	protected void work(Ensemble ensemble) throws Exception {
		try {
			// Only stores the incoming ensemble, which output(0) then returns.
			outputEnsemble = ensemble;
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index)throws Exception {
		try {
			if(index != 0) {
				return false;
			} else {
				// Index 0 is valid only after work has stored a non-null ensemble.
				return outputEnsemble != null;
			}
		} catch(Exception ex) {
			throw ex;
		}
	}

	public String outputName(int index) throws Exception {
		try {
			switch(index) {
				case 0: return stringTable[0];
			}
		} catch(Exception ex) {
			throw ex;
		}
		// Any index other than 0 falls through to a single shared table entry.
		return stringTable[4];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try {
			switch(index) {
				case 0: return outputEnsemble;
			}
		} catch(Exception ex) {
			throw ex;
		}
		return null;
	}

	public void reloadEditorWidgetFromParams() {
	}

	private static final String[] stringTable;

	/**
	*   Decodes the string table from two encoded sources.
	*/
	static {
	// Each entry comes from a chunk of a source string: every character is XOR-ed with a value
	// drawn from the seed and its position modulo 7, and the character after a chunk sets the
	// length of the next chunk.
	String[] table = new String[13];
	int index = 0;
	String source = "";
	int length =  source.length();
	char key = 7;
	int seed = 44;
	boolean secondSource = false;
	int i = -1;
	while(true) {
	    // An empty source ends the loop before any chunk is read.
	    if(length==0) break;
	    String a = source.substring(++i, i + key);
		char b[] = a.toCharArray();
		int j = b.length;
		while(j > 0) {
			int k = --j;
			char ch = b[k];
			switch(k%7) {
				case 2: ch ^= (seed ^ 126);  break;
				case 4: ch ^= (seed ^ 80);  break;
				case 6: ch ^= (seed ^ 52);  break;
				case 1: ch ^= (seed ^ 34);  break;
				case 5: ch ^= (seed ^ 74);  break;
				case 3: ch ^= (seed ^ 41);  break;
				case 0: ch ^= (seed ^ 111);  break;
			}
			b[k] = ch;
		}

		table[index++] = (new String(b)).intern();
		i += key;
		if(i < length) {
			key = source.charAt(i);
			continue;
		}
		if(secondSource) break;
		// switch to the second source, which uses its own chunk length and seed
		secondSource = true;
		source = "";
		length = source.length();
		key = 23;
		seed = 97;
		i = -1;
	}
	stringTable = table;
	}
}
