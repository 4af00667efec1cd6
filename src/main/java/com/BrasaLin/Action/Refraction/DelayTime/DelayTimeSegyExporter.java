package com.BrasaLin.Action.Refraction.DelayTime;

import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;
import com.PecosCore.Seismic.Segy.Segy_Exporter;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;
import java.util.List;

public class DelayTimeSegyExporter extends ActionBase
{
    protected double traceSpacing = 100;
    protected double maxOffset = 100;
    protected int numLevels = 100;
    protected float levelInterval = 10f;
    protected double maxDistance = 10000;
    protected double minTime = Double.MAX_VALUE;
    protected double maxTime = Double.MIN_VALUE;
    protected double velocityLimit = 200;
    protected boolean enabled = true;

    protected int stepCount = 1;

    protected float[] traceBuffer;

    protected float[] levelValues;
    protected BinningGrid elevationGrid;
    protected float[][] elevationData;

    protected BinningGrid velocityGrid;
    protected float[][] velocityData;

    protected BinningGrid timeGrid;
    protected float[][] timeData;

    protected BinningGrid offsetGrid;
    protected float[][] offsetData;

    protected BinningGrid tempGrid;
    protected float[][] tempData;

    private static final String[] strings;

    // Decodes the string table
    static
    {
        String[] decoded = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '\t';
        int index = -1;
        outer:
        while (true)
        {
            int key = 41;
            index++;
            if (packedLength == 0) { strings = decoded; break outer; }
            String part = packed.substring(index, index + partLength);
            int mode = -1;
            while (true)
            {
                int partMode = mode;
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int partKey = key;
                int pos = 0;
                while (true)
                {
                    if (charCount <= pos)
                    {
                        String value = new String(chars).intern();
                        switch (partMode)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((index += partLength) < packedLength)
                                {
                                    partLength = packed.charAt(index);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((index += partLength) < packedLength)
                                {
                                    partLength = packed.charAt(index);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                partLength = '\u0005';
                                index = -1;
                                break;
                        }
                        key = 9;
                        index++;
                        part = packed.substring(index, index + partLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (pos % 7)
                    {
                        case 0:
                            mask = 79;
                            break;
                        case 1:
                            mask = 69;
                            break;
                        case 2:
                            mask = 46;
                            break;
                        case 3:
                            mask = 89;
                            break;
                        case 4:
                            mask = 83;
                            break;
                        case 5:
                            mask = 15;
                            break;
                        default:
                            mask = 78;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (partKey ^ mask));
                    pos++;
                }
            }
        }
    }


    public DelayTimeSegyExporter()
    {
        cancelable = true;
        actionName = strings[9];
        hasParameters = false;
        bufferSize = 512;
    }

    @Override
    protected void reset()
    {
    }


    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            Grid3D_Conversion grid = context.getGridConversion().clone();
            try
            {
                ColumnChecks.checkConversion(grid);
            }
            catch (Exception e)
            {
                throw e;
            }

            levelInterval = 10.0f;
            if (!context.units_feet())
                levelInterval = 2.5f;

            int layers = context.calculator().count();

            List<float[][]> elevGrids = new ArrayList<float[][]>();
            List<float[][]> velocityGrids = new ArrayList<float[][]>();

            BinningGrid testGrid = new BinningGrid(grid);
            // The first grid supplies the trace coordinates
            BinningGrid coordinateGrid = testGrid;

            try
            {
                ColumnChecks.loadColumn(testGrid, strings[10], 2);
            }
            catch (Exception e)
            {
                throw e;
            }

            elevGrids.add(testGrid.getValues());
            for (int i = 1; i <= layers; i++)
            {
                testGrid = new BinningGrid(grid);
                try
                {
                    ColumnChecks.loadColumn(testGrid, Pecos.getColNameElev(i), 2);
                }
                catch (Exception e)
                {
                    throw e;
                }
                elevGrids.add(testGrid.getValues());
            }

            for (int i = 0; i <= layers; i++)
            {
                testGrid = new BinningGrid(grid);
                try
                {
                    ColumnChecks.loadColumn(testGrid, Pecos.getColNameVel(i), 2);
                }
                catch (Exception e)
                {
                    throw e;
                }
                velocityGrids.add(testGrid.getValues());
            }


            float[][] topGrid = elevGrids.get(0);
            float[][] botGrid = elevGrids.get(layers);

            int rows = topGrid.length;
            int columns = topGrid[0].length;

            float maxElev = -1e20f;
            float minElev = 1e20f;
            for (int r = 0; r < rows; r++)
            {
                for (int c = 0; c < columns; c++)
                {
                    if (topGrid[r][c] > maxElev)
                        maxElev = topGrid[r][c];
                    if (botGrid[r][c] < minElev)
                        minElev = botGrid[r][c];
                }
            }

            // Go a few levels above and below
            maxElev += levelInterval * 10;
            int highLevel = (int) (maxElev / levelInterval);
            maxElev = highLevel * levelInterval;

            minElev -= levelInterval * 100;
            int lowLevel = (int) (minElev / levelInterval);
            minElev = lowLevel * levelInterval;

            numLevels = highLevel - lowLevel + 1;

            traceBuffer = new float[numLevels];
            levelValues = new float[numLevels];

            Segy_Exporter writer = new Segy_Exporter();

            writer.headerFileName = context.projectPath() + strings[6];

            writer.sampleInterval = levelInterval;
            writer.traceCount = numLevels;

            writer.dictionary = new Segy_Dictionary();
            writer.dictionary.addEntry(strings[3], strings[12], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
            writer.dictionary.addEntry(strings[14], strings[2], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
            writer.dictionary.addEntry(strings[14], strings[15], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
            writer.dictionary.addEntry(strings[14], strings[11], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
            writer.dictionary.addEntry(strings[14], strings[13], DataType.Int, DataType.Int, 216, Segy_Dictionary.Modification.None, 1);

            writer.textHeaderLines.add(strings[8] + maxElev);
            writer.textHeaderLines.add(strings[4] + levelInterval);

            writer.prepareFile();

            for (int r = 0; r < rows; r++)
            {
                monitor.setPercentDone(100.0 * r / rows);

                Ensemble ens = new Ensemble();
                int x_header = ens.dictionary().addEntry(strings[14], strings[5], DataType.Int);
                int y_header = ens.dictionary().addEntry(strings[14], strings[7], DataType.Int);
                int inline_header = ens.dictionary().addEntry(strings[14], strings[1], DataType.Int);
                int crossline_header = ens.dictionary().addEntry(strings[14], strings[0], DataType.Int);
                int elev_header = ens.dictionary().addEntry(strings[14], strings[13], DataType.Int);

                for (int c = 0; c < columns; c++)
                {
                    // Extract trace
                    double x = coordinateGrid.getX(r, c);
                    double y = coordinateGrid.getY(r, c);

                    double lv = velocityGrids.get(0)[r][c];
                    double ae = elevGrids.get(0)[r][c];
                    double alv = elevGrids.get(1)[r][c];
                    double le = elevGrids.get(layers)[r][c];
                    double llv = velocityGrids.get(layers)[r][c];

                    for (int level = 0; level < numLevels; level++)
                    {
                        float elev = maxElev - level * levelInterval;

                        double vel = lv;
                        if (elev <= le)
                            vel = llv;
                        // The deepest layer containing the level wins
                        for (int i = 1; i <= layers; i++)
                        {
                            float n = elevGrids.get(i - 1)[r][c];
                            float nm1 = elevGrids.get(i)[r][c];

                            if (elev <= n && elev > nm1)
                            {
                                float nv = velocityGrids.get(i - 1)[r][c];
                                float nm1v = velocityGrids.get(i)[r][c];

                                vel = nv;
                            }
                        }
                        traceBuffer[level] = (float) vel;
                    }

                    EnsembleTrace trace = ens.addTrace();

                    trace.header().putDouble(elev_header, ae);

                    trace.header().putInt(inline_header, r);
                    trace.header().putInt(crossline_header, c);

                    trace.header().putDouble(x_header, x);
                    trace.header().putDouble(y_header, y);

                    trace.data().insertArray(traceBuffer, numLevels);

                }
                writer.appendEnsemble(ens, false);
            }


        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            hasError = true;
            return false;
        }
        return true;
    }

}
