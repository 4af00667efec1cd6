package com.BrasaLin.Windows.Segy;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.ScrollTablePane;

/**
 * The header values that the dictionary maps, for the first traces of a SEG-Y file: a column per
 * entry and a row per trace. It follows changes of the file and of the dictionary.
 */
@SuppressWarnings("serial")
public class DictionaryPanel extends LinearLayoutWidget implements GenericObjectListener.Listener
{
	/** The traces shown at most */
	public static final int traceLimit = 100;

	protected Segy segy = null;
	protected Segy_Dictionary dictionary;
	protected ScrollTablePane tablePane = new ScrollTablePane();

	public DictionaryPanel(Segy segy, Segy_Dictionary dictionary)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			this.dictionary = dictionary;
			dictionary.getListenerController().addListener(this);
			addComponent(tablePane, 10);
			setSegy(segy);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the headers of this file instead */
	public void setSegy(Segy segy)
	{
		try
		{
			if (this.segy != null)
				this.segy.getListenerController().removeListener(this);
			this.segy = segy;
			segy.getListenerController().addListener(this);
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void refresh()
	{
		try
		{
			Ensemble ensemble = new Ensemble();
			segy.setSegyDictionary(dictionary);
			segy.populateEnsemble(ensemble, 0, traceLimit, false, false);
			tablePane.getTable().setModel(new TableModelAdapter(Tools_Ensemble.createPopulatedTable(ensemble, null)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object sender, Object message)
	{
		if (sender == segy || sender == dictionary)
			refresh();
	}
}
