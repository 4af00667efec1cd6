/*
 * Advances a scalar wave field on a 3D grid by explicit finite differences, keeping three time
 * levels in arrays fetched by name from a GridGeometry. A caller sizes the per-axis damping tapers
 * with initGaussianWeights, places the source cell and sets the time step with initSource, then
 * runs simulate. simulate checks the taper lengths against the grid and calls advance once per
 * step, adding timeStep to time after each call. An advance call shifts current into previous,
 * writes the damped next level into current, injects a scaled ricker sample at the source cell and
 * then computes next from a seven-point Laplacian over the interior. Field names and error
 * messages come from a string table built once in the static initializer.
 */
package com.BrasaLin.WaveEquation;

public class WaveSolver2 {
    /**
     * Per-axis taper multipliers that start with length 2, so simulate rejects the grid until
     * initGaussianWeights resizes them to match. dampingX is indexed by x, dampingY by z and
     * dampingZ by y, and their product scales every cell on each step.
     */
    protected float[] dampingX = new float[2], dampingY = new float[2], dampingZ = new float[2];
    protected int sizeX, sizeY, sizeZ;
    protected double courantFactor = 0.9;
    protected double sourceDecay = 0.02;
    /**
     * Step length in seconds. initSource replaces it with timeStepMs * 0.001, and advance uses it
     * in the (timeStep/spacing)^2 coefficient as well as in the time counter.
     */
    protected double timeStep = 0.00025;
    /**
     * Grid indices of the source cell, rounded and clamped into range by initSource and written on
     * each step by advance.
     */
    protected int sourceX, sourceY, sourceZ;
    /**
     * Counts ricker calls across all instances; the static initializer sets it to zero.
     */
    protected static long waveletCalls;
    /**
     * Simulated time in seconds, reset by initSource and advanced after each completed step in
     * simulate; advance samples the wavelet at this value.
     */
    public double time;
    /**
     * Holds the field names and error messages that the rest of the class looks up by index.
     */
    private static final String[] stringTable;

    // Unpacks the two length-prefixed string segments into the table.
    static {
        String[] table = new String[19];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first segment starts with a chunk length of 7 and seed 104; after each chunk, the
        // next character of the segment gives the length of the following chunk.
        int chunkLength = 7;
        int pos = -1;
        int seed = 104;
        boolean secondPart = false;
        while (true) {
            // pos starts at -1, so this increment lands on the first character of a chunk,
            // stepping past the length character that follows each chunk.
            pos++;
            // A segment of zero length ends the loop before any substring is taken.
            if (packedLength == 0) break;
            table[count++] = decodeChunk(packed.substring(pos, pos + chunkLength), seed);
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // Reaching the end of the second segment ends decoding; reaching the end of the first
            // switches to the second, with a first chunk length of 16 and seed 56.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 16;
            pos = -1;
            seed = 56;
            secondPart = true;
        }
        stringTable = table;
        waveletCalls = 0L;
    }

