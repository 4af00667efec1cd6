package com.BrasaLin.Ensemble.Worker.Picker;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PickerWorker3 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {


    protected Ensemble outputEnsemble = null;
    protected float[] values = null;

    protected LinearLayoutWidget editorLayout;
    protected JCheckBox gradientLockCheckBox;
    protected JCheckBox lineTaperLockCheckBox;
    protected JCheckBox lineFillSameCheckBox;
    protected JCheckBox fillOrderCheckBox;
    protected JCheckBox createPlaneCheckBox;

    private static final String[] STRINGS;

    /** Decodes the encoded string table. Each block holds length-prefixed
        segments whose characters are XORed with the block key and a
        seven-entry mask. */
    static {

        String[] decoded = new String[27];
        int count = 0;

        String[] blocks = { "", "" };
        char[] firstLengths = { '\u0010', '\u000f' };
        int[] keys = { 106, 30 };
        int[] mask = { 50, 105, 55, 19, 1, 8, 107 };

        for( int block = 0; block < blocks.length; block++ ) {

            String data = blocks[block];
            int length = data.length();
            char segmentLength = firstLengths[block];
            int position = -1;

            while( true ) {

                position++;
                if(length==0) break;
                char[] chars = data.substring( position, position + segmentLength ).toCharArray();

                for( int k = 0; k < chars.length; k++ )
                    chars[k] = (char) ( chars[k] ^ ( keys[block] ^ mask[k % 7] ) );

                decoded[count++] = new String( chars ).intern();

                if( ( position += segmentLength ) < length )
                    segmentLength = data.charAt( position );
                else
                    break;

                }//end while

            }//end for

        STRINGS = decoded;

        }//////////////////////////////////////////////////////////////////////////////////

    
    @Override public String uniqueID() { return STRINGS[26]; }

    /** Invoked when an action occurs. */ @Override
    public void actionPerformed(ActionEvent e) {

        try {

            //Push the parameters to the worker.

                getParametersFromWidget();

            //Fire off the changed event.

                broadcast(this, STRINGS[3]);

            }//end try
        catch(Exception ex) { ExceptionMonitor.add(ex); }

        }//end actionPerformed()

        
    /** Called when any parameter control in the worker's user interface
        changes. */
    public void handleParameterWidgetChanged(Object sender) {

        }//////////////////////////////////////////////////////////////////////////////////
        
        
    /** Returns true here to indicate that this worker has a user interface that
        can be configured by the end-user, as opposed to a worker that has
        no user interface or whose user interface provides no configurable
        options to the end-user. */ @Override
    public boolean hasEditorWidget() { return true; }
    
        
    /** Return the user interface to the caller. */ @Override
    public JComponent editorWidget() throws Exception {

        //If we haven't yet created the user
        //interface for this worker, do it.

            try {

                if( editorLayout == null ) {

                    //Create the top-level layout widget.

                        editorLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );

                    //Create the first label.

                        JLabel label = new JLabel( STRINGS[4] );

                    //Add the label to the top-level layout.

                        editorLayout.addComponent(label,0);

                    //Create a gap between the top-level components.

                        editorLayout.createGapLabel( 15 );

                    //Create the label.

                        label = new JLabel( STRINGS[10] );

                    //Add it to the top-level layout.

                        editorLayout.addComponent(label,0);

                    //Create a gap between the top-level components.

                        editorLayout.createGapLabel( 15 );

                    //Read the current checkbox states from the parameters.

                        boolean lineTaperLock   = parameters.bool_get( STRINGS[20], true );
                        boolean lineFillSame    = parameters.bool_get( STRINGS[8], true );
                        boolean gradientLock    = parameters.bool_get( STRINGS[13], true );
                        boolean fillOrder       = parameters.bool_get( STRINGS[17], true );
                        boolean createPlane     = parameters.bool_get( STRINGS[18], true );


                        
                    //Create the checkboxes.

                        gradientLockCheckBox = new JCheckBox( STRINGS[2] );
                        lineTaperLockCheckBox = new JCheckBox( STRINGS[24] );
                        lineFillSameCheckBox = new JCheckBox( STRINGS[11] );
                        fillOrderCheckBox = new JCheckBox( STRINGS[22] );
                        createPlaneCheckBox = new JCheckBox( STRINGS[23] );

                        gradientLockCheckBox.setSelected(gradientLock);
                        lineTaperLockCheckBox.setSelected(lineTaperLock);
                        fillOrderCheckBox.setSelected(fillOrder);
                        lineFillSameCheckBox.setSelected(lineFillSame);
                        createPlaneCheckBox.setSelected(createPlane);

                    //Add them to the top-level layout.

                        editorLayout.addComponent(gradientLockCheckBox,0);
                        editorLayout.addComponent(lineTaperLockCheckBox,0);
                        editorLayout.addComponent(lineFillSameCheckBox,0);
                        editorLayout.addComponent(fillOrderCheckBox,0);
                        editorLayout.addComponent(createPlaneCheckBox,0);

                    //Connect the checkboxes to the delegate.

                        gradientLockCheckBox.addActionListener(this);
                        lineTaperLockCheckBox.addActionListener(this);
                        fillOrderCheckBox.addActionListener(this);
                        lineFillSameCheckBox.addActionListener(this);
                        createPlaneCheckBox.addActionListener(this);

                    //Add a glue item to the layout.

                        editorLayout.addStretch(10);

                }//end if

            //Return the top-level component to the caller.

                return editorLayout;

            }//end try
        catch(Exception ex) {
                
            //Record the exception and pass it on up.

                ExceptionMonitor.add(ex);
                throw ex;

            }//end catch

    }//////////////////////////////////////////////////////////////////////////////////


    /** Refresh the user interface from the worker parameters. */
    public void reloadEditorWidgetFromParams() { }
 
    
    /** Updates the parameters from the user interface. */ @Override
    public void getParametersFromWidget() {

        try {

            if( editorLayout == null ) return;

            ParameterTree tree = parameters;
            tree.bool_put( STRINGS[13], gradientLockCheckBox.isSelected());
            parameters.bool_put( STRINGS[8], lineFillSameCheckBox.isSelected());
            parameters.bool_put( STRINGS[20], lineTaperLockCheckBox.isSelected());
            parameters.bool_put( STRINGS[17], fillOrderCheckBox.isSelected());
            parameters.bool_put( STRINGS[18], createPlaneCheckBox.isSelected());

            }//end try
        catch(Exception ex) { ExceptionMonitor.add(ex); }


        }//////////////////////////////////////////////////////////////////////////////////
    
        
    /** Constructor. */
    public PickerWorker3() {

        try {

            displayName = STRINGS[15];
            category = STRINGS[6];
            description = STRINGS[1];
            enabled = true;

            }//end try
        catch(Exception ex) { ExceptionMonitor.add(ex); }

        }//////////////////////////////////////////////////////////////////////////////////

        
    /** Does the work for this worker. */
    protected void work(Ensemble ensembleInput) throws Exception {

        try {

            //Save the input reference.

                outputEnsemble = ensembleInput;

            //If the refraction module is not ready,
            //then don't do anything.

                if( ! RefractionContext.getInstance().isProjectOpen() ) return;

            //Get the delay-time instance.

                DelayTimeContext delayTimeInstance = RefractionContext.getInstance().getDelayTimeContext();

            //Make sure there is data to work on.

                if( delayTimeInstance.getCalculator().count() < 1 ) {

                    workSucceeded = false;
                    errorMessage = STRINGS[25];
                    return;

                    }//end if

            //Do the work.

                boolean createLineList = parameters.bool_get( STRINGS[16], true );
                boolean lightVertexColor = parameters.bool_get( STRINGS[19], true );
                boolean plane1=parameters.bool_get( STRINGS[21], true );
                boolean plane2=parameters.bool_get( STRINGS[7], true );
                boolean plane3=parameters.bool_get( STRINGS[0], true );

                delayTimeInstance.apply(ensembleInput,createLineList, lightVertexColor,plane1,plane2,plane3);

            //Register the required pick.

                ensembleInput.pickPlotData().addRequiredPick( STRINGS[12] );

            //Add a pick to the plot data.

                ensembleInput.pickPlotData().add(STRINGS[9], Color.blue, 9,Java2D_PointSymbol.X);

           }//end try
        catch(Exception ex) {

            //Record the exception.

                ExceptionMonitor.add(ex);

            //Set the error flag and the error status string.

                workSucceeded = false;
                errorMessage = ex.getMessage();

            }//end catch

        }//////////////////////////////////////////////////////////////////////////////////
   
        
    /** Gets the number of worker outputs. */
    public int outputCount() { return 1; }

    
    /** Gets the validity status for a worker output. If the worker output has a valid
        return true, else return false. */
    public boolean outputValid( int i ) throws Exception {

        try {

            switch( i ){

                case 0:

                    return outputEnsemble != null;

                default:

                    return false;

                }//end switch

            }//end try
        catch(Exception ex) { throw unwrapException(ex); }

        }//////////////////////////////////////////////////////////////////////////////////
        
        
    /** Gets the name of a worker output. */
    public String outputName( int i ) throws Exception {

        try {

            switch(i) {

                case 0:

                    return STRINGS[14];

                }//end switch

            }//end try
        catch(Exception ex) { throw unwrapException(ex); }

        return STRINGS[5];

        }//////////////////////////////////////////////////////////////////////////////////
        
        
    /** Gets a reference to the worker output. */ @Override
    public Ensemble output( int i ) throws Exception {

        try {

            switch(i) {

                case 0:

                    return outputEnsemble;

                }//end switch

            }//end try
        catch(Exception ex) { throw unwrapException(ex); }

        return null;

        }//////////////////////////////////////////////////////////////////////////////////


    /** Returns the exception unchanged. */
    private static Exception unwrapException( Exception e ) {

        return e;

        }//////////////////////////////////////////////////////////////////////////////////

    }//end class
