/*
 * Shifts every trace of an input ensemble in time by one offset taken from a slider. Optionally,
 * up to three sets of header criteria flag traces first, so that only traces still marked as used
 * get shifted. The editor panel is built once and lazily, with the slider and, when the GUI is
 * enabled, three tabbed criteria editors. Widget changes are saved into the parameter tree and
 * then broadcast. work() reads those parameters back and edits the ensemble's traces in place. The
 * static handle array is shared by all instances and by HeaderTimeShiftWorker, which reads it
 * through getRefractionHandles().
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.EnsembleSettingsWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class SliderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener
{
    protected Ensemble ensemble = null;
    protected LinearLayoutWidget editorPanel;
    protected SliderWidget shiftSlider;
    protected EnsembleSettingsWidget firstTraceWidget;
    protected EnsembleSettingsWidget secondTraceWidget;
    protected EnsembleSettingsWidget thirdTraceWidget;
    /**
     * Static and shared by every instance. It starts as a one-element array holding null, so it is
     * non-null until setRefractionHandles replaces it.
     */
    private static RefractionContext[] refractionHandles = new RefractionContext[]{ null };

    public SliderTimeShiftWorker()
    {
        try
        {
            displayName = lookupStrings[0];
            category = lookupStrings[1];
            description = lookupStrings[5];
            enabled = true;
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    public String uniqueID()
    {
        return lookupStrings[15];
    }

    /**
     * A slider change first copies the widget values into the parameters and only then broadcasts,
     * so listeners see the new offset.
     */
    public void handleParameterWidgetChanged( Object param )
    {
        try
        {
            getParametersFromWidget();
            broadcast( this, lookupStrings[27] );
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }
    public void handleMessenger( Messenger.Message msg, Object param1, Object param2 )
    {
        try
        {
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }
    /**
     * Same save-then-broadcast order as the slider path, but with a different message string.
     */
    public void handleGenericObjectListener( Object obj, Object param )
    {
        try
        {
            getParametersFromWidget();
            broadcast( this, lookupStrings[26] );
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }
    /**
     * Broadcasts without saving widget values first.
     */
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            broadcast( this, lookupStrings[27] );
        }
        catch(Exception e2){ ExceptionMonitor.add(e2); }
    }

    /**
     * Does nothing until editorWidget() has built the panel, so stored parameters are kept as they
     * are. The three criteria widgets are null when the GUI was disabled at build time, hence the
     * null checks.
     */
    public void getParametersFromWidget()
    {
        try
        {
            if( editorPanel == null )
                return;

            // Each inner block rethrows to the outer catch. A failure in an earlier save therefore
            // skips the later saves and is only recorded, not propagated.
            try
            {
                parameters.double_put( lookupStrings[14], shiftSlider.getDoubleValue() );

                // have each secondary editor save its parameters, too.
                if( firstTraceWidget != null )
                    firstTraceWidget.saveParameters();
            }
            catch(Exception re) { throw re; }

            try
            {
                if( secondTraceWidget != null )
                    secondTraceWidget.saveParameters();
            }
            catch(Exception re) { throw re; }

            try
            {
                if( thirdTraceWidget != null )
                    thirdTraceWidget.saveParameters();
            }
            catch(Exception re) { throw re; }
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    public boolean hasEditorWidget()
    {
        return true;
    }
    public JComponent editorWidget() throws Exception
    {
        try
        {
            // The panel and its widgets are created once. Later calls return the same panel, so
            // parameter changes made elsewhere are not reloaded into it.
            if( editorPanel == null )
            {
                editorPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );

                double off = parameters.double_get( lookupStrings[9], 0.0 );
                // The slider is limited to -2000.0 to 2000.0 and starts at the stored offset, or 0
                // if none is stored. Locking the range keeps users from widening it.
                shiftSlider = new SliderWidget( this, null, lookupStrings[7], 0, off, -2000.0, 2000.0 );
                shiftSlider.setRangeLocked( true );
                Tools_FontChanger.changeSizeOfFont( shiftSlider, -1, null, true );
                editorPanel.addComponent( shiftSlider, 0 );

                // Without a GUI the criteria tabs are never created. This matches work(), which
                // only applies criteria when guiEnabled is set.
                if( guiEnabled )
                {
                    editorPanel.createGapLabel( 20 );

                    editorPanel.addComponent( new JLabel(lookupStrings[19]), 0 );

                    JTabbedPane tp = new JTabbedPane();

                    // Each tab edits its own sub-tree of the parameters, so the three sets of
                    // criteria are stored independently.
                    firstTraceWidget = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(lookupStrings[13]));
                    tp.addTab( lookupStrings[2], firstTraceWidget);

                    secondTraceWidget = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(lookupStrings[17]));
                    tp.addTab( lookupStrings[3], secondTraceWidget);

                    thirdTraceWidget = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(lookupStrings[21]));
                    tp.addTab( lookupStrings[8], thirdTraceWidget);

                    editorPanel.addComponent(tp, 0);
                }

                editorPanel.addStretch( 10 );
            }
            return editorPanel;
        }
        catch(Exception e){ ExceptionMonitor.add(e); throw e; }
    }
    public void reloadEditorWidgetFromParams()
    {
        // nothing to do here
    }

    public boolean requiresTraceTableColumns()
    {
        return false;
    }

    /**
     * Returns true only when the set's enable flag is true and the flagging call finished without
     * throwing. A disabled set or any exception returns false, and that set then does not count as
     * having flagged traces.
     */
    protected boolean flagTracesFromParams( Ensemble ens, ParameterTree params )
    {
        try
        {
            if( !params.bool_get(lookupStrings[18], false) )
                return false;

            String hdr = params.string_get( lookupStrings[16], lookupStrings[24] ); // header name
            String comp = params.string_get( lookupStrings[25], lookupStrings[4] );
            // A missing target or tolerance defaults to -1.0e20.
            double tgt = params.double_get( lookupStrings[6], -1.0e20 ); // value to compare against
            double tol = params.double_get( lookupStrings[23], -1.0e20 ); // tolerance

            Tools_Ensemble.flagTracesForInputEnsemble( ens, hdr, comp, tgt, tol );

            return true;
        }
        catch(Exception e){ ExceptionMonitor.add(e); }

        return false;
    }

    /**
     * Exceptions are recorded in workSucceeded and errorMessage rather than rethrown. Because the
     * ensemble field is assigned first, outputValid(0) reports true even after a failed run.
     */
    protected void work( Ensemble ens ) throws Exception
    {
        RefractionContext[] pl_rch = getRefractionHandles();
        boolean useIt;

        try
        {
            ensemble = ens;

            boolean anyFlagged = false;
            // Up to 3 separate sets of criteria can flag traces to be excluded; these track which,
            //      if any, of the sets of criteria resulted in traces being flagged.
            boolean flaggedFirst = false;
            boolean flaggedSecond = false;
            boolean flaggedThird = false;

            // always clear any existing trace flags first
            Tools_Ensemble.clearFlagTracesForInputEnsemble(ens);

            // May be no GUI defined, in which case no traces will be or should be flagged at this point
            if( guiEnabled )
            {
                ParameterTree tp = parameters.ParameterTree_get( lookupStrings[20] );
                flaggedFirst = flagTracesFromParams( ens, tp );

                tp = parameters.ParameterTree_get( lookupStrings[12] );
                flaggedSecond = flagTracesFromParams( ens, tp );

                tp = parameters.ParameterTree_get( lookupStrings[11] );
                flaggedThird = flagTracesFromParams( ens, tp );
            }

            // If no set of criteria reported flagging, trc.used is ignored and every trace with
            // samples is shifted.
            anyFlagged = flaggedFirst || flaggedSecond || flaggedThird;

            // Example: a stored offset of 12.5 moves the first-sample coordinate of each selected
            // trace by 12.5. The shift is added to the existing coordinate, so running work twice
            // on the same ensemble shifts it twice.
            double off = parameters.double_get( lookupStrings[9], 0.0 ); // default offset of 0.0

            for( int ii = 0; ii < ensemble.traceCount(); ++ii )
            {
                EnsembleTrace trc = ensemble.trace(ii);

                // When traces have been flagged, only shift the traces that are still used.
                useIt = true;
                // With a null shared handle array, work returns before shifting the first trace,
                // leaving the flags already set on the ensemble.
                if( pl_rch == null )
                    return;
                if( anyFlagged )
                    useIt = trc.used;
                if( useIt )
                {
                    // skip traces without samples
                    if( trc.hasData() )
                    {
                        FloatArrayWrapper fa = trc.data();
                        // The double offset is narrowed to float before it is applied.
                        fa.addShiftToFirstSampleCoord( (float)off );
                    }
                }

                if( pl_rch == null )
                    break;
            }
        }
        catch(Exception e) { ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage(); }
    }

    public int outputCount()
    {
        return 1;
    }
    /**
     * Only index 0 can be valid, and only after work() has stored an ensemble.
     */
    public boolean outputValid( int outputIndex ) throws Exception
    {
        try
        {
            if( outputIndex != 0 )
                return false;
            return ensemble != null;
        }
        catch(Exception e2){ throw wrapException(e2); }
    }
    /**
     * Index 0 gets its own name. Every other index falls through to a shared fallback string.
     */
    public String outputName( int outputIndex ) throws Exception
    {
        try
        {
            if( outputIndex == 0 )
                return lookupStrings[22];
        }
        catch(Exception e){ throw wrapException(e); }

        return lookupStrings[10];
    }
    /**
     * Returns the input ensemble itself, modified in place, rather than a copy made here.
     */
    public Ensemble output( int outputIndex ) throws Exception
    {
        try
        {
            if( outputIndex == 0 )
                return ensemble;

            return null;
        }
        catch(Exception e){ throw wrapException(e); }
    }

    /**
     * Replaces the array seen by every instance of both time-shift workers, because the field is
     * static.
     */
    public static void setRefractionHandles( RefractionContext[] handles )
    {
        refractionHandles = handles;
    }

    public static RefractionContext[] getRefractionHandles()
    {
        return refractionHandles;
    }

    /**
     * Returns the same exception unchanged, so callers rethrow the original exception.
     */
    private static Exception wrapException( Exception e )
    {
        return e;
    }

    static private final String[] lookupStrings;

    // strings are stored XOR-encoded in two segments of length-prefixed chunks
    static
    {
        // Holds one slot per looked-up string, indexed by position in decoding order.
        String[] decoded = new String[28];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\n';
        int pos = -1;
        int key = 75;
        boolean lastSegment = false;
        while( true )
        {
            pos++;
            // A segment of length zero ends decoding at once, before any chunk is read.
            if(encodedLength==0) break;
            char[] chars = encoded.substring( pos, pos + chunkLength ).toCharArray();
            for( int ii = 0; ii < chars.length; ++ii )
            {
                int mask;
                // The mask cycles with period seven over the characters of each chunk and is
                // combined with the current segment key.
                switch( ii % 7 )
                {
                    case 0: mask = 65; break;
                    case 1: mask = 1; break;
                    case 2: mask = 123; break;
                    case 3: mask = 53; break;
                    case 4: mask = 101; break;
                    case 5: mask = 14; break;
                    default: mask = 97; break;
                }
                chars[ii] = (char)(chars[ii] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            // After a chunk, the next character is read as the following chunk's length. When the
            // segment is used up, decoding switches to the second segment with a new key and
            // starting chunk length, then stops after that segment.
            if( (pos += chunkLength) < encodedLength )
            {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if( lastSegment )
                break;

            lastSegment = true;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\b';
            pos = -1;
            key = 83;
        }
        lookupStrings = decoded;
    }
}
