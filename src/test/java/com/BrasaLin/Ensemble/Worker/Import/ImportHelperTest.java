/*
 * Builds a project trace table of 24 rows in which shots 7 and 3 take turns, reloads it into the
 * open refraction context, and reads it back through an ensemble iterator that drives a processing
 * sequence of the import step and then a decimator. Each gather the iterator yields becomes one
 * text line of its shot flag and, for every trace, receiver id, row id and offset. The whole list
 * is compared at once, so gather order, the traces kept and their header values are checked
 * together.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static com.BrasaLin.Ensemble.Worker.TestEnsembles.header;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimator;
import com.BrasaLin.Refraction.EnsembleIterator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Sequence;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The project trace-table source, by shot, as the first worker of a processing sequence */
public class ImportHelperTest
{
	@Test
	void projectTraceTableReadShotByShot() throws Exception
	{
		RefractionContext context = RefractionProjects.open();

		// the project's trace table: 24 rows, shots 7 and 3 taking turns, 12 receivers each
		Ensemble rows = ensemble(24, 0, 4.0f, (i, t) -> 0.0);
		int shot = header(rows, Tools_Ensemble.shotIdName);
		int receiver = header(rows, Tools_Ensemble.receiverIdName);
		// Even rows take shot 7 and odd rows shot 3, and i / 2 gives each shot receivers 1 to 12:
		// row 0 is shot 7 receiver 1, row 1 is shot 3 receiver 1, and row 23 is shot 3 receiver
		// 12.
		for (int i = 0; i < 24; i++)
		{
			rows.trace(i).header().putInt(shot, (i % 2 == 0) ? 7 : 3);
			rows.trace(i).header().putInt(receiver, 1 + i / 2);
		}
		// The table is written, closed for appending and reloaded into the context before the
		// iterator is made, so the iterator reads these rows.
		TraceTable_Huge table = new TraceTable_Huge(context.projectPath(), "traces", rows, 0);
		table.appendEnsemble(rows);
		table.finishedAppending(null);
		context.reloadTraceTable();

		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(new ImportHelper());
		sequence.add(new TraceDecimator());
		EnsembleIterator iterator = new EnsembleIterator(context, false, sequence, "import");
		ArrayList<String> gathers = new ArrayList<String>();
		while (iterator.hasNext())
		{
			Ensemble gather = iterator.next();
			// The header indices are looked up in each gather's own dictionary, because the
			// gathers come out of the sequence and not from the rows above.
			int key = header(gather, Tools_Ensemble.receiverIdName), offset = Tools_Ensemble.offsetIndex(gather);
			StringBuilder text = new StringBuilder("shot " + Tools_Ensemble.isShotEnsemble(gather) + ":");
			for (int i = 0; i < gather.traceCount(); i++)
				text.append(" ").append(gather.trace(i).header().getInt(key)).append("@").append(gather.trace(i).id).append("/").append((int) gather.trace(i).header().getDouble(offset));
			gathers.add(text.toString());
		}
		// Shot 3 comes first although row 0 is shot 7. Keeping every tenth of 12 traces leaves
		// receivers 1 and 11, which are rows 1 and 21 for shot 3 (odd rows) and rows 0 and 20 for
		// shot 7.
		assertEquals(Arrays.asList("shot 3: 1@1/200 11@21/2200", "shot 7: 1@0/100 11@20/2100"), gathers,
				"one gather a shot in increasing order, headers and rows from the table, every tenth trace kept, each shot's offsets its own");
		// Once the iterator is exhausted it reports 100 percent done.
		assertEquals(100.0, iterator.getPercentDone(), 1e-9);
	}
}
