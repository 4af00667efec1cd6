/*
 * Builds a gridded model around a set of seismic traces and samples a time-stepped solver into
 * output traces. runInversion reads the sorted ensemble and copies a fixed-length window of each
 * trace whose group header is below offsetLimit into a pair of output traces. It then sizes a
 * grid, square in x and y, from the last accepted source and the depth range of all sources and
 * receivers, and fills every cell from the shared TravelTimeSolver. Next it initialises the solver
 * chosen by solverType, and for each output sample records the grid value at every second output
 * trace's receiver before advancing the solver. Any exception ends the run and goes to
 * ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.WaveEquation;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeSolver;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Keeps the ensembles, the grid and the three solvers as fields so callers can fill inputs, set
 * parameters and read results around a runInversion call.
 */
public class WaveEquationTomography
{
    /**
     * Exposed through getInputEnsemble; runInversion itself reads only sortedEnsemble and writes
     * outputEnsemble.
     */
    protected Ensemble inputEnsemble = new Ensemble();
    protected Ensemble outputEnsemble = new Ensemble();
    protected Ensemble sortedEnsemble = new Ensemble();
    /**
     * Resized, repositioned and filled again on every runInversion call; getModel hands out this
     * same object.
     */
    protected GridGeometry geometry = new GridGeometry();

    public WaveSolver2 primarySolver = new WaveSolver2();
    public VelocityModel secondarySolver = new VelocityModel();
    public EikonalSolver tertiarySolver = new EikonalSolver();
    /**
     * offsetLimit both filters input traces and sets the grid's half-width, cellSize is the grid
     * step on all three axes, windowLength is divided by each trace's sample interval to give the
     * output length, and gridSpacing is rewritten by runInversion.
     */
    public double offsetLimit = 1000.0, windowLength = 300.0, cellSize = 50.0, gridSpacing = 0.25;
    /**
     * Extra cells added around the horizontal span and to the depth extent; the value is also
     * passed to each solver's weight setup.
     */
    public int paddingCells = 10;
    /**
     * 0 and 1 select primarySolver and secondarySolver, while 2 and 3 both use tertiarySolver and
     * differ only in the last argument to simulate; any other value leaves every solver untouched,
     * but sampling still runs.
     */
    public int solverType = 0;

    /**
     * Filled by the static initialiser; header names, units, volume names and format strings in
     * runInversion are all looked up here by index.
     */
    private static final String[] STRINGS;

