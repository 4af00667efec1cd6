/*
 * Panel that counts, for each bin of a binning grid, the trace rows whose offset falls in a chosen
 * range. Pressing run reads the offset bounds from the text fields and scans the trace table with
 * the inner accumulator, which adds one hit per accepted row to the grid's value array while
 * progress is shown in the bar. After the scan, listeners are notified through broadcast. The
 * enable checkbox controls whether getGrid returns the grid, and toggling it also broadcasts so
 * listeners read the grid again.
 */
package com.BrasaLin.Windows.JDBC;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.AbstractTraceScanner;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class TraceScanPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor
{
    /**
     * Other components register here; broadcast fires after each scan and on each enable toggle.
     */
    public GenericObjectListener listeners() { return listeners; }
    protected GenericObjectListener listeners = new GenericObjectListener();

    protected JCheckBox enableCheckBox;
    protected JTextField minOffsetField;
    protected JTextField maxOffsetField;
    protected JCheckBox requireFullCoverageCheckBox;
    protected JProgressBar progressBar;
    protected JButton runButton;

    /**
     * Grid filled by the most recent scan; it is null until runScan first runs.
     */
    protected BinningGrid grid;

    public TraceScanPanel()
    {
        super(Direction.Vertical, 0, null);
        enableCheckBox = new JCheckBox(STRINGS[4]);
        minOffsetField = new JTextField("");
        maxOffsetField = new JTextField(STRINGS[0]);
        requireFullCoverageCheckBox = new JCheckBox(STRINGS[5]);
        progressBar = new JProgressBar();

        try
        {
            addComponent(enableCheckBox, 0);
            enableCheckBox.addActionListener(this);
            GridLayoutWidget layout = createGridLayoutWidget(0, 0);
            layout.addSimple(0, new JLabel(STRINGS[3]), minOffsetField);
            layout.addSimple(1, new JLabel(STRINGS[1]), maxOffsetField);
            layout.addSimple(2, new JLabel(" "), requireFullCoverageCheckBox);
            runButton = createButton(STRINGS[2], this, 0);
            addComponent(progressBar, 0);
            // With a range of 0 to 1000, percentDone from 0 to 100 is shown in tenths of a
            // percent; for example, 42.5 becomes 425.
            progressBar.setMaximum(10 * 100);
            progressBar.setMinimum(0);
            addStretch(10);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * The scanner calls this during the scan. The scan runs on the event thread from
     * actionPerformed, so paintImmediately repaints a fixed rectangle of the bar straight away
     * instead of waiting for a normal repaint.
     */
    @Override
    public void setPercentDone(double percentDone)
    {
        try
        {
            if (progressBar != null)
            {
                progressBar.setValue((int)(percentDone * 10));
                progressBar.paintImmediately(0, 0, 777, 33);
            }
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    public void setMessage(String s)
    {
    }

    /**
     * Returns null while the enable box is unchecked, so callers see a disabled panel as having no
     * grid; otherwise returns the last scanned grid, which may itself be null.
     */
    public BinningGrid getGrid()
    {
        try
        {
            if (!enableCheckBox.isSelected())
                return null;
            return grid;
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
        return null;
    }

    /**
     * The grid is taken from the context and filled in place: hits are added onto its existing
     * values, and nothing here clears them first.
     */
    protected void runScan()
    {
        try
        {
            grid = RefractionContext.getInstance().getBinningGrid();
            // Checking enable makes getGrid return the new result.
            enableCheckBox.setSelected(true);

            // The bounds passed for the maximum depend on the minimum: with minOffset 500, the
            // range passed is 501 to 100500, with 30000 as the fallback.
            double minOffset = Tools_Widget.extractDouble(minOffsetField, 0.0, 0.0, 100 * 1000.0);
            double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 30 * 1000.0, minOffset + 1.0, minOffset + 100 * 1000.0);

            HitCountAccumulator accumulator = new HitCountAccumulator(minOffset, maxOffset, requireFullCoverageCheckBox.isSelected(), grid);
            ITraceTable traceTable = RefractionContext.getInstance().getTraceSource().traceTable();
            accumulator.scan(traceTable, this);

            // The bar is reset after the scan finishes, and then listeners are told the grid has
            // changed.
            progressBar.setValue(0);
            listeners.broadcast(this, null);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            if (actionEvent.getSource() == runButton)
                runScan();
            else if (actionEvent.getSource() == enableCheckBox)
                listeners.broadcast(this, null);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Required by the listener interface; this panel does not act on any broadcast.
     */
    @Override
    public void handleGenericObjectListener(Object ownerObject, Object I_info)
    {
    }

    /**
     * Per-row counter; the fields offset, amplitude, cmp_x and cmp_y come from
     * AbstractTraceScanner and are read for each row.
     */
    protected class HitCountAccumulator extends AbstractTraceScanner
    {
        protected double minOffset;
        protected double maxOffset;
        protected BinningGrid grid;
        protected boolean requireFullCoverage;

        public HitCountAccumulator(double minOffset, double maxOffset,
                                   boolean requireFullCoverage, BinningGrid grid)
        {
            try
            {
                this.minOffset = minOffset;
                this.maxOffset = maxOffset;
                this.grid = grid;
                this.requireFullCoverage = requireFullCoverage;
            }
            catch(Exception e) { ExceptionMonitor.add(e); }
        }

        @Override
        public void processRow() throws Exception
        {
            try
            {
                // The offset range is half-open: with bounds 0 and 30000, an offset of 0 is
                // counted and an offset of 30000 is rejected.
                if (offset < minOffset || offset >= maxOffset)
                    return;
                // When full coverage is required, rows with amplitude below 1.0 are dropped.
                if (requireFullCoverage && amplitude < 1.0f)
                    return;

                // inlineIndex and crosslineIndex are read from the grid after its location is set
                // here.
                grid.setWorldLocation(cmp_x, cmp_y);
                float[][] hits = grid.getValues();

                int inline = grid.inlineIndex;
                int crossline = grid.crosslineIndex;
                // Points that fall outside the grid are skipped instead of being used to index the
                // array.
                if (inline < 0) return;
                if (inline >= grid.numInline()) return;
                if (crossline < 0) return;
                if (crossline >= grid.numCrossline()) return;

                hits[inline][crossline] += 1.0f;
            }
            catch(Exception e) { ExceptionMonitor.add(e); }
        }

        /**
         * Nothing to finish, because the counts are already in the grid's array.
         */
        @Override
        public void finish() throws Exception
        {
        }
    }
/**
 * Holds the panel's labels and default field text, set once by the static block below.
 */
private static final String[] STRINGS;
// Decodes the string table.
static { String[] decoded = new String[6]; int decodedIndex = 0; String encoded = ""; int encodedLength = encoded.length(); char chunkWidth = 5; int pos = -1; outer: while (true) { int seed = 16;  pos ++; if (encodedLength == 0) { STRINGS = decoded; break outer; } String chunk = encoded.substring(pos, pos + chunkWidth); int state = 0 - 1; while (true) { int mode = state; state = 0 - 1; char[] chars = chunk.toCharArray(); int charCount = chars.length; char[] charsRef = chars; int seedRef = seed; int charIdx = 0; while (true) { int count = charCount; char[] chars2 = charsRef; int seed2 = seedRef; charCount = count; if (count <= charIdx) break; char[] chars3 = charsRef; int seed3 = seedRef; int idx = charIdx; char ch = chars3[idx]; int mask; switch (charIdx % 7) { case 0: mask = 58;break; case 1: mask = 16;break; case 2: mask = 69;break; case 3: mask = 27;break; case 4: mask = 118;break; case 5: mask = 115;break; default: mask = 115; break; } chars3[idx] = (char) (ch ^ (seed3 ^ mask)); charIdx ++; } String value = new String(charsRef).intern(); int seed2 = charCount; switch (mode) { case 0: decoded[decodedIndex++] = value; pos += chunkWidth; if (pos < encodedLength) { chunkWidth = encoded.charAt(pos); break; } STRINGS = decoded; break outer; default: decoded[decodedIndex++] = value; pos += chunkWidth; if (pos < encodedLength) { chunkWidth = encoded.charAt(pos); continue outer; } encoded = ""; encodedLength = encoded.length(); chunkWidth = 26; pos = -1; } seed = 122;  pos ++; chunk = encoded.substring(pos, pos + chunkWidth); state = 0; } } }
}
