package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.AppType;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class HeaderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
    protected Ensemble ensemble = null;
    protected LinearLayoutWidget editorPanel;
    protected ComboStringListWrapper headerCombo;

    public HeaderTimeShiftWorker()
    {
        try
        {
            displayName = lookupStrings[3];
            category = lookupStrings[9];
            description = lookupStrings[17];
            enabled = true;
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    public String uniqueID()
    {
        return lookupStrings[14];
    }

    // The following is a good way to monitor other workers being edited or other changes in the system.
    public void handleMessenger( Messenger.Message msg, Object param1, Object param2 )
    {
        try
        {
            if( msg == Messenger.Message.ColumnsModified || msg == Messenger.Message.ProjectVersionChanged )
                reloadHeaderOptions();
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }
    public void handleGenericObjectListener( Object obj, Object param )
    {
        try
        {
            String hdr = headerCombo.getSelectedString();
            parameters.string_put( lookupStrings[4], hdr );

            broadcast( this, lookupStrings[0] );
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            broadcast( this, lookupStrings[7] );
        }
        catch(Exception e2){ ExceptionMonitor.add(e2); }
    }

    public void getParametersFromWidget()
    {
        try
        {
            if( editorPanel == null )
                return;

            String hdr = headerCombo.getSelectedString();
            parameters.string_put( lookupStrings[4], hdr );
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
            if( editorPanel == null )
            {
                editorPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );

                String hdr = parameters.string_get( lookupStrings[4], lookupStrings[12] );

                headerCombo = new ComboStringListWrapper();
                headerCombo.listener().addListener( this );

                headerCombo.setPreferredSelected( hdr );

                editorPanel.addComponent( new JLabel(lookupStrings[2]), 0 );
                editorPanel.addComponent( headerCombo, 0 );

                reloadHeaderOptions();

                editorPanel.addStretch( 10 );

                // listen for ColumnsModified / ProjectVersionChanged messages
                Messenger.singleton().addListener(this);
            }
            return editorPanel;
        }
        catch(Exception e){ ExceptionMonitor.add(e); throw e; }
    }
    public void reloadEditorWidgetFromParams()
    {
        // nothing to do here
    }

    protected void reloadHeaderOptions()
    {
        try
        {
            RefractionContext.getInstance();

            if( editorPanel == null )
                return;

            ArrayList< String > sl = null;

            if( AppType.isRefraction() )
                sl = RefractionContext.getInstance().getTraceTable().columns( lookupStrings[13] );

            if( AppType.isVelocity() )
            {
            }

            Collections.sort(sl);

            headerCombo.setStringArray( sl );
        }
        catch(Exception e){ ExceptionMonitor.add(e); }
    }

    protected void work( Ensemble ens ) throws Exception
    {
        RefractionContext[] pl_rch = SliderTimeShiftWorker.getRefractionHandles();

        try
        {
            ensemble = ens;

            if( editorPanel != null )
            {
                String hdr = headerCombo.getSelectedString();
                parameters.string_put( lookupStrings[1], hdr );
            }

            String hdr = parameters.string_get( lookupStrings[4], lookupStrings[16] );

            // shift each trace by the value of the selected header
            if( ensemble.dictionary().containsEntry( lookupStrings[6], hdr ) )
            {
                int col = ensemble.dictionary().getEntryIndex( lookupStrings[15], hdr );
                for( int ii = 0; ii < ensemble.traceCount(); ++ii )
                {
                    EnsembleTrace trc = ensemble.trace(ii);
                    double shift = trc.header().getDouble(col);
                    trc.data().addShiftToFirstSampleCoord( (float)shift );

                    if( pl_rch == null )
                        return;
                }
            }

            EnsembleHeaderDictionary dict = ensemble.dictionary();
            if( dict.containsEntry( lookupStrings[10], hdr ) )
            {
                int col = ensemble.dictionary().getEntryIndex( lookupStrings[5], hdr );
                for( int ii = 0; ii < ensemble.traceCount(); ++ii )
                {
                    EnsembleTrace trc = ensemble.trace(ii);
                    double shift = trc.header().getDouble(col);
                    trc.data().addShiftToFirstSampleCoord( (float)shift );

                    if( pl_rch == null )
                        return;
                }
            }
        }
        catch(Exception e) { ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage(); }
    }

    public int outputCount()
    {
        return 1;
    }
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
    public String outputName( int outputIndex ) throws Exception
    {
        try
        {
            if( outputIndex == 0 )
                return lookupStrings[11];
        }
        catch(Exception e){ throw wrapException(e); }

        return lookupStrings[8];
    }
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

    private static Exception wrapException( Exception e )
    {
        return e;
    }

    static private final String[] lookupStrings;

    // strings are stored XOR-encoded in two segments of length-prefixed chunks
    static
    {
        String[] decoded = new String[18];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        int key = 127;
        boolean lastSegment = false;
        while( true )
        {
            pos++;
            if(encodedLength==0) break;
            char[] chars = encoded.substring( pos, pos + chunkLength ).toCharArray();
            for( int ii = 0; ii < chars.length; ++ii )
            {
                int mask;
                switch( ii % 7 )
                {
                    case 0: mask = 53; break;
                    case 1: mask = 74; break;
                    case 2: mask = 5; break;
                    case 3: mask = 30; break;
                    case 4: mask = 127; break;
                    case 5: mask = 8; break;
                    default: mask = 32; break;
                }
                chars[ii] = (char)(chars[ii] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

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
            chunkLength = '\u0006';
            pos = -1;
            key = 56;
        }
        lookupStrings = decoded;
    }
}
