package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SegyFileStep extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener 
//////////////////////////////////////////////////////
{
    //################################################
    // Members #######################################
    //################################################
     protected FileListPanel fileList;
     protected WizardSegySettings settings; 
              
     protected double totalBytes;
     protected JLabel statusLabel;
     
    //################################################
    // SegyFileStep ##################################
    //################################################   
     public SegyFileStep(WizardSegySettings s) //==============
    //..........................................................................
    {
        super(Direction.Vertical,3,null);
        
        //......................................................................
        fileList = new FileListPanel(strings[1]);
        statusLabel = new JLabel(" ");

        totalBytes = 0;
        
        //......................................................................
        try {
            settings = s;
            addComponent(fileList,10);
            addComponent(statusLabel,0);
            
            //..................................................................
            fileList.getNotifier().addListener(this);
            
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    //################################################
    // WizardPage ####################################
    //################################################
    @Override
     public void enterPage() //..................................................
    //..........................................................................
    {
       
    }
    
    //..........................................................................
    @Override
     public void handleGenericObjectListener(Object s, Object c) 
    //..........................................................................
    {
        try {            
            canProceed();
            
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    //..........................................................................
    @Override 
    public GenericObjectListener getObjectListener() 
    //..........................................................................
    { 
        return null; 
    }
    
    //##################################################
    // Internal Methods ################################
    //##################################################
    // Keeps only the valid SEGY files and sums their byte counts.
    protected void scanFiles() //.........................................
    //..........................................................................
    {
        int flag = WizardSegySettings.getFlag();
        
        try {
            totalBytes = 0;
            
            //..................................................................
            ArrayList <String> validFiles = new ArrayList <> ();
            
            //..................................................................
            for(String fileName : fileList.getFileNames()) 
            {
                Segy segy = new Segy();
                
                //..............................................................
                segy.setFileName(fileName); if (flag != 0) return;
                
                //..............................................................
                if (segy.isFileOK()) 
                {
                    validFiles.add(fileName);
                    totalBytes += segy.fileByteCount();               if (flag != 0) break;
                }
                else JOptionPane.showMessageDialog(null,fileName + strings[2]," ",JOptionPane.ERROR_MESSAGE);
            }
            
            fileList.setFiles(validFiles,false);

        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    //##################################################
    // WizardPage ######################################
    //##################################################   
    @Override
     public boolean canProceed() //.........................................
    //..........................................................................
    {
        try {
            scanFiles();
            
            //..................................................................
            if (fileList.getFileNames().size() < 1) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[3]);
                return false;
            }
            
            //..................................................................
            else {
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(strings[0]);
                return true;
            }
            
        } catch (Exception e) { ExceptionMonitor.add(e); }
        
        return false;
    }
    
    //..........................................................................
    @Override
     public void leavePage() 
    //..........................................................................
    {
        try {
            settings.headerNames = fileList.getFileNames();
            
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    //..........................................................................
    @Override
     public void resetPage() //..................................................
    //..........................................................................
    {
        try {
            canProceed();
            
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    //..........................................................................
    static private final String[] strings;
    // Builds the string table from the packed text.
    static 
    //..........................................................................
    {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        outer: while (true) {
            int key = 58;
            position++;
            if (packedLength == 0) { strings = decoded; break outer; }
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = value;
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
                                chunkLength = '\u001a';
                                position = -1;
                                break;
                        }
                        key = 125;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 29;
                            break;
                        case 1:
                            mask = 10;
                            break;
                        case 2:
                            mask = 19;
                            break;
                        case 3:
                            mask = 106;
                            break;
                        case 4:
                            mask = 110;
                            break;
                        case 5:
                            mask = 70;
                            break;
                        default:
                            mask = 32;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
