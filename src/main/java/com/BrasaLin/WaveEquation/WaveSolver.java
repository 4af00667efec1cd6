/*
 * Simulates a 3D acoustic wave on grids held by a GridGeometry model, using finite differences and
 * Gaussian edge tapers that damp the field near the boundaries. initWindows sizes the three taper
 * arrays to the grid, and placeSource turns world source coordinates into clamped grid indices,
 * sets timeStep and resets the clock. simulate then checks the taper sizes and calls updateField
 * once per step. Each updateField call shifts past/present/future, injects the wavelet and applies
 * the stencil. Field arrays are fetched by index into fieldKeys and indexed [x][sizeY axis][sizeZ
 * axis], and most methods print exceptions rather than pass them on.
 */
package com.BrasaLin.WaveEquation;

/**
 * 3D finite-difference wave solver whose fields are stored in a SyntheticDataWorker model.
 */
public class WaveSolver {

    protected int sampleCount;
    protected int spareIndex;
    protected int lastIndex;
    /**
     * The three tapers start at length 2 and are resized by initWindows; simulate throws unless
     * xWindow, yWindow and zWindow have lengths getSizeX, getSizeZ and getSizeY, in that order.
     */
    protected float[] xWindow = new float[2];
    protected float[] yWindow = new float[2];
    protected float[] zWindow = new float[2];

    protected double dampingCoefficient = 0.9d;
    protected double sourceFrequency = 0.020d;
    /**
     * Seconds per step; placeSource replaces this default with its millisecond argument times
     * 0.001.
     */
    protected double timeStep = 0.00025d;
    /**
     * Set to zero by placeSource, advanced by timeStep in simulate, and read by updateField as the
     * wavelet time.
     */
    public double elapsedTime;
    /**
     * Grid indices of the source. sourceY holds the index along the getSizeZ axis and sourceZ the
     * index along the getSizeY axis, matching the array layout [x][sizeY][sizeZ].
     */
    protected int sourceX;
    protected int sourceY;
    protected int sourceZ;
    /**
     * Static, so it counts sourceWavelet calls across all instances; the static initializer sets
     * it to zero.
     */
    protected static long evaluationCount;

    /**
     * Every method looks up model fields and scalars, and its exception messages, by fixed index
     * into this 19-entry table.
     */
    private static final String[] fieldKeys;

