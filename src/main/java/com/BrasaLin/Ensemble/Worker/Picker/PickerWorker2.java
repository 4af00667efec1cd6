package com.BrasaLin.Ensemble.Worker.Picker;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Tools.Tools_Strings;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.PecosCore.Windows.Parameter.SliderWidget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePickHelper;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickerWorker2 extends EnsembleWorker_Base implements  IParameterWidgetListener, ActionListener, ItemListener
{
    static private final String[] strings;

    // Decodes the packed string table: two chunked XOR passes with different seeds.
    static {
        String[] decoded = new String[24];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u000e';
        int position = -1;
        outer:
        while (true) {
            int seed = 124;
            position++;
            if (packedLength == 0) break;
            String chunk = packed.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 47;
                            break;
                        case 1:
                            mask = 5;
                            break;
                        case 2:
                            mask = 78;
                            break;
                        case 3:
                            mask = 21;
                            break;
                        case 4:
                            mask = 91;
                            break;
                        case 5:
                            mask = 10;
                            break;
                        default:
                            mask = 92;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                String value = new String(chars).intern();
                decoded[count++] = value;
                position += chunkLength;
                if (phase == 0) {
                    if (position < packedLength) {
                        chunkLength = packed.charAt(position);
                    } else {
                        break outer;
                    }
                } else {
                    if (position < packedLength) {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = ""
                            .length();
                    chunkLength = '\u0007';
                    position = -1;
                }
                seed = 59;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                phase = 0;
            }
        }
        strings = decoded;
    }

    protected Ensemble inputEnsemble = null;
    protected float[] floatValues = null;
    protected LinearLayoutWidget layout;

    //	GUI Components
    protected SliderWidget slider;
    protected JTextField firstField;
    protected JTextField secondField;
    protected JTextField nameField;
    protected JButton button;


    protected String label = strings[7];

    public PickerWorker2() {
        super();
        try {
            category = strings[0] ;
            displayName = strings[11] ;
            description = strings[19] ;
            enabled = true;
        }
        catch(Exception e) {ExceptionMonitor.add(e);}
    }


    @Override
    public String uniqueID() {
        return strings[17] ;
    }

    public void handleParameterWidgetChanged(Object aSource) {
        try {
            writeWidgetValues(true);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {

        try {
            if ( layout == null)
                return;

            writeWidgetValues(false);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() { return true;}

    @Override
    public JComponent editorWidget() throws Exception {
        try
        {

            if (layout == null) {

                RefractionContext version = RefractionContext.getInstance();
                version.init();
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null);

                GridLayoutWidget grid = layout.createGridLayoutWidget(3,0);
                int row = 0;
                firstField = new JTextField("");
                secondField = new JTextField(strings[20]);
                nameField = new JTextField(strings[12]);
                grid.addSimple(row++, new JLabel(strings[21]), firstField);
                grid.addSimple(row++, new JLabel(strings[10]), secondField);
                grid.addSimple(row++, new JLabel(strings[16]), nameField);
                firstField.setText(parameters.string_get(strings[14],""));
                secondField.setText(parameters.string_get(strings[15],strings[4]));
                nameField.setText(parameters.string_get(strings[16],strings[12]));
                firstField.addActionListener(this);
                secondField.addActionListener(this);
                layout.createGapLabel(20);

                String text = strings[23];

                button = layout.createButton(text, this, 0);

                layout.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

            }
            return layout;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

    }

    protected void writeWidgetValues(boolean broadcast) {
        try
        {
            if ( layout == null)
                return;
            parameters.double_put(strings[14], Tools_Widget.extractDouble(firstField, 0.0,0.0, 5000.));
            parameters.double_put(strings[15], Tools_Widget.extractDouble(secondField, 0.0,0.0, 5000.));
            parameters.string_put(strings[16], nameField.getText());

            if (broadcast)
                broadcast(this, strings[13] );
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            writeWidgetValues(true);
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        try
        {
            Object source = aE.getSource();

            if ( button == source ) {
                broadcast(this, strings[8]);
            } else writeWidgetValues(true);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public String getColumnName() {
        try {
            return parameters.string_get(strings[16], strings[12]);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return strings[12];
        }
    }

    protected void work(Ensemble aInput) throws Exception {

        try
        {
            RefractionContext version = RefractionContext.getInstance();
            version.init();

            inputEnsemble = aInput; // copy aInput to output.

            double first = parameters.double_get(strings[18], 0.0);
            double second = parameters.double_get(strings[5], 50.0);
            String key = parameters.string_get(strings[9], strings[6]);

            if ( key.length() < 2 ) {
                workSucceeded = false;
                errorMessage = strings[2];
                return;
            }

            if (!Tools_Strings.isAlphaNumeric(key, true, false)) {
                workSucceeded = false;
                errorMessage = strings[3];
                return;
            }

            EnsemblePickHelper.pick(aInput, key, (float)first,(float)second);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }

    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid( int aIndex ) throws Exception {
        try
        {
            switch ( aIndex ) {
                case 0: return inputEnsemble != null;
            }
            return  false;
        }
        catch (Exception e) {
            throw  asException(e);
        }

    }

    public String outputName(int aIndex) throws Exception {
        try
        {
            switch ( aIndex ) {
                case 0: return strings[22];
            }
            return  strings[1];
        }
        catch (Exception e) {
            throw  asException(e);
        }
    }

    @Override
    public Ensemble output(int aIndex ) throws Exception {
        try
        {
            switch ( aIndex ) {
                case 0: return inputEnsemble;
            }
            return  null;
        }
        catch (Exception e) {
            throw  asException(e);
        }
    }

    public void reloadEditorWidgetFromParams() {

    }

    private static Exception asException(Exception e) {
        return e;
    }

}
