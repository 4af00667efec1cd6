/*
 * Copies per-station delay values from the traces of the current ensemble into the refraction
 * context's station tables and the database, then has the tomography model refresh.
 * applyDelayToShots and applyDelayToReceivers follow the same steps. Each returns early on an
 * empty ensemble or a missing model, then finds the delay header entry and table column. It writes
 * each in-range trace delay to its row and to the database by trace id, then calls the model's
 * update for that station kind. Any exception goes to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.SessionRegistry;

public class TomographyDelayUpdater extends SessionRegistry implements ApplicationFrame {
	private static final String[] STRINGS;

	// Decodes the packed strings used for labels and header lookups.
	static {
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Text is read in chunks: the first chunk's length is set here, and each later length is
		// the char that follows the previous chunk.
		char chunkLength = '\u0014';
		int position = -1;
		int key = 102;
		boolean lastBlock = false;
		while (true) {
			position++;
			if (packedLength == 0) break;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 44;
						break;
					case 1:
						mask = 116;
						break;
					case 2:
						mask = 84;
						break;
					case 3:
						mask = 121;
						break;
					case 4:
						mask = 25;
						break;
					case 5:
						mask = 113;
						break;
					default:
						mask = 3;
						break;
				}
				// Each char is XORed with key ^ mask, where mask cycles with the index mod 7; for
				// j = 0 in the first block that is 102 ^ 44 = 74.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// When the first block runs out, the loop restarts once on a second block with its own
			// key and first chunk length, and lastBlock stops it after that block.
			packed = "";
			packedLength = "".length();
			chunkLength = '0';
			position = -1;
			key = 123;
			lastBlock = true;
		}
		STRINGS = decoded;
	}

	@Override
    public String getTitle() {
		return STRINGS[9];
	}

	@Override
    public String getTooltip() {
		return STRINGS[0];
	}

	@Override
    public String getHeading() {
		return STRINGS[10];
	}

	@Override
    public boolean isClosable() {
		return true;
	}

	public TomographyDelayUpdater() {
		super(2000);
	}

	@Override
    public void applyDelayToShots() {
		final String[] flags = EikonalComponent.flags();
		try {
			if (ensemble.traceCount() < 1) {
				return;
			}
			final RefractionContext refractionContext = RefractionContext.getInstance();
			final TomographyModel model = refractionContext.tomographyResult();
			if (model == null) {
				return;
			}
			final HashMap_Integers<TomographyModel.Entry> entries = model.shotEntries;
			final EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			final int delayEntry = dictionary.getEntryIndex(STRINGS[6], STRINGS[5]);
			final HashMap_Integer rowById = refractionContext.getShotMap();
			final Table_Abstract stationTable = refractionContext.shotTable();
			final int delayColumn = stationTable.column_indexOfColumn(STRINGS[7]);
			for (int i = 0; i < ensemble.traceCount(); ++i) {
				final EnsembleTrace trace = ensemble.trace(i);
				final int row = rowById.get(trace.id);
				final double delay = trace.header().getDouble(delayEntry);
				if (flags == null) {
					return;
				}
				// Only delays strictly inside (-3000, 3000) are stored; 2999.5 is written, while
				// 3000.0 and NaN are skipped and leave the row's old value.
				if (!(delay > -3000.0 && delay < 3000.0)) continue;
				stationTable.putDouble(row, delayColumn, delay);
				// The table row and the database record are written together for each trace, so
				// both hold the same delay.
				this.getDatabase().setDoubleWhere(STRINGS[1], STRINGS[7], trace.id, delay);
			}
			// Runs once, after every trace has been handled; an exception part way through skips
			// it, but rows already written stay written.
			model.updateShots();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
    public void applyDelayToReceivers() {
		final String[] flags = EikonalComponent.flags();
		try {
			if (ensemble.traceCount() < 1) {
				return;
			}
			final RefractionContext refractionContext = RefractionContext.getInstance();
			final TomographyModel model = refractionContext.tomographyResult();
			if (model == null) {
				return;
			}
			final HashMap_Integers<TomographyModel.Entry> entries = model.receiverEntries;
			final EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			// Same steps as for shots, but with the receiver header keys, receiver map, receiver
			// table and receiver delay column.
			final int delayEntry = dictionary.getEntryIndex(STRINGS[3], STRINGS[2]);
			final HashMap_Integer rowById = refractionContext.getReceiverMap();
			final Table_Abstract stationTable = refractionContext.receiverTable();
			final int delayColumn = stationTable.column_indexOfColumn(STRINGS[8]);
			for (int i = 0; i < ensemble.traceCount(); ++i) {
				final EnsembleTrace trace = ensemble.trace(i);
				final int row = rowById.get(trace.id);
				final double delay = trace.header().getDouble(delayEntry);
				if (flags == null) {
					return;
				}
				if (!(delay > -3000.0 && delay < 3000.0)) continue;
				stationTable.putDouble(row, delayColumn, delay);
				this.getDatabase().setDoubleWhere(STRINGS[4], STRINGS[8], trace.id, delay);
			}
			model.updateReceivers();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
}
