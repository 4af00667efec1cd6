package com.BrasaLin.Ensemble;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.Pecos;

/**
 * The header indices of an ensemble that the delay-time analysis reads: shot and receiver positions,
 * azimuth, the pick time and, per layer, the shot and receiver delay times (Tools_Ensemble.shotPrefix or receiverPrefix followed
 * by Pecos.getColNameDT(layer)), all in EnsembleHeaderDictionary.traceGroup. A missing entry is -1.
 */
public class HeaderKeys
{
	public int shotX = -1;
	public int shotY = -1;
	public int receiverX = -1;
	public int receiverY = -1;
	public int azimuth = -1;
	public int pickTime = -1;
	public int[] shotStatics = new int[Ensemble.layerCount];
	public int[] receiverStatics = new int[Ensemble.layerCount];

	/** Finds the indices in the ensemble's dictionary */
	public void update(Ensemble ensemble)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		String group = EnsembleHeaderDictionary.traceGroup;
		shotX = dictionary.getEntryIndex(group, Tools_Ensemble.shotXName);
		shotY = dictionary.getEntryIndex(group, Tools_Ensemble.shotYName);
		receiverX = dictionary.getEntryIndex(group, Tools_Ensemble.receiverXName);
		receiverY = dictionary.getEntryIndex(group, Tools_Ensemble.receiverYName);
		azimuth = dictionary.getEntryIndex(group, Tools_Ensemble.azimuthName);
		for (int layer = 0; layer < Ensemble.layerCount; layer++)
		{
			shotStatics[layer] = dictionary.getEntryIndex(group, Tools_Ensemble.shotPrefix + Pecos.getColNameDT(layer));
			receiverStatics[layer] = dictionary.getEntryIndex(group, Tools_Ensemble.receiverPrefix + Pecos.getColNameDT(layer));
		}
	}
}
