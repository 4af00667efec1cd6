package com.BrasaLin.Seismic.Echos;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.BrasaLin.Echos.DataType2;

import java.util.ArrayList;

/**
 * Maps Echos trace-header ids to columns of an ensemble's header dictionary. The ids come as a comma-separated
 * list (null names none); each maps to the dictionary entry of the same name, which bindDictionary adds when
 * the registry creates missing entries.
 */
public class ComponentRegistry
{
	public static class ChannelSpec
	{
		public String headerId;
		public int headerIndex = -1, column = -1;
		public DataType2 dataType;
		public boolean isPresent;
		public double defaultValue;
	}

	public ComponentRegistry(String headerIds, boolean createEntries)
	{
		this.createEntries = createEntries;

		if (headerIds == null)
			return;

		for (String id : headerIds.split(","))
		{
			if (id.trim().isEmpty())
				continue;

			ChannelSpec spec = new ChannelSpec();
			spec.headerId = id.trim();
			channels.add(spec);
		}
	}

	public int getNumChannels()
	{
		return channels.size();
	}

	public ChannelSpec getChannelSpec(int index)
	{
		return channels.get(index);
	}

	public void bindDictionary(EnsembleHeaderDictionary dictionary)
	{
		for (ChannelSpec spec : channels)
		{
			spec.column = dictionary.getEntryIndex(spec.headerId);

			if (spec.column < 0 && createEntries)
				spec.column = dictionary.addEntry(EnsembleHeaderDictionary.traceGroup, spec.headerId, DataType.Double);
		}
	}

	protected boolean createEntries;
	protected ArrayList<ChannelSpec> channels = new ArrayList<>();
}
