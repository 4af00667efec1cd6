package com.BrasaLin.Ensemble.Worker;

import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The workers that the sequence editor offers, by category: each category is a package under
 * com.BrasaLin.Ensemble.Worker and holds the workers of that package. Workers are registered by class
 * name, so that a worker missing from the program is left out. The Import (sources) and Export
 * categories are offered in processing sequences only, unless all are asked for.
 */
public class WorkerRegistry
{
	protected static final String packageName = "com.BrasaLin.Ensemble.Worker.";

	protected static final String[][] workerNames = {
		{ "Amplitude", "AgcWorker", "AmplitudeAgcWorker", "AmplitudeRenormalizeWorker", "ExponentWorker", "LogAmplitudeWorker", "RmsWorker" },
		{ "Attribute", "SpectralBandAttribute" },
		{ "DelayTime", "DelayTimeWorker" },
		{ "Export", "SegyExportWorker" },
		{ "Filter", "BandpassFilterWorker", "EnvelopeWorker", "FrequencySpikeWorker", "PeakInterpolationWorker", "SmoothingFilterWorker", "SmoothingWorker", "SpectralNoiseFilterWorker" },
		{ "Geometry", "AzimuthOffsetWorker", "OffsetGridSearchWorker" },
		{ "Gravity", "LinearMoveoutWorker" },
		{ "Import", "ImportHelper", "EnsembleGridImporter", "SegyImportWorker", "SegyImportWorker2", "SegyImportWorker3" },
		{ "ModelTimeShifts", "ModelTimeShiftWorker", "ModelTimeShiftsWorker", "ModelTimeShiftsWorker2" },
		{ "Moveout", "LinearMoveoutWorker", "MoveoutTrendWorker", "MoveoutTrendWorker2", "NormalMoveoutWorker", "StackMoveoutWorker" },
		{ "Output", "HeaderFileWriter", "HeaderMergeWorker" },
		{ "Picker", "ColumnPickWorker", "ColumnPickerWorker", "DifferenceReportWorker", "PickerWorker", "PickerWorker2", "PickerWorker3", "PickerWorker4", "PlotPickerWorker", "RefractionPickerWorker" },
		{ "QC", "DcBiasWorker", "FrequencySpikeWorker", "NoiseLevelWorker" },
		{ "Selectors", "AzimuthFilterWorker", "TraceDecimator", "TraceHeaderFilter", "TraceHeaderFilterWorker", "TraceRangeSelector" },
		{ "Stacks", "EnsembleStackWorker", "StackWorker", "StackWorker2" },
		{ "Synthetic", "LayeredWaveletWorker", "SyntheticDataWorker", "SyntheticEnsembleWorker", "SyntheticTraceWorker", "SyntheticWorker", "SyntheticWorker2" },
		{ "TimeShift", "HeaderTimeShiftWorker", "SliderTimeShiftWorker", "TimeShiftWorker", "TimeShiftWorker2" } };

	/** The categories offered only in processing sequences */
	protected static final String[] processingCategories = { "Import", "Export" };

	protected static WorkerRegistry instance = null;

	/** The worker classes found, by category */
	protected final LinkedHashMap<String, ArrayList<Class<?>>> categories = new LinkedHashMap<String, ArrayList<Class<?>>>();

	public static synchronized WorkerRegistry getInstance()
	{
		if (instance == null)
			instance = new WorkerRegistry();
		return instance;
	}

	protected WorkerRegistry()
	{
		for (String[] names : workerNames)
		{
			ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
			for (int i = 1; i < names.length; i++)
			{
				try
				{
					Class<?> workerClass = Class.forName(packageName + names[0] + "." + names[i], false, getClass().getClassLoader());
					if (EnsembleWorker_Base.class.isAssignableFrom(workerClass))
						classes.add(workerClass);
				}
				catch (ClassNotFoundException | LinkageError e)
				{
					// the worker is not in the program
				}
			}
			if (!classes.isEmpty())
				categories.put(names[0], classes);
		}
	}

	/** The categories offered for the sequence type (all of them with allowAll) */
	public ArrayList<String> listCategories(boolean allowAll, EnsembleWorker_Sequence.SequenceType type)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String category : categories.keySet())
		{
			boolean processingOnly = false;
			for (String name : processingCategories)
				processingOnly |= name.equals(category);
			if (allowAll || !processingOnly || type == EnsembleWorker_Sequence.SequenceType.Processing)
				list.add(category);
		}
		return list;
	}

	/** A new instance of each worker of the category (those that cannot be made are left out) */
	public ArrayList<EnsembleWorker_Base> listWorkers(String category)
	{
		ArrayList<EnsembleWorker_Base> list = new ArrayList<EnsembleWorker_Base>();
		ArrayList<Class<?>> classes = categories.get(category);
		for (int i = 0; classes != null && i < classes.size(); i++)
		{
			EnsembleWorker_Base worker = create(classes.get(i));
			if (worker != null)
				list.add(worker);
		}
		return list;
	}

	/**
	 * A new worker of the registered kind: the one whose uniqueID is the given one, else (or for a null
	 * uniqueID) the one of the class name; null when none is registered
	 */
	public EnsembleWorker_Base createWorker(String uniqueID, String className)
	{
		for (ArrayList<Class<?>> classes : categories.values())
		{
			for (int i = 0; uniqueID != null && i < classes.size(); i++)
			{
				EnsembleWorker_Base worker = create(classes.get(i));
				if (worker != null && uniqueID.equals(worker.uniqueID()))
					return worker;
			}
		}
		for (ArrayList<Class<?>> classes : categories.values())
		{
			for (Class<?> workerClass : classes)
			{
				if (workerClass.getName().equals(className))
					return create(workerClass);
			}
		}
		return null;
	}

	protected EnsembleWorker_Base create(Class<?> workerClass)
	{
		try
		{
			return (EnsembleWorker_Base) workerClass.getDeclaredConstructor().newInstance();
		}
		catch (Exception | LinkageError e)
		{
			ExceptionMonitor.add(e instanceof Exception ? (Exception) e : new Exception(e));
			return null;
		}
	}
}
