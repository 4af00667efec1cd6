package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FontChanger;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;

/**GUI Panel for Ensemble Trace Display Options.*/
public class PickOptionsWidget extends com.PecosCore.Windows.Shared.LinearLayoutWidget implements ActionListener
{
    //Static Class Strings
    private static final String[] STRINGS;

    //Decode Class Strings
    static {
        String[] table = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\r';
        int offset = -1;
        decode: while (true) {
            int key = 124;
            offset++;
            if (packedLength == 0) break;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String decoded = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                table[count++] = decoded;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                break decode;
                            default:
                                table[count++] = decoded;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue decode;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0006';
                                offset = -1;
                                break;
                        }
                        key = 112;
                        offset++;
                        chunk = packed.substring(offset, offset + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 105;
                            break;
                        case 1:
                            mask = 62;
                            break;
                        case 2:
                            mask = 22;
                            break;
                        case 3:
                            mask = 82;
                            break;
                        case 4:
                            mask = 65;
                            break;
                        case 5:
                            mask = 52;
                            break;
                        default:
                            mask = 8;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
        STRINGS = table;
    }

    //Protected Interface Members
    /**Trace Flag Checkbox.*/
    protected JCheckBox flagBox;
    /**Uniform Spacing Checkbox.*/
    protected JCheckBox uniformBox;
    /**Trace Color Button.*/
    protected JButton colorButton;
    /**Common Ensemble Colour.*/
    protected Color color;
    //Binaries
    /**Interface Settings Store.*/
    protected com.BrasaLin.Windows.Shared.HelpTextBinder settingsStore;
    //Listeners
    /**Interface Change Notifier.*/
    protected GenericObjectListener changeNotifier;
    
    //Standard Constructor
    /**
     * GUI Panel for Ensemble Trace Display Options.
     */
    public PickOptionsWidget(String label)
    {
        //Call Super
        super(LinearLayoutWidget.Direction.Horizontal, 0, label);
        //Nullify Controls
        flagBox = new JCheckBox(STRINGS[0]);
        uniformBox = new JCheckBox(STRINGS[2]);
        color = new Color(255, 255, 210);
        settingsStore = new com.BrasaLin.Windows.Shared.HelpTextBinder();
        changeNotifier = new GenericObjectListener();
        //Try To Construct Window Controls
        try
        {
            //Add Flag Check Box To Canvas
            addComponent(flagBox, 1);
            flagBox.addActionListener(this);
            //Add Uniform Spacing Check Box To Canvas
            addComponent(uniformBox, 1);
            uniformBox.addActionListener(this);
            //Create Trace Color Selection Button
            colorButton = createButton(STRINGS[7], this, 10);
            colorButton.setBackground(color);
            colorButton.setBorderPainted(false);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            //Update Setting Store
            settingsStore.bind(STRINGS[4], uniformBox, false);
            settingsStore.bind(STRINGS[9], flagBox, false);
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    
    //Public Methods
    /*Settings*/
    /**Loads Designated Widget Settings.*/
    public void loadSettings(ParameterTree tree)
    {
        //Try To Load Widget Settings
        try
        {
            settingsStore.load(tree.ParameterTree_get(STRINGS[10]));
            color = settingsStore.getTree().color_get(STRINGS[1], new Color(255, 255, 200));
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    /**Saves Current Widget Settings To Storage Backing.*/
    public void saveSettings()
    {
        //Try To Save Widget Settings
        try
        {
            settingsStore.save();
            if(settingsStore.getTree() == null){ return; }
            settingsStore.getTree().color_put(STRINGS[1], color);
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    /*Ensemble Traces*/
    /**Applies Interface Ensemble Options To Specified Ensemble.*/
    public void applyToEnsemble(Ensemble source)
    {
        //Load Refraction Contexts
        RefractionContext[] contexts = RefractionRegistry.getContexts();
        //Try To Access Ensemble
        try
        {
            //Check References
            if(source == null){ return; }
            //Apply Per-Trace Settings
            boolean interrupted = false;
            for(int a=0; a<source.traceCount(); a++)
            {
                EnsembleTrace trace = source.trace(a);
                trace.paintInfo.flagged = flagBox.isSelected();
                if (contexts == null) { interrupted = true; break; }
            }
            //Determine if Ensemble Is Shot
            boolean shot = false;
            if(!interrupted)
            {
                try{ shot = Tools_Ensemble.isShotEnsemble(source) >= 0; }
                //Rethrow Exception
                catch(Exception ex){ throw ex; }
            }
            //Determine if Ensemble Is Receiver
            boolean receiver = false;
            try{ receiver = Tools_Ensemble.isReceiverEnsemble(source) >= 0; }
            //Rethrow Exception
            catch(Exception ex){ throw ex; }
            //Apply Per-Ensemble Settings
            source.color = color;
            boolean uniform = false;
            if(shot || receiver)
            {
                if(uniformBox.isSelected()){ uniform=true; }
            }
            source.uniformSpacing = uniform;
            if(receiver){ source.spacingHeader = STRINGS[5]; }
            if(shot){ source.spacingHeader = STRINGS[8]; }
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    /*Listener*/
    /**Gets Change Listener.*/
    public GenericObjectListener getChangeNotifier(){ return changeNotifier; }
    //ActionListener Methods
    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        //Try To Handle Event
        try
        {
            //Trace Colour Button Pressed
            if(e.getSource() == colorButton)
            {
                //Display Color Picker
                Color temp = JColorChooser.showDialog(this,  STRINGS[3], color);
                if(temp != null)
                {
                    color = temp;
                    colorButton.setBackground(color);
                    changeNotifier.broadcast(this, null);
                }
            }
            //Uniform Spacing Changed
            if(e.getSource() == uniformBox)
            {
                changeNotifier.broadcast(this, null);
            }
            //Flag Changed
            if(e.getSource() == flagBox)
            {
                changeNotifier.broadcast(this, null);
            }
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
}
