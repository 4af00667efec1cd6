package com.BrasaLin.Stack;

import com.PecosCore.Data.ByteBuffer_Shared;
import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class HorizonStore
{
    protected boolean loaded;
    protected String name;
    protected BinningGrid auxGrid;
    protected BinningGrid geometry;
    protected String folder;
    protected ParameterTree parameters;
    protected int traceCount;
    protected int horizonCount;
    protected int recordSize;
    protected float sampleInterval;
    protected float firstSample;
    private static final String[] lookupStrings;
    
    public HorizonStore() {
        this.loaded = false;
        this.parameters = new ParameterTree();
    }
    
    public boolean isLoaded() {
        return this.loaded;
    }
    
    public void open(final String fileName) {
        try {
            this.loaded = false;
            this.name = fileName;
            this.folder = this.name + HorizonStore.lookupStrings[21];
            this.auxGrid = new BinningGrid(fileName + HorizonStore.lookupStrings[2]);
            this.geometry = new BinningGrid(fileName + HorizonStore.lookupStrings[7]);
            this.parameters.read(fileName + HorizonStore.lookupStrings[6]);
            this.firstSample = (float)this.parameters.double_get(HorizonStore.lookupStrings[23]);
            this.sampleInterval = (float)this.parameters.double_get(HorizonStore.lookupStrings[0]);
            this.traceCount = this.parameters.int_get(HorizonStore.lookupStrings[12]);
            this.horizonCount = this.parameters.int_get(HorizonStore.lookupStrings[13]);
            this.recordSize = this.parameters.int_get(HorizonStore.lookupStrings[4]);
            this.loaded = true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public int collectPoints(final int depth, final BinningGrid targetGrid, final int inline) {
        final int flag = ControlFlags.getFlag();
        try {
            if (!this.loaded) {
                return 0;
            }
            final String filename = this.folder + "" + Integer.toString(inline) + HorizonStore.lookupStrings[5];
            if (!Tools_FileSystem.exists_file(filename)) {
                return 0;
            }
            final int byteCount = this.traceCount * 4 * this.recordSize;
            final ByteBuffer buffer = ByteBuffer_Shared.buffer(1, byteCount);
            final RandomAccessFile f = new RandomAccessFile(filename, HorizonStore.lookupStrings[1]);
            f.read(buffer.array(), 0, byteCount);
            f.close();
            int pointCount = 0;
            for (int trace = 0; trace < this.traceCount; ++trace) {
                int pos = 4 * trace * this.recordSize;
                pos += 4 * (2 + depth);
                final double x = this.geometry.getWorldX(inline, trace + this.getMinCrossline());
                final double y = this.geometry.getWorldY(inline, trace + this.getMinCrossline());
                final float value = buffer.getFloat(pos);
                final int comparison = value > 1.0f ? 1 : (value == 1.0f ? 0 : -1);
                if (flag == 0) {
                    return comparison;
                }
                // only values above 1.0 are added to the grid
                if (comparison > 0) {
                    targetGrid.addSample(x, y, value, 1.0f);
                    ++pointCount;
                }
                if (flag == 0) {
                    break;
                }
            }
            return pointCount;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 0;
        }
    }
    
    public BinningGrid extractGrid(final int depth) {
        final int flag = ControlFlags.getAltFlag();
        try {
            final RefractionContext context = RefractionContext.getInstance();
            final BinningGrid targetGrid = context.createGrid();
            targetGrid.clear();
            int pointCount = 0;
            int inline = this.getMinInline();
            while (inline <= this.getMaxInline()) {
                pointCount += this.collectPoints(depth, targetGrid, inline);
                try {
                    ++inline;
                    if (flag != 0) {
                        return targetGrid;
                    }
                    if (flag == 0) {
                        continue;
                    }
                }
                catch (Exception ex) {
                    throw ex;
                }
                break;
            }
            if (pointCount < 1) {
                return null;
            }
            targetGrid.interpolate(4);
            targetGrid.update();
            return targetGrid;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    public void populateEnsemble(final Ensemble ensemble, final int inline) {
        final int flag = ControlFlags.getFlag();
        try {
            if (!this.loaded) {
                return;
            }
            final String filename = this.folder + "" + Integer.toString(inline) + HorizonStore.lookupStrings[5];
            if (!Tools_FileSystem.exists_file(filename)) {
                return;
            }
            final int byteCount = this.traceCount * 4 * this.recordSize;
            final ByteBuffer buffer = ByteBuffer_Shared.buffer(0, byteCount);
            RandomAccessFile f = new RandomAccessFile(filename, HorizonStore.lookupStrings[1]);
            f.read(buffer.array(), 0, byteCount);
            f.close();
            final int iExistingCount = 4;
            final int[] iExistingHandles = new int[2 + iExistingCount];
            iExistingHandles[0] = ensemble.dictionary().addEntry(HorizonStore.lookupStrings[16], HorizonStore.lookupStrings[9], DataType.Double);
            iExistingHandles[1] = ensemble.dictionary().addEntry(HorizonStore.lookupStrings[16], HorizonStore.lookupStrings[3], DataType.Double);
            int i = 0;
            while (true) {
                if (i < iExistingCount) {
                    final String name = Pecos.getColNameHorizon(i + 1);
                    try {
                        iExistingHandles[i + 2] = ensemble.dictionary().addEntry(HorizonStore.lookupStrings[16], name, DataType.Double);
                        ++i;
                        if (flag == 0) {
                            break;
                        }
                        if (flag != 0) {
                            continue;
                        }
                    }
                    catch (Exception ex) {
                        throw ex;
                    }
                }
                i = 0;
                break;
            }
        traces:
            while (i < this.traceCount) {
                final EnsembleTrace trace = ensemble.trace(i);
                final Column_Abstract traceHeader = trace.header();
                int pos = i * 4 * this.recordSize;
                if (flag == 0) {
                    return;
                }
                for (int j = 2; j < iExistingHandles.length; ++j) {
                    final float value = traceHeader.getFloat(iExistingHandles[j]);
                    try {
                        buffer.putFloat(pos + j * 4, value);
                        if (flag == 0) {
                            break;
                        }
                        if (flag != 0) {
                            continue;
                        }
                    }
                    catch (Exception ex) {
                        throw ex;
                    }
                    break traces;
                }
                ++i;
                if (flag == 0) {
                    break;
                }
            }
            f = new RandomAccessFile(filename, HorizonStore.lookupStrings[1]);
            f.write(buffer.array(), 0, byteCount);
            f.close();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public float meanAbsolute(final float[] values) {
        final int flag = ControlFlags.getAltFlag();
        try {
            float sm = 0.0f;
            for (int i = 0; i < values.length; ++i) {
                sm += Math.abs(values[i]);
                if (flag != 0) {
                    return sm;
                }
                if (flag != 0) {
                    break;
                }
            }
            return sm / values.length;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 0.0f;
        }
    }
    
    public void nullifyRange(final int fromDepth) {
        final int flag = ControlFlags.getFlag();
        try {
            int inline = this.getMinInline();
            while (inline <= this.getMaxInline()) {
                try {
                    this.nullifyTrace(fromDepth, inline);
                    ++inline;
                    if (flag != 0) {
                        continue;
                    }
                    return;
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void nullifyTrace(final int fromDepth, final int inline) {
        final int flag = ControlFlags.getAltFlag();
        try {
            if (!this.loaded) {
                return;
            }
            final String filename = this.folder + "" + Integer.toString(inline) + HorizonStore.lookupStrings[10];
            if (!Tools_FileSystem.exists_file(filename)) {
                return;
            }
            final int byteCount = this.traceCount * 4 * this.recordSize;
            final ByteBuffer buffer = ByteBuffer_Shared.buffer(1, byteCount);
            RandomAccessFile f = new RandomAccessFile(filename, HorizonStore.lookupStrings[8]);
            f.read(buffer.array(), 0, byteCount);
            f.close();
            for (int trace = 0; trace < this.traceCount; ++trace) {
                int pos = 4 * trace * this.recordSize;
                pos += 4 * (2 + fromDepth);
                try {
                    buffer.putFloat(pos, -9999.0f);
                    if (flag != 0) {
                        return;
                    }
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
            f = new RandomAccessFile(filename, HorizonStore.lookupStrings[1]);
            f.write(buffer.array(), 0, byteCount);
            f.close();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public Ensemble toEnsemble(final int inline) {
        final int flag = ControlFlags.getFlag();
        try {
            final Ensemble result = new Ensemble();
            if (!this.loaded) {
                return result;
            }
            final String filename0 = this.folder + "" + Integer.toString(inline) + HorizonStore.lookupStrings[18];
            final String filename2 = this.folder + "" + Integer.toString(inline) + HorizonStore.lookupStrings[5];
            if (!Tools_FileSystem.exists_file(filename0)) {
                return result;
            }
            if (!Tools_FileSystem.exists_file(filename2)) {
                return result;
            }
            final int byteCount0 = this.traceCount * 4 * this.horizonCount;
            final int byteCount2 = this.traceCount * 4 * this.recordSize;
            final ByteBuffer buffer0 = ByteBuffer_Shared.buffer(0, byteCount0);
            final ByteBuffer buffer2 = ByteBuffer_Shared.buffer(1, byteCount2);
            RandomAccessFile f = new RandomAccessFile(filename0, HorizonStore.lookupStrings[1]);
            f.read(buffer0.array(), 0, byteCount0);
            f.close();
            f = new RandomAccessFile(filename2, HorizonStore.lookupStrings[1]);
            f.read(buffer2.array(), 0, byteCount2);
            f.close();
            final float[] horizonValues = new float[this.horizonCount];
            final int iExistingHandle0 = result.dictionary().addEntry(HorizonStore.lookupStrings[11], HorizonStore.lookupStrings[19], DataType.Int);
            final int iExistingHandle2 = result.dictionary().addEntry(HorizonStore.lookupStrings[16], HorizonStore.lookupStrings[17], DataType.Int);
            final int iExistingHandleX = result.dictionary().addEntry(HorizonStore.lookupStrings[16], HorizonStore.lookupStrings[14], DataType.Double);
            final int iExistingHandleY = result.dictionary().addEntry(HorizonStore.lookupStrings[16], HorizonStore.lookupStrings[15], DataType.Double);
            final int iExistingCount = 4;
            final int[] iExistingHandles = new int[2 + iExistingCount];
            iExistingHandles[0] = result.dictionary().addEntry(HorizonStore.lookupStrings[16], HorizonStore.lookupStrings[20], DataType.Double);
            iExistingHandles[1] = result.dictionary().addEntry(HorizonStore.lookupStrings[16], HorizonStore.lookupStrings[22], DataType.Double);
            for (int i = 0; i < iExistingCount; ++i) {
                final String name = Pecos.getColNameHorizon(i + 1);
                iExistingHandles[i + 2] = result.dictionary().addEntry(HorizonStore.lookupStrings[16], name, DataType.Double);
                if (flag == 0) {
                    break;
                }
            }
            float valueMin = Float.MAX_VALUE;
            float valueMax = Float.MIN_VALUE;
            int trace = 0;
        traces:
            while (trace < this.traceCount) {
                final EnsembleTrace etrace = result.addTrace();
                final Column_Abstract traceHeader = etrace.header();
                traceHeader.putInt(iExistingHandle0, inline);
                traceHeader.putInt(iExistingHandle2, trace + this.getMinCrossline());
                final double x = this.geometry.getWorldX(inline, trace + this.getMinCrossline());
                final double y = this.geometry.getWorldY(inline, trace + this.getMinCrossline());
                traceHeader.putDouble(iExistingHandleX, x);
                traceHeader.putDouble(iExistingHandleY, y);
                int pos = trace * 4 * this.horizonCount;
                if (flag == 0) {
                    return result;
                }
                int i = 0;
                while (true) {
                    if (i < this.horizonCount) {
                        try {
                            horizonValues[i] = buffer0.getFloat(pos + i * 4);
                            ++i;
                            if (flag == 0) {
                                break;
                            }
                            if (flag != 0) {
                                continue;
                            }
                        }
                        catch (Exception ex) {
                            throw ex;
                        }
                    }
                    pos = trace * 4 * this.recordSize;
                    break;
                }
                i = 0;
                while (i < iExistingHandles.length) {
                    final float value = buffer2.getFloat(pos + i * 4);
                    traceHeader.putDouble(iExistingHandles[i], value);
                    ++i;
                    if (flag == 0) {
                        continue traces;
                    }
                    if (flag == 0) {
                        break;
                    }
                }
                final float valueA = this.meanAbsolute(horizonValues);
                valueMin = Math.min(valueMin, valueA);
                valueMax = Math.max(valueMax, valueA);
                etrace.data().insertArray(horizonValues, this.horizonCount);
                etrace.data().setFirstSampleCoord(this.firstSample);
                etrace.data().setSampleInterval(this.sampleInterval);
                ++trace;
                if (flag == 0) {
                    break;
                }
            }
            result.pickPlotData().add(Pecos.getColNameHorizon(1), Color.black, 5, Java2D_PointSymbol.FilledSquare);
            result.pickPlotData().add(Pecos.getColNameHorizon(2), Color.magenta, 5, Java2D_PointSymbol.FilledSquare);
            result.pickPlotData().add(Pecos.getColNameHorizon(3), Color.cyan, 5, Java2D_PointSymbol.FilledSquare);
            result.pickPlotData().add(Pecos.getColNameHorizon(4), Color.black, 5, Java2D_PointSymbol.FilledSquare);
            return result;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    public int getMinCrossline() {
        return this.geometry.crosslineMin();
    }
    
    public int getMinInline() {
        return this.geometry.inlineMin();
    }
    
    public int getMaxInline() {
        return this.geometry.inlineMax();
    }
    
    public BinningGrid getGeometry() {
        return this.geometry;
    }
    
    // Decodes the lookup strings from length-prefixed, XOR-masked segments
    static {
        final String[] lookup = new String[24];
        int lookupIndex = 0;
        String key = "";
        int keyLength = "".length();
        char partLength = '\u0004';
        int pos = -1;
    outer:
        while (true) {
            int mask = 77;
            pos++;
            if (keyLength == 0) { lookupStrings = lookup; break outer; }
            String part = key.substring(pos, pos + partLength);
            int stage = -1;
            while (true) {
                final char[] chars = part.toCharArray();
                for (int j = 0; j < chars.length; ++j) {
                    final char c = chars[j];
                    int salt;
                    switch (j % 7) {
                        case 0: {
                            salt = 42;
                            break;
                        }
                        case 1: {
                            salt = 65;
                            break;
                        }
                        case 2: {
                            salt = 68;
                            break;
                        }
                        case 3: {
                            salt = 30;
                            break;
                        }
                        case 4: {
                            salt = 90;
                            break;
                        }
                        case 5: {
                            salt = 66;
                            break;
                        }
                        default: {
                            salt = 56;
                            break;
                        }
                    }
                    chars[j] = (char)(c ^ (mask ^ salt));
                }
                final String decoded = new String(chars).intern();
                switch (stage) {
                    case 0: {
                        lookup[lookupIndex++] = decoded;
                        if ((pos += partLength) < keyLength) {
                            partLength = key.charAt(pos);
                            break;
                        }
                        lookupStrings = lookup;
                        break outer;
                    }
                    default: {
                        lookup[lookupIndex++] = decoded;
                        if ((pos += partLength) < keyLength) {
                            partLength = key.charAt(pos);
                            continue outer;
                        }
                        key = "";
                        keyLength = "".length();
                        partLength = '\t';
                        pos = -1;
                        break;
                    }
                }
                mask = 65;
                pos++;
                part = key.substring(pos, pos + partLength);
                stage = 0;
            }
        }
    }
}
