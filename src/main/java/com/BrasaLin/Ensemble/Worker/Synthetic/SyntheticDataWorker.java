/*
 * Generates synthetic shot ensembles one at a time and provides a two-tab Swing editor for the
 * generation settings. The editor fields and option check box feed the shared parameters object
 * through storeParameters, which runs on widget events and again before each shot is built. A run
 * starts with prepareSource resetting the shot counter. Each hasMoreEnsembles call then fills the
 * single reused outputEnsemble through a lazily created SyntheticCreator, and nextEnsemble hands
 * back that same object. The output methods expose the ensemble last passed to work, not the
 * generated one, and every label and parameter key comes from a string table built once in the
 * static initializer.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.PecosCore.Data.Synthetic.SyntheticCreator;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// ensemble worker that generates synthetic shot ensembles

public class SyntheticDataWorker extends EnsembleWorker_Base implements ItemListener, ActionListener, DocumentListener {

    protected JTabbedPane tabbedPane=null;

    protected Ensemble sourceEnsemble=null;     // last ensemble passed to work()
    /**
     * One instance is reused for every shot: hasMoreEnsembles clears and refills it, so a caller
     * holding an earlier result sees it overwritten by the next call.
     */
    protected Ensemble outputEnsemble=new Ensemble();

    protected JLabel countLabel=new JLabel(strings[21]);
    protected JLabel sizeLabel=new JLabel(strings[15]);
    protected JLabel strideLabel=new JLabel(strings[37]);
    protected JLabel minSpacingLabel=new JLabel(strings[49]);
    protected JLabel maxSpacingLabel=new JLabel(strings[62]);
    protected JLabel minVelocityLabel=new JLabel(strings[9]);
    protected JLabel maxVelocityLabel=new JLabel(strings[42]);
    protected JLabel minRangeLabel=new JLabel(strings[46]);
    protected JLabel maxRangeLabel=new JLabel(strings[59]);
    protected JLabel depth1Label=new JLabel(strings[14]);
    protected JLabel depth2Label=new JLabel(strings[2]);
    protected JLabel depth3Label=new JLabel(strings[53]);
    protected JLabel offsetStepLabel=new JLabel(strings[22]);
    protected JLabel offset2Label=new JLabel(strings[8]);
    protected JLabel offset3Label=new JLabel(strings[55]);
    protected JLabel offset4Label=new JLabel(strings[58]);
    protected JLabel spacerLabel=new JLabel(" ");

    /**
     * Each field starts with the same text that storeParameters passes as its default when reading
     * it back.
     */
    protected JTextField countField=new JTextField(Integer.toString(1000));
    protected JTextField sizeField=new JTextField(Integer.toString(2000));
    protected JTextField strideField=new JTextField(Integer.toString(500));
    protected JTextField minSpacingField=new JTextField(Double.toString(100));
    protected JTextField maxSpacingField=new JTextField(Double.toString(800));
    protected JTextField minVelocityField=new JTextField(Double.toString(100));
    protected JTextField maxVelocityField=new JTextField(Double.toString(800));
    protected JTextField minRangeField=new JTextField(Double.toString(100000));
    protected JTextField maxRangeField=new JTextField(Double.toString(100000));
    protected JTextField depth1Field=new JTextField(Double.toString(300));
    protected JTextField depth2Field=new JTextField(Double.toString(300));
    protected JTextField depth3Field=new JTextField(Double.toString(300));
    protected JTextField offsetStepField=new JTextField(Double.toString(3000));
    protected JTextField offset2Field=new JTextField(Double.toString(5000));
    protected JTextField offset3Field=new JTextField(Double.toString(7000));
    protected JTextField offset4Field=new JTextField(Double.toString(9000));

    protected long startTime;
    /**
     * Number of shots already produced in the current run; prepareSource sets it to zero,
     * hasMoreEnsembles raises it after each shot, and percentDone divides it by the shot count.
     */
    protected int shotIndex=0;
    protected JCheckBox optionCheckBox=new JCheckBox();

    /**
     * Created on the first hasMoreEnsembles call and then kept across runs, so only the geometry
     * and velocity model are rebuilt when a run restarts.
     */
    protected SyntheticCreator creator;
    /**
     * Stays null until editorWidget builds it, unlike the other fields, which exist from
     * construction.
     */
    protected JTextField delayField;


    public SyntheticDataWorker()
        {
            try {
                    displayName=strings[19];
                    category=strings[27];
                    description=strings[33];
                    // Marks the worker as one that produces ensembles through prepareSource,
                    // hasMoreEnsembles and nextEnsemble rather than only transforming input.
                    isSource=true;
                }
            catch (Exception e)
                {
                    ExceptionMonitor.add(e);
                }
        }

    public String uniqueID()
        {
            return(strings[47]);
        }

    public boolean prepareSource()
        {
            try {
                    // Resetting to zero makes the next hasMoreEnsembles call rebuild the geometry
                    // and velocity model before producing the first shot.
                    shotIndex=0;
                    return(true);
                }
            catch (Exception e)
                {
                    ExceptionMonitor.add(e);
                    return(false);
                }
        }

    public boolean hasMoreEnsembles()
        {
            try {
                    if (creator==null)
                        {
                            creator=new SyntheticCreator();
                        }

                    try {
                            // Geometry and velocity model are built from parameters as they stand
                            // when the first shot is requested; later edits only reach the creator
                            // after prepareSource resets the counter.
                            if (shotIndex==0)
                                {
                                    creator.createGeometry(parameters);
                                    creator.setVelocityModel(parameters);
                                }
                        }
                    catch (Exception e)
                        {
                            throw wrapException(e);
                        }

                    // Ends the run once every shot the creator reports has been produced; a shot
                    // count of zero ends it immediately.
                    if (shotIndex>=creator.shotCount())
                        {
                            return(false);
                        }

                    // Shot numbering is offset by 1000, so the fourth shot (shotIndex 3) is
                    // created with start value 1003.
                    int ensembleStart=shotIndex+1000;

                    // The shared ensemble is emptied before each shot so traces from the previous
                    // shot do not carry over.
                    outputEnsemble.clearTraces(false);
                    // Copies the current widget values into parameters before the shot is built,
                    // without broadcasting.
                    storeParameters(false);
                    creator.createEnsemble(outputEnsemble, ensembleStart, optionCheckBox.isSelected());
                    shotIndex++;
                    return(true);
                }
            catch (Exception e)
                {
                    ExceptionMonitor.add(e);
                    return(false);
                }
        }

    /**
     * Returns the ensemble filled by the most recent successful hasMoreEnsembles call, so that
     * call must come first.
     */
    public Ensemble nextEnsemble()
        {
            try {
                    return(outputEnsemble);
                }
            catch (Exception exception)
                {
                    ExceptionMonitor.add(exception);
                    return(null);
                }
        }

    public void itemStateChanged(ItemEvent e)
        {
            try {
                    getParametersFromWidget();
                }
            catch (Exception exception)
                {
                    ExceptionMonitor.add(exception);
                }
        }

    public boolean hasEditorWidget()
        {
            return(true);
        }

    public JComponent editorWidget() throws Exception
        {
        // Contexts are fetched before the widget is built; when any exist, the shared state is
        // replaced after the pane is complete.
        RefractionContext[] contexts=ModelRegistry.currentContexts();
        JTabbedPane pane;
            try {
                    // Each int_get or double_get call pairs a field with a key from the string
                    // table and with the fallback value that the field was created with.
                    parameters.int_get(countField, strings[12], 1000);
                    parameters.int_get(sizeField, strings[54], 2000);
                    parameters.int_get(strideField, strings[51], 500);
                    parameters.double_get(minSpacingField, strings[50], 100);
                    parameters.double_get(maxSpacingField, strings[40], 800);
                    parameters.double_get(minVelocityField, strings[36], 100);
                    parameters.double_get(maxVelocityField, strings[24], 800);
                    parameters.double_get(minRangeField, strings[44], 100000);
                    parameters.double_get(maxRangeField, strings[31], 100000);
                    parameters.double_get(depth1Field, strings[25], 300);
                    parameters.double_get(depth2Field, strings[28], 300);
                    parameters.double_get(depth3Field, strings[30], 300);
                    parameters.double_get(offsetStepField, strings[32], 3000);
                    parameters.double_get(offset2Field, strings[26], 5000);
                    parameters.double_get(offset3Field, strings[38], 7000);
                    parameters.double_get(offset4Field, strings[57], 9000);

                    // The pane is assigned before the widgets are added, and its non-null value is
                    // what lets storeParameters start reading the fields.
                    tabbedPane=new JTabbedPane();
                    // First tab: count, size, stride, spacing, velocity and range rows, with a
                    // blank spacer row between the velocity and range groups.
                    GridLayoutWidget widget=new GridLayoutWidget(3, null);
                    int row=0;
                    widget.addSimple(row++, countLabel, countField);
                    widget.addSimple(row++, sizeLabel, sizeField);
                    widget.addSimple(row++, strideLabel, strideField);
                    widget.addSimple(row++, minSpacingLabel, minSpacingField);
                    widget.addSimple(row++, maxSpacingLabel, maxSpacingField);
                    widget.addSimple(row++, minVelocityLabel, minVelocityField);
                    widget.addSimple(row++, maxVelocityLabel, maxVelocityField);
                    widget.addSimple(row++, spacerLabel, spacerLabel);
                    widget.addSimple(row++, minRangeLabel, minRangeField);
                    widget.addSimple(row++, maxRangeLabel, maxRangeField);
                    tabbedPane.add(widget, strings[0]);

                    // Second tab: the option check box and delay field at the top, then a grid of
                    // depth rows and offset rows separated by a spacer.
                    LinearLayoutWidget optionsWidget=LinearLayoutWidget.vert(3, null);
                    optionCheckBox.setSelected(parameters.bool_get(strings[10]));
                    double delay=2000;
                    // The stored delay overrides the 2000 fallback when parameters holds one.
                    delay=parameters.double_get(strings[16], delay);
                    delayField=new JTextField(Double.toString(delay));
                    // Pressing Enter in the delay field reaches actionPerformed, which stores the
                    // values and broadcasts a message.
                    delayField.addActionListener(this);
                    optionsWidget.addHorzPair(optionCheckBox, 0, new JLabel(strings[20]), 10);
                    optionsWidget.addHorzPair(new JLabel(strings[17]), 0, delayField, 10);
                    widget=optionsWidget.createGridLayoutWidget(0, null, 0);
                    row=0;
                    widget.addSimple(row++, depth1Label, depth1Field);
                    widget.addSimple(row++, depth2Label, depth2Field);
                    widget.addSimple(row++, depth3Label, depth3Field);
                    widget.addSimple(row++, spacerLabel, spacerLabel);
                    widget.addSimple(row++, offsetStepLabel, offsetStepField);
                    widget.addSimple(row++, offset2Label, offset2Field);
                    widget.addSimple(row++, offset3Label, offset3Field);
                    widget.addSimple(row++, offset4Label, offset4Field);
                    tabbedPane.add(optionsWidget, strings[13]);
                    pane=tabbedPane;
                }
            catch (Exception exception)
                {
                    ExceptionMonitor.add(exception);
                    // The failure is both recorded and rethrown, so the caller also sees it and no
                    // pane is returned.
                    throw exception;
                }
            if (contexts!=null)
                {
                    RefractionContext.setState(new int[5]);
                }
            return pane;
        }

    public void getParametersFromWidget()
        {
            try {
                    storeParameters(false);
                }
            catch (Exception e)
                {
                    ExceptionMonitor.add(e);
                }
        }

    public double percentDone()
        {
            if (creator!=null)
                {
                    // Adding 0.01 to the divisor keeps a zero shot count from dividing by zero;
                    // for example, 50 of 200 shots gives 5000 / 200.01, about 25.0, and the result
                    // stays just under 100 even at the end.
                    return(100.0*shotIndex/(0.01+creator.shotCount()));
                }
            return(0);
        }

    /**
     * Only records the incoming ensemble; the generated shots do not pass through here.
     */
    protected void work(Ensemble ensemble) throws Exception
        {
            try {
                    sourceEnsemble=ensemble;
                }
            catch (Exception e)
                {
                    ExceptionMonitor.add(e);
                    workSucceeded=false;
                    errorMessage=e.getMessage();
                }

        }


    public int outputCount()
        {
            return(1);
        }

    /**
     * Only output 0 exists, and it is valid once work has received a non-null ensemble.
     */
    public boolean outputValid(int index) throws Exception
        {
            try {
                    if (index!=0)
                        {
                            return(false);
                        }

                    return(sourceEnsemble!=null);
                }
            catch (Exception e)
                {
                    throw wrapException(e);
                }
        }

    public String outputName(int index) throws Exception
        {
            try {
                    if (index==0)
                        {
                            return(strings[18]);
                        }
                }
            catch (Exception e)
                {
                    throw wrapException(e);
                }

            // Any index other than 0 falls through to a second name from the table.
            return(strings[39]);
        }

    public Ensemble output(int index) throws Exception
        {
            try {
                    if (index==0)
                        {
                            // Output 0 is the ensemble from work, not outputEnsemble.
                            return(sourceEnsemble);
                        }

                    return(null);
                }
            catch (Exception e)
                {
                    throw wrapException(e);
                }
        }

    public void reloadEditorWidgetFromParams()
        {

        }

    public void actionPerformed(ActionEvent e)
        {
            try {
                    getParametersFromWidget();
                    broadcast(this, strings[56]);
                }
            catch (Exception e2)
                {
                    ExceptionMonitor.add(e2);
                }
        }

    /**
     * The three document callbacks all store the fields into parameters without broadcasting, so
     * the stored values follow each edit.
     */
    public void insertUpdate(DocumentEvent e)
        {
            try {
                    storeParameters(false);
                }
            catch (Exception e2)
                {
                    ExceptionMonitor.add(e2);
                }
        }

    public void removeUpdate(DocumentEvent e)
        {
            try {
                    storeParameters(false);
                }
            catch (Exception e2)
                {
                    ExceptionMonitor.add(e2);
                }
        }

    public void changedUpdate(DocumentEvent e)
        {
            try {
                    storeParameters(false);
                }
            catch (Exception e2)
                {
                    ExceptionMonitor.add(e2);
                }
        }

    public void storeParameters(boolean updateWidget)
        {
            try {
                    // Before editorWidget has built the pane, the widgets are not laid out and
                    // delayField is still null, so nothing is stored.
                    if (tabbedPane==null)
                        {
                            return;
                        }

                    // Each value is read with the field, its starting default and two numeric
                    // bounds, so results fall within those bounds rather than coming straight from
                    // the text.
                    int count=Tools_Widget.extractInteger(countField, 1000, 1, 1000000);
                    int size=Tools_Widget.extractInteger(sizeField, 2000, 1, 3000000);
                    int stride=Tools_Widget.extractInteger(strideField, 500, 1, 10000000);
                    double minSpacing=Tools_Widget.extractDouble(minSpacingField, 100, 1, 1000);
                    double maxSpacing=Tools_Widget.extractDouble(maxSpacingField, 800, 1, 10000);
                    double minVelocity=Tools_Widget.extractDouble(minVelocityField, 100, 1, 1000);
                    double maxVelocity=Tools_Widget.extractDouble(maxVelocityField, 800, 1, 10000);
                    double minRange=Tools_Widget.extractDouble(minRangeField, 100000, 0, Double.MAX_VALUE);
                    double maxRange=Tools_Widget.extractDouble(maxRangeField, 100000, 0, Double.MAX_VALUE);
                    double depth1=Tools_Widget.extractDouble(depth1Field, 300, 1, 100000000);
                    double depth2=Tools_Widget.extractDouble(depth2Field, 300, 1, 100000000);
                    double depth3=Tools_Widget.extractDouble(depth3Field, 300, 1, 100000000);
                    double offsetStep=Tools_Widget.extractDouble(offsetStepField, 3000, 50, 1000000);
                    // Each later offset uses the previous offset plus one as its lower bound, so
                    // with offsetStep 3000, offset2 is read with a floor of 3001 and offset3 with
                    // offset2 + 1.
                    double offset2=Tools_Widget.extractDouble(offset2Field, 5000, offsetStep+1, 1000000);
                    double offset3=Tools_Widget.extractDouble(offset3Field, 7000, offset2+1, 1000000);
                    double offset4=Tools_Widget.extractDouble(offset4Field, 9000, offset3+1, 1000000);

                    parameters.int_put(strings[60], count);
                    parameters.int_put(strings[34], size);
                    parameters.int_put(strings[3], stride);
                    parameters.double_put(strings[11], minSpacing);
                    parameters.double_put(strings[43], maxSpacing);
                    parameters.double_put(strings[48], minVelocity);
                    parameters.double_put(strings[35], maxVelocity);
                    parameters.double_put(strings[45], minRange);
                    parameters.double_put(strings[52], maxRange);

                    boolean selected=optionCheckBox.isSelected();
                    parameters.bool_put(strings[23], selected);

                    // The delay is read here and not at the top, because delayField only exists
                    // once editorWidget has run, which the tabbedPane check above ensures.
                    double delay=Tools_Widget.extractDouble(delayField, 2000, 0, 20000);
                    try {
                            parameters.double_put(strings[7], delay);
                            parameters.double_put(strings[5], depth1);
                            parameters.double_put(strings[41], depth2);
                            parameters.double_put(strings[6], depth3);
                            parameters.double_put(strings[63], offsetStep);
                            parameters.double_put(strings[4], offset2);
                            parameters.double_put(strings[1], offset3);
                            parameters.double_put(strings[29], offset4);

                            // Only callers passing true send the broadcast; every call in this
                            // class passes false.
                            if (updateWidget)
                                {
                                    broadcast(this, strings[61]);
                                }
                        }
                    catch (Exception e)
                        {
                            throw wrapException(e);
                        }
                }
            catch (Exception e)
                {
                    ExceptionMonitor.add(e);
                }
        }

    /**
     * Returns the exception unchanged, so the throw sites rethrow the original exception.
     */
    private static Exception wrapException(Exception e) {
        return e;
    }

    private static final String[] strings;

    // decodes the string table used for labels and parameter keys
    static {
        // Decoded pieces are stored here in order, and the table is published to strings only once
        // decoding finishes.
        String[] table=new String[64];
        int count=0;
        String source="";
        int sourceLength="".length();
        // Each piece's length is held as a char, and the length of each later piece is read from
        // the source character just before that piece.
        char chunkLength='\b';
        int position=-1;
        outer:
        while (true) {
            // Pieces from the first source use key 108 and pieces from the second source use key
            // 88.
            int key=108;
            position++;
            if (sourceLength == 0) { strings=table; break outer; }
            // The inner loop rewrites this piece's characters in place before it is stored.
            String chunk=source.substring(position, position+chunkLength);
            int stage=-1;
            while (true) {
                int currentStage=stage;
                char[] chars=chunk.toCharArray();
                int currentKey=key;
                int index=0;
                while (true) {
                    if (chars.length<=index) {
                        String decoded=new String(chars).intern();
                        // Stage -1 handles the first source: after each piece it continues with
                        // the next length character or, at the end, switches to the second source
                        // with a first length of 17. Stage 0 handles the second source and
                        // publishes the table when that source runs out.
                        switch (currentStage) {
                            case 0:
                                table[count++]=decoded;
                                if ((position+=chunkLength)<sourceLength) {
                                    chunkLength=source.charAt(position);
                                    break;
                                }
                                strings=table;
                                break outer;
                            default:
                                table[count++]=decoded;
                                if ((position+=chunkLength)<sourceLength) {
                                    chunkLength=source.charAt(position);
                                    continue outer;
                                }
                                source="";
                                sourceLength="".length();
                                chunkLength='\u0011';
                                position=-1;
                                break;
                        }
                        // Prepares the next piece of the second source by skipping its length
                        // character, then restarts the character loop in stage 0.
                        key=88;
                        position++;
                        chunk=source.substring(position, position+chunkLength);
                        stage=0;
                        break;
                    }
                    int mask;
                    // The mask repeats every seven characters, so index 7 uses the same mask as
                    // index 0.
                    switch (index%7) {
                        case 0:
                            mask=119;
                            break;
                        case 1:
                            mask=115;
                            break;
                        case 2:
                            mask=115;
                            break;
                        case 3:
                            mask=55;
                            break;
                        case 4:
                            mask=67;
                            break;
                        case 5:
                            mask=105;
                            break;
                        default:
                            mask=87;
                            break;
                    }
                    // Each character is XORed with the current key combined with the mask for its
                    // position.
                    chars[index]=(char)(chars[index]^(currentKey^mask));
                    index++;
                }
            }
        }
    }
}
