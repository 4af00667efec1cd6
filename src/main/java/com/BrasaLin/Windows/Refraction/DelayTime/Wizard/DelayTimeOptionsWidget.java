/*
 * Defines a wizard page that shows a message and a value taken from a shared DelayTimeModel2, and
 * offers radio buttons for how a delay-time case should be handled. enterPage fills in both
 * labels, then shows two radios whose captions depend on the model's weathering, elevation and
 * secondary-elevation flags. leavePage turns the selected radio and the same flags back into
 * model.mode, which it resets to Nothing first. Because captions and choices are set only in
 * enterPage, that method must run before the page is shown and before leavePage reads the
 * selection. Captions come from a ten-entry string table built at class load.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2.DelayTimeMode;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

//=====================================================================================================================
//
//  Title:        Delay Time Options Page
//
//=====================================================================================================================

public class DelayTimeOptionsWidget extends LinearLayoutWidget implements WizardPage
{
    /**
     * Filled once by the static initializer. The constructor and enterPage read indexes 0 through
     * 9.
     */
    private static final String[] strings;

    /**
     * Shared with the rest of the wizard. enterPage reads this model and leavePage writes its mode
     * field.
     */
    protected DelayTimeModel2 model;

    /**
     * Both labels are drawn in red by the constructor, and enterPage refills them each time the
     * page is entered.
     */
    protected JLabel        titleLabel       = new JLabel("");
    protected JLabel        valueLabel       = new JLabel("");
    /**
     * All three radios belong to one ButtonGroup, so selecting one clears the others.
     */
    protected JRadioButton  weatheringRadio  = new JRadioButton("");
    protected JRadioButton  elevationRadio   = new JRadioButton("");
    protected JRadioButton  keepRadio        = new JRadioButton("");

    // Decodes the encoded string table
    static
    {
        String[] safeString = new String[10];
        int      safeIndex  = 0;
        String   safeText   = "";
        int      stoneLimit = "".length();
        int      safeLength = '\f';
        int      blockPos   = -1;
        decode:
        for(;;)
        {
            // The key starts at 53 for the first block and becomes 44 for every later block.
            int    safeChecksum    = 53;
            blockPos ++;
            if(stoneLimit==0) break;
            String encoded         = safeText.substring(blockPos, blockPos + safeLength);
            int    stoneState      = -1;
            for(;;)
            {
                int    tempState         = stoneState;
                int    safeCapacity      = stoneState;
                char[] safeArray         = encoded.toCharArray();
                int    offset            = safeArray.length;
                char[] safeStack         = safeArray;
                int    countdownTimer    = 0;
                int    safeChecksum2     = safeChecksum;
                int    safeVariable4     = offset;
                for(;;)
                {
                    char[] safeArray2    = safeStack;
                    int    safeVariable7 = safeChecksum2;
                    int    safeVariable8 = safeVariable4;
                    if(safeVariable8 <= countdownTimer)
                    {
                        break;
                    }
                    char[] safeArray3 = safeStack;
                    int safeVariable7a = safeChecksum2;
                    int safeVariable10 = countdownTimer;
                    char ch = safeArray3[safeVariable10];
                    int tempByte;
                    // Uses the same position-mod-7 scheme as the other string table, with its own
                    // seven values. For example, position 8 uses 8 % 7 = 1 and gets 101.
                    switch (countdownTimer % 7)
                    {
                    case 0: tempByte = 117; break;
                    case 1: tempByte = 101; break;
                    case 2: tempByte = 106; break;
                    case 3: tempByte = 51; break;
                    case 4: tempByte = 31; break;
                    case 5: tempByte = 48; break;
                    default: tempByte = 107;
                    }
                    safeArray3[safeVariable10] = (char)(ch ^ (safeVariable7a ^ tempByte));
                    countdownTimer++;
                }

                String safeOutput = new String(safeArray).intern();
                // The first pass has tempState -1 and takes the default branch, and every later
                // pass has 0.
                switch (tempState)
                {
                    default:
                        safeString[safeIndex++] = safeOutput;
                        blockPos += safeLength;
                        if(blockPos < stoneLimit)
                        {
                            safeLength = safeText.charAt(blockPos);
                            continue decode;
                        }
                        safeLength = (char) 109;
                        safeText   = "";
                        stoneLimit = safeText.length();
                        blockPos   = -1;
                        break;

                    case 0:
                        safeString[safeIndex++] = safeOutput;
                        blockPos += safeLength;
                        if(blockPos >= stoneLimit)
                        {
                            break decode;
                        }
                        safeLength = safeText.charAt(blockPos);
                        break;
                }

                safeChecksum = 44;
                blockPos++;
                encoded      = safeText.substring(blockPos, blockPos + safeLength);
                stoneState   = 0;
            }
        }

        strings = safeString;
    }

    public DelayTimeOptionsWidget(DelayTimeModel2 model)
    {
        super(Direction.Vertical, 3, null);
        try
        {
            // The model is stored before any step that can throw, so the page methods still have
            // it if building the layout fails.
            this.model = model;
            titleLabel.setForeground(Color.red);
            valueLabel.setForeground(Color.red);
            // The grid pairs each caption from the string table with the red label that enterPage
            // fills in.
            GridLayoutWidget gridWidget = createGridLayoutWidget(3, 0);
            gridWidget.addSimple(0, new JLabel(DelayTimeOptionsWidget.strings[0]), titleLabel);
            gridWidget.addSimple(1, new JLabel(DelayTimeOptionsWidget.strings[5]), valueLabel);
            createGapLabel(12);
            ButtonGroup radios = new ButtonGroup();
            // The radios sit in their own vertical sub-layout so they stack below the label grid
            // and the gap.
            LinearLayoutWidget linearWidget = createLinearLayoutWidget(Direction.Vertical, 3, null, 10);
            linearWidget.addComponent(weatheringRadio, 0);
            radios.add(weatheringRadio);
            linearWidget.addComponent(elevationRadio,  0);
            radios.add(elevationRadio);
            linearWidget.addComponent(keepRadio,       0);
            radios.add(keepRadio);
            linearWidget.addStretch(10);
        }
        catch(Exception e)
        {
            // A failure while building is handed to ExceptionMonitor, so the page may be only
            // partly laid out.
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void resetPage()
    {
    }

    @Override
    public GenericObjectListener getObjectListener()
    {
        // The page provides no object listener.
        return null;
    }

    @Override
    public boolean canProceed()
    {
        // Always true, so this page never stops the wizard from moving on.
        return true;
    }

    @Override
    public void leavePage()
    {
        try
        {
            // Stays Nothing when no branch below matches, for example when every case flag is
            // false or the keep radio is selected.
            model.mode =  DelayTimeMode.Nothing;
            // The checks run in order and a later match overwrites an earlier one. With
            // weatheringCase true, elevationCase true, elevationCount 0 and the weathering radio
            // selected, mode first becomes ModifyWeathering and then ModifyElevations.
            if(model.weatheringCase)
            {
                if(weatheringRadio.isSelected())
                {
                    model.mode = DelayTimeMode.ModifyWeathering;
                }
            }
            if(model.elevationCase)
            {
                // When elevationCount is 0 or less, the first radio selects ModifyElevations. This
                // matches enterPage, which gives that radio the caption from strings[8] in this
                // case.
                if (model.elevationCount <= 0)
                {
                    if(weatheringRadio.isSelected())
                    {
                        model.mode = DelayTimeMode.ModifyElevations;
                    }
                }
            }
            if(model.elevationCase)
            {
                // When elevationCount is at least 1, the second radio selects ModifyElevations
                // instead.
                if (model.elevationCount >= 1)
                {
                    if(elevationRadio.isSelected())
                    {
                        model.mode = DelayTimeMode.ModifyElevations;
                    }
                }
            }
            // The secondary-elevation case also maps the second radio to ModifyElevations.
            if(model.secondaryElevationCase)
            {
                if(elevationRadio.isSelected())
                {
                    model.mode = DelayTimeMode.ModifyElevations;
                }
            }
        }
        catch(Exception e)
        {
            // A failure here is passed to ExceptionMonitor, and mode keeps whatever value it had
            // when the error occurred.
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void enterPage()
    {
        try
        {
            // Both labels are refreshed on every entry, so changes the model received on earlier
            // pages show up here.
            titleLabel.setText(model.messageText);
            valueLabel.setText(model.getValueText());
            // All radios are hidden first, and the weathering radio is selected so that some
            // choice is always made even if no flag shows it.
            weatheringRadio.setVisible(false);
            elevationRadio.setVisible( false);
            keepRadio.setVisible(      false);
            weatheringRadio.setSelected(true);
            // Each flag that is set shows the first two radios with captions for its case. When
            // several flags are set, the last matching block decides the captions.
            if (model.weatheringCase)
            {
                weatheringRadio.setText(DelayTimeOptionsWidget.strings[7]);
                elevationRadio.setText(DelayTimeOptionsWidget.strings[3]);
                weatheringRadio.setVisible(true);
                elevationRadio.setVisible(true);
            }
            if(model.elevationCase)
            {
                if (model.elevationCount <= 0)
                {
                    weatheringRadio.setText(DelayTimeOptionsWidget.strings[8]);
                    elevationRadio.setText(DelayTimeOptionsWidget.strings[6]);
                    weatheringRadio.setVisible(true);
                    elevationRadio.setVisible(true);
                }
            }
            if(model.elevationCase)
            {
                if (model.elevationCount >= 1)
                {
                    weatheringRadio.setText(DelayTimeOptionsWidget.strings[1]);
                    elevationRadio.setText(DelayTimeOptionsWidget.strings[2]);
                    weatheringRadio.setVisible(true);
                    elevationRadio.setVisible(true);
                }
            }
            // Checked last, so its captions replace those from any earlier case. The keep radio
            // stays hidden in every case this method handles.
            if(model.secondaryElevationCase)
            {
                weatheringRadio.setText(DelayTimeOptionsWidget.strings[9]);
                elevationRadio.setText(DelayTimeOptionsWidget.strings[4]);
                weatheringRadio.setVisible(true);
                elevationRadio.setVisible(true);
            }
        }
        catch(Exception e)
        {
            // A failure is handed to ExceptionMonitor, which can leave the radios hidden or with
            // captions from an earlier entry.
            ExceptionMonitor.add(e);
        }
    }
}