    /**
     * Resets time, converts the millisecond step to seconds and maps the world point to the
     * nearest grid cell on each axis. Any exception is printed and swallowed, so fields set before
     * the failure keep their new values.
     */
    public void initSource(GridGeometry gridGeometry, double x, double y, double z, double timeStepMs) {
        try {
            int cellsX = gridGeometry.getSizeX();
            int cellsZ = gridGeometry.getSizeZ();
            int cellsY = gridGeometry.getSizeY();
            final double offsetX = x - gridGeometry.originX();
            final double offsetY = y - gridGeometry.originY();
            final double offsetZ = z - gridGeometry.originZ();
            this.time = 0.0;
            this.timeStep = 0.001 * timeStepMs;
            // Adding 0.5 before the cast rounds positive offsets to the nearest cell: with spacing
            // 2 and an offset of 5.2, 2.6 + 0.5 = 3.1 becomes 3. Negative offsets truncate toward
            // zero and the max clamps them to 0, while the min keeps the index below the cell
            // count.
            this.sourceX = (int)(0.5 + offsetX / gridGeometry.getSpacing());
            this.sourceX = Math.max(0, this.sourceX);
            this.sourceX = Math.min(cellsX - 1, this.sourceX);
            this.sourceZ = (int)(0.5 + offsetZ / gridGeometry.getSpacing());
            this.sourceZ = Math.max(0, this.sourceZ);
            this.sourceZ = Math.min(cellsZ - 1, this.sourceZ);
            this.sourceY = (int)(0.5 + offsetY / gridGeometry.getSpacing());
            this.sourceY = Math.max(0, this.sourceY);
            this.sourceY = Math.min(cellsY - 1, this.sourceY);
            // Zeros three named scalars on the grid before the run, and fetches the same velocity
            // field that advance reads.
            gridGeometry.setScalar(stringTable[6], 0.0f);
            gridGeometry.setScalar(stringTable[17], 0.0f);
            gridGeometry.setScalar(stringTable[7], 0.0f);
            gridGeometry.getField(stringTable[13]);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs as many advance steps as fit in durationMs. Exceptions are printed and then rethrown to
     * the caller.
     */
    public void simulate(final GridGeometry gridGeometry, final double durationMs) throws Exception {
        final String marker = GridGeometry.currentMarker();
        try {
            final int cellsX = gridGeometry.getSizeX();
            final int cellsZ = gridGeometry.getSizeZ();
            final int cellsY = gridGeometry.getSizeY();
            gridGeometry.getField(stringTable[15]);
            gridGeometry.getField(stringTable[16]);
            gridGeometry.getField(stringTable[10]);
            try {
                // The taper arrays must already match the grid, in the same axis pairing that
                // initGaussianWeights uses; otherwise the run stops before any step.
                if (cellsX != this.dampingX.length) {
                    throw new Exception(stringTable[8]);
                }
            }
            catch (Exception ex) {
                throw passThrough(ex);
            }
            try {
                if (cellsZ != this.dampingY.length || cellsY != this.dampingZ.length) {
                    throw new Exception(stringTable[12]);
                }
            }
            catch (Exception ex2) {
                throw passThrough(ex2);
            }
            // The step count truncates: durationMs = 100 with timeStep = 0.00025 s gives 0.1 /
            // 0.00025 = 400 steps, and any fractional remainder is dropped.
            for (int steps = (int)(0.001 * durationMs / this.timeStep), step = 0; step < steps; ++step) {
                try {
                    this.advance(gridGeometry);
                    this.time += this.timeStep;
                    // A null marker ends the run after the first step.
                    if (marker == null) {
                        break;
                    }
                }
                catch (Exception ex3) {
                    throw passThrough(ex3);
                }
            }
        }
        catch (Exception ex4) {
            ex4.printStackTrace();
            throw ex4;
        }
    }

    /**
     * Returns cos(angularFrequency * |t - 0.02|) times a Gaussian envelope, peaking at 1 when t =
     * 0.02 s, and counts the call. The decay makes the envelope 0.2 at an offset of 0.04 s, since
     * -ln(0.2)/0.0016 * 0.04^2 = -ln(0.2). At t = 0.06 the cosine argument is about 2π, so the
     * result is close to 0.2.
     */
    public static float ricker(final double t) {
        try {
            final double angularFrequency = 157.07963267948966;
            final double decay = -Math.log(0.2) / 0.0016;
            final double peakTime = 0.02;
            final double offset = Math.abs(peakTime - t);
            final double value = Math.cos(angularFrequency * offset) * Math.exp(-decay * offset * offset);
            ++WaveSolver2.waveletCalls;
            return (float)value;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return 0.0f;
        }
    }

    /**
     * Performs one explicit time step in place over the named arrays. Exceptions are printed and
     * swallowed, so a failed step can leave the arrays partly updated.
     */
    public void advance(final GridGeometry gridGeometry) {
        final String marker = GridGeometry.currentMarker();
        try {
            final int cellsX = gridGeometry.getSizeX();
            final int cellsZ = gridGeometry.getSizeZ();
            final int cellsY = gridGeometry.getSizeY();
            final double spacing = gridGeometry.getSpacing();
            final float[][][] next = gridGeometry.getField(stringTable[18]);
            final float[][][] current = gridGeometry.getField(stringTable[6]);
            final float[][][] previous = gridGeometry.getField(stringTable[4]);
            gridGeometry.getField(stringTable[5]);
            final float[][][] velocity = gridGeometry.getField(stringTable[13]);
            gridGeometry.getField(stringTable[9]);
            gridGeometry.getField(stringTable[3]);
            float max = 0.0f;
            // The labeled block lets a null marker skip both the time-level shift and the source
            // injection; the stencil loop below checks the same marker.
            applyDamping:
            {
                for (int x = 0; x < cellsX; ++x) {
                    if (marker == null) {
                        break applyDamping;
                    }
                    for (int y = 0; y < cellsY; ++y) {
                        float rowMax = 0.0f;
                        for (int z = 0; z < cellsZ; ++z) {
                            final float damping = this.dampingX[x] * this.dampingY[z] * this.dampingZ[y];
                            // The shift must cover the whole grid before the stencil runs, because
                            // the stencil reads neighbours of current and writes into next, which
                            // this loop reads.
                            previous[x][y][z] = current[x][y][z];
                            // With tapers from initGaussianWeights the product is 1 away from the
                            // tapered edges and below 1 inside them; because it is applied on
                            // every step, its effect compounds over time.
                            current[x][y][z] = damping * next[x][y][z];
                            max = Math.max(max, Math.abs(current[x][y][z]));
                            rowMax = Math.max(rowMax, Math.abs(current[x][y][z]));
                        }
                    }
                }
                // Writing the same wavelet sample into both previous and current makes the inertia
                // term at the source equal to that sample.
                previous[this.sourceX][this.sourceY][this.sourceZ] = 1000.0f * ricker(this.time);
                current[this.sourceX][this.sourceY][this.sourceZ] = 1000.0f * ricker(this.time);
            }
            // With spacing 10 and timeStep 0.00025, ratio is 2.5e-5; a cell with speed 2000 then
            // gets a coefficient of 2000^2 * 6.25e-10 = 0.0025.
            final double ratio = this.timeStep / spacing;
            // Only interior cells are updated, so the outermost layer of next keeps whatever it
            // held. The x, y, z loop order walks the innermost array contiguously.
            for (int x = 1; x < cellsX - 1 && marker != null; ++x) {
                for (int y = 1; y < cellsY - 1; ++y) {
                    for (int z = 1; z < cellsZ - 1; ++z) {
                        final float speed = velocity[x][y][z];
                        final float coefficient = (float)(speed * speed * ratio * ratio);
                        final float inertia = 2.0f * current[x][y][z] - previous[x][y][z];
                        final float laplacianX = current[x + 1][y][z] - 2.0f * current[x][y][z] + current[x - 1][y][z];
                        final float laplacianY = current[x][y + 1][z] - 2.0f * current[x][y][z] + current[x][y - 1][z];
                        final float laplacianZ = current[x][y][z + 1] - 2.0f * current[x][y][z] + current[x][y][z - 1];
                        // Leapfrog update: next = 2*current - previous + coefficient * the sum of
                        // the three one-dimensional second differences.
                        next[x][y][z] = inertia + coefficient * (laplacianX + laplacianY + laplacianZ);
                    }
                }
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Variant step over a different set of named arrays, with a two-cell margin and no source
     * injection. Its update blends second differences of current with those of a coupled field
     * read from the array that advance treats as its current level.
     */
    public void advanceFourthOrder(final GridGeometry gridGeometry) {
        final String marker = GridGeometry.currentMarker();
        try {
            final int cellsX = gridGeometry.getSizeX();
            final int cellsZ = gridGeometry.getSizeZ();
            final int cellsY = gridGeometry.getSizeY();
            final double spacing = gridGeometry.getSpacing();
            final float[][][] next = gridGeometry.getField(stringTable[1]);
            final float[][][] current = gridGeometry.getField(stringTable[5]);
            final float[][][] previous = gridGeometry.getField(stringTable[11]);
            final float[][][] coupled = gridGeometry.getField(stringTable[6]);
            final float[][][] velocity = gridGeometry.getField(stringTable[2]);
            gridGeometry.getField(stringTable[14]);
            gridGeometry.getField(stringTable[0]);
            float max = 0.0f;
            for (int x = 0; x < cellsX; ++x) {
                // A null marker returns here on the first x, before any shift.
                if (marker == null) {
                    return;
                }
                for (int z = 0; z < cellsZ; ++z) {
                    for (int y = 0; y < cellsY; ++y) {
                        final float damping = this.dampingX[x] * this.dampingY[z] * this.dampingZ[y];
                        previous[x][y][z] = current[x][y][z];
                        current[x][y][z] = damping * next[x][y][z];
                        max = Math.max(max, Math.abs(current[x][y][z]));
                    }
                }
            }
            final double ratio = this.timeStep / spacing;
            // Cells within two of each face are left unchanged in next.
            for (int x = 2; x < cellsX - 2 && marker != null; ++x) {
                for (int z = 2; z < cellsZ - 2; ++z) {
                    for (int y = 2; y < cellsY - 2; ++y) {
                        final float speed = velocity[x][y][z];
                        final float lowerWeight = 0.0f;
                        final float upperWeight = 0.25f;
                        // The weight 2 * (0.25 - 0) is 0.5, so the Laplacian term is the average
                        // of the coupled and current seven-point Laplacians, scaled by v^2 *
                        // (timeStep/spacing)^2.
                        next[x][y][z] = (float)(2.0f * current[x][y][z] - previous[x][y][z] + speed * speed * ratio * ratio * (2.0f * (upperWeight - lowerWeight) * (coupled[x + 1][y][z] - 2.0f * coupled[x][y][z] + coupled[x - 1][y][z] + current[x + 1][y][z] - 2.0f * current[x][y][z] + current[x - 1][y][z] + coupled[x][y + 1][z] - 2.0f * coupled[x][y][z] + coupled[x][y - 1][z] + current[x][y + 1][z] - 2.0f * current[x][y][z] + current[x][y - 1][z] + coupled[x][y][z + 1] - 2.0f * coupled[x][y][z] + coupled[x][y][z - 1] + current[x][y][z + 1] - 2.0f * current[x][y][z] + current[x][y][z - 1])));
                    }
                }
            }
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Builds the three taper arrays with the profile exp(-(sharpness * distance)^2), where
     * distance counts cells inward from the taper boundary; cells outside the tapers get 1. Each
     * array is reallocated only when its length differs from the grid.
     */
    public void initGaussianWeights(final GridGeometry gridGeometry, final int width, final double sharpness) {
        final String marker = GridGeometry.currentMarker();
        try {
            final int cellsX = gridGeometry.getSizeX();
            final int cellsZ = gridGeometry.getSizeZ();
            final int cellsY = gridGeometry.getSizeY();
            try {
                if (this.dampingX.length != cellsX) {
                    this.dampingX = new float[cellsX];
                }
            }
            catch (Exception ex) {
                throw passThrough(ex);
            }
            try {
                if (this.dampingY.length != cellsZ) {
                    this.dampingY = new float[cellsZ];
                }
            }
            catch (Exception ex2) {
                throw passThrough(ex2);
            }
            try {
                if (this.dampingZ.length != cellsY) {
                    this.dampingZ = new float[cellsY];
                }
            }
            catch (Exception ex3) {
                throw passThrough(ex3);
            }
            // Only the leading edge is tapered along this axis.
            for (int z = 0; z < cellsZ; ++z) {
                this.dampingY[z] = 1.0f;
                // A null marker returns after setting only dampingY[0], leaving the rest of the
                // arrays as they were.
                if (marker == null) {
                    return;
                }
                if (z < width) {
                    // distance runs from width at index 0 down to 1 at index width-1. With width 3
                    // and sharpness 0.1, index 0 gets exp(-0.09) ≈ 0.914 and index 2 gets
                    // exp(-0.01) ≈ 0.990.
                    final double distance = width - z;
                    final double scaled = sharpness * distance;
                    this.dampingY[z] = (float)Math.exp(-(scaled * scaled));
                }
            }
            for (int x = 0; x < cellsX; ++x) {
                this.dampingX[x] = 1.0f;
                if (x < width) {
                    final double distance = width - x;
                    final double scaled = sharpness * distance;
                    this.dampingX[x] = (float)Math.exp(-(scaled * scaled));
                }
                // The trailing taper mirrors the leading one: index cellsX - width gets distance 1
                // and index cellsX - 1 gets distance width. When 2*width exceeds the cell count
                // the ranges overlap, and this later assignment wins.
                if (x >= cellsX - width) {
                    final double distance = x - (cellsX - width - 1);
                    final double scaled = sharpness * distance;
                    this.dampingX[x] = (float)Math.exp(-(scaled * scaled));
                }
            }
            for (int y = 0; y < cellsY; ++y) {
                this.dampingZ[y] = 1.0f;
                if (y < width) {
                    final double distance = width - y;
                    final double scaled = sharpness * distance;
                    this.dampingZ[y] = (float)Math.exp(-(scaled * scaled));
                }
                // Same mirrored trailing taper as on x, so the y axis is tapered at both ends,
                // unlike z.
                if (y >= cellsY - width) {
                    final double distance = y - (cellsY - width - 1);
                    final double scaled = sharpness * distance;
                    this.dampingZ[y] = (float)Math.exp(-(scaled * scaled));
                }
            }
        }
        catch (Exception ex10) {
            ex10.printStackTrace();
        }
    }

    /**
     * Returns its argument unchanged, letting callers write throw passThrough(ex) inside their
     * catch blocks.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }

    /**
     * XORs each character with seed ^ key, where key cycles by index modulo 7. Indices 5 and 6 in
     * each cycle share the default key, and the result is interned.
     */
    private static String decodeChunk(String chunk, int seed) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 45;
                    break;
                case 4:
                    key = 35;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
