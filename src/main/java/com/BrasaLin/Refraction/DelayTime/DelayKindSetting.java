package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Map.HashMap_Integer;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The delay kind: which station depths the project's delay value (a velocity, m/s or ft/s) turns into a time
 * term. apply writes the term of each trace, 1000 * depth / delay value in ms, into the trace header TERM_NAME;
 * the depths are the column DEPTH_COLUMN of the shot table and, for ShotAndReceiver, of the receiver table too.
 */
public class DelayKindSetting
{
	public enum DelayKindOption
	{
		None("None"),
		Shot("Shot depth at the delay velocity"),
		ShotAndReceiver("Shot and receiver depths at the delay velocity");

		public final String Description;

		DelayKindOption(String description)
		{
			Description = description;
		}
	}

	public static synchronized DelayKindSetting getInstance()
	{
		if (instance == null)
			instance = new DelayKindSetting();
		return instance;
	}

	public static int toIndex(DelayKindOption option)
	{
		return (option == null) ? 0 : option.ordinal();
	}

	/** The option at the index; an index out of range gives the first */
	public static DelayKindOption fromIndex(int index)
	{
		DelayKindOption[] options = DelayKindOption.values();
		return (index >= 0 && index < options.length) ? options[index] : options[0];
	}

	/** Writes the depth term of each trace into the header TERM_NAME (trace group), 0 where it does not apply */
	public void apply(Ensemble ensemble)
	{
		RefractionContext context = RefractionContext.getInstance();
		DelayKindOption kind = context.getDelayKind();
		double velocity = context.getDelayValue();
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int term = dictionary.addEntry(EnsembleHeaderDictionary.traceGroup, TERM_NAME, DataType.Float);
		int shotKey = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.shotIdName);
		int receiverKey = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.receiverIdName);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			float shot = depthTerm(kind, true, depth(context.shotTable(), context.getShotMap(), ensemble.trace(i).header().getInt(shotKey), shotKey), velocity);
			float receiver = depthTerm(kind, false, depth(context.receiverTable(), context.getReceiverMap(), ensemble.trace(i).header().getInt(receiverKey), receiverKey), velocity);
			ensemble.trace(i).header().putFloat(term, shot + receiver);
		}
	}

	/** The depth term (ms) of a shot's or a receiver's depth: 1000 * depth / delay velocity where the kind takes these stations in, else 0 */
	public static float depthTerm(DelayKindOption kind, boolean shot, double depth, double velocity)
	{
		boolean applies = (kind == DelayKindOption.ShotAndReceiver) || (shot && kind == DelayKindOption.Shot);
		return (applies && velocity > 0.0) ? (float) (1000.0 * depth / velocity) : 0.0f;
	}

	/** The station's depth, 0 when the table has no depth column or no such station */
	protected static double depth(Table_Abstract table, HashMap_Integer map, int station, int key)
	{
		int column = table.column_indexOfColumn(DEPTH_COLUMN);
		if (column < 0 || key < 0 || !map.containsKey(station))
			return 0.0;
		return table.getDouble(map.get(station), column);
	}

	public static final String TERM_NAME = "DepthTerm";
	public static final String DEPTH_COLUMN = "Depth";

	protected static DelayKindSetting instance;
}
