/*
 * Reads every trace from the context's trace source in blocks of 1000 and appends each block to
 * the gather manager. That manager is set up with the inner offset, offset increment and offset
 * window before reading starts. Once reading ends, appending is finished, the read is closed and
 * the trace table's current section is saved. If cancelled, the save is skipped.
 */
package com.BrasaLin.Action.Sort;

import com.PecosCore.Data.Seismic.SparseCmpGatherManager;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

public class SortAction extends ActionBase {
	/**
	 * Passed to the gather manager's prepare call.
	 */
	public double innerOffset = 5000;
	public double offsetIncrement = 200;
	
	/**
	 * Copied onto the gather manager before reading.
	 */
	public double minOffset = 0;
	public double maxOffset = 20000;


	// ================================================================================================================
	// PUBLIC



	// required override
	@Override protected void reset() { }

	public SortAction() {
        modeFlag = true;
		actionName = messages[1];
		stateFlag = false;
		bufferSize = 512;
	}
	
	// ================================================================================================================
	// PROTECTED

	// ================================================================================================================
	// OVERRIDES ActionBase

	// required override
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			// Keeps the window at least 1000 wide, e.g. min 0 and max 500 gives max 1000; the
			// field itself changes, so later runs start from that value.
			maxOffset = Math.max(maxOffset, minOffset + 1000);
			
			long readOrigin = 0;
			// Each block asks for 1000 traces, e.g. with 2500 traces it reads at 0, 1000 and 2000,
			// and the last request still passes 1000.
			int nReadInc = 1000;
			// One ensemble object is reused for every block.
			Ensemble ensemble = new Ensemble();
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable t = context.getTraceSource().traceTable();
			long nTraces = t.rowCount();
			SparseCmpGatherManager g = context.getGatherManager();
			g.prepare(innerOffset, offsetIncrement);
			g.minOffset = minOffset;
			g.maxOffset = maxOffset;

			// The catch block also ends the read, so a failed run does not leave it open.
			context.beginTraceRead();
			while ( ! cancelled && readOrigin < nTraces)
			{
				// Computed before the block is read, e.g. origin 1000 of 2500 reports 40.
				percentDone = 100.0 * (double) readOrigin / nTraces;
				monitor.setPercentDone(percentDone);
				monitor.setMessage_Level1(String.format(messages[0], readOrigin, nTraces));

				context.readEnsemble(ensemble, readOrigin, nReadInc, true);
				g.append(ensemble);

				readOrigin += nReadInc;
			}
			// Runs after a cancel too, so whatever was appended gets finished.
			g.finishAppending();
			context.endTraceRead();

			// A cancelled run still counts as success but leaves the section unsaved.
			if (cancelled)
			{
				return true;
			}


			t.saveCurrentSection();
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			hasError = true;
			RefractionContext.getInstance().endTraceRead();
			return false;
		}
	}

	// ================================================================================================================
	// MESSAGES

	private static final String[] messages;

	private static final String messageData = "";

	/**
	 * Same chunk scheme as elsewhere, with one block, a fixed key of 76, a first chunk length of
	 * 14 and two slots.
	 */
	static
	{
		String[] decoded = new String[2];
		int messageStrIndex = 0;
	    char ek = (char) 14;
	    int dk = -1;
		while (true)
		{
		    dk++;
		    if (messageData.length() == 0) break;
		    char[] foChar = SortAction.messageData.substring(dk, dk + ek).toCharArray();
		    for (int fo_idx = 0; fo_idx < foChar.length; fo_idx++)
		    {
		        int fo;
		        switch (fo_idx % 7)
		        {
		            case 0:
		                fo = 54;
		                break;
		            case 1:
		                fo = 112;
		                break;
		            case 2:
		                fo = 89;
		                break;
		            case 3:
		                fo = 3;
		                break;
		            case 4:
		                fo = 24;
		                break;
		            case 5:
		                fo = 43;
		                break;
		            default:
		                fo = 1;
		                break;
		        }
		        // Example: at position 3, fo = 11, so the mask is 76 ^ 11 = 71.
		        foChar[fo_idx] = (char) ((int) foChar[fo_idx] ^ (76 ^ fo));
		    }
		    decoded[messageStrIndex++] = new String(foChar).intern();
		    if ((dk += ek) < SortAction.messageData.length())
		    {
		        ek = SortAction.messageData.charAt(dk);
		        continue;
		    }
		    break;
		}
		messages = decoded;
	}
	// end messages
}
