package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The inspector: the header values of the traces of the ensemble the picking shows
 * (RefractionContext.getActiveEnsemble), one row a trace, one column a header entry; read again on Refresh.
 */
public class InspectorComponent extends FileComponent
{
	@Override
	public void refresh()
	{
		Ensemble ensemble = RefractionContext.getInstance().getActiveEnsemble();
		table.setModel(new TableModelAdapter((ensemble == null) ? new Table_Memory() : Tools_Ensemble.createPopulatedTable(ensemble, null)));
	}
}
