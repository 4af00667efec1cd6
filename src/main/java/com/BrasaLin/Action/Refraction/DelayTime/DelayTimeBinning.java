/*
 * Refines per-station, per-layer refractor velocities from first-break trace rows over several
 * passes, then smooths them on a grid. Each pass reads every row and keeps those with status 0, a
 * layer in 1..layerCount and a pick time in [0.1, 4000). For each kept row it compares the
 * corrected pick with the expected source and receiver delay times plus the offset travel time,
 * and adds weighted, damped velocity estimates to the source and receiver models. After the row
 * loop both models apply their sums, each layer goes through the shared BinningGrid for
 * interpolation, optional smoothing and clipping, and the results are committed. The pass's mean
 * residual sets the weighting limit for the next pass, and a history record is saved at the end.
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
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.Hashtable;

public class DelayTimeBinning
    extends ActionBase {

    private static final String[] strings;

    /**
     * Chooses grid mode 5 with a fixed window of 4 when true, otherwise mode 1 with a window of
     * binCount.
     */
    public boolean useWeighting = true;
    /**
     * Recomputed in execute from maxDistance and the crossline bin size, so this value is only the
     * starting one.
     */
    public int binCount = 1;
    public double maxDistance = 1000.0;
    public float radius = 15.0f;
    public boolean useFilter = false;
    public double filterWidth = 2.0;
    /**
     * When true, limit replaces the adaptive weighting limit at the start of every pass.
     */
    public boolean useLimit = false;
    public double limit = 200.0;

    /**
     * Keyed by layer number; when a layer is enabled, its grid values are clipped between its
     * binValues and binLimits entries.
     */
    public Hashtable<Integer, Boolean> enabledBins;
    public Hashtable<Integer, Double> binValues;
    public Hashtable<Integer, Double> binLimits;
    protected com.BrasaLin.Refraction.DelayTime.DelayTimeStationModel refraction = new com.BrasaLin.Refraction.DelayTime.DelayTimeStationModel();

    // Decodes the masked string table; each block has its own key.
    static
    {
        String[] decoded = new String[9];
        int count = 0;
        String source = "";
        int length = source.length();
        int chunkLength = 17;
        int position = -1;
        int key = 100;
        boolean lastBlock = false;
        while (true)
        {
            position++;
            if (length == 0) break;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 72;
                    break;
                case 4:
                    mask = 127;
                    break;
                case 5:
                    mask = 14;
                    break;
                default:
                    mask = 92;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < length)
            {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            lastBlock = true;
            source = "";
            length = source.length();
            chunkLength = 10;
            position = -1;
            key = 80;
        }
        strings = decoded;
    }

    public DelayTimeBinning()
    {
        enabledBins = new Hashtable<Integer, Boolean>();
        binValues = new Hashtable<Integer, Double>();
        binLimits = new Hashtable<Integer, Double>();
        requiresData = true;
        actionName = strings[5];
        showProgress = true;
        bufferSize = 512;
        parallel = false;
        updatesDisplay =  true;

        // Seeds layers 1 through 9 as disabled with a clip range of 11 to 111111; higher layers
        // have no entries.
        for (int bin = 1; bin < 10; bin++) {
            enabledBins.put(bin, false);
            binValues.put(bin, 11.0);
            binLimits.put(bin, 111111.0);
        }
    }

    @Override
    public boolean execute(IProgressMonitor progressMonitor)
    {
        try {

            RefractionContext refractionContext = RefractionContext.getInstance();
            TraceTable_Huge traces = this.refraction.traces;
            DelayTimeContext delayTimes = refractionContext.getDelayTimeContext();
            // This action clears scale mode, while DelayTimeScale sets it.
            delayTimes.setScaleMode(false);

            // These parameter flags are passed only to getDelayTime; the useWeighting and
            // useFilter fields control the grid stage instead.
            boolean weight = this.parameters.bool_get(strings[0], false);
            boolean useFilter = this.parameters.bool_get(strings[7], false);

            // Defaults to 6 and is clamped to 3..10, so 1 becomes 3 and 12 becomes 10.
            int passes = this.parameters.int_get(strings[1], 6);
            passes = Math.max(passes, 3);
            passes = Math.min(passes, 10);

            float meanResidual = 0.0f;
            // Weighting scale for the first pass; later passes use three times the previous mean
            // residual, clamped to 10..150.
            float limit = 100.0f;

            // Total row visits over all passes; progress grows by one per row, so the percentage
            // reaches 100 on the last row.
            double progressCount = 1.0 * passes * traces.rowCount();
            double progress = 0.0;

            // Adding 0.1 keeps the divisor non-zero; for example 1000 / (0.1 + 24.9) gives 40,
            // which is then clamped to 1..300.
            this.binCount = (int) (this.maxDistance
                    / (0.1 + this.refraction.grid.crosslineBinSize()));
            this.binCount = Math.max(this.binCount, 1);
            this.binCount = Math.min(this.binCount, 300);
            this.refraction.receivers.setActive(false);
            this.refraction.sources.setActive(false);

            for (int passNumber = 1; passNumber <= passes; passNumber++) {

                DelayModeKind.DelayModeOption mode = refractionContext.getDelayMode();
                this.refraction.sources.setDelayMode(mode);
                this.refraction.sources.setStationMode(refractionContext.getDelayKind());
                this.refraction.receivers.setStationMode(refractionContext.getDelayKind());

                String message = String.format(strings[6],
                		passNumber, passes);
                progressMonitor.setMessage_Level1(message);

                double avgResidual = 0.0;
                // Starting just above zero keeps avgResidual / count finite, giving 0, when no row
                // passes the filter.
                double count = 1e-10;

                this.refraction.receivers.setActive(false);
                this.refraction.sources.setActive(false);
                if (this.useLimit) limit = (float) this.limit;

                for (long trace = 0; trace < traces.rowCount(); trace++) {
                    progress++;

                    float offset = traces.getFloat(trace, this.refraction.offsetColumn);
                    float angle = traces.getFloat(trace, this.refraction.angleColumn);

                    float observed = traces.getFloat(trace, this.refraction.timeColumn);

                    int layer = traces.getInt(trace, this.refraction.layerColumn);

                    int key = traces.getInt(trace, this.refraction.statusColumn);

                    if ((key == 0) && (layer >= 1) && (layer <= this.refraction.layerCount)
                            && (observed < 4000.0f) && (observed >= 0.1f)) {

                    int fStationIndex = traces.getInt(trace, this.refraction.sourceColumn);
                    int gStationIndex = traces.getInt(trace, this.refraction.receiverColumn);

                    float lUpWidth = this.refraction.sources.getVelocity(layer, fStationIndex);
                    float hUpWidth = this.refraction.receivers.getVelocity(layer, gStationIndex);

                    // Mean of the two station velocities; for offset 1000 and velocities 2000 and
                    // 3000 the mean is 2500, so projDelayTime is 400.
                    float firstWidth = 0.5f * (lUpWidth + hUpWidth);

                    float projDelayTime = 1000.0f * offset / firstWidth;

                    float fUpLayerExpTime = this.refraction.sources.getDelayTime(layer, fStationIndex,
                            angle, weight, useFilter);
                    // Negative expected delay times are treated as zero.
                    fUpLayerExpTime = Math.max(fUpLayerExpTime, 0.0f);

                    float gUpLayerExpTime = this.refraction.receivers.getDelayTime(layer, gStationIndex,
                            angle, weight, useFilter);
                    gUpLayerExpTime = Math.max(gUpLayerExpTime, 0.0f);

                    float fUpLayer = this.refraction.sources.upholeTime[fStationIndex][layer];
                    float gUpLayer = this.refraction.sources.staticCorrection[fStationIndex][layer];
                    float upLayer = this.refraction.receivers.staticCorrection[gStationIndex][layer];

                    observed += (fUpLayer + gUpLayer + upLayer);

                    // Residual is the corrected pick minus both expected delay times and the
                    // offset travel time.
                    float absResidual = Math.abs(observed - gUpLayerExpTime -
                            fUpLayerExpTime - projDelayTime);
                    // Squared Cauchy-style weight: with limit 100, a residual of 0 gives 1 and a
                    // residual of 100 gives 0.5 squared, which is 0.25.
                    float weightErr = limit / (limit + absResidual);
                    weightErr = weightErr * weightErr;

                    // Pick time left for the refractor path once both station delays are removed.
                    float trueTime = observed - fUpLayerExpTime - gUpLayerExpTime;

                    // Rows with 20 or less left add nothing to the velocity sums, which avoids
                    // dividing by tiny or negative times, but they still count toward the residual
                    // average.
                    if (trueTime > 20) {

                    // Twice the apparent velocity, which is the sum of the two station velocities;
                    // offset 1000 and trueTime 400 give 5000.
                    float thickObserved = 2000.0f * offset / trueTime;

                    // Removing the receiver velocity leaves the source estimate, so 5000 minus
                    // 3000 gives 2000.
                    float lDownWidthObs = (thickObserved - hUpWidth);

                    float fSmooth = 0.2f;

                    float lDiff = (lDownWidthObs - lUpWidth);
                    // Damped step that moves only 20% toward the observation; a current 2000 and
                    // an observed 2500 give 2100.
                    lDownWidthObs = lUpWidth + fSmooth * lDiff;

                    // These sums are read by applyAccumulated once the row loop ends.
                    this.refraction.sources.weightedVelocitySum[fStationIndex][layer] += weightErr
                            * lDownWidthObs;
                    this.refraction.sources.weightSum[fStationIndex][layer] += weightErr;
                    this.refraction.sources.residualSum[fStationIndex][layer] += absResidual;
                    this.refraction.sources.hitCount[fStationIndex][layer] += 1.0f;

                    float hDownWidthObs = (thickObserved - lUpWidth);
                    float hDiff = (hDownWidthObs - hUpWidth);
                    hDownWidthObs = hUpWidth + fSmooth * hDiff;
                    this.refraction.receivers.weightedVelocitySum[gStationIndex][layer] += weightErr
                            * hDownWidthObs;
                    this.refraction.receivers.weightSum[gStationIndex][layer] += weightErr;
                    this.refraction.receivers.residualSum[gStationIndex][layer] += absResidual;
                    this.refraction.receivers.hitCount[gStationIndex][layer] += 1.0f;
                    }

                    count++;
                    avgResidual += absResidual;
                    }

                    // Progress is reported at row 0 and every 50000 rows after it.
                    if (trace % 50000 == 0) {
                        String progressMessage = String.format(strings[8], Long.valueOf(trace),
                                Long.valueOf(traces.rowCount()),
                                Float.valueOf((float) (avgResidual / count)));
                        progressMonitor.setMessage_Level2(progressMessage);
                        progressMonitor.setPercentDone(100.0 * progress / progressCount);
                    }
                }

                // Turns this pass's accumulated sums into station values before the grid stage
                // reads them.
                this.refraction.sources.applyAccumulated(passNumber);
                this.refraction.receivers.applyAccumulated(passNumber);

                for (int layer = 1; layer <= this.refraction.layerCount; layer++) {

                    // One grid is shared by all layers; reset and clear keep the previous layer's
                    // values from carrying over.
                    BinningGrid grid = this.refraction.grid;
                    grid.reset();
                    grid.clear();

                    // Sources and receivers share one grid, so each is interpolated together with
                    // the other.
                    this.refraction.sources.copyToGrid(grid, layer);
                    this.refraction.receivers.copyToGrid(grid, layer);

                    if (this.useWeighting) {
                        grid.setMode(5);
                        grid.setRadius((double) this.radius);
                        grid.setWindowSize(4);
                    } else {
                        grid.setMode(1);
                        grid.setRadius((double) this.radius);
                        grid.setWindowSize(this.binCount);
                    }

                    if (this.useFilter) {
                        grid.smooth(this.filterWidth);
                    }

                    // Boolean.TRUE.equals also treats layers with no entry as disabled.
                    if (Boolean.TRUE.equals(this.enabledBins.get(layer))) {
                        double lowerAffected = this.binValues.get(layer);
                        double upperAffected = this.binLimits.get(layer);
                        grid.clip((float) lowerAffected,
                                (float) upperAffected, PolygonUsage.NotUsed, null);
                    }

                    this.refraction.sources.copyFromGrid(grid, layer);
                    this.refraction.receivers.copyFromGrid(grid, layer);
                }

                // Commits once, after every layer has been copied back from the grid.
                this.refraction.sources.commit();
                this.refraction.receivers.commit();

                meanResidual = (float) (avgResidual / count);
                // A mean of 20 gives 60, a mean of 2 is raised to 10, and a mean of 80 is capped
                // at 150.
                limit = 3.0f * meanResidual;

                limit = Math.max(limit, 10.0f);
                limit = Math.min(limit, 150.0f);
            }

            this.refraction.sources.velocitiesChanged = true;
            this.refraction.receivers.velocitiesChanged = true;

            this.refraction.sources.delaysChanged = true;
            this.refraction.receivers.delaysChanged = true;
            this.refraction.sources.needsRedraw = true;
            this.refraction.receivers.needsRedraw = true;

            // The history records the action text, maxDistance and the last pass's mean residual.
            History history = refractionContext.getDelayTimeContext().getHistory();
            String distStr = strings[2];
            history.addWithTime(distStr);
            distStr = Double.toString(this.maxDistance);
            history.add(strings[4] + distStr);
            history.add(String.format(strings[3], meanResidual));
            history.save();

        }
        catch (Exception e) {
            // Changes committed in earlier passes stay in the models when a later step throws.
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }

        return true;
    }

}
;
