package com.BrasaLin.Windows.Refraction.Import;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.ImportRequest;
import com.BrasaLin.Windows.Refraction.EnsembleSelector;
import com.BrasaLin.Windows.Shared.ChoicePanel;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;
import com.BrasaLin.Windows.Shared.LabelWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ImportSettingsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
//----------------------------------------------------------------------------------
//attributes
//----------------------------------------------------------------------------------
    protected JButton                   importButton;
    protected JButton                   cancelButton;
    protected EnsembleSelector          staticsSelector;
    protected FileSelectorWidget        pathChooser;
    protected JTextField                nameField;
    protected LabelWidget               projectSelector;
    protected ChoicePanel               optionsWidget;
    public ImportRequest                importRequest;
    private static final String[]       strings;




//----------------------------------------------------------------------------------
//decode the string table
//----------------------------------------------------------------------------------
    static {
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        readChunks: while (true) {
            int key = 57;
            position++;
            if (dataLength == 0) { strings = decoded; break readChunks; }
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 21;
                            break;
                        case 1:
                            mask = 42;
                            break;
                        case 2:
                            mask = 61;
                            break;
                        case 3:
                            mask = 49;
                            break;
                        case 4:
                            mask = 69;
                            break;
                        case 5:
                            mask = 102;
                            break;
                        default:
                            mask = 31;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = text;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break readChunks;
                    default:
                        decoded[count++] = text;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue readChunks;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0016';
                        position = -1;
                        break;
                }
                key = 29;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }




//----------------------------------------------------------------------------------
//initialize this ImportSettingsDialog
//----------------------------------------------------------------------------------
    public ImportSettingsDialog() {
        super();
        importButton = new JButton(strings[1]);
        cancelButton = new JButton(strings[2]);
        staticsSelector = new EnsembleSelector(3, EnsembleSelector.SelectorKind.Statics);
        pathChooser = new FileSelectorWidget(true,false,2,strings[4], this);
        nameField = new JTextField("");
        projectSelector = new LabelWidget(3, strings[13]);
        optionsWidget = new ChoicePanel(3);
        this.importRequest = null;

        try { 
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget bodyLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
            bodyLayout.addComponent(staticsSelector,0);
            
            LinearLayoutWidget projectLayout = bodyLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
            projectLayout.addComponent(projectSelector,10);
            projectLayout.addComponent(optionsWidget,10);

            
            bodyLayout.addComponent(pathChooser,0);
            bodyLayout.addHorzPair(new JLabel(strings[12]),0,nameField,10);
            
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            buttonLayout.addComponent(importButton,0);
            buttonLayout.addComponent(cancelButton,0);
            importButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonLayout.addStretch(10);

            this.getContentPane().add(bodyLayout,strings[3]);
            this.getContentPane().add(buttonLayout,strings[0]);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(2);
            this.setSize(650,400);

            this.setTitle(strings[7]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
            isReady();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }




//----------------------------------------------------------------------------------
//reveal and focus this ImportSettingsDialog again
//----------------------------------------------------------------------------------
    public void reveal(){
        try {
            //reveal this ImportSettingsDialog
            this.setVisible(true);
            this.requestFocus();

            //determine initial validity state
            isReady();
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }





//----------------------------------------------------------------------------------
//is the current user-interface state ready to import?
//----------------------------------------------------------------------------------
    protected boolean isReady(){
        try {
            if (staticsSelector.hasSelection() == false){
                return false;
            }
            String chosenPath = pathChooser.getPath();
            if (Tools_FileSystem.exists_path(chosenPath) == false){
                return false;
            }

            return true;
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
            return false;
        }
    }




//----------------------------------------------------------------------------------
//called when a message occurs within another window
//----------------------------------------------------------------------------------
    @Override
    public void handleGenericObjectListener(Object source, Object info) {
    }
    
    

    

//----------------------------------------------------------------------------------
//get the name of the currently-selected statics
//----------------------------------------------------------------------------------
    public String getSelectedStatics(){
        return this.staticsSelector.getSelectedPath();
    }




//----------------------------------------------------------------------------------
//respond to button clicks
//----------------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == importButton){
                if (isReady() == false){ return; }
                this.importRequest = new ImportRequest();

                String staticsPath =  SharedApplicationData.staticsProjectPath();
                this.importRequest.parameters.string_put(strings[5],nameField.getText());
                this.importRequest.parameters.string_put(strings[10],staticsPath);
                this.importRequest.parameters.string_put(strings[6],staticsSelector.getSelectedPath());
                this.importRequest.parameters.string_put(strings[9],projectSelector.getValue());
                this.importRequest.parameters.string_put(strings[8],optionsWidget.getSelectedText());
                this.importRequest.parameters.string_put(strings[11],pathChooser.getPath());

                this.dispose();
            }
            
            if (e.getSource() == cancelButton){
                this.importRequest = null;
                this.dispose();
                return;
            }
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
}
