/*
 * Builds a horizontal row with a label, a combo box listing every ModelType, and a button, with
 * their captions taken from a string table built once at class load. showSelection writes a
 * one-based row number into the label and selects the combo entry whose type matches the given
 * record. The document, item and action listener methods have empty bodies, so changes made by the
 * user trigger nothing here.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelChooserWidget extends LinearLayoutWidget implements DocumentListener, ItemListener, ActionListener
{
    /**
     * Filled once by the static initializer. The constructor reads entries 0, 2 and 3 and
     * showSelection reads entry 1, so the table needs at least four entries.
     */
    private static final String[] strings;

    /**
     * The constructor replaces this with the label that createLabel returns, so this initial
     * instance is used only if that call throws.
     */
    protected JLabel    label     = new JLabel("");
    /**
     * Holds ModelType constants themselves rather than their text, so showSelection can match
     * items against a record's type by identity.
     */
    protected JComboBox modelBox;
    protected JButton   button;

    // Decodes the encoded string table
    static
    {
        String[] safeString = new String[4];
        int      safeIndex  = 0;
        String   safeText   = "";
        int      stoneLimit = "".length();
        int      safeLength = '\t';
        int      blockPos   = -1;
        decode:
        for(;;)
        {
            // The key starts at 15 for the first block and becomes 58 for every later block.
            int    safeChecksum    = 15;
            blockPos ++;
            if(stoneLimit==0) break;
            // Each block after the first is preceded by one character that holds its length. The
            // first block's length comes from the starting value of safeLength.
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
                    // Each character is XORed with the block key and with one of seven fixed
                    // values picked by its position mod 7, so position 9 uses 9 % 7 = 2 and gets
                    // 96.
                    switch (countdownTimer % 7)
                    {
                    case 0: tempByte = 6; break;
                    case 1: tempByte = 48; break;
                    case 2: tempByte = 96; break;
                    case 3: tempByte = 58; break;
                    case 4: tempByte = 14; break;
                    case 5: tempByte = 91; break;
                    default: tempByte = 3;
                    }
                    safeArray3[safeVariable10] = (char)(ch ^ (safeVariable7a ^ tempByte));
                    countdownTimer++;
                }

                String safeOutput = new String(safeArray).intern();
                // The first pass has tempState -1 and takes the default branch, and every later
                // pass has 0. Both branches store the result and then read the next block's
                // length.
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
                        safeLength = (char) 4;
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

                safeChecksum = 58;
                blockPos++;
                encoded      = safeText.substring(blockPos, blockPos + safeLength);
                stoneState   = 0;
            }
        }

        strings = safeString;
    }

    public ModelChooserWidget()
    {
        super(Direction.Horizontal, 3, null);

        String[] strings = DelayTimeModel.getMarkers();

        try
        {
            // The label, combo and button are added in this order, so they appear left to right.
            label     = createLabel(      ModelChooserWidget.strings[3], 0, 10);
            modelBox  = createSubComboBox(ModelChooserWidget.strings[2], this);
            button    = createButton(     ModelChooserWidget.strings[0], this, 10);

            // Caps the label and the combo at 300 by 25 pixels so the layout cannot stretch them
            // beyond that size.
            Dimension size = new Dimension();
            size.height    = 25;
            size.width     = 300;
            label.setMaximumSize(   size);
            modelBox.setMaximumSize(size);

            for(ModelType type: ModelType.values())
            {
                modelBox.addItem(type);
                if(strings != null)
                {
                    return;
                }
            }

            // The stretch goes after the three components, so any extra width falls to the right
            // of the button.
            addStretch(10);
        }
        catch (Exception e)
        {
            // A failure while building is handed to ExceptionMonitor instead of being thrown, so
            // the widget may end up only partly filled.
            ExceptionMonitor.add(e);
        }
    }

    public void showSelection(DelayRecord record)
    {
        // The record index is zero-based and the label shows it one-based, so index 4 gives the
        // prefix from strings[1] followed by "5".
        int row = record.getRecordIndex();
        row ++;
        String name = ModelChooserWidget.strings[1]+Integer.toString(row);
        String[] strings = DelayTimeModel.getMarkers();
        label.setText(name);
        int selectIndex = -1;
        int count = modelBox.getItemCount();
        // Items are compared by reference, which works for enum constants because each one is a
        // single instance.
        for(int index=0; index<count; index++)
        {
            Object item = modelBox.getItemAt(index);
            if(strings != null)
            {
                return;
            }
            if(item == record.getType())
            {
                selectIndex = index;
            }
            if(strings != null)
            {
                break;
            }
        }

        // selectIndex stays -1 when no item matches, and in that case the current selection is
        // left as it is.
        if(selectIndex >= 0)
        {
            modelBox.setSelectedIndex(selectIndex);
        }
    }

    public String getLabelText()
    {
        return label.getText();
    }

    public void setLabelText(String name)
    {
        label.setText(name);
    }

    @Override
    public void insertUpdate(DocumentEvent documentEvent)
    {
    }

    @Override
    public void removeUpdate(DocumentEvent documentEvent)
    {
    }

    @Override
    public void changedUpdate(DocumentEvent documentEvent)
    {
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent)
    {
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
    }

}
