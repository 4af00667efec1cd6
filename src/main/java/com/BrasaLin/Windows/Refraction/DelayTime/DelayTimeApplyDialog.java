package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_Widget;
import com.PecosCore.Windows.Shared.ComboStringListWrapper;
import com.PecosCore.Windows.Shared.GridLayoutWidget;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableRefractionJob;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class DelayTimeApplyDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor
{
    protected RefractionContext project;
    protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
    protected JProgressBar progressBar = new JProgressBar();

    //  Velocity.

    protected JTextField velocityField = new JTextField(labels[2]);

    //  Maximum offset.

    protected JTextField maximumOffset = new JTextField(labels[5]);
    
    //  Output name.
    
    protected JTextField outputName = new JTextField(labels[11]);

    //  Center time.

    protected JTextField centerTime = new JTextField(labels[4]);

    //  Scale factor.

    protected JTextField scaleFactor = new JTextField(labels[8]);

    protected JButton applyButton = new JButton(labels[7]);
    protected JButton cancelButton = new JButton(labels[10]);

    //  Returns true if the dialog was accepted.

    public boolean accepted = false;
    
    public DelayTimeApplyDialog()
    {
        try
        {
            //  Get the data.
    
            project = RefractionContext.getInstance();
    
            //  Create the controls.
    
            getContentPane().setLayout(new BorderLayout());

            GridLayoutWidget grid = new GridLayoutWidget(3, null);
            int rownum = 0;
            grid.addSimple(rownum++, new JLabel(labels[0]), columnCombo);
            grid.addSimple(rownum++, new JLabel(labels[15]), velocityField);
            grid.addSimple(rownum++, new JLabel(labels[1]), maximumOffset);
            grid.addSimple(rownum++, new JLabel(labels[9]), outputName);
            grid.addSimple(rownum++, new JLabel(labels[13]), centerTime);
            grid.addSimple(rownum++, new JLabel(labels[3]), scaleFactor);
            
            //  Fill the combo with column names.

            ArrayList<String> columns = project.getTraceSource().traceTable().columns();
            columnCombo.setStringArray(columns);
            
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addComponent(applyButton, 0);
            buttons.addComponent(cancelButton, 0);
            buttons.addComponent(progressBar, 10);
            progressBar.setMaximum(1000);

            applyButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(grid, labels[6]);
            getContentPane().add(buttons, labels[14]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setTitle(labels[12]);
            setLocationRelativeTo(null);
       
            //  Show the dialog.
    
            setVisible(true);
            requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //  This implements the method in ITraceTableScannerMonitor
    
    @Override
    public void setPercentDone(double percentDone)
    {
        try
        {
            percentDone = Math.max(percentDone, 0.0);
            percentDone = Math.min(percentDone, 99.99);
            progressBar.setValue((int)(10.0 * percentDone));
            progressBar.paintImmediately(0,  0, 500, 30);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //  This implements the methods in ITraceTableScannerMonitor
    
    public void setMessage(String msg)
    {
    }

    //  This implements the method in GenericObjectListener.Listener.

    public void handleGenericObjectListener(Object sender, Object data)
    {
    }
    
    //  Apply the delay time shifts.
    
    protected void applyShifts()
    {
        RefractionContext[] projects = SessionRegistry.getContexts();
        try
        {
            double offset = Tools_Widget.extractDouble(maximumOffset, 500.0, 100.0, 2000.0);
            double velocity = Tools_Widget.extractDouble(velocityField, 140.0, 1.0, 5000.0);
            double centerTimeValue = Tools_Widget.extractDouble(centerTime, 3000.0, 300.0, 19000.0);
            double scaleValue = Tools_Widget.extractDouble(scaleFactor, 100.0, 1.0, 2000.0);
            String outputColumnName = outputName.getText();
            String columnName = columnCombo.getSelectedString();
            TraceTableRefractionJob job = new TraceTableRefractionJob(project.getTraceSource().traceTable(), columnName,
                outputColumnName, velocity, offset, project.createVector(offset, offset, offset));

            //  Set up calculations and the grid object.
            
            job.setup(project.getTraceSource().traceTable(), this, true);
            BinningGrid grid = job.getGrid();
            
            //  Calculate the shift values.

            double minimumTime = centerTimeValue - 2.0 * scaleValue;
            double maximumTime = centerTimeValue + 2.0 * scaleValue;
            float gridOrigin = grid.getOrigin();
            float storageUnits = grid.spacing;
            float[][] gridValues = grid.getValues();
            for (int i=0; i<grid.numInline(); i++)
            {
                if (projects == null)
                    return;
                for (int j=0; j<grid.numCrossline(); j++)
                {
                    float origValue = gridValues[i][j];
                    float storageValue = origValue - gridOrigin;
                    double shiftedStorageValue = centerTimeValue + scaleValue * storageValue / storageUnits;
                    double actualValue = Math.min(shiftedStorageValue, maximumTime);
                    actualValue = Math.max(actualValue, minimumTime);
                    gridValues[i][j] = (float)actualValue;
                    if (projects == null)
                        break;
                }
            }
            
            job.finish();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    //  This implements the abstract method in ActionListener.

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            //  Process the Apply button.
            
            if (e.getSource() == applyButton)
            {
                applyShifts();
                accepted = true;
                dispose();
            }
            
            //  Process the Cancel button.
        
            if (e.getSource() == cancelButton)
            {
                dispose();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    //  This contains the labels used in the dialog.
    
    private static final String[] labels;
    
    static
    {
        String[] table = new String[16];
        int counter = 0;
        String encoded = "";
        int length = "".length();
        char key = '\u0012';
        int i = -1;
        decode:
        while (true)
        {
            int mask = 49;
            i++;
            if (length == 0) { labels = table; break decode; }
            String decoded = encoded.substring(i, i + key);
            int phase = -1;
            while (true)
            {
                char [] pidgin = decoded.toCharArray();
                int index = 0;
                while (true)
                {
                    if (pidgin.length <= index)
                    {
                        String result = new String(pidgin).intern();
                        switch (phase)
                        {
                            case 0:
                            {
                                table[counter++] = result;
                                if ((i += key) < length)
                                {
                                    key = encoded.charAt(i);
                                    break;
                                }
                                labels = table;
                                break decode;
                            }
                            default:
                            {
                                table[counter++] = result;
                                if ((i += key) < length)
                                {
                                    key = encoded.charAt(i);
                                    continue decode;
                                }
                                encoded = "";
                                length = "".length();
                                key = '\u0005';
                                i = -1;
                                break;
                            }
                        }
                        mask = 70;
                        i++;
                        decoded = encoded.substring(i, i + key);
                        phase = 0;
                        break;
                    }
                    int salt;
                    switch (index % 7)
                    {
                        case 0:
                            salt = 47;
                            break;
                        case 1:
                            salt = 75;
                            break;
                        case 2:
                            salt = 121;
                            break;
                        case 3:
                            salt = 28;
                            break;
                        case 4:
                            salt = 50;
                            break;
                        case 5:
                            salt = 12;
                            break;
                        default:
                            salt = 28;
                            break;
                    }
                    pidgin[index] = (char) (pidgin[index] ^ (mask ^ salt));
                    index++;
                }
            }
        }
    }
}
