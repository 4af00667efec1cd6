package com.BrasaLin.Windows.Refraction.Import;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Action.Import.ImportTask;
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

public class ImportStartDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
//----------------------------------------------------------------------------------
//attributes
//----------------------------------------------------------------------------------
    protected JButton                   importButton;
    protected JButton                   cancelButton;
    protected FileSelectorWidget        pathChooser;
    protected EnsembleSelector          staticsSelector;
    protected LabelWidget               projectSelector;
    protected ChoicePanel               optionsWidget;
    private static final String[]       strings;




//----------------------------------------------------------------------------------
//decode the string table
//----------------------------------------------------------------------------------
    static {
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        readChunks: while (true) {
            int key = 91;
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
                            mask = 72;
                            break;
                        case 1:
                            mask = 72;
                            break;
                        case 2:
                            mask = 2;
                            break;
                        case 3:
                            mask = 122;
                            break;
                        case 4:
                            mask = 5;
                            break;
                        case 5:
                            mask = 121;
                            break;
                        default:
                            mask = 100;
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
                        chunkLength = '\u0006';
                        position = -1;
                        break;
                }
                key = 3;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }




//----------------------------------------------------------------------------------
//initialize this ImportStartDialog
//----------------------------------------------------------------------------------
    public ImportStartDialog() {
        super();
        importButton = new JButton(strings[5]);
        cancelButton = new JButton(strings[10]);
        staticsSelector = new EnsembleSelector(3, EnsembleSelector.SelectorKind.Statics);
        projectSelector = new LabelWidget(3, strings[2]);
        optionsWidget = new ChoicePanel(3);

        try { 
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget bodyLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
            bodyLayout.addComponent(staticsSelector,0);
            pathChooser = new FileSelectorWidget(false,3,strings[7], this);
            bodyLayout.addComponent(pathChooser,0);

            LinearLayoutWidget projectLayout = bodyLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
            projectLayout.addComponent(projectSelector,10);
            projectLayout.addComponent(optionsWidget,10);
            
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            buttonLayout.addComponent(importButton,0);
            buttonLayout.addComponent(cancelButton,0);
            importButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonLayout.addStretch(10);

            this.getContentPane().add(bodyLayout,strings[11]);
            this.getContentPane().add(buttonLayout,strings[0]);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(2);
            this.pack();
            this.setSize(650,this.getSize().height);

            this.setTitle(strings[9]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception ex) {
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
            if (Tools_FileSystem.exists_file(pathChooser.getPath()) == false){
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
//respond to button clicks
//----------------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == importButton){
                if (isReady() == false){ return; }
                ActionRunner runner = new ActionRunner();
                ImportTask task = new ImportTask();
                
                String staticsPath = SharedApplicationData.staticsProjectPath();
                task.parameters.string_put(strings[4],staticsPath);
                task.parameters.string_put(strings[8],staticsSelector.getSelectedPath());
                
                task.parameters.string_put(strings[3],projectSelector.getValue());
                task.parameters.string_put(strings[1],optionsWidget.getSelectedText());
                task.parameters.string_put(strings[6],pathChooser.getPath());
                
                runner.run(task);
                this.dispose();
            }
            
            if (e.getSource() == cancelButton){
                this.dispose();
                return;
            }
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
}
