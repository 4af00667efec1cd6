/*
 * Runs a chain of ensemble workers whose first member must be an ensemble source. prepareSequence
 * checks and prepares that source, then gives every worker the same shared data object and loads
 * its widget parameters. execute then pulls ensembles from the source one at a time and passes
 * each through the later enabled workers, each worker's output(0) becoming the next worker's
 * input. If a later worker's type name equals messages[8], the whole run is instead handed to the
 * last such worker through work_OverrideSequence. The messages array is filled by the static
 * initializer when the class loads.
 */
package com.BrasaLin.Action.Sequence;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_SharedData;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

public class SequenceAction extends ActionBase
{


	// ================================================================================================================
	// PUBLIC


	public EnsembleWorker_Sequence workerSequence;
	/**
	 * After prepareSequence every worker's sharedData points at this one object, so what one
	 * worker writes there the others can read.
	 */
	public EnsembleWorker_SharedData sharedData = new EnsembleWorker_SharedData();

	// required override
	@Override
	protected void reset()
	{
		try
		{
			// Exceptions here are only logged, so any field not yet assigned keeps its earlier
			// value.
			actionName = parameters.string_get(messages[2], messages[4]);
			stateFlag = parameters.bool_get(messages[3], false);
			modeFlag = parameters.bool_get(messages[7], false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public SequenceAction()
	{
        modeFlag = false;
		actionName = messages[5];
		stateFlag = false;
		bufferSize = 512;
	}
	
	// ================================================================================================================
	// PROTECTED

	protected EnsembleWorker_Base currentWorker;

	/**
	 * Returns false with errorMessage and hasError set when the sequence is empty, worker 0 is not
	 * a source or the source fails to prepare; on success currentWorker holds worker 0, which
	 * execute relies on.
	 */
	protected boolean prepareSequence()
	{
		try
		{
			if (workerSequence.size() < 1)
			{
				this.errorMessage = messages[1];
				hasError = true;
				return false;
			}
			
			// prepare 1st worker in sequence (the ensemble source)
			currentWorker = workerSequence.worker(0);
			if (currentWorker.isEnsembleSource() == false)
			{
				this.errorMessage = messages[6];
				hasError = true;
				return false;
			}
			if (currentWorker.prepareSource() == false)
			{
				this.errorMessage = messages[0];
				hasError = true;
				return false;
			}
			// Marked ready only once the source has prepared successfully.
			sharedData.ready = true;
			
			// prepare all workers to share this class's SharedData instance
			for (int p = 0; p < workerSequence.size(); ++p)
			{
				workerSequence.worker(p).sharedData = sharedData;
				// The loop starts at 0, so the source worker also shares the data and reads its
				// widget parameters.
				workerSequence.worker(p).getParametersFromWidget();
			}
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			hasError = true;
			return false;
		}
	}

	// ================================================================================================================
	// OVERRIDES ActionBase

	// required override
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			if (prepareSequence() == false) return false;
			
			boolean seq_Found = false;
			EnsembleWorker_Base outerSequence = null;
			int iterations_processed = 0;
			
			// the last matching worker is kept
			for (int p = 1; p < workerSequence.size(); p++)
			{
				EnsembleWorker_Base w = workerSequence.worker(p);
				if (w.typeName.equals(messages[8]) == false) continue;
				seq_Found = true;
				outerSequence = w;
				
				// assign parent sequence to worker
				w.setParentSequence(workerSequence);
				w.readParameters(RefractionContext.getInstance());
				iterations_processed = w.getIterationCount();
			}
			
			// the nested sequence worker does the work
			if (seq_Found)
			{
				try
				{
					// The parent link is set again just before the run, and the finally block
					// clears it even if the work throws.
					outerSequence.setParentSequence(workerSequence);
					outerSequence.work_OverrideSequence(monitor);
				}
				finally
				{
					outerSequence.setParentSequence(null);
				}
				return true;
			}
			
			// loop over source ensembles
			while (currentWorker.hasMoreEnsembles())
			{
				// Cancelling ends the run with success, not with an error.
				if (cancelled) return true;
				
				// read next ensemble
				Ensemble ensemble = currentWorker.nextEnsemble();
				
				// pass the ensemble through all workers in the pipeline
				for (int p = 1; p < workerSequence.size(); ++p)
				{
					// This local shadows the field, so after the loop currentWorker again means
					// the source worker.
					EnsembleWorker_Base currentWorker = workerSequence.worker(p);
					// A disabled worker is skipped and the ensemble passes unchanged to the next
					// one.
					if (currentWorker.disabled) continue;
					currentWorker.performWork(ensemble);
					ensemble = currentWorker.output(0);
				}
				
				// update progress
				monitor.setPercentDone(currentWorker.percentDone());
				monitor.setMessage_Level2(currentWorker.statusMessage);
			}
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			hasError = true;
			return false;
		}
	}

	// ================================================================================================================
	// MESSAGES

	private static String[] pendingStrings;

	/**
	 * The static initializer sets this to a new four-element array.
	 */
	public static void setPendingStrings(String[] newVal)
	{
		pendingStrings = newVal;
	}

	public static String[] getPendingStrings()
	{
		return pendingStrings;
	}

	private static final String[] messages;

	private static final String messageData = "";

	private static final String messageDataTail = "";

	/**
	 * Splits each data block into chunks and XORs every char of a chunk with key ^ a value that
	 * repeats every 7 positions. The first chunk's length is ek; each later chunk's length is the
	 * char just after the previous chunk, e.g. a 30-char chunk at 0..29 makes char 30 the next
	 * length and the next chunk start at 31. When the first block runs out, the tail is read with
	 * key 11 and a first length of 32. An empty block ends decoding without reading the tail.
	 */
	static
	{
		setPendingStrings(new String[4]);
		String[] decoded = new String[9];
		int messageStrIndex = 0;
		String data = SequenceAction.messageData;
	    char ek = (char) 30;
		int key = 16;
		boolean tail = false;
	    int dk = -1;
		while (true)
		{
		    dk++;
		    if (data.length() == 0) break;
		    char[] foChar = data.substring(dk, dk + ek).toCharArray();
		    for (int fo_idx = 0; fo_idx < foChar.length; fo_idx++)
		    {
		        int fo;
		        switch (fo_idx % 7)
		        {
		            case 0:
		                fo = 29;
		                break;
		            case 1:
		                fo = 27;
		                break;
		            case 2:
		                fo = 24;
		                break;
		            case 3:
		                fo = 11;
		                break;
		            case 4:
		                fo = 22;
		                break;
		            case 5:
		                fo = 32;
		                break;
		            default:
		                fo = 87;
		                break;
		        }
		        // Example: at position 8, 8 % 7 = 1 gives fo = 27, so the mask is 16 ^ 27 = 11.
		        foChar[fo_idx] = (char) ((int) foChar[fo_idx] ^ (key ^ fo));
		    }
		    decoded[messageStrIndex++] = new String(foChar).intern();
		    if ((dk += ek) < data.length())
		    {
		        ek = data.charAt(dk);
		        continue;
		    }
		    if (tail)
		    {
		        break;
		    }
		    // continue with the second data block
		    data = SequenceAction.messageDataTail;
		    ek = ' ';
		    key = 11;
		    tail = true;
		    dk = -1;
		}
		messages = decoded;
	}
	// end messages
}
