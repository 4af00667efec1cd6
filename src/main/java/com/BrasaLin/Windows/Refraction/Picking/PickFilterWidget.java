/*
 * Builds a vertical panel of four mutually exclusive trace-filter modes (every trace, a header
 * value range, a delay-time header value, a hybrid GLI header value) and applies the chosen mode
 * to an ensemble. countMatchingTraces returns how many traces pass, and updateTraceFlags writes
 * the result into each trace's paintInfo included and marked flags. Radio clicks, Enter in the
 * min/max fields, combo changes and changes relayed from the key selector are all forwarded to one
 * broadcaster as a (this, null) notification. The programmatic setters raise suppressEvents while
 * they change controls, so combo item events stay silent and at most one broadcast is sent, by the
 * setter itself.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Refraction.Picking.PickPlaneEnum;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.HybridGLI.HybridGliSource;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;
import com.BrasaLin.Windows.Ensemble.EnsembleKeyWidget;
import com.BrasaLin.Windows.Shared.HelpTextBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

//Widget that selects which traces of an ensemble pass the filter, using one of four modes.
public class PickFilterWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, MouseListener
{
    /**
     * The four radios join radioGroup, so at most one is selected at a time; the selected one
     * picks the branch taken in countMatchingTraces and updateTraceFlags.
     */
    protected JRadioButton allRadio;
    protected JRadioButton rangeRadio;
    protected JRadioButton headerRadio;
    protected JRadioButton hybridRadio;
    protected ButtonGroup radioGroup;
    /**
     * Starts as Shot and is also pushed into ensembleSelector by setPickPlane.
     */
    protected PickPlaneEnum pickPlane;
    protected LinearLayoutWidget headerRow;
    /**
     * Index 0 is the catch-all choice, where any positive header value passes; indices 1 to 9
     * require the header value to equal the index exactly.
     */
    protected JComboBox<String> headerCombo;
    protected LinearLayoutWidget hybridRow;
    /**
     * Same index rule as headerCombo, applied to the hybrid header written by the hybrid GLI
     * delay-time calculator.
     */
    protected JComboBox<String> hybridCombo;
    /**
     * Holds the key selector and the min/max row; it is enabled only while rangeRadio is selected.
     */
    protected LinearLayoutWidget rangePanel;
    protected EnsembleKeyWidget ensembleSelector;
    protected JTextField minField;
    protected JTextField maxField;
    protected HelpTextBinder helpBinder;
    /**
     * Notifies registered listeners with this widget as sender and null data whenever the filter
     * may have changed.
     */
    protected GenericObjectListener broadcaster;
    /**
     * True only while a programmatic setter runs; itemStateChanged checks it to skip broadcasting,
     * and the setters clear it in finally blocks.
     */
    protected boolean suppressEvents;

    //implementation

    public PickFilterWidget(String title)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, title);

        // The static initializer fills stringTable before any constructor runs, so these lookups
        // read a filled table.
        this.allRadio = new JRadioButton(stringTable[28]);
        this.rangeRadio = new JRadioButton(stringTable[17]);
        this.headerRadio = new JRadioButton(stringTable[12]);
        this.hybridRadio = new JRadioButton(stringTable[0]);
        this.radioGroup = new ButtonGroup();
        this.pickPlane = PickPlaneEnum.Shot;
        this.headerCombo = new JComboBox<String>();
        this.hybridCombo = new JComboBox<String>();
        this.minField = new JTextField("");
        this.maxField = new JTextField(stringTable[11]);
        this.helpBinder = new HelpTextBinder();
        this.broadcaster = new GenericObjectListener();

        this.suppressEvents = false;

        // Any failure while building is reported to ExceptionMonitor rather than thrown, so
        // construction always returns, possibly with a partly built panel.
        try
        {
            //create the selectors and text boxes

            this.ensembleSelector = new EnsembleKeyWidget(3, stringTable[9]);
            // Key changes made in the selector reach handleGenericObjectListener, which
            // rebroadcasts them as changes of this widget.
            this.ensembleSelector.getBroadcaster().addListener(this);

            //assemble the radio buttons and their listeners

            this.radioGroup.add(this.allRadio);
            this.radioGroup.add(this.rangeRadio);
            this.radioGroup.add(this.headerRadio);
            this.radioGroup.add(this.hybridRadio);

            // A JTextField fires an action event when Enter is pressed, so editing a bound only
            // triggers a broadcast after Enter.
            this.minField.addActionListener(this);
            this.maxField.addActionListener(this);

            // Radio clicks go to actionPerformed, which also enables or disables rangePanel to
            // match the new mode.
            this.allRadio.addActionListener(this);
            this.rangeRadio.addActionListener(this);
            this.headerRadio.addActionListener(this);
            this.hybridRadio.addActionListener(this);

            //assemble the all traces widget

            this.addComponent(this.allRadio, 0);
            // A new widget therefore starts in the mode that passes every trace.
            this.allRadio.setSelected(true);
            this.createGapLabel(20);

            //assemble the header filter widget

            this.addComponent(this.headerRadio, 0);
            this.headerRow = this.createHorizontal(0, null, 0);

            this.headerRow.addComponent(new JLabel(stringTable[6]), 0);
            this.headerRow.addComponent(this.headerCombo, 10);

            String preferredLabel = stringTable[5];
            // Item i of the combo is the formatted label for value i, so the selected index is the
            // header value that must match; for example, index 3 keeps only traces whose header
            // holds 3.
            this.headerCombo.addItem(preferredLabel);
            for (int i = 1; i < 10; i++)
                this.headerCombo.addItem(String.format(stringTable[29], i));

            this.headerCombo.setSelectedIndex(0);
            // The listener is attached after the initial selection, so setting index 0 here does
            // not broadcast.
            this.headerCombo.addItemListener(this);
            this.createGapLabel(20);

            //assemble the hybrid filter widget

            this.addComponent(this.hybridRadio, 0);
            this.hybridRow = this.createHorizontal(0, null, 0);

            this.hybridRow.addComponent(new JLabel(stringTable[22]), 0);
            this.hybridRow.addComponent(this.hybridCombo, 10);

            // Built the same way as headerCombo: a catch-all entry at index 0, then entries 1 to
            // 9.
            this.hybridCombo.addItem(stringTable[3]);
            for (int i = 1; i < 10; i++)
                this.hybridCombo.addItem(String.format(stringTable[26], i));

            this.hybridCombo.setSelectedIndex(0);
            // Attached after the initial selection for the same reason as headerCombo.
            this.hybridCombo.addItemListener(this);
            this.createGapLabel(20);

            //assemble the range filter widget

            this.addComponent(this.rangeRadio, 0);

            this.rangePanel = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
            this.rangePanel.addComponent(this.ensembleSelector, 0);

            LinearLayoutWidget minMaxRow = this.rangePanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

            minMaxRow.addComponent(new JLabel(stringTable[7]), 0);
            minMaxRow.addComponent(this.minField, 10);
            minMaxRow.addComponent(new JLabel(stringTable[16]), 0);
            minMaxRow.addComponent(this.maxField, 10);

            // allRadio is selected at this point, so the range controls start disabled.
            this.rangePanel.setEnabled(this.rangeRadio.isSelected());

            this.addStretch(10);

            //small font

            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            //register the widgets with the binder

            this.helpBinder.bind(stringTable[25], this.headerCombo, 0);
            this.helpBinder.bind(stringTable[4], this.hybridCombo, 0);
            this.helpBinder.bind(stringTable[18], 0);
            this.helpBinder.bind(stringTable[15], this.allRadio);
            this.helpBinder.bind(stringTable[15], this.headerRadio);
            this.helpBinder.bind(stringTable[15], this.hybridRadio);
            this.helpBinder.bind(stringTable[15], this.rangeRadio);
            this.helpBinder.bind(stringTable[23], this.ensembleSelector, stringTable[10], stringTable[13]);
            this.helpBinder.bind(stringTable[24], this.minField, "");
            this.helpBinder.bind(stringTable[27], this.maxField, stringTable[2]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public boolean isHeaderMode()
    {
        return this.headerRadio.isSelected();
    }

    /**
     * Loads the bound controls from the subtree named by stringTable[8]; a missing subtree or a
     * load error is only reported.
     */
    public void loadSettings(ParameterTree pt)
    {
        try
        {
            this.helpBinder.load(pt.ParameterTree_get(stringTable[8]));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void reset()
    {
        try
        {
            this.helpBinder.reset();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Counts the traces that pass the selected mode; null input, no selected mode, and any
     * exception all yield 0, and in the all mode the count is simply traceCount.
     */
    public int countMatchingTraces(Ensemble ensemble)
    {
        try
        {
            if (ensemble == null)
                return 0;

            if (this.allRadio.isSelected())
                return ensemble.traceCount();

            // In the hybrid mode, the calculator must hold at least one entry, otherwise the count
            // is 0 before any header is written.
            if (this.hybridRadio.isSelected())
            {
                HybridGliSource hybrid = RefractionContext.getInstance().getHybridGli();
                if (hybrid.getDelayTimeCalculator().count() < 1)
                    return 0;

                DelayTimeCalculator calc = hybrid.getDelayTimeCalculator();
                // The header is written into the ensemble first, so the dictionary lookup below
                // finds the entry that was just written.
                calc.writeHeader(ensemble, stringTable[21]);

                String key = stringTable[10];
                if (ensemble.dictionary().containsEntry(key, stringTable[21]) == false)
                    return 0;

                // The selected combo index is used directly as the header value wanted.
                int preferred = this.hybridCombo.getSelectedIndex();
                int idx = ensemble.dictionary().getEntryIndex(key, stringTable[21]);
                int nkeep = 0;
                for (int i = 0; i < ensemble.traceCount(); i++)
                {
                    EnsembleTrace item = ensemble.trace(i);
                    int val = item.header().getInt(idx);
                    // Cleared before the tests, so every rejected trace ends with included false
                    // and only matches are set back to true.
                    item.paintInfo.included = false;
                    // Values of zero or below never pass, even with the catch-all index 0; for
                    // example, with index 0 the values 2, 0 and -1 keep only the first, and with
                    // index 2 only values equal to 2 are kept.
                    if (val <= 0)
                        continue;
                    if (val != preferred && preferred != 0)
                        continue;
                    nkeep++;
                    item.paintInfo.included = true;
                }
                return nkeep;
            }

            // The header mode needs at least one delay-time calculator entry and reads an existing
            // header entry without writing one; matches are flagged through marked, while included
            // is cleared on every trace.
            if (this.headerRadio.isSelected())
            {
                DelayTimeContext context = RefractionContext.getInstance().getDelayTimeContext();
                if (context.getCalculator().count() < 1)
                    return 0;

                String key = stringTable[10];
                if (ensemble.dictionary().containsEntry(key, stringTable[19]) == false)
                    return 0;

                int preferred = this.headerCombo.getSelectedIndex();
                int idx = ensemble.dictionary().getEntryIndex(key, stringTable[19]);
                int nkeep = 0;
                for (int i = 0; i < ensemble.traceCount(); i++)
                {
                    EnsembleTrace item = ensemble.trace(i);
                    int val = item.header().getInt(idx);
                    item.paintInfo.included = false;
                    item.paintInfo.marked = false;
                    if (val <= 0)
                        continue;
                    if (val != preferred && preferred != 0)
                        continue;
                    nkeep++;
                    item.paintInfo.marked = true;
                }
                return nkeep;
            }

            // The range mode only counts; it leaves the trace flags as they were.
            if (this.rangeRadio.isSelected())
            {
                String dictionaryKey = this.ensembleSelector.getStartKey();
                String itemKey = this.ensembleSelector.getEndKey();
                if (ensemble.dictionary().containsEntry(dictionaryKey, itemKey) == false)
                    return 0;

                int idx = ensemble.dictionary().getEntryIndex(dictionaryKey, itemKey);
                // Both bounds go through Tools_Widget.extractDouble with a default of 0.0 and
                // limits of -1.0e30 and 1.0e30.
                double min = Tools_Widget.extractDouble(this.minField, 0.0, -1.0e30, 1.0e30);
                double max = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0e30, 1.0e30);
                int nkeep = 0;
                for (int i = 0; i < ensemble.traceCount(); i++)
                {
                    EnsembleTrace item = ensemble.trace(i);
                    double val = item.header().getDouble(idx);
                    // Both bounds are inclusive and the tests are written negated, so a NaN header
                    // value fails; for example, with min 10 and max 20, the values 10 and 20 pass
                    // and 20.5 does not, and if min is above max nothing passes.
                    if (!(val >= min))
                        continue;
                    if (!(val <= max))
                        continue;
                    nkeep++;
                }
                return nkeep;
            }

            return 0;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return 0;
    }

    /**
     * Sets both flags to true on every trace first, so the all mode, a missing header entry, and
     * every early return leave the whole ensemble included and marked.
     */
    public void updateTraceFlags(Ensemble ensemble)
    {
        try
        {
            if (ensemble == null)
                return;

            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace item = ensemble.trace(i);
                item.paintInfo.included = true;
                item.paintInfo.marked = true;
            }

            if (this.hybridRadio.isSelected())
            {
                HybridGliSource hybrid = RefractionContext.getInstance().getHybridGli();
                // With no calculator entries, the widget falls back to the all mode, which matches
                // the all-true flags just set.
                if (hybrid.getDelayTimeCalculator().count() < 1)
                {
                    this.allRadio.setSelected(true);
                    return;
                }

                DelayTimeCalculator calc = hybrid.getDelayTimeCalculator();
                // Written before the lookup, as in countMatchingTraces, so the hybrid entry exists
                // when it is checked.
                calc.writeHeader(ensemble, stringTable[21]);

                if (ensemble.dictionary().containsEntry(stringTable[10], stringTable[21]) == false)
                    return;

                String key = stringTable[10];
                int preferred = this.hybridCombo.getSelectedIndex();
                int idx = ensemble.dictionary().getEntryIndex(key, stringTable[21]);
                for (int i = 0; i < ensemble.traceCount(); i++)
                {
                    EnsembleTrace item = ensemble.trace(i);
                    int val = item.header().getInt(idx);
                    // Only included follows the match here; marked keeps the true value from the
                    // first loop.
                    item.paintInfo.included = false;
                    if (val <= 0)
                        continue;
                    if (val != preferred && preferred != 0)
                        continue;
                    item.paintInfo.included = true;
                }
                return;
            }

            if (this.headerRadio.isSelected())
            {
                DelayTimeContext context = RefractionContext.getInstance().getDelayTimeContext();
                if (context.getCalculator().count() < 1)
                {
                    // Same fallback as in the hybrid mode when the delay-time calculator is empty.
                    this.allRadio.setSelected(true);
                    return;
                }

                String key = stringTable[10];
                if (ensemble.dictionary().containsEntry(key, stringTable[19]) == false)
                    return;

                int preferred = this.headerCombo.getSelectedIndex();
                int idx = ensemble.dictionary().getEntryIndex(key, stringTable[19]);
                for (int i = 0; i < ensemble.traceCount(); i++)
                {
                    EnsembleTrace item = ensemble.trace(i);
                    int val = item.header().getInt(idx);
                    // In this mode both flags follow the match, unlike the hybrid mode where only
                    // included does.
                    item.paintInfo.included = false;
                    item.paintInfo.marked = false;
                    if (val <= 0)
                        continue;
                    if (val != preferred && preferred != 0)
                        continue;
                    item.paintInfo.included = true;
                    item.paintInfo.marked = true;
                }
                return;
            }

            if (this.rangeRadio.isSelected())
            {
                String dictionaryKey = this.ensembleSelector.getStartKey();
                String itemKey = this.ensembleSelector.getEndKey();
                if (ensemble.dictionary().containsEntry(dictionaryKey, itemKey) == false)
                    return;

                int idx = ensemble.dictionary().getEntryIndex(dictionaryKey, itemKey);
                double min = Tools_Widget.extractDouble(this.minField, 0.0, -1.0e30, 1.0e30);
                double max = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0e30, 1.0e30);
                for (int i = 0; i < ensemble.traceCount(); i++)
                {
                    EnsembleTrace item = ensemble.trace(i);
                    double val = item.header().getDouble(idx);
                    // Same inclusive test as countMatchingTraces; marked stays true for every
                    // trace.
                    item.paintInfo.included = (val >= min) && (val <= max);
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    public void setHeaderDictionary(EnsembleHeaderDictionary dictionary)
    {
        try
        {
            this.ensembleSelector.setHeaderDictionary(dictionary);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public GenericObjectListener getBroadcaster()
    {
        return this.broadcaster;
    }

    /**
     * Out-of-range indices are ignored, for example 10 on the ten-entry combo; both combos get the
     * same index, and suppressEvents is not raised, so a changed selection can broadcast through
     * itemStateChanged.
     */
    public void selectIndex(int index)
    {
        try
        {
            if (index < 0 || index >= this.headerCombo.getItemCount())
                return;

            this.headerCombo.setSelectedIndex(index);
            this.hybridCombo.setSelectedIndex(index);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Forwards the plane to the key selector as well as storing it here.
     */
    public void setPickPlane(PickPlaneEnum value)
    {
        try
        {
            this.pickPlane = value;
            this.ensembleSelector.setPickPlane(value);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Bounds are written with Double.toString, so 5 appears as "5.0"; the finally block clears
     * suppressEvents even if a step throws, and a broadcast happens only when fireEvent is true.
     */
    public void setRangeFilter(String dictionaryKey, String itemKey, double minValue, double maxValue, boolean fireEvent)
    {
        try
        {
            this.suppressEvents = true;
            this.ensembleSelector.setKeys(dictionaryKey, itemKey);
            this.minField.setText(Double.toString(minValue));
            this.maxField.setText(Double.toString(maxValue));
            this.rangeRadio.setSelected(true);
            
            if (fireEvent)
                this.broadcaster.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        finally
        {
            this.suppressEvents = false;
        }
    }

    public void selectAllTraces(boolean fireEvent)
    {
        try
        {
            this.suppressEvents = true;
            // Selecting the radio in code does not reach actionPerformed, so the only broadcast is
            // the optional one below.
            this.allRadio.setSelected(true);
            if (fireEvent)
                this.broadcaster.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        finally
        {
            this.suppressEvents = false;
        }
    }

    /**
     * The header combo goes back to the catch-all index 0; the item event this can cause is
     * silenced by suppressEvents, leaving at most the single broadcast controlled by fireEvent.
     */
    public void selectHeaderFilter(boolean fireEvent)
    {
        try
        {
            this.suppressEvents = true;
            this.headerRadio.setSelected(true);
            this.headerCombo.setSelectedIndex(0);
            if (fireEvent)
                this.broadcaster.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        finally
        {
            this.suppressEvents = false;
        }
    }

    /**
     * Reached by radio clicks and by Enter in either bound field; it does not check
     * suppressEvents, so it always rebroadcasts after syncing rangePanel.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            this.rangePanel.setEnabled(this.rangeRadio.isSelected());
            this.broadcaster.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Only the two combos register here; a JComboBox change fires a deselect event and a select
     * event, so listeners can receive two broadcasts for one change.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if (this.suppressEvents)
                return;
            this.broadcaster.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Relays any notification from ensembleSelector as a change of this widget, with this as
     * sender and null data.
     */
    public void handleGenericObjectListener(Object sender, Object data)
    {
        try
        {
            this.broadcaster.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Supplies every label, format, help text and dictionary key the widget uses, by index.
     */
    private static final String[] stringTable;

    static
    {
        // Thirty slots, with indices up to 29 in use; the second unpack call starts at the count
        // returned by the first, so its entries fill the next slots in order.
        String[] table = new String[30];
        int count = unpackStrings("", ',', 14, table, 0);
        unpackStrings("", '\u0012', 122, table, count);
        stringTable = table;
    }

    //splits the packed text into length-prefixed chunks and unmasks each chunk into the table
    private static int unpackStrings(String packed, int length, int key, String[] table, int count)
    {
        // The seven masks repeat by character position, so the character at index 8 of a chunk
        // uses masks[1].
        int[] masks = {55, 63, 23, 50, 26, 57, 45};
        int pos = 0;
        while (true)
        {
            if (packed.length() == 0) return count;
            // The first chunk's length is the length argument; every later chunk is preceded by
            // one character that holds its length.
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
            // Entries are interned, so equal strings across the table share one instance.
            table[count++] = new String(chars).intern();

            pos += length;
            // Stops when the position reaches the end of the packed text, and returns the next
            // free slot so a later call can continue from it.
            if (pos >= packed.length())
                return count;

            // The length character is consumed before the next chunk is cut, so pos points at the
            // chunk's first character.
            length = packed.charAt(pos);
            pos++;
        }
    }
}
