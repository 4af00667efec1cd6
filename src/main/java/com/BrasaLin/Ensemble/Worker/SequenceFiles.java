package com.BrasaLin.Ensemble.Worker;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;

/**
 * Reads and writes a sequence as a parameter-tree file: the number of workers and, for each worker in
 * order, a sub-tree with its uniqueID, its class name, whether it is disabled and a copy of its
 * parameters. A worker is made again through the WorkerRegistry, by its uniqueID or else its class name.
 */
public class SequenceFiles
{
	protected static final String countKey = "count";
	protected static final String workerKey = "worker";
	protected static final String uniqueIDKey = "uniqueID";
	protected static final String classKey = "class";
	protected static final String disabledKey = "disabled";
	protected static final String parametersKey = "parameters";

	/**
	 * Replaces the sequence's workers by those of the file (workers the registry does not know are left
	 * out) and selects none; false, with the sequence left as it is, when the file can't be read
	 */
	public static boolean load(EnsembleWorker_Sequence sequence, String path)
	{
		try
		{
			ParameterTree tree = new ParameterTree();
			if (!tree.read(path))
				return false;
			sequence.clear();
			int count = tree.int_get(countKey, 0);
			for (int i = 0; i < count; i++)
			{
				ParameterTree node = tree.ParameterTree_get(workerKey + i);
				EnsembleWorker_Base worker = WorkerRegistry.getInstance().createWorker(node.string_get(uniqueIDKey), node.string_get(classKey));
				if (worker == null)
					continue;
				worker.parameterTree().copyFrom(node.ParameterTree_get(parametersKey));
				worker.disabled = node.bool_get(disabledKey, false);
				sequence.add(worker);
			}
			sequence.setSelectedIndex(-1);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** Writes the sequence's workers to the file; false when it can't be written */
	public static boolean save(EnsembleWorker_Sequence sequence, String path)
	{
		try
		{
			ParameterTree tree = new ParameterTree();
			tree.int_put(countKey, sequence.size());
			for (int i = 0; i < sequence.size(); i++)
			{
				EnsembleWorker_Base worker = sequence.worker(i);
				ParameterTree node = tree.ParameterTree_get(workerKey + i);
				node.string_put(uniqueIDKey, worker.uniqueID());
				node.string_put(classKey, worker.getClass().getName());
				node.bool_put(disabledKey, worker.disabled);
				node.ParameterTree_get(parametersKey).copyFrom(worker.parameterTree());
			}
			return tree.save(path);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
}
