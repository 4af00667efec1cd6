/*
 * Shows a modal window where the user picks a path with an EnsembleSelector, types a name, chooses
 * a value and lists files, then packs those inputs into a TraceImportAction. The constructor
 * builds the layout and opens the dialog at once. Because the dialog is application-modal,
 * setVisible blocks until the OK or Cancel handler calls dispose, so the caller reads result only
 * after construction returns. result stays null on Cancel, on window close, or when the inputs
 * fail isInputValid. Every label and parameter key is looked up in the static strings table, which
 * the static initializer fills before any instance exists.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.TraceImportAction;
import com.BrasaLin.Windows.Refraction.EnsembleSelector;
import com.BrasaLin.Windows.Shared.ChoicePanel;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.LabelWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class ImportDialog extends JDialog
        implements ActionListener, GenericObjectListener.Listener{


    protected JButton okButton,cancelButton;
    protected EnsembleSelector pathSelector;
    protected FileListPanel pathList;
    protected LabelWidget nameField;
    protected ChoicePanel valueField;
    /**
     * Null until OK succeeds and set back to null by Cancel, so a non-null value means the user
     * confirmed a valid selection.
     */
    public TraceImportAction result;


    /**
     * Filled once by the static initializer; the constructor and actionPerformed index into it for
     * labels, layout constraints and parameter keys.
     */
    private static String[] strings=null;
    
    public ImportDialog() {
        okButton=new JButton(strings[9]);
        cancelButton=new JButton(strings[2]);
        pathSelector=new EnsembleSelector(3, EnsembleSelector.SelectorKind.Statics);
        pathList=new FileListPanel(strings[4]);
        nameField=new LabelWidget(3, strings[6]);
        valueField=new ChoicePanel(3);
        result=null;
        
        try{
            getContentPane().setLayout(new BorderLayout());
            // Stacks the selector, then a row holding the name and value widgets, then the file
            // list, from top to bottom.
            LinearLayoutWidget centerPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            centerPanel.addComponent(pathSelector,0);
            LinearLayoutWidget horizontal=centerPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            horizontal.addComponent(nameField,10);
            horizontal.addComponent(valueField,10);
            centerPanel.addComponent(pathList,10);
            
            LinearLayoutWidget buttons=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addComponent(okButton,0);
            buttons.addComponent(cancelButton,0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttons.addStretch(10);
            // The border-layout constraints for both panels also come from the string table.
            getContentPane().add(centerPanel,strings[8]);
            getContentPane().add(buttons,strings[11]);

            // Modality must be set before setVisible below, because that call then blocks until
            // dispose, and the caller relies on result being final once construction returns.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            setSize(650, 700);
            setTitle(strings[5]);
            setLocationRelativeTo(null);

            setVisible(true);
            requestFocus();
            isInputValid();

        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Shows the same dialog again; the fields keep their earlier contents, and result keeps
     * whatever the last OK or Cancel left in it.
     */
    public void reopen(){
        try{
            setVisible(true);
            requestFocus();
            isInputValid();
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Requires a selected path and at least one file; the name and value fields are not checked.
     * Any exception counts as invalid, so OK then does nothing.
     */
    protected boolean isInputValid(){
        try{
            if(!pathSelector.hasSelection())
                return false;
            if(pathList.getFileNames().size()<1)
                return false;
            return true;
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }
    
    @Override
    public void handleGenericObjectListener(Object source, Object data) {
    }
    
    public String getSelectedPath(){
        return pathSelector.getSelectedPath();
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        try{
            if(ae.getSource()==okButton){
                // An invalid form leaves the dialog open and result unchanged.
                if(!isInputValid())
                    return;
                result=new TraceImportAction();
                // The project path comes from shared application state, not from any field of this
                // dialog.
                String projectPath = SharedApplicationData.staticsProjectPath();
                
                result.parameters.string_put(strings[10],projectPath);
                result.parameters.string_put(strings[1], pathSelector.getSelectedPath());
                result.parameters.string_put(strings[7], nameField.getValue());
                result.parameters.string_put(strings[0], valueField.getSelectedText());
                result.parameters.stringList_put(strings[3], pathList.getFileNames());
                
                // Disposing releases the caller blocked in setVisible, which then reads result.
                dispose();
            }
            if(ae.getSource()==cancelButton){
                result=null;
                dispose();
            }
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //region Generated String Decoding Methods
    public static void setPendingStrings(String[] value) {pendingStrings = value;}
    public static String[] getPendingStrings() {return pendingStrings;}
    private static String[] pendingStrings;
    static {
        // Rebuilds the twelve-entry table from encoded, segment by segment, storing entries in
        // order. Each segment's length is read from the character just before it, and each of its
        // characters is XORed with a key combined with a seven-character repeating mask.
        String[] decodedStrings = new String[12];
        int index = 0;
        String encoded = "";
        int length = "".length();
        int chunk = '\5';
        setPendingStrings(null);
        int pos = -1;
        outer: while (true) {
            // Segments reached through the outer loop use key 47, while those reached in the inner
            // loop after the first use key 75.
            int key = 47;
            if (length == 0) { strings = decodedStrings; break outer; }
            String part = encoded.substring(++pos, pos + chunk);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (chars[j] ^ (key ^ "\16\107\154\103\133\11\116".charAt(j % 7)));
                }
                String decoded = new String(chars).intern();
                if (mode == 0) {
                    decodedStrings[index++] = decoded;
                    // The loop ends once pos passes the end of encoded, and the filled array is
                    // then published to strings.
                    if ((pos += chunk) >= length) {
                        strings = decodedStrings;
                        break outer;
                    }
                    chunk = encoded.charAt(pos);
                } else {
                    decodedStrings[index++] = decoded;
                    if ((pos += chunk) < length) {
                        chunk = encoded.charAt(pos);
                        continue outer;
                    }
                    encoded = "";
                    length = "".length();
                    chunk = '\12';
                    pos = -1;
                }
                key = 75;
                part = encoded.substring(++pos, pos + chunk);
                mode = 0;
            }
        }

    }
    //endregion
}
