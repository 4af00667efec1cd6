package com.BrasaLin.Action.Refraction.DelayTime;

import com.PecosCore.Data.History;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.PolygonUsage;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeGridBuilder extends ActionBase
{

    public boolean useAverage = true;
    public int smoothRadius = 1;
    public boolean scaleEnabled = false;
    public double scaleFactor = 2;
    public boolean clipEnabled = false;
    public double clipMin = 30;
    public double clipMax = 30000;

    private static final String[] strings;

    // Decodes the string table
    static
    {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '\u0006';
        int index = -1;
        outer:
        while (true)
        {
            int key = 82;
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
                                partLength = '\u000b';
                                index = -1;
                                break;
                        }
                        key = 109;
                        index++;
                        part = packed.substring(index, index + partLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (pos % 7)
                    {
                        case 0:
                            mask = 98;
                            break;
                        case 1:
                            mask = 116;
                            break;
                        case 2:
                            mask = 1;
                            break;
                        case 3:
                            mask = 2;
                            break;
                        case 4:
                            mask = 47;
                            break;
                        case 5:
                            mask = 24;
                            break;
                        default:
                            mask = 83;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (partKey ^ mask));
                    pos++;
                }
            }
        }
    }

    public DelayTimeGridBuilder()
    {
        cancelable = true;
        actionName = strings[1];
        hasParameters = true;
        bufferSize = 512;
        preConfirmAsk = false;
        modifiesData = true;

    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {

        try
        {
            RefractionContext context = RefractionContext.getInstance();
            DelayTimeData.load();

            double maxVelocity = 29000;
            double minVelocity = 400;
            if (!context.units_feet())
            {
                maxVelocity /= 3.2808;
                minVelocity /= 3.2808;
            }

            TraceTable_Huge traces = DelayTimeData.traceTable;
            ParameterTree parameters = this.parameters;
            parameters.string_get(strings[5], strings[6]);
            int lineNumber = parameters.int_get(strings[0], 1);

            if (lineNumber < 1 || lineNumber > DelayTimeData.numLines)
            {
                errorMessage = strings[3];
                hasError = true;
                return false;
            }

            BinningGrid velocityGrid = DelayTimeData.velocityGrid;
            try
            {
                velocityGrid.clear();

                // Move details over from traces
                // Counts traces whose apparent velocity is out of range
                int counter = 0;
                long traceCount = traces.rowCount();
                int line;
                float tm, offset;
                int i;
                for (long t = 0; t < traceCount; t++)
                {
                    line = traces.getInt(t, DelayTimeData.colLine);

                    boolean reject = traces.getInt(t, DelayTimeData.colReject) != 0;
                    if (!reject && lineNumber == line)
                    {
                        tm = traces.getFloat(t, DelayTimeData.colTime);
                        offset = traces.getFloat(t, DelayTimeData.colOffset);

                        if (tm >= 0.1f && tm < 6000f && offset >= 10f)
                        {
                            double velocity = 1000.0 * offset / tm;

                            if (velocity >= minVelocity && velocity <= maxVelocity)
                            {
                                line = traces.getInt(t, DelayTimeData.colInline);
                                i = traces.getInt(t, DelayTimeData.colCrossline);

                                // Insert into gridder
                                velocityGrid.addSample(line, i, offset, tm, 1.0f);
                            }
                            else
                                counter++;
                        }
                    }
                }

                System.out.println(strings[2] + counter);

                if (useAverage)
                {
                    velocityGrid.fillGaps(7.0, true);
                    velocityGrid.smooth(5);
                }
                else
                {
                    velocityGrid.fillGaps(2.0, true);
                    velocityGrid.smooth(smoothRadius);
                }

                float[][] vGrid = velocityGrid.getValues();
                float[][] count = velocityGrid.counts;
                int row;
                int column;
                int rows = velocityGrid.numInline();
                int columns = velocityGrid.numCrossline();
                for (row = 0; row < rows; row++)
                    for (column = 0; column < columns; column++)
                        if (count[row][column] > 0.0f)
                            vGrid[row][column] = 1000.0f / vGrid[row][column];

                if (scaleEnabled)
                    velocityGrid.scale(scaleFactor);
                if (clipEnabled)
                    velocityGrid.clip((float) clipMin, (float) clipMax, PolygonUsage.NotUsed, null);

                // Move result to persistent store
                DelayTimeData.st_grids.setGrid(velocityGrid, lineNumber);
                DelayTimeData.st_grids_vd.setGrid(velocityGrid, lineNumber);

                DelayTimeData.st_grids.update();
                DelayTimeData.st_grids_vd.update();

                DelayTimeData.st_grids.save();
                DelayTimeData.st_grids_vd.save();

                context.refresh();

                DelayTimeData.st_grids.modified = true;
                DelayTimeData.st_grids_vd.modified = true;

                History history = context.getHistory();
                String lineStr = Integer.toString(lineNumber);
                history.addWithTime(strings[4] + lineStr);
                history.save();

            }
            catch (Exception e)
            {
                throw e;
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