    // Decodes the string table.
    static
    {
        // Strings are read in chunks whose length is the character just before each chunk; each
        // character is XORed with key ^ mask, where mask cycles through seven constants by index
        // mod 7 and key is 74 in the first section and 93 in the second.
        String[] decoded = new String[19];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        outer:
        while (true)
        {
            int key = 74;
            position++;
            if (encodedLength == 0) { STRINGS = decoded; break outer; }
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String value = new String(chars).intern();
                        switch (pass)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\t';
                                position = -1;
                                break;
                        }
                        key = 93;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 93;
                            break;
                        case 1:
                            mask = 37;
                            break;
                        case 2:
                            mask = 117;
                            break;
                        case 3:
                            mask = 116;
                            break;
                        case 4:
                            mask = 102;
                            break;
                        case 5:
                            mask = 76;
                            break;
                        default:
                            mask = 4;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public Ensemble getInputEnsemble()
    {
        return inputEnsemble;
    }

    public Ensemble getOutputEnsemble()
    {
        return outputEnsemble;
    }

    /**
     * runInversion sorts this ensemble and reads all of its traces, so callers fill it before the
     * call.
     */
    public Ensemble getSortedEnsemble()
    {
        return sortedEnsemble;
    }

    public GridGeometry getModel()
    {
        return geometry;
    }

    /**
     * Each call clears the output and rebuilds the grid, so a previous call's results are
     * replaced; on failure the method still returns normally with whatever it built so far.
     */
    public void runInversion()
    {
        try
        {
            final String travelTime = STRINGS[16];
            final String ms = STRINGS[5];

            // Sorting first fixes the trace order, which sets i and therefore the shot values
            // written to each output pair.
            sortedEnsemble.sortDouble(0, STRINGS[11], STRINGS[12]);

            outputEnsemble.clearTraces(false);

            // Header entries: values are read from the sorted input and copied to the output.
            int traveltimeOutput = outputEnsemble.dictionary().addEntry(travelTime, ms, DataType.Double);
            // addEntry returns the slot index later used with getDouble and putDouble; the input
            // and output dictionaries are separate, so each header gets its own index in each
            // ensemble.
            int groupIndexInput = sortedEnsemble.dictionary().addEntry(STRINGS[11], STRINGS[4], DataType.Double);
            int groupIndexOutput = outputEnsemble.dictionary().addEntry(STRINGS[11], STRINGS[4], DataType.Double);
            int sourceXInput = sortedEnsemble.dictionary().addEntry(STRINGS[1], STRINGS[6], DataType.Double);
            int sourceXOutput = outputEnsemble.dictionary().addEntry(STRINGS[13], STRINGS[7], DataType.Double);
            int sourceYInput = sortedEnsemble.dictionary().addEntry(STRINGS[13], STRINGS[14], DataType.Double);
            int sourceYOutput = outputEnsemble.dictionary().addEntry(STRINGS[13], STRINGS[15], DataType.Double);
            int sourceZInput = sortedEnsemble.dictionary().addEntry(STRINGS[13], STRINGS[0], DataType.Double);
            int sourceZOutput = outputEnsemble.dictionary().addEntry(STRINGS[13], STRINGS[17], DataType.Double);
            int receiverXInput = sortedEnsemble.dictionary().addEntry(STRINGS[3], STRINGS[7], DataType.Double);
            int receiverXOutput = outputEnsemble.dictionary().addEntry(STRINGS[9], STRINGS[7], DataType.Double);
            int receiverYInput = sortedEnsemble.dictionary().addEntry(STRINGS[9], STRINGS[15], DataType.Double);
            int receiverYOutput = outputEnsemble.dictionary().addEntry(STRINGS[9], STRINGS[15], DataType.Double);
            int receiverZInput = sortedEnsemble.dictionary().addEntry(STRINGS[9], STRINGS[17], DataType.Double);
            int receiverZOutput = outputEnsemble.dictionary().addEntry(STRINGS[9], STRINGS[17], DataType.Double);

            EnsembleTrace traceOuput;
            double sourceZ = 0.0, traveltime;
            // minTime and maxTime track the smallest and largest source or receiver Z across
            // accepted traces; if none is accepted they keep these extremes and sourceX, sourceY
            // and sourceZ stay 0.
            double maxTime = -Double.MAX_VALUE, minTime = Double.MAX_VALUE, sourceX = 0.0, sourceY = 0.0;
            float[] outputValues = new float[2];
            float[] values = new float[2];
            int i, j;
            double shotIndex = 0.0;
            // These defaults survive only if the ensemble has no traces; otherwise the last
            // trace's values carry on into grid setup and time stepping.
            float sampleInterval = 4f;
            int numSamples = 20;
            for (i = 0; i < sortedEnsemble.traceCount(); i++)
            {
                EnsembleTrace trace = sortedEnsemble.trace(i);
                try
                {
                    if (values.length != trace.data().length()) values = new float[trace.data().length()];
                    trace.data().copyToArray(values);
                    sampleInterval = trace.data().getSampleInterval();
                    // Rounds to the nearest sample count: windowLength 300 and sample interval 4
                    // give (int) 75.5 = 75.
                    numSamples = (int) (0.5 + this.windowLength / sampleInterval);
                    if (outputValues.length != numSamples) outputValues = new float[numSamples];
                    j = 0;
                    // Zeroing first pads traces shorter than the window, and the copy below
                    // truncates longer ones.
                    while (j < outputValues.length)
                    {
                        outputValues[j] = 0.0f;
                        j++;
                    }
                    j = 0;
                    while (j < Math.min(numSamples, values.length))
                    {
                        outputValues[j] = values[j];
                        j++;
                    }

                    final double offsetValue = trace.header().getDouble(groupIndexInput);
                    // Traces at or above offsetLimit produce no output, but they still update
                    // sampleInterval and numSamples above.
                    if (offsetValue < this.offsetLimit)
                    {
                        // Each accepted input trace yields two output traces, indexed at -0.15 and +0.15.
                        for (j = 0; j <= 1; j++)
                        {
                            // Input trace 7 gives shot values 6.85 and 7.15; because every
                            // accepted trace adds exactly two traces, the +0.15 one always lands
                            // at an odd output index, which the sampling loop relies on.
                            shotIndex = i - 0.15;
                            if (j == 1) shotIndex = i + 0.15;
                            traceOuput = outputEnsemble.addTrace();
                            traceOuput.data().setSampleInterval(sampleInterval);
                            traceOuput.data().insertArray(outputValues, numSamples);
                            // Overwritten for each accepted trace, so after the loop these hold
                            // the last accepted source, which centres the grid and the solver
                            // source.
                            sourceX = trace.header().getDouble(sourceXInput);
                            sourceY = trace.header().getDouble(sourceYInput);
                            sourceZ = trace.header().getDouble(sourceZInput);

                            minTime = Math.min(minTime, trace.header().getDouble(sourceZInput));
                            minTime = Math.min(minTime, trace.header().getDouble(receiverZInput));
                            maxTime = Math.max(maxTime, trace.header().getDouble(sourceZInput));
                            maxTime = Math.max(maxTime, trace.header().getDouble(receiverZInput));

                            traceOuput.header().putDouble(traveltimeOutput, shotIndex);
                            traceOuput.header().putDouble(sourceXOutput, trace.header().getDouble(sourceXInput));
                            traceOuput.header().putDouble(sourceYOutput, trace.header().getDouble(sourceYInput));
                            traceOuput.header().putDouble(sourceZOutput, trace.header().getDouble(sourceZInput));
                            traceOuput.header().putDouble(receiverXOutput, trace.header().getDouble(receiverXInput));
                            traceOuput.header().putDouble(receiverYOutput, trace.header().getDouble(receiverYInput));
                            traceOuput.header().putDouble(receiverZOutput, trace.header().getDouble(receiverZInput));
                            traceOuput.header().putDouble(groupIndexOutput, trace.header().getDouble(groupIndexInput));
                        }
                    }
                } catch (Exception ex)
                {
                    throw wrapException(ex);
                }
            }

            final int shotMargin = this.paddingCells;
            // With paddingCells 10, offsetLimit 1000 and cellSize 50, shotSpan = 10 + 20 = 30 and
            // dim1 = dim2 = 61.
            final int shotSpan = shotMargin + (int) (this.offsetLimit / this.cellSize);
            int dim1, dim2, dim3;
            dim1 = 1 + (2 * shotSpan);
            dim2 = dim1;

            TravelTimeSolver tt = RefractionContext.getInstance().getSolver();
            float[] v = tt.getTimeTable();
            // The last entry of the solver's time table is subtracted from the smallest Z to set
            // the grid top, and the margin lowers that top further.
            float temp = v[v.length - 1];
            double temp2 = minTime - temp;
            temp2 = temp2 - (shotMargin * cellSize);
            // With minTime 0, maxTime 500, temp 100, margin 10 and cellSize 50: temp2 = -100 - 500
            // = -600 and dim3 = 10 + 1100 / 50 = 32.
            dim3 = shotMargin + (int) ((maxTime - (temp2)) / cellSize);

            System.out.format(STRINGS[10], minTime, maxTime, temp2, temp, dim3);
            // Puts the last accepted source at index shotSpan, the centre of each horizontal axis.
            double originX = sourceX - (shotSpan * this.cellSize);
            double originY = sourceY - (shotSpan * this.cellSize);

            geometry.setSize(dim1, dim2, dim3);
            geometry.setAngle(0.0);
            geometry.setSpacing(this.cellSize);
            geometry.setOrigin(originX, originY, temp2);
            float[][][] geometryValues = geometry.createVolume(STRINGS[18]);
            // Fill the volume with 1000 / value from the travel time solver at each cell.
            for (i = 0; i < dim1; ++i)
            {
                for (j = 0; j < dim2; ++j)
                {
                    for (int l = 0; l < dim3; ++l)
                    {
                        double x = originX + (i * this.cellSize);
                        double y = originY + (j * this.cellSize);
                        double z = temp2 + (l * this.cellSize);
                        // computeTravelTime leaves its result in the solver's travelTime field,
                        // which the next line reads.
                        tt.computeTravelTime(x, y, z, true, true);
                        traveltime = tt.travelTime;

                        try
                        {
                            // Floating-point division, so a zero travel time stores Infinity
                            // rather than throwing.
                            geometryValues[i][j][l] = (float) (1000.0 / traveltime);
                        } catch (Exception exception)
                        {
                            throw wrapException(exception);
                        }
                    }
                }
            }

            // Grid spacing must divide the sample interval evenly.
            this.gridSpacing = (this.gridSpacing >= sampleInterval) ? sampleInterval : sampleInterval / (int) (0.5 + sampleInterval / this.gridSpacing);
            // Each branch initialises its solver at the last accepted source; the weight argument
            // is 0.5 for types 0 and 1 and 0.006 for types 2 and 3.
            if (solverType == 0)
            {
                this.primarySolver.initSource(geometry, sourceX, sourceY, sourceZ, this.gridSpacing);
                this.primarySolver.initGaussianWeights(geometry, shotMargin, 0.5);
            }
            if (solverType == 1)
            {
                this.secondarySolver.initSource(geometry, sourceX, sourceY, sourceZ, this.gridSpacing);
                this.secondarySolver.initGaussianWeights(geometry, shotMargin, 0.5);
            }
            if (solverType == 2)
            {
                this.tertiarySolver.initSource(geometry, sourceX, sourceY, sourceZ, this.gridSpacing);
                this.tertiarySolver.initGaussianWeights(geometry, shotMargin, 0.006);
            }
            if (solverType == 3)
            {
                this.tertiarySolver.initSource(geometry, sourceX, sourceY, sourceZ, this.gridSpacing);
                this.tertiarySolver.initGaussianWeights(geometry, shotMargin, 0.006);
            }
            // For each time step, record the model value at every second output trace's receiver, then advance the solver.
            for (int k = 0; k < numSamples; ++k)
            {
                System.out.println(String.format(STRINGS[2], k, numSamples, sampleInterval, this.gridSpacing));
                // Starting at 1 with step 2 visits only the +0.15 trace of each pair; the −0.15
                // traces keep their copied input window.
                for (i = 1; i < outputEnsemble.traceCount(); i += 2)
                {
                    traceOuput = outputEnsemble.trace(i);
                    final double tx = traceOuput.header().getDouble(receiverXOutput);
                    final double ty = traceOuput.header().getDouble(receiverYOutput);
                    final double tz = traceOuput.header().getDouble(receiverZOutput);
                    try
                    {
                        geometry.setPosition(tx, ty, tz, true);
                        // Reads the whole trace back, replaces sample k and writes it back, so
                        // samples already recorded are kept.
                        traceOuput.data().copyToArray(outputValues);
                        outputValues[k] = geometry.getValue(STRINGS[8]);
                        traceOuput.data().insertArray(outputValues, outputValues.length);
                    } catch (Exception exception)
                    {
                        throw wrapException(exception);
                    }
                }
                try
                {
                    // At most one of these four guarded calls runs per step; each catch rethrows
                    // to the outer handler.
                    if (solverType == 0) this.primarySolver.simulate(geometry, sampleInterval);
                } catch (Exception exception)
                {
                    throw wrapException(exception);
                }
                try
                {
                    if (solverType == 1) this.secondarySolver.simulate(geometry, sampleInterval);
                } catch (Exception exception)
                {
                    throw wrapException(exception);
                }
                try
                {
                    if (solverType == 2) this.tertiarySolver.simulate(geometry, sampleInterval, 0);
                } catch (Exception exception)
                {
                    throw wrapException(exception);
                }
                try
                {
                    if (solverType == 3) this.tertiarySolver.simulate(geometry, sampleInterval, 1);
                } catch (Exception exception)
                {
                    throw wrapException(exception);
                }
            }
        } catch (Exception exception)
        {
            // Exceptions from any stage end up here and are not rethrown, leaving the output
            // traces and the grid partly filled.
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Returns its argument unchanged, so the inner catch blocks rethrow the original exception.
     */
    private static Exception wrapException(Exception e)
    {
        return e;
    }
}