    // Decodes the table of field keys.
    static {
        final String[] values = new String[19];
        int idx = 0;
        String string = "";
        int length = string.length();
        char partLength = 7;
        int pos = -1;
        int key = 36;
        boolean secondPart = false;
        // Each segment is read as a length character followed by that many characters. Each
        // character is XORed with the key and with a constant that cycles every seven positions,
        // and the result is interned. A second encoded string with key 40 is handled the same way
        // before the loop stops.
        while (true) {
            pos++;
            if (length == 0) break;
            char[] buf = string.substring(pos, pos + partLength).toCharArray();
            int len = buf.length;
            for (int i = 0; i < len; i++) {
                int char_ = buf[i];
                char_ ^= (key ^ (i % 7 != 0 ? (i % 7 != 1 ? (i % 7 != 2 ? (i % 7 != 3 ? (i % 7 != 4 ? (i % 7 != 5 ? 96 : 67) : 33) : 58) : 122) : 18) : 54));
                buf[i] = (char) char_;
            }
            values[idx++] = new String(buf).intern();
            pos += partLength;
            if (pos < length) {
                partLength = string.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            string = "";
            length = string.length();
            partLength = 7;
            pos = -1;
            key = 40;
            secondPart = true;
        }
        fieldKeys = values;
        evaluationCount = 0L;
    }

    /**
     * Places the source in the model.
     *
     * @param model   The model containing the wave field(s).
     * @param sourceX The source x coordinate.
     * @param sourceY The source y coordinate.
     * @param sourceZ The source z coordinate.
     * @param dt      The time step in milliseconds.
     */
    public void placeSource(GridGeometry model, double sourceX, double sourceY, double sourceZ, double dt) {
        try {
            int na = model.getSizeX();
            int nc = model.getSizeZ();

            int nb = model.getSizeY();
            sourceX -= model.originX();
            sourceY -= model.originY();
            sourceZ -= model.originZ();

            // Restarts the wavelet clock so the source pulse begins again from time zero.
            elapsedTime = 0.0d;
            // Converts milliseconds to seconds, so dt = 0.25 gives 0.00025.
            timeStep = 0.001 * dt;
            // Subtracting the origin, dividing by spacing and truncating after adding 0.5 rounds
            // to the nearest cell. With spacing 10, an offset of 24 gives 2.9, hence 2, while 25
            // gives 3. The clamps keep the index between 0 and size-1.
            this.sourceX = (int) (0.5d + sourceX / model.getSpacing());
            this.sourceX = Math.max(0, this.sourceX);
            this.sourceX = Math.min(na - 1, this.sourceX);
            // The z coordinate is clamped to getSizeZ and the y coordinate to getSizeY, so the
            // indices line up with the last and middle array dimensions.
            this.sourceY = (int) (0.5d + sourceZ / model.getSpacing());
            this.sourceY = Math.max(0, this.sourceY);
            this.sourceY = Math.min(nc - 1, this.sourceY);
            this.sourceZ = (int) (0.5d + sourceY / model.getSpacing());
            this.sourceZ = Math.max(0, this.sourceZ);
            this.sourceZ = Math.min(nb - 1, this.sourceZ);
            // Initialize the wave field.
            model.setScalar(fieldKeys[12], 0.0f);
            model.setScalar(fieldKeys[8], 0.0f);
            model.setScalar(fieldKeys[14], 0.0f);
            model.getField(fieldKeys[1]);
        } catch (final Exception e) {
            // Errors are only printed, so a failure can leave the source moved but the scalars not
            // reset.
            e.printStackTrace();
        }
    }

    /**
     * Runs a simulation using the Wave equation.
     *
     * @param model  The model containing the wave field(s).
     * @param time   The time to run the simulation for, in milliseconds.
     * @param nsteps The simulation only runs when this is 0.
     */
    public void simulate(GridGeometry model, double time, int nsteps) throws Exception {
        // When this marker is null the loop below stops after a single step.
        String token = GridGeometry.currentMarker();
        try {
            int na = model.getSizeX();
            int nc = model.getSizeZ();
            int nb = model.getSizeY();
            model.getField(fieldKeys[3]);
            model.getField(fieldKeys[2]);
            model.getField(fieldKeys[18]);
            try {
                // These checks mean initWindows must run first. Because passThrough returns its
                // argument, each exception is rethrown unchanged, printed by the outer catch and
                // thrown again to the caller.
                if (na != xWindow.length) {
                    throw new Exception(fieldKeys[11]);
                }
            } catch (final Exception e) {
                throw passThrough(e);
            }
            try {
                if (nc != yWindow.length) {
                    throw new Exception(fieldKeys[4]);
                }
            } catch (final Exception e) {
                throw passThrough(e);
            }
            try {
                if (nb != zWindow.length) {
                    throw new Exception(fieldKeys[4]);
                }
            } catch (final Exception e) {
                throw passThrough(e);
            }

            // Evolve the field in time.
            if (nsteps == 0) {
                // Converts time from milliseconds to seconds and truncates, so time 100 with
                // timeStep 0.00025 gives about 400 steps, with any fractional step dropped. No
                // steps run unless nsteps is 0.
                int steps = (int) (0.001 * time / timeStep);
                for (int t = 0; t < steps; t++) {
                    try {
                        updateField(model);
                        elapsedTime += timeStep;
                        if (token == null) {
                            return;
                        }
                    } catch (final Exception e) {
                        throw passThrough(e);
                    }
                }
            }
        } catch (final Exception e) {
            // Unlike the other methods, this one prints the exception and also rethrows it.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The seismic wavelet generator, a Gaussian-windowed cosine centred at 0.02.
     *
     * @param time The time of the wavelet to specify.
     * @return The value of the wavelet function at the specified time.
     */
    public static float sourceWavelet(double time) {
        try {
            // The angular frequency 50π gives a 25 Hz cosine.
            double omega = 50.0d * Math.PI;
            // The decay rate is chosen so the envelope exp(-a·s²) falls to exactly 0.2 at s = 0.04
            // s, since a·0.0016 = ln 5. At s = 0, where time is 0.02, the wavelet equals 1.
            double a = -Math.log(0.2d) / 0.0016;
            double tdiff = 0.0200;
            // Cosine and the squared term are both even, so the absolute value leaves the result
            // unchanged and the pulse is symmetric about 0.02 s.
            double shifted = Math.abs(tdiff - time);
            double value = Math.cos(omega * shifted) * Math.exp(-a * shifted * shifted);
            evaluationCount++;
            return (float) value;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    /**
     * Updates the model's field using a 2ND order finite-difference algorithm.
     *
     * @param model The model containing the acoustic wave field to be updated.
     */
    public void updateField(GridGeometry model) {
        String token = GridGeometry.currentMarker();
        try {
            int na = model.getSizeX();
            int nc = model.getSizeZ();
            int nb = model.getSizeY();
            double d = model.getSpacing();
            // Three time levels are held in separate model fields, and vpGrid supplies the
            // per-cell velocity; the other getField results are not used.
            float[][][] future = model.getField(fieldKeys[10]);
            float[][][] present = model.getField(fieldKeys[12]);
            float[][][] past = model.getField(fieldKeys[15]);
            model.getField(fieldKeys[9]);
            float[][][] vpGrid = model.getField(fieldKeys[1]);
            model.getField(fieldKeys[13]);
            model.getField(fieldKeys[0]);
            float max = 0.0f;
            // Shifts the time levels for every cell: the old present becomes past, and the last
            // computed future, scaled by the product of the three tapers, becomes present.
            // Repeating this each step compounds the taper, so an edge cell with weight 0.914
            // keeps 0.914^n of its value after n steps.
            for (int i = 0; i < na; i++) {
                if (token == null) {
                    return;
                }
                for (int k = 0; k < nb; k++) {
                    float rowMax = 0.0f;
                    for (int j = 0; j < nc; j++) {
                        final float p = xWindow[i] * yWindow[j] * zWindow[k];
                        past[i][k][j] = present[i][k][j];
                        present[i][k][j] = p * future[i][k][j];
                        max = Math.max(max, Math.abs(present[i][k][j]));
                        rowMax = Math.max(rowMax, Math.abs(present[i][k][j]));
                    }
                }
            }
            // Both levels are set to the same wavelet value, so at the source 2·present − past
            // reduces to that value before the Laplacian term is added.
            past[this.sourceX][this.sourceZ][this.sourceY] = 1000.0f * sourceWavelet(elapsedTime);
            present[this.sourceX][this.sourceZ][this.sourceY] = 1000.0f * sourceWavelet(elapsedTime);
            // The squared ratio times v² is the stencil weight; v = 2000, timeStep 0.00025 and
            // spacing 10 give 0.05² = 0.0025.
            final double ratio = timeStep / d;

            // Second-order leapfrog step future = 2·present − past + v²Δt²/h²·∇²present over
            // interior cells only. Cells on the outer faces are never written and keep their
            // previous future values, so each axis needs at least three cells for any update.
            for (int x = 1; x < na - 1; ++x) {
                if (token == null) {
                    break;
                }
                for (int z = 1; z < nb - 1; ++z) {
                    for (int y = 1; y < nc - 1; ++y) {
                        final float vel = vpGrid[x][z][y];
                        final float coeff = (float) (vel * vel * ratio * ratio);
                        final float hA = 2.0f * present[x][z][y] - past[x][z][y];
                        final float dX = present[x + 1][z][y] - 2.0f * present[x][z][y] + present[x - 1][z][y];
                        final float dY = present[x][z + 1][y] - 2.0f * present[x][z][y] + present[x][z - 1][y];
                        final float dZ = present[x][z][y + 1] - 2.0f * present[x][z][y] + present[x][z][y - 1];
                        future[x][z][y] = hA + coeff * (dX + dY + dZ);
                        if (x == this.sourceX && z == this.sourceZ) {
                            // Nothing is changed at the source column.
                        }
                    }
                }
            }
        } catch (final Exception e) {
            // Exceptions, including an out-of-range index from tapers shorter than the grid, are
            // printed and the step is silently skipped.
            e.printStackTrace();
        }
    }

    /**
     * Updates the model's field using a 4TH order finite-difference algorithm.
     *
     * @param model The model containing the acoustic wave field to be updated.
     */
    public void updateFieldFourthOrder(GridGeometry model) {
        String token = GridGeometry.currentMarker();
        try {
            int na = model.getSizeX();
            int nc = model.getSizeZ();
            int nb = model.getSizeY();
            double d = model.getSpacing();
            // Uses a different set of fields from updateField and adds a fourth, factor, whose
            // Laplacian enters the stencil; no source is injected here.
            float[][][] future = model.getField(fieldKeys[16]);
            float[][][] present = model.getField(fieldKeys[9]);
            float[][][] past = model.getField(fieldKeys[6]);
            float[][][] factor = model.getField(fieldKeys[12]);
            float[][][] vpGrid = model.getField(fieldKeys[5]);
            model.getField(fieldKeys[7]);
            model.getField(fieldKeys[17]);
            float max = 0.0f;
            // Same level shift and taper scaling as updateField. The loops nest over the sizeZ
            // index before the sizeY index, but the same cells are visited.
            for (int i = 0; i < na; i++) {
                if (token == null) {
                    break;
                }
                for (int j = 0; j < nc; j++) {
                    for (int k = 0; k < nb; k++) {
                        final float p = xWindow[i] * yWindow[j] * zWindow[k];
                        past[i][k][j] = present[i][k][j];
                        present[i][k][j] = p * future[i][k][j];
                        max = Math.max(max, Math.abs(present[i][k][j]));
                    }
                }
            }
            final double ratio = timeStep / d;

            // Leaves a two-cell margin on every face, so cells within two of an edge keep their
            // old future values and each axis needs at least five cells.
            for (int x = 2; x < na - 2; ++x) {
                if (token == null) {
                    break;
                }
                for (int y = 2; y < nc - 2; ++y) {
                    for (int z = 2; z < nb - 2; ++z) {
                        final float vel = vpGrid[x][z][y];
                        final double coeff = vel * vel * ratio * ratio;
                        final float hA = 2.0f * present[x][z][y] - past[x][z][y];
                        // Adds the 7-point second differences of factor and of present along all
                        // three axes.
                        final float laplacian = factor[x + 1][z][y] - 2.0f * factor[x][z][y] + factor[x - 1][z][y]
                                + present[x + 1][z][y] - 2.0f * present[x][z][y] + present[x - 1][z][y]
                                + factor[x][z + 1][y] - 2.0f * factor[x][z][y] + factor[x][z - 1][y]
                                + present[x][z + 1][y] - 2.0f * present[x][z][y] + present[x][z - 1][y]
                                + factor[x][z][y + 1] - 2.0f * factor[x][z][y] + factor[x][z][y - 1]
                                + present[x][z][y + 1] - 2.0f * present[x][z][y] + present[x][z][y - 1];
                        final float lA = 0.25f;
                        final float h2 = 0.0f;
                        // aP works out to 0.5, so the update uses the average of the two
                        // Laplacians, scaled by the v²Δt²/h² weight.
                        final double aP = 2.0f * (lA - h2);
                        future[x][z][y] = (float) (hA + coeff * (aP * laplacian));
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and initializes the tapering windows applied at the edges of the finite-difference grid.
     *
     * @param model  The model containing the acoustic wave field to be updated.
     * @param width  The taper width in cells.
     * @param factor Controls the decay rate of the taper.
     */
    public void initWindows(GridGeometry model, int width, double factor) {
        String token = GridGeometry.currentMarker();
        try {
            int na = model.getSizeX();
            int nc = model.getSizeZ();
            int nb = model.getSizeY();
            // Arrays are replaced only when the size differs, and every entry is then rewritten by
            // the loops below.
            if (xWindow.length != na) {
                try {
                    xWindow = new float[na];
                } catch (final Exception e) {
                    throw passThrough(e);
                }
            }
            if (yWindow.length != nc) {
                try {
                    yWindow = new float[nc];
                } catch (final Exception e) {
                    throw passThrough(e);
                }
            }
            if (zWindow.length != nb) {
                try {
                    zWindow = new float[nb];
                } catch (final Exception e) {
                    throw passThrough(e);
                }
            }
            // Interior cells keep weight 1, while cells within width of either end get a Gaussian
            // weight. When the grid is narrower than 2·width, the right-hand formula is applied
            // last and wins.
            for (int i = 0; i < nc; i++) {
                try {
                    yWindow[i] = 1.0f;
                    if (token != null) {
                        if (i >= width && i < nc - width) {
                            continue;
                        }
                    } else {
                        break;
                    }
                } catch (final Exception e) {
                    throw passThrough(e);
                }
                if (i < width) {
                    // With width 20 and factor 0.015, cell 0 gets exp(-0.3²) ≈ 0.914 and cell 19
                    // gets exp(-0.015²) ≈ 0.99978.
                    yWindow[i] = (float) Math.exp(-(factor * (width - i)) * (factor * (width - i)));
                }
                if (i >= nc - width) {
                    // The distance is counted from nc-width-1, so with nc = 100 and width 20, cell
                    // 99 is at distance 20 and gets the same 0.914 as cell 0, which makes the
                    // taper symmetric.
                    yWindow[i] = (float) Math.exp(-(factor * (i - (nc - width - 1))) * (factor * (i - (nc - width - 1))));
                }
            }
            // Gives the same weights as the y loop, written with the left-side check inside the
            // try block.
            for (int i = 0; i < na; i++) {
                try {
                    xWindow[i] = 1.0f;
                    if (token == null) {
                        break;
                    }
                    if (i < width) {
                        xWindow[i] = (float) Math.exp(-(factor * (width - i)) * (factor * (width - i)));
                    }
                } catch (final Exception e) {
                    throw passThrough(e);
                }
                if (i >= na - width) {
                    xWindow[i] = (float) Math.exp(-(factor * (i - (na - width - 1))) * (factor * (i - (na - width - 1))));
                }
            }
            // Same tapering along the getSizeY axis, which the field arrays index in their middle
            // dimension.
            for (int i = 0; i < nb; i++) {
                try {
                    zWindow[i] = 1.0f;
                    if (token == null) {
                        break;
                    }
                    if (i < width) {
                        zWindow[i] = (float) Math.exp(-(factor * (width - i)) * (factor * (width - i)));
                    }
                } catch (final Exception e) {
                    throw passThrough(e);
                }
                if (i >= nb - width) {
                    zWindow[i] = (float) Math.exp(-(factor * (i - (nb - width - 1))) * (factor * (i - (nb - width - 1))));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same exception object, so `throw passThrough(e)` rethrows it with its original
     * type and stack trace.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }

}
