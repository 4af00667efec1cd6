/*
 * Validates a DelayTimeProcessorSettings object at construction and works out whether polygon
 * filtering applies inside or outside the polygon. The constructor rejects settings whose valid
 * flag is false, then any nonzero mode, each with a message from the static table. It then reads
 * the polygon options from the shared RefractionContext. When the selected option equals the
 * velocity option, ignoring case, it passes the first velocity column name, the polygon and the
 * usage to ColumnChecks.checkColumn. Each failure is added to ExceptionMonitor before it is
 * rethrown.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.PolygonUsage;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeProcessor
{
    protected DelayTimeProcessorSettings settings;

    /**
     * The inner catches rethrow unchanged, so only the outer catch records an exception, once per
     * failure.
     */
    public DelayTimeProcessor(final DelayTimeProcessorSettings settings) throws Exception {
        try {
            final RefractionContext refractionContext = RefractionContext.getInstance();
            try {
                this.settings = settings;
                if (!this.settings.valid) {
                    throw new Exception(DelayTimeProcessor.messages[0]);
                }
            }
            catch (Exception e) {
                throw e;
            }
            try {
                if (this.settings.mode != 0) {
                    throw new Exception(DelayTimeProcessor.messages[1]);
                }
            }
            catch (Exception e2) {
                throw e2;
            }
            try {
                // Both flags are false when polygon options are disabled, and at most one can be
                // true because polygonUsage cannot equal both Inside and Outside.
                this.inside = (refractionContext.getPolygonOptions().isEnabled() && settings.polygonUsage == PolygonUsage.Inside);
                this.outside = (refractionContext.getPolygonOptions().isEnabled() && settings.polygonUsage == PolygonUsage.Outside);
            }
            catch (Exception e3) {
                throw e3;
            }
            // A null selectedOption throws NullPointerException here, which the outer catch
            // records and rethrows.
            if (this.settings.selectedOption.equalsIgnoreCase(this.settings.velocityOption)) {
                try {
                    ColumnChecks.checkColumn(Pecos.getColNameVel(0), this.settings.polygon, settings.polygonUsage);
                }
                catch (Exception e4) {
                    throw e4;
                }
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Field initializers such as this run before the constructor body, even though they appear
     * after it.
     */
    protected DelayTimeState state = new DelayTimeState();

    protected boolean inside;

    protected boolean outside;

    /**
     * Index 0 is used for invalid settings and index 1 for a nonzero mode.
     */
    private static final String[] messages;

    static {
        // the messages are stored XOR-encoded and decoded once at class load
        final String[] decoded = new String[2];
        int index = 0;
        final String packed = "";
        final int packedLength = "".length();
        char chunkLength = '!';
        int pos = -1;
        while (true) {
            ++pos;
            if (packedLength == 0) break;
            final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; ++n) {
                final int mask;
                switch (n % 7) {
                    case 0: mask = 105; break;
                    case 1: mask = 26; break;
                    case 2: mask = 78; break;
                    case 3: mask = 66; break;
                    case 4: mask = 103; break;
                    case 5: mask = 41; break;
                    default: mask = 19; break;
                }
                // Single run with the fixed key 117 combined with the cycling mask; e.g. position
                // 0 uses 117 ^ 105 = 28.
                chars[n] = (char)(chars[n] ^ (117 ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        messages = decoded;
    }
}
