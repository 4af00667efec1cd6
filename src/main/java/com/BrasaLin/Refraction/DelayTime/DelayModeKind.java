package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Map.HashMap_Integer;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The delay mode: how the shot's uphole time enters the delay-time analysis. apply writes the uphole term
 * of each trace (ms, the time a pick gains when the shot is moved up to the surface) into the trace header
 * TERM_NAME, from the shot table's column UPHOLE_COLUMN, as the project's delay mode says: the stored time,
 * none, or only the times above zero (a missing uphole time is stored as zero or below).
 */
public class DelayModeKind
{
	public enum DelayModeOption
	{
		SoftwareDeterminesBest("Software determines best (valid uphole times only)"),
		JustUseUpholeTime("Just use the uphole time"),
		None("None");

		public final String Description;

		DelayModeOption(String description)
		{
			Description = description;
		}
	}

	public static synchronized DelayModeKind getInstance()
	{
		if (instance == null)
			instance = new DelayModeKind();
		return instance;
	}

	public static int toIndex(DelayModeOption option)
	{
		return (option == null) ? 0 : option.ordinal();
	}

	/** The option at the index; an index out of range gives the first */
	public static DelayModeOption fromIndex(int index)
	{
		DelayModeOption[] options = DelayModeOption.values();
		return (index >= 0 && index < options.length) ? options[index] : options[0];
	}

	/** Writes the uphole term of each trace into the header TERM_NAME (trace group), 0 where it does not apply */
	public void apply(Ensemble ensemble)
	{
		RefractionContext context = RefractionContext.getInstance();
		DelayModeOption mode = context.getDelayMode();
		Table_Abstract shots = context.shotTable();
		HashMap_Integer shotMap = context.getShotMap();
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int term = dictionary.addEntry(EnsembleHeaderDictionary.traceGroup, TERM_NAME, DataType.Float);
		int shotKey = dictionary.getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.shotIdName);
		int upholeColumn = shots.column_indexOfColumn(UPHOLE_COLUMN);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			int shot = ensemble.trace(i).header().getInt(shotKey);
			boolean stored = upholeColumn >= 0 && shotKey >= 0 && shotMap.containsKey(shot);
			ensemble.trace(i).header().putFloat(term, upholeTerm(mode, stored ? shots.getDouble(shotMap.get(shot), upholeColumn) : 0.0));
		}
	}

	/** The uphole term (ms) of a stored uphole time by the mode: the time, none, or only a time above zero */
	public static float upholeTerm(DelayModeOption mode, double upholeTime)
	{
		float value = (mode == DelayModeOption.None) ? 0.0f : (float) upholeTime;
		return (mode == DelayModeOption.SoftwareDeterminesBest && !(value > 0.0f)) ? 0.0f : value;
	}

	public static final String TERM_NAME = "UpholeTerm";
	public static final String UPHOLE_COLUMN = "UpholeTime";

	protected static DelayModeKind instance;
}
