package com.PecosCore.Seismic;

import com.PecosCore.Ensemble.Ensemble;

/**
 * A file of seismic traces that fills the samples of the traces of an ensemble whose headers name them.
 */
public interface ISeismicFile
{
	int samplesPerTrace();

	/** Reads the samples of the ensemble's traces that come from this file (the file known by the ID) */
	void populateEnsembleWithData(Ensemble ensemble, int fileId);
}
