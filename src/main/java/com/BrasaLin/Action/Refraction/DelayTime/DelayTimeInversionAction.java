/*
 * Runs an iterative delay-time inversion over refraction picks in a trace table, updating
 * per-station source and receiver delay terms. Each pass reads every row, weights accepted picks
 * by a damping factor against their current residual, adds weighted sums into the source and
 * receiver models, and solves both. It then smooths each layer through the shared binning grid and
 * copies the result back. The next pass's damping comes from the mean residual. After the last
 * pass, change and save flags are set, both station sets are committed, and a history entry
 * records the final mean residual.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.PecosCore.Data.History;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.PolygonUsage;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.Hashtable;

public class DelayTimeInversionAction extends ActionBase {
	/**
	 * When true, each layer's smoothing window comes from its smoothing length and the inline bin
	 * size, with grid mode 2. Otherwise crosslineWindow is used with mode 1.
	 */
	public boolean useInlineBins = true;
	/**
	 * Recomputed by execute and clamped to 1..300, so this initial value only holds before the
	 * first run.
	 */
	public int crosslineWindow = 1;
	/**
	 * Divided by the crossline bin size plus 0.1; for a bin size of 24.9, 1000 / 25 gives a window
	 * of 40.
	 */
	public double offsetScale = 1000.0;
	public float displayScale = 30.0f;
	/**
	 * When set, fixedDamping replaces the adaptive damping at the start of every pass.
	 */
	public boolean useFixedDamping = false;
	public double fixedDamping = 200.0;
	/**
	 * Per-layer clip settings. The constructor seeds keys 1 to 9. A missing enabled entry counts
	 * as disabled, so layers above 9 are never clipped.
	 */
	public Hashtable<Integer,Boolean> layerEnabled = new Hashtable<Integer,Boolean>();
	public Hashtable<Integer,Double> layerLowerLimit = new Hashtable<Integer,Double>();
	public Hashtable<Integer,Double> layerUpperLimit = new Hashtable<Integer,Double>();
	protected com.BrasaLin.Refraction.DelayTime.DelayTimeStationModel refraction = new com.BrasaLin.Refraction.DelayTime.DelayTimeStationModel();
	/**
	 * Filled once by the static block and indexed for the action name, parameter keys and message
	 * formats.
	 */
	private static final String[] STRINGS;
	
	public DelayTimeInversionAction() {
		super();
		enabled = true;
		actionName = STRINGS[9];
		visible = true;
		bufferSize = 512;
		cancelable = false;
		updatesDisplay = true;
		
		// Layers 1 to 9 start disabled, with limits 11 and 111111.
		for (int layerIndex = 1; layerIndex < 10; layerIndex++) {
			layerEnabled.put(layerIndex, false);
			layerLowerLimit.put(layerIndex, 11.0);
			layerUpperLimit.put(layerIndex, 111111.0);
		}
	}

	/**
	 * Returns false after recording any exception, and true once both station sets are committed
	 * and history is saved.
	 */
	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			RefractionContext refractionContext;
			refractionContext = com.BrasaLin.Refraction.RefractionContext.getInstance();
			TraceTable_Huge traceTable = refraction.traces;
			// Clamped to 1..10, so a request of 0 runs once and 25 runs ten times.
			int numIterations = parameters.int_get(STRINGS[5], 1);
			numIterations = Math.max(numIterations, 1);
			numIterations = Math.min(numIterations, 10);
			
			boolean useAGC = parameters.bool_get(STRINGS[7], false);
			boolean biasToInline = parameters.bool_get(STRINGS[0], false);
			
			parameters.bool_get(STRINGS[1], false);
			
			crosslineWindow = (int) (offsetScale / (0.1 + refraction.grid.crosslineBinSize()));
			crosslineWindow = Math.max(crosslineWindow, 1);
			crosslineWindow = Math.min(crosslineWindow, 300);
			DelayModeKind.DelayModeOption delayModeOption;float minDamping, maxDamping, deltaDamping;
			maxDamping = 20.0f;
			minDamping = 5.0f;
			deltaDamping = (maxDamping - minDamping) / (1 - numIterations);
			minDamping = maxDamping - deltaDamping;
			// totalWeight is not reset between passes, so the percentage rises from 0 to 100
			// across the whole run rather than per pass.
			double totalSum = 1.0 * numIterations * traceTable.rowCount();
			double totalWeight = 0;
			int si, ci, fo, aza;
			float t0, x, azimuth;
			float currentDamping = 100.0f;
			double totalSumResiduals = 0.0;
			// The tiny start keeps the mean-residual division finite when no row is accepted, so
			// the mean then reads as 0.
			double numRecordsUsed = 0.00000000001;
			refraction.receivers.setActive(false);
			refraction.sources.setActive(false);
			for(int iteration = 1; iteration <= numIterations; iteration++) {
				// Delay mode and kind are reread from the context on every pass, before any row is
				// processed.
				delayModeOption = refractionContext.getDelayMode();
				refraction.sources.setDelayMode(delayModeOption);
				refraction.sources.setStationMode(refractionContext.getDelayKind());
				refraction.receivers.setStationMode(refractionContext.getDelayKind());
				
				progressMonitor.setMessage_Level1(String.format(STRINGS[4], iteration, numIterations));
				numRecordsUsed = 0.00000000001;
				totalSumResiduals = 0.0;
				refraction.receivers.setActive(false);
				refraction.sources.setActive(false);
				if (useFixedDamping) {
					currentDamping = (float) fixedDamping;
				}
				for(long ri = 0; ri < traceTable.rowCount(); ri++) {
					totalWeight += 1.0;
					x = traceTable.getFloat(ri, refraction.offsetColumn);
					azimuth = traceTable.getFloat(ri, refraction.angleColumn);
					t0 = traceTable.getFloat(ri, refraction.timeColumn);
					si = traceTable.getInt(ri, refraction.layerColumn);
					fo = traceTable.getInt(ri, refraction.statusColumn);
					// Accepts only rows with status 0, a layer within 1..layerCount and a pick
					// time in [1, 6000).
					if (fo == 0 && si >= 1 && si <= refraction.layerCount && t0 < 6000.0f && t0 >= 1) {
						aza = traceTable.getInt(ri, refraction.sourceColumn);
						ci = traceTable.getInt(ri, refraction.receiverColumn);
						float delaySource = refraction.sources.getVelocity(si, aza);
						float delayRec = refraction.receivers.getVelocity(si, ci);
						// Offset times 1000 over the mean of the two layer velocities gives the
						// traveltime term. For x=1500 and velocities 2000 and 3000, the mean is
						// 2500 and the term is 600.
						float delayGuess = 0.5f * (delaySource + delayRec);
						delayGuess = (float) (1000 * x / delayGuess);
						float delaySourceComputed = refraction.sources.getDelayTime(si, aza, azimuth, useAGC, biasToInline);
						delaySourceComputed = Math.max(delaySourceComputed, 0.0f);
						float delayRecComputed = refraction.receivers.getDelayTime(si, ci, azimuth, useAGC, biasToInline);
						delayRecComputed = Math.max(delayRecComputed, 0.0f);
						
						// The pick is shifted by the current source static, source uphole entry
						// and receiver static before residuals are formed.
						float currentStaticSource = refraction.sources.staticCorrection[aza][si];
						float currentStaticSourceAzimuthRatio = refraction.sources.upholeTime[aza][si];
						
						float currentStaticReceiver = refraction.receivers.staticCorrection[ci][si];
						t0 += currentStaticSource;
						t0 += currentStaticSourceAzimuthRatio;
						t0 += currentStaticReceiver;
						float residual = Math.abs(t0 - delayRecComputed - delaySourceComputed - delayGuess);
						// Weight is (d/(d+r)) squared. With d=100 and r=100 it is 0.25, and with
						// r=0 it is 1, so large misfits count little.
						float smallChangeFactor = currentDamping / (currentDamping + residual);
						smallChangeFactor *= (smallChangeFactor);
						
						float residual_2 = (float) (t0 - delaySourceComputed - delayRecComputed);
						// Only rows whose time minus both delays exceeds 20 feed the accumulators.
						// The same scaled correction and weight go to the row's source and
						// receiver cells.
						if (residual_2 > 20) {
							delaySource = 0.001f * (delayGuess - residual_2);
							refraction.sources.sumWeightedCorrection[aza][si] += smallChangeFactor * delaySource;
							refraction.sources.sumWeightedOffsetCorrection[aza][si] += smallChangeFactor * x * delaySource;
							refraction.sources.sumWeightedOffsetSquared[aza][si] += smallChangeFactor * x * x;
							refraction.sources.sumWeightedOffset[aza][si] += smallChangeFactor * x;
							refraction.sources.weightSum[aza][si] += smallChangeFactor;
							refraction.sources.residualSum[aza][si] += residual;
							refraction.sources.hitCount[aza][si] += 1;
							
							// Receiver
							refraction.receivers.sumWeightedCorrection[ci][si] += smallChangeFactor * delaySource;
							refraction.receivers.sumWeightedOffsetCorrection[ci][si] += smallChangeFactor * x * delaySource;
							refraction.receivers.sumWeightedOffsetSquared[ci][si] += smallChangeFactor * x * x;
							refraction.receivers.sumWeightedOffset[ci][si] += smallChangeFactor * x;
							refraction.receivers.weightSum[ci][si] += smallChangeFactor;
							refraction.receivers.residualSum[ci][si] += residual;
							refraction.receivers.hitCount[ci][si] += 1;
						}
						
						// Every accepted row counts toward the mean residual, including those that
						// skipped accumulation.
						numRecordsUsed += 1;
						totalSumResiduals += residual;
					}
					
					// Progress is reported on row 0 and every 50000th row.
					if (ri % 50000 == 0) {
						double v = totalSumResiduals / numRecordsUsed;
						String s = String.format(STRINGS[8], ri, traceTable.rowCount(), (float) v);
						progressMonitor.setMessage_Level2(s);
						progressMonitor.setPercentDone(100.0 * totalWeight / totalSum);
					}
				}
					
				// Solving works from the sums gathered in this pass, before any smoothing.
				refraction.sources.solve();
				refraction.receivers.solve();
				
				for(int layer = 1; layer <= refraction.layerCount; layer++) {
					BinningGrid binningGrid = refraction.grid;
					// The grid is cleared, then both station sets write into it, so one smoothing
					// pass covers sources and receivers together before each reads its values
					// back.
					binningGrid.clear();
					binningGrid.reset();
					this.refraction.sources.copyToGrid(binningGrid, layer);
					this.refraction.receivers.copyToGrid(binningGrid, layer);
					int crosslineBinSize = this.crosslineWindow;
					
					if (useInlineBins) {
						// For a smoothing length of 250 and an inline bin of 25, v=10 and the
						// window is 22. Results are clamped to 4..40.
						int v = (int) (this.refraction.layerSmoothingLength[layer] / binningGrid.inlineBinSize());
						crosslineBinSize = 2 + (2 * v);
						crosslineBinSize = Math.max(4, crosslineBinSize);
						crosslineBinSize = Math.min(40, crosslineBinSize);
						binningGrid.setMode(2);
					} else {
						binningGrid.setMode(1);
					}
					
					if (Boolean.TRUE.equals(this.layerEnabled.get(layer))) {
						double lower = this.layerLowerLimit.get(layer);
						double upper = this.layerUpperLimit.get(layer);
						binningGrid.clip((float) lower, (float) upper, PolygonUsage.NotUsed, null);
					}
					
					binningGrid.setRadius((double) this.displayScale);
					System.out.println(STRINGS[3] + Integer.toString(crosslineBinSize));
					binningGrid.smooth(crosslineBinSize);
					this.refraction.sources.copyFromGrid(binningGrid, layer);
					this.refraction.receivers.copyFromGrid(binningGrid, layer);
				}
				// Next damping is three times the mean residual, clamped to 10..150. A mean of 20
				// gives 60, and a mean of 2 gives 10.
				currentDamping = 3.0f * (float) (totalSumResiduals / numRecordsUsed);
				currentDamping = Math.max(currentDamping, 10);
				currentDamping = Math.min(currentDamping, 150);
				// Accumulators are emptied so each pass sums only its own rows.
				this.refraction.sources.clearAccumulators();
				this.refraction.receivers.clearAccumulators();
			} //iteration loop
		 
			// Flags are raised before commit so both station sets treat delays and statics as
			// changed and pending save.
			this.refraction.sources.delaysChanged = true;
			this.refraction.receivers.delaysChanged = true;
			this.refraction.sources.staticsChanged = true;
			this.refraction.receivers.staticsChanged = true;
			this.refraction.sources.needsSave = true;
			this.refraction.receivers.needsSave = true;
			this.refraction.sources.commit();
			this.refraction.receivers.commit();
			History history = refractionContext.getHistory();
			history.addWithTime(STRINGS[6]);
			// The recorded residual is the mean from the final pass only.
			history.add(String.format(STRINGS[2], (float) (totalSumResiduals / numRecordsUsed)));
			history.save();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e); errorMessage = e.getMessage(); hasError = true; return false; }
		return true;
	}
	 
	// Decodes the string table from two packed segments
	static {
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\n';
		int position = -1;
		int key = 8;
		boolean lastSegment = false;
		while (true) {
			position++;
			if (packedLength == 0) break;
			char[] arr = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < arr.length; index++) {
				int mask;
				switch (index % 7) {
				case 0: mask = 126; break;
				case 1: mask = 43; break;
				case 2: mask = 56; break;
				case 3: mask = 102; break;
				case 4: mask = 125; break;
				case 5: mask = 46; break;
				default: mask = 11; break;
				}
				arr[index] = (char) (arr[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(arr).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastSegment) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '"';
			position = -1;
			key = 26;
			lastSegment = true;
		}
		STRINGS = decoded;
	}
}
