package com.PecosCore.Plugins;

import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.westerngeco.omega.io.OmegaIoServer;

/**
 * A data plug-in that a host program hands in; it reads its host's seismic data. A dataset is read a file at a
 * time: openDataset, populateDictionary, readEnsemble until it gives no traces, closeDataset.
 */
public interface IPlugin
{
	void setConfigService(OmegaIoServer service);

	/** True when the plug-in can read the file */
	boolean quickCheckFile(String fileName);

	void openDataset(String fileName) throws Exception;

	void closeDataset(String fileName) throws Exception;

	/**
	 * Makes the trace header dictionary of the open dataset (see getDictionary), its traces sorted by offset when asked
	 *
	 * @return false when the dataset has none
	 */
	boolean populateDictionary(boolean sortByOffset) throws Exception;

	/** The trace header dictionary of the open dataset */
	EnsembleHeaderDictionary getDictionary();

	/**
	 * Fills the ensemble with the next traces of the open dataset
	 *
	 * @return the number of traces read, 0 at its end
	 */
	long readEnsemble(Ensemble ensemble) throws Exception;

	/** The headers of the datasets read: a row a header, with its name in the files, its type and the dictionary name it maps to */
	Table_Memory getHeaderTable();

	/** Forgets what the reads so far kept track of, ready for another scan */
	void resetTrackers();

	/** The index of the shot line header in the dictionary, or -1 */
	int getIndexShotLine();

	/** The index of the receiver line header in the dictionary, or -1 */
	int getIndexReceiverLine();

	/** Maps a header of the datasets, of the type given (the dictionary group), to an added dictionary entry of that name */
	void addAdditionalHeader(String type, String headerName, String name);
}
