/*
 * Runs an ensemble processing sequence as a resettable iterator. Worker 0 must be an ensemble
 * source and supplies each input ensemble, and next passes that ensemble through the enabled
 * workers after it, feeding each worker's first output to the next one. Setup is lazy: the first
 * hasNext, next or reset call runs prepare once. If prepare fails, ready stays false and
 * errorMessage is set, so next throws with that message. reset clears the halt flag and progress
 * state and rewinds the source worker, and setHalt lets a caller end iteration through hasNext.
 */
package com.BrasaLin.Refraction;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.ResetableIterator;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Import.ImportHelper;

//----------------------------------------------------------------------------------------------------
public class EnsembleIterator implements ResetableIterator<Ensemble>
//----------------------------------------------------------------------------------------------------
{
	boolean loop;
	/**
	 * Set before prepare runs, so a failed prepare is never retried and later calls rely on ready.
	 */
	boolean initialized = false;
	/**
	 * Holds the result of prepare; next refuses to run while it is false.
	 */
	boolean ready = false;
	boolean halted = false;
	boolean failed;
	String errorMessage;
	String name;
	/**
	 * Status text copied from the source worker after each full pass through the sequence.
	 */
	String messageLevel2 = "";
 	double percentDone;
	RefractionContext parent;
	/**
	 * Worker 0 of the sequence, assigned by prepare.
	 */
	protected EnsembleWorker_Base inputWorker;
	protected EnsembleWorker_Sequence sequence;
	Ensemble currentEnsemble;

	//------------------------------------------------------------------------------------------------------------------
	public EnsembleIterator(RefractionContext parent, boolean loop, EnsembleWorker_Sequence sequence, String name)
	//------------------------------------------------------------------------------------------------------------------
	{
		this.parent = parent;
		this.loop = loop;
		this.sequence = sequence;
		this.name = name;
	}

	//-------------------------------
	protected boolean prepare()
	//-------------------------------
	{
		try {
			// An empty sequence is reported as a failure with an error-table message rather than
			// thrown.
			if (sequence.size() < 1)
			{
				errorMessage = strings[2];
				failed = true;
				return false;
			}

			inputWorker = sequence.worker(0);
			ParameterTree pt = inputWorker.parameterTree();
			String importMode = pt.string_get(strings[0], ImportHelper.ImportMode.Shot.name());

			// Only a worker that is an ensemble source can feed the iterator, and any other first
			// worker fails preparation.
			if (inputWorker.isEnsembleSource())
			{
				return true;
			}

			errorMessage = strings[1];
			failed = true;
			return false;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
	}

	//---------------------------------------
	public boolean getHalt() { return halted; }
	//---------------------------------------

	//-----------------------------------------------
	public void setHalt(boolean halt) { halted = halt; }
	//-----------------------------------------------

	//---------------------------------------------------
	public String getMessageLevel2() { return messageLevel2; }
	//---------------------------------------------------

	//---------------------------------------------
	public double getPercentDone() { return percentDone; }
	//---------------------------------------------

	//---------------------------------
	public boolean hasNext() throws Exception
	//---------------------------------
	{
		// Uses reset rather than ensureInitialized, so the first hasNext both prepares the
		// sequence and rewinds the source.
		if (! initialized) reset();
		return inputWorker.hasMoreEnsembles() && ! halted;
	}

	//---------------------------
	public Ensemble next() throws Exception
	//---------------------------
	{
		Ensemble output = null;
		Ensemble input;
		boolean runAllWorkers = RefractionOptions.allWorkersEnabled();

		if (! initialized) ensureInitialized();
		if (! ready) throw new Exception(errorMessage);

		input = inputWorker.nextEnsemble();

		// Starts at 1 to skip the source worker. With the full sequence enabled, [source, A
		// disabled, B, C] yields the source ensemble processed by B and then by C.
		for (int i = 1; i < sequence.size(); i++) {
			EnsembleWorker_Base ew = sequence.worker(i);
			if (ew.disabled) continue;
			ew.performWork(input);
			input = ew.output(0);
			// without the full sequence only the first worker after the input runs
			if (! runAllWorkers) return input;
		}

		// Progress and status are refreshed only after a pass that reaches the end of the loop.
		percentDone = inputWorker.percentDone();
		messageLevel2 = inputWorker.statusMessage;

		output = input;
		return output;
	}

	//-------------------------------
	void ensureInitialized() throws Exception
	//-------------------------------
	{
		if (! initialized) {
			initialized = true;
			ready = prepare();
			if (! ready) throw new Exception(errorMessage);
		}
	}

	//----------------------
	public void reset() throws Exception
	//----------------------
	{
		ensureInitialized();
		halted = false;
		messageLevel2 = "";
 		percentDone = 0;
		inputWorker.resetInputWorker();
	}

	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[3];
		int[] mask = { 102, 72, 32, 1, 5, 26, 90 };
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int chunkLength = 9;
		int pos = -1;
		while (true) {
			pos++;
			if (blobLength == 0) break;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				// Each character is XORed with the fixed value combined with the mask entry at its
				// position modulo 7.
				chars[n] = (char) (chars[n] ^ (33 ^ mask[n % 7]));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= blobLength) break;
			// The character after each chunk gives the length of the next chunk.
			chunkLength = blob.charAt(pos);
		}
		strings = decoded;
	}
}
