/*
 * Builds a wizard page that gathers SEGY import options and hands them to a settings object
 * supplied by the caller. The page stacks a statics ensemble selector, a data-format label and a
 * sample-format choice above a grid holding a checkbox, a numeric text field, a six-entry combo
 * box and an integer text field. The wizard calls canProceed to decide whether the user may move
 * on, and that decision rests only on the geometry selector. When the page is left, leavePage
 * reads every widget and writes the values into the settings fields, converting text to numbers
 * and the combo position to a one-based index. All visible labels and combo entries come from the
 * static strings table, which is filled once when the class loads, before any constructor runs.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.EnsembleSelector;
import com.BrasaLin.Windows.Shared.ChoicePanel;
import com.BrasaLin.Windows.Shared.LabelWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Acts as a wizard page, an action listener and a generic object listener, so the same instance
 * can be hooked to Swing events and to the widget notifiers.
 */
public class SegyOptionsStep extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener
//////////////////////////////////////////////////////
{
    //################################################
    // Members #######################################
    //################################################
      protected EnsembleSelector geometry;
      /**
       * Its current value is copied into settings.description on leavePage.
       */
      protected LabelWidget dataFormat;
      /**
       * The selected text, not an index, is what leavePage stores into settings.title.
       */
      protected ChoicePanel sampleFormat;

      protected JCheckBox flagCheck;
      protected JTextField velocityField;
      /**
       * Holds six entries; leavePage stores the selected position plus one.
       */
      protected JComboBox<String> formatCombo;
      protected JTextField traceCountField;
      
      /**
       * The same object the caller passed in; leavePage writes into it and never replaces it, so
       * the caller sees the results after the page is left.
       */
      protected WizardSegySettings settings;
    
    //################################################
    // SegyOptionsStep #################################
    //################################################   
     public SegyOptionsStep(WizardSegySettings s) //.................................
    //..........................................................................
    {
        // Stacks the child widgets top to bottom, in the order addComponent is called below.
        super(Direction.Vertical,3,null);
        
        //......................................................................
        geometry = new EnsembleSelector(3, EnsembleSelector.SelectorKind.Statics);
        // These widgets are built outside the try block, so a failure here propagates to the
        // caller rather than reaching ExceptionMonitor.
        dataFormat = new LabelWidget(3,strings[1]);
        
        sampleFormat = new ChoicePanel(3);
        flagCheck = new JCheckBox(strings[0]);
        velocityField = new JTextField(strings[12]);
        formatCombo = new JComboBox<>();
        traceCountField = new JTextField(strings[8]);
                
        //......................................................................
        try {
            // Stored first so that leavePage has a target even if a later layout step fails.
            settings = s;
            
            //..................................................................
            addComponent(geometry,0);
            addComponent(dataFormat,0);
            addComponent(sampleFormat,0);
            
            //..................................................................
            flagCheck.setSelected(false);
            
            // Each grid row is label, control, trailing label; rowIndex advances once per row,
            // giving rows 0 to 3.
            GridLayoutWidget gridLayout = createGridLayoutWidget(0,strings[9],0);
            int rowIndex = 0;
            gridLayout.addSimple(rowIndex++,new JLabel(" "),flagCheck,new JLabel(" "));
            gridLayout.addSimple(rowIndex++,new JLabel(strings[5]),velocityField,new JLabel(" "));
            gridLayout.addSimple(rowIndex++,new JLabel(strings[7]),formatCombo,new JLabel(strings[3]));
            gridLayout.addSimple(rowIndex++,new JLabel(strings[11]),traceCountField,new JLabel(strings[15],JLabel.LEFT));
            
            // The order of addItem calls fixes the stored value: the first entry maps to
            // startIndex 1, the sixth to 6. Reordering these lines changes what leavePage records.
            formatCombo.addItem(strings[2]);
            formatCombo.addItem(strings[14]);
            formatCombo.addItem(strings[6]);
            formatCombo.addItem(strings[13]);
            formatCombo.addItem(strings[4]);
            formatCombo.addItem(strings[10]);
            
            //..................................................................
            addStretch(10);
            
            //..................................................................
            dataFormat.getChangeListener().addListener(this);
            
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    //..........................................................................
    @Override
     public void handleGenericObjectListener(Object sender,Object content) 
    //..........................................................................
    { 
    }
    
    //..........................................................................
    @Override 
     public void actionPerformed(ActionEvent e) 
    //..........................................................................
    { 
        try {
            // Routes Swing action events through the same handler used for notifier callbacks.
            handleGenericObjectListener(null,null);
            
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    //..........................................................................
    @Override
     public void enterPage() 
    //..........................................................................
    { 
    }
    
    //..........................................................................
    @Override 
    public GenericObjectListener getObjectListener() 
    //..........................................................................
    { 
        // Gives the wizard no listener to register for this page.
        return null; 
    }

    //##################################################
    // Methods for WizardPage #####################
    //################################################## 
    @Override
     public boolean canProceed() //...............................................
    //..........................................................................
    {
        try {
            // Only the geometry selector gates progress; the text fields are not checked here
            // because leavePage passes them through the numeric helpers.
            return geometry.hasSelection();
        
        } catch (Exception e) { ExceptionMonitor.add(e); }
        
        return false;
    } 
    
    //..........................................................................
    @Override
     public void leavePage() //............................................
    //..........................................................................
    {    
        // Assignments run in order, so if one throws, the fields set before it keep their new
        // values and the rest keep their old ones.
        try {
            settings.description = dataFormat.getValue();

            //..................................................................
            settings.name = geometry.getSelectedPath();
            settings.title = sampleFormat.getSelectedText();
            
            //..................................................................
            settings.firstBreakWindow = (float)(Tools_Widget.extractDouble(velocityField,25,10,200));
            settings.sortByOffset = flagCheck.isSelected();
            // A JComboBox with a default model selects its first added item, so with no user
            // action the index is 0 and startIndex becomes 1; choosing the third entry (index 2)
            // gives 3.
            settings.startIndex = 1 + formatCombo.getSelectedIndex();
            settings.endIndex = Tools_Widget.extractInteger(traceCountField,0,0,100000);

        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    //..........................................................................
    @Override
     public void resetPage() //..................................................
    //..........................................................................
    {
       
    }
    
    //..........................................................................
    static private final String[] strings;
    // Builds the string table from the packed text.
    static 
    //..........................................................................
    {
        // Sixteen slots, matching indices 0 to 15 read by the constructor.
        String[] decoded = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0017';
        int position = -1;
        outer: while (true) {
            int key = 104;
            position++;
            // With no packed text the table is published as allocated and the loop ends.
            if (packedLength == 0) { strings = decoded; break outer; }
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                // Captures the stage for this pass; the first pass runs with -1 and takes the
                // default branch below, later passes run with 0.
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    // Once every character of the chunk has been transformed, the result is
                    // interned and stored in the next free slot.
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = value;
                                // Advances past the chunk; the character found there, if any,
                                // gives the length of the next chunk.
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u001d';
                                position = -1;
                                break;
                        }
                        key = 23;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    // The mask cycles with the character position modulo 7, so the pattern repeats
                    // every seven characters: positions 0 and 7 share a mask, as do 1 and 8.
                    switch (index % 7) {
                        case 0:
                            mask = 116;
                            break;
                        case 1:
                            mask = 71;
                            break;
                        case 2:
                            mask = 79;
                            break;
                        case 3:
                            mask = 9;
                            break;
                        case 4:
                            mask = 13;
                            break;
                        case 5:
                            mask = 113;
                            break;
                        default:
                            mask = 50;
                            break;
                    }
                    // XOR with key and mask combined; applying the same step twice with the same
                    // key and position restores the original character.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }     
}
